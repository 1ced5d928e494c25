/*
 * List row whose focus border stops 6 pixels short of its right edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ListItemPanel
    extends ListItem {


  public final void drawBorder(Graphics g, int borderColor) {
    g.setColor(borderColor);
    g.drawRect(x, y, width-6, height - 1);
  }


}
