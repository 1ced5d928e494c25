/*
 * Shows one page of another player's activity: a header row with the avatar and the static
 * nickname, a caption, then a paged list of text entries for userId. Paging state is held in
 * static fields, so it survives from one instance to the next. loadData requests page startPage
 * and copies back the total count and the page GameState reports. Selecting a paging control in
 * the last row moves startPage and reloads on a PlayerPageThread, which rebuilds the list through
 * the static loadDataFrom and buildListFrom bridges. userId and nickname must be set before the
 * screen is constructed.
 */
package unnamed;

import java.util.Vector;

import engine.base.GameCanvas2;

public final class PlayerDynamicScreen extends TitledMenu {
    
    private static int startPage = 1;
    private static int pageSize = 10;
    private static int resultCount;
    private static int totalPages;
    
    public static String userId;
    public static String nickname;
    
    public TextPanel playerList;
    private Vector results;
    private ListItem headerItem;
    private int offsetY;
    
    public PlayerDynamicScreen() {
        // Data is loaded first because buildList reads results.
        this.loadData();
        this.font = Theme.smallFont;
        
        this.offsetY = this.contentY;
        headerItem = new HighlightPlayerItem(this.offsetY, this.contentWidth);
        this.addComponent(headerItem);
        headerItem.setIcon(GraphicsUtil.loadImage(GameState.avatarPath));
        WrappedTextPanel detail = new WrappedTextPanel();
        detail.font = Theme.smallFont;
        detail.paddingTop = 20;
        detail.addAlignedItem(this.nickname, 4158986);
        headerItem.attachDetail(detail);    
        
        // offsetY moves past the header row and then the 25-pixel caption; buildList gives the
        // list whatever height is left.
        this.offsetY += headerItem.height;
        
        this.addTextItem("玩家动态", 25, this.offsetY, 6);
        
        this.offsetY += 25;
        
        this.buildList();
        this.addComponent(this.playerList);
        this.playerList.autoScroll = true;
        this.playerList.selectFirst();
    }
    
    private void buildList() {
        ListItem row;
        TextHolder t;
        WrappedTextPanel detailbox;
        playerList = new PagedListContainer();
        this.playerList.setWidth(this.width);
        // The list is marked rewindable; SearchResultScreen sets the same flag on its paged list.
        this.playerList.rewindable = true;
        this.playerList.autoScroll = false;
        this.playerList.setBounds(0, this.offsetY, this.contentWidth, this.contentHeight - (this.offsetY - this.contentY));
        int size = this.results.size();
        for (int i = 0; i < size; i++) {
            t = (TextHolder)this.results.elementAt(i);
            row = new ListItem();
            row.highlighted = true;
            row.width = this.playerList.contentWidth;
            row.setIcon(AchieveItem.headSmall);
            
            
            detailbox = new WrappedTextPanel();
            detailbox.paddingRight = (byte)(this.width / 40);
            detailbox.paddingBottom = 2;
            detailbox.paddingTop = 2;
            detailbox.font =  Theme.smallFont;
            detailbox.clipEnabled = false;
            // The panel is attached before wrapping so its contentWidth is known, and it is
            // attached again afterwards to size the row to the wrapped text.
            row.attachDetail(detailbox);
            
            GraphicsUtil.wrapText(detailbox, t.text, detailbox.contentWidth);
            
            row.attachDetail(detailbox);
            this.playerList.addItem(row);
            
            row.attachDetail(detailbox);
  
        }
        // With no results only a placeholder row is added, and no paging row. Otherwise
        // layoutPaged receives the total count and the current page, and onAction expects the last
        // row to be a RankCell with the paging labels.
        if (size == 0) {
            this.playerList.addItem(GraphicsUtil.createEmptyItem(this.playerList.contentWidth, (byte)(this.width / 40)));
        } else {        
            GraphicsUtil.layoutPaged(this.playerList, this.width, resultCount, totalPages);
        }
    }
    
    private void loadData() {
        this.results = new Vector();
        // The Vector created on the line above is replaced by whatever loadPlayers returns.
        this.results = GameState.loadPlayers(this.userId, this.startPage, this.pageSize);
        this.resultCount = GameState.totalResults;
        // The page GameState reports becomes startPage, so the next previous or next step counts
        // from that page.
        this.totalPages = GameState.currentPage;
        this.startPage = this.totalPages;
    }
    
    private void reloadPage() {
        // The loading indicator shown here is hidden by PlayerPageThread once the rebuilt list is
        // in place.
        GameState.showLoading();
        new PlayerPageThread(this).start();
    }
    
    public final void onUpdate() {
        super.onUpdate();
        if (GameCanvas2.pressAction == 98) {
            GameState.current.nextScreen = 8;
        } else if (GameCanvas2.pressAction == 99) {
            GameState.goBack();
        }
        this.playerList.update();
        // autoScroll is set back to true after every update.
        this.playerList.autoScroll = true;
    }
        
    public final void onAction(Object src, int code) {
        super.onAction(src, code);
        if (src == this.playerList) {
            Item row = (Item)playerList.getSelectedItem();
            // Only the last row, the paging row, is handled. Its selected label is checked against
            // the previous-page text, and any other label goes forward; for example, startPage 3
            // becomes 2 on previous and 4 on next before the reload.
            if (playerList.selectedIndex == playerList.items.size() - 1) {
                Item item;
                RankCell rankCell = (RankCell)row;
                item = (Item)rankCell.textBox.selectableItems.elementAt(((TextPanel)rankCell.textBox).selectedIndex);
                if (item.text.equals("上一页")) {
                    System.out.println("...prePage");
                    startPage -= 1;
                    reloadPage();
                }
                else {
                    System.out.println("...nextPage");
                    startPage += 1;
                    reloadPage();
                } 
            }
        }
    }
    
    /**
     * loadDataFrom and buildListFrom let PlayerPageThread reach the private loadData and
     * buildList.
     */
    static void loadDataFrom(PlayerDynamicScreen screen) {
        screen.loadData();
    }
    
    static void buildListFrom(PlayerDynamicScreen screen) {
        screen.buildList();
    }
}
