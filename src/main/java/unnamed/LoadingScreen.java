package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while the game loads. Its first paint starts the game thread and hands the display to
 * the game.
 */
public class LoadingScreen extends Canvas {
    boolean active = true;
    private SSF2 midlet;
    private GameScreen game;

    public LoadingScreen(SSF2 midlet, GameScreen game) {
        this.midlet = midlet;
        this.game = game;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (this.active) {
            this.active = false;
            this.game.start2();
            this.midlet.getDisplay().setCurrent(this.game);
        }
    }

    // Redeclared so that SSF2, in this package, can forward pauseApp here; there is nothing to pause.
    protected void hideNotify() {
    }
}
