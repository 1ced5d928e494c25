package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {
    private static String version = "v1.0.0";
    private static int frameCounter;
    private static int tickCounter;
    private static int keyFire = 13;
    private static int keySelect = 14;
    private static int ACTION_DEATH = 15;
    private static int actionLeft = 16;
    private static int actionDown = 18;
    private static int actionUp = 19;
    private static int bottomLimit = 20;
    private static int ACTION_IDLE = 0;
    private static int barSpacing = 20;
    private static int cellWidthX = 11;
    private static int cellHeight = 12;
    private static int maxHeight = 240;
    private static Font font;
    /**
     * Proportional, plain, small system font. The last width entry is measured from one glyph of
     * it, and the last height entry is its line height.
     */
    private static byte charWidth = (byte) (font = Font.getFont(64, 0, 8)).charWidth('\u597d');
    private static byte fontHeight = (byte) font.getHeight();
    private static byte[] charWidths = {3, 9, 6, charWidth};
    private static byte[] charHeights = {5, 8, 7, fontHeight};
    private static byte[] fontWidths = {5, 8, 7, fontHeight};
    private static byte[] flags;
    private static short[] fontOffsets;
    private static short[][] tileMap;
    private String[] characterNames = {"\u9686", "\u6625\u4e3d", "\u7eb3\u4ec0", "\u80af", "\u6c99\u76d6\u7279", "\u8c6a\u9b3c"};
    private static char[][] charTable;
    private static int[] counterTable;
    private static byte[] extraBytes;
    private static byte[][] frameData;
    private static short[][] spriteFrames;
    private static byte[][] frameOffsets;
    private static int[][] bankOffsets;
    private static int[] bankSizes;
    private static int[][] enemyPos;
    private static int[][] bulletPos;
    private static short[][] animFrames;
    private static short[][][] frameData2;
    private static short[] bufferSizes;
    private static short[] moveFlagsA;
    private static short[] moveFlagsB;
    SSF2 engine;
    private Graphics graphics;
    private int[] comboCounts = new int[6];
    private int[] indexToSlot = new int[6];
    private Projectile[] effects = new Projectile[20];
    private int effectCount;
    private long lastHitTime;
    private long lastInputTime;
    private int elapsedTicks;
    private boolean bonusMode;
    private byte phase;
    private byte gameOverFlag;
    private int screenWidth;
    private int screenHeight;
    private long frameDelta;
    private int currentKey;
    private int currentInput;
    private boolean hasSave;
    MenuPanel[] items;
    private byte activeLane;
    private long blinkStart;
    private boolean[] achieved;
    private boolean[] enabledSlots;
    private int comboCount2;
    private byte difficulty;
    private Fighter playerA = new Fighter(this);
    private Fighter playerB = new Fighter(this);
    private byte collisionFlag;
    private int boardLeft;
    private int boardTop;
    private byte lastLevel;
    private int gameState;
    private int actionCode;
    private int fadeStep;
    private long elapsed;
    private int cameraX;
    private int cameraY;
    private int viewWidth;
    private int viewHeight;
    private int bottomY;
    private int boardOffsetY;
    private int scaleWidth;
    private int pickupCount;
    private boolean actionPressed;
    private boolean hasBoss;
    private boolean fieldsReady;
    private int bonusA;
    private int bonusB;
    private boolean dirty;
    private boolean demoMode = false;
    protected String statusText;
    private Image overlayImage;
    private byte difficulty2;
    private boolean canFire;
    private static int difficultyLevel;
    private Image[] charImages;
    private Image[] enemyImages;
    private Image bannerImage;
    private Image cursorImage;
    private int[] choices;
    private byte[] alignments;
    private int mapSize;
    private static String[] characterNames3;
    private int[][] layout;
    private boolean exitOnFinish;

    /**
     * Records a requested phase and action code and always returns true. The switch itself happens
     * in loadAndStart, which reads gameOverFlag and actionCode.
     */
    final boolean changeState(byte phase, int code) {
        dirty = false;
        if (this.phase != 4) {
            // Leaving any phase other than 4 clears the pieces.
            setPieces((byte) -1, (byte) -1);
        }

        // Returning to phase 1 from 2 or 3 restarts at lane 0.
        if (phase == 1 && (this.phase == 3 || this.phase == 2)) {
            activeLane = 0;
            exitOnFinish = false;
        }

        if (phase == 3 || phase == 1 || phase == 2 || phase == 6) {
            showMessage(0);
        }

        byte prevPhase = this.phase;
        // Code 25 clears columns 2 and 3 of every enabled grid slot, resets both fighters and
        // drops the overlay.
        if (code == 25) {
            difficulty2 = 0;

            for (int x = 0; x < 6; x++) {
                if (layout[x][0] == 1) {
                    layout[x][2] = 0;
                    layout[x][3] = 0;
                }
            }

            playerB.turnState = 1;
            resetTurnState();
            resetPlayers();
            overlayImage = null;
            canFire = false;
        }

        if (phase == 3 && bonusMode) {
            playerA.direction = -1;
        }

        // Sound keeps playing only when bit 8192 is set in the new code or in the current
        // gameState.
        if ((code & 8192) == 0 && (gameState & 8192) == 0) {
            stopSound();
        }

        switch (code) {
            case 278:
                // Relies on choices already being filled, which resetTurnState or chooseOpponent
                // provide.
                layout[choices[1]][3] = 1;
                break;
            default:
                break;
        }

        this.gameOverFlag = phase;
        actionCode = code;
        return true;
    }

    /**
     * Clears stun, air state, hitstun and combo hits on both fighters, leaving positions and
     * health alone.
     */
    private void resetPlayers() {
        playerA.stunned = false;
        playerA.airborne = false;
        playerA.hitstun = 0;
        playerA.comboHits = 0;
        playerB.stunned = false;
        playerB.airborne = false;
        playerB.hitstun = 0;
        playerB.comboHits = 0;
    }

    /**
     * Applies the phase stored in gameOverFlag. phase is 0 while loading, and gameState takes the
     * pending action code before any branch reads it.
     */
    private boolean loadAndStart() {
        InputStream stream = null;
        DataInputStream dataStream = null;
        int row = 0;
        int col = 0;
        byte indexA = this.phase;
        this.phase = 0;
        this.gameState = actionCode;
        fieldsReady = true;
        currentInput = 0;
        currentKey = 0;
        cameraX = 0;
        cameraY = 0;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        if (gameOverFlag == 3) {
            // Fighter images from the match are released before the select-screen icons load.
            releaseImage(7);
            releaseImage(11);
            releaseImage(8);
            showMessage(33);
            // Icons load once per screen instance. A slot whose image fails stays null in
            // charImages, and disabled slots are never loaded.
            if (charImages == null) {
                charImages = new Image[mapSize];
                enemyImages = new Image[mapSize];

                for (int i = 0; i < mapSize; ++i) {
                    if (enabledSlots[i]) {
                        loadGreyIcon(i);
                        try {
                            charImages[i] = Image.createImage("/0/" + characterNames3[i] + "/icon.png");
                        } catch (Exception e) {
                            System.out.println("Error creating icon: " + characterNames3[i]);
                        }
                    }
                }
            }

            if (bannerImage == null) {
                try {
                    bannerImage = Image.createImage("/0/Random_Select_Icon.png");
                } catch (Exception e) {
                    System.out.println("Error creating random select icon image");
                }
            }

            if (cursorImage == null) {
                try {
                    cursorImage = Image.createImage("/0/Select_Character_Cursor.png");
                } catch (Exception e) {
                    System.out.println("Error creating random select icon image");
                }
            }

            if (choices == null) {
                resetTurnState();
            }

            showMessage(66);
            comboCount2 = 0;
            pickupCount = 0;
            actionPressed = false;
            hasBoss = true;
            showMessage(100);
        } else if (gameOverFlag == 1) {
            // Phase 1 restarts its fade and help text, and demo mode sets the pieces to 0 and 1.
            fadeStep = 0;
            loadHelpText();
            showMessage(100);
            if (demoMode) {
                setPieces((byte) 0, (byte) 1);
            }
        } else if (gameOverFlag == 4) {
            if (!loadImage(14, "capcom_logo")) {
                return false;
            }

            // The blink timer starts when the logo is shown.
            blinkStart = System.currentTimeMillis();
            comboCount2 = 0;
        } else if (gameOverFlag == 2) {
            lastInputTime = 0L;
            lastHitTime = 0L;
            difficulty = playerB.direction;
            boardOffsetY = maxHeight;
            // (screenWidth - bottomY) >> 1 centres a board bottomY wide. A 240 screen with bottomY
            // 176 gives 32.
            boardLeft = screenWidth - bottomY >> 1;
            boardTop = getLabelX((short) 2);

            // First fighter: the range and timing tables are skipped
            try {
                stream = this.getClass().getResourceAsStream("/0/" + characterNames3[playerA.direction] + "/" + characterNames3[playerA.direction] + ".bin");
                dataStream = new DataInputStream(stream);
                // Column 6 of the tileMap row is the byte offset of this fighter's tables in its
                // .bin file. Columns 0 to 5 are the row counts of the six tables, read in this
                // order.
                dataStream.skipBytes(tileMap[playerA.direction][6]);

                for (row = 0; row < tileMap[playerA.direction][0]; ++row) {
                    for (col = 0; col < 9; ++col) {
                        playerA.animData[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerA.direction][1]; ++row) {
                    for (col = 0; col < 5; ++col) {
                        short value = dataStream.readShort();
                        playerA.attackData[row][col] = value;
                    }
                }

                for (row = 0; row < tileMap[playerA.direction][2]; ++row) {
                    for (col = 0; col < 7; ++col) {
                        playerA.moveData[row][col] = dataStream.readShort();
                    }
                }

                // Tables 3 and 4 are not kept for this fighter, but their bytes must still be
                // passed over so the hitbox table lines up. Rows times 5 shorts times 2 bytes: 3
                // rows skip 30 bytes. Multiplication binds tighter than the shift.
                dataStream.skip(tileMap[playerA.direction][3] * 5 << 1);
                // Rows times 6 shorts times 2 bytes: 4 rows skip 48 bytes.
                dataStream.skip(tileMap[playerA.direction][4] * 6 << 1);
                // Sized from the table count on every load. The second fighter's arrays are filled
                // in place, so they must already hold enough rows. Otherwise the index error lands
                // in the catch and the load returns false.
                playerA.hitboxData = new byte[tileMap[playerA.direction][5]][4];

                for (row = 0; row < tileMap[playerA.direction][5]; ++row) {
                    for (col = 0; col < 4; ++col) {
                        playerA.hitboxData[row][col] = dataStream.readByte();
                    }
                }
            } catch (Exception e) {
                // A missing resource (null stream), a short file or any index error ends here. The
                // phase stays 0 and gameOverFlag keeps the requested phase.
                return false;
            } finally {
                try {
                    if (dataStream != null) {
                        dataStream.close();
                    }

                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }

            loadLevelText(true);
            showMessage(10);

            // Second fighter: all tables are read
            try {
                stream = this.getClass().getResourceAsStream("/0/" + characterNames3[playerB.direction] + "/" + characterNames3[playerB.direction] + ".bin");
                dataStream = new DataInputStream(stream);
                dataStream.skipBytes(tileMap[playerB.direction][6]);

                for (row = 0; row < tileMap[playerB.direction][0]; ++row) {
                    for (col = 0; col < 9; ++col) {
                        playerB.animData[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][1]; ++row) {
                    for (col = 0; col < 5; ++col) {
                        short value;
                        // Only this fighter's attack values are adjusted: -1 is stored as 255 and
                        // -200 as 56. Values below -256 stay negative.
                        if ((value = dataStream.readShort()) < 0) {
                            value += 256;
                        }

                        playerB.attackData[row][col] = value;
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][2]; ++row) {
                    for (col = 0; col < 7; ++col) {
                        playerB.moveData[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][3]; ++row) {
                    for (col = 0; col < 5; ++col) {
                        playerB.rangeData[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][4]; ++row) {
                    for (col = 0; col < 6; ++col) {
                        playerB.timings[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][5]; ++row) {
                    for (col = 0; col < 4; ++col) {
                        playerB.hitboxData[row][col] = dataStream.readByte();
                    }
                }
            } catch (Exception e) {
                // Same failure rule as the first fighter. Images are not loaded yet for this
                // phase.
                return false;
            } finally {
                try {
                    if (dataStream != null) {
                        dataStream.close();
                    }

                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }

            loadLevelText(false);
            showMessage(20);
            showMessage(30);
            showMessage(40);
            if (!loadImage(6, "gn_common")) {
                return false;
            }

            showMessage(50);
            String charNameA = characterNames3[playerA.direction];
            String imgCharPathA = charNameA + "/" + "ch_" + charNameA;
            if (!loadImage(7, imgCharPathA)) {
                return false;
            }

            String charNameB = characterNames3[playerB.direction];
            String imgCharPathB = charNameB + "/" + "ch_" + charNameB;
            showMessage(60);
            if (!loadImage(8, imgCharPathB)) {
                return false;
            }

            showMessage(70);
            // Shared by both fighters: an unmatched index keeps the previous path
            String imgPath = "";
            switch (playerA.direction) {
                case 0:
                case 3:
                case 5:
                    imgPath = characterNames3[0] + "/" + "gn_" + characterNames3[0];
                    break;
                case 1:
                    imgPath = characterNames3[1] + "/" + "gn_" + characterNames3[1];
                    break;
                case 2:
                    imgPath = characterNames3[2] + "/" + "gn_" + characterNames3[2];
                    break;
                case 4:
                    imgPath = characterNames3[4] + "/" + "gn_" + characterNames3[4];
                    break;
                default:
                    break;
            }

            // Column 0 of spriteFrames decides whether the shared gn_ image is needed at all.
            if (spriteFrames[playerA.direction][0] != 0 &&
                    !loadImage(9, imgPath)) {
                return false;
            }

            switch (playerB.direction) {
                case 0:
                case 3:
                case 5:
                    imgPath = characterNames3[0] + "/" + "gn_" + characterNames3[0];
                    break;
                case 1:
                    imgPath = characterNames3[1] + "/" + "gn_" + characterNames3[1];
                    break;
                case 2:
                    imgPath = characterNames3[2] + "/" + "gn_" + characterNames3[2];
                    break;
                case 4:
                    imgPath = characterNames3[4] + "/" + "gn_" + characterNames3[4];
                    break;
                default:
                    break;
            }

            if (spriteFrames[playerB.direction][0] != 0 &&
                    !loadImage(10, imgPath)) {
                return false;
            }

            showMessage(80);
            byte expIndexA = playerA.direction;
            String imgExpPath = characterNames3[0] + "/" + "ex_" + characterNames3[0];
            if (spriteFrames[playerA.direction][2] != 0 &&
                    !loadImage(15, imgExpPath)) {
                return false;
            }

            if (spriteFrames[playerB.direction][2] != 0 &&
                    !loadImage(16, imgExpPath)) {
                return false;
            }

            showMessage(90);
            collisionFlag = 0;
            // Only 4103 clears lastLevel and the pending hits and starts sound 8. 400 and 34715
            // also refresh the cursor, 26913 and 19884 only reset pickup state, and other codes
            // change nothing here.
            if (gameState == 4103) {
                lastLevel = 0;
                playerA.pendingHit = 0;
                playerB.pendingHit = 0;
                playSound(8, 1);
            } else if (gameState != 400 && this.gameState != 34715) {
                if (gameState == 26913) {
                    pickupCount = 0;
                    actionPressed = false;
                    hasBoss = true;
                } else if (gameState == 19884) {
                    pickupCount = 0;
                    actionPressed = false;
                    hasBoss = true;
                }
            } else {
                pickupCount = 0;
                actionPressed = false;
                hasBoss = true;
                byte opponentIndex = difficulty;
                refreshCursor();
            }

            if (bonusMode) {
                elapsedTicks = 0;
            }

            // elapsed is 99999 when this menu slot's flag is 0, and -1 otherwise.
            if (items[2].slots[1].flag == 0) {
                elapsed = 99999L;
            } else {
                elapsed = -1L;
            }

            bonusA = 0;
            bonusB = 0;
            int width = screenWidth;
            playerA.attackTimer = 0;
            playerA.attackStep = 0;
            playerA.moveTimer = 0;
            playerA.jumpCounter = 0;
            playerA.lastMove = 0;
            playerA.height = 0;
            // Sprite width is the first bank offset divided by 256. 8192 gives 32, so on a 240
            // screen the first fighter starts at 60 - 16 = 44 before scaling.
            int spriteWidth = bankOffsets[playerA.direction][0] / 256;
            playerA.screenX = screenWidth / 4 - spriteWidth / 2;
            // Screen and world coordinates convert through scaleWidth / bottomY. bottomY must be
            // nonzero, and integer division can make worldX differ slightly from the unscaled x.
            playerA.screenX = playerA.screenX * scaleWidth / bottomY;
            // height was just set to 0, so the fixed-point term is 0 and the fighter stands 10
            // above the board bottom.
            playerA.screenY = boardTop + boardOffsetY - 10 - (playerA.height * 90 >> 16);
            playerA.worldX = playerA.screenX * bottomY / scaleWidth;
            playerA.velocityX = 0;
            playerA.velocityY = 0;
            playerA.facing = 0;
            playerA.hitCount = 0;
            playerA.blockCount = 0;
            playerA.comboTimer = 0;
            playerA.health = 96;
            playerA.stateTimer = 0;
            playerA.healthBar.value = 0;
            playerA.healthBar.target = 0;
            playerA.healthBar.frame = 0;
            playerA.healthBar.timer = 0;
            playerA.healthBar.alpha = 127;
            playerA.healthBar.step = 0;
            playerA.healthBar.delay = 0;
            playerA.healthBar.active = false;
            playerA.energyBar.value = 0;
            playerA.energyBar.target = 0;
            playerA.energyBar.side = 0;
            playerA.energyBar.alpha = 127;
            playerA.energyBar.frame = 0;
            playerA.energyBar.timer = 0;
            playerA.energyBar.step = 0;
            playerA.energyBar.delay = 0;

            for (row = 0; row < 3; ++row) {
                playerA.hitZones[row].x = 0;
                playerA.hitZones[row].y = 0;
                playerA.hitZones[row].alpha = 127;
                playerA.hitZones[row].frame = 0;
                playerA.hitZones[row].step = 0;
                playerA.hitZones[row].startTime = 0L;
            }

            playerA.lastFacing = playerA.facing;
            // Each fighter points at the other. Collision and AI code reached through opponent
            // depend on both links.
            playerA.opponent = playerB;
            playerA.lastAttackTime = 0L;
            playerA.attackCount = 0;
            playerA.nextActionTime = 0L;
            playerA.hitFrames[0] = 0;
            // The three hit frames start 7 apart.
            playerA.hitFrames[1] = 7;
            playerA.hitFrames[2] = 14;
            playerA.animTime = 0L;
            playerA.alpha = 127;
            playerA.isPlayer = false;
            // The first fighter is player-controlled only under gameState 51101 or 19884. The
            // second always is.
            if (gameState == 51101) {
                playerA.isPlayer = true;
            }

            playerA.grounded = false;
            playerA.falling = false;
            playerA.crouching = false;
            playerA.blocking = false;
            playerA.attacking = false;
            playerA.invincible = false;
            playerA.dizzy = false;
            playerA.canMove = true;
            playerA.canAttack = true;
            playerA.canJump = false;
            playerA.canBlock = false;
            playerA.canThrow = false;
            playerA.hasFocus = false;
            playerA.visible = false;
            playerA.gotHit = false;
            playerA.mirrored = false;
            playerA.facingLeft = false;
            playerA.hitStreak = 0;
            int stateBefore = gameState;
            playerB.attackTimer = 0;
            playerB.attackStep = 0;
            playerB.moveTimer = 0;
            playerB.jumpCounter = 0;
            playerB.lastMove = 0;
            playerB.height = 0;
            // Three quarters of the width, with no sprite-width offset: 240 gives 180.
            playerB.screenX = screenWidth / 4 * 3;
            playerB.screenX = playerB.screenX * scaleWidth / bottomY;
            playerB.screenY = boardTop + boardOffsetY - 10 - (playerB.height * 90 >> 16);
            playerB.worldX = playerB.screenX * bottomY / scaleWidth;
            playerB.velocityX = 0;
            playerB.velocityY = 0;
            playerB.facing = 1;
            playerB.hitCount = 0;
            playerB.blockCount = 0;
            playerB.comboTimer = 0;
            playerB.health = 96;
            playerB.stateTimer = 0;
            playerB.healthBar.value = 0;
            playerB.healthBar.target = 0;
            playerB.healthBar.frame = 0;
            playerB.healthBar.timer = 0;
            playerB.healthBar.alpha = 127;
            playerB.healthBar.step = 0;
            playerB.healthBar.delay = 0;
            playerB.healthBar.active = false;
            playerB.energyBar.value = 0;
            playerB.energyBar.target = 0;
            playerB.energyBar.alpha = 127;
            playerB.energyBar.side = 1;
            playerB.energyBar.frame = 0;
            playerB.energyBar.timer = 0;
            playerB.energyBar.step = 0;
            playerB.energyBar.delay = 0;

            for (row = 0; row < 3; ++row) {
                playerB.hitZones[row].x = 0;
                playerB.hitZones[row].y = 0;
                playerB.hitZones[row].alpha = 127;
                playerB.hitZones[row].frame = 0;
                playerB.hitZones[row].step = 0;
                playerB.hitZones[row].startTime = 0L;
            }

            playerB.lastFacing = playerB.facing;
            playerB.opponent = playerA;
            playerB.lastAttackTime = 0L;
            playerB.attackCount = 0;
            playerB.nextActionTime = 0L;
            playerB.hitFrames[0] = 0;
            playerB.hitFrames[1] = 7;
            playerB.hitFrames[2] = 14;
            playerB.animTime = 0L;
            playerB.alpha = 127;
            playerB.isPlayer = true;
            playerB.grounded = false;
            playerB.falling = false;
            playerB.crouching = false;
            playerB.blocking = false;
            playerB.attacking = false;
            playerB.invincible = false;
            playerB.dizzy = false;
            playerB.canMove = true;
            playerB.canAttack = true;
            playerB.canJump = false;
            playerB.canBlock = false;
            playerB.canThrow = false;
            playerB.hasFocus = false;
            playerB.visible = false;
            playerB.gotHit = false;
            playerB.mirrored = false;
            playerB.facingLeft = false;
            playerB.hitStreak = 0;
            hasSave = true;
            blinkStart = System.currentTimeMillis();
            playerB.stunned = false;
            playerB.airborne = false;
            playerB.hitstun = 0;
            playerB.comboHits = 0;
            if (this.gameState == 19884) {
                playerA.isPlayer = true;
            }

            showMessage(100);
            // Phase 2 returns here instead of reaching the common tail, so it repeats the handoff.
            // The requested phase becomes current and 5 marks that no request is pending.
            this.phase = gameOverFlag;
            gameOverFlag = 5;
            return true;
        } else if (gameOverFlag == 6) {
            difficulty = playerB.direction;
            if (this.gameState != 34715) {
                // Never less than 192, except that 34715 fixes it at 192. A 320 screen gives 320
                // and a 160 screen gives 192.
                boardOffsetY = max(screenHeight, 192);
            } else {
                boardOffsetY = 192;
            }

            boardLeft = screenWidth - bottomY >> 1;
            boardTop = getLabelX((short) 2);
            showMessage(20);
            showMessage(100);
            pickupCount = 0;
            actionPressed = false;
            hasBoss = true;
        }

        this.phase = gameOverFlag;
        gameOverFlag = 5;
        return true;
    }

    /**
     * Scales value by frameDelta / 64 and clamps the result to 1 .. 65536 / divisor + 1. For
     * example, value 32 and frameDelta 100 give 3200 >> 6 = 50, and divisor 1000 gives a limit of
     * 66, so the result is 50. The product is a long, so it cannot overflow before the shift. A
     * divisor of 0 throws ArithmeticException.
     */
    private int scaleFrameDelta(int value, int divisor) {
        int raw;
        int clamped = raw = (int) (value * frameDelta >> 6);
        int limit = 65536 / divisor + 1;
        int result = 1;
        int result2;
        return result2 = clamped <= 0 ? 1 : (clamped > limit ? limit : clamped);
    }

    /**
     * The bonus stage in phase 2 always reports 8. Otherwise this counts the enabled, not yet
     * achieved slots among the six.
     */
    private int countAvailable() {
        if (bonusMode && phase == 2) {
            return 8;
        } else {
            int count = 0;

            for (int slot = 0; slot < 6; ++slot) {
                if (enabledSlots[slot] && !achieved[slot]) {
                    ++count;
                }
            }

            return count;
        }
    }

    private void chooseOpponent() {
        int slot;
        if (difficulty2 == difficultyLevel) {
            slot = 5;
        } else {
            do {
                // Needs at least one enabled slot from 0 to 4 with layout column 2 at 0, or this
                // loop never ends. Slot 5 comes only from the difficulty match above.
                slot = randomByte() % mapSize;
            } while (slot == 5 || layout[slot][2] != 0 || !enabledSlots[slot]);
        }

        // choices[1] and the fighter's direction must agree, since the loader uses direction to
        // pick files.
        playerB.turnState = 1;
        choices[1] = slot;
        alignments[0] = 0;
        alignments[1] = 0;
        playerB.direction = (byte) slot;
    }

    /**
     * Column 0 marks an enabled slot. Columns 1 and 2 start at 0, and column 3 is zero from
     * allocation. enabledSlots must hold at least six entries.
     */
    private void initCharacterGrid() {
        mapSize = 6;
        layout = new int[6][4];

        for (int col = 0; col < 6; ++col) {
            if (enabledSlots[col]) {
                layout[col][0] = 1;
                layout[col][1] = 0;
                layout[col][2] = 0;
            } else {
                layout[col][0] = 0;
                layout[col][1] = 0;
                layout[col][2] = 0;
            }
        }

    }

    /**
     * On failure the grey icon slot stays null, and both the path and the exception are printed.
     */
    private void loadGreyIcon(int index) {
        try {
            enemyImages[index] = Image.createImage("/0/" + characterNames3[index] + "/icon_grey.png");
        } catch (Exception e) {
            String iconMessage = "Error creating icon: " + "/0/" + characterNames3[index] + "/icon_grey.png";
            System.out.println(iconMessage);
            String errorMessage = "Error: " + e;
            System.out.println(errorMessage);
        }

    }
}
