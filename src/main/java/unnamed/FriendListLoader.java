/*
 * Loads friend rankings on its own thread, rebuilds RankScreen's friend list view and swaps it in
 * for the top list view, moving scroll focus to it. Errors show the shared message, and loading is
 * hidden either way.
 */
package unnamed;

final class FriendListLoader extends Thread {
  private RankScreen owner;

  FriendListLoader(RankScreen owner) {
    this.owner = owner;
  }

  public final void run() {
    try {
      RankScreen.loadFriendData();
      RankScreen.rebuildFriendView(owner);
      owner.components.removeElement(owner.topListView);
      owner.components.addElement(owner.friendListView);
      owner.friendListView.autoScroll = true;
      owner.topListView.autoScroll = false;
      owner.friendListView.selectIndex( -1);

    }
    catch (Exception e) {
      GameState.showMessage(GameState.errorMessage);
    }

    GameState.instance.hideLoading();

  }

}
