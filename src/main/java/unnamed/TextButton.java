/*
 * Button item that draws its text centred inside the button. When idle it paints a light grey box;
 * when focused it paints a filled box. The highlighted flag switches the text and fill between a
 * green palette and a muted one.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextButton extends FilledItem {
	public boolean highlighted;

	public TextButton(String s, Font font) {
		highlighted = true;
		text = s;
		this.font = font;
		int stringWidth = font.stringWidth(s);
		height = this.font.getHeight() + 4;
		// Width is the text plus 10 pixels of padding each side and 4 more; for text 50 wide that
		// gives 74.
		width = stringWidth + 10 + 10 + 4;
	}

	/**
	 * Builds a tighter button, only the text width plus 8, for example 58 for 50-pixel text.
	 */
	public static TextButton createSized(String s, Font font) {
		int stringWidth = font.stringWidth(s);
		TextButton textButton = new TextButton(s, font);
		textButton.width = stringWidth + 2 + 2 + 4;
		return textButton;
	}

	/**
	 * Keeps the text and height from the main constructor but forces the given width.
	 */
	public TextButton(String s, Font font, int w) {
		this(s, font);
		width = w;
	}
	/**
	 * Empty because drawIdle and drawFocused already draw the text themselves.
	 */
	public void drawBody(Graphics g) {
	}

	public final void drawIdle(Graphics g) {
		if(font != null)
			g.setFont(font);
		g.setColor(0xD5D5D5);
		g.fillRect(x, y, width, height);
		if(highlighted)
			g.setColor(0x3F760A);
		else
			g.setColor(0x607B8B);
		GraphicsUtil.drawCenteredString(g, text, x + (width >> 1), y + (height >> 1));
	}

	public final void drawBackground(Graphics g, int i) {
	}

	public final void drawFocused(Graphics g) {
		if(font != null)
			g.setFont(font);
		if(highlighted)
			g.setColor(0x3F760A);
		else
			g.setColor(0x969696);
		g.fillRect(x, y, width, height);
		if(highlighted)
			g.setColor(0xffffff);
		else
			g.setColor(0x607B8B);
		GraphicsUtil.drawCenteredString(g, text, x + (width >> 1), y + (height >> 1));
	}

}
