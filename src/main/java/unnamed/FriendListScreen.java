/*
 * Friend list screen: a header with the player's avatar and name plus an edit link, buttons for
 * adding friends and for the request list, a search field with its button, and a paged list of
 * friends whose rows offer send-message and delete. processInput moves focus between these parts
 * using game actions. onAction turns an activated part into a state request on GameState.current,
 * a confirmation dialog, a filtered rebuild of the list or a page reload. Page data sits in static
 * fields shared with FriendReloadThread and DeleteFriendDialog, which rebuild the list through
 * reloadFriends, removeListFrom and buildList.
 */
package unnamed;

import java.util.Vector;

import engine.base.GameCanvas2;
import engine.base.Task;

public final class FriendListScreen extends TitledMenu {
    /**
     * Paging state is static, so it carries over to the next FriendListScreen; loadFriends
     * overwrites pageIndex and scrollY after each load.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int scrollX = 0;
    private static int scrollY = 0;

    public TextPanel friendList;
    /**
     * friends holds the loaded page; shown refers either to the same Vector or to a filtered copy.
     */
    public static Vector friends;
    /** The rows shown: the page, or the part of it that 查找 found. */
    static Vector shown;
    private ListItem headerPanel;
    public TextButton addButton;
    public LabelItem searchInput;
    private TextButton searchButton;
    private TextButton requestButton;
    /**
     * Running y position while the constructor lays out rows; once the constructor is done, it is
     * the top of the friend list.
     */
    private int nextY;
    public static UserProfile2 selectedFriend = null;

    public FriendListScreen() {
        FriendListScreen mm = this;

        // Loaded before layout, because buildList at the end of the constructor reads friends.
        loadFriends();

        mm.font = Theme.smallFont;
        mm.nextY = mm.contentY;
        mm.headerPanel = new SearchRow(mm.nextY, mm.contentWidth);
        mm.addComponent(mm.headerPanel);
        mm.headerPanel.setIcon(GraphicsUtil.loadImage(GameState.avatarId));
        // headerPanel must exist by now, because the edit panel is attached to it.
        mm.buildEditPanel();
        mm.nextY += mm.headerPanel.height;
        // Each button is a third of the width, and the gap is a ninth of the width. Example: width
        // 240 gives a gap of 26, so the add button starts at x 26 and, if its width is 80, the
        // request button starts at 26 + 26 + 80 = 132.
        int buttonGap = mm.width / 3 / 3;
        mm.nextY += 3 + 1;
        mm.addButton = new TextButton("添加好友", Theme.smallFont, mm.width / 3);
        mm.addButton.x = buttonGap;
        mm.addButton.y = mm.nextY;
        mm.addButton.height = 21;
        mm.addButton.focused = false;
        mm.addComponent(mm.addButton);
        mm.requestButton = new TextButton("请求列表", Theme.smallFont, mm.width / 3);
        mm.requestButton.x = buttonGap + mm.addButton.x + mm.addButton.width;
        mm.requestButton.y = mm.nextY;
        mm.requestButton.height = 21;
        mm.requestButton.focused = false;
        mm.addComponent(mm.requestButton);

        mm.nextY = mm.addButton.y + mm.addButton.height;
        mm.nextY += 3 + 1;
        // The title row is 25 px high, and the search input and button share it.
        Item titleItem = mm.addTextItem("我的好友", 25, mm.nextY, 6);
        int margin = 6;
        mm.searchButton = TextButton.createSized("查找", Theme.smallFont);
        mm.searchButton.height = 21;
        // Centres the 21 px button in the 25 px row: subtraction binds tighter than the shift, so
        // the offset is (25 - 21) >> 1 = 2.
        mm.searchButton.y = mm.nextY + (25 - mm.searchButton.height >> 1);
        mm.searchButton.x = mm.width - margin - mm.searchButton.width;
        mm.addComponent(mm.searchButton);

        // The input starts 12 px after the end of the title text and runs up to the search button.
        // Example: title x 6, text width 48 and button x 180 give an input at 66 that is 114 px
        // wide.
        int inputX = Theme.smallFont.stringWidth(titleItem.text) + margin + titleItem.x + margin;
        int inputWidth = mm.searchButton.x - inputX;
        mm.searchInput = new LabelItem(null, Theme.smallFont, inputWidth);

        mm.searchInput.x = inputX;
        mm.searchInput.scrollOffset = 0;
        mm.searchInput.viewWidth = mm.searchInput.width;
        mm.searchInput.height = 21;
        // Uses the search button's height, so the input and the button sit at the same y.
        mm.searchInput.y = mm.nextY + (25 - mm.searchButton.height >> 1);
        mm.addComponent(mm.searchInput);

        mm.nextY += 25;
        mm.buildList(FriendListScreen.friends);
    }

    /**
     * Builds the header's detail line: the player's name followed by a selectable edit link in
     * 0x3F760A.
     */
    public final void buildEditPanel() {
        WrappedTextPanel panel = new WrappedTextPanel();
        panel.font = Theme.smallFont;
        panel.paddingTop = 20;
        Item nameItem = panel.addAlignedItem(GameState.userProfile.userName, 0x3F760A);
        Item editItem = new Item(0x3F760A, "(修改)");
        // Placed right after the name, with the name's y and height, so that both read as one
        // line.
        editItem.x = nameItem.x + nameItem.width;
        editItem.y = nameItem.y;
        editItem.height = nameItem.height;
        editItem.width = panel.font.stringWidth("(修改)");
        panel.items.addElement(editItem);
        panel.selectableItems.addElement(editItem);
        panel.autoScroll = false;
        panel.fitHeightToContent();
        this.headerPanel.attachDetail(panel);
    }

    private static void loadFriends() {
        // Called from the constructor and from the reload thread; the paging values stored here
        // are what layoutPaged receives in the next buildList.
        FriendListScreen.friends = GameState.loadFriendsPage(FriendListScreen.pageIndex, FriendListScreen.pageSize);
        FriendListScreen.scrollX = GameState.lastScrollX;
        FriendListScreen.pageIndex = FriendListScreen.scrollY = GameState.lastScrollY;
    }

    public final void processInput() {
        super.processInput();
        // Soft keys act whatever has focus: the right soft key requests state 0 and the left one
        // goes back. Their actionCode is 98 or 99, which no focus case below matches.
        if (GameCanvas2.pressAction == 98) {
            GameState.current.pendingState = 0;
        } else if (GameCanvas2.pressAction == 99) {
            GameState.goBack();
        }

        // Focus is found by checking the parts in a fixed order (header, add, request, search
        // input, search button, list), and only the first focused part handles the key. Keys are
        // Canvas game actions: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE.
        if (this.headerPanel.detailRow.autoScroll) {
            if (GameCanvas2.actionCode == 6) {
                this.headerPanel.detailRow.autoScroll = false;
                this.addButton.focused = true;
            } else if (GameCanvas2.actionCode == 8) {
                GameState.getCurrent().setState(((byte) 1));
            }
        } else if (this.addButton.focused) {
            switch (GameCanvas2.actionCode) {
                case 1: {
                    // Going up hands focus to the header's detail row and selects its first item.
                    this.headerPanel.detailRow.autoScroll = true;
                    this.headerPanel.detailRow.selectIndex(0);
                    this.friendList.autoScroll = false;
                    this.addButton.focused = false;
                    return;
                }
                case 6: {
                    this.addButton.focused = false;
                    this.searchInput.focused = true;
                    return;
                }
                case 5: {
                    this.addButton.focused = false;
                    this.requestButton.focused = true;
                    return;
                }
                case 8: {
                    this.addButton.activate();
                    return;
                }
            }

            return;
        } else if (this.requestButton.focused) {
            switch (GameCanvas2.actionCode) {
                case 1: {
                    this.headerPanel.detailRow.autoScroll = true;
                    this.headerPanel.detailRow.selectIndex(0);
                    this.friendList.autoScroll = false;
                    this.requestButton.focused = false;
                    return;
                }
                case 6: {
                    this.requestButton.focused = false;
                    this.searchInput.focused = true;
                    return;
                }
                case 2: {
                    this.addButton.focused = true;
                    this.requestButton.focused = false;
                    return;
                }
                case 8: {
                    this.requestButton.activate();
                    return;
                }
            }

            return;
        } else if (this.searchInput.focused) {
            switch (GameCanvas2.actionCode) {
                case 1: {
                    this.addButton.focused = true;
                    this.searchInput.focused = false;
                    return;
                }
                case 5: {
                    this.searchInput.focused = false;
                    this.searchButton.focused = true;
                    return;
                }
                case 8: {
                    this.searchInput.activate();
                    return;
                }
                case 6: {
                    // DOWN enters the list only when it has rows; otherwise focus stays on the
                    // input.
                    if (this.friendList.items.size() > 0) {
                        this.searchInput.focused = false;
                        this.friendList.autoScroll = true;
                        this.friendList.selectIndex(0);
                    }

                    return;
                }
            }

            return;
        } else if (this.searchButton.focused) {
            switch (GameCanvas2.actionCode) {
                case 1: {
                    this.addButton.focused = true;
                    this.searchButton.focused = false;
                    return;
                }
                case 6: {
                    if (this.friendList.items.size() > 0) {
                        this.searchButton.focused = false;
                        this.friendList.autoScroll = true;
                        this.friendList.selectIndex(0);
                    }

                    return;
                }
                case 8: {
                    this.searchButton.activate();
                    return;
                }
                case 2: {
                    this.searchInput.focused = true;
                    this.searchButton.focused = false;
                    return;
                }
            }

            return;
        } else if (this.friendList.autoScroll) {
            // The list handles its own keys while it has focus.
            this.friendList.update();
            // When update drops the list's autoScroll, focus goes back to the search input.
            if (!this.friendList.autoScroll) {
                this.searchInput.focused = true;
            }
        }
    }

    public final void onAction(Object source, int id) {
        super.onAction(source, id);
        if (source == this.addButton) {
            Task current = GameState.current;
            current.pendingState = 7;
            return;
        }
        // Filters the whole loaded page, not the current results, by a case-sensitive substring of
        // the user name. Example: the keyword "an" keeps "Dan" but not "Anna"; an empty or
        // all-space keyword shows the page unfiltered.
        if (source == this.searchButton) {
            String keyword = "";
            Vector result;
            if (this.searchInput.text != null) {
                keyword = this.searchInput.text.trim();
            }

            Vector matches = new Vector();
            if (keyword == null || "".equals(keyword)) {
                // Uses friends itself, so shown and friends become the same Vector.
                result = FriendListScreen.friends;
            } else {
                int index;
                for (index = 0; index < FriendListScreen.friends.size(); ++index) {
                    UserProfile2 friend = (UserProfile2) FriendListScreen.friends.elementAt(index);
                    if (friend.userName.indexOf(keyword) >= 0) {
                        matches.addElement(friend);
                    }
                }

                result = matches;
            }

            // The old list component must leave components before buildList adds a new one, or
            // both would stay.
            this.removeList();
            this.buildList(result);
            return;
        } else {
            if (source == this.friendList) {
                if (this.friendList.getSelectedItem() instanceof ListItem) {
                    ListItem row = (ListItem) this.friendList.getSelectedItem();
                    // Index 0 of a row's detail is the send-message entry and index 1 the delete
                    // entry, in the order buildList adds them.
                    if (row.detailRow.selectedIndex == 0) {
                        // Relies on row i of the list showing element i of shown.
                        ComposePage.targetFriend = (UserProfile2) shown
                                .elementAt(this.friendList.selectedIndex);
                        Task current = GameState.current;
                        current.pendingState = 9;
                        return;
                    } else {
                        FriendListScreen.selectedFriend = (UserProfile2) FriendListScreen.shown
                                .elementAt(this.friendList.selectedIndex);
                        DeleteFriendDialog dialog = new DeleteFriendDialog(this);
                        dialog.showMessage("确认删除?");
                        GameState.dialogs[1] = dialog;
                        return;
                    }
                } else {
                    // A selected row that is not a ListItem is taken to be the RankCell paging
                    // row. Its previous-page entry (上一页) lowers pageIndex, and any other entry
                    // raises it.
                    RankCell cell = (RankCell) this.friendList.getSelectedItem();
                    if (((Item) cell.textBox.selectableItems.elementAt(cell.textBox.selectedIndex)).text
                            .equals("上一页")) {
                        --FriendListScreen.pageIndex;
                        this.reloadPage();
                        return;
                    } else {
                        ++FriendListScreen.pageIndex;
                        this.reloadPage();
                        return;
                    }
                }
            } else if (source == this.searchInput) {
                GameState.getCurrent().setState(((byte) 2));
                return;
            } else if (source == this.requestButton) {
                Task current = GameState.current;
                current.pendingState = 51;
                return;
            }
        }
    }

    /**
     * Saves state and reloads on a separate thread; the caller has already changed pageIndex, so
     * FriendReloadThread loads the new page.
     */
    private void reloadPage() {
        GameState current = GameState.current;
        GameState.saveAll();
        new FriendReloadThread(this).start();
    }

    public final void buildList(Vector list) {
        // shown must match the rows built below, because onAction maps a row index into it.
        FriendListScreen.shown = list;
        // A new list object replaces the field. Callers detach the old one first, except the
        // constructor, where none exists yet.
        this.friendList = new PagedListContainer();
        this.friendList.setWidth(this.width);
        this.friendList.rewindable = true;
        this.friendList.autoScroll = false;
        this.addComponent(this.friendList);
        byte padding = 2;
        for (int index = 0; index < list.size(); ++index) {
            UserProfile2 friend = (UserProfile2) list.elementAt(index);
            ListItem row = new ListItem();
            row.highlighted = true;
            row.width = this.friendList.contentWidth;
            row.setIcon(AchieveItem.headSmall);
            WrappedTextPanel detail = new WrappedTextPanel();
            // The right padding is a twelfth of the width, which is 20 px for width 240.
            detail.paddingRight = ((byte) (this.width / 12));
            detail.paddingBottom = padding;
            detail.paddingTop = padding;
            detail.font = Theme.smallFont;
            detail.clipEnabled = false;
            row.attachDetail(detail);
            // The name is not selectable; the send-message entry becomes selectable index 0 and
            // the delete entry index 1.
            detail.addAlignedItem(friend.userName, 0);
            detail.selectableItems.addElement(detail.addAlignedItem("发信息",
                    0x3F760A));
            Item deleteItem = new Item(0x3F760A, "删除", detail.font);
            detail.addInline(deleteItem);
            // Moves delete 10 px away from the send-message entry on the same line.
            deleteItem.x += 10;
            detail.selectableItems.addElement(detail.items
                    .lastElement());
            detail.autoScroll = false;
            detail.selectIndex(0);
            row.attachDetail(detail);
            this.friendList.addItem(row);
            row.attachDetail(detail);
        }
        if (list.size() == 0) {
            // An empty page shows one placeholder item whose second argument is width / 40, which
            // is 6 for width 240.
            this.friendList.addItem(GraphicsUtil.createEmptyItem(
                    this.friendList.contentWidth, ((byte) (this.width / 40))));
        } else {
            // A non-empty page gets its paging layout from the stored scroll values.
            GraphicsUtil.layoutPaged(this.friendList, this.width, FriendListScreen.scrollX,
                    FriendListScreen.scrollY);
        }

        // The list runs from nextY to contentHeight + 25. Example: contentHeight 280 and nextY 100 give
        // 205 px.
        this.friendList.setBounds(0, this.nextY, this.width, (this.contentHeight + 25) - this.nextY);
        // Every rebuild leaves focus on the add button, with the list not scrolling.
        this.addButton.focused = true;
        this.searchButton.focused = false;
        this.friendList.autoScroll = false;
    }

    private void removeList() {
        // Only detaches the component; friendList still refers to it until buildList replaces it.
        this.components.removeElement(this.friendList);
    }

    /**
     * Static bridges used by FriendReloadThread and DeleteFriendDialog.
     */
    static void reloadFriends() {
        FriendListScreen.loadFriends();
    }

    static void removeListFrom(FriendListScreen m) {
        m.removeList();
    }
}
