/*
 * Builds a CommentPage on its own thread and shows it through the owning GameState. Any exception
 * shows the shared error message, and loading is hidden either way.
 */
package unnamed;

final class CommentPageThread extends Thread {
  private GameState owner;

  CommentPageThread(GameState owner) {
    this.owner = owner;
  }

  public final void run() {
    try {
      owner.showScreen(new CommentPage());

    }
    catch (Exception ex) {
      GameState.showMessage(GameState.errorMessage);
      ex.printStackTrace();
    }
    owner.hideLoading();

  }

}
