/*
 * Shows the current user's win and loss summary above a two-option menu that switches between a
 * paged challenge list and a paged history list. Focus is tracked by the autoScroll flags of
 * menuList, challengeList and historyList, and update dispatches key actions to whichever one is
 * set. Page changes run on ChallengeReloadThread or HistoryReloadThread. The first switch to
 * history runs on SwitchToHistoryThread. Each of these threads reaches this screen's private
 * loading and building code through the static helpers at the bottom of the class. Paging state is
 * static, and each load writes back the totals that GameState reports.
 */
package unnamed;

import engine.base.GameCanvas2;
import java.util.Vector;

public final class ChallengeScreen extends TitledMenu
{
    /**
     * These fields are static, so the page numbers and totals are shared by every ChallengeScreen
     * and survive when a new one is constructed.
     */
    private static int listPage = 1;
    private static int listPageSize = 10;
    private static int challengePosition;
    private static int challengePageCount;
    private static int historyPage = 1;
    private static int historyPageSize = 10;
    private static int historyPosition;
    private static int historyPageCount;

    private String winCountText = "0";
    private String loseCountText = "0";
    private String winRateText = "0";

    /**
     * These are public so the reload threads can detach, rebuild, re-add and refocus them.
     * historyList stays null until the history option is first opened, because only the history
     * threads build it.
     */
    public TextPanel challengeList;
    public TextPanel historyList;
    private Vector challengeItems;
    /**
     * A null value means history has never been loaded. onAction uses this to choose an
     * asynchronous first load over a plain component swap.
     */
    private Vector historyItems;
    private ListItem headerPanel;
    private TextPanel menuList;
    /**
     * Marks the y where the list area starts: top plus the header height plus 25 for the menu row.
     * Both list builders use it for their bounds.
     */
    private int contentY;

    public ChallengeScreen()
    {
        // GameState.getStats returns wins, losses and win rate at indices 0, 1 and 2.
        String[] stats = GameState.getStats();
        winCountText = stats[0];
        loseCountText = stats[1];
        winRateText = stats[2];
        
        // Must run before buildChallengeList, which reads challengeItems.
        loadChallengeData();
        font = Theme.smallFont;
        
        contentY = top;
        headerPanel = new HeaderPanel(contentY, width);
        addComponent(headerPanel);

        headerPanel.setIcon(GraphicsUtil.scaleIcon(GameState.headerArt));
        
        // 胜负简介
        WrappedTextPanel infoPanel = new WrappedTextPanel();
        infoPanel.font = Theme.smallFont;
        infoPanel.paddingTop = 5;
        infoPanel.addAlignedItem(GameState.headerTitle, 4158986);
        infoPanel.addAlignedItem("胜:" + winCountText, 0);
        infoPanel.addAlignedItem("负:" + loseCountText, 0);
        infoPanel.addAlignedItem("胜率:" + winRateText, 0);
        headerPanel.attachDetail(infoPanel);
        
        contentY += headerPanel.height;
        
        // 挑战动态 / 挑战历史 切换菜单
        menuList = addOptionRow("挑战动态", "挑战历史", contentY);
        menuList.listener = this;
        menuList.autoScroll = false;
        
        contentY += 25;
        
        // Focus starts on the challenge list. The menu and the header's detail row are set not to
        // scroll, so update handles the list first.
        buildChallengeList();
        addComponent(challengeList);        
        challengeList.selectIndex(0);

        headerPanel.detailRow.autoScroll = false;
        challengeList.autoScroll = true;
    }
    
    private void buildChallengeList()
    {
        challengeList = new PagedListContainer();
        challengeList.setWidth(screenWidth);
        challengeList.rewindable = false;
        // The height is whatever the screen has left below contentY. For example, with top 20 and
        // contentY 80 the list gets screenHeight - 60.
        challengeList.setBounds(0, contentY, width, screenHeight - (contentY - top) );
         
        int count = challengeItems.size();
        for (int i = 0; i < count; i++) {
            UserProfile item = (UserProfile)challengeItems.elementAt(i);
            RankCell rankCell = new RankCell();
            rankCell.width = challengeList.contentWidth;
            
            WrappedTextPanel textPanel = new WrappedTextPanel();
            textPanel.paddingRight = (byte)(screenWidth / 40);
            textPanel.paddingBottom = 2;
            textPanel.paddingTop = 2;
            textPanel.font = Theme.smallFont;
            textPanel.clipEnabled = false;
            rankCell.attachDetail(textPanel);

            // The nickname is wrapped first, so the action entries follow it in the same panel.
            GraphicsUtil.wrapText(textPanel, item.nickname, textPanel.contentWidth);
            
            byte cancelGap = 10;
            Item labelItem;
            Item cancelItem;
            // The label depends on whether the row's city equals the current user's uid: "应战" when
            // it differs and "继续" when it matches. Both branches add the same "取消" entry after it.
            if (!item.city.equals(GameState.currentUser.uid)) {
                labelItem = textPanel.addAlignedItem("应战", 4158986);
                // Each added item is registered as selectable right after it is appended, so the
                // label is selectable entry 0 and the cancel entry is 1. onAction relies on that
                // order.
                textPanel.selectableItems.addElement(textPanel.items.lastElement()); 
                cancelItem = textPanel.addColoredItem("取消");
            } else {
                labelItem = textPanel.addAlignedItem("继续", 4158986);
                textPanel.selectableItems.addElement(textPanel.items.lastElement());
                cancelItem = textPanel.addColoredItem("取消");
            }
            textPanel.selectableItems.addElement(textPanel.items.lastElement());
            // Each row starts on its action entry, as the other screens' rows do.
            textPanel.autoScroll = false;
            textPanel.selectIndex(0);
            // Moves the label to sit left of the cancel entry with a 10-pixel gap. For example,
            // with cancel at x 150 and a label width of 30, the label goes to 110.
            labelItem.x = cancelItem.x - labelItem.width - cancelGap;    
            
            rankCell.attachDetail(textPanel);

            challengeList.addItem(rankCell);
            rankCell.attachDetail(textPanel);
            
        }
        // An empty page gets a single placeholder row, which is not a RankCell, so onAction
        // ignores it. Otherwise layoutPaged receives the total and page count, and onAction treats
        // the last row as the page-navigation row.
        if (count == 0) {
            challengeList.addItem(GraphicsUtil.createEmptyItem(challengeList.contentWidth, (byte)(screenWidth/40)));
        } else {
            GraphicsUtil.layoutPaged(challengeList, screenWidth, challengePosition, challengePageCount);
        }
        
    }
    
    private void loadChallengeData()
    {
        // loadChallengeItems leaves its totals in GameState.totalCount and GameState.pageCount.
        // They are copied at once, before any other load overwrites those shared fields.
        challengeItems = GameState.loadChallengeItems(listPage, listPageSize);
        challengePosition = GameState.totalCount;
        challengePageCount = GameState.pageCount;
        // listPage is replaced by the reported page count, so the next previous or next step
        // starts from that value.
        listPage = challengePageCount;
    }
    
    private void reloadChallengeList()
    {
        // The matching endLoading call is made by ChallengeReloadThread once the list is rebuilt.
        GameState.instance.beginLoading();
        new ChallengeReloadThread(this).start();
    }
    
    private void reloadHistoryList()
    {
        GameState.instance.beginLoading();
        new HistoryReloadThread(this).start();
    }
    
    
    public final void update()
    {
        super.update();
        
        // Only one of the three flags is expected to be set. The first one found decides who
        // receives this frame's action.
        if (menuList.autoScroll) 
        {
            switch (GameCanvas2.pressAction)             
            {
            // Actions 2 and 5 are handed to the menu so it can move between its two options.
            case 2:
            case 5:
                menuList.update();
                break;
            // Action 6 moves focus from the menu into the list for the option currently selected,
            // starting on that list's first row.
            case 6:
                if (menuList.selectedIndex == 0)
                {
                    menuList.autoScroll = false;
                    challengeList.autoScroll = true;
                    challengeList.selectFirst();
                } else if (menuList.selectedIndex == 1) {
                    menuList.autoScroll = false;
                    historyList.autoScroll = true;
                    historyList.selectFirst();
                }
                break;
            }                    
        } 
        else if (challengeList.autoScroll)
        {
            // Action 1 on the first row hands focus back to the menu. On any other row, the list
            // handles the action itself.
            if (GameCanvas2.pressAction == 1) 
            {
                if (challengeList.selectedIndex == 0)
                {
                    System.out.println("..............movementList.hasFocus");
                    
                    Item item = challengeList.getSelectedItem();
                    if (item instanceof RankCell) {
                        RankCell rankCell = (RankCell) challengeList.getSelectedItem();
                        // Clearing the row's inner selection leaves none of its action entries
                        // drawn as selected once focus leaves.
                        rankCell.textBox.autoScroll = false;
                        rankCell.textBox.selectIndex(-1);    
                    } else {
                        // Any first row that is not a RankCell is cast to HighlightButton, and its
                        // focused flag is cleared.
                        FilledItem filledItem = (HighlightButton) challengeList.getSelectedItem();
                        filledItem.focused = false;    
                    }
                    
                    menuList.autoScroll = true;
                    challengeList.autoScroll = false;
                    // Index -1 leaves no row selected while the menu has focus.
                    challengeList.selectIndex(-1);
                } else {
                    challengeList.update();
                }
            }
            else
            {
                challengeList.update();
            }
        } 
        else if (historyList.autoScroll)
        {
            if (GameCanvas2.pressAction == 1) 
            {
                if (historyList.selectedIndex == 0)
                {
                    menuList.autoScroll = true;
                    historyList.autoScroll = false;
                    // Here the history list is deselected by setting the field directly and then
                    // calling refresh, not by calling selectIndex.
                    historyList.selectedIndex = -1;
                    historyList.refresh();
                } else {
                    historyList.update();
                }
            }
            else
            {
                historyList.update();
            }
        }
        
        // These two actions are checked every frame after focus handling, whichever component has
        // focus.
        if (GameCanvas2.pressAction == 98)
        {
            GameState.instance.pendingState = 0;
        }
        else if (GameCanvas2.pressAction == 99)
        {
            GameState.navigate();
        }         
    }
    
    public final void onAction(Object source, int index)
    {
        super.onAction(source, index);
        
        if (source == menuList)
        {   
            System.out.println("...menuAction...");
            if (menuList.selectedIndex == 0)
            {
                // Both lists are removed before challengeList is added back, so components holds
                // exactly one list whichever was showing, and never a duplicate.
                components.removeElement(historyList);
                components.removeElement(challengeList);
                components.addElement(challengeList);
                challengeList.autoScroll = true;
                challengeList.selectIndex(-1);
                historyList.autoScroll = false;
            } else if (menuList.selectedIndex == 1) {
                
                // On the first opening, the history data is loaded and built on a background
                // thread, which also performs the component swap. This path returns without
                // touching the lists.
                if (historyItems == null) {
                    GameState.instance.beginLoading();
                    new SwitchToHistoryThread(this).start();
                    return;
                }
                
                components.removeElement(challengeList);
                components.removeElement(historyList);
                components.addElement(historyList);
                challengeList.autoScroll = false;
                historyList.autoScroll = true;
                historyList.listener = this;
            }
            
            
        } 
        else if (source == challengeList)
        {
            Item item = challengeList.getSelectedItem();
            if (!(item instanceof RankCell)) {
                return;
            }
            
            // The last row is the page-navigation row. Its selected entry's text decides the
            // direction: "上一页" goes back one page, and any other text goes forward.
            if (challengeList.selectedIndex == challengeList.items.size() - 1) {
               
                RankCell pageCell = (RankCell) item;
                Item pageItem = (Item) pageCell.textBox.selectableItems.elementAt(pageCell.textBox.selectedIndex);
                if (pageItem.text.equals("上一页"))
                {
                    System.out.println("...prePage");
                    // The page number is stepped before the reload. loadChallengeData then
                    // overwrites it with the page count that GameState reports.
                    listPage--;
                    reloadChallengeList();
                    return;
                }
                System.out.println("...nextPage");
                listPage++;
                reloadChallengeList();
                
                return;
                
            } 
            
            RankCell rankCell = (RankCell) item;
            // The list index doubles as the challengeItems index, because rows are added in the
            // same order as the items and the navigation row comes after them.
            UserProfile userProfile = (UserProfile) challengeItems.elementAt(challengeList.selectedIndex);
            // Inner entry 0 is the "应战"/"继续" label and opens that user. Entry 1 is "取消" and
            // deletes the challenge.
            if (rankCell.textBox.selectedIndex == 0) 
            {
                GameState.selectedId = userProfile.userId;
                GameState.navigate();

                return;
            } 
            else if (rankCell.textBox.selectedIndex == 1)                
            {
                // The entry is removed from the Vector and from the list in the same step, so row
                // indices keep matching challengeItems indices.
                GameState.deleteChallenge(userProfile.userId);
                
                // 更新缓冲
                challengeItems.removeElementAt(challengeList.selectedIndex);
                // 更新显示
                challengeList.removeSelected();
                
                // When the last row on a page is deleted, the page number steps back, but never
                // below 1. For example, page 3 becomes 2. The list is then reloaded and rebuilt on
                // the calling thread, with no loading state.
                if (challengeItems.size() == 0) {
                    
                    if (listPage > 1) {
                        listPage--;
                    }
                    
                    loadChallengeData();
                    components.removeElement(challengeList);

                    buildChallengeList();
                    addComponent(challengeList);
                    challengeList.selectIndex(0);
                    challengeList.autoScroll = true;
                }
                
                return;
            }
        } 
        else if (source == historyList)
        {
            Item item = historyList.getSelectedItem();
            // Unlike the challenge branch, there is no instanceof check here. The last row is cast
            // to RankCell directly, and selecting any other history row does nothing.
            if (historyList.selectedIndex == historyList.items.size() - 1) {
               
                RankCell pageCell = (RankCell) item;
                Item pageItem = (Item) pageCell.textBox.selectableItems.elementAt(pageCell.textBox.selectedIndex);
                if (pageItem.text.equals("上一页"))
                {
                    System.out.println("...prePage");
                    historyPage--;
                    reloadHistoryList();
                    return;
                }
                System.out.println("...nextPage");
                historyPage++;
                reloadHistoryList();
                
                return;
                
            } 
        }
        
    }

    /**
     * These static bridges let the reload threads call this screen's private loading and building
     * steps.
     */
    static void loadChallengeDataFor(ChallengeScreen screen)
    {
        screen.loadChallengeData();
    }

    static void buildChallengeListFor(ChallengeScreen screen)
    {
        screen.buildChallengeList();
    }

    static void loadHistoryDataFor(ChallengeScreen screen)
    {
        // Uses the same pattern as loadChallengeData: it fetches a page, copies GameState's shared
        // totals right away, and replaces historyPage with the reported page count.
        screen.historyItems = GameState.loadHistoryItems(historyPage, historyPageSize);
        historyPosition = GameState.totalCount;
        historyPageCount = GameState.pageCount;
        historyPage = historyPageCount;
    }
    
    static void buildHistoryListFor(ChallengeScreen screen)
    {
        screen.historyList = new PagedListContainer();
        screen.historyList.setWidth(screen.screenWidth);
        screen.historyList.rewindable = false;
        screen.historyList.setBounds(
                0, screen.contentY, screen.width, 
                screen.screenHeight - (screen.contentY - screen.top) 
            );
         
        int count = screen.historyItems.size();
        for (int i = 0; i < count; i++) {
            UserProfile item = (UserProfile)screen.historyItems.elementAt(i);
            RankCell rankCell = new RankCell();
            // Row width is taken from challengeList, so challengeList must already exist. The
            // constructor builds it before any history thread can run.
            rankCell.width = screen.challengeList.contentWidth;
            
            WrappedTextPanel textPanel = new WrappedTextPanel();
            textPanel.paddingRight = (byte)(screen.screenWidth / 40);
            textPanel.paddingBottom = 2;
            textPanel.paddingTop = 2;
            textPanel.font = Theme.smallFont;
            textPanel.clipEnabled = false;
            rankCell.attachDetail(textPanel);

            // History rows hold only the wrapped nickname, with no selectable action entries.
            GraphicsUtil.wrapText(textPanel, item.nickname, textPanel.contentWidth);
            
            rankCell.attachDetail(textPanel);

            screen.historyList.addItem(rankCell);
            rankCell.attachDetail(textPanel);
            
        }
        if (count == 0) {
            screen.historyList.addItem(GraphicsUtil.createEmptyItem(screen.historyList.contentWidth, (byte)(screen.screenWidth/40)));
        } else {
            GraphicsUtil.layoutPaged(screen.historyList, screen.screenWidth, historyPosition, historyPageCount);
        }
        
    }
}
