package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import community.CommunityServer;
import engine.base.GameCanvas2;

/** Deleting a friend asks first: cancel keeps the friend, OK deletes him once. */
class ConfirmDialogTest {
    private static HttpServer server;
    private static MainMidlet midlet;

    @BeforeAll
    static void start() throws Exception {
        MicroEmu.init();
        server = CommunityServer.start(0);
        GameState.currentUser = null;
        MicroEmu.setAppProperty("Community-Server", "http://localhost:" + server.getAddress().getPort() + "/");
        MicroEmu.setAppProperty("Community-User", "10001");
        midlet = MicroEmu.startMIDlet(MainMidlet.class);
    }

    @AfterAll
    static void stop() throws Exception {
        GameCanvas2.stopped = true;
        Thread.sleep(300);
        GameCanvas2.stopped = false;
        MicroEmu.destroyMIDlet(midlet);
        server.stop(0);
    }

    @Test
    void cancelKeepsTheFriendAndOkDeletesHimOnce() throws Exception {
        waitFor(PageScreen.class);
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        FriendListScreen friends = (FriendListScreen) waitFor(FriendListScreen.class);
        assertEquals(4, FriendListScreen.friends.size());
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        ConfirmDialog dialog = (ConfirmDialog) GameState.dialogs[1];
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertEquals(0, dialog.result);
        assertNull(GameState.dialogs[1]);
        assertEquals(4, FriendListScreen.friends.size());
        press(Canvas.FIRE);
        dialog = (ConfirmDialog) GameState.dialogs[1];
        assertTrue(dialog instanceof DeleteConfirmDialog);
        press(Canvas.FIRE);
        assertEquals(1, dialog.result);
        assertNull(GameState.dialogs[1]);
        assertEquals(3, FriendListScreen.friends.size());
        assertEquals(3 + 1, friends.friendList.items.size());
        assertEquals(3, GameState.loadFriendsPage(1, 10).size());
    }

    private static TitledMenu waitFor(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100 && !(screen.isInstance(GameState.instance.page) && !GameState.loading); i++) {
            Thread.sleep(50);
        }
        assertTrue(screen.isInstance(GameState.instance.page));
        return GameState.instance.page;
    }

    private static void press(int action) throws Exception {
        MicroEmu.press(midlet, action);
    }
}
