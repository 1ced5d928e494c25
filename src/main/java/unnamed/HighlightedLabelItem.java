/*
 * Text item that, when it is ConfirmDialog's focused item, draws a box behind itself in 0x3F760A
 * while ConfirmDialog.highlighted is set and in white otherwise, then draws its text in black,
 * centred vertically.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HighlightedLabelItem extends Item {
    HighlightedLabelItem(String text, Font font) {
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

            // The box reaches 2 px past each side and starts 1 px below the top. Example: x 10,
            // width 40 and height 21 fill from x 8, 44 px wide and 20 px high.
            g.fillRect(self.x - 2, self.y + 1, self.width + 2 + 2, self.height - 1);
        }

        g.setColor(0);
        // Anchor 20 is TOP|LEFT; the text is centred in the item's height, so a 15 px font in a 21
        // px item sits (21 - 15) >> 1 = 3 px down.
        g.drawString(self.text, self.x, self.y + (self.height - g.getFont().getHeight() >> 1), 20);
    }
}
