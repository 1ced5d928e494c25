/*
 * Drives SSF2's GameScreen end to end: each test starts a fresh MIDlet on an empty record store,
 * sends key codes through MicroEmu.holdKey, and reads or writes GameScreen's private fields by
 * dotted paths such as playerA.cursorX through reflection. Progress is awaited by polling the pair
 * state and gameState, together with gameOverFlag at 5, and confirmations are resent because the
 * game drops presses that come too soon after a transition. Several tests stop the game thread
 * first and then invoke private methods directly through call, so no frame changes fields between
 * their steps. quit in AfterEach closes each MIDlet before the next test starts one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The fight of SSF2: new game, character select, rounds, the ladder, continue, the ending and the pause menu. */
class FightTest {
    /**
     * Raw key codes passed to holdKey as they are; every other key is a game action turned into
     * the device's code by getKeyCode.
     */
    private static final int SELECT = -5;
    private static final int RIGHT_SOFT = -7;
    /**
     * Set by start and cleared by quit, which the continue test also calls midway so it can
     * restart on a prepared record.
     */
    private SSF2 midlet;
    private GameScreen game;

    @BeforeAll
    static void boot() {
        MicroEmu.init();
    }

    @BeforeEach
    void noSavedGame() {
        // With no saved progress, row 0 of the menu asks question 26 rather than 36 (see newGame).
        MicroEmu.clearRecordStores();
    }

    @AfterEach
    void quit() throws Exception {
        if (midlet != null) {
            // The game thread ends its frame (and any save in it) before the next game opens the record store.
            stopGameThread();
            MicroEmu.destroyMIDlet(midlet);
            midlet = null;
        }
    }

    @Test
    void aNewGamePicksAFighterOnTheGridAndMeetsAnOpponentTheAiDrives() throws Exception {
        start();
        newGame(26);
        // Back from the select screen, sent until the menu shows.
        for (int i = 0; i < 10 && num("state") == 3; i++) {
            press(RIGHT_SOFT);
        }
        waitFor(1, 25, 5);
        // Like start, waits after the menu returns so that newGame's SELECT is not swallowed.
        Thread.sleep(600);
        newGame(26);
        // RIGHT and DOWN bring the cursor to slot 4 and one more DOWN to slot 6, the random slot;
        // choices()[0] holds the player's slot.
        press(Canvas.RIGHT, 1);
        press(Canvas.DOWN, 1);
        assertEquals(4, choices()[0]);
        press(Canvas.DOWN, 1);
        assertEquals(6, choices()[0]);
        assertTrue(MicroEmu.pixels(game, 96, 178, 48, 48, rgb -> (rgb & 0xffffff) == 0xffff00) > 0, "the yellow cursor frames the random slot's preview, the cell below slot 4");
        choose();
        // After choose, playerA.direction holds the player's fighter index and playerB.direction
        // the opponent's, which choices()[1] must match.
        int fighter = num("playerA.direction");
        int opponent = num("playerB.direction");
        assertTrue(fighter >= 0 && fighter < 6, "the random slot picks a fighter");
        assertTrue(opponent >= 0 && opponent < 5, "the first opponent is not the last one");
        assertEquals(opponent, choices()[1]);
        skipTo(2, 1153, 30);
        assertEquals(opponent, num("playerB.direction"));
        // cursorX is the value applyDamage lowers (see the rounds test) and starts at 96, so this
        // polls for up to 30 seconds until the AI's first hit lands.
        for (int i = 0; i < 300 && num("playerA.cursorX") == 96; i++) {
            Thread.sleep(100);
        }
        assertTrue(num("playerA.cursorX") < 96, "the AI lands a hit on fighter " + fighter + " as " + opponent);
    }

    @Test
    void roundsRunOnTheClockAndEndByTimeOverOrKnockOut() throws Exception {
        fight();
        // option(1) is the clock: at lineCursor 1 elapsed stays put, and at 0 it counts down
        // again, which the smaller later value shows.
        option(1).lineCursor = 1;
        long stopped = num("elapsed");
        Thread.sleep(400);
        assertEquals(stopped, num("elapsed"), "the clock option off");
        option(1).lineCursor = 0;
        Thread.sleep(400);
        assertTrue(num("elapsed") < stopped);
        set("playerA.cursorX", 50);
        set("playerB.cursorX", 40);
        set("elapsed", 1L);
        // playerA's 50 beats playerB's 40 and elapsed 1 runs the clock out, so the round ends at
        // gameState 5 with a point in playerA.cellCount.
        waitFor(2, 5, 5);
        assertEquals(1, num("playerA.cellCount"));
        skipTo(2, 1153, 30);
        assertEquals(1, num("lastLevel"));
        // The player's damage is scaled by the difficulty option; the opponent's is as dealt and scores.
        set("playerA.cursorX", 96);
        // A hit of 12 at difficulty row 0 costs the player 6 (96 to 90); at row 6 the same 12
        // costs 24 (90 to 66).
        option(0).lineCursor = 0;
        call("applyDamage", get("playerA"), (short) 12);
        assertEquals(90, num("playerA.cursorX"));
        option(0).lineCursor = 6;
        call("applyDamage", get("playerA"), (short) 12);
        assertEquals(66, num("playerA.cursorX"));
        int score = num("score");
        set("playerB.cursorX", 96);
        // The opponent takes the full 12 (96 to 84), and the score rises by 300.
        call("applyDamage", get("playerB"), (short) 12);
        assertEquals(84, num("playerB.cursorX"));
        assertEquals(score + 300, num("score"));
        set("playerA.cursorX", 1);
        // cursorX 1 leaves one point, so the running fight knocks playerA out: gameState 6,
        // cursorX at 0 and the round to playerB.
        waitFor(2, 6, 30);
        assertEquals(0, num("playerA.cursorX"));
        assertEquals(1, num("playerB.cellCount"));
    }

    @Test
    void wonMatchesClimbTheLadderToTheLastOpponentThenTheEndingAndNameEntry() throws Exception {
        fight();
        // first is the opponent met first; once he is beaten, byte first of the saved record and
        // layout[first][2] both read 1.
        int first = num("playerB.direction");
        winRound();
        // As if four opponents were beaten already: the next one is the last.
        set("difficulty2", (byte) 4);
        winRound();
        // After two won rounds the game reaches state 3, gameState 276, and the record by then
        // holds the beaten flag and the score as an int at offset 6.
        skipTo(3, 276, 30);
        byte[] saved = record();
        assertEquals(1, saved[first]);
        assertTrue(num("score") > 0);
        assertEquals(num("score"), MicroEmu.readInt(saved, 6));
        // With difficulty2 set to 4, the next opponent is fighter 5, the one the first-opponent
        // check excludes.
        assertEquals(5, num("playerB.direction"));
        assertEquals(1, ((int[][]) get("layout"))[first][2]);
        winRound();
        winRound();
        // Two more won rounds beat the last opponent and reach gameState 34716, with the score
        // already first in highScores.
        skipTo(2, 34716, 30);
        int score = num("score");
        assertEquals(score, ((int[]) get("highScores"))[0]);
        // The ending text scrolls up into its box below the band the fighter stands in.
        for (int i = 0; i < 40 && num("bossHp") < 15; i++) {
            press(SELECT);
        }
        // lit counts the lit pixels of GameScreen between rows 222 and 290.
        assertTrue(lit(222, 290) > 0, "the ending text");
        skipTo(2, 51101, 30);
        Thread.sleep(500);
        assertTrue(lit(0, 40) > 0, "the name entry's title");
        // One DOWN turns the first initial to B; SELECT is then repeated 300 ms apart until the
        // name entry is left, because presses close together are dropped.
        press(Canvas.DOWN, 1);
        for (int i = 0; i < 10 && num("gameState") == 51101; i++) {
            press(SELECT);
            Thread.sleep(300);
        }
        waitFor(4, 32, 5);
        press(SELECT);
        waitFor(1, 25, 5);
        // The record keeps the high score at offset 10 and the initials at 30, and the running
        // score at offset 6 is back to 0.
        saved = record();
        assertEquals(score, MicroEmu.readInt(saved, 10));
        assertEquals("BAA", new String(saved, 30, 3));
        assertEquals(0, MicroEmu.readInt(saved, 6));
    }

    @Test
    void aLostMatchContinuesAgainstTheSameOpponentAndAnEasyWinEndsAtNameEntry() throws Exception {
        fight();
        int opponent = num("playerB.direction");
        loseRound();
        loseRound();
        // Two lost rounds lead back to state 3, gameState 17, with canFire set; LEFT and the
        // confirm then go on against the same opponent.
        skipTo(3, 17, 40);
        assertTrue(((Boolean) get("canFire")).booleanValue());
        press(Canvas.LEFT, 1);
        choose();
        assertEquals(opponent, choices()[1]);
        skipTo(2, 1153, 30);
        assertEquals(opponent, num("playerB.direction"));
        // The last opponent, on the easiest difficulty.
        set("difficulty2", (byte) 5);
        // difficulty2 at 5 makes this opponent the last one and difficulty row 0 the easiest, so
        // two wins lead to state 4, gameState 38.
        option(0).lineCursor = 0;
        winRound();
        winRound();
        skipTo(4, 38, 40);
        // Waits for the name entry to take keys; DOWN then sets BAA, and four SELECTs leave it for
        // the menu.
        Thread.sleep(1000);
        press(Canvas.DOWN, 1);
        press(SELECT);
        press(SELECT);
        press(SELECT);
        press(SELECT);
        waitFor(1, 25, 5);
        assertEquals("BAA", new String(record(), 30, 3));
    }

    @Test
    void continueLoadsTheSavedProgressAndANewGameAsksBeforeItOverwritesIt() throws Exception {
        start();
        press(Canvas.DOWN, 1);
        press(SELECT);
        // Continue on a store without a record leads to state 1, gameState 37 instead of the
        // select screen.
        waitFor(1, 37, 5);
        quit();
        MicroEmu.clearRecordStores();
        // Bytes 2 and 4 mark opponents 2 and 4 as beaten, bytes 6 to 9 hold the score read at
        // offset 6 (0x7530 is 30000), and byte 45 holds the difficulty2 of 2 that is checked after
        // loading.
        byte[] saved = new byte[73];
        saved[2] = 1;
        saved[4] = 1;
        saved[8] = 0x75;
        saved[9] = 0x30;
        saved[45] = 2;
        saved[51] = 1;
        RecordStore store = RecordStore.openRecordStore("SSF2", true);
        store.addRecord(saved, 0, 73);
        store.closeRecordStore();
        start();
        // With a record present, row 0 asks question 36; DOWN and SELECT decline it and return to
        // the menu, leaving the record as it was.
        newGame(36);
        press(Canvas.DOWN, 1);
        press(SELECT);
        waitFor(1, 25, 5);
        // Row 1 continues: the select screen opens with the loaded score and difficulty2 and an
        // opponent not marked in the record.
        press(Canvas.DOWN, 1);
        press(SELECT);
        waitFor(3, 17, 10);
        assertEquals(30000, num("score"));
        assertEquals(2, num("difficulty2"));
        int opponent = num("playerB.direction");
        assertTrue(opponent != 2 && opponent != 4 && opponent < 5, "an opponent not beaten yet");
        choose();
        assertEquals(opponent, choices()[1]);
        // Fights until gameState 4103 and then pauses; four DOWNs from the top reach the quit row,
        // and two SELECTs choose and confirm it.
        skipTo(2, 4103, 20);
        Thread.sleep(1000);
        press(RIGHT_SOFT);
        press(Canvas.DOWN, 4);
        Thread.sleep(400);
        press(SELECT);
        press(SELECT);
        waitFor(1, 25, 5);
        Thread.sleep(600);
        // This time the overwrite question is confirmed: the new game starts at score 0, and byte
        // 2 of the record is cleared.
        newGame(36);
        press(SELECT);
        waitFor(3, 17, 10);
        assertEquals(0, num("score"));
        assertEquals(0, record()[2]);
    }

    @Test
    void everyPairOfFightersTradesPunchesStandingAsCloseAsThePushApartLetsThem() throws Exception {
        start();
        // With the thread stopped, the loops own GameScreen's fields; each of the 36 pairings is
        // loaded by changeState and loadAndStart.
        stopGameThread();
        Object a = get("playerA");
        Object b = get("playerB");
        for (int left = 0; left < 6; left++) {
            for (int right = 0; right < 6; right++) {
                set("playerA.direction", (byte) left);
                set("playerB.direction", (byte) right);
                game.changeState((byte) 2, 1153);
                assertTrue(((Boolean) call("loadAndStart")).booleanValue());
                set("playerB.pauseTicks", num("playerB.pauseTicks") - ((Integer) call("getDistance")).intValue());
                call("updateScreenPos", a);
                call("updateScreenPos", b);
                String pair = "fighter " + left + " against " + right;
                call("setPlayerAction", a, (byte) 2);
                assertTrue(punch(a, b) > 0, pair + ", the left one punches");
                // a's action goes back to 0 before b attacks, so in the second check a only stands
                // as the target.
                call("setPlayerAction", a, (byte) 0);
                call("setPlayerAction", b, (byte) 2);
                assertTrue(punch(b, a) > 0, pair + ", the right one punches");
                assertTrue(picksAttack(a) && picksAttack(b), pair + ", the AI attacks from either side");
            }
        }
    }

    @Test
    void aFireballFliesOnUntilItLeavesTheBoard() throws Exception {
        start();
        stopGameThread();
        game.changeState((byte) 2, 1153);
        assertTrue(((Boolean) call("loadAndStart")).booleanValue());
        // As the move spawns it: 13000 ahead of the fighter, facing right, at speed 4000.
        set("playerA.metrics.action", 23);
        set("playerA.metrics.state", 0);
        set("playerA.metrics.facing", (byte) 0);
        set("playerA.metrics.timer", 4000);
        set("playerA.metrics.targetX", num("playerA.pauseTicks") + 13000);
        set("playerA.metrics.x", num("playerA.metrics.targetX") * num("bottomY") / num("enemyCount"));
        set("frameDelta", 50L);
        // Each drawUnit call advances the shot by one 50 ms frameDelta; 200 frames bound the
        // flight, and state 127 is the value that ends the loop.
        for (int frame = 0; frame < 200 && num("playerA.metrics.state") != 127; frame++) {
            call("drawUnit", get("playerA"));
        }
        assertEquals(127, num("playerA.metrics.state"));
    }

    @Test
    void aMissingFighterFileFailsTheLoad() throws Exception {
        start();
        stopGameThread();
        // The test relies on loadAndStart looking fighter 5 up in this array; entry 5 is swapped
        // for a name with no file and restored in finally even when the assertion fails.
        String[] names = (String[]) get("characterNames3");
        String name = names[5];
        names[5] = "missing";
        try {
            set("playerA.direction", (byte) 5);
            game.changeState((byte) 2, 1153);
            assertFalse(((Boolean) call("loadAndStart")).booleanValue());
        } finally {
            names[5] = name;
        }
    }

    @Test
    void wrappedTextBreaksEveryLineBetweenWords() throws Exception {
        start();
        stopGameThread();
        // Room for 8 characters a line: one word each, the next word does not fit beside it.
        char[] text = "abcd abcd abcd abcd abcd abcd".toCharArray();
        // The wrap edge lies 3 + 9 * (charWidth + 1) pixels from x 0; the call returns the height
        // it drew, six one-word lines of fontHeight + 1 each.
        int right = 3 + 9 * (num("charWidth") + 1);
        assertEquals(6 * (num("fontHeight") + 1), call("drawWrappedChars", text, 0, 3, 0, 0, right, 320, (short) 3, 8));
    }

    /**
     * Clears running and joins for up to 5 seconds, so later direct calls do not overlap a frame.
     */
    private void stopGameThread() throws Exception {
        set("running", Boolean.FALSE);
        ((Thread) get("gameThread")).join(5000);
    }

    /**
     * resolveHit writes the damage dealt into result[0]; the other three arrays are ignored here,
     * and 0 means the hit missed.
     */
    private int punch(Object attacker, Object target) throws Exception {
        int[] result = new int[1];
        call("resolveHit", attacker, target, result, new int[1], new int[1], new int[1]);
        return result[0];
    }

    /** The AI's choice, made as often as a few seconds of a fight make it: a punch or a kick comes up. */
    private boolean picksAttack(Object fighter) throws Exception {
        // Forty tries stand in for a few seconds of fighting; kind 0 or 3 ends the loop at once.
        for (int i = 0; i < 40; i++) {
            call("chooseAction", fighter);
            int kind = ((Number) get(fighter, "kind")).intValue();
            if (kind == 0 || kind == 3) {
                return true;
            }
        }
        return false;
    }

    private Object call(String name, Object... args) throws Exception {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            // Matches by name and argument count only; Method.invoke unwraps boxed arguments such
            // as the Short 12 to the parameter types.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void thePauseMenuResumesSwitchesSoundShowsHelpAndAsksBeforeItQuits() throws Exception {
        fight();
        press(RIGHT_SOFT);
        assertTrue(paused());
        // Waits because the pause menu ignores a choice made right after it opens.
        Thread.sleep(400);
        press(Canvas.DOWN, 1);
        press(SELECT);
        assertFalse(paused());
        // hideNotify and then showNotify, as when the MIDlet is hidden and shown again, put the
        // game back into the pause menu.
        game.hideNotify();
        game.showNotify();
        assertTrue(paused());
        Thread.sleep(400);
        // The menu keeps its cursor: one DOWN from resume reaches the sound row, the next the help
        // row (state 1, activeLane 3), and the last the quit row.
        press(Canvas.DOWN, 1);
        int sound = option(2).lineCursor;
        press(SELECT);
        assertNotEquals(sound, option(2).lineCursor);
        press(Canvas.DOWN, 1);
        press(SELECT);
        assertEquals(1, num("state"));
        assertEquals(3, num("activeLane"));
        press(RIGHT_SOFT);
        assertEquals(2, num("state"));
        assertTrue(paused());
        Thread.sleep(400);
        press(Canvas.DOWN, 1);
        press(SELECT);
        // confirmed marks the quit question as open; the right soft key cancels it and leaves the
        // game paused.
        assertTrue(((Boolean) get("confirmed")).booleanValue());
        press(RIGHT_SOFT);
        assertFalse(((Boolean) get("confirmed")).booleanValue());
        assertTrue(paused());
    }

    private void start() throws Exception {
        midlet = MicroEmu.startMIDlet(SSF2.class);
        game = (GameScreen) get(midlet, "startScreen");
        waitFor(1, 25, 10);
        Thread.sleep(600);
        // option(2) is the row the pause menu's sound entry flips; every test starts with it at 1.
        option(2).lineCursor = 1;
    }

    /** Row 0 of the main menu, its question (26 new, 36 overwrite) confirmed: the select screen. */
    private void newGame(int question) throws Exception {
        press(SELECT);
        // The question the menu asks depends on whether a record exists; for 26 SELECT accepts it,
        // while 36 is left to the caller to answer.
        waitFor(1, question, 5);
        if (question == 26) {
            press(SELECT);
            waitFor(3, 17, 10);
            // Keys pressed in the first frames after a load are lost.
            Thread.sleep(600);
        }
    }

    private void fight() throws Exception {
        start();
        newGame(26);
        choose();
        skipTo(2, 1153, 30);
    }

    /** The select screen's confirm, sent until the versus screen shows: a press too soon after a transition is lost. */
    private void choose() throws Exception {
        // Up to ten SELECTs; gameState 19 is the versus screen that must follow.
        for (int i = 0; i < 10 && num("gameState") == 17; i++) {
            press(SELECT);
        }
        assertEquals(19, num("gameState"));
    }

    /** The clock runs out with the opponent the weaker: the round is the player's. */
    private void winRound() throws Exception {
        skipTo(2, 1153, 30);
        set("playerB.cursorX", 10);
        set("elapsed", 300L);
        waitFor(2, 5, 10);
    }

    /**
     * The mirror of winRound: playerA is the weaker one when the clock runs out.
     */
    private void loseRound() throws Exception {
        skipTo(2, 1153, 30);
        set("playerA.cursorX", 10);
        set("elapsed", 300L);
        waitFor(2, 5, 10);
    }

    /** Waits for a screen, confirming the fight's timed result screens on the way as an impatient player does. */
    private void skipTo(int state, int gameState, int seconds) throws Exception {
        // Each pass sleeps 200 ms or presses SELECT, for seconds * 5 passes; the bars around each
        // number make indexOf match whole values only, so "|3|" never matches inside "|34716|".
        for (int i = 0; i < seconds * 5 && (num("state") != state || num("gameState") != gameState || num("gameOverFlag") != 5); i++) {
            if (num("state") == 2 && "|3|5|6|11|12|4103|6154|6423|34716|".indexOf("|" + num("gameState") + "|") >= 0) {
                press(SELECT);
            } else {
                Thread.sleep(200);
            }
        }
        waitFor(state, gameState, 1);
    }

    private void waitFor(int state, int gameState, int seconds) throws Exception {
        // Polls every 50 ms for up to seconds * 20 passes; gameOverFlag only lengthens the wait,
        // as only state and gameState are asserted.
        for (int i = 0; i < seconds * 20 && (num("state") != state || num("gameState") != gameState || num("gameOverFlag") != 5); i++) {
            Thread.sleep(50);
        }
        assertEquals(state, num("state"));
        assertEquals(gameState, num("gameState"));
    }

    private int lit(int y0, int y1) throws InterruptedException {
        return MicroEmu.lit(game, y0, y1);
    }

        private boolean paused() throws Exception {
        return ((Boolean) get("paused")).booleanValue();
    }

    private int[] choices() throws Exception {
        return (int[]) get("choices");
    }

    /**
     * The options table is items[2]; these tests use row 0 as difficulty, row 1 as the clock and
     * row 2 as sound.
     */
    private TextBuffer option(int row) throws Exception {
        return ((EntryTable[]) get("items"))[2].entries[row];
    }

    private void press(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(game.getKeyCode(action));
        }
    }

    /**
     * Holds the key for 125 ms so that the game's key polling sees it.
     */
    private void press(int code) throws Exception {
        MicroEmu.holdKey(midlet, game, code, 125);
    }

    /**
     * intValue also serves long fields such as elapsed, which the tests compare only at small
     * values.
     */
    private int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    /**
     * Walks a dotted path field by field from game, e.g. playerA, then metrics, then state.
     */
    private Object get(String path) throws Exception {
        Object owner = game;
        for (String name : path.split("\\.")) {
            owner = get(owner, name);
        }
        return owner;
    }

    /**
     * Field.set widens but does not narrow, so the boxed value must fit the field: (byte) 4 for a
     * byte field, 300L for a long one.
     */
    private void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        Object owner = dot < 0 ? game : get(path.substring(0, dot));
        MicroEmu.field(owner, path.substring(dot + 1)).set(owner, value);
    }

    private static Object get(Object owner, String name) throws Exception {
        return MicroEmu.field(owner, name).get(owner);
    }

    /**
     * The bytes of the SSF2 record store's record.
     */
    private static byte[] record() throws Exception {
        return MicroEmu.record("SSF2");
    }
}
