/*
 * Text panel that fills its whole outer rectangle with 0xB8B8B8 before the panel's own content is
 * drawn on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ShadedBoxItem extends TextPanel {
    public final void drawContent(Graphics g) {
        g.setColor(0xB8B8B8);
        g.fillRect(this.left, this.top, this.outerWidth, this.outerHeight);
        super.drawContent(g);
    }
}
