/*
 * Runs the game loop on its own thread and turns MIDP key, pointer and visibility callbacks into
 * per-frame input for one current Screen. The callbacks only record raw state such as curKey, the
 * pointer position and paused. Once per frame, run calls step, which converts the recorded key
 * into pressAction, actionCode, holdAction and releaseAction, clears the key and ticks the screen;
 * run then repaints and waits out the rest of the frame. All state is static, so other classes
 * read the frame's input from these fields. Frames do nothing until setScreen has supplied a
 * screen.
 */
package engine.base;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GraphicsUtil;

public final class GameCanvas2 extends Canvas implements Runnable {
    public static int softKeyLeft;
    public static int softKeyRight;
    /**
     * Target frame length in milliseconds; run sleeps so that each frame lasts at least this long.
     */
    private static int frameTime = 100;
    private static Screen currentScreen;
    public static short screenWidth;
    public static short screenHeight;
    /**
     * Height read before full-screen mode was switched on; sizeChanged compares against it.
     */
    public static short initialHeight;
    public static boolean paused;
    public static boolean stopped;
    public static boolean suspended;
    public static boolean invalidated;
    public static MIDlet midlet;
    public static Graphics graphics;
    public static long frameStart;
    public static long frameElapsed;
    public static int frameCount;
    public static boolean repaintPending;
    public static Image image;
    public static String message;
    public static int actionCode;
    public static int pressAction;
    public static int holdAction;
    public static int releaseAction;
    private static boolean pointerDown;
    private static int pointerX;
    private static int pointerY;
    private static boolean dragging;
    private static int dragX;
    private static int dragY;
    private static int prevKey;
    private static int curKey;
    public static short repeatCount;

    static {
        GameCanvas2.softKeyLeft = -6;
        GameCanvas2.softKeyRight = -7;
        GameCanvas2.message = null;
    }

    public GameCanvas2() {
        GameCanvas2 gc = this;
        // The results of these two game-action probes are discarded, and any exception they throw
        // is ignored.
        try {
            gc.getGameAction(-6);
        } catch (Exception e) {
        }
        try {
            gc.getGameAction(6);
        } catch (Exception e) {
        }

        GameCanvas2.initialHeight = (short) this.getHeight();
        this.setFullScreenMode(true);
        GameCanvas2.screenWidth = (short) this.getWidth();
        GameCanvas2.screenHeight = (short) this.getHeight();
    }

    public final void run() {
        // Loops until stopped is set; an exception inside a frame is swallowed and the next frame
        // starts.
        while (!GameCanvas2.stopped) {
            ++GameCanvas2.frameCount;
            try {
                GameCanvas2.frameStart = System.currentTimeMillis();
                // Input is converted and the screen ticked before the repaint, so render draws the
                // state this tick produced.
                step();

                if (!GameCanvas2.paused) {
                    Canvas c = this;
                    ((Canvas) c).repaint();
                    // serviceRepaints blocks until paint has run, so drawing time is counted
                    // inside the measured frame.
                    c.serviceRepaints();
                }

                GameCanvas2.frameElapsed = System.currentTimeMillis() - GameCanvas2.frameStart;
                // Example: with frameTime 100 and a frame that took 30 ms, the thread sleeps 70
                // ms; a frame that took more than 100 ms gets no sleep, and the next frame starts
                // at once.
                if (GameCanvas2.frameElapsed < GameCanvas2.frameTime) {
                    GraphicsUtil.sleep(GameCanvas2.frameTime - GameCanvas2.frameElapsed);
                }
                // Measured again after the sleep, so frameElapsed ends up holding the length of
                // the whole frame.
                GameCanvas2.frameElapsed = System.currentTimeMillis() - GameCanvas2.frameStart;
            } catch (Exception e) {
            }
        }
    }

    /**
     * One frame's keys and tick without the repaint and the wait: run() calls it, and so does a
     * host that shows the screens on its own canvas (Dialog).
     */
    public final void step() {
        // All four outputs are cleared first, so a frame without a new key reports 0 in every
        // field.
        GameCanvas2.pressAction = 0;
        GameCanvas2.actionCode = 0;
        GameCanvas2.holdAction = 0;
        GameCanvas2.releaseAction = 0;
        // Both key fields are cleared at the end of every step, so prevKey is 0 here; any nonzero
        // curKey therefore counts as a new press and resets repeatCount.
        if (GameCanvas2.prevKey != GameCanvas2.curKey) {
            GameCanvas2.prevKey = GameCanvas2.curKey;
            GameCanvas2.pressAction = this.mapKeyToGameAction(GameCanvas2.curKey);
            GameCanvas2.repeatCount = ((short) 0);
        } else if (GameCanvas2.curKey != 0) {
            ++GameCanvas2.repeatCount;
        } else {
            GameCanvas2.repeatCount = ((short) 0);
        }

        // releaseAction and holdAction come from whatever key is current, pressed or not; with no
        // key both are 0.
        GameCanvas2.releaseAction = this.mapKeyToGameAction(GameCanvas2.curKey);
        GameCanvas2.holdAction = this.mapKeyToAction(GameCanvas2.curKey);
        // actionCode is non-zero only on the step that reports a new press. Soft keys give 98 or
        // 99, and other keys give their Canvas game action, for example 6 for DOWN and 8 for FIRE.
        if (GameCanvas2.pressAction != 0) {
            GameCanvas2.actionCode = this.mapKeyToAction(GameCanvas2.curKey);
        } else {
            GameCanvas2.actionCode = 0;
        }

        // Clearing here makes each press a one-step event; a key pressed and released before the
        // next step leaves curKey at 0 and is never reported.
        GameCanvas2.prevKey = 0;
        GameCanvas2.curKey = 0;
        // The screen ticks after the input fields are set, so its update reads this frame's
        // values.
        if (GameCanvas2.currentScreen != null) {
            GameCanvas2.currentScreen.tick();
        }

        if (GameCanvas2.pointerDown) {
            GameCanvas2.pointerDown = false;
        }
    }

    public static void setScreen(Screen screen) {
        GameCanvas2.currentScreen = screen;
    }

    protected final void sizeChanged(int deviceWidth, int deviceHeight) {
        super.sizeChanged(deviceWidth, deviceHeight);
        // Size changes are taken only while screenHeight still equals the height read before
        // full-screen mode. Example: if getHeight still gave 300 right after setFullScreenMode,
        // the first sizeChanged to 320 is taken; from then on 320 differs from 300, so later calls
        // are ignored.
        if (GameCanvas2.initialHeight == GameCanvas2.screenHeight) {
            GameCanvas2.screenHeight = (short) deviceHeight;
            GameCanvas2.screenWidth = (short) deviceWidth;
        }
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn while the canvas is hidden or before setScreen has supplied a screen.
        if (GameCanvas2.paused) {
            return;
        }
        if (GameCanvas2.currentScreen == null) {
            return;
        }
        GameCanvas2.currentScreen.render(graphics);
        String msg = GameCanvas2.message;
    }

    public final void hideNotify() {
        // Pausing stops run from repainting. Clearing the keys here, and again in showNotify,
        // keeps a key recorded around the visibility change from being reported as a press.
        GameCanvas2.paused = true;

        GameCanvas2.releaseAction = 0;
        GameCanvas2.prevKey = 0;
        GameCanvas2.curKey = 0;
    }

    public final void showNotify() {
        GameCanvas2.paused = false;

        GameCanvas2.releaseAction = 0;
        GameCanvas2.prevKey = 0;
        GameCanvas2.curKey = 0;
    }

    public final void keyPressed(int keyCode) {
        GameCanvas2.curKey = keyCode;
    }

    // soft keys map to 98 (right) and 99 (left), other keys to their game action
    private int mapKeyToAction(int keyCode) {
        // Key code 0 means no key and maps to 0; any code that is not a soft key goes to
        // getGameAction.
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == GameCanvas2.softKeyRight) {
            return 98;
        }
        if (keyCode == GameCanvas2.softKeyLeft) {
            return 99;
        }
        Canvas c = this;
        int action = c.getGameAction(keyCode);
        return action;
    }

    public final void keyReleased(int keyCode) {
        // Only the tracked key is cleared; releasing some other key leaves curKey as it is.
        if (keyCode == GameCanvas2.curKey) {
            GameCanvas2.curKey = 0;
            GameCanvas2.prevKey = 0;
        }
    }

    /**
     * Feeds pressAction and releaseAction, and maps codes the same way mapKeyToAction does.
     */
    private int mapKeyToGameAction(int keyCode) {
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == GameCanvas2.softKeyRight) {
            return 98;
        }
        if (keyCode == GameCanvas2.softKeyLeft) {
            return 99;
        }
        Canvas c = this;
        int action = c.getGameAction(keyCode);
        return action;
    }

    public final void keyRepeated(int keyCode) {
    }

    protected final void pointerPressed(int x, int y) {
        GameCanvas2.pointerDown = true;
        GameCanvas2.pointerX = x;
        GameCanvas2.pointerY = y;
    }

    protected final void pointerReleased(int x, int y) {
        GameCanvas2.pointerDown = false;
        GameCanvas2.dragging = false;
    }

    protected final void pointerDragged(int x, int y) {
        // The first drag event after a press sets dragging; pointerReleased clears it again.
        if (!GameCanvas2.dragging) {
            int startX = GameCanvas2.pointerX;
            int startY = GameCanvas2.pointerY;
            GameCanvas2.dragging = true;
        } else {
            int lastX = GameCanvas2.dragX;
            int lastY = GameCanvas2.dragY;
        }

        // The latest drag point is kept in dragX and dragY.
        GameCanvas2.dragX = x;
        GameCanvas2.dragY = y;
        Screen myscreen = GameCanvas2.currentScreen;
        Screen.resetTimers();
    }
}
