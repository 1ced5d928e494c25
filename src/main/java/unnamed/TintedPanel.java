/*
 * List item that paints a fixed background colour before its usual content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TintedPanel extends ListItem
{
	TintedPanel(int top, int width)
	{
		super(top, width);
	}

	public final void paintItem(Graphics g)
	{
		drawBackground(g, 15527148);
		super.paintItem(g);
	}
}
