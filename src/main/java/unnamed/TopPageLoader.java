/*
 * Refetches the top-ranking page after RankScreen has changed topPage. Nulling topList forces
 * reloadTopData to fetch. The old view is removed before the rebuild replaces the field, and the
 * new view is then re-added with the screen as listener and focused on its first row.
 */
package unnamed;

final class TopPageLoader extends Thread {
  private RankScreen owner;

  TopPageLoader(RankScreen owner) {
    this.owner = owner;
  }

  public final void run() {
    RankScreen.topList = null;
    RankScreen.reloadTopData();
    owner.components.removeElement(owner.topListView);
    RankScreen.rebuildTopView(owner);
    owner.addComponent(owner.topListView);
    owner.topListView.listener = owner;
    if (owner.friendListView != null) {
      owner.friendListView.autoScroll = false;
    }
    owner.topListView.autoScroll = true;
    owner.topListView.selectFirst();
    GameState.instance.hideLoading();

  }

}
