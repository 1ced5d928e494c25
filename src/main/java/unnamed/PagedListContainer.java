/*
 * A list panel whose update passes focus between the inner panels of its rows. Before the base
 * update moves the selection, the current row's panel stops auto-scrolling: this is the detail
 * panel for a ListItem or the text box for a RankCell. After the move, the newly selected row's
 * panel starts auto-scrolling, and its inner selection is stepped by the action code and then
 * normalized. When the selected item is neither kind, the base update is skipped and action codes
 * 6 and 1 move the selection down or up by one.
 */
package unnamed;

import engine.base.GameCanvas2;

public final class PagedListContainer extends TextPanel {
    public final void update() {
        ListItem listItem;
        ListItem next;
        Item temp = this.getSelectedItem();
        if (temp instanceof ListItem) {
            listItem = (ListItem)this.getSelectedItem();
            if (listItem != null) {
                listItem.detailRow.autoScroll = false;
            }
            super.update();
            temp = this.getSelectedItem();
            if (temp instanceof ListItem) {
                next = (ListItem)temp;
                if (next != null) {
                    next.detailRow.autoScroll = true;
                    // actionCode 2 steps the inner index back and 5 steps it forward;
                    // normalizeSelection is then applied to the adjusted index.
                    if (GameCanvas2.actionCode == 2) next.detailRow.selectedIndex--;
                    else if (GameCanvas2.actionCode == 5) next.detailRow.selectedIndex++;
                    next.detailRow.normalizeSelection();
                } 
            }
            return;
        }
        // RankCell rows follow the same hand-over pattern, with their text box in place of the
        // detail panel.
        if (temp instanceof RankCell) {
            RankCell rankCell;
            RankCell next2;
            rankCell = (RankCell)this.getSelectedItem();
            if (rankCell != null) {
                ((TextPanel)rankCell.textBox).autoScroll = false;
            }
            super.update();
            temp = this.getSelectedItem();
            if (temp instanceof RankCell) {
                next2 = (RankCell)temp;
                if (next2 != null) {
                    ((TextPanel)next2.textBox).autoScroll = true;
                    if (GameCanvas2.actionCode == 2) ((TextPanel)next2.textBox).selectedIndex--;
                    else if (GameCanvas2.actionCode == 5) ((TextPanel)next2.textBox).selectedIndex++;
                    ((TextPanel)next2.textBox).normalizeSelection();
                } 
            }
            return;
            
        }
        // Any other item type, such as a placeholder row, moves only by the plain index step.
        if (GameCanvas2.actionCode == 6) {
            this.selectIndex(this.selectedIndex + 1);
        } else if (GameCanvas2.actionCode == 1) {
            this.selectIndex(this.selectedIndex - 1);
        }        
    }
}
