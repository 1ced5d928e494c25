/*
 * Confirmation dialog for the detail page. On result 1, if canRemove allows the message's title,
 * the message is dropped from the cached list and state 6 is requested.
 */
package unnamed;

final class DetailDeleteListener extends ConfirmDialog
{
  private MessageDetailPage owner;
  
  DetailDeleteListener(MessageDetailPage owner)
  {
    this.owner = owner;
  }
  public void onConfirm()
  {
    if (result == 1) {
      if (GameState.canRemove(MessageDetailPage.selectedMessage.title))
      {
        MessageListPage.removeMessageRecord(MessageDetailPage.selectedMessage);
        GameState.instance.nextState = 6;
      }
    }
   }
}
