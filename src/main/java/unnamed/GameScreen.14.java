package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {
   
   private static String version = "v1.0.0";
   private static int frameCounter;
   private static int elapsedTicks2;
   private static int keyFire = 13;
   private static int keySelect = 14;
   private static int ACTION_DEATH = 15;
   private static int ACTION_SELECTION = 18;
   private static int actionDown = 19;
   private static int actionUp = 0;
   private static int ACTION_IDLE = 11;
   private static Font font;
   private static byte fontHeight = (byte) font.getHeight();
   private static short[][] tileMap;
   private String[] characterNames = {"\u9686", "\u6625\u4e3d", "\u7eb3\u4ec0", "\u80af", "\u6c99\u76d6\u7279", "\u8c6a\u9b3c"};
   private static int[][] bankOffsets;
   private static int[] durations;
   SSF2 engine;
   private Graphics graphics;
   private int effectCount;
   private int menuIndex;
   private boolean paused2;
   private boolean confirmed;
   private int elapsedTicks;
   private int cameraZ;
   private boolean bonusMode;
   private boolean paused;
   private byte state;
   private byte lineHeight;
   private int screenWidth;
   private int screenHeight;
   private int centerY;
   private long deltaTime;
   private int currentKey;
   private int holdTicks;
   private boolean hasSave;
   MenuPanel[] items;
   private byte activeLane;
   private boolean needsRedraw;
   private long blinkStart;
   private int comboCount2;
   private GameState2 playerA = new GameState2(this);
   private GameState2 playerB = new GameState2(this);
   private byte collisionFlag;
   private int boardLeft;
   private int boardTop;
   private byte lastLevel;
   private int gameState;
   private int fadeStep;
   private long elapsed;
   private int viewWidth;
   private int viewHeight;
   private int bottomY;
   private int boardOffsetY;
   private int enemyCount;
   private int pickupCount;
   private boolean actionPressed;
   private boolean hasBoss;
   private int bossHp;
   private int bossMaxHp;
   private boolean fieldsReady;
   private int[] highScores = new int[5];
   private char[][] highScoreNames = new char[5][4];
   private int score;
   private int finalScore;
   private int bonusA;
   private int bonusB;
   private int highlightColor;
   private byte[] backBuffer2;
   private int charIndex = 0;
   private boolean firstFrame = true;
   protected String statusText;
   private boolean displayModeFlag;
   private Image overlayImage;
   private byte difficulty2;
   private boolean canFire;
   private Dialog audioMenu;
   private int keyMask;
   private int lastKey;
   private long clockTime;
   private static int difficultyLevel;
   private boolean exitOnFinish;
   private int exitState;
   private static byte[] aiEnabled;
   private byte defaultMode;

    private boolean updateState() {
      this.needsRedraw = false;
      int accept = ((this.isCurrentKey(ACTION_DEATH) || this.isCurrentKey(keyFire) || this.isCurrentKey(6)) && this.clockTime - this.blinkStart > 500L? 1 : 0);
      boolean cancel = this.isCurrentKey(keySelect);
      this.isCurrentKey(keyFire);
      boolean cancelRepeat = this.isCurrentKey(keySelect);
      if ((cancel || cancelRepeat) && (this.gameState & 16384) == 0 && !this.paused) {
         this.paused = true;
         this.blinkStart = this.clockTime;
         this.hasSave = false;
         this.comboCount2 = 0;
         cancel = false;
         accept = 0;
         this.holdTicks = 0;
         this.stopSound();
      }

      if(this.paused && this.confirmed) {
         if(accept != 0 || cancel) {
            if(this.menuIndex == 1 || cancel) {
               this.confirmed = false;
               return true;
            }

            if(this.menuIndex == 0) {
               if(this.effectCount == 0) {
                  this.paused = false;
                  this.confirmed = false;
                  this.score = this.finalScore;
                  this.activeLane = 0;
                  this.items[0].selected = 0;
                  this.enterState((byte)1, 25);
                  this.currentKey = 0;
                  this.holdTicks = 0;
                  return true;
               }

               if(this.effectCount == 1) {
                  this.engine.exitApp();
                  return true;
               }
            }
         } else if(this.isCurrentKey(9)) {
            ++this.menuIndex;
         } else if(this.isCurrentKey(3)) {
            --this.menuIndex;
         }

         if(this.menuIndex < 0) {
            this.menuIndex = 1;
         }

         if(this.menuIndex > 1) {
            this.menuIndex = 0;
         }

         return true;
      } else if(this.paused) {
         if(accept != 0 || cancel) {
            if(this.highlightColor == 0) {
               this.defaultMode = this.state;
               this.state = 10;
               this.audioMenu.setScore(this.score);
               this.audioMenu.setState((byte)0);
               this.audioMenu.setSelection((byte)2);
            }

            if(this.highlightColor == 1 || cancel) {
               this.resetInputHistory();
               this.paused = false;
               if(this.playerA.startTime > 1L) {
                  this.playerA.startTime += this.clockTime - this.blinkStart;
               }

               if(this.playerB.startTime > 1L) {
                  this.playerB.startTime += this.clockTime - this.blinkStart;
               }

               this.playerA.seed += this.clockTime - this.blinkStart;
               this.playerB.seed += this.clockTime - this.blinkStart;
               this.blinkStart = this.clockTime;
               this.hasSave = true;
               this.refreshCursor();
               return true;
            }

            if(this.highlightColor == 2) {
               this.items[2].rows[2].selectedOption =(byte)(this.items[2].rows[2].selectedOption + 1);
               if(this.items[2].rows[2].selectedOption >= this.items[2].rows[2].optionCount) {
                  this.items[2].rows[2].selectedOption = 0;
               }
            }

            if(this.highlightColor == 3) {
               this.state = 1;
               this.activeLane = 3;
               this.exitOnFinish = true;
               this.paused = false;
               this.exitState = this.gameState;
               this.gameState = 25;
               return true;
            }

            if(this.highlightColor == 4) {
               this.confirmed = true;
               this.effectCount = 0;
               return true;
            }

            if(this.highlightColor == 5) {
               this.effectCount = 1;
               this.confirmed = true;
               return true;
            }
         } else if(this.isCurrentKey(9)) {
            this.highlightColor = this.highlightColor + 1 > 4? 0:this.highlightColor + 1;
         } else if(this.isCurrentKey(3)) {
            this.highlightColor = this.highlightColor - 1 < 0? 4:this.highlightColor - 1;
         } else if(this.isCurrentKey(5)) {
            if(this.highlightColor == 2) {
               this.items[2].rows[2].selectedOption =(byte)(this.items[2].rows[2].selectedOption - 1);
               if(this.items[2].rows[2].selectedOption < 0) {
                  this.items[2].rows[2].selectedOption =(byte)(this.items[2].rows[2].optionCount - 1);
               }
            }
         } else if(this.isCurrentKey(7) && this.highlightColor == 2) {
            this.items[2].rows[2].selectedOption =(byte)(this.items[2].rows[2].selectedOption + 1);
            if(this.items[2].rows[2].selectedOption >= this.items[2].rows[2].optionCount) {
               this.items[2].rows[2].selectedOption = 0;
            }
         }

         this.needsRedraw = true;
         return false;
      } else {
         this.paused2 = false;
         int advance;
         switch(this.gameState) {
         case 3:
            if(this.clockTime - this.blinkStart > 3000L || accept != 0) {
               this.gameState = 12;
               this.blinkStart = this.clockTime;
            }

            this.needsRedraw = true;
            break;
         case 5:
            if(this.clockTime - this.blinkStart > 3000L || accept != 0) {
               this.gameState = 6;
               this.blinkStart = this.clockTime;
            }

            this.needsRedraw = true;
            break;
         case 6:
            if(this.bonusMode) {
               if(this.clockTime - this.blinkStart > 3000L || accept != 0) {
                  if(this.fadeStep == 0) {
                     this.gameState = 3;
                     this.blinkStart = this.clockTime;
                  } else {
                     this.pickupCount = 0;
                     this.actionPressed = false;
                     this.hasBoss = false;
                     this.gameState = 270;
                  }
               }
            } else if(this.clockTime - this.blinkStart > 3000L || accept != 0) {
               if(this.fadeStep == 0 && this.playerA.cursorX == 96) {
                  this.gameState = 11;
                  this.blinkStart = this.clockTime;
                  if(this.items[2].rows[1].selectedOption == 0) {
                     this.bonusB = (int)(this.elapsed / 1000L * 100L);
                  } else {
                     this.bonusB = 0;
                  }

                  this.bonusA = 30000;
                  this.score += this.bonusB + this.bonusA;
                  this.score = min(this.score, 9999999);
               } else if(this.fadeStep == 0) {
                  this.gameState = 3;
                  this.blinkStart = this.clockTime;
                  if(this.items[2].rows[1].selectedOption == 0) {
                     this.bonusB = (int)(this.elapsed / 1000L * 100L);
                  } else {
                     this.bonusB = 0;
                  }

                  this.bonusA = this.playerA.cursorX * 200;
                  this.score += this.bonusB + this.bonusA;
                  this.score = min(this.score, 9999999);
               } else {
                  this.pickupCount = 0;
                  this.actionPressed = false;
                  this.hasBoss = false;
                  if(this.playerB.cellCount == 2) {
                     this.gameState = 270;
                     this.playSound(9, 1);
                     this.canFire = true;
                  } else {
                     this.gameState = 271;
                  }
               }
            }

            if(this.gameState != 6 && !this.bonusMode && this.gameState != 271 && (this.fadeStep != 0 || this.playerB.direction != 5)) {
               this.saveState();
            }

            this.needsRedraw = true;
            break;
         case 8:
            if(this.actionPressed) {
               this.gameState = 128;
               this.blinkStart = this.clockTime;
               this.refreshCursor();
            } else {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
            }
            break;
         case 11:
            if(this.clockTime - this.blinkStart > 3000L || accept != 0) {
               this.gameState = 3;
               this.blinkStart = this.clockTime;
            }

            this.needsRedraw = true;
            break;
         case 12:
            if(this.elapsedTicks < this.cameraZ && this.bonusMode) {
               this.cameraZ = this.elapsedTicks;
            }

            if(this.clockTime - this.blinkStart > 3000L || accept != 0) {
               this.stopSound();
               if(!this.bonusMode && this.playerA.cellCount != 2 && this.playerB.cellCount != 2) {
                  this.gameState = 271;
                  this.pickupCount = 0;
                  this.actionPressed = false;
                  this.hasBoss = false;
               } else {
                  this.gameState = 269;
                  this.pickupCount = 0;
                  this.actionPressed = false;
                  this.hasBoss = false;
                  this.playSound(9, 1);
               }
            }

            this.needsRedraw = true;
            break;
         case 128:
            if(this.clockTime - this.blinkStart > 1500L) {
               this.gameState = 132;
               this.blinkStart = this.clockTime;
            }
            break;
         case 132:
            if(this.clockTime - this.blinkStart > 1500L) {
               this.gameState = 1153;
            }
            break;
         case 269:
         case 270:
            if(this.actionPressed || cancel) {
               this.gameState = 6409;
               this.pickupCount = 0;
               this.actionPressed = false;
               this.hasBoss = true;
               this.backBuffer2 = null;
               this.firstFrame = true;
               this.fieldsReady = true;
               this.boardLeft = this.screenWidth - this.bottomY >> 1;
               if(this.fadeStep == 0) {
                  this.playerA.pauseTicks = this.enemyCount / 3 - bankOffsets[this.playerA.direction][0] / 2;
                  this.playerB.pauseTicks = (this.enemyCount << 1) / 3 - bankOffsets[this.playerB.direction][0] + durations[this.playerB.direction];
               } else {
                  this.playerA.pauseTicks = this.enemyCount / 3 - durations[this.playerA.direction];
                  this.playerB.pauseTicks = (this.enemyCount << 1) / 3 - bankOffsets[this.playerB.direction][0] / 2;
               }

               if(this.screenWidth < 148) {
                  if(this.fadeStep == 0) {
                     this.playerA.pauseTicks = (this.enemyCount << 1) / 5 - bankOffsets[this.playerA.direction][0] / 2;
                     this.playerB.pauseTicks = this.enemyCount;
                  } else {
                     this.playerA.pauseTicks = this.enemyCount;
                     this.playerB.pauseTicks = this.enemyCount * 3 / 5 - bankOffsets[this.playerB.direction][0] / 2;
                  }
               }

               this.playerA.roundCounter = 0;
               this.playerB.roundCounter = 0;
               this.playerA.maxSpeed = this.boardTop + this.boardOffsetY - 10 - (this.playerA.roundCounter * 90 >> 16);
               this.playerA.speed = this.playerA.pauseTicks * this.bottomY / this.enemyCount;
               this.playerB.maxSpeed = this.boardTop + this.boardOffsetY - 10 - (this.playerB.roundCounter * 90 >> 16);
               this.playerB.speed = this.playerB.pauseTicks * this.bottomY / this.enemyCount;
               this.recomputeLayout();
               this.overlayImage = null;
               if(this.playerA.phase == 1) {
                  this.toggleState(this.playerA);
               }

               if(this.playerB.phase == 0) {
                  this.toggleState(this.playerB);
               }
            } else {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
            }

            if(this.gameState == 270) {
               this.resetTurnState();
            }

            this.needsRedraw = true;
            break;
         case 271:
            if(!this.actionPressed && !cancel) {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
               this.needsRedraw = true;
            } else {
               this.stopSound();
               this.setPieces((byte)-1, (byte)-1);
               this.graphics.setColor(0);
               this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
               this.enterState((byte)2, 400);
               return true;
            }
            break;
         case 400:
            if(this.actionPressed || cancel) {
               this.gameState = 128;
               this.blinkStart = this.clockTime;
            } else {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
            }
            break;
         case 1153:
            if(this.items[2].rows[1].selectedOption == 0 && aiEnabled[1] == 1) {
               this.elapsed = max((int)(this.elapsed - this.deltaTime), 0);
            }

            this.elapsedTicks =(int)(this.elapsedTicks + this.deltaTime);
            if(this.playerA.lastInput != 7 && this.playerB.lastInput != 7 && (this.elapsed != 0L || this.bonusMode)) {
               break;
            }

            if(this.playerA.cursorX > this.playerB.cursorX) {
               this.fadeStep = 0;
            } else if(this.playerA.cursorX < this.playerB.cursorX) {
               this.fadeStep = 1;
            } else if(this.playerA.lastInput == 7 && this.playerB.lastInput == 7) {
               this.fadeStep = 3;
            } else {
               this.fadeStep = 2;
            }

            this.gameState = 1154;
            this.blinkStart = this.clockTime;
            ++this.lastLevel;
            this.playerA.startTime = 0L;
            this.playerB.startTime = 0L;
            break;
         case 1154:
            // wait until both players have settled before resolving the round
            if(this.playerA.lives != 30 && this.playerB.lives != 30 && this.elapsed != 0L || this.playerA.timeLeft != 0 || this.playerA.roundCounter > 1 || this.playerA.metrics.code != 127 || this.playerA.cursorY != 0 || this.playerB.timeLeft != 0 || this.playerB.roundCounter > 1 || this.playerB.metrics.code != 127 || this.playerB.cursorY != 0 || this.playerA.lives != 30 && this.playerA.lives != 0 && this.playerA.lives != 1 && this.playerA.lives != 5 || this.playerB.lives != 30 && this.playerB.lives != 0 && this.playerB.lives != 1 && this.playerB.lives != 5 || this.playerA.lastInput != 0 && this.playerA.lastInput != 1 && this.playerA.lastInput != 7 || this.playerB.lastInput != 0 && this.playerB.lastInput != 1 && this.playerB.lastInput != 7) {
               if(this.elapsed != 0L) {
                  this.collisionFlag = 1;
               }
               break;
            }

            if(this.fadeStep == 0) {
               ++this.playerA.cellCount;
               this.setPlayerAction(this.playerA, (byte)48);
               if(this.playerB.lastInput != 7) {
                  this.setPlayerAction(this.playerB, (byte)50);
               }
            } else if(this.fadeStep == 1) {
               ++this.playerB.cellCount;
               this.setPlayerAction(this.playerB, (byte)48);
               if(this.playerA.lastInput != 7) {
                  this.setPlayerAction(this.playerA, (byte)50);
               }
            } else if(this.fadeStep == 2) {
               if(this.playerA.lastInput != 0) {
                  this.setPlayerAction(this.playerA, (byte)10);
               }

               if(this.playerB.lastInput != 0) {
                  this.setPlayerAction(this.playerB, (byte)10);
               }
            }

            this.collisionFlag = 0;
            this.blinkStart = this.clockTime;
            if(this.elapsed == 0L) {
               this.gameState = 5;
            } else {
               this.gameState = 6;
            }
            break;
         case 4103:
            if(this.clockTime - this.blinkStart > 3000L || accept != 0) {
               this.gameState = 8;
               this.blinkStart = this.clockTime;
               this.pickupCount = 0;
               this.actionPressed = false;
               this.hasBoss = true;
            }
            break;
         case 6154:
            if(this.clockTime - this.blinkStart > 5000L || accept != 0 || cancel) {
               this.gameState = 6423;
               this.pickupCount = 0;
               this.actionPressed = false;
               this.hasBoss = false;
            }
            break;
         case 6409:
            if(this.actionPressed || cancel) {
               this.gameState = 6154;
               this.blinkStart = this.clockTime;
            } else {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
            }
            break;
         case 6423:
            if(this.actionPressed || cancel) {
               this.setPieces((byte)-1, (byte)-1);
               this.graphics.setColor(0);
               this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
               if(this.fadeStep == 0 && !this.bonusMode) {
                  if(this.difficulty2 == difficultyLevel) {
                     if(this.score > this.highScores[0]) {
                        this.fadeStep = 0;
                     } else if(this.score > this.highScores[1]) {
                        this.fadeStep = 1;
                     } else if(this.score > this.highScores[2]) {
                        this.fadeStep = 2;
                     } else if(this.score > this.highScores[3]) {
                        this.fadeStep = 3;
                     } else if(this.score > this.highScores[4]) {
                        this.fadeStep = 4;
                     } else {
                        this.fadeStep = 5;
                     }

                     if(this.fadeStep != 5) {
                        // shift the lower entries down by one slot
                        for(int slot = 4; slot > this.fadeStep; --slot) {
                           this.highScores[slot] = this.highScores[slot - 1];
                           char[] target = this.highScoreNames[slot];
                           char[] source = this.highScoreNames[slot - 1];
                           char[] dest = target;
                           System.arraycopy(source, 0, dest, 0, source.length);

                           for(int pos = source.length; pos < dest.length; ++pos) {
                              dest[pos] = '\u0000';
                           }
                        }
                     }

                     if(this.fadeStep != 5) {
                        this.highScores[this.fadeStep] = this.score;
                     }

                     if(this.items[2].rows[0].selectedOption >= 2) {
                        this.playerB.direction = this.playerA.direction;
                        this.enterState((byte)2, 34715);
                        return true;
                     }

                     if(this.fadeStep != 5) {
                        this.comboCount2 = 0;
                        this.highScoreNames[this.fadeStep][0] = 65;
                        this.highScoreNames[this.fadeStep][1] = 32;
                        this.highScoreNames[this.fadeStep][2] = 32;
                        this.highScoreNames[this.fadeStep][3] = 0;
                     }

                     this.enterState((byte)4, 38);
                     return true;
                  }

                  this.enterState((byte)3, 278);
                  return true;
               }

               this.enterState((byte)3, 277);
               return true;
            }

            advance = this.advanceTimer(this.centerY, 1);
            this.pickupCount += advance;
            break;
         case 19884:
            if(this.actionPressed) {
               this.gameState = 19885;
               this.bossHp = 0;
               this.bossMaxHp = 0;
               this.blinkStart = this.clockTime;
               this.elapsed = this.clockTime;
            } else {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
            }
            break;
         case 19885:
            if((this.keyMask & 16) != 0 || this.lastKey == keyFire) {
               boolean mode = this.displayModeFlag;
               this.state = 9;
            }

            if(this.lastKey == keySelect) {
               this.gameState = 19886;
               this.actionPressed = false;
               this.hasBoss = false;
               this.updateTimer();
               this.resetFlags();
               this.saveState();
               System.out.println("CHECK");
            }
            break;
         case 19886:
            if(this.actionPressed) {
               this.enterState((byte)4, 31);
               return true;
            }

            advance = this.advanceTimer(this.centerY, 1);
            this.pickupCount += advance;
            break;
         case 26658:
            if(this.clockTime - this.blinkStart > 10000L || accept != 0) {
               this.gameState = 26915;
               this.pickupCount = 0;
               this.actionPressed = false;
               this.hasBoss = false;
            } else if(cancel) {
               this.enterState((byte)1, 25);
               return true;
            }
            break;
         case 26913:
            if(this.actionPressed) {
               this.gameState = 26658;
               this.blinkStart = this.clockTime;
            } else if(cancel) {
               this.enterState((byte)1, 25);
               return true;
            } else {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
            }
            break;
         case 26915:
            if(!this.actionPressed && !cancel) {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
            } else {
               this.enterState((byte)1, 25);
               return true;
            }
            break;
         case 34715:
            if(this.actionPressed) {
               this.gameState = 34716;
               this.bossHp = 0;
               this.bossMaxHp = 0;
               this.blinkStart = this.clockTime;
               this.elapsed = this.clockTime;
            } else {
               advance = this.advanceTimer(this.centerY, 1);
               this.pickupCount += advance;
            }
            break;
         case 34716:
            this.activeLane = 0;
            if(this.bossHp > this.bossMaxHp + (this.lineHeight + 1 << 2)) {
               if(this.fadeStep == 5) {
                  this.gameState = 51102;
                  this.actionPressed = false;
                  this.hasBoss = false;
                  this.updateTimer();
                  this.resetFlags();
                  this.saveState();
               } else {
                  this.gameState = 51101;
                  this.hasSave = false;
                  this.comboCount2 = 0;
                  this.blinkStart = this.clockTime;
                  this.highScoreNames[this.fadeStep][0] = 65;
                  this.highScoreNames[this.fadeStep][1] = 32;
                  this.highScoreNames[this.fadeStep][2] = 32;
                  this.highScoreNames[this.fadeStep][3] = 0;
               }
            } else if(this.bossHp == 0 && (this.clockTime - this.blinkStart > 3000L || accept != 0)) {
               this.elapsed = this.clockTime;
               ++this.bossHp;
            } else if(this.bossHp > 0 && (this.clockTime - this.elapsed > 200L || accept != 0)) {
               this.elapsed = this.clockTime;
               ++this.bossHp;
            }
            break;
         case 51101:
            if(this.comboCount2 > 0) {
               this.setPieces((byte)0, (byte)1);
            } else {
               this.setPieces((byte)0, (byte)-1);
            }

            boolean advanced = false;
            if(accept != 0) {
               if(this.fadeStep != 5 && this.comboCount2 != 3) {
                  advanced = true;
                  this.comboCount2 = min(this.comboCount2 + 1, 3);
                  if(this.highScoreNames[this.fadeStep][this.comboCount2] == 32) {
                     this.highScoreNames[this.fadeStep][this.comboCount2] = 65;
                  }

                  pause(300);
               } else {
                  this.gameState = 51102;
                  this.actionPressed = false;
                  this.hasBoss = false;
                  this.updateTimer();
                  this.resetFlags();
                  this.saveState();
               }
            }

            if(this.fadeStep != 5) {
               if(this.comboCount2 < 3) {
                  if((this.keyMask & 8) != 0) {
                     if(this.highScoreNames[this.fadeStep][this.comboCount2] < 90 && this.highScoreNames[this.fadeStep][this.comboCount2] >= 65) {
                        ++this.highScoreNames[this.fadeStep][this.comboCount2];
                     } else {
                        this.highScoreNames[this.fadeStep][this.comboCount2] = 65;
                     }

                     this.resetKeys();
                     return true;
                  }

                  if((this.keyMask & 4) != 0) {
                     if(this.highScoreNames[this.fadeStep][this.comboCount2] > 65 && this.highScoreNames[this.fadeStep][this.comboCount2] <= 90) {
                        --this.highScoreNames[this.fadeStep][this.comboCount2];
                     } else {
                        this.highScoreNames[this.fadeStep][this.comboCount2] = 90;
                     }

                     this.resetKeys();
                     return true;
                  }
               }

               if((this.keyMask & 2) == 0 && accept == 0 || advanced) {
                  if((this.keyMask & 1) != 0) {
                     this.comboCount2 = max(this.comboCount2 - 1, 0);
                     this.resetKeys();
                     return true;
                  }

                  if(cancel) {
                     if(this.comboCount2 == 1 || this.comboCount2 == 2) {
                        this.highScoreNames[this.fadeStep][this.comboCount2] = 32;
                     }

                     this.comboCount2 = max(this.comboCount2 - 1, 0);
                     pause(300);
                     this.holdTicks = 0;
                     this.currentKey = 0;
                  }

                  this.holdTicks = 0;
                  this.currentKey = 0;
                  break;
               } else {
                  this.comboCount2 = min(this.comboCount2 + 1, 3);
                  if(this.highScoreNames[this.fadeStep][this.comboCount2] == 32) {
                     this.highScoreNames[this.fadeStep][this.comboCount2] = 65;
                  }

                  this.resetKeys();
                  this.holdTicks = 0;
                  this.currentKey = 0;
                  return true;
               }
            }
            break;
         case 51102:
            this.setPieces((byte)-1, (byte)-1);
            if(this.actionPressed) {
               this.enterState((byte)4, 32);
               return true;
            }

            advance = this.advanceTimer(this.centerY, 1);
            this.pickupCount += advance;
         }

         return false;
      }
   }

    private static void pause(int ms) {
        try {
            Thread.sleep(300L);
        } catch (Exception e) {
            String msg = new StringBuffer("Sleep Thread error: ").append(300).toString();
            System.out.println(msg);
        }
    }

    private void drawScreen() {
        this.setDrawColor(0, 0, 0, true);
        this.drawBox(0, 0, this.viewWidth, this.viewHeight);
        if((this.gameState & 256) != 0) {
            this.updateScrollPosition(true);
        }
    }
    
}
