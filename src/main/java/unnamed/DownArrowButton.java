/*
 * Image item used as GameListScreen's next-page control. Its focus border is a one-pixel
 * rectangle; drawRect spans width+1 pixels, so width - 1 keeps the outline inside the item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DownArrowButton extends ImageItem {

    DownArrowButton(Image image) {
        super(0, image);
    }

    public final void drawBorder(Graphics g, int borderColor) {
        g.setColor(borderColor);
        g.drawRect(x, y, width - 1, height - 1);
    }

}
