/*
 * Base for drawable game states: a Task that records the canvas size when it is created, runs its
 * update through tick, and draws only while its state is not -1.
 */
package engine.base;

import javax.microedition.lcdui.Graphics;

public abstract class Screen extends Task {
    public int width;
    public int height;
    public static int frameCounter;
    public static int defaultDelay;

    public abstract void onEnter(int state);

    public abstract void draw(Graphics graphics);

    public static void resetTimers() {
    }

    static {
        frameCounter = 0;
        defaultDelay = 10;
    }

    public Screen() {
        // The size is copied once, so a later sizeChanged on the canvas does not reach a screen
        // that already exists.
        this.width = GameCanvas2.screenWidth;
        this.height = GameCanvas2.screenHeight;
    }

    public final void tick() {
        super.tick();
    }

    public final void enterState(int state) {
        int previous = this.state;
        this.onEnter(state);
    }

    public final void render(Graphics graphics) {
        // A state of -1 marks a screen that is not ready, so the message is logged and draw is
        // skipped.
        if (this.state == -1) {
            System.out.println("  myscreen  尚未初始化  !!!!");
            return;
        }
        this.draw(graphics);
    }
}
