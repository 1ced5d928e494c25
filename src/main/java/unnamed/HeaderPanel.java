/*
 * List item that paints a light grey 0xECECEC background and then draws the inherited ListItem
 * content over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HeaderPanel extends ListItem
{

    HeaderPanel(int y, int width)
    {
        super(y, width);
    }
    
    public final void paintItem(Graphics g)
    {
        drawBackground(g, 0xECECEC);
        
        super.paintItem(g);
    }
}
