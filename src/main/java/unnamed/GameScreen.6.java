package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {
   private static String version = "v1.0.0";
   private static int frameCounter;
   private static int keyFire = 13;
   private static int keySelect = 14;
   private static int ACTION_DEATH = 15;
   private static int bottomLimit = 20;
   private static int ACTION_IDLE = 0;
   private static int barSpacing = 20;
   private static int cellHeight = 12;
   private static int maxHeight = 240;
   private static Font font;
   private static byte[] charWidths = {3, 9, 6, GameScreen.sequenceEndA};
   private static byte[] charHeights = {5, 8, 7, GameScreen.sequenceEndB};
   private static byte[] fontWidths = {5, 8, 7, GameScreen.sequenceEndB};
   private static byte[] flags;
   private static short[] fontOffsets;
   private static short[][] tileMap;
   private String[] characterNames = {"\u9686", "\u6625\u4e3d", "\u7eb3\u4ec0", "\u80af", "\u6c99\u76d6\u7279", "\u8c6a\u9b3c"};
   private static char[][] charTable;
   private static int[] counterTable;
   private static byte[] inputCodes;
   private static int[] durations;
   private static int[][] hitFlags;
   private static short[][][] frameBoxes;
   SSF2 engine;
   private Graphics graphics;
   private int[] indexToSlot = new int[6];
   private int menuIndex;
   private boolean confirmed;
   private long lastHitTime;
   private long lastInputTime;
   private int fps;
   private int frameTime;
   private int comboHits;
   private int comboCount;
   private long comboStart;
   private int comboScore;
   private boolean bonusMode;
   private int inputCooldown;
   private boolean running;
   private boolean paused;
   private boolean isRecording;
   private byte state;
   private byte phase;
   private byte fontIndex;
   private byte charSpacing;
   private byte lineHeight;
   private int screenWidth;
   private int centerX;
   private int screenHeight;
   private int centerY;
   private long gameTime;
   private long frameDelta;
   private long deltaTime;
   private int currentKey;
   private int currentInput;
   private int cursorMax;
   private boolean hasSave;
   private char[] textBuffer = new char[72];
   private int fpsTarget;
   MenuPanel[] items;
   private byte activeLane;
   private boolean needsRedraw;
   private boolean autoPlay;
   private long blinkStart;
   private boolean[] achieved;
   private boolean[] enabledSlots;
   private int comboCount2;
   private Fighter playerA = new Fighter(this);
   private Fighter playerB = new Fighter(this);
   private TimerState[] channels;
   private byte channelIndex;
   private byte collisionFlag;
   private int boardTop;
   private long freezeTimer;
   private int pauseCount;
   private int gameState;
   private int actionCode;
   private int fadeStep;
   private int viewWidth;
   private int viewHeight;
   private int boardOffsetY;
   private int pickupCount;
   private boolean actionPressed;
   private boolean hasBoss;
   private int bossHp;
   private int bossMaxHp;
   private boolean exitRequested;
   private boolean fieldsReady;
   /**
    * Five high-score rows of 4 characters each; the name editor draws the first three.
    */
   private char[][] highScoreNames = new char[5][4];
   private int score;
   private int finalScore;
   /**
    * Single-element arrays act as out parameters for resolveHit.
    */
   private int[] leftDamage = new int[1];
   private int[] leftKnockback = new int[1];
   private int[] leftStun = new int[1];
   private int[] leftHeight = new int[1];
   private int[] rightDamage = new int[1];
   private int[] rightKnockback = new int[1];
   private int[] rightStun = new int[1];
   private int[] rightHeight = new int[1];
   private long lastEventTime;
   private int frameCount = 0;
   private int frameTick = 0;
   private String[] strings;
   private String[] helpTexts;
   protected String statusText;
   private static BitmapFont imageBank;
   private SoundPlayer mediaPlayer;
   private Image backgroundTile;
   private Image overlayImage;
   private boolean bonusActive;
   private int bonusTimer;
   private byte difficulty2;
   private boolean canFire;
   private Dialog audioMenu;
   private int keyMask;
   private int lastKey;
   private static boolean audioReady;
   private static int rightEdgeX;
   private static int rightEdgeY;
   private int backgroundY;
   private long clockTime;
   private Image[] charImages;
   private Image[] enemyImages;
   private byte explosionType;
   private Image bannerImage;
   private Image cursorImage;
   private int[] choices;
   private int choiceDepth;
   private int randomChoice;
   private byte[] alignments;
   private int mapSize;
   private int[][] layout;
   private SpinnerMenu menu;
   private String[] menuItems;
   private static byte[] aiEnabled;

   /**
    * Tiles the whole screen with the background image and scrolls it down one pixel per call.
    */
   private void drawBackground() {
      if (this.backgroundTile == null) {
         try {
            this.backgroundTile = Image.createImage("/0/SFAlphaBackgroundTile.png");
         } catch (Exception e) {
            String message = new StringBuffer("Error trying to load SF Alpha Background Tile: ").append(e).toString();
            System.out.println(message);
         }

         // Starts one tile above the top, so the column always begins above the visible area.
         this.backgroundY = -this.backgroundTile.getHeight();
      }

      int tileWidth = this.backgroundTile.getWidth();
      int tileHeight = this.backgroundTile.getHeight();
      // The grid starts half a tile left, and two extra columns and rows cover partial tiles at
      // the edges. With screenWidth 240 and 32-pixel tiles there are 9 columns, covering x from
      // -16 to 272.
      int tileX = -(tileWidth / 2);
      int tileY = this.backgroundY;
      int columns = this.screenWidth / tileWidth + 2;
      int rows = this.screenHeight / tileHeight + 2;

      for(int column = 0; column < columns; ++column) {
         for(int row = 0; row < rows; ++row) {
            this.graphics.drawImage(this.backgroundTile, tileX, tileY, 20);
            tileY += tileHeight;
         }

         tileY = this.backgroundY;
         tileX += tileWidth;
      }

      // scroll the tiles down by one pixel each frame
      ++this.backgroundY;
      // backgroundY runs from -tileHeight to -1 and then wraps. A shift of one tile height looks
      // identical, so the scroll loops with no visible jump.
      if (this.backgroundY == 0) {
         this.backgroundY = -tileHeight;
      }

   }

   /**
    * True only while auto-play is on and more than pauseCount milliseconds of clockTime have
    * passed since blinkStart; with auto-play off it is always false.
    */
   private boolean isTimerExpired() {
      if (this.autoPlay && this.clockTime - this.blinkStart > this.pauseCount) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Always arms a window of 1000 ms, starting at the current clock.
    */
   private void startTimer(int delay) {
      this.autoPlay = true;
      this.blinkStart = this.clockTime;
      this.pauseCount = 1000;
   }

   private void handleMenuInput() {
      // Confirm is ignored for 500 ms after blinkStart, so a key still held from the previous
      // screen does not trigger it.
      boolean confirmPressed = (this.isCurrentKey(ACTION_DEATH) || this.isCurrentKey(keyFire) || this.isCurrentKey(6))
            && this.clockTime - this.blinkStart > 500L;
      boolean backPressed = this.isCurrentKey(keySelect);
      this.isCurrentKey(keyFire);
      this.isCurrentKey(keySelect);
      if (!confirmPressed && !backPressed) {
         if (this.isCurrentKey(9)) {
            ++this.menuIndex;
         } else if (this.isCurrentKey(3)) {
            --this.menuIndex;
         }
      } else {
         // Entry 1, or back, leaves to state 1 without confirming.
         if (this.menuIndex == 1 || backPressed) {
            this.confirmed = false;
            this.state = 1;
            return;
         }

         if (this.menuIndex == 0) {
            // If opening statusText succeeds, the application stops.
            if (this.openUrl(this.statusText)) {
               this.stop(true);
               return;
            }

            this.setPieces((byte)-1, (byte)1);
            this.actionCode = 98;
            this.setPieces((byte)1, 2);
            this.actionCode = 98;
            this.advanceFrame();
            return;
         }
      }

      // The menu has two entries, and the index wraps in both directions.
      if (this.menuIndex < 0) {
         this.menuIndex = 1;
      }

      if (this.menuIndex > 1) {
         this.menuIndex = 0;
      }

   }

   public final void run() {
      this.blinkStart = System.currentTimeMillis();

      while(this.running) {
         // Frames run only while this canvas is the display's current screen.
         if (this.engine.getDisplay().getCurrent() == this) {
            ++this.frameCount;
            ++this.frameTick;
            if (!this.isRecording) {
               // An input equal to both cursorMax and the previous key is dropped; any other input
               // clears cursorMax.
               if (this.currentInput == this.cursorMax && this.currentInput == this.currentKey) {
                  this.currentInput = 0;
               }

               if (this.currentInput != this.cursorMax) {
                  this.cursorMax = 0;
               }

               // record a changed key into the input history ring
               if (this.hasSave && this.currentKey != this.currentInput) {
                  // A release, or a switch to another key, closes the open ring entry by storing
                  // its duration since its stamp.
                  if (this.currentInput == 0 || this.currentKey != 0) {
                     this.channels[this.channelIndex].ticks = (int)(this.gameTime - this.channels[this.channelIndex].stamp);
                     if (this.playerA.stance != 2) {
                        this.playerA.keyHeld = false;
                     }
                  }

                  if (this.currentInput > 0 && this.currentInput <= keyFire) {
                     byte code;
                     // For input codes 1 and 2 while player A is in stance 1, an entry with offset
                     // 3 stamped at lastEventTime is inserted first, unless the current entry
                     // already has offset 3.
                     if ((code = inputCodes[this.currentInput - 1]) == 2 && this.playerA.stance == 1 || code == 1 && this.playerA.stance == 1) {
                        if (this.channels[this.channelIndex].offset != 3) {
                           // The input history is a ring of 4 entries; the index wraps from 3 back
                           // to 0.
                           this.channelIndex = (byte)(this.channelIndex + 1 == 4 ? 0 : this.channelIndex + 1);
                           this.channels[this.channelIndex].offset = 3;
                           this.channels[this.channelIndex].stamp = this.lastEventTime;
                           this.channels[this.channelIndex].dirty = false;
                        }

                        this.channels[this.channelIndex].ticks = (int)(this.gameTime - this.channels[this.channelIndex].stamp);
                     }

                     this.channelIndex = (byte)(this.channelIndex + 1 == 4 ? 0 : this.channelIndex + 1);
                     this.channels[this.channelIndex].offset = inputCodes[this.currentInput - 1];
                     this.channels[this.channelIndex].stamp = this.gameTime;
                     this.channels[this.channelIndex].dirty = this.playerA.stance == 2;
                     if (this.channels[this.channelIndex].offset == 3) {
                        // Remembers when the last offset-3 entry was started, so a later inserted
                        // entry can reuse that stamp.
                        this.lastEventTime = this.channels[this.channelIndex].stamp;
                     }
                  }
               }

               this.currentKey = this.currentInput;
               boolean keepInput;
               // Input normally lasts one frame. It is kept for the next frame only with hasSave,
               // or for up and down on a mode-1 list or on audio screens 48 and 49.
               if (this.hasSave) {
                  keepInput = true;
               } else if (this.state == 1 && this.items[this.activeLane].mode == 1 && (this.isCurrentKey(3) || this.isCurrentKey(9))) {
                  keepInput = true;
               } else if (audioReady && (this.gameState == 48 || this.gameState == 49) && (this.isCurrentKey(3) || this.isCurrentKey(9))) {
                  keepInput = true;
               } else {
                  keepInput = false;
               }

               if (!keepInput) {
                  this.currentInput = 0;
               }

               // clockTime follows wall time exactly. deltaTime is capped at 150 ms before it
               // feeds gameTime, so a long stall, such as 2 s in the background, advances the game
               // by only 150 ms.
               this.deltaTime = System.currentTimeMillis() - this.clockTime;
               this.clockTime += this.deltaTime;
               if (this.deltaTime > 150L) {
                  this.deltaTime = 150L;
               }

               this.gameTime += this.deltaTime;
               // The first frame after fieldsReady is set runs with a zero frame delta, so nothing
               // moves on it.
               if (this.fieldsReady) {
                  this.frameDelta = 0L;
                  this.fpsTarget = 20;
                  this.fieldsReady = false;
               } else if (this.collisionFlag == 1) {
                  // With collisionFlag set, the sleep is twice the last frame delta instead of the
                  // fixed 20 ms.
                  this.fpsTarget = (int)(this.frameDelta << 1);
               } else {
                  if (this.deltaTime > 150L) {
                     this.frameDelta = 150L;
                  } else {
                     this.frameDelta = this.deltaTime;
                  }

                  this.fpsTarget = 20;
               }

               // Phase 5 with state 0 shows the low-memory screen; any of the four listed keys
               // stops the application.
               if (this.phase != 5) {
                  this.advanceFrame();
               } else if (this.state == 0) {
                  if (this.isCurrentKey(bottomLimit) || this.isCurrentKey(ACTION_DEATH) || this.isCurrentKey(keyFire) || this.isCurrentKey(keySelect)) {
                     this.stop(true);
                  }

                  this.phase = 5;
                  // The low-memory screen is black text centred on white, using anchor 17
                  // (horizontal centre, top) for each line.
                  this.setDrawColor(255, 255, 255, true);
                  this.drawBox(0, 0, this.screenWidth, this.screenHeight);
                  if (this.graphics != null) {
                     this.graphics.setColor(0, 0, 0);
                     this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                     this.graphics.drawString("NOT", this.screenWidth / 2, this.screenHeight / 2 - 21, 17);
                     this.graphics.drawString("ENOUGH", this.screenWidth / 2, this.screenHeight / 2 - 6, 17);
                     this.graphics.drawString("MEMORY", this.screenWidth / 2, this.screenHeight / 2 + 9, 17);
                     this.graphics.drawChars(this.textBuffer, 0, 5, this.screenWidth / 2, this.screenHeight / 2 + 24, 17);
                  }
               } else {
                  stateDispatch: {
                     if (this.state == 2) {
                        // Hit freeze. A hit stores gameTime here. Once 250 ms have passed, the
                        // value becomes the sentinel 1, which still blocks the simulation for one
                        // more frame before it is cleared to 0 below.
                        if (this.gameTime - this.freezeTimer >= 250L && this.freezeTimer != 0L) {
                           this.freezeTimer = 1L;
                        }

                        if (this.paused) {
                           // While paused, the combo and hit timestamps are pushed forward by the
                           // frame time so they do not age. gameTime itself keeps running.
                           this.comboStart += this.frameDelta;
                           this.lastHitTime += this.frameDelta;
                           this.setPieces((byte)0, (byte)1);
                        } else {
                           switch(this.gameState) {
                           case 19884:
                           case 19885:
                           case 19886:
                              this.setPieces((byte)0, (byte)1);
                              break;
                           default:
                              this.setPieces((byte)-1, (byte)2);
                              break;
                           }
                        }

                        if (!this.updateState()) {
                           // Bit 0x400 of gameState gates the fight simulation. It also waits for
                           // the hit freeze to end and for the game to be unpaused.
                           if ((this.gameState & 0x400) != 0 && this.freezeTimer == 0L && !this.paused) {
                              // A combo ends after 650 ms without input. It scores only if it had
                              // more than one step: 500 per step plus 15 per hit. For example, 3
                              // steps and 40 hits give 1500 + 600 = 2100.
                              if (this.gameTime - this.lastInputTime > 650L && this.comboCount > 1) {
                                 this.lastInputTime = 0L;
                                 this.frameTime = this.comboCount;
                                 this.comboCount = 0;
                                 this.fps = this.comboHits;
                                 this.comboScore = 500 * this.frameTime + 15 * this.fps;
                                 this.comboHits = 0;
                                 this.comboStart = this.gameTime;
                                 this.score += this.comboScore;
                              } else if (this.gameTime - this.lastInputTime > 650L) {
                                 this.comboCount = 0;
                                 this.comboHits = 0;
                              }

                              this.updateDirection(this.playerA, true);
                              this.updateDirection(this.playerB, true);
                              // bonusTimer counts frames and is decremented only while
                              // bonusActive. When it reaches 0, frozen fighters are marked
                              // resumed.
                              if (this.bonusActive) {
                                 --this.bonusTimer;
                                 if (this.bonusTimer == 0) {
                                    this.bonusActive = false;
                                    if (this.playerA.frozen) {
                                       this.playerA.frozen = false;
                                       this.playerA.resumed = true;
                                    }

                                    if (this.playerB.frozen) {
                                       this.playerB.frozen = false;
                                       this.playerB.resumed = true;
                                    }
                                 }
                              }

                              Fighter first;
                              Fighter second;
                              // While the bonus is active, fighters and actors are not updated and
                              // are not pushed apart.
                              if (!this.bonusActive) {
                                 this.updateFighter(this.playerA);
                                 this.updateFighter(this.playerB);
                                 this.updateActor(this.playerA);
                                 this.updateActor(this.playerB);
                                 first = this.playerA;
                                 second = this.playerB;
                                 // push overlapping fighters apart
                                 int overlap;
                                 // Fighters are pushed apart only when bit 0x200 of gameState is
                                 // clear, both are collidable, neither is in stance 7, and their
                                 // posY values differ by less than 32768. If either is in stance
                                 // 1, both must be airCollidable and the gap must be under 16384.
                                 // A negative distance means the bodies overlap.
                                 if ((this.gameState & 0x200) == 0 && (first.collidable && second.collidable) && (first.stance != 7 && second.stance != 7)
                                       && abs(first.posY - second.posY) < 32768 && (first.stance != 1 && second.stance != 1
                                       || abs(first.posY - second.posY) < 16384 && first.airCollidable && second.airCollidable) && (overlap = -this.getDistance()) > 0) {
                                    // Each fighter moves half the overlap plus one, so odd
                                    // overlaps are fully covered. For example, an overlap of 5
                                    // pushes each side 3, giving 6 units of separation.
                                    int push = (overlap >> 1) + 1;
                                    // The fighter on the left side, or player A when neither is on
                                    // the left side and A faces 0, moves toward negative X.
                                    if (first.leftSide) {
                                       first.posX -= push;
                                       second.posX += push;
                                    } else if (!second.leftSide && first.facing == 0) {
                                       first.posX -= push;
                                       second.posX += push;
                                    } else {
                                       first.posX += push;
                                       second.posX -= push;
                                    }
                                 }
                              }

                              // Positions are clamped after the push, so the push cannot leave a
                              // fighter outside the clamp bounds.
                              this.clampPosition(this.playerA);
                              this.clampPosition(this.playerB);
                              this.updateScreenPos(this.playerA);
                              this.updateScreenPos(this.playerB);
                              first = this.playerA;
                              second = this.playerB;
                              // Hit exchange is skipped in stances 6 to 8, during moves 29, 30, 31
                              // and 44, and for a stance-5 fighter whose posY is above 0.
                              if ((this.gameState & 0x200) == 0 && (first.stance != 6 && second.stance != 6 && first.stance != 7 && second.stance != 7
                                    && first.stance != 8 && second.stance != 8) && (first.currentMove != 29 && second.currentMove != 29 && first.currentMove != 30
                                    && second.currentMove != 30 && first.currentMove != 31 && second.currentMove != 31 && first.currentMove != 44 && second.currentMove != 44)
                                    && ((first.stance != 5 || first.posY <= 0) && (second.stance != 5 || second.posY <= 0))) {
                                 // Both hits are resolved into the out arrays before either is
                                 // applied, so a trade is symmetric and player A gets no advantage
                                 // from going first. The right arrays carry what first does to
                                 // second, and the left arrays the reverse.
                                 this.resolveHit(first, second, this.rightDamage, this.rightKnockback, this.rightStun, this.rightHeight);
                                 this.resolveHit(second, first, this.leftDamage, this.leftKnockback, this.leftStun, this.leftHeight);
                                 this.applyHit(first, this.leftDamage[0], this.leftKnockback[0], this.leftStun[0], this.leftHeight[0]);
                                 this.applyHit(second, this.rightDamage[0], this.rightKnockback[0], this.rightStun[0], this.rightHeight[0]);
                                 // Any damage from either side starts the hit freeze.
                                 if (this.leftDamage[0] != 0 || this.rightDamage[0] != 0) {
                                    this.freezeTimer = this.gameTime;
                                 }
                              }

                              this.attackTarget(this.playerA, this.playerB);
                              this.attackTarget(this.playerB, this.playerA);
                              first = this.playerA;
                              second = this.playerB;
                              // colliding projectiles cancel each other
                              if ((this.gameState & 0x200) == 0 && (first.projectile.frame != 127 && second.projectile.frame != 127)
                                    && ((hitFlags[first.projectile.sequence][3] & 1) != 0 && (hitFlags[second.projectile.sequence][3] & 1) != 0)) {
                                 int firstX;
                                 // The box x offset is element 4 of the frame box when facing
                                 // direction 0 and element 6 otherwise. Element 2 is the width.
                                 if (first.projectile.direction == 0) {
                                    firstX = first.projectile.x + frameBoxes[first.projectile.sequence][first.projectile.frame][4];
                                 } else {
                                    firstX = first.projectile.x + frameBoxes[first.projectile.sequence][first.projectile.frame][6];
                                 }

                                 short firstWidth = frameBoxes[first.projectile.sequence][first.projectile.frame][2];
                                 int secondX;
                                 if (second.projectile.direction == 0) {
                                    secondX = second.projectile.x + frameBoxes[second.projectile.sequence][second.projectile.frame][4];
                                 } else {
                                    secondX = second.projectile.x + frameBoxes[second.projectile.sequence][second.projectile.frame][6];
                                 }

                                 // Only the horizontal extents are compared; both y values and
                                 // heights are passed as 0.
                                 if (this.hitBoxOverlap(firstX, 0, firstWidth, 0, secondX, 0, frameBoxes[second.projectile.sequence][second.projectile.frame][2], 0)) {
                                    // Both projectiles restart at frame 0 of the next sequence
                                    // index, which must exist in hitFlags and frameBoxes.
                                    first.projectile.frame = 0;
                                    first.projectile.frameTimer = 0;
                                    first.projectile.frameStep = 0;
                                    first.projectile.sequence++;
                                    second.projectile.frame = 0;
                                    second.projectile.frameTimer = 0;
                                    second.projectile.frameStep = 0;
                                    second.projectile.sequence++;
                                 }
                              }

                              // Facing is recomputed after movement and hits, and before the
                              // camera clamp.
                              this.updateDirection(this.playerA, true);
                              this.updateDirection(this.playerB, true);
                              this.clampCamera(this.playerB);
                              this.clampCamera(this.playerA);
                           }

                           if (this.freezeTimer != 0L) {
                              this.updateScreenPos(this.playerA);
                              this.updateScreenPos(this.playerB);
                           }

                           // Clears the one-frame sentinel set when the 250 ms freeze ran out, so
                           // the next frame simulates again.
                           if (this.freezeTimer == 1L) {
                              this.freezeTimer = 0L;
                           }

                           this.drawScreen();
                           this.drawHud2();
                           // During moves 27, 29, 30 and 44, player A is drawn first so player B
                           // appears on top. Otherwise A is drawn over B.
                           if (this.playerA.currentMove == 27 || this.playerA.currentMove == 29 || this.playerA.currentMove == 44 || this.playerA.currentMove == 30) {
                              this.drawPlayer(this.playerA);
                              this.drawPlayer(this.playerB);
                           } else {
                              this.drawPlayer(this.playerB);
                              this.drawPlayer(this.playerA);
                           }

                           this.drawUnit(this.playerA);
                           this.drawUnit(this.playerB);
                           this.drawPieces();
                           if ((this.gameState & 0x100) != 0) {
                              this.updateScrollPosition(false);
                           }

                           this.drawHud();
                           this.drawPieces();
                           if (this.gameState == 34716 || this.gameState == 51101) {
                              this.drawStringAt(this.strings[68], this.centerX, this.getLabelX((short)3) - this.lineHeight - 2, this.fontIndex, 32);
                              this.drawStringAt(String.valueOf(this.score), this.centerX, this.getLabelX((short)3), this.fontIndex, 32);
                           }

                           if (this.gameState == 34716) {
                              int textTop = this.getLabelX((short)5);
                              // The text box spans three lines below textTop and is capped 10
                              // pixels above the screen bottom. With lineHeight 10 the bottom is
                              // textTop + 34.
                              int textBottom = minValue(this.screenHeight - 10, textTop + (this.lineHeight + 1) * 3 + 1);
                              this.bossMaxHp = this.drawTextBox(this.helpTexts[2], 3, textBottom - this.bossHp, 3, textTop, 0 + this.viewWidth - 30, textBottom, this.fontIndex, 16);
                           }

                           if (this.gameState == 51101) {
                              this.drawStringAt(this.strings[87], this.centerX, (this.boardTop - this.lineHeight) / 2, this.fontIndex, 32);
                              int rowY = this.boardTop + this.boardOffsetY + 2;
                              // fadeStep 0 to 4 selects the high-score row being entered and its
                              // label; 5 means no row is being edited.
                              if (this.fadeStep != 5) {
                                 switch(this.fadeStep) {
                                 case 0:
                                    copyString(this.textBuffer, this.strings[63]);
                                    break;
                                 case 1:
                                    copyString(this.textBuffer, this.strings[64]);
                                    break;
                                 case 2:
                                    copyString(this.textBuffer, this.strings[65]);
                                    break;
                                 case 3:
                                    copyString(this.textBuffer, this.strings[66]);
                                    break;
                                 case 4:
                                    copyString(this.textBuffer, this.strings[67]);
                                    break;
                                 default:
                                    break;
                                 }

                                 this.drawCharsTerm(this.textBuffer, 10, rowY, this.fontIndex, 16);
                                 // the letter being edited blinks
                                 if (this.comboCount2 != 0 || this.gameTime % 200L < 100L) {
                                    // Shift binds looser than +, so this is (charSpacing + 1) * 4.
                                    // The three letters fill the 4th, 5th and 6th character
                                    // columns after x = 10, and the marker fills the 7th. With
                                    // charSpacing 5 they land at 34, 40, 46 and 52.
                                    this.drawGlyph(this.highScoreNames[this.fadeStep][0], 10 + (this.charSpacing + 1 << 2), rowY, this.fontIndex);
                                 }

                                 if (this.comboCount2 != 1 || this.gameTime % 200L < 100L) {
                                    this.drawGlyph(this.highScoreNames[this.fadeStep][1], 10 + (this.charSpacing + 1) * 5, rowY, this.fontIndex);
                                 }

                                 if (this.comboCount2 != 2 || this.gameTime % 200L < 100L) {
                                    this.drawGlyph(this.highScoreNames[this.fadeStep][2], 10 + (this.charSpacing + 1) * 6, rowY, this.fontIndex);
                                 }

                                 if (this.comboCount2 == 3 && this.gameTime % 200L < 100L) {
                                    this.drawGlyph(']', 10 + (this.charSpacing + 1) * 7, rowY, this.fontIndex);
                                 }
                              }
                           }

                           if (this.paused) {
                              this.drawMenuItem(0);
                           }
                        }
                     } else if (this.state == 1) {
                        this.updateAndPaint();
                     } else if (this.state == 10) {
                        this.audioMenu.update();
                        this.audioMenu.paint(this.graphics);
                     } else if (this.state == 3) {
                        if (this.gameState != 24 && this.gameState != 278 && this.gameState != 19 && this.gameState != 276 && this.gameState != 39) {
                           this.setPieces((byte)0, (byte)1);
                        } else {
                           this.setPieces((byte)-1, (byte)1);
                        }

                        this.inputCooldown = 0;
                        if (!this.bonusMode) {
                           int enabledCount = 0;
                           for(int slot = 0; slot < 6; ++slot) {
                              if (this.enabledSlots[slot]) {
                                 ++enabledCount;
                              }
                           }

                           this.resetCounters();
                        }

                        this.needsRedraw = false;
                        boolean confirmPressed = this.isCurrentKey(ACTION_DEATH) || this.isCurrentKey(keyFire) || this.isCurrentKey(6);
                        selection:
                        switch(this.gameState) {
                        case 17: {
                           boolean confirm = this.isCurrentKey(ACTION_DEATH) || this.isCurrentKey(keyFire) || this.isCurrentKey(6);
                           if (this.isCurrentKey(keySelect)) {
                              switch(this.choiceDepth) {
                              case 0:
                                 if (!this.bonusMode && (this.gameState == 24 || this.gameState == 278)) {
                                    this.achieved[this.playerB.character] = true;
                                    this.saveState();
                                 }

                                 this.setPieces((byte)1, 25);
                                 break selection;
                              case 1:
                                 // Backing out at depth 1 clears that pick and returns to the
                                 // first pick.
                                 this.choices[this.choiceDepth] = -1;
                                 --this.choiceDepth;
                                 this.randomChoice = 0;
                                 break;
                              default:
                                 break;
                              }
                           }

                           if (confirm) {
                              this.playerA.character = (byte)this.choices[this.choiceDepth];
                              // slot 6 picks a random fighter
                              if (this.playerA.character == 6) {
                                 this.choices[this.choiceDepth] = this.playerA.character = (byte)this.randomChoice;
                              }

                              this.playerA.variant = 0;
                              if (this.canFire) {
                                 Log.write("Lost");
                                 this.canFire = false;
                                 this.explosionType = 1;
                                 this.blinkStart = this.clockTime;
                                 this.choices[1] = this.playerB.character;
                              } else {
                                 this.resetInputHistory();
                              }

                              this.gameState = 19;
                              this.blinkStart = this.clockTime;
                           }

                           int previous;
                           // Left is refused when it would reach -1, 2 or 5, so the cursor never
                           // wraps from the start of a row onto the previous row.
                           if (this.isCurrentKey(5) && (previous = this.choices[this.choiceDepth] - 1) != -1 && previous != 2 && previous != 5) {
                              this.choices[this.choiceDepth]--;
                           }

                           int next;
                           // Right is refused when it would reach 3, 6 or 7, so it stops at the
                           // end of each row and cannot move onto or off the random slot.
                           if (this.isCurrentKey(7) && (next = this.choices[this.choiceDepth] + 1) != 0 && next != 3 && next != 6 && next != 7) {
                              this.choices[this.choiceDepth]++;
                           }

                           if (this.isCurrentKey(3)) {
                              // Up from the random slot 6 lands on slot 4. Elsewhere up moves one
                              // row of 3, but never above row 0.
                              if (this.choices[this.choiceDepth] == 6) {
                                 this.choices[this.choiceDepth] = this.choices[this.choiceDepth] - 2;
                              } else if (this.choices[this.choiceDepth] - 3 >= 0) {
                                 this.choices[this.choiceDepth] -= 3;
                              }
                           }

                           // Down moves one row of 3; any result past the last row becomes the
                           // random slot 6.
                           if (this.isCurrentKey(9)) {
                              this.choices[this.choiceDepth] += 3;
                              if (this.choices[this.choiceDepth] > 6) {
                                 this.choices[this.choiceDepth] = 6;
                              }
                           }

                           // The random preview changes every 5th frame while the cursor is on
                           // slot 6.
                           if (this.choices[this.choiceDepth] == 6 && this.frameCount % 5 == 0) {
                              this.randomChoice = this.randomByte() % 6;
                           }

                           this.advanceBlinkTimer();
                           break;
                        }
                        case 19:
                           if (this.isCurrentKey(keySelect)) {
                              if (this.gameState == 24 || this.gameState == 278) {
                                 this.achieved[this.playerB.character] = true;
                                 this.saveState();
                              }

                              this.setPieces((byte)1, 25);
                           }

                           // With difficulty2 at 0, the screen moves to state 276 after one
                           // second. Otherwise the two explosion phases each take 2 s first.
                           if (this.difficulty2 == 0) {
                              this.advanceBlinkTimer();
                              if (this.clockTime - this.blinkStart >= 1000L) {
                                 this.finalScore = this.score;
                                 this.gameState = 276;
                                 this.pickupCount = 0;
                                 this.actionPressed = false;
                                 this.hasBoss = false;
                                 // Leaving through the labelled break skips the remaining drawing
                                 // for this frame.
                                 break stateDispatch;
                              }

                              break;
                           }

                           switch(this.explosionType) {
                           case 0:
                              // Phase 0: after 2 s the opponent in choices[1] is marked defeated
                              // in layout (column 2 set, column 3 cleared).
                              if (this.clockTime - this.blinkStart >= 2000L) {
                                 this.explosionType = 1;
                                 int opponent = this.choices[1];
                                 this.layout[opponent][3] = 0;
                                 this.layout[opponent][2] = 1;
                                 this.resetInputHistory();
                                 this.blinkStart = this.clockTime;
                              }
                              break;
                           case 1:
                              this.advanceBlinkTimer();
                              if (this.clockTime - this.blinkStart >= 2000L) {
                                 // Phase 1 ends the sequence. Setting -1 keeps this switch from
                                 // matching again.
                                 this.explosionType = -1;
                                 this.finalScore = this.score;
                                 this.gameState = 276;
                                 this.pickupCount = 0;
                                 this.actionPressed = false;
                                 this.hasBoss = false;
                                 break stateDispatch;
                              }
                              break;
                           default:
                              break;
                           }
                           break;
                        case 24: {
                           long elapsed;
                           // One second after a win, the opponent is marked defeated and, outside
                           // bonus mode, recorded as achieved and saved. The difficulty then rises
                           // and the flow returns to state 19 with phase 0.
                           if ((elapsed = this.clockTime - this.blinkStart) >= 1000L) {
                              int defeated = this.choices[1];
                              this.layout[defeated][3] = 0;
                              this.layout[defeated][2] = 1;
                              if (!this.bonusMode) {
                                 this.achieved[defeated] = true;
                                 this.saveState();
                              }

                              ++this.difficulty2;
                              this.gameState = 19;
                              this.explosionType = 0;
                              break stateDispatch;
                           }
                           break;
                        }
                        case 39:
                           if (this.clockTime - this.blinkStart > 2000L) {
                              this.gameState = 19;
                              this.blinkStart = this.clockTime;
                              break stateDispatch;
                           }
                           break;
                        case 276:
                           if (this.actionPressed) {
                              this.setPieces((byte)-1, (byte)-1);
                              this.graphics.setColor(0);
                              this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                              this.setPieces((byte)2, 4103);
                              break stateDispatch;
                           }

                           // The counter advances only while unpaused, at a rate taken from
                           // stepByRate.
                           if (!this.paused) {
                              this.pickupCount += this.stepByRate(this.centerY, 1);
                           }

                           this.needsRedraw = true;
                           break;
                        case 277:
                           this.setPieces((byte)0, (byte)1);
                           if (this.actionPressed) {
                              this.gameState = 17;
                              break stateDispatch;
                           }

                           if (!this.paused) {
                              this.pickupCount += this.stepByRate(this.centerY, 1);
                           }
                           break;
                        case 278:
                           if (this.actionPressed) {
                              this.gameState = 24;
                              this.blinkStart = this.clockTime;
                           } else if (!this.paused) {
                              this.pickupCount += this.stepByRate(this.centerY, 1);
                           }
                           break;
                        case 296:
                           this.needsRedraw = true;
                           if (confirmPressed) {
                              this.exitRequested = false;
                              if (!this.bonusMode) {
                                 this.saveState();
                              }

                              this.setPieces((byte)2, 4103);
                              break stateDispatch;
                           }
                           break;
                        case 307:
                           this.setPieces((byte)-1, (byte)1);
                           if (this.actionPressed) {
                              this.gameState = 19;
                              this.blinkStart = this.clockTime;
                           } else if (!this.paused) {
                              this.pickupCount += this.stepByRate(this.centerY, 1);
                           }
                           break;
                        default:
                           break;
                        }

                        if ((this.gameState & 0x100) != 0) {
                           this.setDrawColor(0, 0, 0, true);
                           this.drawBox(0, 0, this.viewWidth, this.viewHeight);
                           this.updateScrollPosition(false);
                        }

                        this.setDrawColor(0, 0, 120, true);
                        this.drawBox(0, 0, this.viewWidth, this.viewHeight);
                        this.drawBackground();
                        // the title scrolls when it is wider than the available space
                        String title = this.strings[19];
                        int titleWidth = imageBank.measureWidth(title, 1);
                        int clipX = this.graphics.getClipX();
                        int clipY = this.graphics.getClipY();
                        int clipWidth = this.graphics.getClipWidth();
                        int clipHeight = this.graphics.getClipHeight();
                        // A title at least rightEdgeX wide is clipped to a strip starting at x =
                        // 10 and scrolled. Two copies are drawn one period apart, so the second
                        // follows the first. For example, with titleWidth 300 and screenWidth 240
                        // the period is 420. At frameTick 500 the copies sit at x = 50 and x =
                        // 470.
                        if (titleWidth >= rightEdgeX) {
                           this.graphics.setClip(10, clipY, rightEdgeX, clipHeight);
                           if (this.frameTick > 0) {
                              int period = titleWidth + this.screenWidth / 2;
                              for(int copy = 0; copy < 2; ++copy) {
                                 imageBank.drawAlignedString(this.graphics, title, this.screenWidth / 2 + 10 - this.frameTick % period + copy * period, 10, rightEdgeX, 4, 1);
                              }
                           } else {
                              imageBank.drawAlignedString(this.graphics, title, this.screenWidth / 2 + 10, 10, rightEdgeX, 4, 1);
                           }
                        } else {
                           imageBank.drawAlignedString(this.graphics, title, 10, 10, rightEdgeX, 1, 1);
                        }

                        // Restores the clip saved before the title so later drawing is not cut to
                        // the title strip.
                        this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        // The grid is 3 portraits wide, centred horizontally, and starts at y =
                        // 80. With screenWidth 240 and 48-pixel portraits, gridLeft is 48.
                        int gridLeft = (this.screenWidth - this.charImages[0].getWidth() * 3) / 2;
                        int cellX = gridLeft;
                        int cellY = 80;
                        int width = this.charImages[0].getWidth();
                        int height = this.charImages[0].getHeight();
                        int column = 0;

                        for(int slot = 0; slot < this.mapSize; ++slot) {
                           boolean dimmed = false;
                           // Column 0 of a layout row makes the slot visible. Column 2 marks it
                           // defeated, drawn with its enemyImages picture and a red cross. Column
                           // 3 flashes it, dimmed except on every 25th frame. The slot in
                           // choices[0] is never dimmed or crossed.
                           if (this.layout[slot][0] == 1) {
                              if (this.enabledSlots[slot]) {
                                 this.drawHighlight(slot, cellX, cellY, width, height);
                              }

                              if (slot != this.choices[0]) {
                                 if (this.layout[slot][2] == 1) {
                                    dimmed = true;
                                 }

                                 if (this.layout[slot][3] == 1 && this.frameCount % 25 != 0) {
                                    dimmed = true;
                                 }
                              }

                              if (dimmed) {
                                 this.graphics.drawImage(this.enemyImages[slot], cellX, cellY, 20);
                              } else {
                                 this.graphics.drawImage(this.charImages[slot], cellX, cellY, 20);
                              }

                              // defeated fighters are crossed out
                              if (slot != this.choices[0] && this.layout[slot][2] == 1) {
                                 this.graphics.setColor(16711680);
                                 this.graphics.drawLine(cellX, cellY, cellX + width, cellY + height);
                                 this.graphics.drawLine(cellX, cellY + height, cellX + width, cellY);
                              }
                           }

                           if (this.enabledSlots[slot]) {
                              this.drawFrameBorder(cellX, cellY, width, height);
                           }

                           // The cell advances for hidden slots too, so every slot keeps a fixed
                           // position in the grid.
                           cellX += this.charImages[0].getWidth();
                           if (++column == 3) {
                              column = 0;
                              cellX = gridLeft;
                              cellY += this.charImages[0].getHeight() + 1;
                           }
                        }

                        // After the loop, cellX and cellY point past the last slot; the preview is
                        // drawn one more cell to the right of that.
                        int previewX = cellX + this.charImages[0].getWidth();
                        String leftName;
                        if (this.choices[this.choiceDepth] == 6) {
                           leftName = this.characterNames[this.randomChoice];
                           this.drawHighlight(-1, previewX, cellY, width, height);
                           this.graphics.drawImage(this.charImages[this.randomChoice], previewX, cellY, 20);
                           this.drawFrameBorder(previewX, cellY, width, height);
                        } else {
                           leftName = this.characterNames[this.choices[this.choiceDepth]];
                           this.drawHighlight(-1, previewX, cellY, width, height);
                           this.graphics.drawImage(this.bannerImage, previewX, cellY, 20);
                           this.drawFrameBorder(previewX, cellY, width, height);
                        }

                        for(int player = 0; player < 2; ++player) {
                           if (this.choices[player] >= 0) {
                              int choice = this.choices[player];
                              int cursorX = gridLeft;
                              int cursorY = 80;
                              int cursorWidth = this.cursorImage.getWidth();
                              int cursorHeight = this.cursorImage.getHeight();
                              switch(choice) {
                              // Slots 0 to 2 are on the row at y = 80, and slots 3 to 5 are one
                              // portrait height below it.
                              case 0:
                              case 1:
                              case 2:
                                 cursorX += choice * width;
                                 break;
                              case 3:
                              case 4:
                              case 5:
                                 cursorX += (choice - 3) * width;
                                 cursorY = height + 80;
                                 break;
                              case 6:
                                 cursorX += choice * width << 1;
                                 break;
                              default:
                                 break;
                              }

                              // each player's cursor is one quarter of the cursor image
                              int regionX = 0;
                              int regionY = 0;
                              int regionWidth = this.cursorImage.getWidth() / 2;
                              int regionHeight = this.cursorImage.getHeight() / 2;
                              switch(player) {
                              case 0:
                                 switch(this.alignments[0]) {
                                 case 0:
                                    regionX = 0;
                                    regionY = 0;
                                    break;
                                 case 1:
                                    regionX = this.cursorImage.getWidth() / 2;
                                    regionY = 0;
                                    break;
                                 default:
                                    break;
                                 }
                                 break;
                              case 1:
                                 switch(this.alignments[1]) {
                                 case 0:
                                    regionX = 0;
                                    regionY = cursorHeight / 2;
                                    break;
                                 case 1:
                                    regionX = this.cursorImage.getWidth() / 2;
                                    regionY = cursorHeight / 2;
                                    break;
                                 default:
                                    break;
                                 }
                                 break;
                              default:
                                 break;
                              }

                              this.graphics.drawRegion(this.cursorImage, regionX, regionY, regionWidth, regionHeight, 0, cursorX, cursorY, 20);
                              // The same quarter is drawn again rotated 180 degrees (transform 3)
                              // at the opposite corner of the cell.
                              this.graphics.drawRegion(this.cursorImage, regionX, regionY, regionWidth, regionHeight, 3, cursorX + width - cursorWidth / 2,
                                    cursorY + height - cursorHeight / 2, 20);
                           }
                        }

                        imageBank.drawAlignedString(this.graphics, leftName, 20, 220, this.screenWidth, 4, 1);
                        if (this.choices[1] >= 0) {
                           String rightName = this.characterNames[this.choices[1]];
                           // The second name is right-aligned so that it ends at rightEdgeY.
                           imageBank.drawAlignedString(this.graphics, rightName, rightEdgeY - imageBank.measureWidth(rightName, 1), 220, this.screenWidth, 4, 1);
                        }

                        // Keys are consumed after the select screen, so a press is not seen again
                        // on the next frame.
                        this.resetKeys();
                        this.currentInput = 0;
                     } else if (this.state == 4) {
                        this.updateState2();
                     } else if (this.state == 6) {
                        boolean confirmPressed = (this.isCurrentKey(ACTION_DEATH) || this.isCurrentKey(keyFire) || this.isCurrentKey(6))
                              && this.clockTime - this.blinkStart > 500L;
                        boolean backPressed = this.isCurrentKey(keySelect);
                        switch(this.gameState) {
                        case 26658:
                           // The screen waits up to 10 s or for confirm, which is accepted only
                           // 500 ms after blinkStart, and then moves to 26915. Back returns to
                           // state 1.
                           if (this.clockTime - this.blinkStart <= 10000L && !confirmPressed) {
                              if (backPressed) {
                                 this.setPieces((byte)1, 25);
                                 break stateDispatch;
                              }
                              break;
                           }

                           this.gameState = 26915;
                           this.pickupCount = 0;
                           this.actionPressed = false;
                           this.hasBoss = false;
                           break;
                        case 26913:
                           this.setPieces((byte)0, (byte)1);
                           if (this.actionPressed) {
                              // Starting the demo drops the overlay image and sets player B's
                              // character to 2.
                              this.overlayImage = null;
                              this.gameState = 26658;
                              this.blinkStart = this.clockTime;
                              this.playerB.character = 2;
                              break;
                           }

                           if (backPressed) {
                              this.setPieces((byte)1, 25);
                              break stateDispatch;
                           }

                           this.pickupCount += this.stepByRate(this.centerY, 1);
                           break;
                        case 26915:
                           if (!this.actionPressed && !backPressed) {
                              this.pickupCount += this.stepByRate(this.centerY, 1);
                              break;
                           }

                           this.setPieces((byte)1, 25);
                           break stateDispatch;
                        default:
                           break;
                        }

                        if ((this.gameState & 0x100) != 0) {
                           this.drawScreen();
                        }

                        switch(this.gameState) {
                        case 26658:
                        case 26913:
                        case 26915:
                           this.drawHud2();
                           break;
                        default:
                           break;
                        }

                        this.drawHud();
                        this.drawPieces();
                     } else if (this.state == 7) {
                        // The option menu is built once, on first entry, and kept afterwards.
                        if (this.menu == null) {
                           this.menu = new SpinnerMenu(imageBank, this.screenWidth, this.screenHeight, this.engine);
                           this.menu.setFirstVisible(0);
                           this.menu.setOptions(this.menuItems);
                           SpinnerMenu.warmUp();

                           for(byte index = 0; index < this.menuItems.length; ++index) {
                              this.menu.setItem(index, getOptionLabel(index));
                           }
                        }

                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        this.menu.handleKey(this.lastKey);
                        this.menu.tick();
                        this.menu.paint(this.graphics);
                        // Any of bits 0x10, 1 or 2 in keyMask toggles the selected aiEnabled entry
                        // between 0 and 1 and refreshes its label.
                        if ((this.keyMask & 0x10) != 0 || (this.keyMask & 1) != 0 || (this.keyMask & 2) != 0) {
                           byte selected = this.menu.currentItem();
                           aiEnabled[selected] ^= 1;
                           this.menu.setItem(selected, getOptionLabel(selected));
                        }
                     } else if (this.state == 9) {
                        this.handleMenuInput();
                        this.drawMenuItem(11);
                     }
                  }

                  // The pause overlay is drawn for every state except 10, which paints itself.
                  if (this.paused && this.state != 10) {
                     if (this.confirmed) {
                        this.drawMenuItem(8);
                     } else {
                        this.drawMenuItem(0);
                     }
                  }

                  // Auto-play switches off once its window has passed.
                  if (this.isTimerExpired()) {
                     this.autoPlay = false;
                  }
               }

               // Keys are reset every frame, before the overlay and the flush.
               this.resetKeys();
               if (this.state != 10) {
                  this.paintOverlay();
               }

               this.flushGraphics();
               // The audio queue is processed only when a player exists and options entry
               // items[2].entries[2] is 0.
               if (this.items[2].entries[2].value == 0 && this.mediaPlayer != null) {
                  this.mediaPlayer.processQueue();
               }
            }

            try {
               // fpsTarget is the sleep in milliseconds, so 20 caps the loop near 50 frames per
               // second. The loop also sleeps while another screen is current, so it never spins.
               Thread.sleep(this.fpsTarget);
            } catch (Exception e) {
            }
         }
      }
   }
}
