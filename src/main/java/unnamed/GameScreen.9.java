package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, Palette, SoundNames, MenuActions {

    SSF2 engine;
    private Graphics graphics;
    private long frameDelta;
    private long gameTime;
    EntryTable[] items;
    private GameState2 playerA = new GameState2(this);
    private GameState2 playerB = new GameState2(this);
    private int boardLeft;
    private int boardTop;
    private int boardOffsetY;
    private int gameState;
    private boolean paused;
    private long freezeTimer;
    private boolean bonusActive;
    private boolean comboActive;
    private int comboHits;
    private int comboCount;
    private int[] comboCounts = new int[6];
    private long lastInputTime;
    private long lastHitTime;
    protected String statusText;
    private int score;
    private static int frameCounter;
    private static int elapsedTicks2;

    private static int keyFire          = 13;
    private static int keySelect        = 14;
    private static int gemSize          = 17;
    private static int barSpacing       = 18;
    private static int paddingLeft      = 19;
    private static int contentHeight    = 20;
    private static int barSpacing2      = 20;
    private static int barLeft          = 11;
    private static int paddingLeft2     = 12;
    private static int maxHeight        = 240;

    private static Font font;
    /**
     * Small, plain, proportional system font. charWidth is measured from one fixed character of
     * it.
     */
    private static byte charWidth = (byte) (font = Font.getFont(64, 0, 8)).charWidth('\u597d');
    private static byte fontHeight = (byte) font.getHeight();

    /**
     * The last entry follows the loaded font's height.
     */
    private static byte[] charHeights = {5, 8, 7, fontHeight};

    private static byte[] fontWidths = {5, 8, 7, fontHeight};

    private static byte[] flags;
    private static short[] fontOffsets;
    private static short[][] tileMap;
    private static int[] counterTable;

    private static byte[] flagBytes;
    private static byte[][] frameData;
    private static short[][] spriteFrames;
    private static byte[][] frameOffsets;
    private static int[][] enemyPos;
    private static short[][] animFrames;
    private static int[][] animTiming;
    private static short[][][] frameData2;
    private static short[] bufferSizes;

    private static short[] moveFlagsA;
    private static short[] angleTable;

    private void drawPlayer(GameState2 player) {
        // Reset on each call so the min() below measures only this frame's boxes.
        player.colIndex = player.maxSpeed;
        try {
            // Avoid drawing the player
            switch (gameState) {
                case 51101:
                    if (player == playerB) {
                        return;
                    }
            }

            // Avoid drawing the player
            if (gameState != 51101) {
                if ((gameState & 0x2000) != 0) {
                    return;
                }

                if ((gameState & 0x200) != 0) {
                    if (!player.ready) {
                        return;
                    }
                }
            }

            // In these states, skip a player with no cursorX left while either player has cellCount 2
            switch (gameState) {
                case 269:
                case 270:
                case 271:
                case 6154:
                case 6409:
                case 6423:
                    if (playerA.cellCount == 2
                            || playerB.cellCount == 2) {
                        if (player.cursorX <= 0) {
                            return;
                        }
                    }
                default:
                    break;
            }

            // The overlay is drawn instead of the normal frames, using table 14 for gridOn and
            // table 25 for isPlaying. Mirroring and the image index come from the parent. The
            // return skips the normal animation advance.
            if (player.gridOn || player.isPlaying) {
                int boolA = 9;
                int boolB = 0;

                if (player.gridOn) {
                    boolB = 14;
                } else if (player.isPlaying) {
                    boolA = 15;
                    boolB = 25;
                }

                player.colIndex = player.maxSpeed - frameData2[boolB][player.levelCount][3] + frameData2[boolB][player.levelCount][5];

                if (player.parent.level == 0) {
                    drawImageRegion(boolA + player.parent.turnState, boardLeft + player.speed + frameData2[boolB][player.levelCount][4], player.colIndex, frameData2[boolB][player.levelCount][2], frameData2[boolB][player.levelCount][3], frameData2[boolB][player.levelCount][0], frameData2[boolB][player.levelCount][1], 0);
                } else {
                    drawImageRegion(boolA + player.parent.turnState, boardLeft + player.speed + frameData2[boolB][player.levelCount][6], player.colIndex, frameData2[boolB][player.levelCount][2], frameData2[boolB][player.levelCount][3], frameData2[boolB][player.levelCount][0], frameData2[boolB][player.levelCount][1], 1);
                }

                byte b3 = (byte) animTiming[boolB][0];
                int i6 = animTiming[boolB][1];

                player.stage += scaleDelta(i6, b3);
                // Unlike the main animation, the overlay restarts at frame 0 as soon as it reaches
                // the end.
                if (player.stage >= 65534) {
                    player.stage = 0;
                    player.levelCount = 0;
                } else {
                    player.levelCount = player.stage * b3 >> 16;
                }
                return;
            }

            // Row layout used here: [6] is the frame count and [7] the playback speed. [5] is the
            // end behaviour: 0 loops, 1 ping-pongs, 3 chains into the action in [4] and takes
            // lastInput from [3] unless it is 255. [8] is the attack move type. The leading
            // entries are frame ids indexed by levelCount.
            short s1 = player.tileMapA[player.lives][6];
            int i1 = player.tileMapA[player.lives][7] * 100;

            short s2 = player.tileMapA[player.lives][5];

            short m1 = player.tileMapA[player.lives][player.levelCount];
            // tileMapB[frame][4] is the box count and the entries before it are box ids. In
            // tileMapC[box], [0] and [1] go to drawImageRegion, [2] and [3] are the size, [4] and
            // [5] the offset, and [6] the box type.
            for (int j = 0; j < player.tileMapB[m1][4]; j++) {
                short m2 = player.tileMapB[m1][j];
                short boolC;
                // Box types 6, 10 and 11 are never drawn, but they still take part in the box
                // tests in resolveHit.
                if ((boolC = player.tileMapC[m2][6]) == 6
                        || boolC == 10
                        || boolC == 11) {
                    continue;
                }

                // colIndex ends as the highest top edge of any drawn box, starting from maxSpeed.
                player.colIndex = min(player.maxSpeed - player.tileMapC[m2][3] + player.tileMapC[m2][5], player.colIndex);

                if (boolC != 12
                        && boolC != 13
                        && boolC != 14) {
                    if (boolC == 15) {
                        if (player.phase == 0) {
                            drawImageRegion(9 + player.turnState, boardLeft + player.speed + player.tileMapC[m2][4], player.maxSpeed - player.tileMapC[m2][3] + player.tileMapC[m2][5], player.tileMapC[m2][2], player.tileMapC[m2][3], player.tileMapC[m2][0], player.tileMapC[m2][1], 0);
                        } else {
                            // Mirrored placement: with a frame width of 40, a box offset of 5 and
                            // a box width of 10, the box is drawn at speed + 25 instead of speed +
                            // 5.
                            drawImageRegion(9 + player.turnState, boardLeft + player.speed - player.tileMapC[m2][4] + frameData[player.direction][2] - player.tileMapC[m2][2], player.maxSpeed - player.tileMapC[m2][3] + player.tileMapC[m2][5], player.tileMapC[m2][2], player.tileMapC[m2][3], player.tileMapC[m2][0], player.tileMapC[m2][1], 1);
                        }
                    } else if (player.phase == 0) {
                        drawImageRegion(7 + player.turnState, boardLeft + player.speed + player.tileMapC[m2][4], player.maxSpeed - player.tileMapC[m2][3] + player.tileMapC[m2][5], player.tileMapC[m2][2], player.tileMapC[m2][3], player.tileMapC[m2][0], player.tileMapC[m2][1], 0);
                    } else {
                        drawImageRegion(7 + player.turnState, boardLeft + player.speed - player.tileMapC[m2][4] + frameData[player.direction][2] - player.tileMapC[m2][2], player.maxSpeed - player.tileMapC[m2][3] + player.tileMapC[m2][5], player.tileMapC[m2][2], player.tileMapC[m2][3], player.tileMapC[m2][0], player.tileMapC[m2][1], 1);
                    }
                } else if (player.phase == 0) {
                    drawImageRegion(15 + player.turnState, boardLeft + player.speed + player.tileMapC[m2][4], player.maxSpeed - player.tileMapC[m2][3] + player.tileMapC[m2][5], player.tileMapC[m2][2], player.tileMapC[m2][3], player.tileMapC[m2][0], player.tileMapC[m2][1], 0);
                } else {
                    drawImageRegion(15 + player.turnState, boardLeft + player.speed - player.tileMapC[m2][4] + frameData[player.direction][2] - player.tileMapC[m2][2], player.maxSpeed - player.tileMapC[m2][3] + player.tileMapC[m2][5], player.tileMapC[m2][2], player.tileMapC[m2][3], player.tileMapC[m2][0], player.tileMapC[m2][1], 1);
                }
            }

            // Drawing has already happened by this point. Only the animation advance is skipped
            // when speed is 0, time is frozen or the game is paused.
            if (i1 == 0) {
                return;
            }
            if (freezeTimer != 0L) {
                return;
            }
            if (paused) {
                return;
            }
            // playerB's animation holds while playerA.isRunning. A running player sets
            // bonusActive, which isStunned reads.
            if (player == playerB
                    && playerA.isRunning) {
                return;
            }
            if (player.isRunning) {
                bonusActive = true;
                return;
            }

            if (player.mode == 0) {
                // increase frame counter
                if (player.lastInput == 4
                        && player.timeLeft != 0) {
                    // In this case the speed is applied per elapsed time (i1 * frameDelta / 64)
                    // instead of through scaleDelta.
                    player.stage = (int) (player.stage + ((long) i1 * frameDelta >> 6));
                } else {
                    player.stage += scaleDelta(i1, s1);
                }

                if (player.stage >= 65534) {
                    if (s2 == 0) {
                        if (!player.ready
                                && player.soundOn
                                && player.lastInput != 4) {
                            if (player.lastInput == 1) {
                                setPlayerAction(player, (byte) 5);
                                if (!isKeyMapped(player.rowIndex)) {
                                    player.soundOn = false;
                                }
                            } else if (player.lastInput == 2) {
                                setPlayerAction(player, (byte) 20);
                            } else {
                                // setPlayerAction returns false when the action is already
                                // current, so the loop restarts in place and bumps paddleX.
                                if (!setPlayerAction(player, (byte) 0)) {
                                    player.stage = 0;
                                    player.paddleX++;
                                    player.hintOn = true;
                                }
                                if (!isKeyMapped(player.rowIndex)) {
                                    player.soundOn = false;
                                }
                            }
                        } else if (player.ready
                                && player.soundOn
                                && player.lastInput != 4) {
                            if (player.lastInput == 1) {
                                setPlayerAction(player, (byte) 5);
                                player.soundOn = false;
                            } else if (player.lastInput == 2) {
                                setPlayerAction(player, (byte) 20);
                            } else {
                                setPlayerAction(player, (byte) 0);
                                player.soundOn = false;
                            }
                        } else {
                            player.stage -= 65534;
                            player.paddleX++;
                            player.hintOn = true;
                            player.invert = false;
                        }
                    } else if (s2 == 1) {
                        player.mode = 1;
                        // Ping-pong turn at the end. With s1 = 4 the stage becomes (16384 - 1) * 3
                        // = 49149, which maps to frame 2, so the last frame is not shown twice.
                        player.stage = (65536 / s1 - 1) * (s1 - 1);
                    } else if (s2 == 3) {
                        if (player.tileMapA[player.lives][3] != 255) {
                            player.lastInput = (byte) player.tileMapA[player.lives][3];
                        }
                        setPlayerAction(player, (byte) player.tileMapA[player.lives][4]);
                    }
                }
            } else if (player.mode == 1) {
                if (player.lastInput == 4
                        && player.timeLeft != 0) {
                    player.stage = (int) (player.stage - ((long) i1 * frameDelta >> 6));
                } else {
                    player.stage -= scaleDelta(i1, s1);
                }

                if (player.stage <= 0) {
                    if (s2 == 0) {
                        player.stage = 65534;
                        player.paddleX++;
                    } else if (s2 == 1) {
                        if (!player.ready
                                && player.soundOn
                                && player.lastInput != 4) {
                            if (player.lastInput == 1) {
                                setPlayerAction(player, (byte) 5);
                                if (!isKeyMapped(player.rowIndex)) {
                                    player.soundOn = false;
                                }
                            } else if (player.lastInput == 2) {
                                setPlayerAction(player, (byte) 20);
                            } else {
                                if (!setPlayerAction(player, (byte) 0)) {
                                    player.mode = 0;
                                    // Turning forward again. With s1 = 4 the stage becomes 16385,
                                    // which is frame 1, so frame 0 is not repeated.
                                    player.stage = 65536 / s1 + 1;
                                    player.paddleX++;
                                }
                                if (!isKeyMapped(player.rowIndex)) {
                                    player.soundOn = false;
                                }
                            }
                        } else if (player.ready
                                && player.soundOn
                                && player.lastInput != 4) {
                            if (player.lastInput == 1) {
                                setPlayerAction(player, (byte) 5);
                                player.soundOn = false;
                            } else if (player.lastInput == 2) {
                                setPlayerAction(player, (byte) 20);
                            } else {
                                if (!setPlayerAction(player, (byte) 0)) {
                                    player.mode = 0;
                                    player.stage = 65536 / s1 + 1;
                                    player.paddleX++;
                                }
                                player.soundOn = false;
                            }
                        } else {
                            player.mode = 0;
                            player.stage = 65536 / s1 + 1;
                            player.paddleX++;
                            player.invert = false;
                        }
                    } else if (s2 == 3) {
                        if (player.tileMapA[player.lives][3] != 255) {
                            player.lastInput = (byte) player.tileMapA[player.lives][3];
                        }
                        setPlayerAction(player, (byte) player.tileMapA[player.lives][4]);
                    }
                }
            }

            // Clamping keeps the frame index inside 0..s1-1 after a step overshoots in either
            // direction.
            if (player.stage < 0) {
                player.stage = 0;
            } else if (player.stage > 65534) {
                player.stage = 65534;
            }

            // stage is a 16-bit fraction of the whole animation, so the frame is stage *
            // frameCount >> 16. With 8 frames, stage 32768 gives frame 4 and the cap 65534 gives
            // frame 7, never 8.
            player.levelCount = player.stage * s1 >> 16;
        } catch (Exception exception) {
            String msg = new StringBuffer("Draw Player Error: ").append(exception).toString();
            System.out.println(msg);
            if (player == playerA) {
                System.out.println("LOCAL PLAYER");
            } else {
                System.out.println("ENEMY PLAYER");
            }
        }
    }

    /**
     * Switches the player to another action and restarts its animation. Returns false and changes
     * nothing when the action is already current. The lastInput check below sees the caller's
     * value at the time of the call.
     */
    private boolean setPlayerAction(GameState2 player, byte actionCode) {
        if (player.lives == actionCode) {
            return false;
        }

        int localGameState = gameState;
        player.lives = actionCode;
        player.mode = 0;
        player.levelCount = 0;
        player.stage = 0;
        player.paddleX = 0;
        player.hintOn = true;

        // Actions whose end behaviour is 3 force lastInput to 3.
        if (player.tileMapA[actionCode][5] == 3) {
            player.lastInput = 3;
        }

        if (player.ready
                && player.lastInput != 2) {
            player.soundOn = false;
        }

        if (player.lives == 0
                || player.lives == 5) {
            player.fullscreen = false;
        }

        return true;
    }

    /**
     * Edges are inclusive: a box at x 0 with width 10 and a box starting at x 10 do overlap. The y
     * test works the same way.
     */
    private static boolean hitBoxOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return ((x2 >= x1 && x2 <= x1 + w1) || (x2 < x1 && x2 + w2 >= x1))
                && ((y2 >= y1 && y2 <= y1 + h1) || (y2 < y1 && y2 + h2 >= y1));
    }

    /**
     * result[0] is 0 for no contact, -1 or -2 for the negative outcomes, and otherwise the damage,
     * which is the move type modulo 100 (move 215 gives 15). hitX and hitY receive the contact
     * point for the hit effect.
     */
    private void resolveHit(GameState2 attacker, GameState2 target, int[] result, int[] hitMoveType, int[] hitX, int[] hitY) {
        result[0] = 0; // hitResult
        hitX[0] = 0;   // hitBoxWorldX
        hitY[0] = 0;   // hitBoxWorldY

        int aFrameId;
        int atkBoxId;
        int dFrameId;
        int defBoxId;
        short actionType = 0;
        short atkBoxW;
        short atkBoxH;
        short defBoxW;
        short defBoxH;
        int atkBoxWorldX;
        int atkBoxWorldY;
        int defBoxWorldX;
        int defBoxWorldY;
        int bl12;

        hitMoveType[0] = attacker.tileMapA[attacker.lives][8];

        if (hitMoveType[0] == 0) { // Empty attack frame
            return;
        }

        // Each of these flags is set at the end of a successful hit, so a move registers one
        // contact until its flag is cleared again.
        if (attacker.showHelp) {
            return;
        }

        if (attacker.fullscreen) {
            return;
        }

        if (attacker.invert) {
            return;
        }

        if ((isAirborneState(attacker))
                && attacker.mode == 1) {// jump states
            return;
        }

        // This runs before the box test. With misses at 2 the target is moved into action 7 or 6
        // depending on lastInput, so the later checks against actions 6 and 7 already see the new
        // action.
        if (target.misses == 2) {
            if (target.ready) {
                if (attacker.lastInput == 1
                        || (hitMoveType[0] > 200
                        && hitMoveType[0] < 300)) {
                    target.lastInput = 1;
                }
            }

            if (target.lastInput == 0
                    || (target.lastInput == 5
                    && target.lives == 27)) {
                setPlayerAction(target, (byte) 7);
                target.timeLeft = 0;
            } else {
                if (target.lastInput == 1
                        || (target.lastInput == 5
                        && target.lives == 28)) {
                    setPlayerAction(target, (byte) 6);
                    target.timeLeft = 0;
                }
            }
        }

        aFrameId = attacker.tileMapA[attacker.lives][attacker.levelCount];
        dFrameId = target.tileMapA[target.lives][target.levelCount];
        int b14 = 0;

        // Search attacker's attack boxes
        for (int i1 = 0; i1 < attacker.tileMapB[aFrameId][4]; i1++) {
            atkBoxId = attacker.tileMapB[aFrameId][i1];
            if ((actionType = attacker.tileMapC[atkBoxId][6]) == 1
                    || actionType == 4
                    || actionType == 7
                    || actionType == 8
                    || actionType == 9
                    || actionType == 11
                    || actionType == 12
                    || actionType == 14) {
                // Search all target's hit boxes
                for (int j1 = 0; j1 < target.tileMapB[dFrameId][4]; j1++) {
                    defBoxId = target.tileMapB[dFrameId][j1];
                    // Type 3 boxes on the target are ignored.
                    if (target.tileMapC[defBoxId][6] == 3) {
                        continue;
                    }

                    atkBoxW = attacker.tileMapC[atkBoxId][2];
                    atkBoxH = attacker.tileMapC[atkBoxId][3];
                    defBoxW = target.tileMapC[defBoxId][2];
                    defBoxH = target.tileMapC[defBoxId][3];

                    if (attacker.phase == 0) {
                        atkBoxWorldX = attacker.speed + attacker.tileMapC[atkBoxId][4];
                        atkBoxWorldY = attacker.maxSpeed - attacker.tileMapC[atkBoxId][3] + attacker.tileMapC[atkBoxId][5];
                    } else {
                        // Mirrored: box offsets are taken from the other side of the frame
                        atkBoxWorldX = attacker.speed - attacker.tileMapC[atkBoxId][4] + frameData[attacker.direction][2] - attacker.tileMapC[atkBoxId][2];
                        atkBoxWorldY = attacker.maxSpeed - attacker.tileMapC[atkBoxId][3] + attacker.tileMapC[atkBoxId][5];
                    }

                    if (target.phase == 0) {
                        defBoxWorldX = target.speed + target.tileMapC[defBoxId][4];
                        defBoxWorldY = target.maxSpeed - target.tileMapC[defBoxId][3] + target.tileMapC[defBoxId][5];
                    } else {
                        defBoxWorldX = target.speed - target.tileMapC[defBoxId][4] + frameData[target.direction][2] - target.tileMapC[defBoxId][2];
                        defBoxWorldY = target.maxSpeed - target.tileMapC[defBoxId][3] + target.tileMapC[defBoxId][5];
                    }

                    // Collision atk vs def
                    if (hitBoxOverlap(
                            atkBoxWorldX,
                            atkBoxWorldY,
                            atkBoxW,
                            atkBoxH,
                            defBoxWorldX,
                            defBoxWorldY,
                            defBoxW,
                            defBoxH)) {
                        // Adjust hit X-Y-positions
                        hitX[0] = defBoxWorldX + (target.phase == 0
                                ? defBoxW
                                : (short) 0);
                        hitY[0] = atkBoxWorldY + (attacker.tileMapC[atkBoxId][3] >> 1);
                        // Touching a type 2 or 10 box makes the result -1, and later contacts by
                        // the same attack box cannot raise it back to 1.
                        if (target.tileMapC[defBoxId][6] == 2
                                || target.tileMapC[defBoxId][6] == 10) {
                            result[0] = -1;
                        } else if (result[0] != -1) {
                            result[0] = 1;
                        }
                    }
                }

                if (result[0] != 0) {
                    break;
                }
            }
        }

        if (result[0] == 0) {
            return;
        }

        // For move types below 100, and for action 35 in directions 0, 3 or 5, the outcome depends
        // on the attacker's action against the target's actions 6 and 7.
        if (hitMoveType[0] < 100
                || ((attacker.lives == 35) && (attacker.direction == 0 || attacker.direction == 3 || attacker.direction == 5))) {
            switch (attacker.lives) {
                default:
                    b14 = 0;
                    break;
                case 2:
                case 3:
                case 4:
                case 14:
                case 15:
                case 16:
                    b14 = 1;
            }

            if (b14 != 0
                    || ((attacker.lives == 35) && (attacker.direction == 0 || attacker.direction == 3 || attacker.direction == 5))) {
                if (target.lives == 7
                        || target.lives == 6) {
                    result[0] = -1;
                }
            } else if (isFinalState(attacker)) {
                if (target.lives == 7) {
                    result[0] = -1;
                } else {
                    result[0] = 1;
                }
            } else {
                switch (attacker.lives) {
                    case 11:
                    case 12:
                    case 13:
                    case 17:
                    case 18:
                    case 19:
                        bl12 = 1;
                        break;
                    default:
                        bl12 = 0;
                }

                if (bl12 != 0) {
                    if (target.lives == 6) {
                        result[0] = -1;
                    }
                    if (target.lives == 7) {
                        if (attacker.lives == 11 || attacker.lives == 12 || attacker.lives == 13) {
                            result[0] = -1;
                        }
                        if (attacker.lives == 17 || attacker.lives == 18 || attacker.lives == 19) {
                            result[0] = 1;
                        }
                    }
                } else if (target.lives == 6
                        && attacker.roundCounter > 0) {
                    result[0] = 1;
                }
            }
        } else if (hitMoveType[0] > 200
                && hitMoveType[0] < 300) {
            if (target.lives == 6) {
                result[0] = -1;
            } else {
                result[0] = 1;
            }
        } else if (hitMoveType[0] > 400
                && hitMoveType[0] < 500) {
            if (target.lives == 19) {
                result[0] = 0;
                return;
            }
        }

        if (actionType == 7
                || actionType == 14) {
            if (target.lives == 7
                    || target.lives == 6) {
                result[0] = -1;
            }
        } else if (actionType == 8) {
            if (target.lives == 7) {
                result[0] = -1;
            }
        } else if (actionType == 9) {
            if (target.lives == 6) {
                result[0] = -1;
            }
        } else if (actionType == 10) {
            result[0] = 1;
        }

        // Negative damage values
        if (result[0] == -1) {
            // -1 becomes -2 for move types 101..199 and above 300. It stays -1 for the others.
            if ((hitMoveType[0] > 100 && hitMoveType[0] < 200)
                    || hitMoveType[0] > 300) {
                result[0] = -2;
            }
        } else if (result[0] == 1) {
            // Example: move type 215 deals 15, and move type 9 deals 9.
            if (hitMoveType[0] > 100) {
                result[0] = hitMoveType[0] % 100;
            } else {
                result[0] = hitMoveType[0];
            }
        }

        attacker.vibrateOn = true;
        target.replay = false;

        if (attacker.lastInput == 2) {
            attacker.showHelp = true;
        } else if (attacker.lastInput == 0
                || attacker.lastInput == 1) {
            attacker.fullscreen = true;
        } else {
            attacker.invert = true;
        }
    }

    /**
     * Within 2000 of startTime the player counts as stunned. While bonusActive is set, the window
     * is pushed forward by each frame's delta, so it does not run out. Once the window has passed,
     * a startTime of 1 is kept and any other value is reset to 0.
     */
    private boolean isStunned(GameState2 player) {
        if (bonusActive
                && gameTime - player.startTime < 2000L) {
            player.startTime += frameDelta;
            return true;
        }

        if (gameTime - player.startTime < 2000L) {
            return true;
        }

        if (player.startTime != 1L) {
            player.startTime = 0L;
        }
        return false;
    }

    private void applyDamage(GameState2 player, short hitResult) {
        int i1 = 0;

        // Damage and score apply only in game state 1153.
        if (gameState != 1153) {
            return;
        }

        if (player.ready) {
            if (hitResult > 0) {
                if (hitResult < 10) {
                    score += 100;
                } else if (hitResult < 12) {
                    score += 200;
                } else if (hitResult < 14) {
                    score += 300;
                } else if (hitResult < 16) {
                    score += 400;
                } else if (hitResult < 18) {
                    score += 500;
                } else {
                    score += 1000;
                }
                // The score is capped at 9,999,999.
                score = min(score, 9999999);
            }
        }

        if (hitResult > 0) {
            i1 = hitResult;
        } else if (hitResult == -2) {
            i1 = 4;
        } else if (hitResult == -1) {
            // A result of -1 deals no damage and clears the gridSize chain.
            player.gridSize = 0;
            return;
        }

        if (!player.ready) {
            // Non-ready players take scaled damage: 10 with a table value of 192 becomes 10 * 192
            // / 256 = 7.
            i1 = i1 * bufferSizes[items[2].entries[0].bufferIndex] / 256;
        }

        player.cursorY += i1;
        player.cursorX -= i1;

        if (isStunned(player)) {
            player.gridSize = 0;
            player.startTime = 0L;
        }

        // Hits above 2 that land within 1500 of the previous one add to gridSize. applyHit treats
        // 32 or more as its threshold.
        if (hitResult > 2
                && gameTime - player.seed <= 1500L) {
            player.gridSize += hitResult;
        } else {
            player.gridSize = hitResult;
        }

        player.seed = gameTime;
        // Damage past zero is taken back from cursorY. For example, cursorX 3 hit for 5 goes to
        // -2, so cursorY gains only 3 and cursorX ends at 0.
        if (player.cursorX < 0) {
            player.cursorY += player.cursorX;
            player.cursorX = 0;
        }

        if (player.ready
                && hitResult != -2) {
            lastInputTime = gameTime;
            if (comboActive) {
                comboCount++;
                comboHits += hitResult;
            }

            // Awarded only while lastHitTime is 0, and this sets it.
            if (playerA.cursorX == 96
                    && lastHitTime == 0L) {
                score += 3000;
                lastHitTime = gameTime;
            }
        }
    }

    private static void resetPlayerState(GameState2 player) {
        player.isOver = false;
        player.scoreDelta = 0;
        player.metrics.dirty = false;
    }

    /**
     * Applies a landed hit. Damage is applied first through applyDamage, and the reaction is
     * chosen afterwards, because the branches below read the cursorX and gridSize that applyDamage
     * has just changed. A strength of 0 does nothing, and a worldX of -1 skips the hit effect.
     */
    private void applyHit(GameState2 player, int hitStrength, int skillEffect, int worldX, int worldY) {
        if (hitStrength == 0) {
            return;
        }

        // While the parent is running, its stored scoreDelta sets the strength (15 per unit) and
        // is then consumed by resetPlayerState.
        if (player.parent.isRunning) {
            hitStrength = 15 * player.parent.scoreDelta;
            resetPlayerState(player.parent);
            skillEffect = hitStrength;
        }

        int skillId = skillEffect;
        player.snapOn = false;
        player.loopEnabled = true;
        player.attacked = true;
        applyDamage(player, (short) hitStrength);

        // Values 801..899 also start the isPlaying overlay and are reduced to the 1xx range: 815
        // becomes 115, then 15.
        if (skillId > 800 && skillId < 900) {
            skillId -= 700;
            player.isPlaying = true;
        }
        if (skillId > 100) {
            skillId %= 100;
        }

        if (worldX != -1) {
            player.stats.timer = 0;
            player.stats.effectX = worldX;
            player.stats.effectY = worldY;
            if (hitStrength < 0) {
                player.stats.effectKind = 9;
                player.stats.effectLevel = 4;
            } else {
                player.stats.effectKind = 10;
                // For positive strengths the effect level follows the skill: up to 8 gives level
                // 2, up to 12 gives level 3, and anything above gives level 4. Negative strengths
                // always use kind 9 at level 4.
                if (skillId <= 8) {
                    player.stats.effectLevel = 2;
                } else if (skillId <= 12) {
                    player.stats.effectLevel = 3;
                } else {
                    player.stats.effectLevel = 4;
                }
            }
        }

        // An overlay is cancelled only by a negative hit on a player with cursorX left. Any other
        // hit ends it with action 29.
        if (player.gridOn
                || player.isPlaying) {
            if (hitStrength < 0
                    && player.cursorX > 0) {
                player.gridOn = false;
                player.isPlaying = false;
            } else {
                setPlayerAction(player, (byte) 29);
                player.ballX = 12000;
                player.timeLeft = -1172;
                if (player.cursorX <= 0) {
                    player.lastInput = 7;
                } else {
                    player.lastInput = 8;
                }
                return;
            }
        }

        // Each reaction below returns, so only the first matching rule applies, and their order
        // sets the priority.
        if (player.cursorX == 0) {
            player.timeLeft = -1562;
            player.ballX = 14000;
            player.lastInput = 7;
            setPlayerAction(player, (byte) 29);
            return;
        }

        if (player.roundCounter > 0) {
            if (skillEffect > 300) {
                player.timeLeft = -1172;
                player.ballX = 12000;
                setPlayerAction(player, (byte) 29);
                player.lastInput = 8;
                return;
            }
            player.timeLeft = -1172;
            player.ballX = 14000;
            setPlayerAction(player, (byte) 29);
            player.lastInput = 5;
            return;
        }

        // Also clears gridSize and sets startTime to 1, a value isStunned leaves in place.
        if (player.gridSize >= 32
                && hitStrength > 2) {
            player.timeLeft = -1172;
            player.ballX = 12000;
            setPlayerAction(player, (byte) 29);
            player.lastInput = 8;
            player.gridSize = 0;
            player.startTime = 1L;
            return;
        }

        if (hitStrength > 0
                && skillEffect > 500
                && skillEffect < 600) {
            player.timeLeft = -1172;
            player.ballX = 12000;
            setPlayerAction(player, (byte) 29);
            player.lastInput = 8;
            return;
        }

        if (hitStrength > 0
                && skillEffect > 200
                && skillEffect < 300) {
            player.timeLeft = -1719;
            player.ballX = 10000;
            player.lastInput = 6;
            setPlayerAction(player, (byte) 29);
            return;
        }

        if (isFinalState(player.parent)) {
            player.timeLeft = -1800;
        } else if (skillId < 12) {
            player.timeLeft = -1800;
        } else if (skillId < 16) {
            player.timeLeft = -2400;
        } else {
            player.timeLeft = -3000;
        }

        player.ballX = 0;
        player.cells[0].state = 0;
        player.cells[0].time = gameTime;
        // Two cells start at the player's centre. The second starts 100 later and is shifted 0..7
        // pixels: to the left when phase is 0, to the right otherwise.
        player.cells[0].x = player.speed + (player.tileMapC[0][2] >> 1);
        player.cells[0].y = boardTop + boardOffsetY - 10 - 10;
        player.cells[0].sprite = 7281;
        player.cells[0].frame = 0;
        player.cells[1].state = 0;
        player.cells[1].time = gameTime + 100L;
        player.cells[1].x = player.speed + (player.tileMapC[0][2] >> 1);
        if (player.phase == 0) {
            player.cells[1].x -= randomByte() & 7;
        } else {
            player.cells[1].x += randomByte() & 7;
        }
        player.cells[1].y = boardTop + boardOffsetY - 10 - 10;
        player.cells[1].sprite = 7281;
        player.cells[1].frame = 0;
        // Only positive hits fill the gauges of both players and choose action 28 or 27.
        if (hitStrength > 0) {
            addGauge(player, 2);
            addGauge(player.parent, 2);
            if (player.lastInput == 1) {
                setPlayerAction(player, (byte) 28);
            } else {
                setPlayerAction(player, (byte) 27);
            }
        }

        // This is set after setPlayerAction above, so that call still sees the previous lastInput.
        player.lastInput = 5;
        if (!isKeyMapped(player.rowIndex)) {
            player.soundOn = false;
        }
    }
}
