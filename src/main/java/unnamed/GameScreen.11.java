package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that owns the two fighters. Each Fighter reaches its opponent through parent.
 */
public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {
    private static String version = "v1.0.0";
    SSF2 midlet;
    private static int frameCounter;
    private int effectCount;
    private static int elapsedTicks2;
    private long gameTime;
    private static int keyFire = 13;
    private static int ACTION_DEATH = 15;
    private static int actionLeft = 16;
    private static int ACTION_IDLE = 0;
    private static int maxHeight = 240;
    private static byte[] charHeights = {5, 8, 7, ((GameScreen) null).fontHeight};
    private Fighter playerA = new Fighter(this);
    private Fighter playerB = new Fighter(this);
    /**
     * Indexed by channelIndex. updateFighter reads the offset of the current entry for key-driven
     * fighters.
     */
    private TimerState[] channels;
    private byte channelIndex;
    MenuPanel[] items;
    private static byte[] flags;
    private int gameState;
    protected String statusText;
    private static int[] counterTable;
    private static short[][] spriteFrames;
    private static int[][] bulletPos;
    private static short[][] animFrames;
    private static short[][][] frameData2;
    private static short[] bufferSizes;
    private static short[] moveFlagsA;

    // Reads the keys (or the AI's choice) of one fighter and starts the matching move, special or throw.
    private void updateFighter(Fighter f) {
        int savedRow = 0;
        // hits and pulseOn are recomputed on every call, so a fighter that returns early leaves
        // both cleared.
        f.hits = 0;
        f.pulseOn = false;

        // With gameState bit 0x200 set, only ready fighters go on. Key-driven fighters get hits
        // and pulseOn cleared and nothing else.
        if ((gameState & 0x200) != 0 && !f.ready) return;

        // A stunned fighter never starts moves. The only thing it does is turn a pending input 9
        // into action 47.
        if (isStunned(f)) {
            if (f.lastInput == 9) {
                f.lastInput = 0;
                setPlayerAction(f, (byte) 47);
            }
            return;
        }
        // Ready fighters re-choose at most once per moveFlagsA[level] ticks since lastTick. The
        // table needs an entry for every value getLevelIndex can return.
        if (f.ready && gameTime - f.lastTick >= moveFlagsA[getLevelIndex()]) {
            chooseAction(f);
        }

        // 127 is the "no choice" value for kind. Code below only indexes rawMap with kind when it
        // is not 127. Input 7 on either side cancels a ready fighter's pending choice.
        if (f.ready && (playerA.lastInput == 7 || playerB.lastInput == 7)) f.kind = 127;

        // Being airborne sets soundOn, which makes the return below skip all move selection on
        // this call.
        if (isAirborneState(f)) {
            f.soundOn = true;
        } else if (f.lastInput == 2 && (f.lives < 32 || f.lives > 41)) {
            setPlayerAction(f, (byte) 20);
        }

        if (f.soundOn) return;

        if (f.lastInput == 3) return;

        // Throw range: close (distance2) or a little further (distance3), only while the opponent is grounded.
        int distance2 = getDistance() < 4096 && !isAirborneState(f.parent) ? 1 : 0;
        // distance3 only feeds the re-choose check below; no throw tests it.
        int distance3 = distance2 == 0 && getDistance() < 8192 && !isAirborneState(f.parent) ? 1 : 0;
        int resetInput = 1;
        // Input 9 is consumed here whether or not a new move is chosen. A ready fighter with no
        // pending kind inside either throw range gets a fresh choice first.
        if (f.lastInput == 9) {
            if (f.ready && f.kind == 127 && (distance2 != 0 || distance3 != 0)) {
                chooseAction(f);
            }
            f.lastInput = 0;
        }
        // Captured before the switch and the key branches run, so rowIndex can be put back to this
        // value when a key-driven move starts.
        if (!f.ready) savedRow = channels[channelIndex].offset;
        // This is cleared only after the re-choose check above. In this mode a ready fighter can
        // still re-choose inside throw range, while close throws stay disabled.
        if ((gameState & 0x200) != 0) distance2 = 0;

        // Cases 0, 3 and 5 share one block, and inner tests on direction split out what belongs to
        // 0 and 5, to 0 only, and to 3 only. Codes 6 to 8 and 9 to 11 in the sequences select
        // three strengths. These pair with gauge gains of 3, 4 and 5 and with shrinking last
        // arguments of 500, 350 and 250.
        switch (f.direction) {
            case 0:
            case 3:
            case 5:
                if ((f.direction == 0 || f.direction == 5) && !f.ready && (f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127) {
                    // Charge moves need enough tickCount for their strength: 33 for code 6, 66 for
                    // code 7 and 100 for code 8. The break leaves the switch, so no move below can
                    // overwrite the one just started.
                    if (matchInputSequence((byte) 12, (byte) 8, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount == 100) {
                        applyKnockback(f, 3);
                        setPlayerAction(f, (byte) 32);
                        f.soundOn = true;
                        f.paddleY = 5;
                        f.timeLeft = 0;
                        f.metrics.timer = 4000;
                        f.scoreDelta = 3;
                        break;
                    }
                    if (matchInputSequence((byte) 12, (byte) 7, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 66) {
                        applyKnockback(f, 2);
                        setPlayerAction(f, (byte) 32);
                        f.soundOn = true;
                        f.paddleY = 5;
                        f.timeLeft = 0;
                        f.metrics.timer = 4000;
                        f.scoreDelta = 2;
                        break;
                    }
                    if (matchInputSequence((byte) 12, (byte) 6, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 33) {
                        applyKnockback(f, 1);
                        setPlayerAction(f, (byte) 32);
                        f.soundOn = true;
                        f.paddleY = 5;
                        f.timeLeft = 0;
                        f.metrics.timer = 4000;
                        f.scoreDelta = 1;
                        break;
                    }
                }
                // The four-step sequences starting with 0 are tested before the three-step ones
                // they end with. Whenever both match, direction 0 gets action 39 instead of 32.
                // For a ready fighter in direction 0, kinds 20 to 22 likewise pick action 39.
                if (f.direction == 0 && (f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 0, (byte) 3, (byte) 1, (byte) 6, f.phase, 0, 500) || f.ready && f.kind == 20)) {
                    setPlayerAction(f, (byte) 39);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 1526;
                    addGauge(f, 3);
                } else if (f.direction == 0 && (f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 0, (byte) 3, (byte) 1, (byte) 7, f.phase, 0, 350) || f.ready && f.kind == 21)) {
                    setPlayerAction(f, (byte) 39);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 2344;
                    addGauge(f, 4);
                } else if (f.direction == 0 && (f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 0, (byte) 3, (byte) 1, (byte) 8, f.phase, 0, 250) || f.ready && f.kind == 22)) {
                    setPlayerAction(f, (byte) 39);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 3125;
                    addGauge(f, 5);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 6, (byte) 127, f.phase, 0, 500) || f.ready && f.kind == 20)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 1526;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 7, (byte) 127, f.phase, 0, 350) || f.ready && f.kind == 21)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 2344;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 8, (byte) 127, f.phase, 0, 250) || f.ready && f.kind == 22)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 3125;
                    addGauge(f, 5);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2)
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 0, (byte) 9, (byte) 127, f.phase, 0, 500) || f.ready && f.kind == 23)) {
                    setPlayerAction(f, (byte) 34);
                    f.soundOn = true;
                    f.ballX = 8000;
                    f.timeLeft = 1250;
                    f.paddleY = 3;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2)
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 0, (byte) 10, (byte) 127, f.phase, 0, 350) || f.ready && f.kind == 24)) {
                    setPlayerAction(f, (byte) 34);
                    f.soundOn = true;
                    f.ballX = 8000;
                    f.timeLeft = 1526;
                    f.paddleY = 4;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2)
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 0, (byte) 11, (byte) 127, f.phase, 0, 250) || f.ready && (f.kind == 25 || f.kind == 29))) {
                    setPlayerAction(f, (byte) 34);
                    f.soundOn = true;
                    f.ballX = 8000;
                    f.timeLeft = 1875;
                    f.paddleY = 5;
                    addGauge(f, 5);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 1, (byte) 3, (byte) 6, (byte) 127, f.phase, 0, 500) || f.ready && f.kind == 26)) {
                    Log.log("SHORYUKEN");
                    setPlayerAction(f, (byte) 36);
                    f.soundOn = true;
                    f.ballX = 8000;
                    f.timeLeft = 1172;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 1, (byte) 3, (byte) 7, (byte) 127, f.phase, 0, 350) || f.ready && f.kind == 27)) {
                    setPlayerAction(f, (byte) 36);
                    f.soundOn = true;
                    f.ballX = 11000;
                    f.timeLeft = 1953;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 1, (byte) 3, (byte) 8, (byte) 127, f.phase, 0, 250) || f.ready && f.kind == 28)) {
                    setPlayerAction(f, (byte) 36);
                    f.soundOn = true;
                    f.ballX = 14000;
                    f.timeLeft = 2734;
                    addGauge(f, 5);
                } else if (f.lastInput == 0 && distance2 != 0 && (f.parent.lastInput == 0 || f.parent.lastInput == 1)
                        && (!f.ready && (matchInputSequence((byte) 0, (byte) 7, (byte) 127, (byte) 127, f.phase, 1, 350)
                        || matchInputSequence((byte) 0, (byte) 8, (byte) 127, (byte) 127, f.phase, 1, 350)) || f.ready && f.kind == 19)) {
                    updateDirection(f.parent, false);
                    setPlayerAction(f, (byte) 45);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.timeLeft = 0;
                    setPlayerAction(f.parent, (byte) 27);
                    f.parent.lastInput = 4;
                    f.parent.timeLeft = 0;
                    f.parent.loopEnabled = false;
                    f.parent.snapOn = true;
                    placeLeftAnchored(f, f.parent, -4336, -1);
                    toggleState(f);
                } else if (f.lastInput == 0 && distance2 != 0 && (f.parent.lastInput == 0 || f.parent.lastInput == 1)
                        && (!f.ready && (matchInputSequence((byte) 1, (byte) 7, (byte) 127, (byte) 127, f.phase, 1, 350)
                        || matchInputSequence((byte) 1, (byte) 8, (byte) 127, (byte) 127, f.phase, 1, 350)) || f.ready && f.kind == 18)) {
                    updateDirection(f.parent, false);
                    toggleState(f.parent);
                    int lastInput2 = f.parent.pauseTicks;
                    f.parent.pauseTicks = f.pauseTicks;
                    f.pauseTicks = lastInput2;
                    setPlayerAction(f, (byte) 45);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.timeLeft = 0;
                    setPlayerAction(f.parent, (byte) 27);
                    f.parent.lastInput = 4;
                    f.parent.timeLeft = 0;
                    f.parent.loopEnabled = false;
                    f.parent.snapOn = true;
                    placeLeftAnchored(f, f.parent, 14336, -1);
                }
                // Direction 3 charge moves need no metrics.state of 127, unlike the direction 0
                // and 5 ones above.
                if (f.direction == 3 && !f.ready) {
                    if ((f.lastInput == 0 || f.lastInput == 1)
                            && matchInputSequence((byte) 12, (byte) 6, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 33) {
                        applyKnockback(f, 1);
                        setPlayerAction(f, (byte) 36);
                        f.soundOn = true;
                        f.ballX = 8000;
                        f.timeLeft = 1172;
                    } else if ((f.lastInput == 0 || f.lastInput == 1)
                            && matchInputSequence((byte) 12, (byte) 7, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 66) {
                        applyKnockback(f, 2);
                        setPlayerAction(f, (byte) 36);
                        f.soundOn = true;
                        f.ballX = 11000;
                        f.timeLeft = 1953;
                    } else if ((f.lastInput == 0 || f.lastInput == 1)
                            && matchInputSequence((byte) 12, (byte) 8, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount == 100) {
                        applyKnockback(f, 3);
                        setPlayerAction(f, (byte) 36);
                        f.soundOn = true;
                        f.ballX = 14000;
                        f.timeLeft = 2734;
                    }
                }
                break;
            // Here charge moves also need isRunning to be false, and most moves set input 4.
            case 1:
                if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 6, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 33 && !f.isRunning) {
                    applyKnockback(f, 1);
                    setPlayerAction(f, (byte) 43);
                    f.soundOn = true;
                    f.paddleY = 2;
                    f.timeLeft = 0;
                    f.metrics.timer = 4000;
                    f.scoreDelta = 1;
                    f.lastInput = 4;
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 7, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 66 && !f.isRunning) {
                    applyKnockback(f, 2);
                    setPlayerAction(f, (byte) 43);
                    f.soundOn = true;
                    f.paddleY = 2;
                    f.timeLeft = 0;
                    f.metrics.timer = 4000;
                    f.scoreDelta = 1;
                    f.lastInput = 4;
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 8, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 100 && !f.isRunning) {
                    applyKnockback(f, 3);
                    setPlayerAction(f, (byte) 43);
                    f.soundOn = true;
                    f.paddleY = 2;
                    f.timeLeft = 0;
                    f.metrics.timer = 4000;
                    f.scoreDelta = 1;
                    f.lastInput = 4;
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 3, (byte) 1, (byte) 6, (byte) 127, f.phase, 0, 500)) {
                    setPlayerAction(f, (byte) 43);
                    f.soundOn = true;
                    f.paddleY = 2;
                    f.timeLeft = 0;
                    f.metrics.timer = 1526;
                    f.lastInput = 4;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 3, (byte) 1, (byte) 7, (byte) 127, f.phase, 0, 350)) {
                    setPlayerAction(f, (byte) 43);
                    f.soundOn = true;
                    f.paddleY = 2;
                    f.timeLeft = 0;
                    f.metrics.timer = 2344;
                    f.lastInput = 4;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 8, (byte) 127, f.phase, 0, 250) || f.ready && f.kind == 22)) {
                    setPlayerAction(f, (byte) 43);
                    f.soundOn = true;
                    f.paddleY = 2;
                    f.timeLeft = 0;
                    f.metrics.timer = 3125;
                    f.lastInput = 4;
                    addGauge(f, 5);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 9, (byte) 9, (byte) 9, (byte) 9, f.phase, 0, 500) || f.ready && f.kind == 20)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 2;
                    f.timeLeft = 0;
                    resetInput = 0;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 10, (byte) 10, (byte) 10, (byte) 10, f.phase, 0, 350) || f.ready && f.kind == 21)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 3;
                    f.timeLeft = 0;
                    resetInput = 0;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 11, (byte) 11, (byte) 11, (byte) 11, f.phase, 0, 250) || f.ready && f.kind == 22)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 4;
                    f.timeLeft = 0;
                    resetInput = 0;
                    addGauge(f, 5);
                } else if (f.lastInput == 0 && distance2 != 0 && (f.parent.lastInput == 0 || f.parent.lastInput == 1)
                        && (!f.ready && (matchInputSequence((byte) 0, (byte) 7, (byte) 127, (byte) 127, f.phase, 1, 350)
                        || matchInputSequence((byte) 0, (byte) 8, (byte) 127, (byte) 127, f.phase, 1, 350)) || f.ready && f.kind == 19)) {
                    updateDirection(f.parent, false);
                    toggleState(f);
                    toggleState(f.parent);
                    setPlayerAction(f, (byte) 45);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 0;
                    setPlayerAction(f.parent, (byte) 27);
                    f.parent.lastInput = 4;
                    f.parent.timeLeft = 0;
                    f.parent.loopEnabled = false;
                    f.parent.snapOn = true;
                    placeLeftAnchored(f, f.parent, 8960, 50960);
                } else if (f.lastInput == 0 && distance2 != 0 && (f.parent.lastInput == 0 || f.parent.lastInput == 1)
                        && (!f.ready && (matchInputSequence((byte) 1, (byte) 7, (byte) 127, (byte) 127, f.phase, 1, 350)
                        || matchInputSequence((byte) 1, (byte) 8, (byte) 127, (byte) 127, f.phase, 1, 350)) || f.ready && f.kind == 18)) {
                    updateDirection(f.parent, false);
                    setPlayerAction(f, (byte) 45);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 0;
                    setPlayerAction(f.parent, (byte) 27);
                    f.parent.lastInput = 4;
                    f.parent.timeLeft = 0;
                    f.parent.loopEnabled = false;
                    f.parent.snapOn = true;
                    placeLeftAnchored(f, f.parent, 8960, 50960);
                }
                break;
            // Case 2 passes 1000 instead of 0 before the window for the non-charge sequences. The
            // code 9 to 11 moves are open only while height is under 12000.
            case 2:
                if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 9, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 33 && !f.isRunning) {
                    applyKnockback(f, 1);
                    setPlayerAction(f, (byte) 33);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 300;
                    f.ballX = 15000;
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 10, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 66 && !f.isRunning) {
                    applyKnockback(f, 2);
                    setPlayerAction(f, (byte) 33);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 300;
                    f.ballX = 15000;
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 11, (byte) 127, (byte) 127, f.phase, 0, 1000) && f.tickCount >= 100 && !f.isRunning) {
                    applyKnockback(f, 3);
                    setPlayerAction(f, (byte) 33);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 300;
                    f.ballX = 15000;
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 0, (byte) 1, (byte) 6, (byte) 127, f.phase, 1000, 500) || f.ready && f.kind == 20)) {
                    setPlayerAction(f, (byte) 32);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 0;
                    f.metrics.timer = 1526;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 0, (byte) 1, (byte) 7, (byte) 127, f.phase, 1000, 350) || f.ready && f.kind == 21)) {
                    setPlayerAction(f, (byte) 32);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 0;
                    f.metrics.timer = 2344;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 0, (byte) 1, (byte) 8, (byte) 127, f.phase, 1000, 250) || f.ready && f.kind == 22)) {
                    setPlayerAction(f, (byte) 32);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 0;
                    f.metrics.timer = 3125;
                    addGauge(f, 5);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2) && f.height < 12000
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 9, (byte) 127, f.phase, 1000, 500) || f.ready && f.kind == 23)) {
                    setPlayerAction(f, (byte) 33);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 300;
                    f.ballX = 15000;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2) && f.height < 12000
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 10, (byte) 127, f.phase, 1000, 350) || f.ready && f.kind == 24)) {
                    setPlayerAction(f, (byte) 33);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 400;
                    f.ballX = 17000;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2) && f.height < 12000
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 11, (byte) 127, f.phase, 1000, 250) || f.ready && f.kind == 25)) {
                    setPlayerAction(f, (byte) 33);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 500;
                    f.ballX = 19000;
                    addGauge(f, 5);
                } else if (f.lastInput == 0 && distance2 != 0 && (f.parent.lastInput == 0 || f.parent.lastInput == 1)
                        && (!f.ready && (matchInputSequence((byte) 0, (byte) 7, (byte) 127, (byte) 127, f.phase, 1, 350)
                        || matchInputSequence((byte) 0, (byte) 8, (byte) 127, (byte) 127, f.phase, 1, 350)) || f.ready && f.kind == 19)) {
                    // Only phase 1 mirrors the thrower here. These throws do no placement and
                    // leave the opponent's loopEnabled and snapOn unchanged.
                    if (f.phase == 1) {
                        Log.log("FLIP!");
                        toggleState(f);
                    }
                    updateDirection(f.parent, false);
                    setPlayerAction(f, (byte) 45);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 0;
                    setPlayerAction(f.parent, (byte) 27);
                    f.parent.lastInput = 4;
                    f.parent.timeLeft = 0;
                    Log.log("BACK BREAKER");
                } else if (f.lastInput == 0 && distance2 != 0 && (f.parent.lastInput == 0 || f.parent.lastInput == 1)
                        && (!f.ready && (matchInputSequence((byte) 1, (byte) 7, (byte) 127, (byte) 127, f.phase, 1, 350)
                        || matchInputSequence((byte) 1, (byte) 8, (byte) 127, (byte) 127, f.phase, 1, 350)) || f.ready && f.kind == 18)) {
                    if (f.phase == 1) {
                        Log.log("FLIP!");
                        toggleState(f);
                    }
                    updateDirection(f.parent, false);
                    setPlayerAction(f, (byte) 45);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 0;
                    setPlayerAction(f.parent, (byte) 27);
                    f.parent.lastInput = 4;
                    f.parent.timeLeft = 0;
                    Log.log("REVERSE BACKBREAKER");
                }
                break;
            case 4:
                if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 9, (byte) 127, (byte) 127, f.phase, 0, 500)) {
                    // If the sequence matched but tickCount or isRunning blocks the charge, there
                    // is no break. Control drops to the second chain below and may start a move
                    // there.
                    if (f.tickCount >= 33 && !f.isRunning) {
                        applyKnockback(f, 1);
                        setPlayerAction(f, (byte) 36);
                        f.lastInput = 4;
                        f.soundOn = true;
                        f.loopEnabled = false;
                        f.paddleY = 1;
                        break;
                    }
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 10, (byte) 127, (byte) 127, f.phase, 0, 500)) {
                    if (f.tickCount >= 66 && !f.isRunning) {
                        applyKnockback(f, 2);
                        setPlayerAction(f, (byte) 36);
                        f.lastInput = 4;
                        f.soundOn = true;
                        f.loopEnabled = false;
                        f.paddleY = 1;
                        break;
                    }
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 12, (byte) 11, (byte) 127, (byte) 127, f.phase, 0, 500) && f.tickCount >= 100
                        && !f.isRunning) {
                    applyKnockback(f, 3);
                    setPlayerAction(f, (byte) 36);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.loopEnabled = false;
                    f.paddleY = 1;
                    break;
                }
                if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 6, (byte) 127, f.phase, 0, 500) || f.ready && f.kind == 20)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 1526;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 7, (byte) 127, f.phase, 0, 350) || f.ready && f.kind == 21)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 2344;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 8, (byte) 127, f.phase, 0, 250) || f.ready && f.kind == 22)) {
                    setPlayerAction(f, (byte) 32);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 3125;
                    addGauge(f, 5);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 9, (byte) 127, f.phase, 0, 500) || f.ready && f.kind == 23)) {
                    setPlayerAction(f, (byte) 34);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 1526;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 10, (byte) 127, f.phase, 0, 350) || f.ready && f.kind == 24)) {
                    setPlayerAction(f, (byte) 34);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 2344;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 11, (byte) 127, f.phase, 0, 250) || f.ready && f.kind == 25)) {
                    setPlayerAction(f, (byte) 34);
                    f.soundOn = true;
                    f.paddleY = 5;
                    f.timeLeft = 0;
                    f.metrics.timer = 3125;
                    addGauge(f, 5);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2) && f.metrics.state == 127
                        && (f.height == 0 || f.height < 12000 && f.ballX > 0)
                        && (!f.ready && (matchInputSequence((byte) 1, (byte) 3, (byte) 9, (byte) 127, f.phase, 0, 350)
                        || matchInputSequence((byte) 1, (byte) 3, (byte) 10, (byte) 127, f.phase, 0, 350)
                        || matchInputSequence((byte) 1, (byte) 3, (byte) 11, (byte) 127, f.phase, 0, 350)) || f.ready && f.kind == 29)) {
                    setPlayerAction(f, (byte) 36);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.loopEnabled = false;
                    f.paddleY = 1;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 1, (byte) 3, (byte) 6, (byte) 127, f.phase, 0, 500) || f.ready && f.kind == 26)) {
                    setPlayerAction(f, (byte) 38);
                    f.soundOn = true;
                    f.ballX = 8000;
                    f.timeLeft = 1172;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 1, (byte) 3, (byte) 7, (byte) 127, f.phase, 0, 350) || f.ready && f.kind == 27)) {
                    setPlayerAction(f, (byte) 38);
                    f.soundOn = true;
                    f.ballX = 11000;
                    f.timeLeft = 1953;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1)
                        && (!f.ready && matchInputSequence((byte) 1, (byte) 3, (byte) 8, (byte) 127, f.phase, 0, 250) || f.ready && f.kind == 28)) {
                    setPlayerAction(f, (byte) 38);
                    f.soundOn = true;
                    f.ballX = 14000;
                    f.timeLeft = 2734;
                    addGauge(f, 5);
                } else if (f.lastInput == 0 && distance2 != 0 && (f.parent.lastInput == 0 || f.parent.lastInput == 1)
                        && (!f.ready && (matchInputSequence((byte) 0, (byte) 7, (byte) 127, (byte) 127, f.phase, 1, 350)
                        || matchInputSequence((byte) 0, (byte) 8, (byte) 127, (byte) 127, f.phase, 1, 350)) || f.ready && f.kind == 19)) {
                    updateDirection(f.parent, false);
                    setPlayerAction(f, (byte) 45);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.timeLeft = 0;
                    setPlayerAction(f.parent, (byte) 27);
                    f.parent.lastInput = 4;
                    f.parent.timeLeft = 0;
                    f.parent.loopEnabled = false;
                    f.parent.snapOn = true;
                    placeLeftAnchored(f, f.parent, 16896, 58240);
                } else if (f.lastInput == 0 && distance2 != 0 && (f.parent.lastInput == 0 || f.parent.lastInput == 1)
                        && (!f.ready && (matchInputSequence((byte) 1, (byte) 7, (byte) 127, (byte) 127, f.phase, 1, 350)
                        || matchInputSequence((byte) 1, (byte) 8, (byte) 127, (byte) 127, f.phase, 1, 350)) || f.ready && f.kind == 18)) {
                    updateDirection(f.parent, false);
                    toggleState(f);
                    toggleState(f.parent);
                    int lastInput2 = f.parent.pauseTicks;
                    f.parent.pauseTicks = f.pauseTicks;
                    f.pauseTicks = lastInput2;
                    setPlayerAction(f, (byte) 45);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.timeLeft = 0;
                    setPlayerAction(f.parent, (byte) 27);
                    f.parent.lastInput = 4;
                    f.parent.timeLeft = 0;
                    f.parent.loopEnabled = false;
                    f.parent.snapOn = true;
                    placeLeftAnchored(f, f.parent, 16896, 58240);
                }
                break;
            default:
                break;
        }
        // soundOn set inside the switch means a special or throw was started. A key-driven fighter
        // then drops its input history (unless a repeat-press move kept it) and gets back the
        // rowIndex read before the switch. A ready fighter has its pending kind consumed by
        // resetting it to 127.
        if (f.soundOn) {
            if (!f.ready) {
                if (resetInput != 0) {
                    resetInputHistory();
                }
                f.rowIndex = savedRow;
                return;
            }
            f.kind = 127;
            return;
        }
        // Input 5 acts only for lives 27, 28, 6 and 7. Lives 7 and 6 lead to actions 6 and 7. For
        // a ready fighter, the rawMap entry of kind decides: 1 for lives 7, 0 for lives 6.
        if (f.lastInput == 5) {
            if (f.lives == 27 || f.lives == 28 || f.lives == 7 || f.lives == 6) {
                if (f.ready || !f.ready && (f.phase == 0 && isKeyMapped(0) || f.phase == 1 && isKeyMapped(1))) {
                    f.hits = 1;
                }
                if (f.lives == 7 && (!f.ready && isKeyMapped(3) || f.ready && f.kind != 127 && f.rawMap[f.kind][1] == 1)) {
                    setPlayerAction(f, (byte) 6);
                    f.soundOn = true;
                } else if (f.lives == 6 && (!f.ready && isKeyMapped(3) || f.ready && f.kind != 127 && f.rawMap[f.kind][1] == 0)) {
                    setPlayerAction(f, (byte) 7);
                    f.soundOn = true;
                }
            }
        } else if (f.lastInput == 2) {
            // The strength attacks below are reachable only when ballX is negative or height is
            // above 25000. Otherwise the fighter just gets action 20 unless lives is 32 to 41.
            if (f.ballX >= 0 && f.height <= 25000) {
                if (f.lives < 32 || f.lives > 41) {
                    setPlayerAction(f, (byte) 20);
                }
            } else if (!f.ready && isKeyMapped(6) || f.ready && f.kind == 12) {
                setPlayerAction(f, (byte) 21);
                f.soundOn = true;
                f.kind = 127;
                addGauge(f, 1);
            } else if (!f.ready && isKeyMapped(7) || f.ready && f.kind == 13) {
                setPlayerAction(f, (byte) 22);
                f.soundOn = true;
                addGauge(f, 2);
                f.kind = 127;
            } else if (!f.ready && isKeyMapped(8) || f.ready && f.kind == 14) {
                setPlayerAction(f, (byte) 23);
                f.soundOn = true;
                addGauge(f, 3);
                f.kind = 127;
            } else if (!f.ready && isKeyMapped(9) || f.ready && f.kind == 15) {
                setPlayerAction(f, (byte) 24);
                f.soundOn = true;
                f.kind = 127;
                addGauge(f, 1);
            } else if (!f.ready && isKeyMapped(10) || f.ready && f.kind == 16) {
                setPlayerAction(f, (byte) 25);
                f.soundOn = true;
                f.kind = 127;
                addGauge(f, 2);
            } else if (!f.ready && isKeyMapped(11) || f.ready && f.kind == 17) {
                setPlayerAction(f, (byte) 26);
                f.soundOn = true;
                f.kind = 127;
                addGauge(f, 3);
            }
        } else if (f.lastInput == 1) {
            if (f.lives == 5 && !f.ready && isKeyMapped(2)) {
                setPlayerAction(f, (byte) 9);
                f.ballX = animFrames[f.direction][4];
            } else if (f.lives == 5 && (!f.ready && isKeyMapped(5) || f.ready && f.kind == 33)) {
                setPlayerAction(f, (byte) 9);
                // Phase 1 swaps columns 2 and 3 of animFrames, so keys 5 and 4 trade their
                // timeLeft values when the phase flips.
                if (f.phase == 0) {
                    f.timeLeft = animFrames[f.direction][2];
                } else {
                    f.timeLeft = animFrames[f.direction][3];
                }
                f.ballX = animFrames[f.direction][4];
            } else if (f.lives == 5 && (!f.ready && isKeyMapped(4) || f.ready && f.kind == 32)) {
                setPlayerAction(f, (byte) 9);
                if (f.phase == 0) {
                    f.timeLeft = animFrames[f.direction][3];
                } else {
                    f.timeLeft = animFrames[f.direction][2];
                }
                f.ballX = animFrames[f.direction][4];
            } else if (f.ready && f.lives == 5 && f.kind != 127 && f.rawMap[f.kind][1] == 2) {
                setPlayerAction(f, (byte) 9);
                f.timeLeft = animFrames[f.direction][2];
                f.ballX = animFrames[f.direction][4];
            } else if (!f.ready && isKeyMapped(6) || f.ready && f.kind == 6) {
                setPlayerAction(f, (byte) 11);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 1);
            } else if (!f.ready && isKeyMapped(7) || f.ready && f.kind == 7) {
                setPlayerAction(f, (byte) 12);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 2);
            } else if (!f.ready && isKeyMapped(8) || f.ready && f.kind == 8) {
                setPlayerAction(f, (byte) 13);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 3);
            } else if (!f.ready && isKeyMapped(9) || f.ready && f.kind == 9) {
                setPlayerAction(f, (byte) 17);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 1);
            } else if (!f.ready && isKeyMapped(10) || f.ready && f.kind == 10) {
                setPlayerAction(f, (byte) 18);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 2);
            } else if (!f.ready && isKeyMapped(11) || f.ready && f.kind == 11) {
                setPlayerAction(f, (byte) 19);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 3);
            } else if (f.lives == 5 && (!f.ready && (isKeyMapped(3) || f.phase == 0 && isKeyMapped(1) || f.phase == 1 && isKeyMapped(0))
                    || f.ready && f.kind != 127 && f.rawMap[f.kind][1] == 0)) {
                setPlayerAction(f, (byte) 10);
                f.timeLeft = 0;
                if (isKeyMapped(3)) {
                    f.soundOn = true;
                }
            } else if (!f.ready && isKeyMapped(0)) {
                f.timeLeft = 0;
                setPlayerAction(f, (byte) 5);
                if (f.phase == 0) {
                    f.hits = 1;
                }
            } else if (!f.ready && isKeyMapped(1)) {
                f.timeLeft = 0;
                setPlayerAction(f, (byte) 5);
                if (f.phase == 1) {
                    f.hits = 1;
                }
            } else {
                setPlayerAction(f, (byte) 5);
                f.timeLeft = 0;
                if (f.ready) {
                    f.hits = 1;
                }
            }
        } else if (f.lastInput == 0) {
            // The same pairing holds here: key 0 in phase 0 or key 1 in phase 1 sets hits, and
            // ready fighters always do. Phase picks column 1 or 0 for timeLeft, and lives 7 keeps
            // the current timeLeft.
            if ((f.lives == 1 || f.lives == 0 || f.lives == 7) && (!f.ready && isKeyMapped(0) || f.ready && f.kind == 30)) {
                if (f.phase == 0) {
                    if (f.lives != 7) {
                        f.timeLeft = animFrames[f.direction][1];
                    }
                    f.hits = 1;
                } else {
                    if (f.lives != 7) {
                        f.timeLeft = animFrames[f.direction][0];
                    }
                    if (f.ready) {
                        f.hits = 1;
                    }
                }
                setPlayerAction(f, (byte) 1);
            } else if ((f.lives == 1 || f.lives == 0 || f.lives == 7) && (!f.ready && isKeyMapped(1) || f.ready && f.kind == 31)) {
                if (f.phase == 0) {
                    if (f.lives != 7) {
                        f.timeLeft = animFrames[f.direction][0];
                    }
                    if (f.ready) {
                        f.hits = 1;
                    }
                } else {
                    if (f.lives != 7) {
                        f.timeLeft = animFrames[f.direction][1];
                    }
                    f.hits = 1;
                }
                setPlayerAction(f, (byte) 1);
            } else if (!f.ready && isKeyMapped(6) || f.ready && f.kind == 0) {
                setPlayerAction(f, (byte) 2);
                f.timeLeft = 0;
                f.soundOn = true;
                f.kind = 127;
                addGauge(f, 1);
            } else if (!f.ready && isKeyMapped(7) || f.ready && f.kind == 1) {
                setPlayerAction(f, (byte) 3);
                f.timeLeft = 0;
                f.soundOn = true;
                f.kind = 127;
                addGauge(f, 2);
            } else if (!f.ready && isKeyMapped(8) || f.ready && f.kind == 2) {
                setPlayerAction(f, (byte) 4);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 3);
            } else if (!f.ready && isKeyMapped(9) || f.ready && f.kind == 3) {
                setPlayerAction(f, (byte) 14);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 1);
            } else if (!f.ready && isKeyMapped(10) || f.ready && f.kind == 4) {
                setPlayerAction(f, (byte) 15);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 2);
            } else if (!f.ready && isKeyMapped(11) || f.ready && f.kind == 5) {
                setPlayerAction(f, (byte) 16);
                f.soundOn = true;
                f.kind = 127;
                f.timeLeft = 0;
                addGauge(f, 3);
            } else if ((f.lives == 0 || f.lives == 1) && !f.ready && isKeyMapped(2)) {
                setPlayerAction(f, (byte) 9);
                f.timeLeft = 0;
                f.ballX = animFrames[f.direction][4];
            } else if ((f.lives == 0 || f.lives == 1) && (!f.ready && isKeyMapped(5) || f.ready && f.kind == 33)) {
                setPlayerAction(f, (byte) 9);
                if (f.phase == 0) {
                    f.timeLeft = animFrames[f.direction][2];
                } else {
                    f.timeLeft = animFrames[f.direction][3];
                }
                f.ballX = animFrames[f.direction][4];
            } else if ((f.lives == 0 || f.lives == 1) && (!f.ready && isKeyMapped(4) || f.ready && f.kind == 32)) {
                setPlayerAction(f, (byte) 9);
                if (f.phase == 0) {
                    f.timeLeft = animFrames[f.direction][3];
                } else {
                    f.timeLeft = animFrames[f.direction][2];
                }
                f.ballX = animFrames[f.direction][4];
            } else if ((f.lives == 0 || f.lives == 1) && (!f.ready && isKeyMapped(3) || f.ready && f.kind != 127 && f.rawMap[f.kind][1] == 1)) {
                setPlayerAction(f, (byte) 8);
                f.soundOn = true;
                f.timeLeft = 0;
            } else if (f.ready && f.lives == 0 && f.kind != 127 && f.rawMap[f.kind][1] == 2) {
                setPlayerAction(f, (byte) 9);
                f.timeLeft = animFrames[f.direction][2];
                f.ballX = animFrames[f.direction][4];
            } else {
                f.timeLeft = 0;
                setPlayerAction(f, (byte) 0);
                if (f.ready) {
                    f.hits = 1;
                }
            }
        }
        if (f.ready) {
            // A ready fighter keeps hits only for lives 0, 1, 5, 6, 7, 27 and 28. Any other value
            // clears it here, whatever the branches above set.
            if (f.lives != 0 && f.lives != 1 && f.lives != 27 && f.lives != 28 && f.lives != 5 && f.lives != 7 && f.lives != 6) {
                f.hits = 0;
                return;
            }
            // For kinds 32 and 33, hits stays 0 only when all of these hold: the opponent's
            // metrics.state is not 127, the gap between its targetX and this fighter's pauseTicks
            // is strictly between 15000 and 40000, and pauseTicks lies past targetX on the facing
            // side (greater with facing 0, smaller with facing 1). Example: targetX 100000,
            // pauseTicks 120000 and facing 0 give a gap of 20000 on that side, so hits is 0. A gap
            // of exactly 15000 or 40000 gives 1. Every other kind gets 1.
            if (f.kind != 32 && f.kind != 33 || f.parent.metrics.state == 127
                    || abs(f.parent.metrics.targetX - f.pauseTicks) <= 15000
                    || abs(f.parent.metrics.targetX - f.pauseTicks) >= 40000
                    || (f.parent.metrics.facing != 0 || f.pauseTicks <= f.parent.metrics.targetX)
                    && (f.parent.metrics.facing != 1 || f.pauseTicks >= f.parent.metrics.targetX)) {
                f.hits = 1;
                return;
            }
            f.hits = 0;
            return;
        }
        // A move started by the key branches after the switch restores rowIndex the same way.
        // Unlike the switch moves, it leaves the input history in place.
        if (f.soundOn) {
            f.rowIndex = savedRow;
        }
    }
}
