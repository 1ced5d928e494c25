package unnamed;

import javax.microedition.midlet.MIDlet;

final class PlatformRequestThread extends Thread {
    private FightCanvas owner;
    PlatformRequestThread (FightCanvas t) {
        this.owner = t;
    }
    /**
     * The MIDlet always exits after the request, even when the request throws.
     */
    public final void run () {
        try {
            ((MIDlet)owner.shell).platformRequest(owner.statusText);
        } catch (Exception e) {

        } finally {
            ((MIDlet)owner.shell).notifyDestroyed();
        }
    }
}
