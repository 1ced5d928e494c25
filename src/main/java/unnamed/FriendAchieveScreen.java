/*
 * Shows a friend's achievements: a header row with the avatar from GameState.avatarPath and the
 * achieve header text, a caption naming the friend, then a scrolling list with one row per enabled
 * record from GameState.loadFriends. The static friendId and friendName are read by the
 * constructor, so they must be set before the screen is built. Each row pairs the achievement icon
 * with a detail panel holding a bold title, a star image with the count, the wrapped subtitle, and
 * an open-lock image with the formatted time. onUpdate routes the two soft-key actions and then
 * forwards input to the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import engine.base.GameCanvas2;

public final class FriendAchieveScreen extends TitledMenu {
    public static String friendId;
    public static String friendName;
    
    private TextPanel friendList;
    private Vector friends;
    private ListItem headerItem;
    
    
    public FriendAchieveScreen() {
        int cursorY;
        System.out.println("...........friend achieve init 1");
        this.friends = new Vector();
        // Records with enabled false are dropped here, so the later size and the empty check count
        // only rows that are shown.
        Vector tmp = GameState.loadFriends(this.friendId);
        int tmpSize = tmp.size();
        for (int i = 0; i < tmpSize; i++) {
            ScoreRecord r = (ScoreRecord)tmp.elementAt(i);
            if (r.enabled) this.friends.addElement(r);
        }
        System.out.println("...........friend achieve init 2");
        ListItem line;
        WrappedTextPanel detail;
        Image trophy;
        Image lockIcon;
        int size;
        
        font = Theme.smallFont;
        
        friendList = new ScrollResetList();
        this.friendList.setWidth(this.width);
        this.friendList.autoScroll = false;
        
        // cursorY walks down the layout: header row, then a 25-pixel caption, and the list gets
        // the rest. For example, with contentY 30 and a 40-pixel header, the caption sits at 70
        // and the list at 95 with height contentHeight - 65.
        cursorY = this.contentY;
        
        headerItem = new HighlightFriendItem(cursorY, this.contentWidth);
        this.addComponent(headerItem);
        headerItem.setIcon(GraphicsUtil.loadImage(GameState.avatarPath));
        detail = new WrappedTextPanel();
        detail.font = Theme.smallFont;
        detail.paddingTop = 20;
        detail.addAlignedItem(GameState.achieveHeader, 4158986);
        headerItem.attachDetail(detail);
        
        cursorY += headerItem.height;
        
        addTextItem("好友" + friendName + "的成就", 25, cursorY, 6);

        cursorY += 25;
        
        friendList.setBounds(0, cursorY, this.contentWidth, this.contentHeight - (cursorY - this.contentY));
        
        trophy = GraphicsUtil.loadImage("/res/star.png");
        lockIcon = GraphicsUtil.loadImage("/res/lock-open.png");
        size = this.friends.size();
        for (int i = 0; i < size; i++) {
            System.out.println(".................1");
            ScoreRecord data = (ScoreRecord)this.friends.elementAt(i);
            line = new ListItem();
            line.highlighted = true;
            line.setIcon(AchieveItem.achieveIcon);
            
            line.width = this.friendList.contentWidth;
            detail = new WrappedTextPanel();
            // Right padding is one fortieth of the screen width, for example 6 pixels on a
            // 240-wide screen.
            detail.paddingRight = (byte)(this.width / 40);
            detail.paddingBottom = 2;
            detail.paddingTop = 2;
            detail.font = Theme.smallFont;
            detail.clipEnabled = false;
            // The panel is attached before it is filled so its contentWidth is set when wrapText
            // splits the subtitle.
            line.attachDetail(detail);
            detail.addAlignedItem(data.title, 0).font = Theme.smallBoldFont;
            detail.addItem(new ImageItem(0, trophy));
            detail.addWrappedItem(data.count + "");
            System.out.println(".................2");
            GraphicsUtil.wrapText(detail, data.subtitle, detail.contentWidth);
            detail.addItem(new ImageItem(0, lockIcon));
            detail.addWrappedItem(GraphicsUtil.formatTime(data.description));
            detail.autoScroll = false;
            // The inner selection starts on the first item of the panel.
            detail.selectIndex(0);
            // Re-attaching after filling recomputes the row height from the panel's real content
            // and recentres the panel in the row.
            line.attachDetail(detail);
            this.friendList.addItem(line);   
            line.attachDetail(detail);
        }
        // An empty list gets one placeholder row, so the list never has zero items to select.
        if (size == 0) {
            friendList.addItem(GraphicsUtil.createEmptyItem(this.friendList.contentWidth, (byte)(this.width / 40)));
        }
        this.addComponent(friendList);
        // The list starts auto-scrolling only once it is filled and added; each row panel was left
        // with autoScroll false.
        friendList.autoScroll = true;
        friendList.selectFirst();
    }
    
    
    public final void onUpdate() {
        super.onUpdate();
        // pressAction 98 sets nextScreen to 2 and 99 calls goBack; the list still gets its update
        // in the same frame either way.
        if (GameCanvas2.pressAction == 98) {
            GameState.current.nextScreen = 2;
        } else if (GameCanvas2.pressAction == 99) {
            GameState.goBack();
        }
        this.friendList.update();
    }
}
