/*
 * Reloads the friend page off the canvas thread, rebuilds the screen's list, moves focus onto the
 * list's first row and refreshes GameState.
 */
package unnamed;

final class FriendReloadThread extends Thread {
    private FriendListScreen screen;

    FriendReloadThread(FriendListScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        FriendListScreen owner = this.screen;
        FriendListScreen.reloadFriends();
        FriendListScreen.removeListFrom(this.screen);
        this.screen.buildList(FriendListScreen.friends);
        // Runs after buildList has put focus on the add button, so that focus is cleared here and
        // the list takes it.
        this.screen.searchInput.focused = false;
        this.screen.addButton.focused = false;
        this.screen.addButton.focused = false;
        this.screen.friendList.autoScroll = true;
        this.screen.friendList.selectFirst();
        GameState current = GameState.current;
        GameState.refreshAll();
    }
}
