/*
 * Screen that lists a page of incoming friend requests, with each row offering accept and ignore.
 * buildList loads the page and builds the list, processInput hands keys to the list, and onAction
 * turns the chosen entry into a server call, a confirmation dialog or a page change. Each change
 * detaches the list, saves and starts a ScreenTaskThread. Paging values are static and carry over
 * between instances, as in FriendListScreen.
 */
package unnamed;

import java.util.Vector;

import engine.base.GameCanvas2;

public final class FriendRequestScreen extends TitledMenu {
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int scrollX = 0;
    private static int scrollY = 0;
    public static UserProfile2 selectedRequest = null;
    private TextPanel requestList;
    private static Vector requests;

    /**
     * Height of the title row; the list starts this far below contentY.
     */
    private int headerHeight;

    public FriendRequestScreen() {
        this.headerHeight = 25;

        int top = this.contentY;
        this.addTextItem("好友请求", this.headerHeight, top, 10);
        this.buildList();
    }

    public final void buildList() {
        // After the load, pageIndex and scrollY both take lastScrollY and scrollX takes
        // lastScrollX; layoutPaged below uses these values.
        requests = GameState.loadRequestsPage(FriendRequestScreen.pageIndex, FriendRequestScreen.pageSize);
        FriendRequestScreen.scrollX = GameState.lastScrollX;
        FriendRequestScreen.pageIndex = FriendRequestScreen.scrollY = GameState.lastScrollY;
        FriendRequestScreen m = this;
        m.requestList = new PagedListContainer();
        m.requestList.setWidth(m.width);
        m.requestList.rewindable = true;
        // The list fills the content area below the title, less one line of the small font.
        // Example: contentHeight 280 and a font height of 15 give 280 - 25 - 15 = 240 px.
        m.requestList.setBounds(m.contentX, m.contentY + m.headerHeight, m.contentWidth,
                (m.contentHeight - m.headerHeight) - Theme.smallFont.getHeight());
        byte padding = 2;
        int index = 0;
        while (index < FriendRequestScreen.requests.size()) {
            UserProfile2 request = (UserProfile2) FriendRequestScreen.requests.elementAt(index);
            ListItem row = new ListItem();
            row.highlighted = true;
            row.width = m.requestList.contentWidth;
            row.setIcon(AchieveItem.headSmall);
            WrappedTextPanel detail = new WrappedTextPanel();
            detail.paddingRight = ((byte) (m.width / 12));
            detail.paddingBottom = padding;
            detail.paddingTop = padding;
            detail.font = Theme.smallFont;
            detail.clipEnabled = false;
            row.attachDetail(detail);
            // The request text is not selectable; accept becomes selectable index 0 and ignore
            // index 1.
            Item item = detail.addAlignedItem(request.userName + " 想添加你为好友", 0);
            item.font = Theme.smallFont;
            detail.selectableItems.addElement(detail.addAlignedItem("同意", 0x3F760A));
            item = new Item(0x3F760A, "拒绝", detail.font);
            detail.addInline(item);
            // Moves the ignore entry 10 px to the right of accept.
            item.x += 10;
            detail.selectableItems.addElement(detail.items.lastElement());
            detail.autoScroll = false;
            detail.selectIndex(0);
            row.attachDetail(detail);
            m.requestList.addItem(row);
            row.attachDetail(detail);
            ++index;
        }

        if (FriendRequestScreen.requests.size() == 0) {
            m.requestList.addItem(GraphicsUtil.createEmptyItem(m.requestList.contentWidth,
                    ((byte) (m.width / 40))));
        } else {
            GraphicsUtil.layoutPaged(m.requestList, m.width, FriendRequestScreen.scrollX, FriendRequestScreen.scrollY);
        }

        // Added once all rows are built, then placed on its first row with autoScroll on, so keys
        // reach it at once.
        this.addComponent(this.requestList);
        this.requestList.selectFirst();
        this.requestList.autoScroll = true;
    }

    private void reloadRequests() {
        // The old list is detached first; this method does not add a replacement.
        this.components.removeElement(this.requestList);
        GameState current = GameState.current;
        GameState.saveAll();
        new ScreenTaskThread(this).start();
    }

    public final void processInput() {
        super.processInput();
        // The right soft key requests state 5 and the left one goes back; after that the list
        // still handles the key.
        if (GameCanvas2.pressAction == 98) {
            GameState.current.pendingState = 5;
        } else if (GameCanvas2.pressAction == 99) {
            GameState.goBack();
        }

        // UP on the first row is swallowed: the method returns before update, so the selection
        // stays at index 0.
        if (this.requestList.autoScroll & this.requestList.selectedIndex == 0) {
            if (GameCanvas2.pressAction == 1) {
                this.requestList.selectedIndex = 0;
                this.requestList.autoScroll = true;
                return;
            }
        }

        // On all other frames, focus is forced back to the list before it handles the key.
        this.requestList.autoScroll = true;
        this.requestList.update();
    }

    public final void onAction(Object source, int id) {
        super.onAction(source, id);
        if (source == this.requestList) {
            Item selected = this.requestList.getSelectedItem();
            // The last row is taken to be the RankCell paging row. Its previous-page entry (上一页)
            // lowers pageIndex, and any other entry raises it.
            if (this.requestList.selectedIndex == this.requestList.items.size() - 1) {
                RankCell cell = (RankCell) selected;
                if (((Item) cell.textBox.selectableItems.elementAt(cell.textBox.selectedIndex)).text
                        .equals("上一页")) {
                    System.out.println("...prePage");
                    --FriendRequestScreen.pageIndex;
                    this.reloadRequests();
                    return;
                } else {
                    System.out.println("...nextPage");
                    ++FriendRequestScreen.pageIndex;
                    this.reloadRequests();
                    return;
                }
            } else {
                ListItem row = (ListItem) this.requestList.getSelectedItem();
                // Relies on row i showing element i of requests, which holds because buildList
                // adds the rows in that order.
                FriendRequestScreen.selectedRequest = ((UserProfile2) FriendRequestScreen.requests.elementAt(this.requestList.selectedIndex));
                // Entry 0 accepts at once and reloads; entry 1 asks for confirmation through a
                // SelectionHandler placed in dialog slot 1.
                if (row.detailRow.selectedIndex == 0) {
                    GameState.addFriend(FriendRequestScreen.selectedRequest.uid);
                    this.reloadRequests();
                    return;
                } else {
                    SelectionHandler dialog = new SelectionHandler(this);
                    dialog.showMessage("确认忽略?");
                    GameState.dialogs[1] = dialog;
                    return;
                }
            }
        }
    }

    /**
     * Sends GameState.ignoreRequest for u's uid and reloads the page; m must be the screen that
     * shows the request.
     */
    static void acceptRequest(FriendRequestScreen m, UserProfile2 u) {
        FriendRequestScreen screen = m;
        GameState.ignoreRequest(u.uid);
        screen.reloadRequests();
    }
}
