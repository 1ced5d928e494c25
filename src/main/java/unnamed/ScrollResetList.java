/*
 * A list whose scroll offset returns to zero whenever the first item is selected.
 */
package unnamed;

final class ScrollResetList extends TextPanel {
    public final void scrollToSelected() {
        super.scrollToSelected();
        if (this.selectedIndex == 0) this.scrollOffset = 0;
    }
}
