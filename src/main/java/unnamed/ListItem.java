/*
 * A list row with an icon on the left and a WrappedTextPanel detail to its right, both centred
 * vertically in the row. The row height follows the taller of the icon and the detail content,
 * plus vertical padding, and is recomputed whenever either one changes. attachDetail reads the
 * icon's width, so setIcon must be called before it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem extends Item {
    private Image icon;
    public WrappedTextPanel detailRow;
    private int iconX = 9;
    public int gap = 9;
    private int paddingX = 4;
    private int paddingY = 3;
    public boolean highlighted;
    
    public ListItem() {
    }
    
    public ListItem(int y, int width) {
        this.y = y;
        this.width = width;
    }
    
    public final void setIcon(Image icon) {
        this.icon = icon;
        this.layoutHeight();
    }
    
    public final void attachDetail(WrappedTextPanel detail) {
        int textX;
        this.detailRow = detail;
        this.layoutHeight();
        // The text column starts after the left margin, the icon and the gap; for example 9 + 32 +
        // 9 = 50 for a 32-pixel icon.
        textX = this.iconX + this.icon.getWidth() + this.gap;
        detail.setHeight(this.height);
        // The panel's top centres its outerHeight in the row with (height - outerHeight) >> 1, and
        // its width leaves paddingX free at the right edge.
        this.detailRow.setBounds(textX, this.y + (this.height - this.detailRow.outerHeight >> 1), this.width - textX - this.paddingX, this.height);

    }
    
    private void layoutHeight() {
        int textHeight;
        int iconHeight;
        textHeight = 0;
        if (this.detailRow != null) textHeight = this.detailRow.contentHeight;
        iconHeight = 0;
        if (this.icon != null) iconHeight = this.icon.getHeight();
        // Text 30 high with an icon 24 high gives height 30 + 3 + 3 = 36; on a tie the icon height
        // is used, which gives the same result.
        if (textHeight > iconHeight) {
            this.height = textHeight + this.paddingY + this.paddingY;
            return;
        }
        this.height = iconHeight + this.paddingY + this.paddingY;  
    }
    
    public void paintItem(Graphics g) {
        // The frame sits 2 pixels outside the icon on each side, centred on the same vertical
        // position as the icon.
        if (this.highlighted) {
            GraphicsUtil.drawFrame(g, 10000536, this.iconX - 2, this.y + (this.height - this.icon.getHeight() >> 1) - 2, this.icon.getWidth() + 4, this.icon.getHeight() + 4);
        }
        super.paintItem(g);
        g.drawImage(this.icon, this.iconX, this.y + (this.height - this.icon.getHeight() >> 1), 0);
        // The detail's top is recomputed from the row's current y at every paint, so the text
        // moves with the row.
        this.detailRow.top = this.y + (this.height - this.detailRow.outerHeight >> 1);
        this.detailRow.drawContent(g);
        
    }
}
