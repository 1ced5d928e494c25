/*
 * Base screen with a header container and a 3-by-2 grid of six tab buttons below it. Each tab's
 * highlighted flag is taken from GameState.tabEnabled. Choosing an enabled tab sets GameState's
 * pending state to the tab index plus one. The constructor calls the overridable buildLayout,
 * which subclasses extend to add content below the grid. The overlay field is declared here for
 * subclasses to build and focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * 带分类标签的界面
 */
public class TabbedScreen extends TitledMenu
{
    
    public AchieveItem tabContainer;
    public TextPanel overlay;
    private static String[] tabLabels = { "排行", "成就", "挑战", "评论", "好友", "消息" };
    /**
     * Static, so all instances share one array. Each buildLayout call replaces it.
     */
    private static TextButton[] tabButtons;
    public TextPanel tabMenu;

    public TabbedScreen()
    {
        buildLayout();
    }
    
    public void buildLayout()
    {
        tabContainer = new AchieveItem(top, width);
        addComponent(tabContainer);

        // Tab Buttons
        tabMenu = new TextPanel();
        tabMenu.highlightSelected = false;

        tabButtons = new TextButton[6];
        for (int i=0; i < tabButtons.length; i++)
        {
            tabButtons[i] = new TextButton(tabLabels[i], Theme.smallFont);
            tabButtons[i].height = 21;
            
            tabButtons[i].highlighted = GameState.tabEnabled[i];
            tabMenu.appendItem(tabButtons[i]);
        }

        // The extra pixel leaves room for the one-pixel separator line that paint draws under
        // tabContainer.
        int tabMenuY = tabContainer.y + tabContainer.height + 1;
        
        int tabSpacing = 12;
        // The screen width minus 9-pixel margins and two 12-pixel gaps is split into three
        // columns. For example, a width of 240 gives tabs 66 wide at x 9, 87 and 165.
        int tabWidth = (screenWidth - 9 - 9 - tabSpacing - tabSpacing) / 3;
        int rowSpacing = 4;
        int tabY = rowSpacing;

        for (int i=0; i < tabButtons.length; i++)
        {
            final TextButton tab = tabButtons[i];
            tab.x = 9 + (i % 3) * (tabWidth + tabSpacing);
            tab.width = tabWidth;
            // Tab index 3 starts the second row, 25 pixels lower: a 4-pixel gap plus the 21-pixel
            // tab height. The rows sit at y 4 and 29.
            if (i == 3)
            {
                tabY += rowSpacing + tabButtons[2].height;
            }
            tab.y = tabY;
        }
        // The menu height covers both rows plus a bottom gap: 29 + 4 + 21 = 54.
        int tabMenuH = tabY + rowSpacing + tabButtons[2].height;
        tabMenu.setBounds(0, tabMenuY, screenWidth, tabMenuH);
        tabMenu.contentHeight = tabMenuH;
        tabMenu.selectIndex(0);
        addComponent(tabMenu);
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
        g.setFont(Theme.smallFont);
        g.setColor(0xB5B5B5);
        g.fillRect(0, (tabContainer.y + tabContainer.height), screenWidth, 1);
    }

    public void onAction(Object source, int index)
    {
        super.onAction(source, index);
        
        if (source == tabMenu) 
        {
            Item item = (Item)tabMenu.selectedItem;
            // A tab that is not highlighted is disabled, and selecting it does nothing.
            if (!((TextButton)item).highlighted) {
                return;
            }
            // The pending state is the tab index plus one. For example, the "挑战" tab at index 2
            // sets state 3.
            int state = tabMenu.selectedIndex + 1;
            GameState.instance.pendingState = state;
        }
    }

}
