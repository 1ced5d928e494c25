/*
 * Confirmation dialog for the message list: a result of 1 deletes the list's pending selected
 * message.
 */
package unnamed;

final class DeleteConfirmListener extends ConfirmDialog
{
  private MessageListPage owner;
  
  DeleteConfirmListener(MessageListPage owner)
  {
    this.owner = owner;
  }
  public void onConfirm()
  {
    if (result == 1) {
      MessageListPage.processPendingDelete(owner);
    }
   }
}
