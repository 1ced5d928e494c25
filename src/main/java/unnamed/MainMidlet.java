/*
 * Application entry point: sets the sound flags, registers a new GameState as the canvas's screen,
 * makes this MIDlet reachable from GameState and starts the canvas's run loop on its own thread.
 */
package unnamed;

import engine.base.GameCanvas2;
import engine.base.MyMidlet;

public class MainMidlet extends MyMidlet {
    private GameState game;

    public MainMidlet() {
        GameState.musicEnabled = false;
        GameState.sfxEnabled = true;
        this.game = new GameState();
        GameCanvas2.setScreen(this.game);
        GameState.midlet = this;
        new Thread(this.gameCanvas).start();
    }
}
