/*
 * ListItem that draws a light grey border before its normal content. RankScreen uses it for the
 * player header.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RankHeaderPanel extends ListItem {


  RankHeaderPanel(int top, int width) {
    super(top, width);
  }

  public final void paintItem(Graphics g) {
    drawBorder(g, 0x00ececec);
    super.paintItem(g);
  }

}
