/*
 * Rebuilds a PageListScreen's list on a background thread. It reloads the page data and swaps in a
 * newly built list component, then gives that list focus on its first row and ends the loading
 * state.
 */
package unnamed;

final class PageLoadThread extends Thread
{
    private PageListScreen owner;
    
    PageLoadThread(PageListScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        PageListScreen.loadPageDataFor(owner);
        owner.components.removeElement(owner.overlay);
        PageListScreen.buildItemListFor(owner);         
        owner.addComponent(owner.overlay);
        owner.overlay.autoScroll = true;
        owner.overlay.selectFirst();
        GameState.instance.endLoading();
    }
}
