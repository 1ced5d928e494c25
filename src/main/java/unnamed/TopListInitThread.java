/*
 * Logs in if needed, then builds a GameListScreen into owner.gameListScreen without showing it.
 * Loading is hidden here only when login leaves no user.
 */
package unnamed;

final class TopListInitThread extends Thread {
  private GameState owner;

  TopListInitThread(GameState owner) {
    this.owner = owner;
  }

  public final void run() {
        if (GameState.currentUser == null) {
            GameState.login();
        }
        if (GameState.currentUser != null) {
            owner.gameListScreen = new GameListScreen();
        }
        else {
            owner.hideLoading();
        }

  }

}
