package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.base.GameCanvas2;

/**
 * Base of every community screen: a 25 px title bar, the content area below it and a 25 px bar of
 * soft-key labels at the bottom. In mode 1 the screen is a popup centred on the canvas instead.
 *
 * The owner drives it once a frame with update() and draws it with paintAll(g). Screens override
 * whichever of the per-frame hooks handleInput, onUpdate and processInput they need (update itself
 * runs all three), and route keys to their own components; the components are painted by paintAll,
 * so a screen that replaces paint only replaces the chrome.
 */
public class TitledMenu implements ActionListener {
	public int left, top, width, height;
	public int contentX, contentY, contentWidth, contentHeight;
	/** Canvas width, and the height of the content area between the two bars. */
	public int screenWidth, screenHeight;
	public static Font font = Theme.smallFont;
	public Vector components = new Vector();
	public String[] buttonLabels = {"退出", "返回"};
	/** Index in buttonLabels of the label drawn at the right. */
	public int selectedIndex = 1;
	private byte mode;
	private TextPanel optionRow;

	public TitledMenu() {
		screenWidth = GameCanvas2.screenWidth;
		screenHeight = GameCanvas2.screenHeight - 50;
		setBounds(0, 25, screenWidth, screenHeight);
	}

	private void setBounds(int x, int y, int w, int h) {
		contentX = left = x;
		contentY = top = y;
		contentWidth = width = w;
		contentHeight = height = h;
	}

	/**
	 * Mode 1 makes the screen a popup 20 px narrower than the canvas and half the content height,
	 * centred on the canvas, without bars.
	 */
	public void setMode(byte mode) {
		this.mode = mode;
		if(mode == 1)
			setBounds(10, (GameCanvas2.screenHeight - screenHeight / 2) / 2, screenWidth - 20, screenHeight / 2);
	}

	public void addComponent(Component c) {
		components.addElement(c);
		c.listener = this;
	}

	/**
	 * A caption row rowHeight high at y; its text starts xMargin from the left edge.
	 */
	public Item addTextItem(String text, int rowHeight, int y, int xMargin) {
		Item item = new Item(0, text, font);
		item.x = xMargin;
		item.y = y + (rowHeight - item.height) / 2;
		addComponent(item);
		return item;
	}

	/**
	 * A 25 px row of two tabs at y, the first one selected. LEFT and RIGHT (through update) select
	 * the other tab and report it to onAction.
	 */
	public TextPanel addOptionRow(String first, String second, int y) {
		optionRow = new TextPanel();
		optionRow.highlightSelected = false;
		optionRow.setBounds(0, y, screenWidth, 25);
		int w = (screenWidth - 9 - 9 - 9) / 2;
		String[] labels = {first, second};
		for(int i = 0; i < 2; i++) {
			TextButton tab = new TextButton(labels[i], font, w);
			tab.x = 9 + i * (w + 9);
			tab.y = 2;
			tab.height = 21;
			optionRow.appendItem(tab);
		}
		optionRow.contentHeight = 25;
		optionRow.commandRight = 1;
		optionRow.selectIndex(0);
		addComponent(optionRow);
		return optionRow;
	}

	/**
	 * Keeps the option row's selection in step with the tab just chosen; at either end the key
	 * leading out of the row sends no command. Subclasses call this first.
	 */
	public void onAction(Object source, int id) {
		if(source == optionRow) {
			optionRow.selectIndex(id);
			optionRow.commandLeft = id - 1;
			optionRow.commandRight = id == 0 ? 1 : -1;
		}
	}

	public void update() {
		handleInput();
		onUpdate();
		processInput();
	}

	public void handleInput() {
	}

	public void onUpdate() {
	}

	public void processInput() {
	}

	/**
	 * Draws one frame: background, components, chrome, overlay.
	 */
	public final void paintAll(Graphics g) {
		g.setClip(0, 0, screenWidth, GameCanvas2.screenHeight);
		paintScreen(g);
		for(int i = 0; i < components.size(); i++) {
			g.setFont(font);
			Object c = components.elementAt(i);
			if(c instanceof TextPanel)
				((TextPanel)c).drawContent(g);
			else
				((Item)c).paintItem(g);
		}
		paint(g);
		paintOverlay(g);
	}

	public void paintScreen(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(left, top, width, height);
		if(mode == 1) {
			g.setColor(0);
			g.drawRect(left, top, width - 1, height - 1);
		}
	}

	/**
	 * The chrome: both bars with their soft-key labels. A popup has none.
	 */
	public void paint(Graphics g) {
		if(mode == 1)
			return;
		paintTitleBar(g);
		paintLeftButton(g);
		g.drawString(buttonLabels[selectedIndex], screenWidth - 9, barLabelY(g), Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * The title bar, in the stripes of the popup title, and the dark bottom bar.
	 */
	public void paintTitleBar(Graphics g) {
		g.setColor(0x686566);
		g.fillRect(0, 0, screenWidth, 12);
		g.setColor(0x262425);
		g.fillRect(0, 12, screenWidth, 11);
		g.fillRect(0, GameCanvas2.screenHeight - 25, screenWidth, 25);
		g.setColor(0x3F770A);
		g.fillRect(0, 23, screenWidth, 2);
		g.fillRect(0, GameCanvas2.screenHeight - 25, screenWidth, 2);
	}

	public void paintLeftButton(Graphics g) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(buttonLabels[0], 9, barLabelY(g), Graphics.LEFT | Graphics.TOP);
	}

	private int barLabelY(Graphics g) {
		return GameCanvas2.screenHeight - 25 + (25 - g.getFont().getHeight() >> 1);
	}

	public void paintOverlay(Graphics g) {
	}
}
