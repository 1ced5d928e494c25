/*
 * Builds a RankScreen, which fetches top rankings in its constructor, on its own thread and shows
 * it through GameState. Any exception shows the shared error message, and loading is hidden either
 * way.
 */
package unnamed;

final class RankScreenThread extends Thread {
    private GameState owner;

    RankScreenThread(GameState owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            owner.showScreen(new RankScreen());
        }
        catch (Exception ex) {
            GameState.showMessage(GameState.errorMessage);
            ex.printStackTrace();
        }
        owner.hideLoading();
    }

}
