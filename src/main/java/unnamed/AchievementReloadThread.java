/*
 * Runs the first load of the friends tab away from the input thread. It loads the friends, builds
 * the page's friend list and swaps it in for the achievement list, with the same steps the page
 * takes itself once friends are cached.
 */
package unnamed;

final class AchievementReloadThread extends Thread
{
  private AchievementPage owner;
  
  AchievementReloadThread(AchievementPage owner)
  {
    this.owner = owner;
  }
  
  /**
   * A failed load shows the shared error message and leaves the achievement list showing.
   */
  public void run()
  {
    try
    {
      AchievementPage.loadFriends();
      AchievementPage.rebuildFriendList(owner);
      owner.components.removeElement(owner.achievementList);
      owner.components.addElement(owner.friendList);
      owner.friendList.autoScroll = true;
      owner.achievementList.autoScroll = false;
      owner.friendList.listener = owner;
      owner.friendList.selectFirst();
    }
    catch (Exception e)
    {
      GameState.showMessage(GameState.errorMessage);
    }
    // Runs after success and failure alike, which ends the load the page started with beginLoad.
    GameState.finishLoad();
  }
}
