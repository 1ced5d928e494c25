/*
 * Reloads the current message page away from the input thread. Clearing the static cache forces a
 * new fetch, then a freshly built list replaces the old one, focus goes to its first row, and the
 * load started by reloadPage is ended.
 */
package unnamed;

final class PageReloadThread extends Thread
{
  private MessageListPage owner;
  
  PageReloadThread(MessageListPage owner)
  {
    this.owner = owner;
  }
  
  public void run()
  {
    MessageListPage.messages = null;
    MessageListPage.reloadMessages();
    MessageListPage.detachListPanel(owner);
    MessageListPage.rebuildList(owner);
    owner.addComponent(owner.messageList);
    owner.contentPanel.detailRow.autoScroll = false;
    owner.messageList.autoScroll = true;
    owner.messageList.selectFirst();
    GameState.finishLoad();
  }
}
