package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.microemu.MIDletBridge;

import community.CommunityServer;
import engine.base.GameCanvas2;

/**
 * MainMidlet signed in as 10001 against its own community server stand-in, driven by keys. A test
 * class holds one as a @RegisterExtension field: it starts before each test and stops after it.
 */
final class CommunityRun implements BeforeEachCallback, AfterEachCallback {
    HttpServer server;
    MainMidlet midlet;

    public void beforeEach(ExtensionContext context) throws Exception {
        start("10001");
    }

    public void afterEach(ExtensionContext context) throws Exception {
        stop();
    }

    /** A server stand-in on a free port set as Community-Server, the user (null: none) as Community-User, no one signed in. */
    static HttpServer serve(String user) throws Exception {
        MicroEmu.init();
        HttpServer server = CommunityServer.start(0);
        GameState.currentUser = null;
        GameState.dialogs[1] = null;
        MicroEmu.setAppProperty("Community-Server", "http://localhost:" + server.getAddress().getPort() + "/");
        MicroEmu.setAppProperty("Community-User", user);
        return server;
    }

    /** Starts MainMidlet as on a new phone: no stores, no lists kept; signed in, the main page awaited, unless user is null. */
    void start(String user) throws Exception {
        server = serve(user);
        MicroEmu.clearRecordStores();
        RankScreen.topList = null;
        RankScreen.ownRecord = null;
        RankScreen.friendList = null;
        AchievementPage.unlockedAchievements = null;
        AchievementPage.lockedAchievements = null;
        AchievementPage.friends = null;
        midlet = MicroEmu.startMIDlet(MainMidlet.class);
        if (user != null) {
            waitFor(PageScreen.class);
        }
    }

    void stop() throws Exception {
        GameCanvas2.stopped = true;
        // Waits for the canvas loop to end, so the next MIDlet's loop ticks alone.
        Iterator threads = Thread.getAllStackTraces().entrySet().iterator();
        while (threads.hasNext()) {
            Map.Entry thread = (Map.Entry) threads.next();
            StackTraceElement[] stack = (StackTraceElement[]) thread.getValue();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals(GameCanvas2.class.getName()) && stack[i].getMethodName().equals("run")) {
                    ((Thread) thread.getKey()).join(5000);
                }
            }
        }
        GameCanvas2.stopped = false;
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MicroEmu.destroyMIDlet(midlet);
        }
        server.stop(0);
    }

    /** Waits until the screen is shown, with no state change pending, no loader running and no popup over it. */
    TitledMenu waitFor(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100 && !(screen.isInstance(GameState.instance.page) && !GameState.loading
                && GameState.instance.pendingState == -1 && GameState.dialogs[1] == null); i++) {
            Thread.sleep(50);
        }
        assertTrue(screen.isInstance(GameState.instance.page), String.valueOf(GameState.instance.page));
        assertFalse(GameState.loading);
        return GameState.instance.page;
    }

    /** Waits for the popup in dialogs[1]. */
    TitledMenu popup() throws InterruptedException {
        for (int i = 0; i < 100 && (GameState.dialogs[1] == null || GameState.loading); i++) {
            Thread.sleep(50);
        }
        return GameState.dialogs[1];
    }

    /** The text of the message popup shown. */
    String alert() throws InterruptedException {
        return texts((TextPanel) popup().components.elementAt(0));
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
        assertFalse(GameState.loading);
    }

    /** Waits until the community is left: its canvas loop has ended. */
    void left() throws InterruptedException {
        for (int i = 0; i < 100 && !GameCanvas2.stopped; i++) {
            Thread.sleep(50);
        }
        assertTrue(GameCanvas2.stopped);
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
