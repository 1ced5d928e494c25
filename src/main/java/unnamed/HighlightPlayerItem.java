/*
 * Header row for the player activity screen, painted over a filled background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightPlayerItem extends ListItem {
    HighlightPlayerItem (int y, int width) {
        super(y, width);
    }
    public final void paintItem(Graphics g) {
        this.drawBackground(g, 15527148);
        super.paintItem(g);        
    }
}
