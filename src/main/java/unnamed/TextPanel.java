/*
 * Scrollable list of Items laid out in pixel rows. The add methods either stack an item below the
 * content or place it on the last row, and stacking grows contentHeight. paintItems draws only the
 * rows inside the scrolled view, plus a scroll bar when the content is taller than the view.
 * Selection is an index into selectableItems, which by default is the same Vector as items;
 * paintItems turns it into selectedItem, so a paint must run before update can pass input to that
 * item. update reads GameCanvas2 key state: codes 1 and 6 move the selection, after which refresh
 * normalizes it and scrolls it into view, while codes 2 and 5 send the left and right commands.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.base.GameCanvas2;

// 文本面板
public class TextPanel extends Component {
	/**
	 * When true, the selected row gets a grey bar and drawSelected while other rows use drawBody;
	 * when false, rows use drawFocused and drawIdle instead.
	 */
	public boolean highlightSelected;
	/**
	 * Controls the selection highlight, refresh's scrollToSelected and all of update's input
	 * handling.
	 */
	public boolean autoScroll;    
	/**
	 * When set, stepping back from the first item leaves no selection (-1) and turns autoScroll
	 * off, instead of clamping or wrapping.
	 */
	public boolean rewindable;
	public boolean wrapForward, wrapBackward;
	public boolean handleKeys, clipEnabled;
	public Font font;
	private static Font defaultFont = Theme.mediumFont;
	/**
	 * -1 means no selection.
	 */
	public short selectedIndex;
	public int left, top, scrollOffset;
	/**
	 * contentWidth leaves out the 5-pixel scroll bar column and the side padding; contentHeight is
	 * the total height of all stacked rows and gaps.
	 */
	public int contentWidth, contentHeight;
	public int outerWidth, viewHeight, outerHeight;
	public byte itemGap;
	public Vector items;
	/**
	 * Selection indexes this Vector, while removeSelected and getSelectedItem index items; the two
	 * agree while both names refer to the same Vector.
	 */
	public Vector selectableItems;
	private boolean active;
	public boolean scrollable;
	public byte paddingLeft, paddingRight, paddingTop, paddingBottom;
	/**
	 * Passed to the selected item's drawBackground when highlightSelected is off.
	 */
	private int textColor = 0x3F760A;
	/**
	 * Reassigned on every paintItems call; null when no selection is active.
	 */
	public Item selectedItem;

	public TextPanel() {
		selectedItem = null;
		active = true;
		itemGap = 0;
		selectedIndex = -1;
		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;
		autoScroll = true;
		highlightSelected = true;
		wrapForward = true;
		wrapBackward = true;
		// Left and right commands are on by default because highlightSelected was just set true.
		handleKeys = highlightSelected;
		clipEnabled = true;
		initComponent();
		font = defaultFont;
		// Sharing one Vector makes every added item selectable.
		selectableItems = items = new Vector();
	}

	private Item createItem(String s) {
		Item item = new Item();
		item.text = s;
		// Measured with the panel's font at the time the item is created.
		item.width = font.stringWidth(s);
		item.height = font.getHeight();
		return item;
	}

	/**
	 * Example with 3 selectable items: index 3 becomes 0 if wrapForward is set, otherwise 2. Index
	 * -1 stays -1 if rewindable, becomes 0 if wrapBackward is off, and otherwise wraps to 2.
	 */
	public final void normalizeSelection() {
		if(selectableItems.size() == 0)
			return;
		if(selectedIndex < 0) {
			if(rewindable)
			{
				autoScroll = false;
				selectedIndex = -1;
				return;
			}
			if(!wrapBackward)
			{
				selectedIndex = 0;
				return;
			}
		} else
		if(selectedIndex <= selectableItems.size() - 1)
			return;
		else
		if(wrapForward)
		{
			selectedIndex = 0;
			return;
		}
		selectedIndex = (short)(selectableItems.size() - 1);
	}

	public final void setBounds(int left, int top, int w, int h) {
		this.left = left;
		this.top = top;
		setWidth(w);
		setHeight(h);
	}

	public final void setWidth(int w) {
		outerWidth = w;
		// Example: w 240 with no padding gives contentWidth 235.
		contentWidth = w - 5 - paddingLeft - paddingRight;
	}

	public final void setHeight(int h) {
		outerHeight = h;
		viewHeight = h - paddingTop - paddingBottom;
	}

	/**
	 * Afterwards contentHeight is no greater than viewHeight, so the next paint draws no scroll
	 * bar.
	 */
	public final void fitHeightToContent() {
		viewHeight = contentHeight;
		outerHeight = viewHeight + paddingTop + paddingBottom;
	}

	public final void paintItems(Graphics g) {
		int clip_width = contentWidth;
		int height = contentHeight;
		// Worked out again on every paint, so items added after a paint take effect next frame;
		// the clip is only viewHeight tall when scrolling is needed.
		scrollable = this.contentHeight > viewHeight;
		int left = this.left + paddingLeft;
		int scrollX = this.left + outerWidth - 5;
		if(scrollable) height = viewHeight;
		int top = this.top + paddingTop;
		int width = clip_width;
		boolean isActive = this.active;
		int clipHeight = height;
		int clipWidth = width;
		int clipY = top;
		int clipX = left;
		Graphics g1 = g;
		TextPanel textPanel = this;

		if(textPanel.items.size() != 0) {
			if(textPanel.clipEnabled) {
				GraphicsUtil.saveClip(g1);
				g1.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			// Shifts the origin so items draw at their content coordinates, with the scroll offset
			// moving them up.
			g1.translate(clipX, clipY - textPanel.scrollOffset);
			Graphics g3 = g1;
			TextPanel textPanel2 = textPanel;
			int l = clipHeight;
			// selectedItem is only resolved when autoScroll, the active flag and a valid index all
			// hold, and selectableItems is not empty.
			if(textPanel2.autoScroll && textPanel2.selectedIndex != -1 && isActive && textPanel2.selectableItems.size() > 0) {
				textPanel2.selectedItem = (Item)textPanel2.selectableItems.elementAt(textPanel2.selectedIndex);
				// The bar is drawn before the rows so the selected row's text lands on top of it.
				if(GraphicsUtil.isVisible(textPanel2.scrollOffset, l, textPanel2.selectedItem.y, textPanel2.selectedItem.height))
				{
					Item item1;
					Item item2 = item1 = textPanel2.selectedItem;
					Graphics g2 = g3;
					TextPanel textPanel1 = textPanel2;
					if(textPanel1.highlightSelected)
					{
						g2.setColor(0xEBEBEB);
						g2.fillRect(textPanel1.paddingLeft, item2.y, textPanel1.contentWidth - textPanel1.paddingLeft - 1, item2.height);
					} else
					{
						item1.drawBackground(g2, textPanel1.textColor);
					}
				}
			} else
			{
				textPanel2.selectedItem = null;
			}
			Item item;
			for(int i = 0; i < textPanel2.items.size(); i++)
			{
				Item item3 = item = (Item)textPanel2.items.elementAt(i);
				// Rows outside the scrolled window are skipped.
				if(!GraphicsUtil.isVisible(textPanel2.scrollOffset, l, item3.y, item3.height))
					continue;
				Graphics g2 = g3;
				Item item1 = item3;
				TextPanel textPanel1 = textPanel2;
				g2.setFont(textPanel1.font);
				if(textPanel1.highlightSelected)
				{
					if(textPanel1.selectedItem == item1)
					{
						item1.drawSelected(g2);
					} else
					{
						item1.drawBody(g2);
					}
					continue;
				}
				if(textPanel1.selectedItem == item1)
				{
					item1.drawFocused(g2);
					continue;
				}
				item1.drawIdle(g2);
			}

			// Must undo the translate above exactly, or the caller's origin stays shifted.
			g3.translate(-clipX, -clipY + textPanel2.scrollOffset);
			if(textPanel2.clipEnabled)
				GraphicsUtil.restoreClip(g3);
		}
		/*
		 * Paint the scroll bar when
		 * the content is scrollable
		 */
		if(scrollable)
		{
			if(clipEnabled)
				GraphicsUtil.saveClip(g);
			// The scroll bar is drawn in untranslated coordinates in the 5-pixel column at the
			// right of the outer width, and its clip change is wrapped in save and restore.
			ScrollBar.drawScrollBar(g, scrollX, top, viewHeight, scrollOffset, contentHeight, viewHeight);
			if(clipEnabled)
				GraphicsUtil.restoreClip(g);
		}
	}

	/**
	 * Example: with itemGap 2, a 10-high item lands at y 0 and a 12-high one at y 12, giving
	 * contentHeight 24; there is no gap before the first row.
	 */
	public final void addItem(Item item) {
		if(items.size() > 0)
			contentHeight += itemGap;
		item.y = contentHeight;
		items.addElement(item);
		contentHeight += item.height;
		item.parent = this;
	}

	public final void centerHorizontally(Item item) {
		// The subtraction binds before the shift: (235 - 35) >> 1 puts x at 100.
		item.x = contentWidth - item.width >> 1;
	}

	/**
	 * Leaves y and contentHeight unchanged; the caller must place the item on an existing row.
	 */
	public final void appendItem(Item item) {
		items.addElement(item);
		item.parent = this;
	}

	public final Item addTextItem(String s) {
		Item item = createItem(s);
		addItem(item);
		return item;
	}

	public final Item addAlignedItem(String s, int align) {
		Item item = addTextItem(s);
		item.align = align;
		return item;
	}

	public final Item addFontItem(String s, Font font) {
		Item item = addTextItem(s);
		item.align = 0;
		item.font = font;
		return item;
	}

	public final Item addFlowItem(String s, int align, Font font)
	{
		Item item;
		Item item1 = item = createItem(s);
		item1.align = align;
		item1.font = font;
		if(items.size() > 0) 
		{
			Item item2 = (Item)items.lastElement();
			// Example: a last item at x 0 that is 150 wide, plus an 80-wide item, needs 230 ≤ 235,
			// so the new item joins that row.
			if(item2.x + item2.width + item.width <= contentWidth) 
			{
				addInline(item);
				return item;
			}
		}
		addItem(item);
		return item;
	}

	public final Item addWrappedItem(String s) {
		Item item = createItem(s);
		item.align = 0;
		if(items.size() > 0)
		{
			Item item2 = (Item)items.lastElement();
			// Example: the row ends at 200, contentWidth is 235 and characters are 12 wide, so x
			// runs 212, 224, 236 and the split falls at index 2. The first two characters stay
			// inline and the rest start a new row without being split further.
			if(item2.x + item2.width + item.width > contentWidth)
			{
				int x = item2.x + item2.width;
				int i = 0;
				for(int i1 = 0; i1 < s.length(); i1++)
				{
					char c = s.charAt(i1);
					if((x += font.charWidth(c)) >= contentWidth)
					{
						i = i1;
						break;
					}
				}
	
				item = createItem(s.substring(0, i));
				item.align = 0;
				addInline(item);
				addAlignedItem(s.substring(i), 0);
				return item;
			}
		}
		addInline(item);
		return item;
	}

	public final Item addFlowAligned(String s, int align) {
		Item item;
		Item item1 = item = createItem(s);
		item1.align = align;
		if(items.size() > 0)
		{
			Item item2 = (Item)items.lastElement();
			if(item2.x + item2.width + item.width <= contentWidth)
			{
				addRightAligned(item);
				return item;
			}
		}
		addItem(item);
		return item;
	}

	public final Item addColoredItem(String s) {
		Item item = createItem(s);
		// align holds the same value the panel passes as textColor to drawBackground.
		item.align = 0x3F760A;
		addRightAligned(item);
		return item;
	}

	public final Item addRightAligned(Item item) {
		if(items.size() > 0)
		{
			Item item1 = (Item)items.lastElement();
			// Does not check that the item fits; it takes the last item's row and aligns to the
			// right edge of the content.
			item.x = contentWidth - item.width;
			item.y = item1.y;
			appendItem(item);
		} else
		{
			addItem(item);
		}
		return item;
	}

	public final void addInline(Item item) {
		if(items.size() > 0)
		{
			Item item1 = (Item)items.lastElement();
			item.x = item1.x + item1.width;
			item.y = item1.y;
			appendItem(item);
		} else
		{
			addItem(item);
		}
	}

	public final void addInlineColored(String s) {
		Item item = createItem(s);
		item.align = 0x3F760A;
		addInline(item);
	}

	public final void addInlineFont(String s, Font font) {
		Item item;
		Item item1 = item = createItem(s);
		item1.align = 0x3F760A;
		item1.font = font;
		addInline(item);
	}

	public final void removeSelected() {
		// Example: three 20-high rows with gap 2, removing index 1, gives j = 22, so contentHeight
		// drops from 64 to 42 and the last row moves from y 44 to 22.
		if(selectedIndex >= 0 && selectedIndex < items.size())
		{
			Item item = (Item)items.elementAt(selectedIndex);
			if(items.size() != 0)
			{
				int i = items.indexOf(item);
				items.removeElement(item);
				int j = item.height;
				if(items.size() > 0)
					j += itemGap;
				contentHeight -= j;
				for(; i < items.size(); i++)
					((Item)items.elementAt(i)).y -= j;
		
				scrollOffset -= j;
				if(scrollOffset < 0)
					scrollOffset = 0;
			}
		}
		// Keeps the index inside the list after the last row is removed.
		if(selectedIndex >= items.size())
			selectedIndex--;
	}

	public final void refresh() {
		normalizeSelection();
		if(autoScroll)
			scrollToSelected();
	}

	protected void handleInput() {
		if(selectedItem != null)
			selectedItem.update();
		// While a key repeats, the current action code is used instead of the fresh press.
		int code = GameCanvas2.pressAction;
		if(repeating)
			code = GameCanvas2.actionCode;
		if(code == 1 || code == 6)
			moveSelection(code);
		else
		if(GameCanvas2.repeatCount > 6)
		{
			if(repeating)
				code = GameCanvas2.holdAction;
			else
				code = GameCanvas2.releaseAction;	
			moveSelection(code);
		}
		if(!handleKeys)
			return;
			int commandId;
			switch(code)
			{
			case 2: // '\002'
				commandId = commandLeft;
				dispatchCommand(false, commandId);
				break;
			
			case 5: // '\005'
				commandId = commandRight;
				dispatchCommand(false, commandId);
				break;
			default:
				break;
			}
	}

	public void update()
	{
		// beginUpdate always runs, but a panel with autoScroll off ignores all input after it.
		beginUpdate();
		if(!autoScroll)
		{
			return;
		} else
		{
			updateState();
			handleInput();
			return;
		}
	}

	public final void dispatchCommand(boolean repeats, int commandId) {
		// A command id of -2 is replaced with the selected index before being passed on.
		for(; commandId == -2; commandId = selectedIndex)
			repeats = repeats;
		
		super.dispatchCommand(repeats, commandId);
	}

	private void moveSelection(int keyCode) {
		if(keyCode == 1 || keyCode == 6)
		{
			if(keyCode == 1)
			{
				// An item that can still scroll, such as a TextBoxItem, takes the key so its own
				// text scrolls first.
				if(selectedItem != null && !selectedItem.isAtTop())
				{
					return;
				}
				selectedIndex--;
			} else
			{
				if(selectedItem != null && !selectedItem.isAtBottom())
				{
					return;
				}
				selectedIndex++;
			}
			refresh();
		}
	}

	public void scrollToSelected() {
		if(selectedIndex == -1 || selectableItems.size() <= 0)
		{
			return;
		}
		Item item = (Item)selectableItems.elementAt(selectedIndex);
		// i and j are the selected row's top and bottom edges relative to the view.
		int i = item.y - scrollOffset;
		int j = item.y + item.height - scrollOffset;
		boolean flag = false;
		boolean flag1 = false;
		if(GraphicsUtil.isInRange(i, viewHeight) || GraphicsUtil.isInRange(j, viewHeight))
		{
			flag = !GraphicsUtil.isInRange(i, viewHeight);
			if(GraphicsUtil.isInRange(j, viewHeight))
			{
				flag1 = false;
			} else
			{
				flag1 = true;
			}
		} else
		if(j < 0)
		{
			flag = true;
		} else
		if(viewHeight < i)
		{
			flag1 = true;
		}
		// Example: viewHeight 100, scrollOffset 0 and a row at y 110 that is 20 high, lying wholly
		// below the view, give scrollOffset 0 + 130 - 100 = 30, putting the row's bottom at the
		// view's bottom.
		if(flag)
			scrollOffset += i;
		if(flag1)
			scrollOffset = (scrollOffset + j) - viewHeight;
	}

	public final void selectIndex(int index) {
		// -1 briefly selects row 0 so refresh scrolls the view to it, then clears the selection.
		if(index == -1) {
			selectedIndex = 0;
			refresh();
			selectedIndex = -1;
		} else {
			selectedIndex = (short)index;
			refresh();
		}
	}

	public void drawContent(Graphics g) {
		paintItems(g);
	}

	public final boolean isAtTop() {
		if(scrollOffset == 0)
		{
			return true;
		}
		return false;
	}

	public final boolean isAtBottom() {
		if(scrollOffset + viewHeight >= contentHeight)
		{
			return true;
		}
		return false;
	}

	public final Item getSelectedItem() {
		// Indexes items, not selectableItems.
		if(selectedIndex >= 0 && selectedIndex < items.size()) {
			return (Item)items.elementAt(selectedIndex);
		}
		return null;
	}

	public final void selectFirst() {
		if(items.size() > 0) {
			selectIndex(0);
		}
	}
}
