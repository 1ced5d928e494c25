package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.URL;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import engine.base.GameCanvas2;

/**
 * The community inside the game, driven through GameScreen's keys: main-menu rows 3 and 4, the
 * pause menu's score upload, and the way back to the game. One game runs them in turn; the fight
 * comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DialogTest {
    private static HttpServer server;
    private static SSF2 midlet;
    private static GameScreen game;

    @BeforeAll
    static void start() throws Exception {
        // The server is started for uid 10001, the uid every http call below acts for.
        server = CommunityRun.serve("10001");
        // The static is cleared before the MIDlet starts, so no value set earlier in the same JVM
        // carries into this game.
        GameState.midlet = null;
        midlet = MicroEmu.startMIDlet(SSF2.class);
        game = (GameScreen) get(midlet, "startScreen");
        // Every test starts from state 1, the main menu that openRow moves in.
        waitFor("state", 1);
    }

    @AfterAll
    static void stop() throws Exception {
        // The community's statics go back to how MainMidlet finds them.
        GameState.host = null;
        GameState.paused = false;
        // With running false the game thread leaves its loop. It is joined for up to 5 s so no
        // frame is still running when the MIDlet is destroyed.
        MicroEmu.field(game, "running").setBoolean(game, false);
        ((Thread) get(game, "gameThread")).join(5000);
        MicroEmu.destroyMIDlet(midlet);
        server.stop(0);
    }

    @Test
    @Order(1)
    void rowThreeShowsTheCommunityWhichTakesTheKeysUntilItIsLeft() throws Exception {
        // Rows 3 and 4 both lead to state 10.
        openRow(3, 10);
        waitForPage(PageScreen.class);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        waitForPage(AchievementPage.class);
        // A player without friends: the friends tab loads while the game goes on, and its empty row opens nothing.
        String[] friends = {"10002", "10003", "10004", "10006"};
        for (int i = 0; i < friends.length; i++) {
            http("deleteFriend?uid=10001&friend=" + friends[i]);
        }
        // The cached list is dropped so the tab fetches the now empty list from the server again.
        AchievementPage.friends = null;
        press(Canvas.RIGHT);
        waitForPage(AchievementPage.class);
        press(Canvas.FIRE);
        // -7 is the right soft key (FightTest's RIGHT_SOFT): it goes back from the achievements
        // page.
        press(-7);
        waitForPage(PageScreen.class);
        // Without comments of his own: up from the own-comments tab's empty row gives the focus back to the tabs.
        http("deleteComment?uid=10001&id=2");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitForPage(CommentPage.class);
        press(Canvas.UP);
        press(Canvas.RIGHT);
        waitForPage(CommentPage.class);
        press(Canvas.DOWN);
        press(Canvas.UP);
        press(-7);
        waitForPage(PageScreen.class);
        // The header's name: its text box is shown on the game's display, which then shows the game again.
        TitledMenu named = GameState.instance.page;
        press(Canvas.UP);
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, "阿强Z");
        // Once the text is entered, the display shows the game canvas again, not the text box.
        assertSame(game, midlet.getDisplay().getCurrent());
        // A new page object replaces the old one once the name is saved. The wait is up to 5 s
        // (100 × 50 ms).
        for (int i = 0; i < 100 && GameState.instance.page == named; i++) {
            Thread.sleep(50);
        }
        assertEquals("阿强Z", ((PageScreen) waitForPage(PageScreen.class)).tabContainer.achieveData.userName);
        // -6 leaves the community: back in state 1, the game is paused.
        press(-6);
        waitFor("state", 1);
        assertTrue(GameState.paused);
    }

    @Test
    @Order(2)
    void rowFourShowsTheGameListWhosePagesIconsAndDownloadsWork() throws Exception {
        openRow(4, 10);
        GameListScreen list = (GameListScreen) waitForPage(GameListScreen.class);
        // A page of games (four on screens over 280 px, else two) with their icons, then the down button.
        int size = GameCanvas2.screenHeight > 280 ? 4 : 2;
        assertEquals(size + 1, list.gameMenu.items.size());
        // The last game of the first page already has its icon loaded.
        assertNotNull(((GameInfo) ((Vector) get(list, "allGames")).elementAt(size - 1)).icon);
        press(-6);
        // -6 on the first row downloads game 1, whose URL the emulator records.
        assertTrue(MicroEmu.requestedUrl.endsWith("/games/1.jad"), MicroEmu.requestedUrl);
        // The down button sits at index size, right after the games.
        while (list.gameMenu.selectedIndex < size) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        waitForPage(GameListScreen.class);
        // The next page starts with the up button; its first game is the one after the first page.
        assertTrue(list.gameMenu.items.elementAt(0) instanceof ImageItem);
        // Down goes from the up button at index 0 to the page's first game.
        press(Canvas.DOWN);
        press(-6);
        // That is game size + 1, e.g. 5 when four games fit a page.
        assertTrue(MicroEmu.requestedUrl.endsWith("/games/" + (size + 1) + ".jad"), MicroEmu.requestedUrl);
        press(-7);
        waitFor("state", 1);
        openRow(4, 10);
        // Reopening row 4 shows the same GameListScreen instance, not a new one.
        assertSame(list, waitForPage(GameListScreen.class));
        press(-7);
        waitFor("state", 1);
    }

    @Test
    @Order(3)
    void pauseRowZeroSendsTheFightsScoreShowsTheOutcomeAndGoesBackToThePause() throws Exception {
        // A new game (row 0, confirmed), the first fighter, and the fight.
        openRow(0, 1);
        // 26 is the new-game question, 17 the select screen.
        confirm(26);
        confirm(17);
        waitFor("state", 2);
        // A known score for the upload, checked below as rank 1 on the server.
        MicroEmu.field(game, "score").setInt(game, 2500);
        press(-7);
        waitFor("paused", 1);
        // The pause menu takes a choice half a second after it opens; row 0 is the upload.
        Thread.sleep(600);
        press(Canvas.FIRE);
        waitFor("state", 10);
        waitForPage(PageScreen.class);
        // The outcome dialog appears once the upload answers. The wait is up to 5 s.
        for (int i = 0; i < 100 && GameState.dialogs[1] == null; i++) {
            Thread.sleep(50);
        }
        TextPanel text = (TextPanel) GameState.dialogs[1].components.elementAt(0);
        assertEquals("积分上传成功", ((Item) text.items.elementAt(0)).text);
        // The first entry of the top ranks is the player's own, with the score set above.
        UserProfile2 own = (UserProfile2) GameState.fetchTopRanks(1, 10).elementAt(0);
        assertEquals(2500, own.score);
        assertEquals(1, own.rank);
        press(Canvas.FIRE);
        press(-6);
        // Back in the fight with the game's paused field set: the pause menu shows again.
        waitFor("state", 2);
        assertTrue(MicroEmu.field(game, "paused").getBoolean(game));
    }

    /** Moves the main menu's cursor to the row and chooses it. */
    private static void openRow(int row, int state) throws Exception {
        // Each key is sent until the cursor moves (see confirm).
        EntryTable menu = ((EntryTable[]) get(game, "items"))[0];
        // capacity is read as the cursor's row. 30 presses cap the loop if it never reaches the
        // row.
        for (int i = 0; i < 30 && menu.capacity != row; i++) {
            press(menu.capacity < row ? Canvas.DOWN : Canvas.UP);
        }
        press(Canvas.FIRE);
        waitFor("state", state);
    }

    /** Waits for the game's screen and confirms it; FIRE is sent until the screen is left, as the game drops a press too close to the last one. */
    private static void confirm(int gameState) throws Exception {
        waitFor("gameState", gameState);
        // At most 30 presses; the loop ends as soon as gameState changes.
        for (int i = 0; i < 30 && value("gameState") == gameState; i++) {
            press(Canvas.FIRE);
        }
    }

    /** A key through the display; negative: a raw code (soft keys). */
    private static void press(int action) throws Exception {
        // Positive values are Canvas game actions, mapped to this canvas's key code. Each key is
        // held 80 ms.
        MicroEmu.holdKey(midlet, game, action < 0 ? action : game.getKeyCode(action), 80);
    }

    /** Waits until GameScreen's field (state, or paused as 1) holds the value. */
    private static void waitFor(String name, int value) throws Exception {
        // At most 15 s (300 × 50 ms). On timeout the assert reports the last value.
        for (int i = 0; i < 300 && value(name) != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(value, value(name));
    }

    private static int value(String name) throws Exception {
        Object v = get(game, name);
        // A Boolean becomes 1 or 0, so paused is compared like an int field.
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }

    private static TitledMenu waitForPage(Class type) throws Exception {
        // The loop also waits while GameState.loading, so a page still fetching is not returned.
        // At most 10 s.
        for (int i = 0; i < 200 && (!type.isInstance(GameState.instance.page) || GameState.loading); i++) {
            Thread.sleep(50);
        }
        // isInstance ends the wait on a subclass too, but this requires the exact class.
        assertEquals(type, GameState.instance.page.getClass());
        return GameState.instance.page;
    }

    /** A call to the server stand-in, e.g. "deleteFriend?uid=10001&friend=10002". */
    private static void http(String call) throws Exception {
        // Opening and closing the stream sends the GET; the body is never read.
        new URL("http://localhost:" + server.getAddress().getPort() + "/" + call).openStream().close();
    }

    private static Object get(Object o, String name) throws Exception {
        return MicroEmu.field(o, name).get(o);
    }
}
