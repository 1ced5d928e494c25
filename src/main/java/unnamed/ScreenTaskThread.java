/*
 * Builds the FriendRequestScreen list on its own thread, then hides the loading indicator.
 */
package unnamed;

final class ScreenTaskThread extends Thread {
    private FriendRequestScreen owner;
    ScreenTaskThread (FriendRequestScreen t) {
        this.owner = t;
    }
    public final void run () {
        owner.buildList();
        GameState.hideLoading();
    }
}
