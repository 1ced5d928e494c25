/*
 * Passes the owner's statusText to MIDlet.platformRequest on its own thread, then ends the MIDlet
 * in the finally block, whether or not the request throws.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

final class PlatformRequestThread extends Thread {
    private GameScreen owner;
    PlatformRequestThread (GameScreen t) {
        this.owner = t;
    }
    public final void run () {
        try {
            ((MIDlet)owner.engine).platformRequest(owner.statusText);
        } catch (Exception e) {

        } finally {
            ((MIDlet)owner.engine).notifyDestroyed();
        }
    }
}
