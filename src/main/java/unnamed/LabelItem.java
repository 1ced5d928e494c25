/*
 * Draws an optional black label followed by a value box that shows the item text centred and
 * clipped to the box. The constructor splits the given width between label and box. drawIdle and
 * drawFocused paint the box and its border, then call drawBody.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 标签项
public final class LabelItem extends FilledItem
{
	public String label;
	private byte labelGap;
	private int labelX;
	public int valueX;
	public int valueWidth;
	public int scrollOffset, viewWidth;

	/**
	 * Resizes the value box and moves the item's right edge with it, so the item ends exactly
	 * where the box ends.
	 */
	public final void setValueWidth(int valueWidth)
	{
		this.valueWidth = valueWidth;
		width = valueX + this.valueWidth;
	}

	public LabelItem(String label, Font font, int width)
	{
		this.labelGap = 4;
		this.x = 0;
		this.label = label;
		this.width = width;
		this.font = font;
		if(label != null)
		{
			int labelWidth = font.stringWidth(label);
			// Example: width 200, label 40 wide, gap 4 gives valueWidth 146, labelX 5 and valueX
			// 49, so the box ends at 195 and leaves a 5-pixel right margin.
			this.valueWidth = width - labelWidth - labelGap - 10;
			this.labelX = 5;
			this.valueX = labelX + labelWidth + labelGap;
		} else
		{
			this.valueWidth = width - 10;
			this.valueX = 5;
		}
		height = font.getHeight() + 4;
	}

	public final void drawBody(Graphics graphics)
	{
		if(font != null)
			graphics.setFont(font);
		if(label != null)
		{
			graphics.setColor(0);
			graphics.drawString(label, x + labelX, y + 3, 0);
		}
		GraphicsUtil.saveClip(graphics);
		// Clipping to the value box cuts off long text at its edges; the save and restore around
		// it leave the caller's clip as it was.
		graphics.setClip(x + valueX, y, valueWidth, height);
		graphics.setColor(Theme.labelColors[0]);
		if(text != null)
			graphics.drawString(text, x + valueX + (valueWidth >> 1), y + 2, 1 | 0x10);
		GraphicsUtil.restoreClip(graphics);
	}
	
	public final void drawIdle(Graphics graphics)
	{
		graphics.setColor(0xffffff);
		graphics.fillRect(x + valueX, y, valueWidth, height);
		graphics.setColor(0xc8c8c8);
		graphics.drawRect(x + valueX, y, valueWidth - 1, height - 1);
		drawBody(graphics);
	}

	public final void drawFocused(Graphics graphics)
	{
		graphics.setColor(0xffffff);
		graphics.fillRect(x + valueX, y, valueWidth, height);
		graphics.setColor(0x3F760A);
		graphics.drawRect(x + valueX, y, valueWidth - 1, height - 1);
		graphics.drawRect(x + valueX + 1, y + 1, valueWidth - 3, height - 3);
		drawBody(graphics);
	}

	/**
	 * Left empty so the focused path paints only the value box, not a green fill over the whole
	 * row.
	 */
	public final void drawBackground(Graphics graphics, int i)
	{
	}
}
