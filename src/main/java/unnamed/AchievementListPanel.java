/*
 * A list row that paints a flat light grey background underneath the normal row content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class AchievementListPanel extends ListItem
{
  AchievementListPanel(int y, int width)
  {
    super(y, width);
  }
  
  public void paintItem(Graphics g)
  {
    drawBackground(g, 0xECECEC);
    super.paintItem(g);
  }
}
