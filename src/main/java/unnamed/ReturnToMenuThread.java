/*
 * Shows the GameListScreen already stored in owner.gameListScreen and then hides loading. It
 * catches no exceptions.
 */
package unnamed;

final class ReturnToMenuThread extends Thread {
  private GameState owner;

  ReturnToMenuThread(GameState owner) {
    this.owner = owner;
  }

  public final void run() {
        owner.showScreen(owner.gameListScreen);
        owner.hideLoading();
  }

}
