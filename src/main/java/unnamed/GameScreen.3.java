package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {

	/**
	 * Replaced in the constructor by the MIDlet-Version property, which is null when the property
	 * is missing.
	 */
	private static String version = "v1.0.0";

	/* Device key codes, chosen from the CAPCOM-Keys application property */
	private static int keyLeft;
	private static int keyRight;
	private static int bestScore;
	private static int keyDown;
	private static int frameCounter;
	private static int elapsedTicks2;

	/* Game actions that key codes are translated to */
	private static int keyFire = 13;
	private static int keySelect = 14;
	private static int ACTION_DEATH = 15;
	private static int actionLeft = 16;
	private static int ACTION_RECOVER = 17;
	private static int actionDown = 18;
	private static int actionUp = 19;

	private static byte charWidth = (byte) (font = Font.getFont (
			Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)).charWidth ('\u597d');

	/**
	 * Width per font index; index 3 is the width of a wide glyph in the small system font.
	 */
	private static byte[] charWidths = { 3, 9, 6, charWidth };

	private static short[] fontPositions;

	private static int[] counterTable;

	SSF2 engine;

	private Graphics graphics;

	private Random random = new Random ();

	private boolean running;

	private boolean paused;

	private boolean isRecording;

	private byte state;

	private int width;

	private int height;

	private long gameTime;

	private int currentKey;

	private int currentInput;

	private int cursorMax;

	private boolean hasSave;

	MenuPanel[] items;

	private boolean filled;

	private boolean autoPlay;

	private long blinkStart;

	private int comboCount2;

	private Fighter playerA = new Fighter (this);

	private Fighter playerB = new Fighter (this);

	private TimerState[] timerHistory;

	private byte inputHistoryOffset;

	private int gameState;

	private long elapsed;

	private byte[] inputBuffer = new byte[4];

	private byte[] fontData;

	private Thread gameThread;

	private boolean dirty;

	private int charIndex = 0;

	protected String charBuffer;

	private static BitmapFont bitmapFont;

	private SoundPlayer mediaPlayer;

	private Image backgroundTile;

	private Image imgPlayer;

	private Image backImage;

	private Image capcomLogo;

	private Image[] frameImages;

	private Image imgLogo;

	private Image overlayImage;

	private int barCapacity = 1;

	private boolean bonusActive;

	private int bonusTimer;

	private byte difficulty2;

	private boolean flashActive;

	private Dialog audioMenu;

	/** Bit mask of the held direction and fire keys */
	private int keyMask;

	private int lastKey;

	private boolean needsRedraw2;

	private static boolean audioReady;

	private static String carrierDeviceId;

	private static String loadName;

	private static boolean emulated;

	private int inCounter;

	private long clockTime;

	private Image[] spriteFrames;

	private Image[] iconFrames;

	private byte explosionType = -1;

	private Image backgroundTarget;

	private Image splashImage;

	private int[] pixelBuffer;

	private int offsetX;

	private int offsetY;

	private byte[] textData;

	private int textLength;

	private int[][] tableScrollPosition;

	private boolean logoLoaded;

	private Image capcomLogo2;

	private int[] damageTable;

	private int logoFadeStep;

	private boolean logoFading = true;

	private Image fadedLogo;

	private Overlay overlay;

	private String[] optionLabels = { "ENEMY AI", "ROUND TIMER", "PLACEHOLDER 2", "PLACEHOLDER 3",
			"PLACEHOLDER 4", "PLACEHOLDER 5", "PLACEHOLDER 6" };

	public GameScreen (final SSF2 engine) {
		super (false);
		byte[] defaultKeys = { 51, 50, 56, 52, 56 };
		this.engine = engine;

		version = engine.getAppProperty ("MIDlet-Version");

		loadBootText ();
		loadIcons ();

		final String adone_enable = engine
				.getAppProperty ("CAPCOM-MRC-Enable");
		// Only the exact word "true", in any case, enables this; a missing property disables it.
		audioReady = (adone_enable != null)
				&& adone_enable.toLowerCase ().equals ("true");
		carrierDeviceId = engine.getAppProperty ("CarrierDeviceId");
		loadName = engine.getAppProperty ("mrc-appid");
		final String emulate = engine.getAppProperty ("CAPCOM-GMG-ForceExit");
		// A missing CAPCOM-GMG-ForceExit property throws on trim and leaves emulated true.
		try {
			emulated = emulate.trim ().toLowerCase ().equals ("true");
		} catch (final Exception ex) {
			emulated = true;
		}
		String buttons;
		// A missing CAPCOM-Keys property makes toLowerCase throw, so the "keycodec" defaults
		// apply.
		try {
			buttons = engine.getAppProperty ("CAPCOM-Keys").toLowerCase ().trim ();
		} catch (final Exception ex) {
			buttons = "keycodec";
		}

		if (audioReady) {
			ServerStatusChecker.ticks = 0;
			ServerStatusChecker.timeoutMs = 0;
			try {
				// Integer.parseInt(null) throws NumberFormatException, so a missing property
				// leaves the value at 0. If only mrc-lock fails, ticks keeps its parsed value and
				// timeoutMs stays 0.
				ServerStatusChecker.ticks = Integer.parseInt (
						engine.getAppProperty ("mrc-check"));
				ServerStatusChecker.ticks *= 86400000; /* days to milliseconds */
				ServerStatusChecker.timeoutMs = Integer.parseInt (
						engine.getAppProperty ("mrc-lock"));
				ServerStatusChecker.timeoutMs *= 86400000; /* days to milliseconds */
			} catch (final NumberFormatException z) {

			}
		}

		/* Controls */
		if (buttons.equals ("keycodea")) {
			keyLeft = -6;
			keyRight = -99998;
			bestScore = -5;
			keyDown = -99999;
			frameCounter = -7;
			elapsedTicks2 = -99997;
		} else if (buttons.equals ("keycodeb")) {
			keyLeft = -6;
			keyRight = -7;
			bestScore = -5;
			keyDown = -99999;
			frameCounter = -16;
			elapsedTicks2 = -99998;
		} else if (!buttons.equals ("keycodec")) {
			if (buttons.equals ("keycoded")) {
				keyLeft = -99997;
				keyRight = -99996;
				bestScore = 8;
				keyDown = -99999;
				frameCounter = -99998;
				elapsedTicks2 = -99995;
			} else if (buttons.equals ("keycodee")) {
				keyLeft = -20;
				keyRight = -21;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -53;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodef")) {
				keyLeft = -20;
				keyRight = -21;
				bestScore = 8;
				keyDown = -99999;
				frameCounter = -53;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodeg")) {
				keyLeft = -99998;
				keyRight = -99997;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -16;
				elapsedTicks2 = -99996;
			} else if (buttons.equals ("keycodeh")) {
				keyLeft = -99998;
				keyRight = -99997;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -8;
				elapsedTicks2 = -99996;
			} else if (buttons.equals ("keycodei")) {
				keyLeft = -20;
				keyRight = -21;
				bestScore = -23;
				keyDown = -99999;
				frameCounter = -22;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodej")) {
				keyLeft = -21;
				keyRight = -22;
				bestScore = -20;
				keyDown = -99999;
				frameCounter = -23;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodek")) {
				keyLeft = -7;
				keyRight = -8;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -6;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodel")) {
				keyLeft = -6;
				keyRight = -7;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = 80;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodem")) {
				keyLeft = 21;
				keyRight = 22;
				bestScore = 8;
				keyDown = -99999;
				frameCounter = 255;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycoden")) {
				keyLeft = -5;
				keyRight = -7;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -8;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodeo")) {
				keyLeft = -202;
				keyRight = -203;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -204;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodep")) {
				keyLeft = -21;
				keyRight = -22;
				bestScore = -20;
				keyDown = -99999;
				frameCounter = -8;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodeq")) {
				keyLeft = -99998;
				keyRight = -99997;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -8;
				elapsedTicks2 = -99996;
			} else if (buttons.equals ("keycoder")) {
				keyLeft = -6;
				keyRight = -7;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -8;
				elapsedTicks2 = -11;
			} else if (buttons.equals ("keycodes")) {
				keyLeft = 21;
				keyRight = 22;
				bestScore = 20;
				keyDown = -99999;
				frameCounter = 23;
				elapsedTicks2 = -99998;
			} else if (buttons.equals ("keycodet")) {
				keyLeft = -99998;
				keyRight = -99997;
				bestScore = 20;
				keyDown = -99999;
				frameCounter = 23;
				elapsedTicks2 = -99996;
			} else if (buttons.equals ("keycodeu")) {
				keyLeft = -21;
				keyRight = -22;
				bestScore = -5;
				keyDown = -99998;
				frameCounter = -8;
				elapsedTicks2 = -99999;
			} else if (buttons.equals ("keycodev")) {
				keyLeft = -6;
				keyRight = -7;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -8;
				elapsedTicks2 = 64;
			} else if (buttons.equals ("keycodew")) {
				keyLeft = -21;
				keyRight = -22;
				bestScore = -20;
				keyDown = -99999;
				frameCounter = -99998;
				elapsedTicks2 = -99964;
			} else if (buttons.equals ("keycodex")) {
				keyLeft = -1;
				keyRight = -4;
				bestScore = -26;
				keyDown = -99999;
				frameCounter = -99998;
				elapsedTicks2 = -99964;
			} else if (buttons.equals ("keycodey")) {
				keyLeft = -21;
				keyRight = -22;
				bestScore = -20;
				keyDown = -99999;
				frameCounter = -2147483646;
				elapsedTicks2 = -99964;
			} else if (buttons.equals ("keycodez")) {
				keyLeft = -7;
				keyRight = -6;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -99998;
				elapsedTicks2 = -99964;
			} else if (buttons.equals ("keycodeaa")) {
				keyLeft = -7;
				keyRight = -6;
				bestScore = -99995;
				keyDown = -99999;
				frameCounter = -99998;
				elapsedTicks2 = -99964;
			} else if (buttons.equals ("keycodeab")) {
				keyLeft = 21;
				keyRight = 22;
				bestScore = 20;
				keyDown = -99999;
				frameCounter = -99998;
				elapsedTicks2 = -99964;
			} else if (buttons.equals ("keycodeac")) {
				keyLeft = -202;
				keyRight = -203;
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -4;
				elapsedTicks2 = -99964;
			} else if (buttons.equals ("keycodead")) {
				keyLeft = -6;
				keyRight = -7;
				bestScore = -5;
				keyDown = 10;
				frameCounter = 8;
				elapsedTicks2 = -8;
			} else if (buttons.equals ("keycodeaf")) {
				keyLeft = -6;
				keyRight = -7;
				bestScore = -5;
				keyDown = -22;
				frameCounter = 8;
				elapsedTicks2 = -8;
			} else {
				keyLeft = -6;
				keyRight = -7;
				// Unknown profile names get the same codes as "keycodec".
				bestScore = -5;
				keyDown = -99999;
				frameCounter = -8;
				elapsedTicks2 = -99998;
			}
		} else {
			keyLeft = -6;
			keyRight = -7;
			bestScore = -5;
			keyDown = -99999;
			frameCounter = -8;
			elapsedTicks2 = -99998;
		}

		// Runs before the dialog is built, since the dialog is given width and height.
		initDisplay ();

		audioMenu = new Dialog (width, height, keyLeft, keyRight, false,
				this.engine, this);

		try {
			this.capcomLogo2 = Image.createImage ("/0/capcom_logo.png");
		} catch (final Exception e) {
			final String errorMessage = "Error creating Image: " + e;
			System.out.println (errorMessage);
		}
		// Holds the logo's ARGB pixels row by row, with each row as wide as the image.
		damageTable = new int[capcomLogo2.getWidth ()
				* capcomLogo2.getHeight ()];
		capcomLogo2.getRGB (damageTable, 0, capcomLogo2.getWidth (), 0,
				0, capcomLogo2.getWidth (), capcomLogo2.getHeight ());

		// SETUP THE INTERNAL FONTS
		bitmapFont = new BitmapFont (2);
		bitmapFont.loadFont (0, "/0/fsfr",
				(byte) 1, (byte) 4, (byte) 12, (short) 0, (byte) 1);
		bitmapFont.loadFont (1, "/0/SFA_font",
				(byte) 2, (byte) 11, (byte) 11, (short) 220, (byte) 0);

		loadFonts ();

		// SOUND SETUP
		if (mediaPlayer == null) {
			mediaPlayer = new SoundPlayer (1, 10, 5);
		}
		byte[] soundTypes = new byte[10];
		byte[] soundFlags = new byte[10];
		// Each array has one entry per sound, indices 0 to 9.
		byte[] loopCounts = { 1, 1, -1, -1, -1, -1, -1, -1, 1, 1 };
		byte[] volumes = { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
		mediaPlayer.load (soundTypes, Drawable.SOUND_FILES, soundFlags, loopCounts);
		mediaPlayer.setVolumes (volumes);
		restartMusic (5);
	}

	// ************************************************************************
	// Start the game thread.
	// ************************************************************************
	public final void start2 () {
		gameThread = new Thread (this);
		gameThread.start ();
	}

	// ************************************************************************
	// Stop the game, and exit the MIDlet if asked to.
	// ************************************************************************
	final void stop (final boolean doExit) {
		// The state is saved before the loop flag is cleared.
		saveState ();

		running = false;

		if (doExit)
			engine.exitApp ();
	}

	// ************************************************************************
	// Signal received from J2ME Environment.
	// ************************************************************************
	protected final void showNotify () {
		// isRecording marks that the screen was hidden. When not paused, blinkStart is moved
		// forward by the hidden time so the timer skips it.
		if (isRecording) {
			if (!paused) {
				blinkStart += System.currentTimeMillis () - clockTime;
			}
			gameTime = System.currentTimeMillis ();
			clockTime = gameTime;
			currentKey = 0;
			currentInput = 0;
			dirty = true;

			if (state == 4) {
				blinkStart = clockTime;
			}
			isRecording = false;
		}
		switch (gameState) {
			case 17:
			case 19:
				// Sound 7 is started again on return when gameState is 17 or 19.
				this.playSound (7, 1);
				break;
			default:
				break;
		}
	}

	// ************************************************************************
	// Signal passed from J2ME Environment.
	// ************************************************************************

	protected final void hideNotify () {
		// State 4 is never marked hidden. Only a fight in state 2 without bit 0x4000 of gameState
		// pauses.
		if (!isRecording && state != 4) {
			isRecording = true;

			if (state == 2
					&& (gameState & 0x4000) == 0) {
				paused = true;
				blinkStart = System.currentTimeMillis ();
				hasSave = false;
				comboCount2 = 0;
			}

			if (mediaPlayer != null) {
				stopSound ();
			}
			// clockTime is kept so showNotify can work out how long the screen was hidden.
			gameTime = System.currentTimeMillis ();
			clockTime = gameTime;
		}
	}

	// ************************************************************************
	// Resets the sound player volume.
	// ************************************************************************

	private void restartMusic (final int volumeTemp) {
		// The master volume is min(100, 120), which is 100. The 600 ms sleep blocks the calling
		// thread, here the constructor.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setMasterVolume (
						(byte) min (100, 120));
			}

			catch (final Exception e) {
				final String errorMesasge = "Set Volume Error: " + e;
				System.out.println (errorMesasge);
			}
			try {
				Thread.sleep (600L);
			}

			catch (final Exception e) {
				final String errorMesasge = "Thread Sleep Error: " + e;
				System.out.println (errorMesasge);
			}
		}
	}

	private void playSound (final int sound, final int type) {
		if (sound < 0)
			return;
		// Only plays while the sound option is switched on
		if (items[2].entries[2].value == 0 && mediaPlayer != null) {
			mediaPlayer.stopAll ();
			mediaPlayer.enqueue ((byte) sound);
		}
	}

	private void stopSound () {
		if (mediaPlayer != null) {
			mediaPlayer.stopAll ();
		}
	}

	// ************************************************************************
	// Get game action associated with real key pressed
	// ************************************************************************
	private int toGameAction (final int ev) {
		int act = 0;
		if (ev == keyLeft) {
			act = keyFire;
		} else if (ev == keyRight) {
			act = keySelect;
		} else if (ev == bestScore) {
			act = ACTION_DEATH;
		} else if (ev == keyDown) {
			act = ACTION_DEATH;
		} else if (ev == frameCounter) {
			act = keySelect;
		} else if (ev == elapsedTicks2) {
			act = keySelect;
		}
		// This switch runs after the device-key checks and overrides their result for codes 1, 2,
		// 5, 6, 8 and the keypad keys.
		switch (ev) {
			case 1:
				act = actionUp;
				break;

			case 2:
				act = actionLeft;
				break;

			case 5:
				act = ACTION_RECOVER;
				break;

			case 6:
				act = actionDown;
				break;

			case 8:
				act = ACTION_DEATH;
				break;

			case Canvas.KEY_POUND:
				act = 12;
				break;

			case Canvas.KEY_STAR:
				act = 11;
				break;

			case Canvas.KEY_NUM0:
				act = 1;
				break;

			case Canvas.KEY_NUM1:
				act = 2;
				break;

			case Canvas.KEY_NUM2:
				act = 3;
				break;

			case Canvas.KEY_NUM3:
				act = 4;
				break;

			case Canvas.KEY_NUM4:
				act = 5;
				break;

			case Canvas.KEY_NUM5:
				act = 6;
				break;

			case Canvas.KEY_NUM6:
				act = 7;
				break;

			case Canvas.KEY_NUM7:
				act = 8;
				break;

			case Canvas.KEY_NUM8:
				act = 9;
				break;

			case Canvas.KEY_NUM9:
				act = 10;
				break;

			default:
				// getGameAction throws for codes that are not valid key codes; the catch leaves
				// the earlier result.
				try {
					switch (getGameAction (ev)) {
						case Canvas.UP:
							act = actionUp;
							break;
						case Canvas.LEFT:
							act = actionLeft;
							break;
						case Canvas.RIGHT:
							act = ACTION_RECOVER;
							break;
						case Canvas.DOWN:
							act = actionDown;
							break;
						default:
							break;
					}
				} catch (final Exception ex) {
					// Keys without a game action keep the action found above
				}
		}
		// No input while these game states are shown
		if (gameState == 19884
				|| gameState == 19885
				|| gameState == 19886) {
			act = 0;
		}
		// Directions end up with the same codes as the keypad: up 3 as KEY_NUM2, left 5 as
		// KEY_NUM4, right 7 as KEY_NUM6. Down gives 9 (KEY_NUM8) outside a running fight and 6
		// (KEY_NUM5) during one.
		if (act == actionUp) {
			act = 3;
		} else if (act == actionLeft) {
			act = 5;
		} else if (act == ACTION_RECOVER) {
			act = 7;
		}
		if ((state != 2 || paused
				|| gameState == 51101 || gameState == 38)
				&& act == actionDown)
			act = 9;
		else if (act == actionDown)
			act = 6;

		return act;
	}

	private void resetKeys () {
		lastKey = keyMask = 0;
	}

	protected final void keyPressed (final int keyCode) {
		// In state 10 the raw key codes go to the audio dialog instead of being translated.
		if (state == 10) {
			audioMenu.markPressed (keyCode);
		} else {
			currentInput = 0;

			currentInput = toGameAction (keyCode);

			int m = toGameAction (keyCode);

			// Mask bits: 1 for action 5, 2 for 7, 4 for 3, 8 for 9, and 16 for 15 or 6.
			if (m == actionLeft || m == 5) {
				keyMask |= 1;
			} else if (m == ACTION_RECOVER || m == 7) {
				keyMask |= 2;
			} else if (m == actionUp || m == 3) {
				keyMask |= 4;
			} else if (m == actionDown || m == 9) {
				keyMask |= 8;
			} else if (m == ACTION_DEATH || m == 6) {
				keyMask |= 16;
			}
			lastKey = m;

		}
	}

	protected final void keyReleased (final int keyCode) {
		if (state == 10) {
			audioMenu.markReleased (keyCode);
		} else {
			cursorMax = toGameAction (keyCode);

			// Bits are cleared by raw key code, and only these ten codes clear one; resetKeys
			// clears them all.
			if (keyCode == -3 || keyCode == Canvas.KEY_NUM4)
				keyMask &= ~1;
			else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6)
				keyMask &= ~2;
			else if (keyCode == -1 || keyCode == Canvas.KEY_NUM2)
				keyMask &= ~4;
			else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8)
				keyMask &= ~8;
			else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5)
				keyMask &= ~16;
		}
	}

	private boolean isCurrentKey (final int key) {
		// During autoplay that is not paused every key check is false.
		if (autoPlay && !paused)
			return false;
		else if (currentKey == key)
			return true;
		else
			return false;
	}

	private boolean wasKeyPressed (final int key) {
		// while autoplay AND paused, ALWAYS trigger false for all inputs
		if (autoPlay && paused)
			return false;

		final boolean p = currentKey == key;
		// The key that was checked is also recorded in cursorMax.
		cursorMax = currentKey;
		return p;
	}

	private boolean isKeyMapped (final int key) {
		// No input counts while either fighter is in actionState 7 or before any time has elapsed.
		if (playerA.actionState != 7 && playerB.actionState != 7
				&& elapsed != 0L)
			return isCurrentKey (counterTable[key]);

		return false;
	}

	private boolean matchInputSequence (byte input0, byte input1,
			byte input2, byte input3, final byte attempts,
			final int minimumHoldTime, final int maximumHoldTime) {
		if (playerA.actionState == 7)
			return false;
		else if (playerB.actionState == 7)
			return false;
		else if (elapsed == 0)
			return false;

		// A sequence starting with 0 and needing a hold of more than 1 is first tried with 4 in
		// its place.
		if (minimumHoldTime > 1 && input0 == 0)
			if (matchInputSequence ((byte) 4, input1, input2, input3, attempts,
					minimumHoldTime, maximumHoldTime))
				return true;

		inputBuffer[0] = input0;
		inputBuffer[1] = input1;
		inputBuffer[2] = input2;
		inputBuffer[3] = input3;

		int t;

		for (t = 0; t < 4; t++) {
			// Mirror the sequence for the other facing
			if (attempts == 1) {
				if (inputBuffer[t] == 1) {
					inputBuffer[t] = 0;
				} else if (inputBuffer[t] == 0) {
					inputBuffer[t] = 1;
				} else if (inputBuffer[t] == 5) {
					inputBuffer[t] = 4;
				} else if (inputBuffer[t] == 4) {
					inputBuffer[t] = 5;
				}
			}

			if (inputBuffer[t] == 127) {
				break;
			}
		}

		// t is now the index of the last real input. For {2, 0, 6, 127} the scan stops at 3, so t
		// is 2; with no 127 the scan ends at 4, so t is 3.
		t -= 1;
		long c = gameTime;

		// The newest history entry's flag has to agree with whether playerA is in actionState 2,
		// or nothing matches.
		if (timerHistory[inputHistoryOffset].dirty
				!= (playerA.actionState == 2)) {
			return false;
		}

		// Walks the history back from the newest entry while each entry matches the expected
		// input, from the last one to the first. Each gap to the following, newer input (or to
		// gameTime for the newest) must not exceed maximumHoldTime.
		for (int i = inputHistoryOffset; inputBuffer[t] == timerHistory[i].offset; i--) {
			// With a minimum hold, the first input of the sequence must have been held at least
			// minimumHoldTime and released no more than maximumHoldTime before the next input.
			if (minimumHoldTime != 0 && t == 0) {
				if (timerHistory[i].ticks >= minimumHoldTime) {
					if (c - (timerHistory[i].stamp + timerHistory[i].ticks)
							> maximumHoldTime)
						return false;
				} else {

					return false;
				}

			} else {
				if (c - (timerHistory[i].stamp) > maximumHoldTime)
					return false;
			}
			c = timerHistory[i].stamp;
			t--;

			// Wrap around the history ring
			if (i <= 0) {
				i = 5 - 1;
			}

			// Stops once the walk has come back round to the newest entry or every input has
			// matched.
			if (i == inputHistoryOffset + 1 || t < 0) {
				return true;
			}
		}
		return false;
	}

	private void resetInputHistory () {
		for (int i = 0; i < 4; i++) {
			// Offset 127 marks an empty slot, which no input can match because 127 ends a
			// sequence.
			timerHistory[i].offset = 127;
			timerHistory[i].ticks = 0;
			timerHistory[i].stamp = 0;
		}
	}

	/** Returns a random value from 0 to 255 */
	private int randomByte () {
		return random.nextInt () & 255;
	}

	private void drawLine (final int x1, final int y1, final int x2,
			final int y2) {
		graphics.drawLine (x1, y1, x2, y2);
	}

	private void drawBox (int x, int y, int w, int h) {
		if (filled)
			graphics.fillRect (x, y, w, h);
		else
			graphics.drawRect (x, y, w - 1, h - 1);
	}

	private void setDrawColor (final int r, final int g, final int b,
			final boolean fill) {
		filled = fill;
		graphics.setColor (r, g, b);
	}

	private void setClipRect (final int x, final int y, final int width,
			final int height) {
		graphics.setClip (x, y, width, height);
	}

	private static int abs (final int v) {
		// Integer.MIN_VALUE comes back unchanged, since its negation overflows.
		return v > 0 ? v : -v;
	}

	private static int max (final int a, final int b) {
		return (a > b) ? a : b;
	}

	private static int min (final int a, final int b) {
		return (a < b) ? a : b;
	}


	private int measureText (final char[] text, final int l,
			final short index, final int valign) {
		if ((valign & Graphics.LEFT) != 0) {
			int ex = 0;

			for (int i = 0; i < l; i++) {
				char c;

				// Discard all control characters.
				if ((c = text[i]) < ' ')
					continue;

				c -= ' ';

				// c is counted from space, and each character has two bytes in the table at
				// fontPositions[index].
				int i1 = fontPositions[index] + (c << 1); // char * 2

				// An empty slot above '@' falls back 0x40 bytes, i.e. 32 characters: 'a' (c 0x41)
				// uses the glyph of 'A' (c 0x21).
				if (fontData[i1] == 0 && c > '@') // character 0x40
					i1 -= 0x40;

				if (fontData[i1] != 0) {
					// The glyph offset is the first byte times 128 plus the second byte; the low 4
					// bits of the glyph's second byte give its width, and 1 pixel of spacing is
					// added.
					int glyph = fontPositions[index] + (fontData[i1] << 7)
							+ fontData[i1 + 1];

					if (c != 0)
						ex += (fontData[glyph + 1] & 15) + 1;
					else
						// Whitespace
						ex += charWidths[index] + 1;
				}
			}

			return ex;
		} else
			return l * (charWidths[index] + 1);
	}

	private int measureChars (final char[] text, final short index,
			final int align) {
		int l = 0;

		// Counting stops at the first NUL character or the end of the array.
		for (int i = 0; i < text.length && text[i] != 0; i++) {
			l++;
		}

		return measureText (text, l, index, align);
	}

	/**
	 * Returns the text width in pixels.
	 * 
	 * @param text
	 *            Text to measure.
	 * @param index
	 *            Font index to use.
	 * @param align
	 *            Alignment flags (not used; top alignment is always measured).
	 * @return Width in pixels.
	 */
	private int measureString (final String text, final short index,
			final int align) {
		// Graphics.TOP has no LEFT bit, so this always takes the fixed-width path: "ROUND" in font
		// 1 measures 5 × (9 + 1) = 50.
		return measureChars (text.toCharArray (), index, Graphics.TOP);
	}

}
