/*
 * List row that fills its background with 0xECECEC before ListItem draws its content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SearchRow extends ListItem {
    SearchRow(int x, int y) {
        super(x, y);
    }

    public final void paintItem(Graphics g) {
        this.drawBackground(g, 0xECECEC);
        super.paintItem(g);
    }
}
