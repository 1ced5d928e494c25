/*
 * Builds the current user's profile row, a list item with the avatar on the left and a detail
 * panel showing the user name followed by a selectable edit label. The static images load once
 * when the class initializes, and other screens reuse them: headSmall serves as the row icon in
 * the player and search lists, and achieveIcon serves as the row icon in the friend achievement
 * list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchieveItem extends ListItem {
    private static Image defaultHead = GraphicsUtil.loadImage("/res/head.png");
    public static Image headSmall = GraphicsUtil.loadImage("/res/head_s.png");
    public static Image achieveIcon = GraphicsUtil.loadImage("/res/achieve_icon.png");
    public static Image unreadIcon;
    /**
     * The lock image is stored only after processImage has run on it.
     */
    public static Image lockIcon = GraphicsUtil.processImage(GraphicsUtil.loadImage("/res/lock.png"));
    
    public UserProfile2 achieveData;
    
    private Image avatar;
    
    static {
        unreadIcon = GraphicsUtil.loadImage("/res/unreadMsg.png");
    }
    
    public AchieveItem(int y, int width) {
        super(y, width);
        // With no profile in GameState, fixed default values fill achieveData so buildDetail still
        // has a user name to show.
        if (GameState.currentProfile == null) {
            achieveData = new UserProfile2();
            achieveData.userName = "叮当";
            achieveData.province = "江苏";
            achieveData.city = "南京";
            achieveData.signature = "开心";
        } else {
            achieveData = GameState.currentProfile;
        }
        this.avatar = GraphicsUtil.loadImage(GameState.avatarPath);
        // If loading from GameState.avatarPath gives null, the bundled head image is used instead,
        // because attachDetail and paintItem read the icon's size.
        if (this.avatar == null) this.avatar = this.defaultHead;
        this.setIcon(this.avatar);
        
        buildDetail();
    }
    
    public final WrappedTextPanel buildDetail() {
        WrappedTextPanel detailbox = new WrappedTextPanel();
        detailbox.font = Theme.smallFont;
        
        // Attaching before adding items gives the panel its bounds first. The second attach after
        // fitHeightToContent recomputes this row's height from the filled panel and recentres it.
        this.attachDetail(detailbox);
        detailbox.paddingTop = 10;
        
        Item nameItem = detailbox.addAlignedItem(achieveData.userName, 4158986);
        // The edit label is placed by hand at the name's right edge on the same line, and it is
        // also put in selectableItems so it can take the selection.
        Item editItem = new Item(4158986, "(修改)");
        editItem.x = nameItem.x + nameItem.width;
        editItem.y = nameItem.y;
        editItem.height = nameItem.height;
        editItem.width = detailbox.font.stringWidth("(修改)");
        detailbox.items.addElement(editItem);
        detailbox.selectableItems.addElement(editItem);
        detailbox.autoScroll = false;
        
        detailbox.fitHeightToContent();
        this.attachDetail(detailbox);
        return detailbox;
    }
    
    public final void paintItem(Graphics g) {
        // The background is filled first so the frame, icon and detail drawn by the superclass
        // land on top of it.
        this.drawBackground(g, 15527148);
        super.paintItem(g);        
    }
}
