/*
 * Text item that paints a 0x3F760A box, or a white one when ConfirmDialog.highlighted is off,
 * behind itself while it is ConfirmDialog's focused item, then paints black text centred
 * vertically.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HighlightedTextItem extends Item {
    HighlightedTextItem(String text, Font font) {
        super(0, text, font);
    }

    public final void paintItem(Graphics g) {
        Item focused = ConfirmDialog.getFocused();
        Item self = this;
        if (focused == self) {
            if (ConfirmDialog.highlighted) {
                g.setColor(0x3F760A);
            } else {
                g.setColor(0xFFFFFF);
            }

            // The box extends 2 px beyond both sides and leaves the top pixel row clear, so for
            // width 40 it is 44 px wide.
            g.fillRect(self.x - 2, self.y + 1, self.width + 2 + 2, self.height - 1);
        }

        g.setColor(0);
        // Anchor 20 is TOP|LEFT; the vertical offset is (height - font height) >> 1, for example 3
        // for 21 and 15.
        g.drawString(self.text, self.x, self.y + (self.height - g.getFont().getHeight() >> 1), 20);
    }
}
