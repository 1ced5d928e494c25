package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One row or cell: a text at x, y in the colour align (inside a TextPanel, x and y are content
 * coordinates). A null font draws with the font already set on the Graphics.
 */
public class Item extends Component {
	public int x, y, width, height;
	public String text;
	public Font font;
	public int align;
	public TextPanel parent;

	public Item() {
	}

	public Item(String text) {
		this.text = text;
	}

	public Item(int colour, String text) {
		this.align = colour;
		this.text = text;
	}

	/**
	 * Sized to the text, so it can go straight to TextPanel.addInline.
	 */
	public Item(int colour, String text, Font font) {
		this(colour, text);
		this.font = font;
		width = font.stringWidth(text);
		height = font.getHeight();
	}

	public void paintItem(Graphics g) {
		drawText(g, align);
	}

	private void drawText(Graphics g, int colour) {
		if(text == null)
			return;
		if(font != null)
			g.setFont(font);
		g.setColor(colour);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawBody(Graphics g) {
		paintItem(g);
	}

	public void drawSelected(Graphics g) {
		drawBody(g);
	}

	public void drawIdle(Graphics g) {
		drawBody(g);
	}

	/**
	 * Drawn over the green fill of drawBackground: a white border, and the text in white.
	 */
	public void drawFocused(Graphics g) {
		drawBorder(g, 0xFFFFFF);
		if(text == null)
			drawBody(g);
		else
			drawText(g, 0xFFFFFF);
	}

	public void drawBackground(Graphics g, int colour) {
		g.setColor(colour);
		g.fillRect(x, y, width, height);
	}

	public void drawBorder(Graphics g, int colour) {
		g.setColor(colour);
		g.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * An item that scrolls its own content answers false until that content reaches the edge.
	 */
	public boolean isAtTop() {
		return true;
	}

	public boolean isAtBottom() {
		return true;
	}

	/**
	 * FIRE on a button or field placed straight on a screen.
	 */
	public void activate() {
		dispatchCommand(false, 0);
	}
}
