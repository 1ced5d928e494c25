package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import community.CommunityServer;
import engine.base.GameCanvas2;

/** MainMidlet against the community server stand-in: sign-in, the main page and its feed. */
class MainPageTest {
    private static HttpServer server;
    private MainMidlet midlet;

    @BeforeAll
    static void startServer() throws Exception {
        MicroEmu.init();
        server = CommunityServer.start(0);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void signedOut() {
        GameState.currentUser = null;
        MicroEmu.setAppProperty("Community-Server", "http://localhost:" + server.getAddress().getPort() + "/");
        MicroEmu.setAppProperty("Community-User", "10001");
    }

    @AfterEach
    void stopMidlet() throws Exception {
        // The canvas loop runs until GameCanvas2.stopped; it is stopped so the next MIDlet ticks alone.
        GameCanvas2.stopped = true;
        Thread.sleep(300);
        GameCanvas2.stopped = false;
        MicroEmu.destroyMIDlet(midlet);
    }

    @Test
    void stateZeroSignsInAndShowsHeaderTabsAndFeed() throws Exception {
        midlet = MicroEmu.startMIDlet(MainMidlet.class);
        PageScreen page = mainPage();
        assertEquals("阿强", page.tabContainer.achieveData.userName);
        assertEquals(6, page.tabMenu.items.size());
        // Ten dynamics of the signed-in player and the friends, then the pager of two pages.
        assertEquals(11, page.overlay.items.size());
        assertEquals(2, GameState.totalCount);
    }

    @Test
    void theFeedsPagerTurnsToTheNextPageAndBack() throws Exception {
        midlet = MicroEmu.startMIDlet(MainMidlet.class);
        PageScreen page = mainPage();
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        assertTrue(page.overlay.autoScroll);
        for (int i = 0; i < 10; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        waitForFeed(page, 3);
        assertEquals(2, GameState.pageCount);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitForFeed(page, 11);
        assertEquals(1, GameState.pageCount);
    }

    @Test
    void withoutAUserSignInFailsAndNoMainPageIsBuilt() throws Exception {
        MicroEmu.setAppProperty("Community-User", null);
        midlet = MicroEmu.startMIDlet(MainMidlet.class);
        for (int i = 0; i < 100 && (GameState.instance.state != 0 || GameState.loading); i++) {
            Thread.sleep(50);
        }
        assertFalse(GameState.loading);
        assertNull(GameState.currentUser);
        assertNull(GameState.instance.mainPage);
        assertNull(GameState.instance.page);
    }

    private static PageScreen mainPage() throws InterruptedException {
        for (int i = 0; i < 100 && !(GameState.instance.page instanceof PageScreen && !GameState.loading); i++) {
            Thread.sleep(50);
        }
        return (PageScreen) GameState.instance.page;
    }

    private static void waitForFeed(PageScreen page, int rows) throws InterruptedException {
        for (int i = 0; i < 100 && (page.overlay.items.size() != rows || GameState.loading); i++) {
            Thread.sleep(50);
        }
        assertEquals(rows, page.overlay.items.size());
    }

    private void press(int action) throws Exception {
        MicroEmu.press(midlet, action);
    }
}
