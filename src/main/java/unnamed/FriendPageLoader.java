/*
 * Reloads a friend-rank page after RankScreen has changed friendPage. Nulling friendList forces
 * loadFriendData to fetch again; the old view is removed before the rebuild replaces the field,
 * and the new view is then added and focused on its first row.
 */
package unnamed;

final class FriendPageLoader extends Thread {
  private RankScreen owner;

  FriendPageLoader(RankScreen owner) {
    this.owner = owner;
  }

  public final void run() {
    RankScreen.friendList = null;
    RankScreen.loadFriendData();
    owner.components.removeElement(owner.friendListView);
    RankScreen.rebuildFriendView(owner);
    owner.components.addElement(owner.friendListView);
    owner.friendListView.autoScroll = true;
    owner.topListView.autoScroll = false;
    owner.friendListView.selectFirst();

    GameState.instance.hideLoading();

  }

}
