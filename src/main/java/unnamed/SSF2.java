/*
 * Standalone MIDlet that shows a LoadingScreen while it is active and the GameScreen otherwise. It
 * chooses again each time startApp runs and forwards pauseApp to the hideNotify of the matching
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SSF2 extends MIDlet {
    private GameScreen startScreen;
    private Display display;
    private boolean started;
    private LoadingScreen loadingScreen = null;

    public SSF2() {
        this.display = Display.getDisplay(this);
        this.startScreen = new GameScreen(this);
        this.started = false;
        // Created after startScreen, because the loading screen receives it.
        this.loadingScreen = new LoadingScreen(this, this.startScreen);
    }

    public final Display getDisplay() {
        return this.display;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        if (this.loadingScreen.active) {
            this.loadingScreen.hideNotify();
        } else {
            this.startScreen.hideNotify();
        }
    }

    public void startApp() {
        if (this.loadingScreen.active) {
            this.display.setCurrent(this.loadingScreen);
        } else {
            this.display.setCurrent(this.startScreen);
        }
    }

    /**
     * destroyApp runs before notifyDestroyed tells the platform that the MIDlet has ended.
     */
    public final void exitApp() {
        this.started = false;
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
