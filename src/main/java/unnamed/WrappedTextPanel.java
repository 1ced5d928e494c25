/*
 * Read-only text panel holding one row per wrapped line, which scrolls by pixels instead of moving
 * a selection. It replaces selectableItems with its own empty Vector, so paintItems never resolves
 * a selected row and draws each line with drawIdle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import engine.base.GameCanvas2;

// 换行文本面板
public final class WrappedTextPanel extends TextPanel {
	private boolean reverseKeys;

	public WrappedTextPanel() {
		reverseKeys = true;
		initComponent();
		highlightSelected = false;
		handleKeys = false;
		selectableItems = new Vector();
		font = Theme.defaultFont;
		handleKeys = false;
	}

	public final void update() {
		// Reads holdAction because reverseKeys is set in the constructor; actionCode only decides
		// the direction for codes 2 and 5.
		int commandId = GameCanvas2.actionCode;
		if(reverseKeys)
			commandId = GameCanvas2.holdAction;
		switch(commandId) {
			case 1: // '\001'
				if(scrollable)
				{
					int delta = -4;
					// Example: contentHeight 200 and viewHeight 80 at offset 0 with wrapBackward
					// on jumps straight to 120.
					scrollOffset = ScrollBar.computeScrollPosition(wrapBackward, scrollOffset, delta, viewHeight, contentHeight);
				}
				break;

			case 6: // '\006'
				if(scrollable)
				{
					int delta = 4;
					scrollOffset = ScrollBar.computeScrollPosition(wrapForward, scrollOffset, delta, viewHeight, contentHeight);
				}
				break;

			case 8: // '\b'
				// Notifies the listener with this panel and the current selectedIndex.
				if(listener != null)
					listener.onAction(this, selectedIndex);
				break;

			case 2: // '\002'
			case 5: // '\005'
				if(GameCanvas2.actionCode == 2)
					selectedIndex--;
				else
				if(GameCanvas2.actionCode == 5)
					selectedIndex++;
				refresh();
				break;
		}
	}

	public static final WrappedTextPanel createWrapped(String text, int maxWidth, Font font) {
		WrappedTextPanel wrappedtextbox = new WrappedTextPanel();
		wrappedtextbox.font = font;
		String[] lines = GraphicsUtil.wrapText(text, font, maxWidth);
		for(int i = 0; i < lines.length; i++) {
			// Rows stack with no gap, so 3 lines at font height 16 give contentHeight 48.
			wrappedtextbox.addTextItem(lines[i]).font = font;
		}
		return wrappedtextbox;
	}

	public static final WrappedTextPanel createWithSmallFont(String text, int maxWidth) {
		WrappedTextPanel wrappedtextbox = new WrappedTextPanel();
		wrappedtextbox.font = Theme.smallFont;
		String[] lines = GraphicsUtil.wrapText(text, Theme.smallFont, maxWidth);
		for(int i = 0; i < lines.length; i++) {
			// These rows get no font of their own and are drawn with the panel's small font.
			wrappedtextbox.addAlignedItem(lines[i], 0);
		}
		return wrappedtextbox;
	}
}
