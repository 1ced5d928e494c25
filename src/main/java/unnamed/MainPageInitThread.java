/*
 * Logs in on its own thread if no user is set, then prepares data and builds the main PageScreen
 * into owner.mainPage. Loading is hidden here only when login still leaves no user.
 */
package unnamed;

final class MainPageInitThread extends Thread {
  private GameState owner;

  MainPageInitThread(GameState owner) {
    this.owner = owner;
  }

  public final void run() {
        if (GameState.currentUser == null) {

            GameState.login();
        }
        if (GameState.currentUser != null) {

            GameState.prepareMainPage();
            System.out.println("before new CM_Base_Main_Page");
            owner.mainPage = new PageScreen();
            System.out.println("after new CM_Base_Main_Page");
        }
        else {
            owner.hideLoading();
        }


  }

}
