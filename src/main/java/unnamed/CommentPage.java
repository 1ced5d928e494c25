/*
 * Shows a comment screen with three parts. A header holds a hint, the page count and a selectable
 * write-comment link. A two-tab row switches between all comments and the user's own comments, and
 * a paged list sits under it. The all-comments list is built in the constructor; the own list is
 * built only when its tab is first chosen, so myCommentList stays null until then. Paging,
 * deleting and the first own-list load run on threads that call the static helpers below.
 * Whichever of header, tabs or list has autoScroll set takes input, and update moves focus between
 * them.
 */
package unnamed;

import engine.base.GameCanvas2;
import java.util.Vector;

public final class CommentPage extends TitledMenu
{
	/**
	 * Paging state for the all-comments tab, static so it survives rebuilding the page.
	 */
	private static int pageNo = 1;
	private static int pageSize = 10;
	private static int pageCount;
	private static int pageLimit;

	/**
	 * The same paging state for the own-comments tab.
	 */
	private static int otherPageNo = 1;
	private static int otherPageSize = 10;
	private static int otherPageCount;
	private static int otherPageLimit;

	public TextPanel commentList;
	private Vector commentItems;
	private Vector myCommentItems;
	public TextPanel myCommentList;

	private TextPanel tabs;
	/**
	 * Comment picked in either list; set in onAction and read by deleteSelectedComment after the
	 * dialog confirms.
	 */
	private static PlayerInfo selectedComment;
	/**
	 * Running y where the next block goes: the header height, then 25 pixels for the tab row, are
	 * added, and both lists start at the result.
	 */
	private int contentY;

	private ListItem layout;

	public CommentPage()
	{
		// Must run before rebuildCommentList, which reads commentItems.
		loadFirstPage();
		font = Theme.smallFont;

		contentY = top;
		layout = new TintedPanel(contentY, width);
		addComponent(layout);

		layout.setIcon(GraphicsUtil.loadImage(GameState.titleText));
		WrappedTextPanel headerPanel = new WrappedTextPanel();
		headerPanel.font = Theme.smallFont;
		headerPanel.paddingTop = 2;
		headerPanel.addAlignedItem(GameState.commentHint, 4158986);
		headerPanel.addAlignedItem("\u8bc4\u8bba\u9875\u6570:" + pageCount + "\u9875", 0);
		headerPanel.addAlignedItem("我要评论", 4158986);
		// Only the write-comment link is selectable, so it is the header's selectable index 0,
		// which update checks.
		headerPanel.selectableItems.addElement(headerPanel.items.lastElement());

		layout.attachDetail(headerPanel);
		contentY += layout.height;
		tabs = addOptionRow("评论", "我的评论", contentY);

		this.tabs.listener = this;
		this.tabs.autoScroll = false;

		contentY += 25;
		rebuildCommentList();
		addComponent(commentList);

		commentList.autoScroll = true;
		commentList.selectFirst();
	}

	/**
	 * Replaces commentList with one row per loaded comment, showing avatarUrl as the author line,
	 * the time formatted from remark and the wrapped title. Rows keep commentItems order, so
	 * onAction can map a row index to its comment.
	 */
	private void rebuildCommentList()
	{
		this.commentList = new PagedListContainer();
		this.commentList.setWidth(this.screenWidth);
		this.commentList.autoScroll = false;
		this.commentList.setBounds(0, this.contentY, this.width, this.height - (this.contentY - this.top));

		for (int i = 0; i < this.commentItems.size(); i++)
		{
			PlayerInfo commentItem =  (PlayerInfo)this.commentItems.elementAt(i);
			ListItem row = new ListItem();
			row.highlighted = true;
			row.width = this.commentList.contentWidth;
			row.setIcon(AchieveItem.headSmall);
			WrappedTextPanel detailPanel = new WrappedTextPanel();
			detailPanel.paddingRight = (byte)(this.screenWidth / 12);

			detailPanel.paddingBottom =2;
			detailPanel.paddingTop = 2;

			detailPanel.font = Theme.smallFont;
			detailPanel.clipEnabled = false;
			row.attachDetail(detailPanel);

			// A null avatarUrl is stored back as an empty string so the item has text.
			if (commentItem.avatarUrl == null)
				commentItem.avatarUrl= "";

			Item item = detailPanel.addAlignedItem(commentItem.avatarUrl, 0);
			item.font = Theme.smallBoldFont;
			
			item = detailPanel.addAlignedItem(GraphicsUtil.formatTime(commentItem.remark), 0);
			item.font = Theme.smallBoldFont;

			item = detailPanel.addAlignedItem(GraphicsUtil.createWrappedText(commentItem.title, detailPanel.contentWidth, detailPanel.font), 0);

			// only the author's own comments get view and delete buttons
			if (commentItem.nickname.equals(GameState.localUser.uid))
			{
				// Own rows get view at selectable index 0 and delete at index 1; view is then
				// placed 10 pixels left of delete.
				Item viewItem = detailPanel.addAlignedItem("查看", 4158986);
				detailPanel.selectableItems.addElement(detailPanel.items.lastElement());

				Item deleteItem = detailPanel.addColoredItem("删除");
				detailPanel.selectableItems.addElement(detailPanel.items.lastElement());

				viewItem.x = (deleteItem.x - viewItem.width - 10);
			}
			row.attachDetail(detailPanel);
			this.commentList.addItem(row);
			row.attachDetail(detailPanel);
		}
		// An empty page gets a placeholder row and no paging layout.
		if (this.commentItems.size() == 0)
		{
			this.commentList.addItem(GraphicsUtil.createEmptyItem(this.commentList.contentWidth, (byte)(this.screenWidth / 40)));
			return;
		}
		GraphicsUtil.layoutPaged(this.commentList, this.screenWidth, pageCount, pageLimit);
	}

	private void startReloadAll()
	{
		// The thread ends the loading state when it finishes.
		GameState.beginLoading();
		new CommentReloadThread(this).start();
	}

	private void startReloadMine()
	{
		GameState.beginLoading();
		new MyCommentReloadThread(this).start();
	}

	public final void onAction(Object source, int code)
	{
		super.onAction(source, code);
		if (source == this.tabs)
		{
			if (this.tabs.selectedIndex == 0)
			{
				// Removing both lists before re-adding one keeps a single list in components and
				// puts it last; removeElement of a null or absent list just returns false.
				this.components.removeElement(this.myCommentList);
				this.components.removeElement(this.commentList);
				this.components.addElement(this.commentList);
				this.commentList.autoScroll = true;
				if (this.myCommentList != null)
					this.myCommentList.autoScroll = false;
				return;
			}
			if (tabs.selectedIndex == 1)
			{
				// The first visit loads the own list on MyCommentsLoadThread, which swaps it in
				// itself.
				if (myCommentList == null)
				{
					GameState.beginLoading();
					new MyCommentsLoadThread(this).start();
					return;
				}
				components.removeElement(myCommentList);
				components.removeElement(commentList);
				components.addElement(myCommentList);
				commentList.autoScroll = false;
				myCommentList.autoScroll = true;
			}
		} else
		{
			ListItem selectedRow;
			if (source == this.commentList)
			{
				Item selectedItem = this.commentList.getSelectedItem();
				// the last row holds the page buttons
				if (this.commentList.selectedIndex == this.commentList.items.size() - 1)
				{
					RankCell pagerCell = (RankCell)selectedItem;
					Item pagerButton = (Item)pagerCell.textBox.selectableItems.elementAt(pagerCell.textBox.selectedIndex);
					// Any pager button other than the previous-page label counts as next page; the
					// page number changes before the reload reads it.
					if (pagerButton.text.equals("上一页"))
					{
						System.out.println("...prePage");
						pageNo -= 1;
						startReloadAll();
						return;
					}
					System.out.println("...nextPage");
					pageNo += 1;
					startReloadAll();
				}
			
				else
				{
					// The row index matches the commentItems index because rows were added in that
					// order.
					this.selectedComment = ((PlayerInfo)this.commentItems.elementAt(this.commentList.selectedIndex));
					selectedRow = (ListItem)this.commentList.getSelectedItem();
					// Rows without buttons belong to other users and open in view mode 0, which
					// names the author; own rows open in mode 1 from view, or ask to delete from
					// delete.
					if (selectedRow.detailRow.selectableItems.size() == 0)
					{
						CommentTextScreen.selectedComment = this.selectedComment;
						CommentTextScreen.viewMode = 0;
						GameState.current.nextScreen = 43;
						return;
					}
					
					if (selectedRow.detailRow.selectedIndex == 0)
					{
						CommentTextScreen.selectedComment = this.selectedComment;
						CommentTextScreen.viewMode = 1;
						GameState.current.nextScreen = 43;
						return;
					}
					
					if (selectedRow.detailRow.selectedIndex == 1)
						confirmDelete();
				}
			}
			else if (source == this.myCommentList)
			{
				Item selectedItem = this.myCommentList.getSelectedItem();
				if (this.myCommentList.selectedIndex == this.myCommentList.items.size() - 1)
				{
					RankCell pagerCell = (RankCell)selectedItem;
					Item pagerButton = (Item)pagerCell.textBox.selectableItems.elementAt(pagerCell.textBox.selectedIndex);
					if (pagerButton.text.equals("上一页"))
					{
						System.out.println("...prePage");
						otherPageNo -= 1;
						startReloadMine();
						return;
					}
					System.out.println("...nextPage");
					otherPageNo += 1;
					startReloadMine();
				}
				else
				{
					// Own-list cells always carry view and delete, so only the inner selection
					// decides.
					this.selectedComment = ((PlayerInfo)this.myCommentItems.elementAt(this.myCommentList.selectedIndex));

					RankCell selectedCell = (RankCell)this.myCommentList.getSelectedItem();

					if (selectedCell.textBox.selectedIndex == 0)
					{
						CommentTextScreen.selectedComment = this.selectedComment;
						CommentTextScreen.viewMode = 1;
						GameState.current.nextScreen = 43;
						return;
					}
					if (selectedCell.textBox.selectedIndex == 1)
						confirmDelete();
				}
			}
		}
	}

	public final void update()
	{
		super.update();
		// Focus on the header link: action 8 sets screen 42, action 6 passes focus to the tabs.
		if ((this.layout.detailRow.autoScroll) && (this.layout.detailRow.selectedIndex == 0))
		{
			switch (GameCanvas2.pressAction)
			{
			case 8:
				GameState.current.nextScreen = 42;
				break;
			case 6:
				this.layout.detailRow.autoScroll = false;
				this.tabs.autoScroll = true;
				break;
			}
		}
		else if (this.tabs.autoScroll)
		{
			// Only LEFT and RIGHT go to the tab row; UP and DOWN would move its selection too.
			if ((GameCanvas2.pressAction == 2) || (GameCanvas2.pressAction == 5))
				this.tabs.update();
			// Action 1 returns focus to the header link; action 6 moves it into the selected tab's
			// list and selects its first row.
			switch (GameCanvas2.pressAction)
			{
			case 1:
				this.layout.detailRow.autoScroll = true;
				this.layout.detailRow.selectIndex(0);
				this.tabs.autoScroll = false;
				break;
			case 6:
				if (this.tabs.selectedIndex == 0)
				{
					this.layout.detailRow.autoScroll = false;
					this.tabs.autoScroll = false;
					this.commentList.autoScroll = true;
					this.commentList.selectFirst();
				}
				else if (this.tabs.selectedIndex == 1)
				{
					this.layout.detailRow.autoScroll = false;
					this.tabs.autoScroll = false;
					this.myCommentList.autoScroll = true;
					this.myCommentList.selectFirst();
				}
			}
		}
		else if (this.commentList.autoScroll)
		{
			// Action 1 on the first row or an empty list hands focus back to the tabs; any other
			// action goes to the list.
			if ((GameCanvas2.pressAction == 1) && ((this.commentList.selectedIndex == 0) || (this.commentList.items.size() == 0)))
			{
				this.tabs.autoScroll = true;
				this.commentList.autoScroll = false;
			}
			else
			{
				this.commentList.update();
			}
		}
		else
		{
			if (this.myCommentList.autoScroll)
			{
				if ((GameCanvas2.pressAction == 1) && ((this.myCommentList.selectedIndex == 0) ||(this.myCommentList.items.size() == 0)))
				{
					this.tabs.autoScroll = true;
					this.myCommentList.autoScroll = false;
					// Leaving the own list also clears the cell's button selection and the list
					// selection, so nothing stays highlighted.
					if (this.myCommentList.getSelectedItem() instanceof RankCell)
					{
						RankCell selectedCell = (RankCell)this.myCommentList.getSelectedItem();
						selectedCell.textBox.autoScroll = false;
						selectedCell.textBox.selectIndex(-1);
					}
					this.myCommentList.selectedIndex = -1;
					this.myCommentList.refresh();
				}
				else
				{
					this.myCommentList.update();
				}
			}
		}
		// Checked after every focus branch: action 98 sets screen 0 and 99 quits.
		if (GameCanvas2.pressAction == 98)
			GameState.current.nextScreen = 0;
		else if (GameCanvas2.pressAction == 99)
			GameState.quitGame();
	}

	private void confirmDelete()
	{
		// The dialog in GameState.dialogs[1] calls deleteSelectedComment only on confirmation.
		DeleteCommentDialog dialog = new DeleteCommentDialog(this);
		dialog.showMessage("确认删除?");
		GameState.dialogs[1] = dialog;
	}

	private void loadFirstPage()
	{
		// The totals are read from GameState after the load, and pageNo is set from the same limit
		// value as pageLimit.
		commentItems = GameState.loadComments(pageNo, pageSize);
		pageCount = GameState.commentTotal;
		pageNo = (pageLimit = GameState.commentLimit);
	}

	/**
	 * Static bridges that let the reload threads reach private members.
	 */
	static void reloadFirstPage(CommentPage page)
	{
		page.loadFirstPage();
	}

	static void rebuildCommentList(CommentPage page)
	{
		page.rebuildCommentList();
	}

	/**
	 * Shares GameState.commentTotal and commentLimit with loadFirstPage, so the latest load
	 * decides their values.
	 */
	static void loadMyFirstPage(CommentPage page)
	{
		page.myCommentItems = GameState.loadMyComments(otherPageNo, otherPageSize);
		otherPageCount = GameState.commentTotal;
		otherPageNo = (otherPageLimit = GameState.commentLimit);
	}

	static void rebuildMyCommentList(CommentPage page)
	{
		// Built like rebuildCommentList, except every cell gets view and delete buttons and the
		// listener is set here.
		page.myCommentList = new PagedListContainer();
		page.myCommentList.setWidth(page.screenWidth);
		page.myCommentList.autoScroll = false;
		page.myCommentList.listener = page;
		page.myCommentList.setBounds(0, page.contentY, page.width, page.height - (page.contentY - page.top));
		for (int i = 0; i < page.myCommentItems.size(); i++)
		{
			PlayerInfo commentItem = (PlayerInfo)page.myCommentItems.elementAt(i);
			RankCell cell = new RankCell();

			// Takes its width from commentList, so commentList must already exist.
			cell.width = page.commentList.contentWidth;
			WrappedTextPanel detailPanel = new WrappedTextPanel();
			detailPanel.paddingRight = (byte)(page.screenWidth / 12);

			detailPanel.paddingBottom =2;
			detailPanel.paddingTop = 2;

			detailPanel.font = Theme.smallFont;
			detailPanel.clipEnabled = false;
			cell.attachDetail(detailPanel);
			Item item = detailPanel.addAlignedItem(GraphicsUtil.formatTime(commentItem.remark), 0);
			item.font = Theme.smallBoldFont;
			
			Item viewItem = detailPanel.addFlowAligned("查看", 4158986);
			detailPanel.selectableItems.addElement(detailPanel.items.lastElement());
			// View shifts left by its own width plus 10 pixels, leaving room for delete.
			viewItem.x -= viewItem.width + 10;
			detailPanel.addFlowAligned("删除", 4158986);
			detailPanel.selectableItems.addElement(detailPanel.items.lastElement());
			item = detailPanel.addAlignedItem(GraphicsUtil.createWrappedText(commentItem.title, page.width * 3 / 4, detailPanel.font), 0);
			
			cell.attachDetail(detailPanel);
			page.myCommentList.addItem(cell);
			cell.attachDetail(detailPanel);
		}
		if (page.myCommentItems.size() == 0)
		{
			page.myCommentList.addItem(GraphicsUtil.createEmptyItem(page.myCommentList.contentWidth, (byte)(page.screenWidth / 40)));
			return;
		}
		GraphicsUtil.layoutPaged(page.myCommentList, page.screenWidth, otherPageCount, otherPageLimit);
	}

	static void deleteSelectedComment(CommentPage page)
	{
		// Nothing changes unless GameState.isOwnComment accepts the id.
		if (GameState.isOwnComment(selectedComment.id))
		{
			if (page.tabs.selectedIndex == 0)
			{
				// The data item and the row are removed at the same index to keep them aligned.
				page.commentItems.removeElementAt(page.commentList.selectedIndex);
				page.commentList.removeSelected();
				// Size 1 means only the pager row is left, as when a page with one comment is
				// emptied, so the page reloads.
				if (page.commentList.items.size() == 1)
					page.startReloadAll();
			}
			else if (page.tabs.selectedIndex == 1)
			{
				page.myCommentItems.removeElementAt(page.myCommentList.selectedIndex);
				page.myCommentList.removeSelected();
				if (page.myCommentList.items.size() == 1)
					page.startReloadMine();
			}
		}
	}
}
