/*
 * Lists one page of user search results for the static keyword and category stored by setQuery.
 * The query and paging fields are static: loadResults fetches page pageIndex, then stores the
 * total count and the page GameState reports. buildResultList turns each UserProfile2 into a row
 * with the user name and two selectable labels, and the paging controls go in the last row.
 * Choosing a paging control moves pageIndex and reloads on a SearchResultReloadThread. Choosing a
 * result row either opens that user's profile or hands the user to PlayerDynamicScreen, depending
 * on the row's inner selection.
 */
package unnamed;

import java.util.Vector;

import engine.base.GameCanvas2;

public final class SearchResultScreen extends TitledMenu {
    
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int resultCount;
    private static int startPage;
    private static String keyword;
    private static String category;
    public TextPanel resultList;
    private static Vector results;
    /**
     * margin is the caption's height: the list starts margin pixels below contentY and is margin
     * pixels shorter than the content area.
     */
    private int margin = 25;
    
    public static void setQuery(String theKeyword, String theCategory) {
        keyword = theKeyword;
        category = theCategory;
    }
    
    public SearchResultScreen() {
        int cursorY = this.contentY;
        
        addTextItem("搜索结果", this.margin, cursorY, 10);
        
        // Results must be loaded before the list is built, because buildResultList iterates them.
        loadResults();
        
        buildResultList();
        
        this.addComponent(this.resultList);
        this.resultList.autoScroll = true;
        this.resultList.selectIndex(0);
    }
    
    private void buildResultList() {
        UserProfile2 p;
        ListItem row;
        WrappedTextPanel detailboxL;
        resultList = new PagedListContainer();
        this.resultList.setWidth(this.width);
        this.resultList.rewindable = true;
        // For example, a content height of 250 gives a list 225 pixels high, starting 25 pixels
        // below contentY.
        this.resultList.setBounds(this.contentX, this.contentY + margin, this.contentWidth, this.contentHeight - margin);
        for (int i = 0; i < results.size(); i++) {
            p = (UserProfile2)results.elementAt(i);
            row = new ListItem();
            row.highlighted = true;
            row.width = this.resultList.contentWidth;
            row.setIcon(AchieveItem.headSmall);
            
            detailboxL = new WrappedTextPanel();
            // Right padding here is one twelfth of the width, for example 20 pixels on a 240-wide
            // screen.
            detailboxL.paddingRight = (byte)(this.width / 12);
            detailboxL.paddingBottom = 2;
            detailboxL.paddingTop = 2;
            detailboxL.font =  Theme.smallFont;
            detailboxL.clipEnabled = false;
            row.attachDetail(detailboxL);
            
            detailboxL.addAlignedItem(p.userName, 0);
            // The first label is added to selectableItems explicitly, so it becomes inner index 0
            // of the row.
            Item addFriend = detailboxL.addAlignedItem("添加好友", 4158986);
            detailboxL.selectableItems.addElement(addFriend);
            // The second label goes inline on the same line and is shifted 10 pixels right.
            // Whatever addInline left last in items is then made selectable, as inner index 1.
            Item checkProfile = new Item(4158986, "查看", detailboxL.font);
            detailboxL.addInline(checkProfile);
            checkProfile.x += 10;
            detailboxL.selectableItems.addElement(detailboxL.items.lastElement());
            
            detailboxL.autoScroll = false;
            // Each row starts with inner selection 0, which onAction treats as the profile choice.
            detailboxL.selectIndex(0);
            row.attachDetail(detailboxL);
            this.resultList.addItem(row);
            
            row.attachDetail(detailboxL);
  
        }
        // With no results, the method returns before layoutPaged, so no paging row exists;
        // onAction relies on this.
        if (results.size() == 0) {
            this.resultList.addItem(GraphicsUtil.createEmptyItem(this.resultList.contentWidth, (byte)(this.width / 40)));
            return;
        }
        GraphicsUtil.layoutPaged(this.resultList, this.width, resultCount, startPage);
    }
    
    private void reloadPage() {
        GameState.showLoading();
        new SearchResultReloadThread(this).start();
    }
    
    private static void loadResults() {
        results = GameState.searchResults(keyword, category, pageIndex, pageSize);
        resultCount = GameState.totalResults;
        // pageIndex takes the page GameState reports, and startPage copies it for layoutPaged.
        pageIndex = GameState.currentPage;
        startPage = pageIndex;        
    }
    
    public final void onUpdate() {
        super.onUpdate();
        if (GameCanvas2.pressAction == 98) {
            GameState.current.nextScreen = 7;
        } else if (GameCanvas2.pressAction == 99) {
            GameState.goBack();
        }
        if (this.resultList.autoScroll) {
            switch (GameCanvas2.actionCode) {
                case 1:
                    // moving up from the first row wraps to the paging row
                    if (this.resultList.selectedIndex == 0)
                        this.resultList.selectedIndex = (short)(this.resultList.items.size() - 1);                    
                break;  
            }

        }
        // autoScroll is set to true before every update, regardless of its state in the check
        // above.
        this.resultList.autoScroll = true;
        this.resultList.update();
    }
    
    public final void onAction(Object src, int code) {
        super.onAction(src, code);
        if (src == this.resultList) {
            Item row = (Item)this.resultList.getSelectedItem();
            // The placeholder row of an empty result is neither a result nor the paging row, and
            // is ignored.
            if (results.size() == 0) {
                return;
            }
            // Result rows come first and the paging row comes last; with 3 results there are 4
            // items, and index 3 is the paging row.
            if (this.resultList.selectedIndex == this.resultList.items.size() - 1) {
                Item item;
                RankCell rankCell = (RankCell)row;
                item = (Item)((Item)rankCell.textBox.selectableItems.elementAt(((TextPanel)rankCell.textBox).selectedIndex));
                if (item.text.equals("上一页")) {
                    System.out.println("...prePage");
                    pageIndex -= 1;
                    reloadPage();
                }
                else {
                    System.out.println("...nextPage");
                    pageIndex += 1;
                    reloadPage();
                } 
            }
            else {
                // The list index maps straight to the results index because rows were added in
                // results order. Inner index 0 opens the profile; any other index fills
                // PlayerDynamicScreen's userId and nickname, then moves to screen 54.
                if (((ListItem)this.resultList.getSelectedItem()).detailRow.selectedIndex == 0) {
                    GameState.openProfile(((UserProfile2)results.elementAt(this.resultList.selectedIndex)).uid);
                }else {
                    PlayerDynamicScreen.userId = ((UserProfile2)results.elementAt(this.resultList.selectedIndex)).uid;
                    PlayerDynamicScreen.nickname = ((UserProfile2)results.elementAt(this.resultList.selectedIndex)).userName;
                    GameState.current.nextScreen = 54;
                }
            }
        }
    }
    
    /**
     * reloadResults and rebuildList let SearchResultReloadThread reach the private loadResults and
     * buildResultList.
     */
    static void reloadResults() {
        loadResults();
    }
    
    static void rebuildList(SearchResultScreen sc) {
        sc.buildResultList();
    }
}
