package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {

   private static String version = "v1.0.0";
   private static int frameCounter;
   private static int keyFire = 13;
   private static int keySelect = 14;
   private static int keyBack = 15;
   private static int ACTION_IDLE = 0;
   private static Font font;
   private static byte glyphWidth = (byte) (font = Font.getFont(64, 0, 8)).charWidth('\u597d');
   private static char[][] charTable;
   private static byte[] byteData;
   SSF2 startScreen;
   private Graphics graphics;
   private boolean bonusMode;
   private boolean paused;
   private byte state;
   private byte charSpacing;
   private byte charWidth;
   private byte lineHeight;
   private int centerY;
   private int centerX;
   private int screenHeight;
   MenuPanel[] items;
   private byte currentMenu;
   private boolean needsRedraw;
   private boolean selectionBlink;
   private long blinkStart;
   private boolean[] stageCleared;
   private int choice;
   private byte difficulty;
   private Player player = new Player(this);
   private Player player2 = new Player(this);
   private int gameState;
   private int viewWidth;
   private int viewHeight;
   private int bossHp;
   private int BossmaxHp;
   private boolean SONYMIDLET;
   private int charIndex = 0;
   private String[] strings;
   private String[] helpTexts;
   private boolean menuShown = false;
   protected String statusText;
   private boolean isTrial = true;
   private byte cheatCursor = 0;
   private byte cheatCount = 3;
   private boolean invincible = false;
   private boolean oneHitKo = false;
   private boolean noChargeTime = false;
   private Image imgPlayer;
   private Image backImage;
   private Image buffer;
   private byte difficulty2;
   private boolean winScreen;
   private Dialog audioMenu;
   private long clockTime;
   private static int difficultyLevel;
   private int[][] layout;
   private boolean exitOnFinish;
   private int exitState;
   private Image addImage;
   private byte defaultMode;

   /**
    * Runs one frame of the menu system: reads keys, updates the menu or the dialog picked by
    * gameState, then draws it. Every early return skips all drawing for that frame.
    */
   private void updateAndPaint() {
      // The row pitch doubles on screens 128 pixels or taller. The shift binds looser than the
      // addition, so with lineHeight 10 a row is 15 pixels on small screens and (10 + 5) << 1 = 30
      // on others.
      int rowHeight = this.screenHeight < 128 ? this.lineHeight + 5 : this.lineHeight + 5 << 1;
      if(this.currentMenu == 0) {
         this.exitOnFinish = false;
      }

      int i = 0;
      this.needsRedraw = false;
      int h = 1;
      this.menuShown = true;
      // Back, fire and key 6 all count as confirm this frame. Any of them sets selectDirection to
      // 1.
      int selectDirection = !this.wasKeyPressed(keyBack) && !this.wasKeyPressed(keyFire) && !this.wasKeyPressed(6)?0:1;
      int j;
      switch(this.gameState) {
      case 25:
         if(this.wasKeyPressed(9) && !this.selectionBlink) {
            if(this.items[this.currentMenu].itemCount == 1) {
               // A menu with a single entry is one long text page, and bossHp is its scroll
               // position in pixels. The position moves by a page (visibleCount - lineHeight - 1)
               // and stays at or below BossmaxHp - visibleCount. It only changes when that limit
               // is positive, so text shorter than the view never scrolls.
               if(min(this.bossHp + this.items[this.currentMenu].visibleCount - this.lineHeight - 1, this.BossmaxHp - this.items[this.currentMenu].visibleCount) > 0) {
                  this.bossHp = min(this.bossHp + this.items[this.currentMenu].visibleCount - this.lineHeight - 1, this.BossmaxHp - this.items[this.currentMenu].visibleCount);
               }
            } else {
               // Moving down past the last entry wraps to the top and rewinds the view. Otherwise
               // the view shifts by one row once the selection leaves the visible window.
               ++this.items[this.currentMenu].selectedIndex;
               if(this.items[this.currentMenu].selectedIndex >= this.items[this.currentMenu].itemCount) {
                  this.items[this.currentMenu].selectedIndex = 0;
                  this.items[this.currentMenu].scrollOffset = 0;
               } else if(this.items[this.currentMenu].selectedIndex >= this.items[this.currentMenu].scrollOffset + this.items[this.currentMenu].visibleCount) {
                  ++this.items[this.currentMenu].scrollOffset;
               }
            }
         } else if(this.wasKeyPressed(3) && !this.selectionBlink) {
            if(this.items[this.currentMenu].itemCount == 1) {
               // Scrolling up stops at 0.
               this.bossHp = max(this.bossHp - (this.items[this.currentMenu].visibleCount - this.lineHeight - 1), 0);
            } else {
               --this.items[this.currentMenu].selectedIndex;
               if(this.items[this.currentMenu].selectedIndex < 0) {
                  this.items[this.currentMenu].selectedIndex = this.items[this.currentMenu].itemCount - 1;
                  // Wrapping to the last entry shows the final window. With 10 entries and 4
                  // visible, the offset is 6, never negative.
                  this.items[this.currentMenu].scrollOffset = max(this.items[this.currentMenu].itemCount - this.items[this.currentMenu].visibleCount, 0);
               } else if(this.items[this.currentMenu].selectedIndex < this.items[this.currentMenu].scrollOffset) {
                  --this.items[this.currentMenu].scrollOffset;
               }
            }
         }

         i = this.items[this.currentMenu].selectedIndex;
         // Entries with options cycle their value left or right, wrapping at both ends.
         if(this.items[this.currentMenu].itemCount > 0 && this.items[this.currentMenu].entries[i].optionCount != 0) {
            if(this.isCurrentKey(7) || selectDirection != 0) {
               this.items[this.currentMenu].entries[i].optionIndex++;
               if(this.items[this.currentMenu].entries[i].optionIndex >= this.items[this.currentMenu].entries[i].optionCount) {
                  this.items[this.currentMenu].entries[i].optionIndex = 0;
               }

               j = this.currentMenu;
            } else if(this.isCurrentKey(5)) {
               this.items[this.currentMenu].entries[i].optionIndex--;
               if(this.items[this.currentMenu].entries[i].optionIndex < 0) {
                  this.items[this.currentMenu].entries[i].optionIndex = (byte)(this.items[this.currentMenu].entries[i].optionCount - 1);
               }

               j = this.currentMenu;
            }
         }

         // The last entry's target is where the select key leads. Target 16 means no back action,
         // and itemCount must be at least 1 here.
         if(this.isCurrentKey(keySelect) && this.items[this.currentMenu].entries[this.items[this.currentMenu].itemCount - 1].target != 16) {
            // With exitOnFinish set, leaving menu 3 resumes play in the saved exitState instead of
            // moving to another menu.
            if(this.exitOnFinish && this.currentMenu == 3) {
               this.paused = true;
               this.state = 2;
               this.gameState = this.exitState;
               return;
            }

            // Menu 2 is saved before currentMenu changes, so leaving it by any path keeps its
            // settings.
            if(this.currentMenu == 2) {
               this.saveState();
            }

            this.currentMenu = (byte)this.items[this.currentMenu].entries[this.items[this.currentMenu].itemCount - 1].target;
            j = this.items[this.currentMenu].selectedIndex;
            // The next page starts scrolled to the top.
            this.bossHp = 0;
            return;
         }

         if(selectDirection == 0 || this.selectionBlink) {
            if(this.isTimerExpired()) {
               switch(i) {
               case 0:
                  this.bonusMode = false;
                  if(this.canSubmit()) {
                     this.gameState = 26;
                  } else {
                     this.gameState = 36;
                  }

                  this.choice = 0;
               }
            }
         } else {
            this.playSound((byte)0, (byte)1);
            // A single-entry page always leaves through entry 0's target.
            if(this.items[this.currentMenu].itemCount == 1) {
               this.currentMenu = (byte)this.items[this.currentMenu].entries[0].target;
               return;
            }

            // Entries targeting 16 do not navigate. Their action comes from the per-menu switch
            // below.
            if(this.items[this.currentMenu].entries[i].target != 16) {
               if(this.currentMenu != 3) {
                  switch(i) {
                  case 0:
                     this.sleepFor(1000);
                  }
               } else if(this.exitOnFinish && this.items[this.currentMenu].entries[i].target == 0) {
                  this.paused = true;
                  this.state = 2;
                  this.gameState = this.exitState;
                  return;
               }

               if(this.currentMenu == 2) {
                  this.saveState();
               }

               this.currentMenu = (byte)this.items[this.currentMenu].entries[i].target;
               j = this.items[this.currentMenu].selectedIndex;
               this.bossHp = 0;
               return;
            }
         }

         switch(this.currentMenu) {
         case 0:
            this.playSound((byte)0, (byte)3);
            this.bonusMode = false;
            if(this.isTimerExpired()) {
               switch(i) {
               case 1:
                  this.loadState();
                  if(this.canSubmit()) {
                     this.gameState = 37;
                     this.choice = 0;
                  } else {
                     this.player.direction = -1;
                     this.resetPlayers();
                     System.out.println("RE INIT");
                     this.difficulty2 = 0;

                     // Counts cleared stages among the first 6 and flags each one in column 2 of
                     // its layout row.
                     for(int i1 = 0; i1 < 6; ++i1) {
                        if(this.stageCleared[i1]) {
                           this.layout[i1][2] = 1;
                           ++this.difficulty2;
                        }
                     }

                     this.resetMatchState();
                     this.winScreen = true;
                     System.out.println("Matches Won: " + this.difficulty2);
                     System.out.println("Required: " + difficultyLevel);
                     this.playSound(3, 277);
                     return;
                  }
               }
            }

            // Full and trial menus number their entries differently. The trial menu uses index 8
            // for what the full menu uses index 9, and it has no entries 2 to 4.
            if(selectDirection != 0 && !this.selectionBlink) {
               if(!this.isTrial) {
                  switch(i) {
                  case 0:
                  case 1:
                     this.sleepFor(1000);
                     break;
                  case 2:
                     this.returnToMenu();
                     return;
                  case 3:
                     // The current state is kept in defaultMode so the audio dialog can return to
                     // it.
                     this.defaultMode = this.state;
                     this.state = 10;
                     this.audioMenu.setCursor((byte)0);
                     this.audioMenu.open((byte)0);
                     return;
                  case 4:
                     this.defaultMode = this.state;
                     this.state = 10;
                     this.audioMenu.setCursor((byte)0);
                     this.audioMenu.open((byte)1);
                     return;
                  case 6:
                     this.player2.direction = 2;
                     this.playSound(6, 26913);
                     return;
                  case 9:
                     this.choice = 0;
                     this.difficulty = 9;
                     this.gameState = 43;
                     this.playSound((byte)0, (byte)1);
                     return;
                  }
               } else {
                  switch(i) {
                  case 0:
                  case 1:
                     this.sleepFor(1000);
                     break;
                  case 6:
                     this.player2.direction = 2;
                     this.playSound(6, 26913);
                     return;
                  case 8:
                     this.choice = 0;
                     this.difficulty = 9;
                     this.gameState = 43;
                     this.playSound((byte)0, (byte)1);
                     return;
                  }
               }
            }

            if(this.isCurrentKey(keySelect)) {
               this.choice = 0;
               // Selecting here stores the highlighted index as difficulty and asks for
               // confirmation in state 43.
               this.difficulty = (byte)i;
               this.gameState = 43;
               this.playSound((byte)0, (byte)1);
               return;
            }
            break;
         case 1:
            if(selectDirection != 0) {
               this.sleepFor(1000);
            } else if(this.isTimerExpired()) {
               switch(i) {
               case 0:
                  this.bonusMode = false;
                  if(this.canSubmit()) {
                     this.gameState = 26;
                  } else {
                     this.gameState = 36;
                  }

                  this.choice = 0;
                  break;
               case 1:
                  this.bonusMode = true;
                  this.player.direction = -1;
                  this.playSound(3, 277);
                  return;
               }
            }
            break;
         case 2:
            if(i == 3 && selectDirection != 0) {
               this.gameState = 96;
            }
         }
         break;
      case 26:
         // Dialog states set i to -1, so no list row is highlighted under the dialog.
         i = -1;
         this.needsRedraw = true;
         if(selectDirection != 0) {
            this.updateAndPaint2();
            this.saveState();
            this.player.direction = -1;
            this.playSound(3, 277);
            return;
         }

         if(this.isCurrentKey(keySelect)) {
            this.gameState = 25;
            i = 0;
         }
         break;
      case 36:
         i = -1;
         this.needsRedraw = true;
         if(selectDirection != 0) {
            if(this.choice == 0) {
               this.updateAndPaint2();
               this.saveState();
               this.player.direction = -1;
               this.playSound(3, 277);
               return;
            }

            if(this.choice == 1) {
               this.gameState = 25;
               i = 0;
            }
         } else if(this.isCurrentKey(9)) {
            // choice cycles over 0 and 1 in both directions.
            this.choice = this.choice + 1 > 1 ? 0 : this.choice + 1;
         } else if(this.isCurrentKey(3)) {
            this.choice = this.choice - 1 < 0 ? 1 : this.choice - 1;
         }

         if(this.isCurrentKey(keySelect)) {
            this.gameState = 25;
            i = 0;
         }
         break;
      case 37:
         i = -1;
         this.needsRedraw = true;
         if(selectDirection != 0 || this.isCurrentKey(keySelect)) {
            this.gameState = 25;
            i = 1;
         }
         break;
      case 43:
         i = -1;
         this.needsRedraw = true;
         if(selectDirection != 0) {
            if(this.choice == 0) {
               this.gameState = 99;

               try {
                  // The image is loaded only on entering state 99, the one place it is drawn. If
                  // loading fails, the error is printed and addImage keeps its prior value.
                  this.addImage = Image.createImage("/add.png");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               this.gameState = 25;
            }
         }

         if(this.isCurrentKey(3) || this.isCurrentKey(9)) {
            // With two choices, up and down both just toggle.
            this.choice = (this.choice + 1) % 2;
         }

         if(this.isCurrentKey(keySelect)) {
            this.gameState = 25;
         }
         break;
      case 96:
         i = -1;
         this.needsRedraw = true;
         if(this.isCurrentKey(keySelect)) {
            this.gameState = 25;
         }

         if(this.isCurrentKey(3) || this.isCurrentKey(9)) {
            this.choice = (this.choice + 1) % 2;
         }

         if(selectDirection != 0) {
            if(this.choice == 0) {
               // The reset runs before saveState, so the stored record holds the reset values with
               // SONYMIDLET cleared.
               this.updateAndPaint2();
               this.resetGame();
               this.SONYMIDLET = false;
               this.saveState();
               this.gameState = 25;
               return;
            }

            if(this.choice == 1) {
               this.gameState = 25;
            }
         }
         break;
      case 97:
         if(selectDirection != 0) {
            if(this.cheatCursor == 0) {
               this.invincible = !this.invincible;
            } else if(this.cheatCursor == 1) {
               this.oneHitKo = !this.oneHitKo;
            } else if(this.cheatCursor == 2) {
               this.noChargeTime = !this.noChargeTime;
            }
         } else if(this.isCurrentKey(3) || this.isCurrentKey(9)) {
            // The cheat cursor wraps over cheatCount rows.
            this.cheatCursor = (byte)((this.cheatCursor + 1) % this.cheatCount);
         } else if(this.isCurrentKey(keySelect)) {
            this.gameState = 25;
            i = 0;
         }
         break;
      case 98:
         if(this.isCurrentKey(keySelect)) {
            this.gameState = 25;
            i = 2;
            // Restarts the scrolling text the next time state 98 is shown.
            this.charIndex = 0;
         }
         break;
      case 99:
         if(this.isCurrentKey(keyFire)) {
            this.returnToMenu();
         } else if(this.isCurrentKey(keySelect)) {
            ((MIDlet)this.startScreen).notifyDestroyed();
         }

         // State 99 fills the screen black and centres addImage (anchor 3 is HCENTER | VCENTER).
         // Here centerY serves as the horizontal extent.
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, this.centerY, this.screenHeight);
         this.graphics.drawImage(this.addImage, this.centerY >> 1, this.screenHeight >> 1, 3);
         return;
      }

      // An empty menu draws nothing.
      if(this.items[this.currentMenu].itemCount == 0) {
         return;
      }

      this.setDrawColor(0, 0, 0, true);
      this.drawBox(0, 0, this.viewWidth, this.viewHeight);
      // the selected row blinks while a selection is being confirmed
      if(this.selectionBlink && (this.clockTime - this.blinkStart) % 200L < 100L) {
         i = -1;
      }

      // State 98 shows scrolling text instead of the title art and list.
      if(this.gameState != 98) {
         GameScreen screen = this;
         // Title images are loaded on first use and cached in their fields. A failed load is only
         // logged, and the field stays null.
         if(this.imgPlayer == null) {
            try {
               screen.imgPlayer = Image.createImage("/0/SFAlphaLogo.png");
            } catch (Exception e) {
               System.out.println("Error loading Title Screen Logo: " + e);
            }
         }

         if(screen.backImage == null) {
            try {
               screen.backImage = Image.createImage("/0/Subtitle.png");
            } catch (Exception e) {
               System.out.println("Error loading Title Subtitle: " + e);
            }
         }

         if(screen.buffer == null) {
            try {
               screen.buffer = Image.createImage("/0/Capcom_2009.png");
            } catch (Exception e) {
               System.out.println("Error loading Small Brightfold Logo: " + e);
            }
         }

         // Anchor 20 is TOP | LEFT. The logo is centred horizontally, and the area below it is
         // filled.
         screen.graphics.drawImage(screen.imgPlayer, (screen.centerY - screen.imgPlayer.getWidth()) / 2, 0, 20);
         screen.imgPlayer.getWidth();
         screen.imgPlayer.getWidth();
         screen.backImage.getWidth();
         screen.graphics.setColor(1, 1, 1);
         screen.graphics.fillRect(0, screen.imgPlayer.getHeight(), screen.centerY, screen.screenHeight - screen.imgPlayer.getHeight());
         screen.graphics.drawImage(screen.buffer, screen.centerY - 88 >> 1, screen.screenHeight - 25, 0);

         // The list and text pages start at y 190.
         int rowY = 190;
         int helpPage = -1;
         int helpIndex = 0;
         switch(this.currentMenu) {
         case 4:
            // drawTextWrapped returns the text height, which becomes the scroll limit BossmaxHp.
            // Subtracting bossHp from the start y scrolls the text.
            this.BossmaxHp = this.drawTextWrapped(this.strings[1] + "v" + version + this.strings[2], 3, 190 - this.bossHp, 3, 190, 0 + this.viewWidth - 20, 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.charSpacing, 16);
            rowY = 0 + this.viewHeight - rowHeight + 5;
            break;
         case 6:
            this.BossmaxHp = this.drawTextWrapped(this.strings[7], 3, 190 - this.bossHp, 3, 190, 0 + this.viewWidth - 15 - (glyphWidth << 1), 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.charSpacing, 16);
            rowY = 0 + this.viewHeight - (this.lineHeight + 5 << 1) + 5;
            break;
         case 7:
            helpIndex = 0;
            helpPage = 0;
            break;
         case 8:
            helpIndex = 1;
            helpPage = 1;
            break;
         case 9:
            helpIndex = 2;
            helpPage = 2;
            break;
         case 10:
            helpIndex = 3;
            helpPage = 3;
            break;
         case 11:
            helpIndex = 4;
            helpPage = 4;
            break;
         case 12:
            helpIndex = 5;
            helpPage = 5;
            break;
         case 13:
            helpIndex = 6;
            helpPage = 6;
            break;
         case 14:
            helpIndex = 7;
            helpPage = 7;
         }

         // Menus 7 to 14 show help pages 0 to 7 above the list, which then starts in the bottom
         // band.
         if(helpPage >= 0) {
            this.BossmaxHp = this.drawTextWrapped(this.helpTexts[helpIndex], 3, rowY - this.bossHp, 3, rowY, 0 + this.viewWidth - 15, 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.charSpacing, 16);
            rowY = 0 + this.viewHeight - (this.lineHeight + 5 << 1) + 5;
         }

         // A negative visibleCount means this menu has not been measured yet, so its view starts
         // at the top.
         if(this.items[this.currentMenu].visibleCount < 0) {
            this.items[this.currentMenu].scrollOffset = 0;
         }

         int maxLabelWidth = 0;

         // All plain labels start at one x, so the widest one sets the centred left edge.
         for(int k = 0; k < this.items[this.currentMenu].itemCount; ++k) {
            if(this.measureString(this.items[this.currentMenu].entries[k].label, this.charSpacing, 16) > maxLabelWidth) {
               maxLabelWidth = this.measureString(this.items[this.currentMenu].entries[k].label, this.charSpacing, 16);
            }
         }

         for(j = this.items[this.currentMenu].scrollOffset; j < this.items[this.currentMenu].itemCount; ++j) {
            if(this.items[this.currentMenu].entries[j].optionCount > 0) {
               if(j == i) {
                  this.setDrawColor(64, 96, 96, true);
                  this.drawBox(0, rowY - 2, this.viewWidth - 13, this.lineHeight + 4);
               }

               this.drawTrimmedStringSimple(this.items[this.currentMenu].entries[j].label, 3, rowY, this.charSpacing, 16);
               this.drawTrimmedStringSimple(this.items[this.currentMenu].entries[j].options[this.items[this.currentMenu].entries[j].optionIndex], 0 + this.viewWidth - 15, rowY, this.charSpacing, 64);
               // Any option row moves the scroll bar to the right edge.
               h = 0;
            } else {
               if(j == i || this.items[this.currentMenu].itemCount == 1) {
                  this.drawGlyph('{', 0 + this.viewWidth / 2 - maxLabelWidth / 2 - this.charWidth - 2, rowY, this.charSpacing);
               }

               if(this.currentMenu == 0 && j == 2) {
                  this.drawTrimmedString(this.items[this.currentMenu].entries[j].label, 0 + this.viewWidth / 2 - maxLabelWidth / 2, rowY, this.charSpacing, 16, 16711680);
                  this.drawTrimmedStringSimple(this.items[this.currentMenu].entries[j].label, 0 + this.viewWidth / 2 - maxLabelWidth / 2, rowY, this.charSpacing, 16);
               } else {
                  this.drawTrimmedStringSimple(this.items[this.currentMenu].entries[j].label, 0 + this.viewWidth / 2 - maxLabelWidth / 2, rowY, this.charSpacing, 16);
               }
            }

            rowY += this.lineHeight + 5;
            // Rows stop before they reach the bottom band. The break leaves j at the last drawn
            // row.
            if(rowY > 0 + this.viewHeight - this.lineHeight * 3 - 5) {
               break;
            }
         }

         if(this.items[this.currentMenu].visibleCount < 0) {
            if(this.items[this.currentMenu].itemCount == 1) {
               // Measured once per menu and cached. A text page stores its visible height in
               // pixels, rounded down to whole lines of lineHeight + 1. With viewHeight 320,
               // rowHeight 30 and lineHeight 10, that is 100 / 11 * 11 = 99.
               this.items[this.currentMenu].visibleCount = (0 + this.viewHeight - rowHeight - 190) / (this.lineHeight + 1) * (this.lineHeight + 1);
            } else {
               // A list stores the count of rows that fit. If the loop ran out instead of
               // breaking, this is itemCount + 1.
               this.items[this.currentMenu].visibleCount = j + 1;
            }
         }

         if(this.items[this.currentMenu].itemCount == 1) {
            rowY = rowY - this.lineHeight - 5;
            h = 0;
         }

         rowY -= 5;
         // The scroll bar spans from the list top down to the last row.
         int barHeight = rowY - 190;
         int barX;
         if(h != 0) {
            barX = min(this.centerX + 78 + 4, 0 + this.viewWidth - 6);
         } else {
            barX = 0 + this.viewWidth - 6;
         }

         this.drawPanel(barX, 190, 1, barHeight, true, 0);
         barHeight -= 2;
         if(this.items[this.currentMenu].itemCount == 1) {
            // The thumb sits at a proportional offset inside barHeight - 12. The range is forced
            // to at least 1 to avoid dividing by zero. With bossHp 50, range 100 and barHeight
            // 112, it is drawn at y 191 + 50 * 100 / 100 = 241.
            int range = this.BossmaxHp - this.items[this.currentMenu].visibleCount;
            if(range == 0) {
               range = 1;
            }

            this.drawImageRegion(4, barX - 5, 191 + this.bossHp * (barHeight - 12) / range, 11, 12, 0, 20, 0);
         } else if(i >= 0) {
            // For lists the thumb follows the selected index rather than the view offset. While
            // the row is blinked off (i is -1), no thumb is drawn.
            int range = this.items[this.currentMenu].itemCount - 1;
            if(range == 0) {
               range = 1;
            }

            this.drawImageRegion(4, barX - 5, 191 + i * (barHeight - 12) / range, 11, 12, 0, 20, 0);
         }

         if(this.gameState == 26) {
            this.drawMenuItem(1);
         } else if(this.gameState == 36) {
            this.drawMenuItem(2);
         } else if(this.gameState == 37) {
            this.playSound((byte)0, (byte)1);
            this.drawMenuItem(3);
         } else if(this.gameState == 43) {
            this.playSound((byte)0, (byte)1);
            this.drawMenuItem(6);
         } else if(this.gameState == 96) {
            this.playSound((byte)0, (byte)1);
            this.drawMenuItem(9);
         }

         // The cheat screen is painted over the whole view and ends the frame.
         if(this.gameState == 97) {
            this.setDrawColor(0, 0, 0, true);
            this.drawBox(0, 0, this.viewWidth, this.viewHeight);
            this.drawTrimmedStringSimple("FILTHY CHEAT", this.centerY / 2, 0 + this.lineHeight + 2, this.charSpacing, 32);
            int gap = this.lineHeight + 2 << 1;
            this.drawGlyph('{', 10, 0 + this.lineHeight + 2 + gap + this.cheatCursor * this.lineHeight, this.charSpacing);
            this.drawTrimmedStringSimple("INVINCIBLE : " + (this.invincible?"ON":"OFF"), this.centerY / 2, 0 + this.lineHeight + 2 + gap, this.charSpacing, 32);
            this.drawTrimmedStringSimple("1HitKO : " + (this.oneHitKo?"ON":"OFF"), this.centerY / 2, 0 + (this.lineHeight << 1) + 2 + gap, this.charSpacing, 32);
            this.drawTrimmedStringSimple("No charge time : " + (this.noChargeTime?"ON":"OFF"), this.centerY / 2, 0 + this.lineHeight * 3 + 2 + gap, this.charSpacing, 32);
            this.drawTextWrapped("Press the 1 Key before selecting character to skip to bison", 3, 0 + this.lineHeight + 2 + gap + (this.cheatCount + 2) * this.lineHeight, 3, 3, 0 + this.viewWidth - 15, 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.charSpacing, 16);
            return;
         }

         return;
      }

      // charIndex advances every frame and drives the scrolling text.
      ++this.charIndex;
      this.drawScrollingText(this.strings[17], this.centerX, 2, this.centerY, this.charSpacing, this.charIndex, this.centerX, 0, 32);
      int textHeight = this.drawTextWrapped(this.strings[42], 3, 3 + (this.lineHeight << 1), 3, 3, 0 + this.viewWidth - 15, 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.charSpacing, 16);
      // The status line goes one line below the wrapped text, whose height is rounded down to
      // whole lines. With lineHeight 10 and textHeight 47: 3 + 20 + 40 + 10 = 73.
      int urlY = 3 + (this.lineHeight << 1) + this.lineHeight * (textHeight / this.lineHeight) + this.lineHeight;

      try {
         // Any exception while drawing the status line is logged, and the frame still ends
         // normally.
         this.drawScrollingText(this.statusText, this.centerX, urlY + 2, this.centerY, this.charSpacing, this.charIndex, this.centerX, 0, 32);
         return;
      } catch (Exception e) {
         System.out.println("GMG Url Error: " + e);
         return;
      }
   }
}
