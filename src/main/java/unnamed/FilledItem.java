/*
 * Base for boxed items: paintItem picks the look from the focused flag, calling drawBackground and
 * drawFocused when set or drawIdle otherwise, then drawBody. Subclasses override these to change
 * the look.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FilledItem extends Item
{
	public boolean focused;


	public void drawIdle(Graphics g)
	{
		g.setColor(0xD5D5D5);
		g.fillRect(x, y, width, height);
		drawBody(g);
	}

	public void drawFocused(Graphics g)
	{
		g.setColor(0x3F760A);
		g.fillRect(x, y, width, height);
		drawBody(g);
	}

	public void drawBackground(Graphics g, int i)
	{
		g.setColor(0x3F760A);
		g.fillRect(x, y, width, height);
	}

	public final void paintItem(Graphics g)
	{
		if(focused)
		{
			drawBackground(g, align);
			drawFocused(g);
			drawBody(g);
		} else
		{
			drawIdle(g);
			drawBody(g);
		}
	}
}
