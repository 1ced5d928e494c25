/*
 * Reloads SearchResultScreen on a background thread: it fetches the page set in the static paging
 * state, swaps the old result list for a rebuilt one, selects its first row and hides the loading
 * indicator.
 */
package unnamed;

final class SearchResultReloadThread extends Thread {
    private SearchResultScreen owner;
    SearchResultReloadThread (SearchResultScreen t) {
        this.owner = t;
    }
    public final void run () {
        SearchResultScreen.reloadResults();
        // The old list is removed first, because rebuildList assigns a new object to resultList.
        this.owner.components.removeElement(this.owner.resultList);
        SearchResultScreen.rebuildList(this.owner);
        this.owner.addComponent(this.owner.resultList);
        this.owner.resultList.autoScroll = true;
        this.owner.resultList.selectFirst();
        GameState.hideLoading();
    }
}
