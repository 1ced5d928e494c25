package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.microemu.MIDletBridge;

import community.CommunityServer;
import engine.base.GameCanvas2;

/** MainMidlet signed in as 10001 against its own community server stand-in, driven by keys. */
final class CommunityRun {
    final HttpServer server;
    final MainMidlet midlet;

    CommunityRun() throws Exception {
        MicroEmu.init();
        server = CommunityServer.start(0);
        GameState.currentUser = null;
        GameState.dialogs[1] = null;
        MicroEmu.setAppProperty("Community-Server", "http://localhost:" + server.getAddress().getPort() + "/");
        MicroEmu.setAppProperty("Community-User", "10001");
        midlet = MicroEmu.startMIDlet(MainMidlet.class);
        waitFor(PageScreen.class);
    }

    void stop() throws Exception {
        GameCanvas2.stopped = true;
        Thread.sleep(300);
        GameCanvas2.stopped = false;
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MicroEmu.destroyMIDlet(midlet);
        }
        server.stop(0);
    }

    /** Waits until the screen is shown, with no loader running and no popup over it. */
    TitledMenu waitFor(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100 && !(screen.isInstance(GameState.instance.page) && !GameState.loading
                && GameState.dialogs[1] == null); i++) {
            Thread.sleep(50);
        }
        assertTrue(screen.isInstance(GameState.instance.page));
        return GameState.instance.page;
    }

    /** Waits for the popup in dialogs[1]. */
    TitledMenu popup() throws InterruptedException {
        for (int i = 0; i < 100 && (GameState.dialogs[1] == null || GameState.loading); i++) {
            Thread.sleep(50);
        }
        return GameState.dialogs[1];
    }

    void press(int... actions) throws Exception {
        for (int i = 0; i < actions.length; i++) {
            MicroEmu.press(midlet, actions[i]);
        }
    }

    /** Waits until no loader runs. */
    void idle() throws InterruptedException {
        for (int i = 0; i < 100 && GameState.loading; i++) {
            Thread.sleep(50);
        }
    }

    /** Another user's call to the server, e.g. "login?uid=20000"; returns the answer. */
    String http(String call) throws Exception {
        InputStream in = new URL("http://localhost:" + server.getAddress().getPort() + "/" + call).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The texts of a panel's items (images have none), each followed by '|'. */
    static String texts(TextPanel panel) {
        StringBuffer b = new StringBuffer();
        Vector items = panel.items;
        for (int i = 0; i < items.size(); i++) {
            String text = ((Item) items.elementAt(i)).text;
            if (text != null) {
                b.append(text).append('|');
            }
        }
        return b.toString();
    }
}
