package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that draws the match HUD, banners, score tally, high score table and fighter
 * sprites.
 */
public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {

    private static int tickCounter;
    private static int rowHeight = 13;
    private static int titleSprite = 18;
    private static int subtitleSprite = 19;
    private static int footerSprite = 20;
    private static int iconSrcX = 0;
    private static int barSpacing = 20;
    private static int cellWidthX = 11;
    private static int cellHeight = 12;
    private static int designWidth = 240;

    // Width of one wide glyph in the small proportional font; also creates that font.
    private static byte charWidth = (byte) (GameScreen.smallFont = Font.getFont(64, 0, 8)).charWidth('\u597d');
    /**
     * Index 3 holds the measured wide-glyph width. Every font index used with these tables must
     * stay in 0..3.
     */
    private static byte[] charWidths = {3, 9, 6, charWidth};
    private static byte[] charHeights = {5, 8, 7, GameScreen.fontHeight};
    private static byte[] fontWidths = {5, 8, 7, GameScreen.fontHeight};

    private static char[][] charTable;

    private static byte[][] frameData;
    private static byte[][] frameOffsets;
    private static int[][] bankOffsets;
    private static int[][] enemyPos;
    private static int[][] animTiming;
    private static short[][][] frameData2;

    private static short[] moveFlagsA;
    SSF2 engine;

    private Graphics graphics;
    private long lastHitTime;

    private int frameTime;
    private long comboStart;
    private int comboScore;
    private int elapsedTicks;
    private int cameraZ;
    private boolean bonusMode;
    private boolean paused;
    private byte state;
    private byte fontIndex;
    private byte charSpacing;
    private byte lineHeight;
    private byte difficultyAlt;
    private byte bossPhase;
    private byte keyCodeD;
    private byte flags2;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long gameTime;
    private long frameDelta;
    MenuPanel items[];

    private Fighter playerA = new Fighter(this);
    private Fighter playerB = new Fighter(this);
    private int boardLeft;
    private int boardTop;
    private byte lastLevel;
    private int gameState;
    private int fadeStep;
    private long elapsed;
    private int viewHeight;
    private int bottomY;
    private int boardOffsetY;
    private int bossMaxHp;
    private int[] highScores = new int[5];
    private char[][] highScoreNames = new char[5][4];
    private int score;
    private int bonusA;
    private int bonusB;
    private byte[] keyCodes = {-1, -1};
    private boolean debugMode = false;
    private Image[] images2 = new Image[this.iconCount];
    private String[] strings;
    private String[] helpTexts;
    private String[] levelTextB;
    private boolean firstFrame = true;
    private int introStep = 0;
    protected String statusText;

    // Adds to the fighter's gauge, capped at 100.
    private static void addGauge(Fighter fighter, int amount) {
        fighter.gauge += amount;
        if (fighter.gauge > 100) {
            fighter.gauge = 100;
        }
    }

    /**
     * Y position for a HUD label. Label 6 ignores the state. States with bit 0x8000 or 0x2000
     * re-place labels 2, 3 and 5. Unknown labels, including 5 in other states, return 0.
     */
    private int getLabelX(short label) {
        if (label == 6) {
            return 0 + viewHeight / 4;
        }
        if ((gameState & 0x8000) != 0 || (gameState & 0x2000) != 0) {
            switch (label) {
                case 2:
                    return centerY - boardOffsetY / 2;
                case 3:
                    return centerY - boardOffsetY / 4 - 5 - lineHeight;
                case 5:
                    return centerY + boardOffsetY / 4 + 5;
                default:
                    break;
            }
        }
        switch (label) {
            case 0:
                return 2 + fontWidths[flags2];
            case 1:
                return 19;
            case 2:
                return centerY - (boardOffsetY >> 1);
            case 3:
                return 2;
            case 4:
                return 3 + fontWidths[flags2];
            default:
                return 0;
        }
    }

    private void drawHud() {
        int visualIndicatorX = 0;
        short leftBarX = (short) (centerX - 8);
        short rightBarX = (short) (centerX + 8);
        // Bar width fitting both screenWidth and bottomY. Each side gets half of what is left
        // after a 6 px margin and the 16 px centre gap, minus room for two cell icons. Shift binds
        // looser than minus, so 240 gives (218 >> 1) - 24 = 85.
        int clampedBarW = min((screenWidth - 6 - 16 >> 1) - (cellWidthX + 1 << 1), (bottomY - 6 - 16 >> 1) - (cellWidthX + 1 << 1));
        if (state != 6) {
            if ((gameState == 4103) || (gameState == 8)) {
                // The product is shifted down 16 bits, so enemyPos[0][2] acts as a 16.16 fraction
                // of 90 px. For example, 32768 lifts the text by 45.
                drawTrimmedStringSimple(strings[43], centerX, playerA.maxSpeed - (enemyPos[0][2] * 90 >> 16), difficultyAlt, 32);
                updateScrollPosition(true);
            }

            if (((gameState & 0x800) == 0) && ((gameState & 0x8000) == 0)) {
                visualIndicatorX = getLabelX((short) 0);

                drawImageRegion(4, leftBarX, visualIndicatorX, 16, 14, 0, 36, 0);

                // Name placement: at the board edges when the board is no wider than the screen.
                // Otherwise at the screen quarters when the bar cannot hold 7 glyphs. Otherwise
                // just outside the bars.
                if (bottomY <= screenWidth) {
                    drawCharsTerm(charTable[playerA.direction], boardLeft + 2, visualIndicatorX + 14 + 1, flags2, 16);
                    drawCharsTerm(charTable[playerB.direction], boardLeft + bottomY - 2, visualIndicatorX + 14 + 1, flags2, 64);
                } else if (clampedBarW < (charWidths[flags2] + 1) * 7) {
                    drawCharsTerm(charTable[playerA.direction], screenWidth / 4, visualIndicatorX + 14 + 1, flags2, 32);
                    drawCharsTerm(charTable[playerB.direction], screenWidth * 3 / 4, visualIndicatorX + 14 + 1, flags2, 32);
                } else {
                    drawCharsTerm(charTable[playerA.direction], leftBarX - clampedBarW, visualIndicatorX + 14 + 1 - 1, difficultyAlt, 16);
                    drawCharsTerm(charTable[playerB.direction], rightBarX + clampedBarW, visualIndicatorX + 14 + 1 - 1, difficultyAlt, 64);
                }

                if ((items[2].options[1].value != 0) && (!bonusMode)) {
                    drawGlyph('|', centerX - charSpacing / 2, visualIndicatorX + 14 + 3, fontIndex);
                } else if (bonusMode) {
                    // Shows the ticks as seconds, a quote mark and three digits. For example,
                    // 12345 reads 12"345.
                    drawTrimmedStringSimple(
                            new StringBuffer(String.valueOf(elapsedTicks / 1000)).toString() + "\"" + elapsedTicks % 1000 / 100 + elapsedTicks % 100 / 10 + elapsedTicks % 10, centerX,
                            visualIndicatorX + 14 + 3 + fontWidths[flags2], fontIndex, 32);
                } else {
                    // Two digits of elapsed in units of 10000 and 1000. For example, 47000 shows
                    // "47". It covers 0..99999.
                    drawGlyph((char) ('0' + elapsed / 10000L), centerX - charSpacing, visualIndicatorX + 14 + 3, fontIndex);
                    drawGlyph((char) ('0' + elapsed % 10000L / 1000L), centerX, visualIndicatorX + 14 + 3, fontIndex);
                }

                // The combo or hit banner slides in for 500 ms, stays, then slides out before 3000 ms.
                if ((gameTime - comboStart < 3000L) || (gameTime - lastHitTime < 3000L)) {
                    long comboT;
                    // The later of the two events picks the banner. On equal times the hit banner
                    // wins, because the test is strict.
                    if (comboStart > lastHitTime) {
                        comboT = comboStart;
                    } else {
                        comboT = lastHitTime;
                    }

                    // The slide distance uses the width of "1 " plus the label, not the real
                    // count. Longer counts therefore still start partly on screen.
                    int comboWidth = measureString(new StringBuffer("1 ").append(strings[46]).toString(), difficultyAlt, 16);

                    int comboTime;
                    if (gameTime - comboT < 500L) {
                        // Slide-in: x runs from -comboWidth (fully off the left edge) at 0 ms to
                        // 15 at 500 ms. With comboWidth 60, at 250 ms x = 75 * 250 / 500 - 60 =
                        // -22.
                        comboTime = (int) ((comboWidth + 15) * (gameTime - comboT) / 500L - comboWidth);
                    } else if (gameTime - comboT < 2500L) {
                        comboTime = 15;
                    } else {
                        // Mirror of the slide-in over 2500..3000 ms, ending back at -comboWidth.
                        comboTime = (int) ((comboWidth + 15) * (3000L - (gameTime - comboT)) / 500L - comboWidth);
                    }

                    if (comboStart > lastHitTime) {
                        // Each label is drawn twice at one spot, first with the 10027212 colour
                        // and then plainly. The plain pass lands on top, so the order matters.
                        drawTrimmedString(new StringBuffer(String.valueOf(frameTime)).append(" ").append(strings[46]).toString(), comboTime,
                                visualIndicatorX + 14 + 3 + 2 * lineHeight, difficultyAlt, 16, 10027212);

                        drawTrimmedStringSimple(new StringBuffer(String.valueOf(frameTime)).append(" ").append(strings[46]).toString(), comboTime,
                                visualIndicatorX + 14 + 3 + 2 * lineHeight, difficultyAlt, 16);

                        if (!bonusMode) {
                            drawTrimmedStringSimple(new StringBuffer(String.valueOf(comboScore)).append(" Points").toString(), comboTime,
                                    visualIndicatorX + 14 + 3 + 2 * lineHeight + keyCodeD + 1, flags2, 16);
                        }
                    } else {
                        drawTrimmedString(strings[48], comboTime, visualIndicatorX + 14 + 3 + 2 * lineHeight, difficultyAlt, 16, 10027212);

                        drawTrimmedStringSimple(strings[48], comboTime, visualIndicatorX + 14 + 3 + 2 * lineHeight, difficultyAlt, 16);

                        if (!bonusMode) {
                            drawTrimmedStringSimple("3000", comboTime, visualIndicatorX + 14 + 3 + 2 * lineHeight + keyCodeD + 1, flags2, 16);
                        }
                    }
                }

                // Orange bar backgrounds first, then a 1 px white frame. The frame leaves the
                // corners and the inner edges open.
                setDrawColor(240, 64, 0, true);
                drawBox(leftBarX - clampedBarW, visualIndicatorX + 3, clampedBarW, 8);
                drawBox(rightBarX, visualIndicatorX + 3, clampedBarW, 8);

                setDrawColor(240, 240, 240, true);
                drawLine(leftBarX - 1 - clampedBarW, visualIndicatorX + 3, leftBarX - 1 - clampedBarW, visualIndicatorX + 3 + 8 - 1);
                drawLine(leftBarX - clampedBarW, visualIndicatorX + 2, leftBarX - 1, visualIndicatorX + 2);
                drawLine(leftBarX - clampedBarW, visualIndicatorX + 3 + 8, leftBarX - 1, visualIndicatorX + 3 + 8);
                drawLine(rightBarX + clampedBarW, visualIndicatorX + 3, rightBarX + clampedBarW, visualIndicatorX + 3 + 8 - 1);
                drawLine(rightBarX, visualIndicatorX + 2, rightBarX + clampedBarW - 1, visualIndicatorX + 2);
                drawLine(rightBarX, visualIndicatorX + 3 + 8, rightBarX + clampedBarW - 1, visualIndicatorX + 3 + 8);

                setDrawColor(240, 216, 0, true);
                // Fill is (cursorX + cursorY) out of 96, so 96 fills the bar. The left bar grows
                // leftward from its inner edge. For example, width 85 with a sum of 48 fills 42
                // px.
                int fillW = clampedBarW * (playerA.cursorX + playerA.cursorY) / 96;
                drawBox(leftBarX - fillW, visualIndicatorX + 3, fillW, 8);
                drawBox(rightBarX, visualIndicatorX + 3, clampedBarW * (playerB.cursorX + playerB.cursorY) / 96, 8);

                // Cell icons fill from the outer slot inward on both sides. Counts above 2 still
                // show two.
                if (playerA.cellCount > 0) {
                    drawImageRegion(4, leftBarX - clampedBarW - 1 - 2 * (cellWidthX + 1), visualIndicatorX + 1, cellWidthX, cellHeight, 0, barSpacing, 0);
                }

                if (playerA.cellCount >= 2) {
                    drawImageRegion(4, leftBarX - clampedBarW - 1 - 1 * (cellWidthX + 1), visualIndicatorX + 1, cellWidthX, cellHeight, 0, barSpacing, 0);
                }

                if (playerB.cellCount > 0) {
                    drawImageRegion(4, rightBarX + clampedBarW + 2 + (cellWidthX + 1), visualIndicatorX + 1, cellWidthX, cellHeight, 0, barSpacing, 0);
                }
                if (playerB.cellCount >= 2) {
                    drawImageRegion(4, rightBarX + clampedBarW + 2, visualIndicatorX + 1, cellWidthX, cellHeight, 0, barSpacing, 0);
                }

                // Label 3 is 2 in normal layout. It is only non-positive when the 0x2000 layout
                // moves it.
                if ((getLabelX((short) 3) > 0) && !bonusMode) {
                    String scoreH;
                    // Once the score reaches the best entry, both corners show the current score.
                    // Otherwise the right corner shows the best.
                    if (score >= highScores[0]) {
                        scoreH = new StringBuffer(String.valueOf(score)).append(" ").toString();
                    } else {
                        scoreH = new StringBuffer().append(score).toString();
                    }

                    drawTrimmedStringSimple(scoreH, 2, getLabelX((short) 3), flags2, 16);

                    String scoreStr;
                    if (score < highScores[0]) {
                        scoreStr = new StringBuffer(" ").append(highScores[0]).toString();
                    } else {
                        scoreStr = new StringBuffer().append(score).toString();
                    }

                    // Right-aligned by measuring the text in the same font.
                    drawTrimmedStringSimple(scoreStr, screenWidth - measureString(scoreStr, flags2, 16), getLabelX((short) 3), flags2, 16);
                }
            }

            if (gameState == 128) {
                // Levels are shown counting from 1.
                drawTrimmedString(new StringBuffer(String.valueOf(strings[50])).append(" ").append(lastLevel + 1).toString(), centerX, centerY - 10, difficultyAlt,
                        32, 10027212);
                drawTrimmedStringSimple(new StringBuffer(String.valueOf(strings[50])).append(" ").append(lastLevel + 1).toString(), centerX, centerY - 10, difficultyAlt,
                        32);
            }

            if (gameState == 132) {
                drawTrimmedString(strings[51], centerX, centerY - 10, difficultyAlt, 32, 10027212);
                drawTrimmedStringSimple(strings[51], centerX, centerY - 10, difficultyAlt, 32);
            }

            if (gameState == 5) {
                drawTrimmedString(strings[53], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32, 10027212);
                drawTrimmedStringSimple(strings[53], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32);
            }

            // fadeStep 0..3 selects the message. Other values draw nothing here.
            if ((gameState == 6) || ((fadeStep != 0) && ((gameState == 271) || (gameState == 270)))) {
                if (fadeStep == 0) {
                    drawTrimmedString(new StringBuffer(String.valueOf(new String(charTable[playerA.direction]))).append(" ").append(strings[54]).toString(), centerX,
                            visualIndicatorX + 14 + 33, difficultyAlt, 32, 10027212);

                    drawTrimmedStringSimple(new StringBuffer(String.valueOf(new String(charTable[playerA.direction]))).append(" ").append(strings[54]).toString(), centerX,
                            visualIndicatorX + 14 + 33, difficultyAlt, 32);
                } else if (fadeStep == 1) {
                    drawTrimmedString(strings[55], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32, 10027212);
                    drawTrimmedStringSimple(strings[55], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32);
                } else if (fadeStep == 2) {
                    drawTrimmedString(strings[56], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32, 10027212);
                    drawTrimmedStringSimple(strings[56], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32);
                } else if (fadeStep == 3) {
                    drawTrimmedString(strings[57], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32, 10027212);
                    drawTrimmedStringSimple(strings[57], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32);
                }
            }

            if (gameState == 11) {
                drawTrimmedString(strings[58], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32, 10027212);
                drawTrimmedStringSimple(strings[58], centerX, visualIndicatorX + 14 + 33, difficultyAlt, 32);
            }

            // The tally shows only while fadeStep is 0.
            if (fadeStep == 0) {
                if (bonusMode) {
                    if ((gameState == 3) || (gameState == 12) || (gameState == 269) || (gameState == 271)) {
                        drawTrimmedStringSimple(
                                new StringBuffer(String.valueOf(elapsedTicks / 1000)).toString() + "\"" + elapsedTicks % 1000 / 100 + elapsedTicks % 100 / 10 + elapsedTicks % 10,
                                centerX + bossPhase, visualIndicatorX + 14 + 23, difficultyAlt, 32);
                        drawTrimmedStringSimple(
                                new StringBuffer(String.valueOf(cameraZ / 1000)).toString() + "\"" + cameraZ % 1000 / 100 + cameraZ % 100 / 10 + cameraZ % 10,
                                centerX + bossPhase, visualIndicatorX + 14 + 33, difficultyAlt, 32);
                    }
                } else {
                    if ((gameState == 3) || (gameState == 12) || (gameState == 269) || (gameState == 271)) {
                        // The bonusB row appears only when that option is 0. The total still adds
                        // bonusB.
                        if (items[2].options[1].value == 0) {
                            drawTrimmedString(strings[59], centerX - bossPhase, visualIndicatorX + 14 + 23, difficultyAlt, 64, 10027212);
                            drawTrimmedString(String.valueOf(bonusB), centerX + bossPhase, visualIndicatorX + 14 + 23, difficultyAlt, 16, 10027212);

                            drawTrimmedStringSimple(strings[59], centerX - bossPhase, visualIndicatorX + 14 + 23, difficultyAlt, 64);
                            drawTrimmedStringSimple(String.valueOf(bonusB), centerX + bossPhase, visualIndicatorX + 14 + 23, difficultyAlt, 16);
                        }
                        drawTrimmedString(strings[61], centerX - bossPhase, visualIndicatorX + 14 + 43, difficultyAlt, 64, 10027212);
                        drawTrimmedString(String.valueOf(bonusA), centerX + bossPhase, visualIndicatorX + 14 + 43, difficultyAlt, 16, 10027212);

                        drawTrimmedStringSimple(strings[61], centerX - bossPhase, visualIndicatorX + 14 + 43, difficultyAlt, 64);
                        drawTrimmedStringSimple(String.valueOf(bonusA), centerX + bossPhase, visualIndicatorX + 14 + 43, difficultyAlt, 16);
                    }
                    if ((gameState == 12) || (gameState == 269) || (gameState == 271)) {
                        drawTrimmedString(strings[44], centerX - bossPhase, visualIndicatorX + 14 + 63, difficultyAlt, 64, 10027212);
                        drawTrimmedString(String.valueOf(bonusB + bonusA), centerX + bossPhase, visualIndicatorX + 14 + 63, difficultyAlt, 16, 10027212);

                        drawTrimmedStringSimple(strings[44], centerX - bossPhase, visualIndicatorX + 14 + 63, difficultyAlt, 64);
                        drawTrimmedStringSimple(String.valueOf(bonusB + bonusA), centerX + bossPhase, visualIndicatorX + 14 + 63, difficultyAlt, 16);
                    }
                }
            }

            if ((gameState == 6409) || (gameState == 6154) || (gameState == 6423)) {
                // On the first frame pick one of two texts and measure its wrapped height.
                if (firstFrame) {
                    firstFrame = false;
                    // Chooses which of the two texts is shown until firstFrame is set again.
                    introStep = randomByte() % 2;
                    int boxWidth = screenWidth - (charWidth << 1);
                    if (fadeStep == 0) {
                        // The first pass runs at y 0 only to learn the wrapped text height.
                        bossMaxHp = drawWrappedChars(helpTexts[introStep], 5, 0, 5, 0, boxWidth, screenHeight, fontIndex, 16);
                    } else {
                        bossMaxHp = drawWrappedChars(levelTextB[introStep], 5, 0, 5, 0, boxWidth, screenHeight, fontIndex, 16);
                    }
                }

                int boxWidth = screenWidth - (charWidth << 1);
                // Places the text so it ends a third of the way into the board, never above y 5.
                // For example, boardTop 40, boardOffsetY 180 and height 50 give 50.
                int boxHeight = max(this.boardTop + boardOffsetY / 3 - bossMaxHp, 5);
                if (fadeStep == 0) {
                    drawWrappedChars(helpTexts[introStep], 5, boxHeight, 5, boxHeight, boxWidth, screenHeight, fontIndex, 16);
                } else {
                    drawWrappedChars(levelTextB[introStep], 5, boxHeight, 5, boxHeight, boxWidth, screenHeight, fontIndex, 16);
                }
            }
        }

        // The high score table is drawn even in state 6, which skips the HUD above.
        if ((state == 6) || (gameState == 26658) || (gameState == 26913) || (gameState == 26915)) {
            int menuStartY = this.boardTop;
            // The rows are a seventh of the board apart. The title is in row 1 and the five
            // entries are in rows 2..6.
            int menuOffsetX = boardOffsetY / 7;

            drawTrimmedStringSimple(strings[62], centerX, menuStartY + menuOffsetX - keyCodeD / 2, difficultyAlt, 32);
            // Labels sit (bossPhase + 1) * 6 left of centre. Names start (bossPhase + 1) * 2 left
            // of centre and scores start the same distance right of it.
            drawTrimmedStringSimple(strings[63], centerX - (bossPhase + 1) * 6, menuStartY + menuOffsetX * 2 - keyCodeD / 2, difficultyAlt, 16);
            drawTrimmedStringSimple(strings[64], centerX - (bossPhase + 1) * 6, menuStartY + menuOffsetX * 3 - keyCodeD / 2, difficultyAlt, 16);
            drawTrimmedStringSimple(strings[65], centerX - (bossPhase + 1) * 6, menuStartY + menuOffsetX * 4 - keyCodeD / 2, difficultyAlt, 16);
            drawTrimmedStringSimple(strings[66], centerX - (bossPhase + 1) * 6, menuStartY + menuOffsetX * 5 - keyCodeD / 2, difficultyAlt, 16);
            drawTrimmedStringSimple(strings[67], centerX - (bossPhase + 1) * 6, menuStartY + menuOffsetX * 6 - keyCodeD / 2, difficultyAlt, 16);

            drawCharsTerm(highScoreNames[0], centerX - (bossPhase + 1 << 1), menuStartY + menuOffsetX * 2 - keyCodeD / 2, difficultyAlt, 16);
            drawCharsTerm(highScoreNames[1], centerX - (bossPhase + 1 << 1), menuStartY + menuOffsetX * 3 - keyCodeD / 2, difficultyAlt, 16);
            drawCharsTerm(highScoreNames[2], centerX - (bossPhase + 1 << 1), menuStartY + menuOffsetX * 4 - keyCodeD / 2, difficultyAlt, 16);
            drawCharsTerm(highScoreNames[3], centerX - (bossPhase + 1 << 1), menuStartY + menuOffsetX * 5 - keyCodeD / 2, difficultyAlt, 16);
            drawCharsTerm(highScoreNames[4], centerX - (bossPhase + 1 << 1), menuStartY + menuOffsetX * 6 - keyCodeD / 2, difficultyAlt, 16);

            drawTrimmedStringSimple(String.valueOf(highScores[0]), centerX + (bossPhase + 1 << 1), menuStartY + menuOffsetX * 2 - keyCodeD / 2, difficultyAlt, 16);
            drawTrimmedStringSimple(String.valueOf(highScores[1]), centerX + (bossPhase + 1 << 1), menuStartY + menuOffsetX * 3 - keyCodeD / 2, difficultyAlt, 16);
            drawTrimmedStringSimple(String.valueOf(highScores[2]), centerX + (bossPhase + 1 << 1), menuStartY + menuOffsetX * 4 - keyCodeD / 2, difficultyAlt, 16);
            drawTrimmedStringSimple(String.valueOf(highScores[3]), centerX + (bossPhase + 1 << 1), menuStartY + menuOffsetX * 5 - keyCodeD / 2, difficultyAlt, 16);
            drawTrimmedStringSimple(String.valueOf(highScores[4]), centerX + (bossPhase + 1 << 1), menuStartY + menuOffsetX * 6 - keyCodeD / 2, difficultyAlt, 16);
        }
    }

    /**
     * A code of -1 leaves that corner empty. Other codes index images2.
     */
    private void setPieces(byte type1, byte type2) {
        keyCodes[0] = type1;
        keyCodes[1] = type2;
    }

    /**
     * Draws only in debug mode, with 2 px margins at the bottom corners.
     */
    private void drawPieces() {
        if (debugMode) {
            if (keyCodes[0] != -1) {
                graphics.drawImage(images2[keyCodes[0]], 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
            }

            if (keyCodes[1] != -1) {
                graphics.drawImage(images2[keyCodes[1]], screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Draws one fighter's layers, then advances their animations unless paused. A value of 127 in
     * streak, kills or a cell frame marks that animation as finished and not drawn. Frame rows of
     * frameData2 are passed as source x/y [0],[1], size [2],[3], x offset [4], y offset [5], and x
     * offset when mirrored [6].
     */
    private void drawUnit(Fighter parent) {

        // Fighters are hidden in any state with bit 0x2000. In states with bit 0x0200, only ready
        // fighters are drawn.
        if ((gameState & 0x2000) != 0) {
            return;
        }

        if (((gameState & 0x0200) != 0) && (!parent.ready)) {
            return;
        }
        if (parent.stats.streak < 127) {
            drawImageRegion(6, boardLeft + parent.stats.level + frameData2[parent.stats.deaths][parent.stats.streak][4],
                    parent.stats.xp + frameData2[parent.stats.deaths][parent.stats.streak][5], frameData2[parent.stats.deaths][parent.stats.streak][2],
                    frameData2[parent.stats.deaths][parent.stats.streak][3], frameData2[parent.stats.deaths][parent.stats.streak][0],
                    frameData2[parent.stats.deaths][parent.stats.streak][1], 0);
        }

        if (parent.metrics.kills < 127) {
            // Converts the 16.16 progress in deaths into a frame index over animTiming[gold][0]
            // frames. For example, deaths 32768 with 8 frames gives frame 4. Because progress
            // wraps before 65535, the index stays below the frame count.
            parent.metrics.kills = (parent.metrics.deaths * animTiming[parent.metrics.gold][0]) >> 16;

            int offs = 9;

            // Animations 23 and 24 take their image from base 15 instead of 9, plus spriteSet.
            if (parent.metrics.gold == 23 || parent.metrics.gold == 24) {
                offs = 15;
            }
            // Rank 0 draws unmirrored with offset [4]. Any other rank uses transform 1 with offset
            // [6], and the movement below runs the opposite way.
            if (parent.metrics.rank == 0) {
                drawImageRegion(offs + parent.spriteSet, boardLeft + parent.metrics.level + frameData2[parent.metrics.gold][parent.metrics.kills][4],
                        parent.metrics.xp + frameData2[parent.metrics.gold][parent.metrics.kills][5], frameData2[parent.metrics.gold][parent.metrics.kills][2],
                        frameData2[parent.metrics.gold][parent.metrics.kills][3], frameData2[parent.metrics.gold][parent.metrics.kills][0],
                        frameData2[parent.metrics.gold][parent.metrics.kills][1], 0);
            } else {
                drawImageRegion(offs + parent.spriteSet, boardLeft + parent.metrics.level + frameData2[parent.metrics.gold][parent.metrics.kills][6],
                        parent.metrics.xp + frameData2[parent.metrics.gold][parent.metrics.kills][5], frameData2[parent.metrics.gold][parent.metrics.kills][2],
                        frameData2[parent.metrics.gold][parent.metrics.kills][3], frameData2[parent.metrics.gold][parent.metrics.kills][0],
                        frameData2[parent.metrics.gold][parent.metrics.kills][1], 1);
            }
        }

        for (int j = 0; j < 3; j++) {
            if ((parent.cells[j].frame < 127) && (gameTime > parent.cells[j].startTime)) {
                drawImageRegion(6, boardLeft + parent.cells[j].offsetX + frameData2[11][parent.cells[j].frame][4],
                        parent.cells[j].offsetY + frameData2[11][parent.cells[j].frame][5], frameData2[11][parent.cells[j].frame][2], frameData2[11][parent.cells[j].frame][3],
                        frameData2[11][parent.cells[j].frame][0], frameData2[11][parent.cells[j].frame][1], 0);
            }
        }

        if (isStunned(parent)) {
            if (gameState == 1153) {
                for (int j = 0; j < 3; j++) {
                    int offs = 0;

                    if (parent.history[j] > 10) {
                        offs = 1;
                    }

                    if (parent.phase == 0) {
                        // Same 16.16 scaling of 90 px as the banner height, here taken from
                        // bankOffsets.
                        drawImageRegion(6, boardLeft + parent.speed + frameOffsets[parent.history[j]][0],
                                parent.maxSpeed - (bankOffsets[parent.direction][1] * 90 >> 16) + frameOffsets[parent.history[j]][1] - 10, frameData2[12][offs][2], frameData2[12][offs][3],
                                frameData2[12][offs][0], frameData2[12][offs][1], 0);
                    } else {
                        // Mirrored placement measures from the right edge of the fighter width
                        // frameData[direction][2], minus the item width.
                        drawImageRegion(6, boardLeft + parent.speed + frameData[parent.direction][2] - frameOffsets[parent.history[j]][0] - frameData2[12][offs][2],
                                parent.maxSpeed - (bankOffsets[parent.direction][1] * 90 >> 16) + frameOffsets[parent.history[j]][1] - 10, frameData2[12][offs][2], frameData2[12][offs][3],
                                frameData2[12][offs][0], frameData2[12][offs][1], 0);
                    }
                }
            }
        }

        // The 12x9 marker is centred over the fighter and sits 13 px above colIndex. It shows only
        // for a ready fighter facing the same direction as its parent with cursorX above 0.
        if ((parent.ready) && (parent.direction == parent.parent.direction) && ((gameState & 0x0200) == 0) && (parent.cursorX > 0)) {
            drawImageRegion(4, boardLeft + parent.speed + frameData[parent.direction][2] / 2 - 6, parent.colIndex - 9 - 4, 12, 9, 67, 0, 0);
        }

        // When paused, everything above is still drawn but no animation state advances.
        if (paused) {
            return;
        }

        if (parent.stats.streak < 127) {
            // streak counts up to bestStreak and then parks at 127.
            parent.stats.streak++;

            if (parent.stats.streak >= parent.stats.bestStreak) {
                parent.stats.streak = 127;
            }
        }

        if (parent.metrics.kills < 127) {
            parent.metrics.deaths += scaledDelta(animTiming[parent.metrics.gold][1], animTiming[parent.metrics.gold][0]);

            // Progress wraps just short of 1.0 in 16.16. Animation 6 always chains into animation
            // 7 from its first frame. Any other animation stops (kills = 127) when its
            // animTiming[...][2] is 0 and otherwise loops from frame 0.
            if (parent.metrics.deaths >= 65534) {
                parent.metrics.deaths = 0;
                if (parent.metrics.gold == 6) {
                    parent.metrics.gold = 7;
                    parent.metrics.kills = 0;
                    parent.metrics.deaths = 0;
                } else if (animTiming[parent.metrics.gold][2] == 0) {
                    parent.metrics.kills = 127;
                }
            }
        }

        if (parent.metrics.kills < 127) {
            if (parent.metrics.rank == 0) {
                // Speed is scaled by frameDelta / 64, so the step follows frame time. For example,
                // bonus 4 with frameDelta 32 moves 2.
                parent.metrics.bestStreak = (int) (parent.metrics.bestStreak + ((parent.metrics.bonus * frameDelta) >> 6));
            } else {
                parent.metrics.bestStreak = (int) (parent.metrics.bestStreak - ((parent.metrics.bonus * frameDelta) >> 6));
            }

            // The effect ends once it leaves the board on either side. Otherwise unlocked keeps
            // the x of its frame centre.
            if (parent.metrics.level >= bottomY) {
                parent.metrics.kills = 127;
            } else if (parent.metrics.level + frameData2[parent.metrics.gold][parent.metrics.kills][2] <= 0) {
                parent.metrics.kills = 127;
            } else {
                parent.metrics.unlocked = parent.metrics.level
                        + (parent.metrics.rank == 0 ? frameData2[parent.metrics.gold][parent.metrics.kills][4] : frameData2[parent.metrics.gold][parent.metrics.kills][6])
                        + frameData2[parent.metrics.gold][parent.metrics.kills][2] / 2;
            }
        }

        for (int j = 0; j < 3; j++) {
            if ((parent.cells[j].frame < 127) && (gameTime > parent.cells[j].startTime)) {
                parent.cells[j].frame++;

                // Cell effects use animation row 11 and finish after animTiming[11][0] frames.
                // They start only after their startTime.
                if (parent.cells[j].frame >= animTiming[11][0]) {
                    parent.cells[j].frame = 127;
                }

                parent.cells[j].accum += (int) ((parent.cells[j].step * frameDelta) >> 6);
            }
        }

        // The history counters cycle 0..19 whenever the fighter is stunned, even outside state
        // 1153 where they are drawn. Counters above 10 switch to the second frame of row 12.
        if (isStunned(parent)) {
            for (int j = 0; j < 3; j++) {
                parent.history[j]++;

                if (parent.history[j] >= 20) {
                    parent.history[j] = 0;
                }
            }
            return;
        }
    }

}
