package unnamed;

final class MessageListPageThread extends Thread {
  private GameState owner;

  MessageListPageThread(GameState owner) {
    this.owner = owner;
  }

  /**
   * Builds the screen off the calling thread. Any exception shows the shared error message, and
   * loading is hidden either way.
   */
  public final void run() {
    try {
      owner.showScreen(new MessageListPage());
    }
    catch (Exception ex) {
      GameState.showMessage(GameState.errorMessage);
      ex.printStackTrace();
    }
    owner.hideLoading();
  }

}
