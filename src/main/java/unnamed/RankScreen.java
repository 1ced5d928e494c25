/*
 * Ranking screen with a player header, a two-tab option row, and below it either the overall or
 * the friends ranking list. Ranking data lives in static fields, so it persists across instances.
 * Top data loads in the constructor; friend data loads on the first switch to the friends tab,
 * through FriendListLoader. Focus moves between tabMenu and the visible list through their
 * autoScroll flags, which handleInput checks in order. The paging footer changes a static page
 * number and starts TopPageLoader or FriendPageLoader. Picking a player row records that player's
 * uid as the challenge opponent.
 */
package unnamed;

import java.util.Vector;

import engine.base.GameCanvas2;

public final class RankScreen extends TitledMenu {
    /**
     * Page sent to fetchFriendRanks. After each fetch it is overwritten with GameState.scrollEnd,
     * and the paging footer then steps it by one.
     */
    private static int friendPage = 1;
    private static int friendPageSize = 10;
    /**
     * Paging bounds reported by GameState after the last friend fetch and handed to
     * GraphicsUtil.layoutPaged.
     */
    private static int friendScrollStart;
    private static int friendScrollEnd;

    /**
     * Top-list counterparts of the friend paging fields, updated the same way by loadTopData.
     */
    private static int topPage = 1;
    private static int topPageSize = 10;
    private static int topScrollStart;
    private static int topScrollEnd;

    /**
     * Null means not loaded. loadFriendData fetches only while this is null, and FriendPageLoader
     * nulls it to force a refetch.
     */
    public static Vector friendList;
    /**
     * Fetched only while null or while ownRecord is null; TopPageLoader nulls it to force a
     * refetch.
     */
    public static Vector topList;

    /**
     * At most one of the two list views is meant to be in components at a time.
     */
    public TextPanel topListView;
    /**
     * Stays null until the friends tab is first built, so the code null-checks it before touching
     * it.
     */
    public TextPanel friendListView;
    private TextPanel tabMenu;
    private ListItem headerPanel;


    /**
     * The current user's own entry, split off the head of the top list. It stays null until a top
     * fetch starts with that user, and it is never reset to null here.
     */
    public static UserProfile2 ownRecord;
    /**
     * Running layout y. It starts at top and advances past the header and the 25-pixel tab row;
     * both list views are placed from this value.
     */
    private int contentTop = 0;

    public RankScreen() {

        // Must run before the header reads ownRecord and before buildTopView reads topList.
        loadTopData();
        font = Theme.smallFont;
        contentTop = top;
        headerPanel = new RankHeaderPanel(contentTop, width);
        addComponent(headerPanel);
        headerPanel.setIcon(GraphicsUtil.loadImage(GameState.playerHead));
        WrappedTextPanel playerInfo = new WrappedTextPanel();
        playerInfo.font = Theme.smallFont;
        playerInfo.paddingTop = 2;
        playerInfo.addAlignedItem(GameState.playerName, 0x3f760a);
        if (ownRecord != null) {
            playerInfo.addAlignedItem(new StringBuffer("分数:").append(ownRecord.score).toString(), 0);
            playerInfo.addAlignedItem(new StringBuffer("总排行:").append(ownRecord.rank).toString(), 0);
        }
        headerPanel.attachDetail(playerInfo);
        contentTop += headerPanel.height;
        tabMenu = addOptionRow("总排名", "好友排名", contentTop);
        tabMenu.listener = this;
        tabMenu.autoScroll = false;
        contentTop += 25;
        buildTopView();
        addComponent(topListView);
        topListView.listener = this;
        topListView.autoScroll = true;
        // Initial focus goes to the top list, not to the tabs.
        topListView.selectFirst();
    }

    /**
     * Builds a new PagedListContainer from friendList. Each player gets a row with name, rank,
     * best score and a challenge link; an empty list gets one blank item instead. A non-empty list
     * is laid out with the saved paging bounds.
     */
    private void buildFriendView() {

        friendListView = new PagedListContainer();
        friendListView.setWidth(screenWidth);
        friendListView.rewindable = true;
        friendListView.autoScroll = false;
        friendListView.listener = this;

        // The list fills what remains below contentTop. For example, top 30, height 260 and
        // contentTop 100 give 260-(100-30) = 190.
        friendListView.setBounds(0, contentTop, width, height - (contentTop - top));

        int playerNum = friendList.size();
        for (int i = 0; i < playerNum; i++) {
            UserProfile2 userInfo = (UserProfile2) friendList.elementAt(i);
            ListItem oneRow = new ListItem();
            oneRow.highlighted = true;
            oneRow.width = friendListView.contentWidth;
            oneRow.setIcon(AchieveItem.headSmall);
            WrappedTextPanel itemBody = new WrappedTextPanel();
            // Right padding scales with the screen, so a 240-pixel width gives 20.
            itemBody.paddingRight = (byte) (screenWidth / 12);
            itemBody.paddingBottom = 2;
            itemBody.paddingTop = 2;
            itemBody.font = Theme.smallFont;
            itemBody.clipEnabled = false;
            oneRow.attachDetail(itemBody);
            itemBody.addAlignedItem(userInfo.userName, 0);
            itemBody.addFlowAligned(new StringBuffer("排名:").append(userInfo.rank).toString(), 0);
            itemBody.addAlignedItem(new StringBuffer("最高分:").append(userInfo.score).toString(), 0);
            itemBody.addAlignedItem("发起挑战", 0x3f760a);
            // Registers the just-added challenge text as a selectable item within the row.
            itemBody.selectableItems.addElement(itemBody.items.lastElement());
            oneRow.attachDetail(itemBody);
            friendListView.addItem(oneRow);
            oneRow.attachDetail(itemBody);
        }
        if (playerNum == 0) {
            // The blank item's height is screenWidth/40, so 240 gives 6.
            friendListView.addItem(GraphicsUtil.createEmptyItem(friendListView.contentWidth, (byte) (screenWidth / 40)));
        } else {
            GraphicsUtil.layoutPaged(friendListView, screenWidth, friendScrollStart, friendScrollEnd);
        }


    }

    /**
     * Same layout as buildFriendView, but over topList, and it fills in missing player names in
     * place.
     */
    private void buildTopView() {
        topListView = new PagedListContainer();
        topListView.setWidth(screenWidth);
        topListView.rewindable = true;
        topListView.autoScroll = false;
        topListView.listener = this;

        topListView.setBounds(0, contentTop, width, height - (contentTop - top));

        int playerNum = topList.size();
        for (int i = 0; i < playerNum; i++) {
            UserProfile2 userInfo = (UserProfile2) topList.elementAt(i);
            ListItem oneRow = new ListItem();
            oneRow.highlighted = true;
            oneRow.width = topListView.contentWidth;
            oneRow.setIcon(AchieveItem.headSmall);
            WrappedTextPanel itemBody = new WrappedTextPanel();
            itemBody.paddingRight = (byte) (screenWidth / 12);
            itemBody.paddingBottom = 2;
            itemBody.paddingTop = 2;
            itemBody.font = Theme.smallFont;
            itemBody.clipEnabled = false;
            oneRow.attachDetail(itemBody);
            // Players without a name are listed as numbered guests
            if (userInfo.userName == null || userInfo.userName.length() == 0) {
                // i is zero-based, so an unnamed third row gets the suffix 2.
                userInfo.userName = new StringBuffer("游客").append(i).toString();
            }

            itemBody.addAlignedItem(userInfo.userName, 0);
            itemBody.addFlowAligned(new StringBuffer("排名:").append(userInfo.rank).toString(), 0);
            itemBody.addAlignedItem(new StringBuffer("最高分:").append(userInfo.score).toString(), 0);
            itemBody.addAlignedItem("发起挑战", 0x3f760a);
            itemBody.selectableItems.addElement(itemBody.items.lastElement());
            oneRow.attachDetail(itemBody);
            topListView.addItem(oneRow);
            oneRow.attachDetail(itemBody);

        }
        if (playerNum == 0) {
            topListView.addItem(GraphicsUtil.createEmptyItem(topListView.contentWidth, (byte) (screenWidth / 40)));
        } else {
            GraphicsUtil.layoutPaged(topListView, screenWidth, topScrollStart, topScrollEnd);
        }

    }


    /**
     * Fetches only when topList or ownRecord is null. If the current user never heads the fetched
     * list, ownRecord stays null and every call fetches again.
     */
    private static void loadTopData() {
        if (topList == null || ownRecord == null) {
            topList = GameState.fetchTopRanks(topPage, topPageSize);
            topScrollStart = GameState.scrollStart;
            topScrollEnd = GameState.scrollEnd;
            // topPage takes the scrollEnd reported by the fetch; the paging footer then decrements
            // or increments it from there.
            topPage = topScrollEnd;
            // An entry for the current user at the head of the list is kept apart as ownRecord
            if (topList.size() > 0) {
                UserProfile2 firstUser = (UserProfile2) topList.elementAt(0);
                // Requires GameState.currentUser to be non-null.
                if (firstUser.uid.equals(GameState.currentUser.uid)) {
                    ownRecord = firstUser;
                    topList.removeElementAt(0);
                }
            }
        }
    }



    /**
     * Handles tab switches and list selections. Tab 0 shows topListView and moves focus to it. Tab
     * 1 either loads friends in the background or rebuilds friendListView from the cached list and
     * swaps it in. On a list, the last item is the paging footer, and the text of its selected
     * link picks the direction. Any other row makes that player the challenge opponent and sets
     * pendingState to 32.
     */
    public final void onAction(Object sender, int keyCode) {
        super.onAction(sender, keyCode);
        if (sender == tabMenu) {
            System.out.println("tab...");
            if (tabMenu.selectedIndex == 0) {

                if(friendListView!=null){
                    components.removeElement(friendListView);
                }
                // Removing before adding keeps components from holding topListView twice when it
                // is already shown.
                components.removeElement(topListView);
                components.addElement(topListView);
                if (friendListView != null) {
                    friendListView.autoScroll = false;
                }
                topListView.autoScroll = true;
                topListView.selectIndex(-1);
            } else
            {
                if (friendList == null) {
                    GameState.instance.showLoading();
                    (new FriendListLoader(this)).start();
                } else {
                    // Rebuilt from the cached list on every switch, so the view always reflects
                    // friendList.
                    buildFriendView();
                    components.removeElement(topListView);
                    components.addElement(friendListView);
                    friendListView.autoScroll = true;
                    topListView.autoScroll = false;
                    friendListView.selectIndex(-1);
                }
            }
        } else if (sender == friendListView) {
            Item row = friendListView.getSelectedItem();
            // The last item is cast to RankCell as the paging footer; its selected selectable item
            // carries the link text.
            if (friendListView.selectedIndex == friendListView.items.size() - 1) {

                RankCell listFooter = (RankCell) row;
                row = (Item) listFooter.textBox.selectableItems.elementAt(listFooter.textBox.selectedIndex);
                if (row.text.equals("上一页")) {
                    System.out.println("...prePage friends");
                    friendPage--;
                    loadFriendPage();
                } else {
                    System.out.println("...nextPage friends");
                    friendPage++;
                    loadFriendPage();

                }
            } else if (row instanceof ListItem) {
                // Row index maps straight to friendList, because rows were added in list order and
                // the footer is handled above.
                StartChallengeScreen.opponentName = ((UserProfile2) friendList.elementAt(friendListView.selectedIndex)).uid;
                GameState.instance.pendingState = 32;

            }
        } else if (sender == topListView) {
            Item row = topListView.getSelectedItem();
            if (topListView.selectedIndex == topListView.items.size() - 1) {
                RankCell listFooter = (RankCell) row;
                row = (Item) listFooter.textBox.selectableItems.elementAt(listFooter.textBox.selectedIndex);

                if (row.text.equals("上一页")) {
                    System.out.println("...prePage top10");
                    topPage--;
                    loadTopPage();
                } else {
                    System.out.println("...nextPage top10");
                    topPage++;
                    loadTopPage();

                }
            } else if (row instanceof ListItem) {
                StartChallengeScreen.opponentName = ((UserProfile2) topList.elementAt(topListView.selectedIndex)).uid;
                GameState.instance.pendingState = 32;

            }
        }
    }

    private void loadTopPage() {
        GameState.instance.showLoading();
        (new TopPageLoader(this)).start();
    }

    private void loadFriendPage() {
        GameState.instance.showLoading();
        (new FriendPageLoader(this)).start();
    }

    /**
     * Runs TitledMenu input first, then routes to whichever of tabMenu, topListView or
     * friendListView has autoScroll set, checked in that order. On the tabs, action 6 hands focus
     * to the selected tab's list, and actions 2 and 5 go to tabMenu.update. On a list, action 1 at
     * the first row returns focus to the tabs. Afterwards, action 98 sets pendingState 0 and 99
     * goes back.
     */
    public final void handleInput() {
        super.handleInput();
        if (tabMenu.autoScroll) {
            switch (GameCanvas2.pressAction) {
                case 6:
                    if (tabMenu.selectedIndex == 0) {
                        tabMenu.autoScroll = false;
                        topListView.autoScroll = true;
                        topListView.selectFirst();
                    } else if (tabMenu.selectedIndex == 1 && friendListView != null) {
                        // friendListView stays null while the friends tab's first load has failed.
                        tabMenu.autoScroll = false;
                        friendListView.autoScroll = true;
                        friendListView.selectFirst();

                    }
                    break;
                case 2:
                case 5:
                    tabMenu.update();
                    break;
                default:
                    break;
            }
        } else if (topListView.autoScroll) {
            if (GameCanvas2.pressAction == 1 && topListView.selectedIndex == 0) {
                if (topListView.getSelectedItem() instanceof ListItem) {
                    ListItem selected = (ListItem) topListView.getSelectedItem();
                    // Leaves the row's inner challenge link unselected while focus returns to the
                    // tabs.
                    selected.detailRow.autoScroll = false;
                    selected.detailRow.selectIndex(-1);
                }
                tabMenu.autoScroll = true;
                topListView.autoScroll = false;
                topListView.selectIndex(-1);
            } else {
                topListView.update();

            }
        } else if (friendListView.autoScroll) {
            if (GameCanvas2.pressAction == 1 && friendListView.selectedIndex == 0) {
                System.out.println("..............friendList.hasFocus");
                if (friendListView.getSelectedItem() instanceof ListItem) {
                    ListItem selected = (ListItem) friendListView.getSelectedItem();
                    selected.detailRow.autoScroll = false;
                    selected.detailRow.selectIndex(-1);
                }
                tabMenu.autoScroll = true;
                friendListView.autoScroll = false;
                friendListView.selectIndex(-1);
            } else {
                friendListView.update();
            }

        }

        if (GameCanvas2.pressAction == 98) {
            GameState.instance.pendingState = 0;
        } else if (GameCanvas2.pressAction == 99) {
            GameState.goBack();
        }
    }


    /**
     * Fetches friends only while friendList is null. It records the paging bounds, sets friendPage
     * to scrollEnd, and drops the current user's entry if it comes first; unlike loadTopData, that
     * entry is discarded rather than kept.
     */
    static void loadFriendData() {
        if (friendList == null) {
            friendList = GameState.fetchFriendRanks(friendPage, friendPageSize);
            friendScrollStart = GameState.scrollStart;
            friendScrollEnd = GameState.scrollEnd;
            friendPage = friendScrollEnd;
            if (friendList.size() > 0) {
                UserProfile2 firstUser = (UserProfile2) friendList.elementAt(0);
                if (firstUser.uid.equals(GameState.currentUser.uid)) {
                    friendList.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Static bridge that FriendListLoader and FriendPageLoader use to reach the private
     * buildFriendView.
     */
    static void rebuildFriendView(RankScreen rankScreen) {
        rankScreen.buildFriendView();
    }

    /**
     * Static bridge that TopPageLoader uses to reach the private loadTopData.
     */
    static void reloadTopData() {
        loadTopData();
    }

    /**
     * Static bridge that TopPageLoader uses to reach the private buildTopView.
     */
    static void rebuildTopView(RankScreen rankScreen) {
        rankScreen.buildTopView();
    }
}
