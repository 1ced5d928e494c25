/*
 * PageListScreen that paints only its title bar and left button, without calling the inherited
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class PageScreen extends PageListScreen {
    public final void paint(Graphics g) {
        paintTitleBar(g);
        paintLeftButton(g);

    }
}
