/*
 * Adds a paged "玩家动态" list below TabbedScreen's tab grid and handles focus moving between the
 * grid, the tab container's detail row and the list. Page data comes from GameState into static
 * paging fields. Page changes rebuild the list on PageLoadThread, which reaches the private steps
 * through the static helpers at the end. The six tabs form two rows of three, indices 0–2 on top
 * and 3–5 below, and the arrow-key handling in update follows that grid.
 */
package unnamed;

import engine.base.GameCanvas2;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/*
 * 带分页的列表
 */
public class PageListScreen extends TabbedScreen
{
    
    /**
     * These fields are static, so the page number and totals are shared by all instances and
     * survive re-creation of the screen.
     */
    private static int pageNo = 1;
    private static int pageSize = 10;
    private static int totalCount;
    private static int lastPage;

    private Vector items;
    private int contentY;

    /**
     * TabbedScreen's constructor calls this override, so it runs during superclass construction.
     * Any field initializer added to this class would run afterwards and overwrite what is set
     * here.
     */
    public void buildLayout()
    {
        super.buildLayout();
        
        loadPageData();
        
        // The list area starts under the tab grid, plus the 25-pixel title row added next.
        contentY = tabMenu.top + tabMenu.outerHeight;
        addTextItem("玩家动态", 25, contentY, 6);
        contentY+= 25;
            
        buildItemList();
        addComponent(overlay);
    }
    
    private void buildItemList()
    {
        
        overlay = new PagedListContainer();
        overlay.setWidth(screenWidth);
        // The list starts unfocused. update gives it focus when DOWN is pressed on the bottom tab
        // row.
        overlay.rewindable = true;
        overlay.autoScroll = false;
        // The height is the screen height plus 25 less contentY. For example, with screenHeight
        // 300 and contentY 120, it is 205.
        overlay.setBounds(0, contentY, screenWidth, (screenHeight+25) - contentY);
         
        int count = items.size();
        for (int i = 0; i < count ; i++) {
            TextHolder holder = (TextHolder) items.elementAt(i);
            ListItem listItem = new ListItem();
            listItem.highlighted = true;
            listItem.width = overlay.contentWidth;
            listItem.setIcon(AchieveItem.headSmall);
            
            WrappedTextPanel textPanel = new WrappedTextPanel();
            textPanel.font = Theme.smallFont;
                
            listItem.attachDetail(textPanel);
                
            textPanel.clipEnabled = false;
            textPanel.paddingBottom = 2;
            textPanel.paddingTop = 2;
            GraphicsUtil.wrapText(textPanel, holder.text, textPanel.contentWidth);

            listItem.attachDetail(textPanel);
            overlay.addItem(listItem);
                
            listItem.attachDetail(textPanel);
        }
        
        // An empty page gets a single placeholder row. Otherwise layoutPaged is given the total
        // and page count, and onAction treats the last row as page navigation.
        if (count == 0) {
            overlay.addItem(GraphicsUtil.createEmptyItem(overlay.contentWidth, (byte)(screenWidth/40)));
        } else {
            GraphicsUtil.layoutPaged(overlay, screenWidth, totalCount, lastPage);
        }
        
    }
    
    private void loadPageData()
    {
        items = new Vector();
        // loadPageItems leaves its totals in GameState.totalCount and pageCount. They are copied
        // at once, and pageNo is replaced by the reported page count.
        items = GameState.loadPageItems(pageNo, pageSize);
        totalCount = GameState.totalCount;
        lastPage = GameState.pageCount;
        pageNo = lastPage;
    }
    
    private void reloadPage()
    {
        // The matching endLoading call is made by PageLoadThread after the new list is attached.
        GameState.instance.beginLoading();
        new PageLoadThread(this).start();
    }

    public final void update()
    {
        super.update();
        
        if (GameCanvas2.pressAction == 98)
        {
            // pass
        }
        else if (GameCanvas2.pressAction == 99)
        {
            // Before navigating away, focus is reset to the first tab with the detail row
            // deselected.
            tabContainer.detailRow.autoScroll = false;
            tabContainer.detailRow.selectIndex(-1);
            tabMenu.autoScroll = true;
            tabMenu.selectIndex(0);
            
            GameState.navigate();
        }       
        
        if (tabMenu.autoScroll)
        {
            // 在下排标签按下时，若列表有内容则移到下部列表
            if (GameCanvas2.actionCode == Canvas.DOWN && tabMenu.selectedIndex >= 3) 
            {
                if (overlay.items.size() > 0) {
                    tabMenu.autoScroll = false;
                    overlay.autoScroll = true;
                    overlay.selectIndex(0);
                    return;
                }
            }
            
            
            // 让上部菜单进行滚动
            switch (GameCanvas2.actionCode)
            {
            case Canvas.LEFT:
                // LEFT stops at the first column, index 0 or 3. RIGHT stops at the last column,
                // index 2 or 5. This keeps movement within a row.
                if (tabMenu.selectedIndex == 0 || 
                        tabMenu.selectedIndex == 3) {
                    break;
                }
                tabMenu.selectIndex(tabMenu.selectedIndex - 1);
                break;
            case Canvas.RIGHT:
                if (tabMenu.selectedIndex == 2 || 
                        tabMenu.selectedIndex == 5) {
                    break;
                }
                tabMenu.selectIndex(tabMenu.selectedIndex + 1);
                break;
            case Canvas.DOWN:
                // DOWN from the top row moves to the same column below. For example, index 1 goes
                // to 4.
                if (tabMenu.selectedIndex < 3) {
                    tabMenu.selectIndex(tabMenu.selectedIndex + 3);
                    break;
                }
                break;
            // UP from the bottom row goes to the top row (-3). UP from the top row hands focus to
            // tabContainer.detailRow.
            case Canvas.UP:
                if (tabMenu.selectedIndex >= 3) {
                    tabMenu.selectIndex(tabMenu.selectedIndex - 3);
                    break;
                }
                tabMenu.autoScroll = false;
                tabContainer.detailRow.autoScroll = true;
                tabContainer.detailRow.selectIndex(0);
                break;
            case Canvas.FIRE:
                // FIRE is passed to the tab menu, which is expected to report the chosen tab
                // through onAction.
                tabMenu.update();
            }
            
            // Returning here means the list and detail row are not updated in the same frame the
            // grid handled the key.
            return;
        }
        
        if (overlay.autoScroll) {
            overlay.update();
            // When the list clears its own focus flag during its update, focus goes back to the
            // tab grid.
            if (!overlay.autoScroll) {
                tabMenu.autoScroll = true;
                return;
            }
        } else if (tabContainer.detailRow.autoScroll) {

            if (GameCanvas2.actionCode == Canvas.DOWN) 
            {
                tabContainer.detailRow.autoScroll = false;
                tabMenu.autoScroll = true;
                return;
            }
            if (GameCanvas2.actionCode == Canvas.FIRE) 
            {
                // FIRE on the detail row sets selection 1 on GameState's prompt.
                GameState.getPrompt().setSelection((byte) 1);
            }
        }
    }
    
    
    
    public final void onAction(Object source, int index)
    {
        super.onAction(source, index);

        if (source == overlay)
        {
            int selectedIndex;
            Item selectedItem = overlay.getSelectedItem();
            // Data rows here are ListItems, so only a RankCell row gets past this check. Of those,
            // only the last row acts, as page navigation.
            if (!(selectedItem instanceof RankCell)) {
                return;
            }
            if (overlay.selectedIndex == overlay.items.size() - 1) {
               
                RankCell rankCell = (RankCell) selectedItem;
                selectedIndex = rankCell.textBox.selectedIndex;
                Item item = (Item)rankCell.textBox.selectableItems.elementAt(selectedIndex);
                
                // "上一页" steps the page back, and any other entry steps it forward. loadPageData
                // then replaces pageNo with the reported page count.
                if (item.text.equals("上一页"))
                {
                    System.out.println("...prePage");
                    pageNo--;
                    reloadPage();
                    return;
                }                 
                System.out.println("...nextPage");
                pageNo++;
                reloadPage();
            }
        }
    }

    /**
     * These static bridges let PageLoadThread call the private loading and building steps.
     */
    static void loadPageDataFor(PageListScreen screen)
    {
        screen.loadPageData();
    }

    static void buildItemListFor(PageListScreen screen)
    {
        screen.buildItemList();
    }
    
}
