package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen game canvas. initGame sizes the screen, back buffer, fonts, menus and save data in
 * order, and later steps read what earlier steps filled in.
 */
public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable
{
	private static int frameCounter;
	
	private static int keyFire = 0x0000000d;
	private static int keySelect = 0x0000000e;
	private static int ACTION_DEATH = 0x0000000f;
	private static int actionLeft = 0x00000010;
	private static int ACTION_RECOVER = 0x00000011;
	private static int actionDown = 0x00000012;
	private static int actionUp = 0x00000013;
	private static int ACTION_IDLE = 0x00000000;
	private static int barSpacing = 20;
	private static int  cellWidthX = 11;
	private static int cellHeight = 12;
		
	private static byte[] charWidths = {3, 9, 6, lastCharWidth};
	private static byte[] fontWidths = {5, 8, 7, lastFontWidth};
	
	private static short[] angleTable;

	SSF2 engine;
	private Graphics graphics;
	private int[] comboCounts = new int[6];
	private int[] indexToSlot = new int[6];
	private Projectile[] effects = new Projectile[20];
	private int effectCount;
	private boolean confirmed;
	private int cameraZ;
	private boolean bonusMode;
	private int inputCooldown;
	private boolean[] buttonHeld = new boolean[3];
	private Image backBuffer;
	private boolean loaded;
	private Runtime runtime = Runtime.getRuntime();
	private boolean running;
	private boolean paused;
	private boolean isRecording;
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
	
	private int currentKey;
	private int currentInput;
	
	private boolean hasSave;
	private int fpsTarget;
	MenuPanel[] items;
	private byte activeLane;
	private byte[] recordBuffer;
	private boolean needsRedraw;
	
	private Image[] images = new Image[20];
	
	private boolean autoPlay;
	private boolean[] achieved;
	private boolean[] enabledSlots;
	private Fighter playerA = new Fighter(this);
	private Fighter playerB = new Fighter(this);
	private TimerState[] channels;
	private byte channelIndex;
	private long freezeTimer;
	private int gameState;
	private int cameraX;
	private int cameraY;
	private int viewWidth;
	private int viewHeight;
	private int bottomY;
	private int boardOffsetY;
	private int enemyCount;
	private int pickupCount;

	private boolean actionPressed;
	private boolean hasBoss;

	private boolean fieldsReady;
	private boolean imagesLoaded;
		
	private int[] clipRect = new int[4];	// viewport

	private byte[] fontData;
	private long lastEventTime;
	private boolean dirty;
	
	private boolean debugMode = false;	// icons are loaded
	private int iconCount = 4;	// the number of icons
	private Image[] images2 = new Image[iconCount];
	
	private String[] strings;
	private String[] characterNames2;	// help text
	private String[] helpTexts;
	private String[] levelTextB;
	private String[][] bootText;	// boottext
	
	protected String statusText;
	private boolean displayModeFlag;
	private boolean isTrial = true;
	private int hintIndex = 0;
	
	private static boolean audioReady;
	private static int rightEdgeX;
	private static int rightEdgeY;
	private int dirtyCount;	// read position in the current text resource
	private long clockTime;
	
	private static String[] characterNames3;

	private void updateScrollPosition(boolean fitWidth)
	{
		// One scroll step per 20 pickups. For example, pickupCount 250 gives scroll 12.
		int scroll = pickupCount / 20;
		
		if ((gameState & 0x8000) != 0)
		{
			if (hasBoss)
			{
				// Both caps match each other: boardOffsetY * 5 / 20 equals boardOffsetY / 4. With
				// boardOffsetY 192, scroll stops at 48 and pickupCount at 960.
				scroll = min(scroll, boardOffsetY / 4);
				pickupCount = min(pickupCount, boardOffsetY * 5);
			}
		}

		// A zero-size clip means nothing is drawn. With a boss the band opens from zero; without
		// one it closes until scroll reaches centerY.
		boolean atEnd = (hasBoss && (scroll == 0)) || (!hasBoss && (scroll >= centerY));

		this.clipRect[0] = 0;
		// With a boss the band grows out from the vertical centre, 2 * scroll tall. Without one it
		// shrinks inward from the top and bottom edges by scroll each.
		this.clipRect[1] = atEnd ? 0 : (hasBoss ? centerY - scroll : scroll);
		this.clipRect[2] = atEnd ? 0 : screenWidth;
		this.clipRect[3] = atEnd ? 0 : (hasBoss ? (scroll << 1) : screenHeight - (scroll << 1));

		// Centres a band bottomY wide horizontally when the screen is wider than bottomY.
		if (fitWidth && screenWidth > bottomY)
		{
			this.clipRect[0] = screenWidth - bottomY >> 1;
			this.clipRect[2] = bottomY;
		}

		setClipRect(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);

		// actionPressed is only ever set to true here, never cleared, so the caller must reset it.
		if ((gameState & 0x8000) != 0 && hasBoss)
		{
			if (scroll >= boardOffsetY / 4)
			{
				actionPressed = true;
			}
		} 
		else 
		{
			if (scroll >= screenHeight / 2)
			{
			 actionPressed = true;
			}
		}
	}
	
	/**
	 * Restores the clip to the whole screen after a partial clip from updateScrollPosition.
	 */
	private void resetClip()
	{
		clipRect[0] = 0;
		clipRect[1] = 0;
		clipRect[2] = screenWidth;
		clipRect[3] = screenHeight;
		setClipRect(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	}
	
	private void loadHelpText()
	{
		characterNames2 = new String[8];
		loadStringArray(characterNames2, "helptext", 5, 8);
	}
	
	private void loadBootText()
	{
		bootText = new String[5][5];
		// readUTF expects length-prefixed modified UTF-8 entries. A read error leaves the
		// remaining cells of bootText null.
		DataInputStream dataStream = new DataInputStream(getClass().getResourceAsStream("/boottext"));
		
		try
		{
			// the first five entries are skipped
			for (int skip = 0; skip < 5; skip++)
			{
				dataStream.readUTF();
			}
			for (int row = 0; row < 5; row++)
			{
				for (int col = 0; col < 5; col++)
				{
					bootText[row][col] = dataStream.readUTF();
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{				
				dataStream.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public final int getWidth() {
		int width = super.getWidth();
		return width;
	}

	public final int getHeight() {
		int height = super.getHeight();
		return height;
	}

	private boolean initGame()
	{
		// Each early return below skips all later setup. Fonts, menus, save data and strings are
		// then left unset.
		InputStream resource = null;
		DataInputStream dataStream = null;
		running = true;
		isRecording = false;
		paused = false;
		isTrial = false;

		statusText = "http://portal.example/gamecms/go/jpgd";
		// Only the exact property value "true" turns this flag on; a missing property leaves it
		// off.
		displayModeFlag = "true".equals(((MIDlet) engine).getAppProperty("CAPCOM-GMG-Display"));
		if (statusText != null)
		{
			isTrial = false;
		}

		setFullScreenMode(true);
		cameraZ = 50000;
		buttonHeld[0] = false;
		buttonHeld[1] = false;
		buttonHeld[2] = false;
		screenWidth = getWidth(); 
		screenHeight = getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		// These floors keep the back buffer at least 256 x 192 even on smaller screens.
		bottomY = max(screenWidth, 256);
		boardOffsetY = max(screenHeight, 192);
		// With bottomY 256 this gives 65536, which is 1.0. A 320-pixel-wide screen gives 81920,
		// which is 1.25.
		enemyCount = (bottomY << 16) / 256;	// scale factor in 16.16 fixed point
		String str = "SIZOR: " + enemyCount;
		System.out.println(str);
		fpsTarget = 20;
		frameDelta = 20;
		fieldsReady = false;
		imagesLoaded = false;
		gameTime = System.currentTimeMillis();
		clockTime = gameTime;
		state = 0;
		hasSave = false;
		paused = false;
		bonusMode = false;
		inputCooldown = 0;
		confirmed = false;
		for (int idx = 0; idx < 20; idx++)
		{
			effects[idx] = new Projectile(this);
		}
		currentKey = 0;
		currentInput = 0;
		needsRedraw = false;

		cameraX = 0;
	    cameraY = 0;
		viewWidth = screenWidth;
		viewHeight = screenHeight;

		channels = new TimerState[4];
		for (int idx = 0; idx < 4; idx++) {
			channels[idx] = new TimerState(this);
			channels[idx].ticks = 0;
			channels[idx].offset = 127;
			channels[idx].stamp = 0;
		}
		channelIndex = 0;
		freezeTimer = 0;
		lastEventTime = 0;

		int stageW = screenWidth;
		int stageH = screenHeight;
		graphics = getGraphics();
		
		backBuffer = Image.createImage(bottomY, boardOffsetY);
		backBuffer.getGraphics();
		loaded = false;
		dirty = false;
		clearImages();
		if (!loadImage(0, "font"))
		{
			return true;
		}
		if (!loadImage(4, "multi"))
		{
			return true;
		}
		if (!loadImage(13, "font_sm"))
		{
			return true;
		}

		// The font table is read as exactly 716 bytes. A shorter resource throws, and setup stops.
		fontData = new byte[716];
		boolean success = true;
		try
		{
			resource = this.getClass().getResourceAsStream("/0/font.bin");
			dataStream = new DataInputStream(resource);
			for (int i = 0; i < 716; i++)
			{
				fontData[i] = dataStream.readByte();
			}
		}
		catch (Exception ex)
		{
			success = false;
		}
		finally
		{
			try
			{
				if (resource != null)
				{
					resource.close();
				}
				if (dataStream != null)
				{
					dataStream.close();
				}

			}
			catch (IOException ioEx)
			{
			}
		}
		if (!success)
		{
			return true;
		}

		playerA.tileMapA = new short[52][9];
		playerA.tileMapB = new short[95][5];
		playerA.tileMapC = new short[211][7];
		playerB.tileMapA = new short[52][9];
		playerB.tileMapB = new short[95][5];
		playerB.tileMapC = new short[211][7];
		playerB.rawMap = new byte[34][4];
		playerB.tileMapD = new short[28 ][5];
		playerB.tileMapE = new short[79][6];
		
		items = new MenuPanel[15];

		for (int idx = 0; idx < 15; idx++)
		{
			items[idx] = new MenuPanel(this);
		}

		// The last entry of panel 0 sits at index 9 - hintIndex. It must stay below cursor, which
		// is 10 - hintIndex.
		hintIndex = isTrial ? 1 : 0;
		items[0].cursor = 10 - hintIndex;
		items[0].capacity = 0;
		items[0].used = 0;
		items[0].head = -1;
		items[1].cursor = 3;
		items[1].capacity = 0;
		items[1].used = 0;
		items[1].head = -1;
		items[2].cursor = 5;
		items[2].capacity = 0;
		items[2].used = 0;
		items[2].head = -1;
		items[3].cursor = 3;
		items[3].capacity = 0;
		items[3].used = 0;
		items[3].head = -1;
		items[6].cursor = 1;
		items[6].capacity = 0;
		items[6].used = 0;
		items[6].head = -1;
		items[7].cursor = 1;
		items[7].capacity = 0;
		items[7].used = 0;
		items[7].head = -1;
		items[8].cursor = 1;
		items[8].capacity = 0;
		items[8].used = 0;
		items[8].head = -1;
		items[9].cursor = 1;
		items[9].capacity = 0;
		items[9].used = 0;
		items[9].head = -1;
		items[12].cursor = 1;
		items[12].capacity = 0;
		items[12].used = 0;
		items[12].head = -1;
		items[10].cursor = 1;
		items[10].capacity = 0;
		items[10].used = 0;
		items[10].head = -1;
		items[11].cursor = 1;
		items[11].capacity = 0;
		items[11].used = 0;
		items[11].head = -1;
		items[13].cursor = 1;
		items[13].capacity = 0;
		items[13].used = 0;
		items[13].head = -1;
		items[14].cursor = 1;
		items[14].capacity = 0;
		items[14].used = 0;
		items[14].head = -1;
		items[4].cursor = 1;
		items[4].capacity = 0;
		items[4].used = 0;
		items[4].head = -1;
		
		// Entry arrays are sized from cursor, so every cursor value must be set before this loop.
		for (int idx = 0; idx < 15; idx++)
		{
			items[idx].entries = new TextBuffer[items[idx].cursor];
			for (int subIdx = 0; subIdx < items[idx].cursor; subIdx++)
			{
				items[idx].entries[subIdx] = new TextBuffer(this);
			}
		}

		activeLane = 0;

		fontIndex = 3;
		difficultyAlt = 3;
		// Index 3 picks the last element of both width tables.
		charSpacing = charWidths[fontIndex];
		lineHeight = fontWidths[fontIndex];
		bossPhase = charWidths[difficultyAlt];
		keyCodeD = fontWidths[difficultyAlt];
		flags2 = 2;
		
		if (difficultyAlt == 1)
		{
			ACTION_IDLE = 0x00000000;
			barSpacing = 20;
			cellWidthX = 11;
			cellHeight = 12;
		}

		autoPlay = false;

		for (int idx = 0; idx < 3; idx++)
		{
			playerA.cells[idx] = new Log(this);
			playerB.cells[idx] = new Log(this);
		}

		achieved = new boolean[6];
		enabledSlots = new boolean[6];
		enabledSlots[0] = true;
		enabledSlots[1] = true;
		enabledSlots[2] = true;
		enabledSlots[3] = true;
		enabledSlots[4] = true;
		enabledSlots[5] = true;

		int currentSlot = 0;

		// -1 marks a position or slot with no counterpart.
		for (int idx = 0; idx < 6; idx++)
		{
			comboCounts[idx] = -1;
			indexToSlot[idx] = -1;
		}

		// map enabled slots to consecutive positions and back
		for (int idx = 0; idx < 6; idx++)
		{
			if (enabledSlots[idx]) 
			{
				comboCounts[currentSlot] = idx;
				indexToSlot[idx] = currentSlot;
				currentSlot++;
			}
		}

		recordBuffer = new byte[73];

		// The record buffer must exist and be reset before loadState. setupMenuItems later reads
		// bytes 45, 50 and 51 of it.
		resetGame();

		if (!loadState())
		{
			return true;
		}

		if (!saveState())
		{
			return true;
		}

		UiConstants.paddingB = screenHeight;
		UiConstants.paddingA = screenWidth;
		rightEdgeX = screenWidth - 20;
		rightEdgeY = screenWidth - 20;

		setPieces((byte)0, (byte)0xff);

		strings = new String[91];

		// The first 5 fields of the resource are skipped. setupMenuItems reads indices up to 39,
		// so these strings must load before it.
		loadStringArray(strings, "gametext", 5, 91);

		setupMenuItems();

		if (audioReady)
		{
			setRange((byte)4, 47);
			setPieces((byte)0xff, (byte)1);
		}
		else
		{
			setRange((byte)4, 42);
		}

		channelIndex = 0;
		freezeTimer = 0;
		lastEventTime = 0;

		prepareSession();

		return true;
	}
	
	private void setupMenuItems()
	{
		copyString(items[0].entries[0].chars, strings[9]);
		items[0].entries[0].lineLength = 0;
		items[0].entries[0].lineCount = 0;

		copyString(items[0].entries[1].chars, strings[11]);
		items[0].entries[1].lineLength = 16;
		items[0].entries[1].lineCount = 0;

		if (!isTrial)
		{
			copyString(items[0].entries[2].chars, strings[17]);
			items[0].entries[2].lineLength = 16;
			items[0].entries[2].lineCount = 0;
		}
		copyString(items[0].entries[3].chars, "\u6e38\u620f\u5708\u5708");
		items[0].entries[3].lineLength = 16;
		items[0].entries[3].lineCount = 0;

		copyString(items[0].entries[4].chars, "\u7cbe\u5f69\u63a8\u8350");
		items[0].entries[4].lineLength = 16;
		items[0].entries[4].lineCount = 0;
		
		copyString(items[0].entries[5].chars, strings[13]);
		items[0].entries[5].lineLength = 2;
		items[0].entries[5].lineCount = 0;

		copyString(items[0].entries[6].chars, strings[14]);
		items[0].entries[6].lineLength = 16;
		items[0].entries[6].lineCount = 0;
		
		copyString(items[0].entries[7].chars, strings[15]);
		items[0].entries[7].lineLength = 3;
		items[0].entries[7].lineCount = 0;

		copyString(items[0].entries[8].chars, strings[16]);
		items[0].entries[8].lineLength = 4;
		items[0].entries[8].lineCount = 0;
		
		// This writes the last entry of panel 0, using the same index rule as the cursor set in
		// initGame.
		copyString(items[0].entries[9 - hintIndex].chars, strings[18]);
		items[0].entries[9 - hintIndex].lineLength = 16;
		items[0].entries[9 - hintIndex].lineCount = 0;

		copyString(items[1].entries[0].chars, strings[22]);
		items[1].entries[0].lineLength = 16;
		items[1].entries[0].lineCount = 0;

		copyString(items[1].entries[1].chars, strings[23]);
		items[1].entries[1].lineLength = 16;
		items[1].entries[1].lineCount = 0;

		copyString(items[1].entries[2].chars, strings[24]);
		items[1].entries[2].lineLength = 0;
		items[1].entries[2].lineCount = 0;

		copyString(items[2].entries[0].chars, strings[32]);
		items[2].entries[0].lineLength = 16;
		items[2].entries[0].lineCount = 7;
		items[2].entries[0].lineCursor = recordBuffer[45];

		copyString(items[2].entries[1].chars, strings[33]);
		items[2].entries[1].lineLength = 16;
		items[2].entries[1].lineCount = 2;
		items[2].entries[1].lineCursor = recordBuffer[50];

		copyString(items[2].entries[3].chars, strings[37]);
		items[2].entries[3].lineLength = 16;
		items[2].entries[3].lineCount = 0;

		copyString(items[2].entries[2].chars, strings[34]);
		items[2].entries[2].lineLength = 16;
		items[2].entries[2].lineCount = 2;
		items[2].entries[2].lineCursor = recordBuffer[51];

		copyString(items[2].entries[4].chars, strings[24]);
		items[2].entries[4].lineLength = 0;
		items[2].entries[4].lineCount = 0;

		copyString(items[3].entries[0].chars, strings[38]);
		items[3].entries[0].lineLength = 6;
		items[3].entries[0].lineCount = 0;

		copyString(items[3].entries[1].chars, strings[39]);
		items[3].entries[1].lineLength = 7;
		items[3].entries[1].lineCount = 0;

		copyString(items[3].entries[2].chars, strings[24]);
		items[3].entries[2].lineLength = 0;
		items[3].entries[2].lineCount = 0;
		
		copyString(items[6].entries[0].chars, strings[24]);
		items[6].entries[0].lineLength = 3;
		items[6].entries[0].lineCount = 0;

		copyString(items[7].entries[0].chars, strings[24]);
		items[7].entries[0].lineLength = 3;
		items[7].entries[0].lineCount = 0;

		copyString(items[8].entries[0].chars, strings[24]);
		items[8].entries[0].lineLength = 3;
		items[8].entries[0].lineCount = 0;

		copyString(items[9].entries[0].chars, strings[24]);
		items[9].entries[0].lineLength = 3;
		items[9].entries[0].lineCount = 0;

		copyString(items[12].entries[0].chars, strings[24]);
		items[12].entries[0].lineLength = 3;
		items[12].entries[0].lineCount = 0;

		copyString(items[10].entries[0].chars, strings[24]);
		items[10].entries[0].lineLength = 3;
		items[10].entries[0].lineCount = 0;

		copyString(items[11].entries[0].chars, strings[24]);
		items[11].entries[0].lineLength = 3;
		items[11].entries[0].lineCount = 0;
		
		copyString(items[13].entries[0].chars, strings[24]);
		items[13].entries[0].lineLength = 3;
		items[13].entries[0].lineCount = 0;
		
		copyString(items[14].entries[0].chars, strings[24]);
		items[14].entries[0].lineLength = 3;
		items[14].entries[0].lineCount = 0;

		copyString(items[4].entries[0].chars, strings[24]);
		items[4].entries[0].lineLength = 0;
		items[4].entries[0].lineCount = 0;

		// define lines of entries
		for (int i = 0; i < 15; i++)
		{
			for (int j = 0; j < items[i].cursor; j++)
			{
				if (items[i].entries[j].lineCount != 0)
				{
					items[i].entries[j].lines = new char[items[i].entries[j].lineCount][16];
				}
			}
		}

		copyString(items[2].entries[0].lines[0], "1");
		copyString(items[2].entries[0].lines[1], "2");
		copyString(items[2].entries[0].lines[2], "3");
		copyString(items[2].entries[0].lines[3], "4");
		copyString(items[2].entries[0].lines[4], "5");
		copyString(items[2].entries[0].lines[5], "6");
		copyString(items[2].entries[0].lines[6], "7");

		copyString(items[2].entries[1].lines[0], strings[25]);
		copyString(items[2].entries[1].lines[1], strings[26]);

		copyString(items[2].entries[2].lines[0], strings[25]);
		copyString(items[2].entries[2].lines[1], strings[26]);
	}

	private void loadIcons()
	{
		// The flag is set only after every icon loads, so one success makes later calls do
		// nothing. A failure leaves it false, and the next call tries again from icon 0.
		if (debugMode)
		{
			return;
		}

		try
		{
			for (int idx = 0; idx < iconCount; idx++)
			{
				images2[idx] = Image.createImage("/0/ic" + idx + ".png");
			}
			
			debugMode = true;
		}
		catch (Exception ex)
		{
		}
	}

	private void loadLevelText(boolean first)
	{
		try
		{
			int count = 0;
			int skip = 0;
			// Every listed direction gives 3 fields after skipping 5. Any other value leaves count
			// 0 and yields an empty array.
			switch (((first) ? playerA.direction : playerB.direction))
			{
				case 0:
					{
						count = 3;
						skip = 5;
					}
					break;
				case 1:
					{
						count = 3;
						skip = 5;
					}
					break;
				case 2:
					{
						count = 3;
						skip = 5;
					}
					break;
				case 3:
					{
						count = 3;
						skip = 5;
					}
					break;
				case 4:
					{
						count = 3;
						skip = 5;
					}
					break;
				case 5:
					{
						count = 3;
						skip = 5;					
					}
					break;
			}
			
			if (first)
			{
				helpTexts = new String[count];
				// The path has the form /0/<name>/<name>text. A missing name or a bad index
				// throws, and the exception is swallowed.
				String path = "/0/" + characterNames3[playerA.direction] + "/" + characterNames3[playerA.direction] + "text";
				loadStringArray(helpTexts, path, skip, count);
			}
			else
			{
				levelTextB = new String[count];
				String path = "/0/" + characterNames3[playerB.direction] + "/" + characterNames3[playerB.direction] + "text";
				loadStringArray(levelTextB, path, skip, count);
			}
		}
		catch (Exception ex)
		{
		}
	}

	// Reads the next '`'-terminated UTF-8 field starting at dirtyCount.
	private String readStringField(byte[] data)
	{
		String result = "";
		int strLen = 0;
		int startIndex = dirtyCount;
		
		// The scan stops at the backtick or at the end of the data. A last field without a
		// terminator is still returned.
		while (startIndex + strLen < data.length && data[startIndex + strLen] != '`')
		{
			strLen++;
		}
		
		byte[] strBytes = new byte[strLen];
		int subregionIndex = 0;
		
		for (int idx = startIndex; idx < startIndex + strLen; idx++)
		{
			strBytes[subregionIndex] = data[idx];
			subregionIndex++;
		}
		
		try
		{
			// trim drops leading and trailing characters at or below space, such as line breaks
			// between fields.
			result = new String(strBytes, "UTF-8").trim();
		}
		catch (UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
		}
		// This steps past the terminator. For "ab`cd`" the first call returns "ab" and leaves
		// dirtyCount at 3. Past the end, each call returns "".
		strLen++;
		dirtyCount += strLen;
		
		return result;
	}

	// Skips skipCount fields of the resource, then reads count fields into target.
	private void loadStringArray(String[] target, String resource, int skipCount, int count)
	{
		DataInputStream dataStream = null;
		// dirtyCount is a shared read cursor, so it must restart for every resource.
		dirtyCount = 0;

		try
		{
			byte[] header;
			
			dataStream = new DataInputStream(this.getClass().getResourceAsStream(resource));
			// The buffer size relies on available() reporting the whole resource. Any exception
			// here leaves the remaining target entries unchanged.
			header = new byte[dataStream.available()];
			
			for (int i = 0; i < header.length; i++)
			{
				header[i] = dataStream.readByte();
			}
			
			for (int i = 0; i < skipCount; i++)
			{
				readStringField(header);
			}
			
			// count must not exceed target.length. An overrun throws, and the exception is only
			// logged.
			for (int i = 0; i < count; i++)
			{
				target[i] = readStringField(header);
			}
		}
		catch (Exception ex)
		{
			System.err.println(ex.getMessage());
		}
		finally
		{
			if (dataStream != null)
			{
				try
				{
					dataStream.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	private boolean loadImage(int index, String str)
	{
		try 
		{
			// Images are read from /0/<name>.png. False means a missing or unreadable file, and
			// the slot stays null.
			images[index] = Image.createImage("/0/" + str + ".png");
		}
		catch (Exception ex)
		{
			return false;
		}

		if (images[index] == null)
		{
			return false;
		}
		
		return true;
	}

	private void releaseImage(int index)
	{
		if (images[index] != null)
		{
			images[index] = null;
			// gc is requested only when a reference was actually dropped.
			runtime.gc();
		}

	}

	private boolean clearImages()
	{
		// A new array drops every earlier image reference at once. This always returns true.
		images = new Image[20];
		for (int i = 0; i < 20; i++)
		{
			images[i] = null;
		}
		
		return true;
	}

	private void drawImageRegion(int index, int destX, int destY, int width, int height, int srcX, int srcY, int flags)
	{
		if (images[index] == null) {
			return;
		}

		// Regions that do not overlap the screen are skipped before any drawing call.
		if (!hitBoxOverlap(destX, destY, width, height, 0, 0, screenWidth, screenHeight)) {
			return;
		}
		try
		{
			int transform;
			// bit 0 of flags mirrors the region horizontally
			if ((flags & 1) != 0)
			{
				transform = Sprite.TRANS_MIRROR;
				graphics.drawRegion(images[index], srcX, srcY, width, height, transform, destX, destY, Graphics.TOP | Graphics.LEFT);
				return;
			}
			
			transform = Sprite.TRANS_NONE;
			graphics.drawRegion(images[index], srcX, srcY, width, height, transform, destX, destY, Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception ex)
		{
			// A bad source region is logged, and the rest of the frame still draws.
			ex.printStackTrace();
		}
	}
	
}
