/*
 * Label item drawn in 0x393535, indented 10 px from its own x and centred vertically in its
 * height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class OffsetLabelItem extends Item {
    private final int indent;

    OffsetLabelItem(String text, Font font, int i) {
        super(0, text, font);

        this.indent = 10;
        // The box holds the text with the indent on both sides.
        this.width += 2 * this.indent;
    }

    public final void paintItem(Graphics g) {
        this.drawOffset(g);
    }

    public final void drawOffset(Graphics g) {
        g.setColor(0x393535);
        g.drawString(this.text, this.x + this.indent, this.y + (this.height - g.getFont().getHeight() >> 1), 20);
    }
}
