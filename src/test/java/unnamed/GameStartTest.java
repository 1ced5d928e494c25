/*
 * Drives the SSF2 MIDlet in a windowless MicroEmulator, from a cold start through its logo and
 * main menu to the options, help, high scores, exit pages and subscription check. Keys go in
 * through the display, and the game's private fields are read by reflection. Each test starts the
 * MIDlet, waits for a (state, gameState) pair or for lit menu rows, and then sends keys that are
 * held for whole frames of the game loop. The record store is emptied before each test, so a test
 * that needs a saved record writes it itself.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;


import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** SSF2 from its start through the main menu's pages, keys in through the display. */
class GameStartTest {
    /**
     * Raw device key codes for the centre and soft keys, sent as they are. Game actions such as
     * Canvas.DOWN go through getKeyCode in press(action, times) instead.
     */
    private static final int SELECT = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    /**
     * The address both more-games paths must hand to platformRequest. MicroEmu records it in
     * requestedUrl instead of opening it.
     */
    private static final String PORTAL = "http://portal.example/gamecms/go/jpgd";
    private SSF2 midlet;
    private GameScreen game;

    @BeforeAll
    static void boot() {
        MicroEmu.init();
    }

    /**
     * The in-memory store outlives a test in the same JVM, so it is emptied and the game starts
     * with no saved record. The last requested URL is also forgotten, so an assertion cannot see
     * an earlier test's request.
     */
    @BeforeEach
    void noSavedGame() {
        MicroEmu.clearRecordStores();
        MicroEmu.requestedUrl = null;
    }

    @AfterEach
    void quit() throws Exception {
        // Tests call quit() themselves before a restart. Clearing midlet makes the later
        // @AfterEach call do nothing.
        if (midlet != null) {
            // destroyApp leaves the game thread running; it is stopped so the next game runs alone.
            set(game, "running", Boolean.FALSE);
            ((Thread) get(game, "gameThread")).join(5000);
            MicroEmu.destroyMIDlet(midlet);
            midlet = null;
        }
    }

    @Test
    void theGameBootsThroughTheLogoToTheMainMenu() throws Exception {
        midlet = MicroEmu.startMIDlet(SSF2.class);
        // startScreen is the canvas the loop draws on, and every num, lit and press below reads or
        // drives it.
        game = (GameScreen) get(midlet, "startScreen");
        boolean logo = false;
        // Polls up to 500 times, 5 ms apart, for state 4 with gameState 31, the pair this test
        // calls the logo.
        for (int i = 0; i < 500 && !logo; i++) {
            logo = num("state") == 4 && num("gameState") == 31;
            Thread.sleep(5);
        }
        assertTrue(logo);
        int shown = 0;
        // While it fades the logo is grey over black, so a pixel counts when its three channels
        // are equal and between 1 and 0x80. The 96x32 area at 72, 144 is centred on 240x320: (240
        // - 96) / 2 = 72 and (320 - 32) / 2 = 144. The loop stops at the first frame with such
        // pixels, or when gameState leaves 31.
        for (int i = 0; i < 50 && shown == 0 && num("gameState") == 31; i++) {
            // The logo's grey (0x808080, faded over black), 96x32 in the middle.
            shown = MicroEmu.pixels(game, 72, 144, 96, 32, rgb -> (rgb & 0xff) > 0 && (rgb & 0xff) <= 0x80 && (rgb & 0xffffff) == (rgb & 0xff) * 0x10101);
        }
        assertTrue(shown > 0, "the logo fades in");
        waitFor(1, 25);
        // By the time the menu pair (1, 25) is reached, the loading screen must be off and the
        // game canvas current again.
        assertFalse(((LoadingScreen) get(midlet, "loadingScreen")).active);
        assertSame(game, Display.getDisplay(midlet).getCurrent());
        assertEquals(0, num("activeLane"));
        waitForMenuRows();
        assertTrue(lit(0, 150) > 0, "title art");
        // While another screen is current the loop waits, and it runs on once the game is back.
        Display.getDisplay(midlet).setCurrent(new Form(""));
        Thread.sleep(1000);
        Display.getDisplay(midlet).setCurrent(game);
        // Lets the event thread finish the switch back before the key is sent.
        MicroEmu.flushEvents(midlet);
        // One DOWN after the pause must reach the loop; items[0].capacity reading 1 shows that the
        // key was taken.
        press(Canvas.DOWN, 1);
        assertEquals(1, ((EntryTable[]) get(game, "items"))[0].capacity);
    }

    @Test
    void optionsAreSavedAsTheRecordsBytesAndReadBackAtTheNextStart() throws Exception {
        start();
        // Five DOWNs and SELECT open lane 2, whose rows option(row) reads.
        press(Canvas.DOWN, 5);
        press(SELECT);
        assertEquals(2, num("activeLane"));
        // RIGHT changes row 0, SELECT on rows 1 and 2 sets each to 1, and RIGHT_SOFT leaves the
        // page, which writes the record.
        press(Canvas.RIGHT, 1);
        press(Canvas.DOWN, 1);
        press(SELECT);
        press(Canvas.DOWN, 1);
        press(SELECT);
        press(RIGHT_SOFT);
        assertEquals(0, num("activeLane"));
        // Bytes 45, 50 and 51 hold the cursors of option rows 0, 1 and 2, as the restart below
        // reads them back. The big-endian ints at offsets 10 and 26 are 50000 and 10000, because
        // the store started empty.
        byte[] saved = record();
        assertEquals(73, saved.length);
        assertEquals(3, saved[45]);
        assertEquals(1, saved[50]);
        assertEquals(1, saved[51]);
        assertEquals(50000, MicroEmu.readInt(saved, 10));
        assertEquals(10000, MicroEmu.readInt(saved, 26));
        // Quitting and starting again makes the game read the record it has just written.
        quit();
        start();
        assertEquals(3, option(0).lineCursor);
        assertEquals(1, option(1).lineCursor);
        assertEquals(1, option(2).lineCursor);
    }

    @Test
    void aSavedTableIsReadBackAndResetDataAsksBeforeItRestoresTheDefaults() throws Exception {
        // A hand-made record: byte 0 is 1, and bytes 10 to 13 hold 0x0001869F, which readInt turns
        // into 65536 + 0x86 * 256 + 0x9F = 99999. The name ZYX is at 30 to 32, and option row 0 is
        // 6.
        byte[] saved = new byte[73];
        saved[0] = 1;
        saved[11] = 1;
        saved[12] = (byte) 0x86;
        saved[13] = (byte) 0x9f;
        saved[30] = 'Z';
        saved[31] = 'Y';
        saved[32] = 'X';
        saved[45] = 6;
        // The store was emptied before the test, so this record is record 1, the one the game
        // reads.
        RecordStore store = RecordStore.openRecordStore("SSF2", true);
        store.addRecord(saved, 0, 73);
        store.closeRecordStore();
        start();
        assertEquals(99999, ((int[]) get(game, "highScores"))[0]);
        assertEquals("ZYX", new String(((char[][]) get(game, "highScoreNames"))[0], 0, 3));
        assertEquals(6, option(0).lineCursor);
        // DOWN 5 and SELECT open the options lane, and DOWN 3 and SELECT reach the reset entry,
        // which first asks (gameState 96).
        press(Canvas.DOWN, 5);
        press(SELECT);
        press(Canvas.DOWN, 3);
        press(SELECT);
        assertEquals(96, num("gameState"));
        // The first answer returns to gameState 25 and leaves the score of 99999 in the record.
        press(Canvas.DOWN, 1);
        press(SELECT);
        assertEquals(25, num("gameState"));
        assertEquals(99999, MicroEmu.readInt(record(), 10));
        press(SELECT);
        assertEquals(96, num("gameState"));
        // The second answer also returns to 25, but it rewrites the record: the int at 10 is back
        // to 50000 and byte 0 is 0, while byte 45 keeps the option value 6.
        press(Canvas.DOWN, 1);
        press(SELECT);
        assertEquals(25, num("gameState"));
        saved = record();
        assertEquals(50000, MicroEmu.readInt(saved, 10));
        assertEquals(0, saved[0]);
        assertEquals(6, saved[45]);
    }

    @Test
    void helpPagesAndAboutDrawTheirTexts() throws Exception {
        start();
        // DOWN 7 and SELECT open lane 3. Its first entry opens lane 6 and the next opens lane 7,
        // and SELECT on either returns to lane 3.
        press(Canvas.DOWN, 7);
        press(SELECT);
        assertEquals(3, num("activeLane"));
        press(SELECT);
        assertEquals(6, num("activeLane"));
        // lit only shows that something other than black is drawn in rows 190 to 280, not which
        // text it is.
        assertTrue(lit(190, 280) > 0);
        press(SELECT);
        press(Canvas.DOWN, 1);
        press(SELECT);
        assertEquals(7, num("activeLane"));
        assertTrue(lit(190, 280) > 0);
        press(SELECT);
        assertEquals(3, num("activeLane"));
        // After RIGHT_SOFT leaves lane 3, one DOWN and SELECT open lane 4.
        press(RIGHT_SOFT);
        press(Canvas.DOWN, 1);
        press(SELECT);
        assertEquals(4, num("activeLane"));
        assertTrue(lit(190, 280) > 0);
    }

    @Test
    void theHighScoreTableShowsAndFireLeavesItForTheMenu() throws Exception {
        start();
        // Row 6 opens the high score table in state 6. Rows 40 to 280 must be lit before SELECT
        // leads back to the menu.
        press(Canvas.DOWN, 6);
        press(SELECT);
        waitFor(6, 26658);
        assertTrue(lit(40, 280) > 0);
        Thread.sleep(600);
        press(SELECT);
        waitFor(1, 25);
        waitForMenuRows();
    }

    @Test
    void moreGamesFromRowTwoOrTheExitPageRequestsThePortalAndEnds() throws Exception {
        start();
        // Row 2 ends the game at once with the portal request. The second start reaches the same
        // request from the exit page (gameState 99) with LEFT_SOFT.
        press(Canvas.DOWN, 2);
        assertEndedBy(SELECT, PORTAL);
        start();
        press(RIGHT_SOFT);
        press(SELECT);
        assertEquals(99, num("gameState"));
        assertEndedBy(LEFT_SOFT, PORTAL);
    }

    @Test
    void exitAsksFirstAndBackOnTheAddPageQuits() throws Exception {
        start();
        // RIGHT_SOFT on the menu first asks (gameState 43); DOWN and SELECT decline and return to
        // 25.
        press(RIGHT_SOFT);
        assertEquals(43, num("gameState"));
        press(Canvas.DOWN, 1);
        press(SELECT);
        assertEquals(25, num("gameState"));
        press(RIGHT_SOFT);
        press(SELECT);
        assertEquals(99, num("gameState"));
        // The add page is recognised by more lit pixels in rows 131 to 189 than in rows 0 to 130.
        assertTrue(lit(131, 189) > lit(0, 130), "the /add.png page");
        // RIGHT_SOFT there ends the MIDlet without a platformRequest, so requestedUrl stays null.
        assertEndedBy(RIGHT_SOFT, null);
    }

    @Test
    void theSubscriptionCheckNeverConfirmsAndItsExitKeyEndsTheGame() throws Exception {
        // The JAD key that switches the check on is the one the game asked for at its start.
        start();
        // askedKey returns the first key the MIDlets asked for that ends with -MRC-Enable. This
        // first start only serves to learn that key.
        String key = MicroEmu.askedKey("-MRC-Enable");
        quit();
        MicroEmu.setAppProperty(key, "true");
        try {
            for (int run = 0; run < 2; run++) {
                midlet = MicroEmu.startMIDlet(SSF2.class);
                game = (GameScreen) get(midlet, "startScreen");
                waitFor(4, 47);
                // SELECT and a second's wait still leave gameState at 47, in both runs.
                press(SELECT);
                Thread.sleep(1000);
                assertEquals(47, num("gameState"));
                assertTrue(lit(140, 180) > 0, "the CONFIRMING box");
                assertEndedBy(RIGHT_SOFT, null);
                // No check time is kept, so the next start checks again.
                assertEquals("             0", new String(record(), 59, 14));
            }
        } finally {
            // The property is removed even when an assertion fails, so later tests in the JVM
            // start without the check.
            MicroEmu.setAppProperty(key, null);
        }
    }

    private void start() throws Exception {
        midlet = MicroEmu.startMIDlet(SSF2.class);
        game = (GameScreen) get(midlet, "startScreen");
        // Waiting for the menu pair and its drawn rows makes sure that later keys reach the menu.
        waitFor(1, 25);
        waitForMenuRows();
    }

    /** After a load the loop sleeps 500 ms before the menu's first frame; keys wait for it. A frame caught mid-draw may show none. */
    private void waitForMenuRows() throws Exception {
        boolean rows = false;
        // Up to 250 tries, 20 ms apart. Each takes the most lit pixels of three frames, so a frame
        // caught mid-draw does not fail the wait.
        for (int i = 0; i < 250 && !rows; i++) {
            rows = lit(190, 290) > 0;
            Thread.sleep(20);
        }
        assertTrue(rows, "menu rows");
    }

    private void waitFor(int state, int gameState) throws Exception {
        // Polls up to 100 times, 50 ms apart, until state and gameState match and gameOverFlag is
        // 5. Only state and gameState are asserted, so another gameOverFlag only stretches the
        // wait to about five seconds.
        for (int i = 0; i < 100 && (num("state") != state || num("gameState") != gameState || num("gameOverFlag") != 5); i++) {
            Thread.sleep(50);
        }
        assertEquals(state, num("state"));
        assertEquals(gameState, num("gameState"));
    }

    /** A key that ends the game: the MIDlet may be gone before the key is released. */
    private void assertEndedBy(int code, String url) throws Exception {
        // The key goes straight to the display with no release, because holdKey would release it
        // after the MIDlet is gone.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        // notifyDestroyed starts the launcher and then drops the MIDlet's context.
        for (int i = 0; i < 250 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(20);
        }
        // After up to 250 checks 20 ms apart the context must be gone, and requestedUrl must hold
        // the address requested, or null when there was none.
        assertNull(MIDletBridge.getMIDletContext(midlet));
        assertEquals(url, MicroEmu.requestedUrl);
        // quit skips destroyApp here, because destroyMIDlet only calls it while the MIDlet still
        // has a context.
        quit();
    }

    private void press(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(game.getKeyCode(action));
        }
    }

    private void press(int code) throws Exception {
        // Held for 100 ms and at least two frames, then released for as long.
        MicroEmu.holdKey(midlet, game, code, 100);
    }

    private int lit(int y0, int y1) throws InterruptedException {
        return MicroEmu.lit(game, y0, y1);
    }

    private TextBuffer option(int row) throws Exception {
        // Third table, the one lane 2 shows. A row's lineCursor is the option value kept in the
        // record.
        return ((EntryTable[]) get(game, "items"))[2].entries[row];
    }

    private int num(String name) throws Exception {
        // Going through Number lets byte, short, int and long fields all be compared as ints.
        return ((Number) get(game, name)).intValue();
    }

    private static byte[] record() throws Exception {
        return MicroEmu.record("SSF2");
    }

    private static Object get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // cannot be reached this way.
        return MicroEmu.field(owner, name).get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        MicroEmu.field(owner, name).set(owner, value);
    }
}
