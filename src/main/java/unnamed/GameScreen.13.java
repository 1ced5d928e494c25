package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable, Palette, SoundNames, MenuActions {
	private static String version = "v1.0.0";
	private static int globalCounter;
	private static int baseSpacing = 13;
	private static int baseMargin = 20;
	private static int baseWidth = 240;
	private static byte[] itemCounts = {5, 8, 7, ((GameScreen) null).extraItemCount};
	private static byte[] byteTable;
	private static short[] shortTable;
	private static byte[][] frameData;
	private static int[][] bankOffsets;
	private static int[] bankSizes;
	private static int[] intTable;

	SSF2 engine;

	private Graphics graphics;
	private int effectCount;
	private int menuIndex;
	private byte state;
	private byte fontIndex;
	private byte charSpacing;
	private byte lineHeight;
	private int screenWidth;
	private int centerX;
	private int screenHeight;
	private int centerY;
	private long gameTime;
	private int fpsTarget;
	EntryTable[] items;
	private int comboCount2;

	private GameState2 playerA = new GameState2(this);
	private GameState2 playerB = new GameState2(this);

	private int boardLeft;
	private int boardTop;
	private int gameState;
	private int bottomY;
	private int boardOffsetY;
	private int enemyCount;
	private boolean fieldsReady;
	private int highlightColor;
	private boolean dirty;

	private int frameCount = 0;

	private String[] strings;
	protected String statusText;
	private Image[] frameImages;
	private Image imgLogo;
	private Image overlayImage;
	private int gaugeFrame;
	private boolean bonusActive;

	private static String[] characterNames3;

	private void drawPanel(int x, int y, int w, int h, boolean flag, int percent) {
		setDrawColor(32, 56, 80, true);
		drawBox(x, y, w, h);
		if (percent != 0) {
			setDrawColor(172, 84, 0, true);
			// The fill width is truncated. For example, w 100 at 37 percent fills 37 px, and
			// percent 0 skips the fill entirely.
			drawBox(x, y, (w * percent) / 100, h);
		}
		x--;
		y--;
		w += 2;
		h += 2;
		setDrawColor(0, 92, 148, false);
		// Each outline sits 1 px outside the previous one. Corner pixels are left out, and a
		// single dot is drawn diagonally inside each corner, which gives the rounded look.
		drawLine(x + 1, y, x + w - 2, y);
		drawLine(x + 1, (y + h) - 1, (x + w) - 2, (y + h) - 1);
		drawLine(x, y + 1, x, (y + h) - 2);
		drawLine((x + w) - 1, y + 1, (x + w) - 1, (y + h) - 2);
		drawLine(x + 1, y + 1, x + 1, y + 1);
		drawLine(x + 1, (y + h) - 2, x + 1, (y + h) - 2);
		drawLine((x + w) - 2, y + 1, (x + w) - 2, y + 1);
		drawLine((x + w) - 2, (y + h) - 2, (x + w) - 2, (y + h) - 2);
		x--;
		y--;
		w += 2;
		h += 2;
		setDrawColor(136, 172, 0, false);
		drawLine(x + 1, y, x + w - 2, y);
		drawLine(x + 1, (y + h) - 1, (x + w) - 2, (y + h) - 1);
		drawLine(x, y + 1, x, (y + h) - 2);
		drawLine((x + w) - 1, y + 1, (x + w) - 1, (y + h) - 2);
		drawLine(x + 1, y + 1, x + 1, y + 1);
		drawLine(x + 1, (y + h) - 2, x + 1, (y + h) - 2);
		drawLine((x + w) - 2, y + 1, (x + w) - 2, y + 1);
		drawLine((x + w) - 2, (y + h) - 2, (x + w) - 2, (y + h) - 2);
	}

	private void drawMenuItem(int index) {
		int off = 0;
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		drawBackground();
		switch (index) {
		case 0:
			// The box is symmetric around centerX. For example, with centerX 120, charSpacing 7
			// and screen width 240, x is 72 and w is 96.
			x = centerX - ((charSpacing + 1) * 6);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 6 + ((lineHeight + 1) * 7);
			off = highlightColor;
			break;
		case 1:
			x = centerX - ((charSpacing + 1) * 7);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) * 7);
			off = comboCount2;
			break;
		case 2:
			x = centerX - ((charSpacing + 1) * 6);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) << 3);
			off = comboCount2;
			break;
		case 3:
			x = centerX - ((charSpacing + 1) * 6);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) * 6);
			off = comboCount2;
			break;
		case 4:
			x = centerX - ((charSpacing + 1) << 3);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) * 10);
			off = comboCount2;
			break;
		case 5:
			x = centerX - ((charSpacing + 1) * 6);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) * 7);
			off = comboCount2;
			break;
		case 6:
			x = centerX - ((charSpacing + 1) * 6);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) * 5);
			off = comboCount2;
			break;
		case 7:
			x = centerX - ((charSpacing + 1) << 3);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) << 3);
			off = comboCount2;
			break;
		case 8:
			x = centerX - ((charSpacing + 1) * 7);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 6 + ((lineHeight + 1) * 5);
			off = menuIndex;
			break;
		case 9:
			x = centerX - ((charSpacing + 1) * 7);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) << 3);
			off = comboCount2;
			break;
		case 10:
			x = centerX - ((charSpacing + 1) << 3);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 9 + ((lineHeight + 1) << 3);
			off = comboCount2;
			break;
		case 11:
			setPieces((byte) 0, (byte) 1);
			x = centerX - ((charSpacing + 1) * 7);
			y = getLabelX((short) 6);
			w = screenWidth - (x * 2);
			h = 6 + ((lineHeight + 1) * 5);
			off = menuIndex;
			break;
		}
		drawPanel(x, y, w, h, true, 0);
		// Text is laid out inside the 2 px border drawn by drawPanel.
		x += 2;
		y += 2;
		w -= 4;
		h -= 4;
		int textH = 0;
		switch (index) {
		case 0:
			drawTrimmedStringSimple(strings[71], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			break;
		case 1:
			drawTrimmedStringSimple(strings[72], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			textH = drawStringAt(strings[73], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			y = y + 3 + textH;
			break;
		case 2:
			drawTrimmedStringSimple(strings[74], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			textH = drawStringAt(strings[75], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			y = y + 3 + textH;
			break;
		case 3:
			drawTrimmedStringSimple(strings[72], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			drawStringAt(strings[76], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			y = y + 3 + ((lineHeight + 1) << 2);
			break;
		case 4:
			drawTrimmedStringSimple(strings[72], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			textH = drawStringAt(strings[77], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			y = y + 3 + textH;
			break;
		case 5:
			drawTrimmedStringSimple(strings[72], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			textH = drawStringAt(strings[78], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			y = y + 3 + textH;
			break;
		case 6:
			drawTrimmedStringSimple(strings[72], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			textH = drawStringAt(strings[69], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			y = y + 3 + textH;
			break;
		case 7:
			drawTrimmedStringSimple(strings[72], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			textH = drawStringAt(strings[83], 32, y, x, y, x + w, y + h, fontIndex, 32);
			y = y + 3 + textH;
			break;
		case 8:
			if (effectCount == 1) {
				textH = drawStringAt(strings[69], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			} else if (effectCount == 0) {
				textH = drawStringAt(strings[70], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			}
			y = y + 3 + textH;
			off = menuIndex;
			break;
		case 9:
			drawTrimmedStringSimple(strings[37], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			textH = drawStringAt(strings[79], centerX, y, x, y, x + w, y + h, fontIndex, 32);
			y = y + 3 + textH;
			break;
		case 10:
			drawTrimmedStringSimple(strings[72], centerX, y, fontIndex, 32);
			y = y + 3 + (lineHeight + 1);
			textH = drawStringAt("SWITCH THE DISPLAY TO LANDSCAPE MODE TO CONTINUE GAME", x, y, x, y, x + w, y + h, fontIndex,
					16);
			y = y + 3 + textH;
			break;
		case 11:
			textH = drawStringAt("Exit Game and Launch Browser?", x, y, x, y, x + w, y + h, fontIndex, 16);
			y = y + 3 + textH;
			off = menuIndex;
			break;
		}
		// off selects the highlighted row, which is one line height per step. For item 0, row 2
		// gets a filled bar instead of the cursor glyph. Items 7 and 10 show no cursor.
		if (index == 0 && off == 2) {
			setDrawColor(172, 84, 0, true);
			drawBox(x - 2, y + ((lineHeight + 1) * off) - 1, w + 4, lineHeight + 2);
		} else if (index != 7 && index != 10) {
			drawGlyph('{', (centerX - (4 * charSpacing)) - 2 - 12, y + ((lineHeight + 1) * off), fontIndex);
		}
		switch (index) {
		case 0:
			drawTrimmedString("\u79ef\u5206\u4e0a\u4f20", centerX, y, fontIndex, 32, 16711680);
			drawTrimmedStringSimple("\u79ef\u5206\u4e0a\u4f20", centerX, y, fontIndex, 32);
			y = y + lineHeight + 1;
			drawTrimmedStringSimple(strings[80], centerX, y, fontIndex, 32);
			y = y + lineHeight + 1;
			drawTrimmedStringSimple(strings[34], x + 2, y, fontIndex, 16);
			drawCharsTerm(items[2].entries[2].labels[items[2].entries[2].selectedIndex], (x + w) - 4, y, fontIndex, 64);
			y = y + lineHeight + 1;
			drawTrimmedStringSimple("\u5e2e\u52a9", centerX, y, fontIndex, 32);
			y = y + lineHeight + 1;
			drawTrimmedStringSimple(strings[81], centerX, y, fontIndex, 32);
			return;
		case 1:
			drawTrimmedStringSimple(strings[29], centerX, y, fontIndex, 32);
			return;
		case 2:
			drawTrimmedStringSimple(strings[29], centerX, y, fontIndex, 32);
			y = y + lineHeight + 1;
			drawTrimmedStringSimple(strings[30], centerX, y, fontIndex, 32);
			return;
		case 3:
			drawTrimmedStringSimple(strings[29], centerX, y, fontIndex, 32);
			// Items 3 and 4 leave the switch and draw strings[29] below. Every other item returns
			// first.
			break;
		case 4:
			break;
		case 5:
			drawTrimmedStringSimple(strings[25], centerX, y, fontIndex, 32);
			y = y + lineHeight + 1;
			drawTrimmedStringSimple(strings[26], centerX, y, fontIndex, 32);
			return;
		case 6:
			drawTrimmedStringSimple(strings[27], centerX, y, fontIndex, 32);
			y = y + lineHeight + 1;
			drawTrimmedStringSimple(strings[28], centerX, y, fontIndex, 32);
			return;
		case 8:
			drawTrimmedStringSimple(strings[27], centerX, y, fontIndex, 32);
			y = y + (lineHeight + 1);
			drawTrimmedStringSimple(strings[28], centerX, y, fontIndex, 32);
			return;
		case 9:
			drawTrimmedStringSimple(strings[27], centerX, y, fontIndex, 32);
			y = y + lineHeight + 1;
			drawTrimmedStringSimple(strings[28], centerX, y, fontIndex, 32);
			return;
		case 11:
			drawTrimmedStringSimple(strings[27], centerX, y, fontIndex, 32);
			y = y + (lineHeight + 1);
			drawTrimmedStringSimple(strings[28], centerX, y, fontIndex, 32);
			return;
		default:
			return;
		}
		drawTrimmedStringSimple(strings[29], centerX, y, fontIndex, 32);
	}

	private void updateFacing(GameState2 player) {
	    // Store the current state as the facing level when it differs and the metrics status is 127
	    if (player.state != player.level && player.metrics.status == 127) {
	        GameState2 parent = player.parent;
	        byte turn = player.turnState;
	        player.level = player.state;
	    }
	}

	private void toggleState(GameState2 player) {
	    byte turn1 = player.turnState;
	    byte turn2 = player.turnState;

	    // Flip between state 1 and 0
	    if (player.state == 1) {
	        player.state = 0;
	    } else if (player.state == 0) {
	        player.state = 1;
	    }

	    updateFacing(player);
	}

	private void updateDirection(GameState2 player, boolean flag) {
	    // If state flag 0x200 is set, do nothing
	    if ((gameState & 0x200) != 0) {
	        return;
	    }

	    updateFacing(player);

	    if (flag) {
	        // Remember whether the player is left of its opponent
	        player.trailOn = player.pauseTicks < player.parent.pauseTicks;

	        // Only turn when the opponent's flag is set or the player is in one of these states
	        if (player.parent.vibrateOn || player.lives == 1 || player.lives == 0 || player.lives == 5 || player.lives == 10 || player.lives == 8) {
	            // fall through to the turn check
	        } else {
	            return;
	        }
	    }

	    // Turn around when the state points away from the opponent
		boolean lf = player.pauseTicks > player.parent.pauseTicks && player.state == 0;
	    boolean ho = player.pauseTicks < player.parent.pauseTicks && player.state == 1;
	    if (lf || ho) {
	        toggleState(player);
	    }
	}

	private int getDistance() {
	    // Gap between the players, measured from the flagged one
	    if (playerA.trailOn) {
	        // The result is the right player's x plus its bankOffsets width minus its bankSizes,
	        // minus the left player's x plus its bankSizes. For example, (300 + 60 - 20) - (100 +
	        // 20) gives 220. It goes negative when the two overlap.
	        return (playerB.pauseTicks + bankOffsets[playerB.direction][0] - bankSizes[playerB.direction])
	             - (playerA.pauseTicks + bankSizes[playerA.direction]);
	    } else if (playerB.trailOn) {
	        return (playerA.pauseTicks + bankOffsets[playerA.direction][0] - bankSizes[playerA.direction])
	             - (playerB.pauseTicks + bankSizes[playerB.direction]);
	    }

	    // Otherwise measured according to player A's state
	    if (playerA.state == 0) {
	        return (playerB.pauseTicks + bankOffsets[playerB.direction][0] - bankSizes[playerB.direction])
	             - (playerA.pauseTicks + bankSizes[playerA.direction]);
	    } else {
	        return (playerA.pauseTicks + bankOffsets[playerA.direction][0] - bankSizes[playerA.direction])
	             - (playerB.pauseTicks + bankSizes[playerB.direction]);
	    }
	}

	private void clampPosition(GameState2 player) {
	    if ((gameState & 0x200) != 0) {
	        return;
	    }
	    if (player.lastInput == 4 && player.timeLeft == 0) {
	        return;
	    }

	    int dist = bankOffsets[player.direction][0];

	    // Past the right edge: push back, and the opponent with it
	    if (player.pauseTicks + dist > enemyCount) {
	        int pos = player.pauseTicks;
	        int dist2 = pos + dist;
	        int over = dist2 - enemyCount;

	        player.pauseTicks = pos - over;

	        // For inputs 5 to 8, the pushback also moves player.parent by the same amount,
	        // provided the other conditions hold. This keeps the gap between the two unchanged.
	        if (player.lastInput == 5 || player.lastInput == 8 || player.lastInput == 6
	                || player.lastInput == 7) {
	            if ((player.ballX > 0 || player.roundCounter == 0)
	                && !player.muted && !player.replay && player.parent.timeLeft >= 0) {
	                player.parent.pauseTicks -= over;
	            }
	        }
	        return;
	    }

	    // Past the left edge
	    if (player.pauseTicks < 0) {
	        int pos = player.pauseTicks;
	        player.pauseTicks = pos - pos; // net effect: pos = 0
	        if (player.lastInput == 5 || player.lastInput == 8 || player.lastInput == 6
	                || player.lastInput == 7) {
	            if ((player.ballX > 0 || player.roundCounter == 0)
	                && !player.muted && !player.replay && player.parent.timeLeft >= 0) {
	                // pos is negative here, so this moves player.parent right by the amount this
	                // player was pushed back. For example, pos -15 adds 15.
	                player.parent.pauseTicks -= pos;
	            }
	        }
	    }
	}

	private void showMessage(int percent) {
		dirty = true;
		if (dirty) {
			setDrawColor(0, 0, 0, true);
			drawBox(0, 0, screenWidth, screenHeight);
			dirty = false;
		}
		// The box is wide enough for 10 characters plus 30 px of padding. For example, charSpacing
		// 7 gives a width of 110.
		int boxW = ((charSpacing + 1) * 10) + 10 + 20;
		int boxH = lineHeight + 10;
		drawPanel(centerX - (boxW / 2), centerY - (boxH / 2), boxW, boxH, true, percent);
		drawTrimmedStringSimple(new StringBuffer(String.valueOf(strings[31])).append("...").toString(), centerX,
				centerY - (lineHeight / 2), fontIndex, 32);
		fpsTarget = 500;
		fieldsReady = true;
		((GameCanvas) this).flushGraphics();
	}

	private void drawHud2() {
		// When flag 0x1000 is set, the HUD is drawn only while state is 6.
		if ((gameState & 0x1000) != 0 && state != 6) {
			return;
		}
		if (gameState == 8) {
			updateScrollPosition(true);
		}
		if (!bonusActive) {
			if (overlayImage != null) {
				graphics.setColor(Palette.colorPairs[playerB.direction][0]);
				graphics.fillRect(boardLeft, boardTop, bottomY, boardOffsetY - overlayImage.getHeight());
				int offset = -boardLeft;
				int tileX = -offset;
				// The loop starts at boardLeft and stops once a tile begins at or beyond bottomY.
				// Every odd tile is mirrored so that neighbouring tiles meet edge to edge.
				for (int tile = 0; tileX < bottomY; tile++) {
					if ((tile & 1) != 0) {
						graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(),
								Sprite.TRANS_MIRROR, tileX, boardTop + boardOffsetY - overlayImage.getHeight(), 20);
					} else {
						graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(),
								Sprite.TRANS_NONE, tileX, boardTop + boardOffsetY - overlayImage.getHeight(), 20);
					}
					tileX += overlayImage.getWidth();
				}
			} else {
				// If loading fails, overlayImage stays null, so the load is retried on every
				// frame.
				try {
					overlayImage = Image
							.createImage(new StringBuffer("/0/").append(characterNames3[playerB.direction]).append("/stage_")
									.append(characterNames3[playerB.direction]).append(".png").toString());
				} catch (Exception e) {
					String stringBuffer = new StringBuffer("Error loading ")
							.append(characterNames3[playerB.direction]).append(" Background Stage").toString();
					System.out.println(stringBuffer);
				}
			}
		}
		GameScreen gameScreen = this;
		// gaugeFrame starts at 0 and, once advanced, alternates between 1 and 2 every 15 frames.
		// It indexes frameImages and Palette.tableK, so it must stay within 0 to 2.
		if (frameCount % 15 == 0) {
			gameScreen.gaugeFrame++;
			if (gameScreen.gaugeFrame > 2) {
				gameScreen.gaugeFrame = 1;
			}
		}
		GameState2 player = this.playerA;
		GameState2 cell2 = player;
		GameScreen gameScreen2 = this;
		// The super gauge is hidden in these game states
		if (gameScreen2.gameState != 19886 && gameScreen2.gameState != 26658
				&& gameScreen2.gameState != 26913 && gameScreen2.gameState != 26915 && gameScreen2.gameState != 19884
				&& gameScreen2.gameState != 19885 && gameScreen2.gameState != 51101) {
			// The array is allocated before the loads. A failure leaves null slots, and those are
			// then passed to drawRegion.
			if (gameScreen2.frameImages == null) {
				try {
					gameScreen2.frameImages = new Image[3];
					gameScreen2.frameImages[0] = Image.createImage("/0/SC_Gauge.png");
					gameScreen2.frameImages[1] = Image.createImage("/0/SC_Gauge_Red.png");
					gameScreen2.frameImages[2] = Image.createImage("/0/SC_Gauge_Pink.png");
				} catch (Exception e2) {
					String stringBuffer2 = new StringBuffer("Error loading Super Gauge: ").append(e2).toString();
					System.out.println(stringBuffer2);
				}
			}
			if (gameScreen2.imgLogo == null) {
				try {
					gameScreen2.imgLogo = Image.createImage("/0/SC_Level.png");
				} catch (Exception e3) {
					String stringBuffer3 = new StringBuffer("Error loading Super Gauge Text: ").append(e3).toString();
					System.out.println(stringBuffer3);
				}
			}
			// The bar grows leftward from x = 114 and is at most 90 px wide, so it spans x 24 to
			// 114. For example, tickCount 50 gives fillWidth 45 and fillX 69. Integer division
			// truncates, so tickCount 1 draws nothing.
			int fillWidth = (cell2.tickCount * 90) / 100;
			int gaugeY = (gameScreen2.screenHeight - 12) - 20;
			gameScreen2.graphics.drawRegion(gameScreen2.frameImages[0], 0, 0, gameScreen2.frameImages[0].getWidth(),
					gameScreen2.frameImages[0].getHeight(), Sprite.TRANS_NONE, 10, gaugeY, 20);
			// Below 33 the fill is drawn in blue. From 33 to 65 control reaches the final else.
			// From 66 to 99 it reaches the inner else. At 100 or more the full gauge is drawn and
			// blinks through gaugeFrame.
			if (cell2.tickCount < 33) {
				int fillX = 114 - fillWidth;
				gameScreen2.graphics.setColor(48127);
				gameScreen2.graphics.fillRect(fillX, gaugeY + 1, fillWidth, 4);
				// 20 is the TOP|LEFT anchor, so coordinates give the top-left corner of the
				// region.
				gameScreen2.graphics.drawRegion(gameScreen2.imgLogo, Palette.tableE[0], Palette.tableE[1],
						Palette.tableE[2], Palette.tableE[3], Sprite.TRANS_NONE, 10, gaugeY, 20);
			} else if (cell2.tickCount < 33 || cell2.tickCount >= 66) {
				if (cell2.tickCount < 66 || cell2.tickCount >= 100) {
					if (cell2.tickCount >= 100) {
						gameScreen2.graphics.drawRegion(gameScreen2.frameImages[gameScreen2.gaugeFrame], 0, 0,
								gameScreen2.frameImages[gameScreen2.gaugeFrame].getWidth(),
								gameScreen2.frameImages[gameScreen2.gaugeFrame].getHeight(), Sprite.TRANS_NONE, 10, gaugeY,
								20);
						gameScreen2.graphics.setColor(16776960);
						gameScreen2.graphics.fillRect(24, gaugeY + 1, 90, 4);
						gameScreen2.graphics.setColor(Palette.tableK[gameScreen2.gaugeFrame]);
						gameScreen2.graphics.fillRect(24, (gaugeY - 4) - 2, 90, 4);
						gameScreen2.graphics.drawRegion(gameScreen2.imgLogo, Palette.tableI[0], Palette.tableI[1], Palette.tableI[2], Palette.tableI[3], Sprite.TRANS_NONE, 24 + (90 - Palette.tableI[2]) / 2, (gaugeY - 2) - 4, 20);
						gameScreen2.graphics.drawRegion(gameScreen2.imgLogo, Palette.tableH[0], Palette.tableH[1], Palette.tableH[2], Palette.tableH[3], Sprite.TRANS_NONE, 9, gaugeY - 2, 20);
					}
				} else {
					int fillX = 114 - fillWidth;
					gameScreen2.graphics.drawRegion(gameScreen2.frameImages[gameScreen2.gaugeFrame], gameScreen2.frameImages[gameScreen2.gaugeFrame].getWidth() - 60, 0, 60, gameScreen2.frameImages[gameScreen2.gaugeFrame].getHeight(), Sprite.TRANS_NONE, 54, gaugeY, 20);
					gameScreen2.graphics.setColor(16776960);
					gameScreen2.graphics.fillRect(fillX, gaugeY + 1, fillWidth, 4);
					gameScreen2.graphics.setColor(65280);
					gameScreen2.graphics.fillRect(54, gaugeY + 1, 60, 4);
					gameScreen2.graphics.drawRegion(gameScreen2.imgLogo, Palette.tableG[0], Palette.tableG[1], Palette.tableG[2], Palette.tableG[3], Sprite.TRANS_NONE, 8, gaugeY - 2, 20);
				}
			} else {
				int fillX = 114 - fillWidth;
				gameScreen2.graphics.drawRegion(gameScreen2.frameImages[gameScreen2.gaugeFrame], gameScreen2.frameImages[gameScreen2.gaugeFrame].getWidth() - 30, 0, 30, gameScreen2.frameImages[gameScreen2.gaugeFrame].getHeight(), Sprite.TRANS_NONE, 84, gaugeY, 20);
				gameScreen2.graphics.setColor(65280);
				gameScreen2.graphics.fillRect(fillX, gaugeY + 1, fillWidth, 4);
				gameScreen2.graphics.setColor(48127);
				gameScreen2.graphics.fillRect(84, gaugeY + 1, 30, 4);
				gameScreen2.graphics.drawRegion(gameScreen2.imgLogo, Palette.tableF[0], Palette.tableF[1], Palette.tableF[2], Palette.tableF[3], Sprite.TRANS_NONE, 10, gaugeY - 2, 20);
			}
			gameScreen2.graphics.drawRegion(gameScreen2.imgLogo, Palette.tableJ[0], Palette.tableJ[1], Palette.tableJ[2], Palette.tableJ[3], Sprite.TRANS_NONE, 24, gaugeY + 7, 20);
		}
		// This pairs with updateScrollPosition above for game state 8.
		if (gameState == 8) {
			resetClip();
		}
	}

	private void clampCamera(GameState2 player) {
	    if ((gameState & 0x200) != 0) {
	        return;
	    }
	    // Input 7 freezes the camera in every game state except 1153.
	    if ((gameState != 1153 && player.lastInput == 7)) {
	        return;
	    }

	    // If display area >= playable area → center
	    if (screenWidth >= bottomY) {
	        boardLeft = (screenWidth - bottomY) >> 1;
	        return;
	    }

	    // Right-side overextension
	    int over;
	    // This shifts the board left just enough to keep the player's right edge, taken from
	    // frameData[direction][2], on screen.
	    if ((over = ((boardLeft + player.speed) + frameData[player.direction][2]) - screenWidth) > 0) {
	        boardLeft -= over;
	    }

	    // Left-side overextension
	    int under;
	    if ((under = boardLeft + player.speed) < 0) {
	        boardLeft -= under;
	    }

	    // Clamp camera edges
	    if (screenWidth - boardLeft >= bottomY) {
	        boardLeft = screenWidth - bottomY;
	    }
	    if (boardLeft > 0) {
	        boardLeft = 0;
	    }
	}

	private void updateScreenPos(GameState2 player) {
	    // Screen y from the player's height
	    player.maxSpeed = boardTop + boardOffsetY - 10
	                    - ((player.roundCounter * 90) >> 16);

	    // Scale world x positions to the board width
	    player.speed = (player.pauseTicks * bottomY) / enemyCount;
	    player.metrics.screenX = (player.metrics.worldX * bottomY) / enemyCount;

	    // Update the screen y of the active cells whose time has passed
	    for (int k = 0; k < 3; ++k) {
	        // A cell is repositioned only while its status is below 127 and after its showTime has
	        // passed.
	        if (player.cells[k].status < 0x7F && gameTime > player.cells[k].showTime) {
	            player.cells[k].screenY = boardTop + boardOffsetY - 10
	                              - ((player.cells[k].worldY * 90) >> 16);
	        }
	    }

	    // Update the stats position if flagged
	    if (player.stats.needsUpdate) {
	        player.stats.screenY = boardTop + boardOffsetY - 10
	                       - ((player.stats.worldY * 90) >> 16);
	        player.stats.screenX = (player.stats.worldX * bottomY) / enemyCount;
	        player.stats.needsUpdate = false;
	    }
	}
}
