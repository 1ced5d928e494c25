/*
 * Reloads PlayerDynamicScreen on a background thread: it fetches the page held in the static
 * paging state, swaps the old list for a new one, selects its first row and hides the loading
 * indicator.
 */
package unnamed;

final class PlayerPageThread extends Thread {
    private PlayerDynamicScreen owner;
    PlayerPageThread (PlayerDynamicScreen t) {
        this.owner = t;
    }
    public final void run () {
        PlayerDynamicScreen.loadDataFrom(this.owner);
        // The old list is removed before the rebuild, because buildList assigns a new object to
        // playerList.
        this.owner.components.removeElement(this.owner.playerList);
        PlayerDynamicScreen.buildListFrom(this.owner);
        this.owner.addComponent(this.owner.playerList);
        this.owner.playerList.autoScroll = true;
        this.owner.playerList.selectFirst(); 
        GameState.hideLoading();
    }
}
