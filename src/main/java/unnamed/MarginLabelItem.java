/*
 * Label item drawn in 0x393535 at a fixed 10 px from the graphics origin rather than at its own x,
 * centred vertically in its height; the third constructor argument does not change that margin.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MarginLabelItem extends Item {
    private final int margin;

    MarginLabelItem(String text, Font font, int m) {
        super(0, text, font);

        this.margin = 10;
    }

    public final void paintItem(Graphics g) {
        this.drawAtMargin(g);
    }

    public final void drawAtMargin(Graphics g) {
        g.setColor(0x393535);
        g.drawString(this.text, this.margin, this.y + (this.height - g.getFont().getHeight() >> 1), 20);
    }
}
