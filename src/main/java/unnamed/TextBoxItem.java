/*
 * Framed multi-line text field. setText wraps the text into a WrappedTextPanel placed 2 pixels
 * inside the box, and drawing delegates to that panel. update forwards input so the text scrolls
 * while the item is selected in an outer TextPanel. isAtTop and isAtBottom report the inner scroll
 * edge, so the outer panel moves its selection only once the text can scroll no further.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBoxItem extends FilledItem
{
	private WrappedTextPanel textBox;

	public TextBoxItem(int w, int h)
	{
		this.width = w;
		this.height = h;
	}

	/**
	 * Null drops the panel. The inner bounds use x and y at call time, so position the box
	 * before setting text.
	 */
	public final void setText(String s)
	{
		// A null argument keeps the old text value but drops the panel, so nothing is drawn or
		// scrolled.
		if(s == null)
		{
			textBox = null;
			return;
		}
		text = s;
		// The wrap width leaves 2 pixels each side plus the panel's 5-pixel scroll bar column. For
		// width 120 the text wraps at 111, the panel is 116 wide, and its contentWidth is 116 - 5
		// = 111, so the two widths match.
		WrappedTextPanel textWrapper = WrappedTextPanel.createWrapped(s, width - 5 - 2 - 2, ConfirmDialog.font);
		Item item = this;
		textBox = textWrapper;
		textWrapper.setBounds(item.x + 2, item.y + 2, item.width - 2 - 2, item.height - 2 - 2);
	}

	public final void drawBody(Graphics graphics)
	{
		if(textBox != null)
		{
			graphics.setColor(0);
			textBox.paintItems(graphics);
		}
	}

	public final void drawIdle(Graphics graphics)
	{
		graphics.setColor(0xffffff);
		graphics.fillRect(x + 2, y + 2, width - 2 - 2, height - 2 - 2);
		graphics.setColor(0xc8c8c8);
		graphics.drawRect(x + 2, y + 2, width - 2 - 2 - 1, height - 2 - 2 - 1);
		drawBody(graphics);
	}

	public final void drawFocused(Graphics graphics)
	{
		// The outer frame in Theme.baseColors[0] is drawn first; the white fill and double green
		// border are then drawn inside it.
		GraphicsUtil.drawFrame(graphics, Theme.baseColors[0], x + 2, y + 2, width - 2 - 2, height - 2 - 2);
		graphics.setColor(0xffffff);
		graphics.fillRect(x + 2, y + 2, width - 2 - 2, height - 2 - 2);
		graphics.setColor(0x3F760A);
		graphics.drawRect(x + 2, y + 2, width - 2 - 2 - 1, height - 2 - 2 - 1);
		graphics.drawRect(x + 2 + 1, y + 2 + 1, width - 2 - 2 - 3, height - 2 - 2 - 3);
		drawBody(graphics);
	}

	public final void update()
	{
		if(textBox != null)
			textBox.update();
	}

	/**
	 * Reports true when there is no panel or nothing to scroll, so an outer panel can step past
	 * this item.
	 */
	public final boolean isAtBottom()
	{
		if(textBox != null && textBox.scrollable)
			return textBox.isAtBottom();
		else
			return true;
	}

	public final boolean isAtTop()
	{
		if(textBox != null && textBox.scrollable)
			return textBox.isAtTop();
		else
			return true;
	}
}
