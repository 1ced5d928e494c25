package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas for the game screen that also implements Runnable, so the same object can be handed to a
 * Thread and run its own loop.
 */
public final class GameScreen extends GameCanvas implements Runnable, Controllable2, SoundNames, Renderable {
   /**
    * Replaced in the constructor by the MIDlet-Version property, which is null when the property
    * is missing.
    */
   private static String version = "v1.0.0";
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
   private static int bottomLimit = 20;
   private static int ACTION_IDLE = 0;
   private static int barSpacing = 20;
   private static int cellWidthX = 11;
   private static int cellHeight = 12;
   private static int maxHeight = 240;
   /**
    * Assigned inside the charWidth initializer rather than here, so it stays null until that line
    * runs.
    */
   private static Font font;
   // Width of a full-width glyph in the small system font
   private static byte charWidth = (byte) (font = Font.getFont(64, 0, 8)).charWidth('\u597d');
   /**
    * Relies on font having been set as a side effect of the charWidth initializer just above.
    * Static initializers run in textual order, so moving this line above that one would read a
    * null font and throw.
    */
   private static byte fontHeight = (byte) font.getHeight();
   /**
    * These arrays copy charWidth and charHeight when the class loads. A later change to font does
    * not update them.
    */
   private static byte[] fontCharWidths = {3, 9, 6, charWidth};
   private static byte[] fontCharHeights = {5, 8, 7, fontHeight};
   /**
    * Same contents as lineCellSpec, but a separate array, so writing one leaves the other
    * unchanged.
    */
   private static byte[] fontWidths = {5, 8, 7, fontHeight};
   // 0 = vector glyphs from fontData, 1 = bitmap strip, 3 = device font
   private static byte[] fontTypes;
   private static short[] fontDataOffsets;
   private static short[][] tileMap;
   /**
    * Six entries, the same length as comboCounts and indexToSlot.
    */
   private String[] characterNames = {"\u9686", "\u6625\u4e3d", "\u7eb3\u4ec0", "\u80af", "\u6c99\u76d6\u7279", "\u8c6a\u9b3c"};
   private static char[][] charTable;
   private static int[] counterTable;
   private static byte[] inputCodes;
   private static byte[][] frameData;
   private static short[][] spriteFrames;
   // height and vertical step per jump frame
   private static byte[][] frameOffsets;
   private static int[][] bankOffsets;
   private static int[] bankSizes;
   private static int[][] enemyPos;
   private static int[][] bulletPos;
   private static int[] fighterBackSpeeds;
   private static short[][] animFrames;
   private static int[][] animTiming;
   private static short[][][] frameData2;
   private static short[] bufferSizes;
   private static short[] moveFlagsA;
   private static short[] angleTable;

   SSF2 engine;
   private Graphics graphics;
   private int[] comboCounts = new int[6];
   private int[] indexToSlot = new int[6];
   /**
    * Holds at most 20 effects. The array is never enlarged here.
    */
   private OpaqueHolder[] effects = new OpaqueHolder[20];
   private int effectCount;
   private int menuIndex;
   private boolean paused2;
   private boolean confirmed;
   private long lastHitTime;
   private long lastInputTime;
   private int fps;
   private int frameTime;
   private int comboHits;
   private int comboCount;
   private long comboStart;
   private int comboScore;
   private int elapsedTicks;
   private int cameraZ;
   private boolean bonusMode;
   private int inputCooldown;
   private boolean[] extraFlags = new boolean[3];
   private boolean comboActive;
   private Image backBuffer;
   private boolean loaded;
   private Runtime runtime = Runtime.getRuntime();
   private Random random = new Random();
   private boolean running;
   private boolean paused;
   private boolean isRecording;
   private byte state;
   private byte gameOverFlag;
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
   private int timerLimit;
   private long gameTime;
   private long frameDelta;
   private long deltaTime;
   private int currentKey;
   private int currentInput;
   private int cursorMax;
   private boolean hasSave;
   /**
    * Fixed 72-char scratch space for building text.
    */
   private char[] textBuffer = new char[72];
   private int fpsTarget;
   EntryTable[] items;
   private byte activeLane;
   private RecordStore recordStore;
   private byte[] saveData;
   private boolean needsRedraw;
   private Image[] images = new Image[20];
   private boolean filled;
   private boolean autoPlay;
   private long blinkStart;
   private boolean[] stageFlags;
   private boolean[] enabledSlots;
   private int comboCount2;
   private byte difficulty;
   /**
    * The fighters receive this while field initializers are still running, before the constructor
    * body. Fields declared below, such as highScores, are still null or zero at that point.
    */
   private GameState2 playerA = new GameState2(this);
   private GameState2 playerB = new GameState2(this);
   private TimerState[] channels;
   private byte channelIndex;
   private byte collisionFlag;
   private int boardLeft;
   private int boardTop;
   private long freezeTimer;
   private int pauseCount;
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
   private int enemyCount;
   private int pickupCount;
   private boolean actionPressed;
   private boolean hasBoss;
   private int bossHp;
   private int bossMaxHp;
   private int timer;
   private boolean useDefaults;
   private boolean fieldsReady;
   private boolean imagesLoaded;
   /**
    * Five entries, matching the five name rows in highScoreNames. Each name holds up to four
    * chars.
    */
   private int[] highScores = new int[5];
   private char[][] highScoreNames = new char[5][4];
   private int score;
   private int finalScore;
   private int bonusA;
   private int bonusB;
   private int highlightColor;
   /**
    * One-element arrays, so a method that is passed one can store a value that the caller reads
    * afterwards.
    */
   private int[] leftDamage = new int[1];
   private int[] leftKnockback = new int[1];
   private int[] leftStun = new int[1];
   private int[] leftHeight = new int[1];
   private int[] rightDamage = new int[1];
   private int[] rightKnockback = new int[1];
   private int[] rightStun = new int[1];
   private int[] rightHeight = new int[1];
   private byte[] inputBuffer = new byte[4];
   private byte[] aiChoices = new byte[30];
   private int[] clipRect = new int[4];
   private byte[] fontData;
   private byte[] backBuffer2;
   private Thread gameThread;
   private long lastEventTime;
   private boolean dirty;
   private int frameCount = 0;
   private int charIndex = 0;
   private int frameTick = 0;
   private byte[] keyCodes = {-1, -1};
   private boolean debugMode = false;
   private int iconCount = 4;
   /**
    * Sized from iconCount when the object is built, which works only because iconCount is declared
    * and set on the line above. Changing iconCount later does not resize this array.
    */
   private Image[] images2 = new Image[iconCount];
   private String[] strings;
   private String[] characterNames2;
   private String[] helpTexts;
   private String[] levelTextB;
   private String[][] bootText;
   private boolean firstFrame = true;
   private int introStep = 0;
   private boolean demoMode = false;
   protected String statusText;
   private boolean displayModeFlag;
   private boolean isTrial = true;
   private int hintIndex = 0;
   private boolean shownOnce = false;
   private byte cheatCursor = 0;
   private byte cheatCount = 3;
   private boolean invincible = false;
   private boolean oneHitKo = false;
   private boolean noChargeTime = false;
   private static BitmapFont imageBank;
   private SoundPlayer mediaPlayer;
   private Image backgroundTile;
   private Image imgPlayer;
   private Image backImage;
   private Image buffer;
   private Image[] frameImages;
   private Image imgLogo;
   private Image overlayImage;
   private int gaugeFrame;
   private boolean bonusActive;
   private int bonusTimer;
   private byte difficulty2;
   private boolean canFire;
   private Dialog audioMenu;
   /** Bit mask of the held direction and fire keys */
   private int keyMask;
   private int lastKey;
   private boolean needsRedraw2;
   private static boolean audioReady;
   private static String carrierDeviceId;
   private static String loadName;
   private static boolean emulated;
   private static int rightEdgeX;
   private static int rightEdgeY;
   private int dirtyCount;
   private int backgroundY;
   private long clockTime;
   private static int difficultyLevel;
   private Image[] charImages;
   private Image[] enemyImages;
   private byte explosionType = -1;
   private Image bannerImage;
   private Image cursorImage;
   private int[] choices;
   private int choiceDepth;
   private int randomChoice;
   private byte[] alignments;
   private int mapSize;
   private static String[] characterNames3;
   private int[][] layout;
   private boolean exitOnFinish;
   private int exitState;
   private Image splashImage;
   private int[] damageTable;
   private int damageDealt;
   private boolean fadingIn = true;
   private Image addImage;
   private static char[] alphabet;
   private static char[] cancelledText;
   private SpinnerMenu menu;
   private String[] menuItems = { "ENEMY AI", "ROUND TIMER", "PLACEHOLDER 2", "PLACEHOLDER 3",
         "PLACEHOLDER 4", "PLACEHOLDER 5", "PLACEHOLDER 6" };
   private static byte[] aiEnabled;
   private byte defaultMode;

    static {
        // New arrays are zero-filled and only nonzero slots are assigned, here and throughout this
        // block. Any index not written reads 0. For example, modeFlags ends up as {0, 1, 1, 3}.
        byte[] flagValues = new byte[4];
        flagValues[1] = 1;
        flagValues[2] = 1;
        flagValues[3] = 3;
        fontTypes = flagValues;
        // Only index 2 is set, so modeOffsets ends up as {0, 0, 13, 0}.
        short[] offsetValues = new short[4];
        offsetValues[2] = 13;
        fontDataOffsets = offsetValues;
        // Seven shorts per fighter. Rows 0 and 5 hold the same values.
        tileMap = new short[][]{{52, 52, 93, 22, 24, 34, 606}, {52, 48, 89, 28, 33, 34, 366}, {52, 48, 98, 26, 42, 34, 835},
                {52, 51, 100, 10, 12, 34, 448}, {52, 43, 95, 17, 18, 34, 492}, {52, 47, 93, 22, 24, 34, 606}};
        charTable = new char[][]{{'\u9686'}, {'\u6625', '\u4e3d'}, {'\u7eb3', '\u4ec0'}, {'\u80af'},
                {'\u6c99', '\u76d6', '\u7279'}, {'\u8c6a', '\u9b3c'}};
        // Holds each stage number from 1 to 13 exactly once (1-based). The order here is the play
        // order.
        counterTable = new int[]{5, 7, 3, 6, 2, 4, 8, 9, 10, 11, 1, 12, keyFire};
        // Inverse of stageOrder in 0-based form: stageSlots[stageOrder[i] - 1] == i. For example,
        // stageOrder[0] is 5, so stageSlots[4] must be 0, and that is why index 4 is never
        // assigned. Changing either array means updating the other to keep this relation.
        byte[] slotValues = new byte[13];
        slotValues[0] = 10;
        slotValues[1] = 4;
        slotValues[2] = 2;
        slotValues[3] = 5;
        slotValues[5] = 3;
        slotValues[6] = 1;
        slotValues[7] = 6;
        slotValues[8] = 7;
        slotValues[9] = 8;
        slotValues[10] = 9;
        slotValues[11] = 11;
        slotValues[12] = 12;
        inputCodes = slotValues;
        // Eight bytes per fighter, made of two identical four-byte halves. For example, row 1 is
        // {41, 0, 49, 9, 41, 0, 49, 9}. An edit to one half has to be repeated in the other. Rows
        // 0, 3 and 5 are equal.
        byte[][] boxOffsets = new byte[6][];
        byte[] boxOffsets0 = new byte[8];
        boxOffsets0[2] = 41;
        boxOffsets0[3] = 9;
        boxOffsets0[6] = 41;
        boxOffsets0[7] = 9;
        boxOffsets[0] = boxOffsets0;
        byte[] boxOffsets1 = new byte[8];
        boxOffsets1[0] = 41;
        boxOffsets1[2] = 49;
        boxOffsets1[3] = 9;
        boxOffsets1[4] = 41;
        boxOffsets1[6] = 49;
        boxOffsets1[7] = 9;
        boxOffsets[1] = boxOffsets1;
        byte[] boxOffsets2 = new byte[8];
        boxOffsets2[0] = 90;
        boxOffsets2[2] = 43;
        boxOffsets2[3] = 9;
        boxOffsets2[4] = 90;
        boxOffsets2[6] = 43;
        boxOffsets2[7] = 9;
        boxOffsets[2] = boxOffsets2;
        byte[] boxOffsets3 = new byte[8];
        boxOffsets3[2] = 41;
        boxOffsets3[3] = 9;
        boxOffsets3[6] = 41;
        boxOffsets3[7] = 9;
        boxOffsets[3] = boxOffsets3;
        byte[] boxOffsets4 = new byte[8];
        boxOffsets4[0] = 41;
        boxOffsets4[2] = 49;
        boxOffsets4[3] = 9;
        boxOffsets4[4] = 41;
        boxOffsets4[6] = 49;
        boxOffsets4[7] = 9;
        boxOffsets[4] = boxOffsets4;
        byte[] boxOffsets5 = new byte[8];
        boxOffsets5[2] = 41;
        boxOffsets5[3] = 9;
        boxOffsets5[6] = 41;
        boxOffsets5[7] = 9;
        boxOffsets[5] = boxOffsets5;
        frameData = boxOffsets;
        // Three shorts per fighter. Rows 0, 3 and 5 all hold {63, 0, 100}. Row 2 is {91, 6, 0} and
        // row 4 is {98, 10, 0}.
        short[][] shadows = new short[6][];
        short[] shadow0 = new short[3];
        shadow0[0] = 63;
        shadow0[2] = 100;
        shadows[0] = shadow0;
        shadows[1] = new short[]{90, 3, 122};
        short[] shadow2 = new short[3];
        shadow2[0] = 91;
        shadow2[1] = 6;
        shadows[2] = shadow2;
        short[] shadow3 = new short[3];
        shadow3[0] = 63;
        shadow3[2] = 100;
        shadows[3] = shadow3;
        short[] shadow4 = new short[3];
        shadow4[0] = 98;
        shadow4[1] = 10;
        shadows[4] = shadow4;
        short[] shadow5 = new short[3];
        shadow5[0] = 63;
        shadow5[2] = 100;
        shadows[5] = shadow5;
        spriteFrames = shadows;
        // Twenty-eight frames. Height rises from 0 to 35 over frames 0 to 9, holds 35 at frames 9
        // and 10, then falls back to 0 at frame 19, mirroring the rise. The second column sums to
        // +20 on the way up (1+2+3+4+4+3+2+1) and to -20 on the way down, so the net step is 0.
        // Frames 19 to 27 are all zero, so any frame index up to 27 reads as ground level.
        byte[][] arc = new byte[28][];
        arc[0] = new byte[2];
        arc[1] = new byte[]{2, 1};
        arc[2] = new byte[]{5, 2};
        arc[3] = new byte[]{9, 3};
        arc[4] = new byte[]{14, 4};
        arc[5] = new byte[]{20, 4};
        arc[6] = new byte[]{26, 3};
        arc[7] = new byte[]{30, 2};
        arc[8] = new byte[]{33, 1};
        byte[] arcPeak9 = new byte[2];
        arcPeak9[0] = 35;
        arc[9] = arcPeak9;
        byte[] arcPeak10 = new byte[2];
        arcPeak10[0] = 35;
        arc[10] = arcPeak10;
        arc[11] = new byte[]{33, -1};
        arc[12] = new byte[]{30, -2};
        arc[13] = new byte[]{26, -3};
        arc[14] = new byte[]{20, -4};
        arc[15] = new byte[]{14, -4};
        arc[16] = new byte[]{9, -3};
        arc[17] = new byte[]{5, -2};
        arc[18] = new byte[]{2, -1};
        arc[19] = new byte[2];
        arc[20] = new byte[2];
        arc[21] = new byte[2];
        arc[22] = new byte[2];
        arc[23] = new byte[2];
        arc[24] = new byte[2];
        arc[25] = new byte[2];
        arc[26] = new byte[2];
        arc[27] = new byte[2];
        frameOffsets = arc;
        // Two ints per fighter. Rows 0, 3 and 5 are equal.
        bankOffsets = new int[][]{{10496, 55340}, {12544, 53156}, {11008, 55340}, {10496, 55340}, {12544, 66976}, {10496, 55340}};
        // Matches fighterSpeeds[i][0] only for fighters 0, 3 and 5 (10496). The other rows differ,
        // for example 15360 against 12544 for fighter 1.
        bankSizes = new int[]{10496, 15360, 12032, 10496, 12800, 10496};
        // Only the third element is set, so the first two are 0 for every fighter. Rows 0 and 5
        // share 44408, but row 3 has 49504.
        int[][] reach = new int[6][];
        int[] reach0 = new int[3];
        reach0[2] = 44408;
        reach[0] = reach0;
        int[] reach1 = new int[3];
        reach1[2] = 48048;
        reach[1] = reach1;
        int[] reach2 = new int[3];
        reach2[2] = 50960;
        reach[2] = reach2;
        int[] reach3 = new int[3];
        reach3[2] = 49504;
        reach[3] = reach3;
        int[] reach4 = new int[3];
        reach4[2] = 66976;
        reach[4] = reach4;
        int[] reach5 = new int[3];
        reach5[2] = 44408;
        reach[5] = reach5;
        enemyPos = reach;
        // Three ints per fighter. Rows 0 and 5 are identical.
        bulletPos = new int[][]{{4608, 5888, 26208}, {5632, 10240, 33488}, {5120, 5888, 30576}, {6144, 6400, 24752},
                {5120, 7424, 23296}, {4608, 5888, 26208}};
        fighterBackSpeeds = new int[]{5376, 7168, 6912, 6912, 5888, 5376};
        // Six shorts per fighter. Columns 1 and 3 are negative in every row. A literal above 32767
        // in this initializer would not compile without a cast, which bounds any new value. Rows
        // 0, 3 and 5 are identical.
        animFrames = new short[][]{{1562, -1016, 1406, -1562, 16000, 2000}, {1800, -1200, 1406, -1562, 20000, 3000},
                {1600, -1200, 1406, -1562, 18000, 2000}, {1562, -1016, 1406, -1562, 16000, 2000},
                {1200, -1000, 1300, -1400, 15000, 2000}, {1562, -1016, 1406, -1562, 16000, 2000}};
        // Twenty-eight rows of four ints. Column 0 ranges from 2 to 6. Column 1 is always 16000,
        // 32000 or 64000. Columns 2 and 3 are either both 0, or 316 or 322 paired with 1. Row 26
        // is the one row with 320 and 0.
        int[][] timings = new int[28][];
        timings[0] = new int[]{4, 64000, 316, 1};
        int[] timing1 = new int[4];
        timing1[0] = 4;
        timing1[1] = 16000;
        timings[1] = timing1;
        timings[2] = new int[]{4, 64000, 316, 1};
        int[] timing3 = new int[4];
        timing3[0] = 4;
        timing3[1] = 16000;
        timings[3] = timing3;
        timings[4] = new int[]{6, 64000, 316, 1};
        int[] timing5 = new int[4];
        timing5[0] = 4;
        timing5[1] = 16000;
        timings[5] = timing5;
        int[] timing6 = new int[4];
        timing6[0] = 4;
        timing6[1] = 32000;
        timings[6] = timing6;
        timings[7] = new int[]{2, 64000, 322, 1};
        int[] timing8 = new int[4];
        timing8[0] = 4;
        timing8[1] = 16000;
        timings[8] = timing8;
        int[] timing9 = new int[4];
        timing9[0] = 4;
        timing9[1] = 16000;
        timings[9] = timing9;
        int[] timing10 = new int[4];
        timing10[0] = 4;
        timing10[1] = 16000;
        timings[10] = timing10;
        int[] timing11 = new int[4];
        timing11[0] = 3;
        timing11[1] = 16000;
        timings[11] = timing11;
        int[] timing12 = new int[4];
        timing12[0] = 2;
        timing12[1] = 16000;
        timings[12] = timing12;
        int[] timing13 = new int[4];
        timing13[0] = 2;
        timing13[1] = 32000;
        timings[13] = timing13;
        int[] timing14 = new int[4];
        timing14[0] = 2;
        timing14[1] = 64000;
        timings[14] = timing14;
        timings[15] = new int[]{2, 32000, 316, 1};
        int[] timing16 = new int[4];
        timing16[0] = 4;
        timing16[1] = 16000;
        timings[16] = timing16;
        int[] timing17 = new int[4];
        timing17[0] = 2;
        timing17[1] = 64000;
        timings[17] = timing17;
        int[] timing18 = new int[4];
        timing18[0] = 4;
        timing18[1] = 16000;
        timings[18] = timing18;
        timings[19] = new int[]{2, 64000, 316, 1};
        int[] timing20 = new int[4];
        timing20[0] = 2;
        timing20[1] = 16000;
        timings[20] = timing20;
        timings[21] = new int[]{4, 64000, 316, 1};
        int[] timing22 = new int[4];
        timing22[0] = 3;
        timing22[1] = 16000;
        timings[22] = timing22;
        timings[23] = new int[]{4, 64000, 316, 1};
        int[] timing24 = new int[4];
        timing24[0] = 4;
        timing24[1] = 16000;
        timings[24] = timing24;
        int[] timing25 = new int[4];
        timing25[0] = 2;
        timing25[1] = 64000;
        timings[25] = timing25;
        int[] timing26 = new int[4];
        timing26[0] = 3;
        timing26[1] = 64000;
        timing26[2] = 320;
        timings[26] = timing26;
        timings[27] = new int[]{4, 64000, 316, 1};
        animTiming = timings;
        // Twenty-six groups, not 28 as in moveTimings and jumpArc. Indices 26 and 27, which are
        // valid there, are out of range here. Each row is seven shorts, and a group has 2, 3, 4 or
        // 6 rows. Some rows are left all zero, for example rows 1 and 3 of groups 0 and 23.
        short[][][] boxes = new short[26][][];
        short[][] boxes0 = new short[4][];
        short[] box0_0 = new short[7];
        box0_0[0] = 22;
        box0_0[2] = 25;
        box0_0[3] = 27;
        box0_0[4] = 7;
        box0_0[5] = -2;
        boxes0[0] = box0_0;
        boxes0[1] = new short[7];
        short[] box0_2 = new short[7];
        box0_2[0] = 22;
        box0_2[1] = 27;
        box0_2[2] = 32;
        box0_2[3] = 23;
        boxes0[2] = box0_2;
        boxes0[3] = new short[7];
        boxes[0] = boxes0;
        short[][] boxes1 = new short[4][];
        short[] box1_0 = new short[7];
        box1_0[1] = 28;
        box1_0[2] = 16;
        box1_0[3] = 16;
        box1_0[4] = 16;
        box1_0[5] = 4;
        boxes1[0] = box1_0;
        short[] box1_1 = new short[7];
        box1_1[0] = 54;
        box1_1[1] = 26;
        box1_1[2] = 8;
        box1_1[3] = 22;
        box1_1[4] = 24;
        box1_1[5] = 1;
        boxes1[1] = box1_1;
        short[] box1_2 = new short[7];
        box1_2[0] = 47;
        box1_2[2] = 16;
        box1_2[3] = 26;
        box1_2[4] = 16;
        box1_2[5] = -1;
        boxes1[2] = box1_2;
        short[] box1_3 = new short[7];
        box1_3[2] = 22;
        box1_3[3] = 28;
        box1_3[4] = 10;
        box1_3[5] = -2;
        boxes1[3] = box1_3;
        boxes[1] = boxes1;
        short[][] boxes2 = new short[4][];
        short[] box2_0 = new short[7];
        box2_0[0] = 22;
        box2_0[2] = 37;
        box2_0[3] = 16;
        box2_0[6] = 8;
        boxes2[0] = box2_0;
        short[] box2_1 = new short[7];
        box2_1[1] = 31;
        box2_1[2] = 34;
        box2_1[3] = 8;
        box2_1[4] = 10;
        box2_1[5] = 8;
        box2_1[6] = 1;
        boxes2[1] = box2_1;
        short[] box2_2 = new short[7];
        box2_2[0] = 22;
        box2_2[1] = 16;
        box2_2[2] = 37;
        box2_2[3] = 15;
        box2_2[4] = 8;
        boxes2[2] = box2_2;
        boxes2[3] = new short[]{34, 31, 33, 7, 4, 1, 8};
        boxes[2] = boxes2;
        short[][] boxes3 = new short[4][];
        short[] box3_0 = new short[7];
        box3_0[0] = 75;
        box3_0[2] = 16;
        box3_0[3] = 16;
        box3_0[4] = 36;
        boxes3[0] = box3_0;
        short[] box3_1 = new short[7];
        box3_1[0] = 75;
        box3_1[1] = 16;
        box3_1[2] = 8;
        box3_1[3] = 22;
        box3_1[4] = 44;
        box3_1[5] = -3;
        boxes3[1] = box3_1;
        short[] box3_2 = new short[7];
        box3_2[0] = 59;
        box3_2[2] = 16;
        box3_2[3] = 26;
        box3_2[4] = 36;
        box3_2[5] = -5;
        boxes3[2] = box3_2;
        short[] box3_3 = new short[7];
        box3_3[2] = 22;
        box3_3[3] = 28;
        box3_3[4] = 30;
        box3_3[5] = -6;
        boxes3[3] = box3_3;
        boxes[3] = boxes3;
        short[][] boxes4 = new short[6][];
        short[] box4_0 = new short[7];
        box4_0[1] = 162;
        box4_0[2] = 27;
        box4_0[3] = 15;
        boxes4[0] = box4_0;
        boxes4[1] = new short[7];
        short[] box4_2 = new short[7];
        box4_2[0] = 66;
        box4_2[1] = 74;
        box4_2[2] = 28;
        box4_2[3] = 19;
        boxes4[2] = box4_2;
        boxes4[3] = new short[7];
        short[] box4_4 = new short[7];
        box4_4[0] = 66;
        box4_4[1] = 93;
        box4_4[2] = 28;
        box4_4[3] = 18;
        boxes4[4] = box4_4;
        boxes4[5] = new short[7];
        boxes[4] = boxes4;
        short[][] boxes5 = new short[4][];
        short[] box5_0 = new short[7];
        box5_0[0] = 79;
        box5_0[1] = 111;
        box5_0[2] = 16;
        box5_0[3] = 16;
        box5_0[4] = 16;
        boxes5[0] = box5_0;
        short[] box5_1 = new short[7];
        box5_1[0] = 86;
        box5_1[1] = 28;
        box5_1[2] = 8;
        box5_1[3] = 22;
        box5_1[4] = 24;
        box5_1[5] = -3;
        boxes5[1] = box5_1;
        short[] box5_2 = new short[7];
        box5_2[0] = 70;
        box5_2[1] = 28;
        box5_2[2] = 16;
        box5_2[3] = 26;
        box5_2[4] = 16;
        box5_2[5] = -5;
        boxes5[2] = box5_2;
        short[] box5_3 = new short[7];
        box5_3[0] = 70;
        box5_3[2] = 22;
        box5_3[3] = 28;
        box5_3[4] = 10;
        box5_3[5] = -6;
        boxes5[3] = box5_3;
        boxes[5] = boxes5;
        short[][] boxes6 = new short[4][];
        short[] box6_0 = new short[7];
        box6_0[0] = 27;
        box6_0[1] = 162;
        box6_0[2] = 20;
        box6_0[3] = 15;
        box6_0[5] = 4;
        box6_0[6] = 8;
        boxes6[0] = box6_0;
        boxes6[1] = new short[7];
        short[] box6_2 = new short[7];
        box6_2[0] = 47;
        box6_2[1] = 151;
        box6_2[2] = 38;
        box6_2[3] = 26;
        box6_2[5] = -4;
        box6_2[6] = -10;
        boxes6[2] = box6_2;
        boxes6[3] = new short[7];
        boxes[6] = boxes6;
        short[][] boxes7 = new short[2][];
        short[] box7_0 = new short[7];
        box7_0[1] = 113;
        box7_0[2] = 47;
        box7_0[3] = 49;
        box7_0[5] = -25;
        box7_0[6] = -19;
        boxes7[0] = box7_0;
        boxes7[1] = new short[7];
        boxes[7] = boxes7;
        // Written inline, but it uses the same seven-short row layout as the other groups. Rows 1
        // and 3 are all zero.
        boxes[8] = new short[][]{{47, 113, 32, 38, 8, -17, -12}, new short[7], {70, 54, 18, 20, 16, -5, -6}, new short[7]};
        short[][] boxes9 = new short[4][];
        short[] box9_0 = new short[7];
        box9_0[0] = 48;
        box9_0[1] = 22;
        box9_0[2] = 7;
        box9_0[3] = 8;
        box9_0[4] = -4;
        box9_0[5] = -4;
        boxes9[0] = box9_0;
        short[] box9_1 = new short[7];
        box9_1[1] = 40;
        box9_1[2] = 12;
        box9_1[3] = 12;
        box9_1[4] = -6;
        box9_1[5] = -6;
        boxes9[1] = box9_1;
        short[] box9_2 = new short[7];
        box9_2[1] = 24;
        box9_2[2] = 16;
        box9_2[3] = 16;
        box9_2[4] = -8;
        box9_2[5] = -8;
        boxes9[2] = box9_2;
        short[] box9_3 = new short[7];
        box9_3[2] = 23;
        box9_3[3] = 24;
        box9_3[4] = -12;
        box9_3[5] = -12;
        boxes9[3] = box9_3;
        boxes[9] = boxes9;
        short[][] boxes10 = new short[4][];
        short[] box10_0 = new short[7];
        box10_0[0] = 48;
        box10_0[1] = 30;
        box10_0[2] = 7;
        box10_0[3] = 8;
        box10_0[4] = -4;
        box10_0[5] = -4;
        boxes10[0] = box10_0;
        short[] box10_1 = new short[7];
        box10_1[0] = 42;
        box10_1[1] = 40;
        box10_1[2] = 12;
        box10_1[3] = 12;
        box10_1[4] = -6;
        box10_1[5] = -6;
        boxes10[1] = box10_1;
        short[] box10_2 = new short[7];
        box10_2[0] = 32;
        box10_2[1] = 24;
        box10_2[2] = 16;
        box10_2[3] = 16;
        box10_2[4] = -8;
        box10_2[5] = -8;
        boxes10[2] = box10_2;
        short[] box10_3 = new short[7];
        box10_3[0] = 23;
        box10_3[2] = 23;
        box10_3[3] = 24;
        box10_3[4] = -12;
        box10_3[5] = -12;
        boxes10[3] = box10_3;
        boxes[10] = boxes10;
        short[][] boxes11 = new short[3][];
        short[] box11_0 = new short[7];
        box11_0[0] = 30;
        box11_0[1] = 40;
        box11_0[2] = 12;
        box11_0[3] = 11;
        boxes11[0] = box11_0;
        short[] box11_1 = new short[7];
        box11_1[0] = 16;
        box11_1[1] = 39;
        box11_1[2] = 14;
        box11_1[3] = 13;
        box11_1[4] = -1;
        box11_1[5] = -1;
        boxes11[1] = box11_1;
        short[] box11_2 = new short[7];
        box11_2[0] = 16;
        box11_2[1] = 24;
        box11_2[2] = 16;
        box11_2[3] = 15;
        box11_2[4] = -2;
        box11_2[5] = -2;
        boxes11[2] = box11_2;
        boxes[11] = boxes11;
        short[][] boxes12 = new short[2][];
        short[] box12_0 = new short[7];
        box12_0[0] = 46;
        box12_0[2] = 9;
        box12_0[3] = 12;
        boxes12[0] = box12_0;
        short[] box12_1 = new short[7];
        box12_1[0] = 46;
        box12_1[1] = 12;
        box12_1[2] = 8;
        box12_1[3] = 10;
        boxes12[1] = box12_1;
        boxes[12] = boxes12;
        short[][] boxes13 = new short[2][];
        short[] box13_0 = new short[7];
        box13_0[2] = 48;
        box13_0[3] = 87;
        boxes13[0] = box13_0;
        short[] box13_1 = new short[7];
        box13_1[0] = 48;
        box13_1[2] = 40;
        box13_1[3] = 81;
        box13_1[4] = 3;
        box13_1[5] = -1;
        box13_1[6] = 5;
        boxes13[1] = box13_1;
        boxes[13] = boxes13;
        // Groups 14 and 25 hold identical values, but as separate arrays.
        short[][] boxes14 = new short[2][];
        short[] box14_0 = new short[7];
        box14_0[2] = 70;
        box14_0[3] = 62;
        box14_0[4] = -8;
        box14_0[5] = -5;
        box14_0[6] = -8;
        boxes14[0] = box14_0;
        short[] box14_1 = new short[7];
        box14_1[1] = 62;
        box14_1[2] = 66;
        box14_1[3] = 51;
        box14_1[4] = -4;
        box14_1[5] = -5;
        box14_1[6] = -4;
        boxes14[1] = box14_1;
        boxes[14] = boxes14;
        short[][] boxes15 = new short[2][];
        short[] box15_0 = new short[7];
        box15_0[0] = 22;
        box15_0[2] = 15;
        box15_0[3] = 26;
        box15_0[4] = 7;
        box15_0[5] = -13;
        boxes15[0] = box15_0;
        short[] box15_1 = new short[7];
        box15_1[2] = 22;
        box15_1[3] = 28;
        box15_1[5] = -14;
        boxes15[1] = box15_1;
        boxes[15] = boxes15;
        short[][] boxes16 = new short[4][];
        short[] box16_0 = new short[7];
        box16_0[0] = 37;
        box16_0[2] = 16;
        box16_0[3] = 16;
        box16_0[4] = 6;
        box16_0[5] = -8;
        boxes16[0] = box16_0;
        short[] box16_1 = new short[7];
        box16_1[0] = 53;
        box16_1[2] = 8;
        box16_1[3] = 22;
        box16_1[4] = 14;
        box16_1[5] = -11;
        boxes16[1] = box16_1;
        short[] box16_2 = new short[7];
        box16_2[0] = 61;
        box16_2[2] = 16;
        box16_2[3] = 26;
        box16_2[4] = 6;
        box16_2[5] = -13;
        boxes16[2] = box16_2;
        short[] box16_3 = new short[7];
        box16_3[0] = 77;
        box16_3[2] = 21;
        box16_3[3] = 28;
        box16_3[4] = 1;
        box16_3[5] = -14;
        boxes16[3] = box16_3;
        boxes[16] = boxes16;
        short[][] boxes17 = new short[2][];
        short[] box17_0 = new short[7];
        box17_0[2] = 72;
        box17_0[3] = 62;
        box17_0[4] = -10;
        box17_0[5] = -5;
        box17_0[6] = -10;
        boxes17[0] = box17_0;
        short[] box17_1 = new short[7];
        box17_1[0] = 72;
        box17_1[2] = 68;
        box17_1[3] = 62;
        box17_1[4] = -10;
        box17_1[5] = -5;
        box17_1[6] = -6;
        boxes17[1] = box17_1;
        boxes[17] = boxes17;
        short[][] boxes18 = new short[4][];
        short[] box18_0 = new short[7];
        box18_0[1] = 77;
        box18_0[2] = 19;
        box18_0[3] = 34;
        boxes18[0] = box18_0;
        short[] box18_1 = new short[7];
        box18_1[1] = 28;
        box18_1[2] = 34;
        box18_1[3] = 49;
        boxes18[1] = box18_1;
        short[] box18_2 = new short[7];
        box18_2[0] = 34;
        box18_2[1] = 28;
        box18_2[2] = 8;
        box18_2[3] = 39;
        boxes18[2] = box18_2;
        short[] box18_3 = new short[7];
        box18_3[0] = 35;
        box18_3[1] = 67;
        box18_3[2] = 8;
        box18_3[3] = 45;
        boxes18[3] = box18_3;
        boxes[18] = boxes18;
        short[][] boxes19 = new short[2][];
        short[] box19_0 = new short[7];
        box19_0[1] = 20;
        box19_0[2] = 42;
        box19_0[3] = 4;
        boxes19[0] = box19_0;
        short[] box19_1 = new short[7];
        box19_1[1] = 24;
        box19_1[2] = 42;
        box19_1[3] = 4;
        boxes19[1] = box19_1;
        boxes[19] = boxes19;
        short[][] boxes20 = new short[2][];
        short[] box20_0 = new short[7];
        box20_0[0] = 44;
        box20_0[2] = 16;
        box20_0[3] = 16;
        boxes20[0] = box20_0;
        short[] box20_1 = new short[7];
        box20_1[0] = 60;
        box20_1[2] = 16;
        box20_1[3] = 26;
        boxes20[1] = box20_1;
        boxes[20] = boxes20;
        short[][] boxes21 = new short[4][];
        short[] box21_0 = new short[7];
        box21_0[0] = 35;
        box21_0[1] = 24;
        box21_0[2] = 29;
        box21_0[3] = 28;
        boxes21[0] = box21_0;
        short[] box21_1 = new short[7];
        box21_1[1] = 23;
        box21_1[2] = 35;
        box21_1[3] = 27;
        boxes21[1] = box21_1;
        short[] box21_2 = new short[7];
        box21_2[0] = 38;
        box21_2[2] = 36;
        box21_2[3] = 24;
        boxes21[2] = box21_2;
        short[] box21_3 = new short[7];
        box21_3[2] = 38;
        box21_3[3] = 23;
        boxes21[3] = box21_3;
        boxes[21] = boxes21;
        short[][] boxes22 = new short[3][];
        short[] box22_0 = new short[7];
        box22_0[0] = 74;
        box22_0[2] = 16;
        box22_0[3] = 16;
        boxes22[0] = box22_0;
        short[] box22_1 = new short[7];
        box22_1[0] = 64;
        box22_1[1] = 24;
        box22_1[2] = 8;
        box22_1[3] = 22;
        boxes22[1] = box22_1;
        short[] box22_2 = new short[7];
        box22_2[0] = 74;
        box22_2[1] = 16;
        box22_2[2] = 16;
        box22_2[3] = 26;
        boxes22[2] = box22_2;
        boxes[22] = boxes22;
        short[][] boxes23 = new short[4][];
        short[] box23_0 = new short[7];
        box23_0[0] = 70;
        box23_0[2] = 25;
        box23_0[3] = 27;
        box23_0[4] = 7;
        box23_0[5] = -2;
        boxes23[0] = box23_0;
        boxes23[1] = new short[7];
        short[] box23_2 = new short[7];
        box23_2[0] = 66;
        box23_2[1] = 62;
        box23_2[2] = 32;
        box23_2[3] = 23;
        boxes23[2] = box23_2;
        boxes23[3] = new short[7];
        boxes[23] = boxes23;
        short[][] boxes24 = new short[4][];
        short[] box24_0 = new short[7];
        box24_0[0] = 66;
        box24_0[1] = 85;
        box24_0[2] = 16;
        box24_0[3] = 16;
        box24_0[4] = 16;
        box24_0[5] = 4;
        boxes24[0] = box24_0;
        short[] box24_1 = new short[7];
        box24_1[0] = 92;
        box24_1[1] = 27;
        box24_1[2] = 8;
        box24_1[3] = 22;
        box24_1[4] = 24;
        box24_1[5] = 1;
        boxes24[1] = box24_1;
        short[] box24_2 = new short[7];
        box24_2[0] = 82;
        box24_2[1] = 85;
        box24_2[2] = 16;
        box24_2[3] = 26;
        box24_2[4] = 16;
        box24_2[5] = -1;
        boxes24[2] = box24_2;
        short[] box24_3 = new short[7];
        box24_3[0] = 70;
        box24_3[1] = 27;
        box24_3[2] = 22;
        box24_3[3] = 28;
        box24_3[4] = 10;
        box24_3[5] = -2;
        boxes24[3] = box24_3;
        boxes[24] = boxes24;
        short[][] boxes25 = new short[2][];
        short[] box25_0 = new short[7];
        box25_0[2] = 70;
        box25_0[3] = 62;
        box25_0[4] = -8;
        box25_0[5] = -5;
        box25_0[6] = -8;
        boxes25[0] = box25_0;
        short[] box25_1 = new short[7];
        box25_1[1] = 62;
        box25_1[2] = 66;
        box25_1[3] = 51;
        box25_1[4] = -4;
        box25_1[5] = -5;
        box25_1[6] = -4;
        boxes25[1] = box25_1;
        boxes[25] = boxes25;
        frameData2 = boxes;
        // Equally spaced: scaleSteps[i] == 128 + 64 * i for i from 0 to 6. That gives 256 at index
        // 2 and 512 at index 6.
        bufferSizes = new short[]{128, 192, 256, 320, 384, 448, 512};
        // Seventeen entries. Index 0 stays 0, and the values never decrease from there up to 1600.
        short[] scores = new short[17];
        scores[1] = 300;
        scores[2] = 300;
        scores[3] = 500;
        scores[4] = 500;
        scores[5] = 700;
        scores[6] = 800;
        scores[7] = 900;
        scores[8] = 1000;
        scores[9] = 1100;
        scores[10] = 1200;
        scores[11] = 1300;
        scores[12] = 1500;
        scores[13] = 1500;
        scores[14] = 1500;
        scores[15] = 1600;
        scores[16] = 1600;
        moveFlagsA = scores;
        // Seventeen entries, parallel to levelScores. For example, index 5 gives a score of 700
        // and a delay of 65. Delays never rise, and they stay at 50 from index 11 onward.
        angleTable = new short[]{100, 75, 75, 70, 70, 65, 65, 60, 60, 55, 55, 50, 50, 50, 50, 50, 50};
        String[] resourcePaths = {"logo", "title", "select", "versus", "taunt", "ryu/ryu", "ken/ken", "ehonda/ehonda",
                "chunli/chunli", "blanka/blanka", "zangief/zangief", "guile/guile", "dhalsim/dhalsim", "balrog/balrog",
                "vega/vega", "sagat/sagat", "bison/bison", "cammy/cammy", "thawk/thawk", "long/long", "dj/dj", "bonus"};
        difficultyLevel = 5;
        // The order here fixes the row index of every six-row per-fighter table above, and of
        // fighterNames. Reordering this list without reordering those tables mismatches the data.
        characterNames3 = new String[]{"ryu", "chunli", "charlie", "ken", "sagat", "akuma"};
        // Stored as a char array. The '~' characters stay in the text exactly as written.
        alphabet = "There was a network error trying to confirm your subscription to Street Fighter(R) Alpha.~~It has been over 10 days since your last network connection.~~Your subscription has been suspended until you can connect to the network again to confirm your subscription status.~~If you are still subscribed, please try connecting to the network again to confirm your subscription."
                .toCharArray();
        cancelledText = "Your subscription to Street Fighter(R) Alpha has been cancelled.~~If you would like to subscribe again, please contact Customer Care to activate Street Fighter(R) Alpha."
                .toCharArray();
        // Seven entries. Only the first two default to 1, and the rest stay 0.
        byte[] defaults = new byte[7];
        defaults[0] = 1;
        defaults[1] = 1;
        aiEnabled = defaults;
    }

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
			ServerChecker.ticks = 0;
			ServerChecker.timeoutMs = 0;
			try {
				// Integer.parseInt(null) throws NumberFormatException, so a missing property
				// leaves the value at 0. If only mrc-lock fails, ticks keeps its parsed value and
				// timeoutMs stays 0.
				ServerChecker.ticks = Integer.parseInt (
						engine.getAppProperty ("mrc-check"));
				ServerChecker.ticks *= 86400000; /* days to milliseconds */
				ServerChecker.timeoutMs = Integer.parseInt (
						engine.getAppProperty ("mrc-lock"));
				ServerChecker.timeoutMs *= 86400000; /* days to milliseconds */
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
		initGame ();

		audioMenu = new Dialog (screenWidth, screenHeight, keyLeft, keyRight, false,
				this.engine, this);

		try {
			this.splashImage = Image.createImage ("/0/capcom_logo.png");
		} catch (final Exception e) {
			final String errorMessage = "Error creating Image: " + e;
			System.out.println (errorMessage);
		}
		// Holds the logo's ARGB pixels row by row, with each row as wide as the image.
		damageTable = new int[splashImage.getWidth ()
				* splashImage.getHeight ()];
		splashImage.getRGB (damageTable, 0, splashImage.getWidth (), 0,
				0, splashImage.getWidth (), splashImage.getHeight ());

		// SETUP THE INTERNAL FONTS
		imageBank = new BitmapFont (2);
		imageBank.loadFont (0, "/0/fsfr",
				(byte) 1, (byte) 4, (byte) 12, (short) 0, (byte) 1);
		imageBank.loadFont (1, "/0/SFA_font",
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
		mediaPlayer.setSoundData (soundTypes, SoundNames.SOUND_FILES, soundFlags, loopCounts);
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
		if (items[2].entries[2].lineCursor == 0 && mediaPlayer != null) {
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
		if (playerA.lastInput != 7 && playerB.lastInput != 7
				&& elapsed != 0L)
			return isCurrentKey (counterTable[key]);

		return false;
	}

	private boolean matchInputSequence (byte input0, byte input1,
			byte input2, byte input3, final byte attempts,
			final int minimumHoldTime, final int maximumHoldTime) {
		if (playerA.lastInput == 7)
			return false;
		else if (playerB.lastInput == 7)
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
		if (channels[channelIndex].dirty
				!= (playerA.lastInput == 2)) {
			return false;
		}

		// Walks the history back from the newest entry while each entry matches the expected
		// input, from the last one to the first. Each gap to the following, newer input (or to
		// gameTime for the newest) must not exceed maximumHoldTime.
		for (int i = channelIndex; inputBuffer[t] == channels[i].offset; i--) {
			// With a minimum hold, the first input of the sequence must have been held at least
			// minimumHoldTime and released no more than maximumHoldTime before the next input.
			if (minimumHoldTime != 0 && t == 0) {
				if (channels[i].ticks >= minimumHoldTime) {
					if (c - (channels[i].stamp + channels[i].ticks)
							> maximumHoldTime)
						return false;
				} else {

					return false;
				}

			} else {
				if (c - (channels[i].stamp) > maximumHoldTime)
					return false;
			}
			c = channels[i].stamp;
			t--;

			// Wrap around the history ring
			if (i <= 0) {
				i = 5 - 1;
			}

			// Stops once the walk has come back round to the newest entry or every input has
			// matched.
			if (i == channelIndex + 1 || t < 0) {
				return true;
			}
		}
		return false;
	}

	private void resetInputHistory () {
		for (int i = 0; i < 4; i++) {
			// Offset 127 marks an empty slot, which no input can match because 127 ends a
			// sequence.
			channels[i].offset = 127;
			channels[i].ticks = 0;
			channels[i].stamp = 0;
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
				int i1 = fontDataOffsets[index] + (c << 1); // char * 2

				// An empty slot above '@' falls back 0x40 bytes, i.e. 32 characters: 'a' (c 0x41)
				// uses the glyph of 'A' (c 0x21).
				if (fontData[i1] == 0 && c > '@') // character 0x40
					i1 -= 0x40;

				if (fontData[i1] != 0) {
					// The glyph offset is the first byte times 128 plus the second byte; the low 4
					// bits of the glyph's second byte give its width, and 1 pixel of spacing is
					// added.
					int glyph = fontDataOffsets[index] + (fontData[i1] << 7)
							+ fontData[i1 + 1];

					if (c != 0)
						ex += (fontData[glyph + 1] & 15) + 1;
					else
						// Whitespace
						ex += fontCharWidths[index] + 1;
				}
			}

			return ex;
		} else
			return l * (fontCharWidths[index] + 1);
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


    /**
     * Draws one vector glyph as filled rectangles and returns the pen advance. It returns 0 for
     * control characters and for characters with no glyph. Flag 1 mirrors the glyph horizontally,
     * flag 2 mirrors it vertically, and flag 4 uses the glyph's own advance and left shift instead
     * of the cell width.
     */
    private int drawGlyphAdvance(char ch, int x, int y, short font, int flags) {
        if (ch < ' ') {
            return 0;
        }
        char index = (char) (ch - 32);
        int offset = fontDataOffsets[font] + index * 2;
        // An empty table entry above index 64 falls back 64 bytes, which is 32 characters, so a
        // lowercase letter reuses the uppercase glyph. 'a' has index 65 and reads the entry for
        // index 33, which is 'A'.
        if (fontData[offset] == 0 && index > '@') {
            offset -= 64;
        }
        if (fontData[offset] == 0) {
            return 0;
        }
        // The two table bytes give a 7-bit high part and a low part of an offset from the font's
        // start. Each byte is added as a signed value, so both must stay within 0..127.
        int glyph = fontDataOffsets[font] + (fontData[offset] << 7) + fontData[offset + 1];
        int shift;
        int advance;
        if ((flags & 0x4) != 0) {
            shift = (fontData[glyph + 1] >> 4) & 0xF;
            advance = fontData[glyph + 1] & 0xF;
        } else {
            shift = 0;
            advance = fontCharWidths[font];
        }
        // A glyph record holds the rectangle count, then the shift and advance nibbles, then two
        // bytes per rectangle: x offset with width, then y offset with height, each packed high
        // nibble then low nibble.
        for (int rectIndex = 0; rectIndex < fontData[glyph]; rectIndex++) {
            int rect = glyph + 2 + (rectIndex * 2);
            clipRect[2] = fontData[rect] & 0xF;
            clipRect[3] = fontData[rect + 1] & 0xF;

            if ((flags & 0x1) != 0) {
                clipRect[0] = fontCharWidths[font] - ((fontData[rect] >> 4) & 0xF) - clipRect[2] + x;
            } else {
                clipRect[0] = ((fontData[rect] >> 4) & 0xF) + x;
            }
            if ((flags & 0x2) != 0) {
                clipRect[1] = fontCharHeights[font] - ((fontData[rect + 1] >> 4) & 0xF) - clipRect[3] + y;
            } else {
                clipRect[1] = ((fontData[rect + 1] >> 4) & 0xF) + y;
            }
            clipRect[0] -= shift;
            drawBox(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        }
        // The space glyph always advances by the full cell width, even when flag 4 asks for
        // proportional spacing.
        if (index == '\0') {
            advance = fontCharWidths[font];
        }
        return advance;
    }

    private void drawGlyph(char ch, int x, int y, short font) {
        // map accented Latin-1 letters onto the glyph sheet
        if (ch >= '\u0080') {
            if (ch == '\u00a1') {
                ch = '`';
            } else if (ch == '\u00b0') {
                ch = '{';
            } else if (ch >= '\u00bf' && ch <= '\u00c4') {
                ch -= 94;
            } else if (ch >= '\u00c7' && ch <= '\u00cf') {
                ch -= 96;
            } else if (ch >= '\u00d1' && ch <= '\u00d6') {
                ch -= 97;
            } else if (ch >= '\u00d9' && ch <= '\u00dc') {
                ch -= 99;
            } else if (ch == '\u00df') {
                ch = 'z';
            }
        } else if (ch >= 'a') {
            ch -= 32;
        }
        char index = (char) (ch - 32);
        // The sheet has 8 cells per row, counted from the space character. 'A' has index 33, so it
        // sits in row 4, column 1.
        int row = index / 8;
        int column = index - (row << 3);
        if (fontTypes[font] == 3) {
            int srcX = column * fontCharWidths[1];
            int srcY = row * fontCharHeights[1];
            drawImageRegion(0, x, y + (fontCharHeights[1] >> 1), fontCharWidths[1], fontCharHeights[1], srcX, srcY, 0);
            return;
        }
        int srcX = column * fontCharWidths[font];
        int srcY = row * fontCharHeights[font];
        drawImageRegion(fontDataOffsets[font], x, y, fontCharWidths[font], fontCharHeights[font], srcX, srcY, 0);
    }

    private void drawScrollingText(String text, int x, int y, int width, short font, int scroll, int gap, int reserved1, int reserved2) {
        int textWidth;
        // Text narrower than width is centred on x with flag 32. Wider text starts at x and runs
        // as a marquee when scroll is positive.
        if ((textWidth = measureString(text, font, 16)) >= width) {
            if (scroll > 0) {
                int period = textWidth + gap;
                // Two copies one period apart keep the strip filled as it wraps. For example,
                // width 100, gap 20 and scroll 130 draw copies at x - 10 and x + 110.
                for (int copy = 0; copy < 2; copy++) {
                    drawTrimmedStringSimple(text, x - scroll % period + copy * period, y, font, 16);
                }
                return;
            }
            drawTrimmedStringSimple(text, x, y, font, 16);
            return;
        }
        drawTrimmedStringSimple(text, x, y, font, 32);
    }

    /**
     * Draws length characters from offset and returns the x after the last one. Flag 0x20 centres
     * the run on x, flag 0x40 ends it at x, and flag 0x4 switches vector fonts to proportional
     * advance. Any exception is printed and the x reached so far is returned.
     */
    private int drawCharsAligned(char[] chars, int offset, int length, int x, int y, short font, int flags) {
        try {
            int glyphFlags = 0;
            if ((flags & 0x4) != 0) {
                glyphFlags = 4;
            }

            int index = offset;
            if ((flags & 0x20) != 0) {
                if (fontTypes[font] == 0) {
                    x -= measureText(chars, length, font, flags) / 2;
                } else if (fontTypes[font] == 1) {
                    // Fixed-width fonts start half the run width, less one, left of x. For
                    // example, 5 characters of width 9 start 21 pixels left of x.
                    x -= (length * fontCharWidths[font]) / 2 - 1;
                } else if (fontTypes[font] == 3) {
                    x -= (length * fontCharWidths[font]) / 2 - 1;
                }
            }
            if ((flags & 0x40) != 0) {
                if (fontTypes[font] == 0) {
                    x -= measureText(chars, length, font, flags);
                } else if (fontTypes[font] == 1) {
                    x -= length * fontCharWidths[font] - 1;
                } else if (fontTypes[font] == 3) {
                    x -= length * fontCharWidths[font] - 1;
                }
            }
            if (fontTypes[font] == 3) {
                graphics.setFont(GameScreen.font);
                // 65280 is 0x00FF00, pure green, in setColor's 0xRRGGBB form.
                graphics.setColor(65280);
            }
            while (length > 0) {
                if (fontTypes[font] == 0) {
                    // Vector glyphs get one pixel of spacing beyond their advance.
                    x += drawGlyphAdvance(chars[index], x, y, font, glyphFlags) + 1;
                } else if (fontTypes[font] == 1) {
                    drawGlyph(chars[index], x, y, font);
                    x += fontCharWidths[font];
                } else if (fontTypes[font] == 3) {
                    graphics.drawChar(chars[index], x, y, 0);
                    x += fontCharWidths[font];
                }
                index++;
                length--;
            }
            return x;
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawStringLen1: ").append(e).toString());
            return x;
        }
    }

    private int drawTrimmedString(String text, int x, int y, short font, int flags, int color) {
        // trim removes characters up to ' ' from both ends before the NUL scan.
        return drawCharsNullTerm(text.trim().toCharArray(), x, y, font, flags, color);
    }

    private int drawCharsNullTerm(char[] chars, int x, int y, short font, int flags, int color) {
        int length = chars.length;
        // Setting length ends the loop on the next check, so the text stops at the first NUL. For
        // example, {'A','B',0,'C'} draws two characters.
        for (int pos = 0; pos < length; pos++) {
            if (chars[pos] == 0) {
                length = pos;
            }
        }
        return drawCharsColored(chars, 0, length, x, y, font, flags, color);
    }

    /**
     * Follows the same alignment rules as drawCharsAligned, but device-font characters are drawn
     * in color only at the four one-pixel neighbours.
     */
    private int drawCharsColored(char[] chars, int offset, int length, int x, int y, short font, int flags, int color) {
        try {
            int glyphFlags = 0;
            if ((flags & 0x4) != 0) {
                glyphFlags = 4;
            }
            if ((flags & 0x20) != 0) {
                if (fontTypes[font] == 0) {
                    x -= measureText(chars, length, font, flags) / 2;
                } else if (fontTypes[font] == 1) {
                    x -= (length * fontCharWidths[font]) / 2 - 1;
                } else if (fontTypes[font] == 3) {
                    x -= (length * fontCharWidths[font]) / 2 - 1;
                }
            }
            if ((flags & 0x40) != 0) {
                if (fontTypes[font] == 0) {
                    x -= measureText(chars, length, font, flags);
                } else if (fontTypes[font] == 1) {
                    x -= length * fontCharWidths[font] - 1;
                } else if (fontTypes[font] == 3) {
                    x -= length * fontCharWidths[font] - 1;
                }
            }
            int index = 0;
            if (fontTypes[font] == 3) {
                graphics.setFont(GameScreen.font);
                graphics.setColor(color);
            }
            while (length > 0) {
                if (fontTypes[font] == 0) {
                    x += drawGlyphAdvance(chars[index], x, y, font, glyphFlags) + 1;
                } else if (fontTypes[font] == 1) {
                    drawGlyph(chars[index], x, y, font);
                    x += fontCharWidths[font];
                } else if (fontTypes[font] == 3) {
                    // draws the outline around a character
                    graphics.drawChar(chars[index], x, y - 1, 0);
                    graphics.drawChar(chars[index], x, y + 1, 0);
                    graphics.drawChar(chars[index], x - 1, y, 0);
                    graphics.drawChar(chars[index], x + 1, y, 0);
                    x += fontCharWidths[font];
                }
                index++;
                length--;
            }
            return x;
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawStringLen1: ").append(e).toString());
            return x;
        }
    }

    private int drawCharsTerm(char[] chars, int x, int y, short font, int flags) {
        int length = chars.length;
        for (int pos = 0; pos < length; pos++) {
            if (chars[pos] == 0) {
                length = pos;
            }
        }
        return drawCharsAligned(chars, 0, length, x, y, font, flags);
    }

    private int drawTrimmedStringSimple(String text, int x, int y, short font, int flags) {
        return drawCharsTerm(text.trim().toCharArray(), x, y, font, flags);
    }

    private int drawStringAt(String text, int x, int y, int unused, int top, int right, int bottom, short font, int flags) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        return drawWrappedChars(chars, 0, x, y, top, right, bottom, font, flags);
    }

    /**
     * Word-wraps chars into lines that end before right and returns the height used. Space and '~'
     * are break points, '~' also forces a new line, and '\0' or the array end finishes the text.
     * Flag 8 only measures. Flag 2 stops once a line would start past the visible area. Flag 0x20
     * checks only half the width against right, because the line is centred.
     */
    private int drawWrappedChars(char[] chars, int start, int x, int y, int top, int right, int bottom, short font, int flags) {
        int lineY = 0;
        try {
            // The visible height is rounded down to whole lines. For example, 50 pixels with line
            // height 8, which is 9 with spacing, give 5 lines, or 45 pixels.
            int visibleHeight = (bottom - top) / (fontWidths[font] + 1) * (fontWidths[font] + 1);
            int limitY = visibleHeight + top;
            lineY = y;
            int lineLength = 0;
            int end = chars.length;
            int pos = 0;
            while (true) {
                char ch = start + pos < end ? chars[start + pos] : '\0';
                boolean pastRight = x + pos * charWidth >= right;
                nextChar: {
                    if (ch == ' ' || ch == '~' || ch == '\0' || pastRight) {
                        int wordEnd = pos;
                        boolean overflow;
                        if ((flags & 0x20) != 0) {
                            overflow = x + (measureText(chars, wordEnd, font, flags) >> 1) >= right;
                        } else {
                            overflow = x + measureText(chars, wordEnd, font, flags) >= right;
                        }
                        if (overflow || ch == '\0' || ch == '~') {
                            // A single word wider than the line is drawn whole rather than split.
                            // Before '~' or the end, the line takes everything up to the break.
                            if (lineLength == 0 || (ch == '\0' || ch == '~') && !overflow) {
                                lineLength = wordEnd;
                            }
                            finish: {
                                // Lines above top, or at or below limitY, are skipped but still
                                // advance lineY, so passing a y above top scrolls the text.
                                if (lineY < limitY && lineY + fontCharHeights[font] >= top && wordEnd != 0 && (flags & 8) == 0) {
                                    drawCharsAligned(chars, start, lineLength, x, lineY, font, flags);
                                } else if (lineY >= limitY && (flags & 2) != 0) {
                                    break finish;
                                }
                                int remaining;
                                // A break caused by pastRight has no separator to skip. After a
                                // space or '~', the extra 1 steps over it. pos shifts along with
                                // start, so it stays relative to the new line.
                                if (ch != ' ' && ch != '~' && ch != '\0') {
                                    lineY += fontCharHeights[font] + 1;
                                    start += lineLength;
                                    remaining = wordEnd - lineLength;
                                    pos -= lineLength;
                                    lineLength = remaining;
                                } else {
                                    lineY += fontCharHeights[font] + 1;
                                    start += lineLength + 1;
                                    remaining = wordEnd - (lineLength + 1);
                                    pos -= lineLength + 1;
                                    lineLength = remaining;
                                }
                                if ((ch == '~' || ch == '\0') && remaining > 0) {
                                    if (lineY < limitY && lineY + fontCharHeights[font] >= top && (flags & 8) == 0) {
                                        drawCharsAligned(chars, start, remaining, x, lineY, font, flags);
                                    }
                                    start += remaining + 1;
                                    pos -= remaining + 1;
                                    lineLength = 0;
                                    lineY += fontCharHeights[font] + 1;
                                }
                                if (ch != '\0') {
                                    break nextChar;
                                }
                            }
                            if ((flags & 8) == 0) {
                                // After drawing, the clip is left covering the whole screen.
                                setClipRect(0, 0, screenWidth, screenHeight);
                            }
                            break;
                        }
                        lineLength = wordEnd;
                    }
                }
                pos++;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawclippedText: ").append(e).toString());
        }
        // On an exception, the height reached so far is returned.
        return lineY - y;
    }

    /**
     * On failure, recordStore keeps its previous value.
     */
    private boolean openStoreCreate(String name) {
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean openStoreExisting(String name) {
        try {
            recordStore = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Always writes exactly 73 bytes as record 1, whatever length says. A new store gets the
     * record from addRecord, which gives ID 1 in an empty store; an existing store has record 1
     * overwritten. The store is closed on every path.
     */
    private boolean saveRecord(String name, byte[] data, int length) {
        try {
            if (!openStoreExisting(name)) {
                openStoreCreate(name);
                recordStore.addRecord(data, 0, 73);
            } else {
                recordStore.setRecord(1, data, 0, 73);
            }
        } catch (Exception e) {
            closeStore();
            return false;
        }
        closeStore();
        return true;
    }

    /**
     * Reads record 1 into data and returns true only for a 73-byte record. A record longer than
     * data throws and returns false. A shorter record is copied before it is rejected, so data may
     * be partly overwritten when false comes back.
     */
    private boolean loadRecord(String name, byte[] data, int length) {
        if (!openStoreExisting(name)) {
            return false;
        }
        byte[] record = null;

        try {
            record = recordStore.getRecord(1);
            System.arraycopy(record, 0, data, 0, record.length);
        } catch (Exception e) {
            closeStore();
            return false;
        }
        closeStore();

        if (record == null) {
            return false;
        }
        if (record.length != 73) {
            return false;
        }
        return true;
    }

    private void refreshCursor() {
        playSound(1 + playerB.direction, 1);
    }

    /**
     * Layout of the 73-byte record, with integers big-endian: bytes 0-5 stage flags, 6-9
     * score, 10-29 the five high scores, 30-44 three characters per name, 45 and 50-51 entry
     * values, 46-49 progressValue, 52 zero, 53 useDefaults, 54-55 directions, 56-58 extra flags,
     * and 59-72 the server value. It returns false while saveData is null.
     */
    private boolean saveState() {
        if (saveData == null) {
            return false;
        }

        saveData[0] = (byte) (stageFlags[0] ? 1 : 0);
        saveData[1] = (byte) (stageFlags[1] ? 1 : 0);
        saveData[2] = (byte) (stageFlags[2] ? 1 : 0);
        saveData[3] = (byte) (stageFlags[3] ? 1 : 0);
        saveData[4] = (byte) (stageFlags[4] ? 1 : 0);
        saveData[5] = (byte) (stageFlags[5] ? 1 : 0);

        saveData[6] = (byte) (score >>> 24);
        saveData[7] = (byte) (score >> 16);
        saveData[8] = (byte) (score >> 8);
        saveData[9] = (byte) (score >> 0);

        saveData[10] = (byte) (highScores[0] >>> 24);
        saveData[11] = (byte) (highScores[0] >> 16);
        saveData[12] = (byte) (highScores[0] >> 8);
        saveData[13] = (byte) (highScores[0] >> 0);
        saveData[14] = (byte) (highScores[1] >>> 24);
        saveData[15] = (byte) (highScores[1] >> 16);
        saveData[16] = (byte) (highScores[1] >> 8);
        saveData[17] = (byte) (highScores[1] >> 0);
        saveData[18] = (byte) (highScores[2] >>> 24);
        saveData[19] = (byte) (highScores[2] >> 16);
        saveData[20] = (byte) (highScores[2] >> 8);
        saveData[21] = (byte) (highScores[2] >> 0);
        saveData[22] = (byte) (highScores[3] >>> 24);
        saveData[23] = (byte) (highScores[3] >> 16);
        saveData[24] = (byte) (highScores[3] >> 8);
        saveData[25] = (byte) (highScores[3] >> 0);
        saveData[26] = (byte) (highScores[4] >>> 24);
        saveData[27] = (byte) (highScores[4] >> 16);
        saveData[28] = (byte) (highScores[4] >> 8);
        saveData[29] = (byte) (highScores[4] >> 0);

        // Only the low byte of the first three name characters is kept. The fourth slot is a
        // terminator, which is restored on load.
        saveData[30] = (byte) highScoreNames[0][0];
        saveData[31] = (byte) highScoreNames[0][1];
        saveData[32] = (byte) highScoreNames[0][2];
        saveData[33] = (byte) highScoreNames[1][0];
        saveData[34] = (byte) highScoreNames[1][1];
        saveData[35] = (byte) highScoreNames[1][2];
        saveData[36] = (byte) highScoreNames[2][0];
        saveData[37] = (byte) highScoreNames[2][1];
        saveData[38] = (byte) highScoreNames[2][2];
        saveData[39] = (byte) highScoreNames[3][0];
        saveData[40] = (byte) highScoreNames[3][1];
        saveData[41] = (byte) highScoreNames[3][2];
        saveData[42] = (byte) highScoreNames[4][0];
        saveData[43] = (byte) highScoreNames[4][1];
        saveData[44] = (byte) highScoreNames[4][2];

        saveData[45] = items[2].entries[0].lineCursor;
        saveData[46] = (byte) (cameraZ >>> 24);
        saveData[47] = (byte) (cameraZ >> 16);
        saveData[48] = (byte) (cameraZ >> 8);
        saveData[49] = (byte) (cameraZ >> 0);
        saveData[50] = items[2].entries[1].lineCursor;
        saveData[51] = items[2].entries[2].lineCursor;
        saveData[52] = 0;

        if (useDefaults) {
            saveData[53] = 1;
        } else {
            saveData[53] = 0;
        }

        saveData[54] = playerA.direction;
        saveData[55] = playerB.direction;

        if (extraFlags[0]) {
            saveData[56] = 1;
        } else {
            saveData[56] = 0;
        }

        if (extraFlags[1]) {
            saveData[57] = 1;
        } else {
            saveData[57] = 0;
        }

        if (extraFlags[2]) {
            saveData[58] = 1;
        } else {
            saveData[58] = 0;
        }

        String padded;
        int pos;
        if (audioReady) {
            // left-padded to 14 characters in bytes 59..72
            for (padded = new StringBuffer().append(ServerChecker.lastCheckTime).toString(); padded.length() < 14;) {
                padded = new StringBuffer(" ").append(padded).toString();
            }
            // Only the first 14 characters are written, so a longer value loses its trailing
            // characters. When persistServerValue is false, bytes 59..72 keep whatever saveData
            // already held.
            for (pos = 0; pos < 14; pos++) {
                saveData[pos + 59] = (byte) padded.charAt(pos);
            }
        }
        return saveRecord("SSF2", saveData, 73);
    }

    /**
     * A missing or malformed record is replaced by a fresh one built from the current fields, and
     * the result of that save is returned. A good record always returns true.
     */
    private boolean loadState() {
        if (!loadRecord("SSF2", saveData, 73)) {
            items[2].entries[0].lineCursor = useDefaults ? (byte) 2 : saveData[45];
            items[2].entries[1].lineCursor = useDefaults ? (byte) 0 : saveData[50];

            if (useDefaults) {
                saveData[45] = 2;
                saveData[50] = 0;
            }
            items[2].entries[2].lineCursor = 0;
            return saveState();
        } else {
            stageFlags[0] = saveData[0] == 1;
            stageFlags[1] = saveData[1] == 1;
            stageFlags[2] = saveData[2] == 1;
            stageFlags[3] = saveData[3] == 1;
            stageFlags[4] = saveData[4] == 1;
            stageFlags[5] = saveData[5] == 1;

            // Each byte is masked after shifting because Java bytes are signed. Without the masks,
            // a byte of 0x80 would set every higher bit. For example, bytes 00 00 C3 50 give
            // 50000.
            score = ((saveData[6] << 24) & 0xFF000000)
                | ((saveData[7] << 16) & 0x00FF0000)
                | ((saveData[8] << 8) & 0x0000FF00)
                | ((saveData[9] << 0) & 0x000000FF);

            highScores[0] = ((saveData[10] << 24) & 0xFF000000)
                | ((saveData[11] << 16) & 0x00FF0000)
                | ((saveData[12] << 8) & 0x0000FF00)
                | ((saveData[13] << 0) & 0x000000FF);
            highScores[1] = ((saveData[14] << 24) & 0xFF000000)
                | ((saveData[15] << 16) & 0x00FF0000)
                | ((saveData[16] << 8) & 0x0000FF00)
                | ((saveData[17] << 0) & 0x000000FF);
            highScores[2] = ((saveData[18] << 24) & 0xFF000000)
                | ((saveData[19] << 16) & 0x00FF0000)
                | ((saveData[20] << 8) & 0x0000FF00)
                | ((saveData[21] << 0) & 0x000000FF);
            highScores[3] = ((saveData[22] << 24) & 0xFF000000)
                | ((saveData[23] << 16) & 0x00FF0000)
                | ((saveData[24] << 8) & 0x0000FF00)
                | ((saveData[25] << 0) & 0x000000FF);
            highScores[4] = ((saveData[26] << 24) & 0xFF000000)
                | ((saveData[27] << 16) & 0x00FF0000)
                | ((saveData[28] << 8) & 0x0000FF00)
                | ((saveData[29] << 0) & 0x000000FF);

            highScoreNames[0][0] = (char) saveData[30];
            highScoreNames[0][1] = (char) saveData[31];
            highScoreNames[0][2] = (char) saveData[32];
            highScoreNames[1][0] = (char) saveData[33];
            highScoreNames[1][1] = (char) saveData[34];
            highScoreNames[1][2] = (char) saveData[35];
            highScoreNames[2][0] = (char) saveData[36];
            highScoreNames[2][1] = (char) saveData[37];
            highScoreNames[2][2] = (char) saveData[38];
            highScoreNames[3][0] = (char) saveData[39];
            highScoreNames[3][1] = (char) saveData[40];
            highScoreNames[3][2] = (char) saveData[41];
            highScoreNames[4][0] = (char) saveData[42];
            highScoreNames[4][1] = (char) saveData[43];
            highScoreNames[4][2] = (char) saveData[44];

            // The fourth slot is set to 0 so that NUL-terminated drawing stops after three
            // characters.
            highScoreNames[0][3] = 0;
            highScoreNames[1][3] = 0;
            highScoreNames[2][3] = 0;
            highScoreNames[3][3] = 0;
            highScoreNames[4][3] = 0;

            items[2].entries[0].lineCursor = saveData[45];
            cameraZ = ((saveData[46] << 24) & 0xFF000000)
                | ((saveData[47] << 16) & 0x00FF0000)
                | ((saveData[48] << 8) & 0x0000FF00)
                | ((saveData[49] << 0) & 0x000000FF);
            items[2].entries[1].lineCursor = saveData[50];
            items[2].entries[2].lineCursor = saveData[51];
            useDefaults = saveData[53] == 1;

            playerA.direction = saveData[54];
            playerB.direction = saveData[55];

            if (saveData[56] == 1) {
                extraFlags[0] = true;
            } else {
                extraFlags[0] = false;
            }

            if (saveData[57] == 1) {
                extraFlags[1] = true;
            } else {
                extraFlags[1] = false;
            }

            if (saveData[58] == 1) {
                extraFlags[2] = true;
            } else {
                extraFlags[2] = false;
            }

            int pos;
            String text;
            if (audioReady) {
                text = "";
                for (pos = 0; pos < 14; pos++) {
                    text = new StringBuffer(String.valueOf(text)).append((char) saveData[pos + 59]).toString();
                }
                String trimmed = text.trim();
                // A value that does not parse as a long becomes 0, including padding that trims to
                // an empty string.
                try {
                    ServerChecker.lastCheckTime = Long.parseLong(trimmed);
                } catch (NumberFormatException ex) {
                    ServerChecker.lastCheckTime = 0L;
                }
            }
        }
        return true;
    }

    private void resetFlags() {
        for (int index = 0; index < 3; index++) {
            extraFlags[index] = false;
        }
        for (int index = 0; index < 6; index++) {
            stageFlags[index] = false;
        }
        score = 0;
    }

    /**
     * Restores the default table from 50000 down to 10000 and clears stage flags, extra flags and
     * score. It also sets useDefaults, so a later failed load writes entry values 2 and 0.
     */
    private void resetGame() {
        resetFlags();

        highScores[0] = 50000;
        highScores[1] = 40000;
        highScores[2] = 30000;
        highScores[3] = 20000;
        highScores[4] = 10000;
        copyString(highScoreNames[0], "SFA");
        copyString(highScoreNames[1], "CAP");
        copyString(highScoreNames[2], "COM");
        copyString(highScoreNames[3], "MOB");
        copyString(highScoreNames[4], "ILE");

        useDefaults = true;
        playerA.direction = 0;
        playerB.direction = 0;
    }

    /**
     * && binds before ||, so any nonzero score returns false at once. Otherwise the result is
     * false only if a required stage is already set in stageFlags.
     */
    private boolean canSubmit() {
        for (int index = 0; index < 6; index++) {
            if (enabledSlots[index]
                    && stageFlags[index] || score != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The timer always ends as a multiple of 20 counting down from timerLimit. For example,
     * timerLimit 99 and timer 45 give elapsed 2 and timer 1940.
     */
    private void updateTimer() {
        int elapsed = timer / 20;
        timer = (timerLimit - elapsed) * 20;
    }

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
		extraFlags[0] = false;
		extraFlags[1] = false;
		extraFlags[2] = false;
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
			effects[idx] = new OpaqueHolder(this);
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
			return false;
		}
		if (!loadImage(4, "multi"))
		{
			return false;
		}
		if (!loadImage(13, "font_sm"))
		{
			return false;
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
			return false;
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
		
		items = new EntryTable[15];

		for (int idx = 0; idx < 15; idx++)
		{
			items[idx] = new EntryTable(this);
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
		charSpacing = fontCharWidths[fontIndex];
		lineHeight = fontWidths[fontIndex];
		bossPhase = fontCharWidths[difficultyAlt];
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

		stageFlags = new boolean[6];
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

		saveData = new byte[73];

		// The record buffer must exist and be reset before loadState. setupMenuItems later reads
		// bytes 45, 50 and 51 of it.
		resetGame();

		if (!loadState())
		{
			return false;
		}

		if (!saveState())
		{
			return false;
		}

		UiConstants.screenHeight = screenHeight;
		UiConstants.screenWidth = screenWidth;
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
			changeState((byte)4, 47);
			setPieces((byte)0xff, (byte)1);
		}
		else
		{
			changeState((byte)4, 42);
		}

		channelIndex = 0;
		freezeTimer = 0;
		lastEventTime = 0;

		initCharacterGrid();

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
		items[2].entries[0].lineCursor = saveData[45];

		copyString(items[2].entries[1].chars, strings[33]);
		items[2].entries[1].lineLength = 16;
		items[2].entries[1].lineCount = 2;
		items[2].entries[1].lineCursor = saveData[50];

		copyString(items[2].entries[3].chars, strings[37]);
		items[2].entries[3].lineLength = 16;
		items[2].entries[3].lineCount = 0;

		copyString(items[2].entries[2].chars, strings[34]);
		items[2].entries[2].lineLength = 16;
		items[2].entries[2].lineCount = 2;
		items[2].entries[2].lineCursor = saveData[51];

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
            this.changeState((byte)1, 2);
            this.actionCode = 98;
            this.loadAndStart();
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
                     if (this.playerA.lastInput != 2) {
                        this.playerA.soundOn = false;
                     }
                  }

                  if (this.currentInput > 0 && this.currentInput <= keyFire) {
                     byte code;
                     // For input codes 1 and 2 while player A is in stance 1, an entry with offset
                     // 3 stamped at lastEventTime is inserted first, unless the current entry
                     // already has offset 3.
                     if ((code = inputCodes[this.currentInput - 1]) == 2 && this.playerA.lastInput == 1 || code == 1 && this.playerA.lastInput == 1) {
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
                     this.channels[this.channelIndex].dirty = this.playerA.lastInput == 2;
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
               } else if (this.state == 1 && this.items[this.activeLane].cursor == 1 && (this.isCurrentKey(3) || this.isCurrentKey(9))) {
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
               if (this.gameOverFlag != 5) {
                  this.loadAndStart();
               } else if (this.state == 0) {
                  if (this.isCurrentKey(bottomLimit) || this.isCurrentKey(ACTION_DEATH) || this.isCurrentKey(keyFire) || this.isCurrentKey(keySelect)) {
                     this.stop(true);
                  }

                  this.gameOverFlag = 5;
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
                                    if (this.playerA.isRunning) {
                                       this.playerA.isRunning = false;
                                       this.playerA.isOver = true;
                                    }

                                    if (this.playerB.isRunning) {
                                       this.playerB.isRunning = false;
                                       this.playerB.isOver = true;
                                    }
                                 }
                              }

                              GameState2 first;
                              GameState2 second;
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
                                 if ((this.gameState & 0x200) == 0 && (first.loopEnabled && second.loopEnabled) && (first.lastInput != 7 && second.lastInput != 7)
                                       && abs(first.roundCounter - second.roundCounter) < 32768 && (first.lastInput != 1 && second.lastInput != 1
                                       || abs(first.roundCounter - second.roundCounter) < 16384 && first.paused && second.paused) && (overlap = -this.getDistance()) > 0) {
                                    // Each fighter moves half the overlap plus one, so odd
                                    // overlaps are fully covered. For example, an overlap of 5
                                    // pushes each side 3, giving 6 units of separation.
                                    int push = (overlap >> 1) + 1;
                                    // The fighter on the left side, or player A when neither is on
                                    // the left side and A faces 0, moves toward negative X.
                                    if (first.trailOn) {
                                       first.pauseTicks -= push;
                                       second.pauseTicks += push;
                                    } else if (!second.trailOn && first.phase == 0) {
                                       first.pauseTicks -= push;
                                       second.pauseTicks += push;
                                    } else {
                                       first.pauseTicks += push;
                                       second.pauseTicks -= push;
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
                              if ((this.gameState & 0x200) == 0 && (first.lastInput != 6 && second.lastInput != 6 && first.lastInput != 7 && second.lastInput != 7
                                    && first.lastInput != 8 && second.lastInput != 8) && (first.lives != 29 && second.lives != 29 && first.lives != 30
                                    && second.lives != 30 && first.lives != 31 && second.lives != 31 && first.lives != 44 && second.lives != 44)
                                    && ((first.lastInput != 5 || first.roundCounter <= 0) && (second.lastInput != 5 || second.roundCounter <= 0))) {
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
                              if ((this.gameState & 0x200) == 0 && (first.metrics.state != 127 && second.metrics.state != 127)
                                    && ((animTiming[first.metrics.action][3] & 1) != 0 && (animTiming[second.metrics.action][3] & 1) != 0)) {
                                 int firstX;
                                 // The box x offset is element 4 of the frame box when facing
                                 // direction 0 and element 6 otherwise. Element 2 is the width.
                                 if (first.metrics.facing == 0) {
                                    firstX = first.metrics.x + frameData2[first.metrics.action][first.metrics.state][4];
                                 } else {
                                    firstX = first.metrics.x + frameData2[first.metrics.action][first.metrics.state][6];
                                 }

                                 short firstWidth = frameData2[first.metrics.action][first.metrics.state][2];
                                 int secondX;
                                 if (second.metrics.facing == 0) {
                                    secondX = second.metrics.x + frameData2[second.metrics.action][second.metrics.state][4];
                                 } else {
                                    secondX = second.metrics.x + frameData2[second.metrics.action][second.metrics.state][6];
                                 }

                                 // Only the horizontal extents are compared; both y values and
                                 // heights are passed as 0.
                                 if (this.hitBoxOverlap(firstX, 0, firstWidth, 0, secondX, 0, frameData2[second.metrics.action][second.metrics.state][2], 0)) {
                                    // Both projectiles restart at frame 0 of the next sequence
                                    // index, which must exist in hitFlags and frameBoxes.
                                    first.metrics.state = 0;
                                    first.metrics.deaths = 0;
                                    first.metrics.streak = 0;
                                    first.metrics.action++;
                                    second.metrics.state = 0;
                                    second.metrics.deaths = 0;
                                    second.metrics.streak = 0;
                                    second.metrics.action++;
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
                           if (this.playerA.lives == 27 || this.playerA.lives == 29 || this.playerA.lives == 44 || this.playerA.lives == 30) {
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
                              // The score, the ending text and the name lie outside the band the
                              // transition clips to.
                              this.resetClip();
                              this.drawTrimmedStringSimple(this.strings[68], this.centerX, this.getLabelX((short)3) - this.lineHeight - 2, this.fontIndex, 32);
                              this.drawTrimmedStringSimple(String.valueOf(this.score), this.centerX, this.getLabelX((short)3), this.fontIndex, 32);
                           }

                           if (this.gameState == 34716) {
                              int textTop = this.getLabelX((short)5);
                              // The text box spans three lines below textTop and is capped 10
                              // pixels above the screen bottom. With lineHeight 10 the bottom is
                              // textTop + 34.
                              int textBottom = min(this.screenHeight - 10, textTop + (this.lineHeight + 1) * 3 + 1);
                              this.bossMaxHp = this.drawStringAt(this.helpTexts[2], 3, textBottom - this.bossHp, 3, textTop, 0 + this.viewWidth - 30, textBottom, this.fontIndex, 16);
                           }

                           if (this.gameState == 51101) {
                              this.drawTrimmedStringSimple(this.strings[87], this.centerX, (this.boardTop - this.lineHeight) / 2, this.fontIndex, 32);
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
                                    this.stageFlags[this.playerB.direction] = true;
                                    this.saveState();
                                 }

                                 this.changeState((byte)1, 25);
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
                              this.playerA.direction = (byte)this.choices[this.choiceDepth];
                              // slot 6 picks a random fighter
                              if (this.playerA.direction == 6) {
                                 this.choices[this.choiceDepth] = this.playerA.direction = (byte)this.randomChoice;
                              }

                              this.playerA.turnState = 0;
                              if (this.canFire) {
                                 Log.write("Lost");
                                 this.canFire = false;
                                 this.explosionType = 1;
                                 this.blinkStart = this.clockTime;
                                 this.choices[1] = this.playerB.direction;
                              } else {
                                 this.chooseOpponent();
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
                                 this.stageFlags[this.playerB.direction] = true;
                                 this.saveState();
                              }

                              this.changeState((byte)1, 25);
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
                                 this.chooseOpponent();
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
                                 this.stageFlags[defeated] = true;
                                 this.saveState();
                              }

                              ++this.difficulty2;
                              this.gameState = 19;
                              this.explosionType = 0;
                              this.blinkStart = this.clockTime;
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
                              this.changeState((byte)2, 4103);
                              break stateDispatch;
                           }

                           // The counter advances only while unpaused, at a rate taken from
                           // stepByRate.
                           if (!this.paused) {
                              this.pickupCount += this.scaleFrameDelta(this.centerY, 1);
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
                              this.pickupCount += this.scaleFrameDelta(this.centerY, 1);
                           }
                           break;
                        case 278:
                           if (this.actionPressed) {
                              this.gameState = 24;
                              this.blinkStart = this.clockTime;
                           } else if (!this.paused) {
                              this.pickupCount += this.scaleFrameDelta(this.centerY, 1);
                           }
                           break;
                        case 296:
                           this.needsRedraw = true;
                           if (confirmPressed) {
                              this.useDefaults = false;
                              if (!this.bonusMode) {
                                 this.saveState();
                              }

                              this.changeState((byte)2, 4103);
                              break stateDispatch;
                           }
                           break;
                        case 307:
                           this.setPieces((byte)-1, (byte)1);
                           if (this.actionPressed) {
                              this.gameState = 19;
                              this.blinkStart = this.clockTime;
                           } else if (!this.paused) {
                              this.pickupCount += this.scaleFrameDelta(this.centerY, 1);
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
                                 cursorX = previewX;
                                 cursorY = cellY;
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
                                 this.changeState((byte)1, 25);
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
                              this.playerB.direction = 2;
                              break;
                           }

                           if (backPressed) {
                              this.changeState((byte)1, 25);
                              break stateDispatch;
                           }

                           this.pickupCount += this.scaleFrameDelta(this.centerY, 1);
                           break;
                        case 26915:
                           if (!this.actionPressed && !backPressed) {
                              this.pickupCount += this.scaleFrameDelta(this.centerY, 1);
                              break;
                           }

                           this.changeState((byte)1, 25);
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
                           this.menu.resetIndex(0);
                           this.menu.setOptions(this.menuItems);
                           SpinnerMenu.warmUp();

                           for(byte index = 0; index < this.menuItems.length; ++index) {
                              this.menu.setOption(index, getOptionLabel(index));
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
                           byte selected = this.menu.getSelected();
                           aiEnabled[selected] ^= 1;
                           this.menu.setOption(selected, getOptionLabel(selected));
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
                  this.drawPieces();
               }

               this.flushGraphics();
               // The audio queue is processed only when a player exists and options entry
               // items[2].entries[2] is 0.
               if (this.items[2].entries[2].lineCursor == 0 && this.mediaPlayer != null) {
                  this.mediaPlayer.processQueue();
               }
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

    /**
     * Records a requested phase and action code and always returns true. The switch itself happens
     * in loadAndStart, which reads gameOverFlag and actionCode.
     */
    final boolean changeState(byte phase, int code) {
        dirty = false;
        if (this.state != 4) {
            // Leaving any phase other than 4 clears the pieces.
            setPieces((byte) -1, (byte) -1);
        }

        // Returning to phase 1 from 2 or 3 restarts at lane 0.
        if (phase == 1 && (this.state == 3 || this.state == 2)) {
            activeLane = 0;
            exitOnFinish = false;
        }

        if (phase == 3 || phase == 1 || phase == 2 || phase == 6) {
            showMessage(0);
        }

        byte prevPhase = this.state;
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
        playerA.isRunning = false;
        playerA.isOver = false;
        playerA.tickCount = 0;
        playerA.scoreDelta = 0;
        playerB.isRunning = false;
        playerB.isOver = false;
        playerB.tickCount = 0;
        playerB.scoreDelta = 0;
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
        byte indexA = this.state;
        this.state = 0;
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
            // The menu draws over the whole screen, also after a transition that closed the clip.
            resetClip();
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
                        playerA.tileMapA[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerA.direction][1]; ++row) {
                    for (col = 0; col < 5; ++col) {
                        short value = dataStream.readShort();
                        playerA.tileMapB[row][col] = value;
                    }
                }

                for (row = 0; row < tileMap[playerA.direction][2]; ++row) {
                    for (col = 0; col < 7; ++col) {
                        playerA.tileMapC[row][col] = dataStream.readShort();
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
                playerA.rawMap = new byte[tileMap[playerA.direction][5]][4];

                for (row = 0; row < tileMap[playerA.direction][5]; ++row) {
                    for (col = 0; col < 4; ++col) {
                        playerA.rawMap[row][col] = dataStream.readByte();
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
                } catch (Exception e) {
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
                        playerB.tileMapA[row][col] = dataStream.readShort();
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

                        playerB.tileMapB[row][col] = value;
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][2]; ++row) {
                    for (col = 0; col < 7; ++col) {
                        playerB.tileMapC[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][3]; ++row) {
                    for (col = 0; col < 5; ++col) {
                        playerB.tileMapD[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][4]; ++row) {
                    for (col = 0; col < 6; ++col) {
                        playerB.tileMapE[row][col] = dataStream.readShort();
                    }
                }

                for (row = 0; row < tileMap[playerB.direction][5]; ++row) {
                    for (col = 0; col < 4; ++col) {
                        playerB.rawMap[row][col] = dataStream.readByte();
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
                } catch (Exception e) {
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
                playerA.cellCount = 0;
                playerB.cellCount = 0;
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
            if (items[2].entries[1].lineCursor == 0) {
                elapsed = 99999L;
            } else {
                elapsed = -1L;
            }

            bonusA = 0;
            bonusB = 0;
            int width = screenWidth;
            playerA.lives = 0;
            playerA.levelCount = 0;
            playerA.mode = 0;
            playerA.stage = 0;
            playerA.lastInput = 0;
            playerA.roundCounter = 0;
            // Sprite width is the first bank offset divided by 256. 8192 gives 32, so on a 240
            // screen the first fighter starts at 60 - 16 = 44 before scaling.
            int spriteWidth = bankOffsets[playerA.direction][0] / 256;
            playerA.pauseTicks = screenWidth / 4 - spriteWidth / 2;
            // Screen and world coordinates convert through scaleWidth / bottomY. bottomY must be
            // nonzero, and integer division can make worldX differ slightly from the unscaled x.
            playerA.pauseTicks = playerA.pauseTicks * enemyCount / bottomY;
            // height was just set to 0, so the fixed-point term is 0 and the fighter stands 10
            // above the board bottom.
            playerA.maxSpeed = boardTop + boardOffsetY - 10 - (playerA.roundCounter * 90 >> 16);
            playerA.speed = playerA.pauseTicks * bottomY / enemyCount;
            playerA.timeLeft = 0;
            playerA.ballX = 0;
            playerA.phase = 0;
            playerA.paddleX = 0;
            playerA.paddleY = 0;
            playerA.misses = 0;
            playerA.cursorX = 96;
            playerA.cursorY = 0;
            playerA.stats.deaths = 0;
            playerA.stats.bestStreak = 0;
            playerA.stats.level = 0;
            playerA.stats.xp = 0;
            playerA.stats.streak = 127;
            playerA.stats.worldX = 0;
            playerA.stats.worldY = 0;
            playerA.stats.needsUpdate = false;
            playerA.metrics.x = 0;
            playerA.metrics.y = 0;
            playerA.metrics.facing = 0;
            playerA.metrics.state = 127;
            playerA.metrics.action = 0;
            playerA.metrics.deaths = 0;
            playerA.metrics.streak = 0;
            playerA.metrics.targetX = 0;

            for (row = 0; row < 3; ++row) {
                playerA.cells[row].x = 0;
                playerA.cells[row].y = 0;
                playerA.cells[row].frame = 127;
                playerA.cells[row].accum = 0;
                playerA.cells[row].step = 0;
                playerA.cells[row].startTime = 0L;
            }

            playerA.level = playerA.phase;
            // Each fighter points at the other. Collision and AI code reached through opponent
            // depend on both links.
            playerA.parent = playerB;
            playerA.seed = 0L;
            playerA.gridSize = 0;
            playerA.startTime = 0L;
            playerA.history[0] = 0;
            // The three hit frames start 7 apart.
            playerA.history[1] = 7;
            playerA.history[2] = 14;
            playerA.lastTick = 0L;
            playerA.kind = 127;
            playerA.ready = false;
            // The first fighter is player-controlled only under gameState 51101 or 19884. The
            // second always is.
            if (gameState == 51101) {
                playerA.ready = true;
            }

            playerA.soundOn = false;
            playerA.vibrateOn = false;
            playerA.showHelp = false;
            playerA.fullscreen = false;
            playerA.invert = false;
            playerA.muted = false;
            playerA.debugMode = false;
            playerA.loopEnabled = true;
            playerA.paused = true;
            playerA.replay = false;
            playerA.snapOn = false;
            playerA.gridOn = false;
            playerA.scrollOn = false;
            playerA.wrapOn = false;
            playerA.hintOn = false;
            playerA.pulseOn = false;
            playerA.trailOn = false;
            playerA.rowIndex = 0;
            int stateBefore = gameState;
            playerB.lives = 0;
            playerB.levelCount = 0;
            playerB.mode = 0;
            playerB.stage = 0;
            playerB.lastInput = 0;
            playerB.roundCounter = 0;
            // Three quarters of the width, with no sprite-width offset: 240 gives 180.
            playerB.pauseTicks = screenWidth / 4 * 3;
            playerB.pauseTicks = playerB.pauseTicks * enemyCount / bottomY;
            playerB.maxSpeed = boardTop + boardOffsetY - 10 - (playerB.roundCounter * 90 >> 16);
            playerB.speed = playerB.pauseTicks * bottomY / enemyCount;
            playerB.timeLeft = 0;
            playerB.ballX = 0;
            playerB.phase = 1;
            playerB.paddleX = 0;
            playerB.paddleY = 0;
            playerB.misses = 0;
            playerB.cursorX = 96;
            playerB.cursorY = 0;
            playerB.stats.deaths = 0;
            playerB.stats.bestStreak = 0;
            playerB.stats.level = 0;
            playerB.stats.xp = 0;
            playerB.stats.streak = 127;
            playerB.stats.worldX = 0;
            playerB.stats.worldY = 0;
            playerB.stats.needsUpdate = false;
            playerB.metrics.x = 0;
            playerB.metrics.y = 0;
            playerB.metrics.state = 127;
            playerB.metrics.facing = 1;
            playerB.metrics.action = 0;
            playerB.metrics.deaths = 0;
            playerB.metrics.streak = 0;
            playerB.metrics.targetX = 0;

            for (row = 0; row < 3; ++row) {
                playerB.cells[row].x = 0;
                playerB.cells[row].y = 0;
                playerB.cells[row].frame = 127;
                playerB.cells[row].accum = 0;
                playerB.cells[row].step = 0;
                playerB.cells[row].startTime = 0L;
            }

            playerB.level = playerB.phase;
            playerB.parent = playerA;
            playerB.seed = 0L;
            playerB.gridSize = 0;
            playerB.startTime = 0L;
            playerB.history[0] = 0;
            playerB.history[1] = 7;
            playerB.history[2] = 14;
            playerB.lastTick = 0L;
            playerB.kind = 127;
            playerB.ready = true;
            playerB.soundOn = false;
            playerB.vibrateOn = false;
            playerB.showHelp = false;
            playerB.fullscreen = false;
            playerB.invert = false;
            playerB.muted = false;
            playerB.debugMode = false;
            playerB.loopEnabled = true;
            playerB.paused = true;
            playerB.replay = false;
            playerB.snapOn = false;
            playerB.gridOn = false;
            playerB.scrollOn = false;
            playerB.wrapOn = false;
            playerB.hintOn = false;
            playerB.pulseOn = false;
            playerB.trailOn = false;
            playerB.rowIndex = 0;
            hasSave = true;
            blinkStart = System.currentTimeMillis();
            playerB.isRunning = false;
            playerB.isOver = false;
            playerB.tickCount = 0;
            playerB.scoreDelta = 0;
            if (this.gameState == 19884) {
                playerA.ready = true;
            }

            showMessage(100);
            // Phase 2 returns here instead of reaching the common tail, so it repeats the handoff.
            // The requested phase becomes current and 5 marks that no request is pending.
            this.state = gameOverFlag;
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

        this.state = gameOverFlag;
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
        if (bonusMode && state == 2) {
            return 8;
        } else {
            int count = 0;

            for (int slot = 0; slot < 6; ++slot) {
                if (enabledSlots[slot] && !stageFlags[slot]) {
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

    /**
     * An index of -1 in choices[1] means no second choice has been made yet.
     */
    private void resetTurnState() {
        choices = new int[2];
        choices[0] = 0;
        choices[1] = -1;
        choiceDepth = 0;

        alignments = new byte[2];
        alignments[0] = 0;
        alignments[1] = 0;
    }


    /**
     * This toggles between 0 and 1 every fourth frame. It blinks the second choice if one exists,
     * and otherwise the first.
     */
    private void advanceBlinkTimer() {
        if (frameCount % 4 != 0) return;
        if (choices[1] >= 0) {
            alignments[1]++;
            if (alignments[1] > 1) alignments[1] = 0;
        } else {
            alignments[0]++;
            if (alignments[0] > 1) alignments[0] = 0;
        }
    }

    private void drawHighlight(int index, int x, int y, int width, int height) {
        graphics.setColor(52991);
        // Short-circuiting on -1 avoids reading layout[-1]. Entries flagged 1 in layout[index][2]
        // are greyed unless they are the current choice.
        if (index != -1 && index != choices[0] && layout[index][2] == 1)
            graphics.setColor(12303291);
        graphics.fillRect(x + 1, y + 1, width, height);
    }

    /**
     * The corners are left unset. The border surrounds the rectangle filled at (x+1, y+1) by
     * drawHighlight.
     */
    private void drawFrameBorder(int x, int y, int width, int height) {
        graphics.setColor(16777215);
        graphics.drawLine(x + 1, y, x + width, y);
        graphics.drawLine(x + 1, y + height + 1, x + width, y + height + 1);
        graphics.drawLine(x, y + 1, x, y + height);
        graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height);
    }

    /** Positions target relative to anchor, using target's entry in enemyPos. */
    private void placeLeftAnchored(GameState2 anchor, GameState2 target,
                                          int offsetX, int offsetY) {
        // When the anchor's facing is nonzero, the offset is mirrored using the anchor's width in
        // bankOffsets[c][0]. Then the target's own pivot for its facing is subtracted.
        if (anchor.phase == 0)
            target.pauseTicks = anchor.pauseTicks + offsetX;
        else
            target.pauseTicks = anchor.pauseTicks + bankOffsets[anchor.direction][0] - offsetX;

        if (target.phase == 0)
            target.pauseTicks -= enemyPos[target.direction][0];
        else
            target.pauseTicks -= enemyPos[target.direction][1];

        // A negative offsetY keeps the target's current height. Either way, height is clamped to
        // zero or above.
        if (offsetY >= 0)
            target.roundCounter = anchor.roundCounter + offsetY - enemyPos[target.direction][2];
        target.roundCounter = max(target.roundCounter, 0);
    }

    /** Positions target relative to anchor, using target's entry in bulletPos. */
    private void placeRightAnchored(GameState2 anchor, GameState2 target,
                                           int offsetX, int offsetY) {
        if (anchor.phase == 0)
            target.pauseTicks = anchor.pauseTicks + offsetX;
        else
            target.pauseTicks = anchor.pauseTicks + bankOffsets[anchor.direction][0] - offsetX;

        // This matches placeLeftAnchored but reads pivots from bulletPos, so the two are not
        // interchangeable for the same character.
        if (target.phase == 0)
            target.pauseTicks -= bulletPos[target.direction][0];
        else
            target.pauseTicks -= bulletPos[target.direction][1];

        if (offsetY >= 0)
            target.roundCounter = anchor.roundCounter + offsetY - bulletPos[target.direction][2];
        target.roundCounter = max(target.roundCounter, 0);
    }

    /**
     * Moves 21 to 26 are both airborne and final. Any change to one list should be checked against
     * isFinalState.
     */
    private static boolean isAirborneState(GameState2 actor) {
        switch (actor.lives) {
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            default:
                return false;
        }
    }

    /**
     * This is a subset of isAirborneState.
     */
    private static boolean isFinalState(GameState2 actor) {
        switch (actor.lives) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            default:
                return false;
        }
    }

    /**
     * Three sparks start 0, 100 and 200 time units apart at the same height, 20 above the board
     * row. Their speeds differ, which makes them scatter.
     */
    private void setupThrowEffects(GameState2 actor) {
        actor.cells[0].frame = 0;
        actor.cells[0].startTime = gameTime;
        actor.cells[0].x = actor.speed + (actor.tileMapC[0][2] >> 1);
        actor.cells[0].y = boardTop + boardOffsetY - 10 - 10;
        actor.cells[0].accum = 7281;
        actor.cells[0].step = 10000;

        actor.cells[1].frame = 0;
        actor.cells[1].startTime = gameTime + 100L;
        actor.cells[1].x = actor.speed + (actor.tileMapC[0][2] >> 1);
        if (actor.phase == 0)
            actor.cells[1].x -= 10 + (randomByte() & 7);
        else
            actor.cells[1].x += 10 + (randomByte() & 7);

        actor.cells[1].y = boardTop + boardOffsetY - 10 - 10;
        actor.cells[1].accum = 7281;
        actor.cells[1].step = 13000;

        actor.cells[2].frame = 0;
        actor.cells[2].startTime = gameTime + 200L;
        actor.cells[2].x = actor.speed + (actor.tileMapC[0][2] >> 1);
        // The third spark jitters in the opposite direction to the second, so the two fan out on
        // both sides.
        if (actor.phase == 0)
            actor.cells[2].x += 10 + (randomByte() & 7);
        else
            actor.cells[2].x -= 10 + (randomByte() & 7);

        actor.cells[2].y = boardTop + boardOffsetY - 10 - 10;
        actor.cells[2].accum = 7281;
        actor.cells[2].step = 8000;
    }

    /** Advances one fighter's move logic, movement and opponent reaction for the current frame. */
    private void updateActor(GameState2 actor) {
        // While gameState is 51101, only playerA is updated.
        if (actor == this.playerB) {
            switch (this.gameState) {
                case 51101:
                    return;
            }
        }

        // While bit 512 of gameState is set, a dead fighter is frozen. State 51101 is exempt.
        if (this.gameState != 51101 && (this.gameState & 512) != 0 && !actor.ready) {
            return;
        }

        // comboActive is only ever set here, never cleared.
        if (!actor.ready) {
            this.comboActive = true;
        }

        if (actor.cursorY > 0) {
            // The timer drops by at least 2 while above 25 and at least 1 otherwise, or by
            // frameDelta/64 if that is larger. At frameDelta 128, it drops by 2 either way.
            actor.cursorY -= max(actor.cursorY > 25 ? 2 : 1, (int) (this.frameDelta >> 6));
            actor.cursorY = max(actor.cursorY, 0);
        }

        // The stun countdown above still runs in state 3. Only the move logic and movement are
        // skipped.
        if (actor.lastInput == 3) {
            return;
        }

        boolean playerAInput = this.playerA.hintOn;
        if (actor.lastInput == 4) {
            // stateTime stays at zero for as long as state 4 lasts.
            actor.startTime = 0L;
        }

        switch (actor.direction) {
            case 0:
            case 3:
            case 5:
                if (actor.lives != 33 && (actor.direction != 0 || actor.lives != 40)) {
                    // Move 20 in state 4 hangs at progress 14000 or above as move 35. The held
                    // flag stops vertical integration until 35 finishes.
                    if (actor.lives == 20 && actor.lastInput == 4 && actor.roundCounter >= 14000) {
                        setPlayerAction(actor, (byte) 35);
                        actor.roundCounter = max(14000, actor.roundCounter);
                        actor.snapOn = true;
                        actor.loopEnabled = false;
                        break;
                    }

                    if (actor.lives == 35 && actor.paddleX == actor.paddleY) {
                        setPlayerAction(actor, (byte) 20);
                        actor.lastInput = 2;
                        actor.soundOn = true;
                        actor.roundCounter = max(14000, actor.roundCounter);
                        // Starting with negative gravity as the rate makes the fighter descend
                        // immediately instead of rising again.
                        actor.ballX = -animFrames[actor.direction][5];
                        actor.loopEnabled = true;
                        actor.snapOn = false;
                        break;
                    }

                    if ((actor.direction == 3 && actor.lives == 40 || actor.lives == 37) && actor.timeLeft != 0) {
                        if (actor.timeLeft < 0) {
                            // This decays velocityX toward zero by 391 per 64 units of frameDelta
                            // and clamps so the sign never flips. From -2000 at frameDelta 64, it
                            // reaches zero on the sixth frame. While velocityX is nonzero, the
                            // break skips the rate check below, so action 38 starts only after
                            // horizontal motion has stopped.
                            actor.timeLeft = (int) ((long) actor.timeLeft + (391L * this.frameDelta >> 6));
                            if (actor.timeLeft > 0) {
                                actor.timeLeft = 0;
                            }
                            break;
                        } else if (actor.timeLeft > 0) {
                            actor.timeLeft = (int) ((long) actor.timeLeft - (391L * this.frameDelta >> 6));
                            if (actor.timeLeft < 0) {
                                actor.timeLeft = 0;
                            }
                        }
                        break;
                    }

                    if ((actor.direction == 3 && actor.lives == 40 || actor.lives == 37) && actor.ballX <= 0) {
                        setPlayerAction(actor, (byte) 38);
                        break;
                    }

                    // The moveId 29 guard keeps the opponent from being re-placed and re-toggled
                    // on every frame of phase 1.
                    if (actor.lives == 45 && actor.levelCount == 1 && actor.parent.lives != 29) {
                        setPlayerAction(actor.parent, (byte) 29);
                        toggleState(actor.parent);
                        placeRightAnchored(actor, actor.parent, 4608, 55328);
                        break;
                    }

                    // The state 7/8 check lets the launch apply once. Once the opponent is in
                    // either state, the branch below can end the move.
                    if (actor.lives == 46 && actor.parent.lastInput != 8 && actor.parent.lastInput != 7) {
                        actor.paddleY = 1;
                        actor.parent.lastInput = 8;
                        actor.parent.ballX = 8000;
                        actor.parent.timeLeft = -3000;
                        applyKnockback(actor.parent, actor.tileMapA[actor.lives][8]);
                        // When the opponent's downMode is 0, the launch puts it in state 7 instead
                        // of 8. The same rule is repeated at every launch site.
                        if (actor.parent.cursorX == 0) {
                            actor.parent.lastInput = 7;
                        }

                        actor.parent.snapOn = false;
                        break;
                    }

                    // Move 46 can end only after the opponent is in state 7 or 8, because the
                    // branch above breaks first.
                    if (actor.lives == 46 && actor.paddleX == actor.paddleY) {
                        setPlayerAction(actor, (byte) 0);
                        actor.lastInput = 0;
                        break;
                    }
                    break;
                }

                // Type 127 is the only value that lets an effect spawn here. Setting type 0 below
                // makes it spawn once, until type is set back to 127.
                if (actor.metrics.state == 127 && actor.paddleX == 0 && actor.hintOn) {
                    if (actor.phase == 0) {
                        actor.metrics.targetX = actor.pauseTicks + 13000;
                        // World x is converted to screen x by multiplying by bottomY before
                        // dividing by enemyCount, so the ratio is not truncated. enemyCount must
                        // be nonzero.
                        actor.metrics.screenX = (actor.pauseTicks + bankSizes[actor.direction]) * bottomY / enemyCount;
                    } else {
                        actor.metrics.targetX = actor.pauseTicks - 13000;

                        // When facing is nonzero, the spawn point is mirrored across the fighter
                        // using the character's width in bankOffsets[c][0].
                        actor.metrics.screenX = (actor.pauseTicks + bankOffsets[actor.direction][0] - bankSizes[actor.direction]) * bottomY / enemyCount;
                    }

                    actor.metrics.facing = actor.phase;
                    actor.metrics.x = actor.metrics.targetX * bottomY / enemyCount;
                    actor.metrics.y = actor.maxSpeed - 64;
                    // This block is entered only for move 33 or for character 0's move 40. So
                    // frame 23 is used only by character 0's move 40, and every move 33 gets frame
                    // 0.
                    if (actor.direction != 3 && actor.lives != 33) {
                        actor.metrics.action = 23;
                    } else {
                        actor.metrics.action = 0;
                        if (actor.isOver) {
                            actor.metrics.forced = true;
                        }
                    }

                    actor.metrics.state = 0;
                    actor.metrics.deaths = 0;
                }

                if (actor.paddleX == actor.paddleY) {
                    setPlayerAction(actor, (byte) 10);
                    break;
                }
                break;
            case 1:
                switch (actor.lives) {
                    case 33:
                    case 35:
                        if (actor.paddleX == actor.paddleY) {
                            // The sequences are tried in order and the first match wins. Windows
                            // of 500, 350 and 250 restart move 33 with animEnd 2, 3 and 4, so a
                            // longer chain needs a tighter input window.
                            if (matchInputSequence((byte) 9, (byte) 9, (byte) 9, (byte) 9, actor.phase, 0, 500)) {
                                actor.paddleX = 0;
                                actor.paddleY = 2;
                                setPlayerAction(actor, (byte) 33);
                            } else if (matchInputSequence((byte) 10, (byte) 10, (byte) 10, (byte) 10, actor.phase, 0, 350)) {
                                actor.paddleX = 0;
                                actor.paddleY = 3;
                                setPlayerAction(actor, (byte) 33);
                            } else if (matchInputSequence((byte) 11, (byte) 11, (byte) 11, (byte) 11, actor.phase, 0, 250)) {
                                actor.paddleX = 0;
                                actor.paddleY = 4;
                                setPlayerAction(actor, (byte) 33);
                            } else {
                                setPlayerAction(actor, (byte) 10);
                            }
                        }
                        break;
                    case 38:
                        // Finishing move 38 zeroes all motion and returns control.
                        if (actor.paddleX == actor.paddleY) {
                            setPlayerAction(actor, (byte) 39);
                            actor.timeLeft = 0;
                            actor.ballX = 0;
                            actor.roundCounter = 0;
                            actor.snapOn = false;
                            actor.loopEnabled = true;
                            break;
                        } else if (actor.hintOn) {
                            // Holding input keeps progress at least 1, so the landing code cannot
                            // fire. held also freezes vertical integration.
                            actor.roundCounter = max(actor.roundCounter, 1);
                            actor.snapOn = true;
                            actor.loopEnabled = false;
                            break;
                        }
                        break;
                    case 40:
                        if (actor.pulseOn) {
                            setPlayerAction(actor, (byte) 20);
                            actor.lastInput = 2;
                            actor.ballX = 10000;
                            // The jump goes forward at +2000 only if the opponent has at least 3
                            // units of room to both screen edges. Otherwise it goes backward at
                            // -2000.
                            if (actor.parent.speed + this.boardLeft >= 3 && this.screenWidth - this.boardLeft - actor.parent.speed - frameData[actor.parent.direction][2] >= 3) {
                                actor.timeLeft = 2000;
                            } else {
                                actor.timeLeft = -2000;
                            }
                        }
                        break;
                    case 43:
                        // caught is set on every frame of move 43. Character 2's move 19 clears it
                        // at phase 2.
                        actor.scrollOn = true;
                        if (actor.metrics.state == 127 && actor.paddleX == 1 && actor.levelCount == 0) {
                            if (actor.levelCount <= 0) {
                                actor.levelCount = 1;
                                // phaseRate is a 16.16 fraction, 1/moveData[43][6]. A value of 8
                                // gives 8192. That moveData entry must be nonzero.
                                actor.stage = (actor.levelCount << 16) / actor.tileMapA[actor.lives][6];
                            }

                            if (actor.phase == 0) {
                                actor.metrics.targetX = actor.pauseTicks + 15000;
                                actor.metrics.screenX = (actor.pauseTicks + bankSizes[actor.direction]) * this.bottomY / this.enemyCount;
                            } else {
                                actor.metrics.targetX = actor.pauseTicks - 15000;
                                actor.metrics.screenX = (actor.pauseTicks + bankOffsets[actor.direction][0] - bankSizes[actor.direction]) * this.bottomY / this.enemyCount;
                            }

                            actor.metrics.facing = actor.phase;
                            actor.metrics.x = actor.metrics.targetX * this.bottomY / this.enemyCount;
                            actor.metrics.y = actor.maxSpeed - 67;
                            actor.metrics.action = 21;
                            actor.metrics.state = 0;
                            actor.metrics.deaths = 0;
                            if (actor.isOver) {
                                actor.metrics.forced = true;
                            }
                        }

                        if (actor.paddleX == actor.paddleY) {
                            setPlayerAction(actor, (byte) 10);
                            break;
                        }
                        break;
                    case 46:
                        if (actor.paddleX == actor.paddleY) {
                            setPlayerAction(actor, (byte) 10);
                        } else if (actor.hintOn) {
                            setPlayerAction(actor.parent, (byte) 29);
                            placeRightAnchored(actor, actor.parent, 15360, 21840);
                        } else if (actor.levelCount == 1 && actor.parent.snapOn) {
                            setPlayerAction(actor.parent, (byte) 44);
                            actor.parent.lastInput = 8;
                            actor.parent.roundCounter = 0;
                            actor.parent.timeLeft = 0;
                            actor.parent.ballX = 0;
                            actor.parent.snapOn = false;
                            actor.parent.muted = true;
                            actor.parent.wrapOn = true;
                            // An offsetY of -1 leaves the opponent's progress untouched, so only x
                            // is re-anchored.
                            placeRightAnchored(actor, actor.parent, 16640, -1);
                            this.setupThrowEffects(actor.parent);
                            applyKnockback(actor.parent, actor.tileMapA[actor.lives][8]);
                            actor.parent.stats.streak = 0;
                            actor.parent.stats.worldX = actor.pauseTicks;
                            // The thrown opponent's shot starts at a different x offset depending
                            // on the thrower's facing.
                            actor.parent.stats.worldX += actor.phase == 0 ? 16640 : -4096;
                            actor.parent.stats.worldY = 8000;
                            actor.parent.stats.deaths = 10;
                            actor.parent.stats.bestStreak = 4;
                            actor.parent.stats.needsUpdate = true;
                            if (actor.parent.cursorX == 0) {
                                actor.parent.lastInput = 7;
                            }
                        }
                }
                break;
            case 2:
                switch (actor.lives) {
                    case 19:
                        if (actor.scrollOn && actor.levelCount == 2) {
                            actor.scrollOn = false;
                        }
                        break;
                    case 32:
                        if (actor.metrics.state == 127 && actor.paddleX == actor.paddleY) {
                            if (actor.phase == 0) {
                                actor.metrics.targetX = actor.pauseTicks + 11520;
                                actor.metrics.screenX = (actor.pauseTicks + bankSizes[actor.direction]) * this.bottomY / this.enemyCount;
                            } else {
                                actor.metrics.targetX = actor.pauseTicks - 11520;
                                actor.metrics.screenX = (actor.pauseTicks + bankOffsets[actor.direction][0] - bankSizes[actor.direction]) * this.bottomY / this.enemyCount;
                            }

                            actor.metrics.facing = actor.phase;
                            actor.metrics.x = actor.metrics.targetX * this.bottomY / this.enemyCount;
                            actor.metrics.y = actor.maxSpeed - 63;
                            actor.metrics.action = 2;
                            actor.metrics.state = 0;
                            actor.metrics.deaths = 0;
                            setPlayerAction(actor, (byte) 0);
                            actor.lastInput = 0;
                        }
                        break;
                    case 33:
                        if (actor.paddleX == actor.paddleY) {
                            setPlayerAction(actor, (byte) 20);
                            actor.lastInput = 2;
                            actor.soundOn = true;
                        }
                        break;
                    case 45:
                        // Phase 0 re-places the held opponent every frame. The offsets differ by
                        // facing so the grab lines up on either side.
                        if (actor.levelCount == 0) {
                            setPlayerAction(actor.parent, (byte) 27);
                            actor.parent.snapOn = true;
                            actor.parent.muted = false;
                            if (actor.phase == 0) {
                                System.out.println("RIGHT THROW");
                                placeLeftAnchored(actor, actor.parent, 0, 66976);
                            } else {
                                System.out.println("LEFT THROW");
                                placeLeftAnchored(actor, actor.parent, 10560, 66976);
                            }

                            System.out.println("TO THROW 0");
                            break;
                        } else if (actor.levelCount == 1) {
                            setPlayerAction(actor.parent, (byte) 29);
                            placeRightAnchored(actor, actor.parent, -3328, 47320);
                            System.out.println("TO THROW 1");
                        }
                        break;
                    case 46:
                        if (actor.paddleX == actor.paddleY) {
                            // toggleState here undoes the toggle applied at the grab, before
                            // returning to action 0.
                            toggleState(actor);
                            setPlayerAction(actor, (byte) 0);
                            actor.lastInput = 0;
                            System.out.println("-THROW 0");
                            break;
                        } else if (actor.hintOn && actor.parent.lastInput != 8) {
                            setPlayerAction(actor.parent, (byte) 44);
                            actor.parent.lastInput = 8;
                            actor.parent.roundCounter = 0;
                            actor.parent.timeLeft = 0;
                            actor.parent.ballX = 0;
                            if (actor.phase == 0) {
                                System.out.println("FINISH RIGHT");
                                placeRightAnchored(actor, actor.parent, -6656, -1);
                            } else {
                                System.out.println("FINISH LEFT");
                            }

                            this.setupThrowEffects(actor.parent);
                            actor.parent.stats.streak = 0;
                            actor.parent.stats.worldX = actor.pauseTicks;
                            actor.parent.stats.worldY = 8000;
                            actor.parent.stats.deaths = 10;
                            actor.parent.stats.bestStreak = 4;
                            actor.parent.stats.needsUpdate = true;
                            applyKnockback(actor.parent, actor.tileMapA[actor.lives][8]);
                            // freezeTimer takes the current game time at the moment of the throw
                            // finish.
                            this.freezeTimer = this.gameTime;
                            if (actor.parent.cursorX == 0) {
                                actor.parent.lastInput = 7;
                            }

                            actor.parent.muted = true;
                            actor.parent.snapOn = false;
                            actor.parent.wrapOn = true;
                            System.out.println("-THROW 1");
                        }
                }
                break;
            case 4:
                switch(actor.lives) {
                    case 33:
                    case 35:
                        // The spawn offsets for facing 0 and facing 1 are deliberately not mirrors
                        // of each other.
                        if (actor.metrics.state == 127 && actor.paddleX == 0 && actor.hintOn) {
                            if (actor.phase == 0) {
                                actor.metrics.targetX = actor.pauseTicks + 28456;
                                actor.metrics.screenX = (actor.pauseTicks + bankSizes[actor.direction]) * this.bottomY / this.enemyCount;
                            } else {
                                actor.metrics.targetX = actor.pauseTicks - 21288;
                                actor.metrics.screenX = (actor.pauseTicks + bankOffsets[actor.direction][0] - bankSizes[actor.direction]) * this.bottomY / this.enemyCount;
                            }

                            actor.metrics.facing = actor.phase;
                            actor.metrics.x = actor.metrics.targetX * this.bottomY / this.enemyCount;
                            // Move 33 spawns its effect higher than move 35.
                            if (actor.lives == 33) {
                                actor.metrics.y = actor.maxSpeed - 79;
                            } else {
                                actor.metrics.y = actor.maxSpeed - 51;
                            }

                            actor.metrics.action = 15;
                            actor.metrics.state = 0;
                            actor.metrics.deaths = 0;
                        }

                        if (actor.paddleX == actor.paddleY) {
                            setPlayerAction(actor, (byte) 10);
                        }
                        break;
                    case 36:
                        // Move 36 ends only on an action press. Until then, velocity and rate are
                        // forced back to 2750 and 5000 on every frame.
                        if (actor.pulseOn) {
                            setPlayerAction(actor, (byte) 20);
                            actor.lastInput = 2;
                            actor.muted = true;
                            actor.soundOn = true;
                            actor.timeLeft = 0;
                            actor.ballX = 1000;
                        } else {
                            actor.timeLeft = 2750;
                            actor.ballX = 5000;
                        }
                        break;
                    case 37:
                        // Unlike move 36, move 37 also ends when its animation finishes.
                        if (actor.paddleX == actor.paddleY || actor.pulseOn) {
                            setPlayerAction(actor, (byte) 20);
                            actor.lastInput = 2;
                            actor.muted = true;
                            actor.soundOn = true;
                            actor.timeLeft = 0;
                            actor.ballX = 1000;
                        } else {
                            actor.timeLeft = 2750;
                            actor.ballX = 5000;
                        }
                        break;
                    case 39:
                        if (actor.timeLeft < 0) {
                            actor.timeLeft = (int) ((long) actor.timeLeft + (391L * this.frameDelta >> 6));
                            if (actor.timeLeft > 0) {
                                actor.timeLeft = 0;
                            }
                        } else if (actor.timeLeft > 0) {
                            actor.timeLeft = (int) ((long) actor.timeLeft - (391L * this.frameDelta >> 6));
                            if (actor.timeLeft < 0) {
                                actor.timeLeft = 0;
                            }
                        }

                        if (actor.ballX <= 0) {
                            setPlayerAction(actor, (byte) 20);
                            actor.lastInput = 2;
                            actor.soundOn = true;
                        }
                        break;
                    case 45:
                        if (actor.levelCount == 1 && actor.parent.lives != 29) {
                            setPlayerAction(actor.parent, (byte) 29);
                            toggleState(actor.parent);
                            placeRightAnchored(actor, actor.parent, 11264, 75712);
                            // Setting animEnd to 1 shortens the move once the opponent has been
                            // put into move 29.
                            actor.paddleY = 1;
                        }
                        break;
                    case 46:
                        if (actor.paddleX == actor.paddleY) {
                            setPlayerAction(actor, (byte) 0);
                            actor.lastInput = 0;
                        } else if (actor.hintOn) {
                            toggleState(actor);
                            actor.parent.lastInput = 8;
                            actor.parent.ballX = 8000;
                            actor.parent.timeLeft = -3000;
                            placeRightAnchored(actor, actor.parent, 15360, 75712);
                            applyKnockback(actor.parent, actor.tileMapA[actor.lives][8]);
                            if (actor.parent.cursorX == 0) {
                                actor.parent.lastInput = 7;
                            }

                            actor.parent.snapOn = false;
                        }
                }
        }

        // This bounce applies once, on the first ground contact of move 44's phase 1. A thrown
        // (flipped) fighter bounces farther and higher, and clearing flipped sends the next
        // contact into the smaller bounce path.
        if (actor.lives == 44 && actor.levelCount == 1 && actor.roundCounter == 0) {
            if (actor.wrapOn) {
                actor.timeLeft = -1500;
                actor.ballX = 8000;
                actor.debugMode = false;
                actor.wrapOn = false;
            } else {
                actor.timeLeft = -750;
                actor.ballX = 6000;
                actor.debugMode = true;
                actor.muted = true;
                actor.loopEnabled = true;
            }
        }

        if (actor.roundCounter > 0 || actor.lives != 29) {
            int currentMove = actor.lives;
        }

        // Vertical integration runs while rising, while above ground, or always in move 29. A held
        // fighter is frozen in the air, because held skips this block entirely.
        if ((actor.ballX > 0 || actor.roundCounter > 0 || actor.lives == 29) && !actor.snapOn) {
            int previousProgress = actor.roundCounter;
            // Vertical motion is fixed point scaled by frameDelta/64. With frameDelta 64 and rate
            // 8000, progress rises by exactly 8000. With frameDelta 32, it rises by 4000.
            actor.roundCounter = (int) ((long) actor.roundCounter + (actor.ballX * this.frameDelta >> 6));
            byte previousState = actor.lastInput;
            // Gravity comes from the character's animFrames[c][5]. Moves 29 and 44 use a fixed
            // 2000 per 64 units of frameDelta instead.
            if (actor.lives != 29 && actor.lives != 44) {
                actor.ballX = (int) ((long) actor.ballX - (animFrames[actor.direction][5] * this.frameDelta >> 6));
            } else {
                actor.ballX = (int) ((long) actor.ballX - (2000L * this.frameDelta >> 6));
            }

            // Landed: pick the follow-up action and clear the per-jump hit flags
            if (actor.roundCounter <= 0) {
                actor.roundCounter = 0;
                actor.timeLeft = 0;
                if (actor.lastInput == 6) {
                    setPlayerAction(actor, (byte) 31);
                    actor.lastInput = 6;
                } else if (actor.lives == 29 && (actor.lastInput == 7 || actor.lastInput == 8) && !actor.debugMode) {
                    byte savedState = actor.lastInput;
                    setPlayerAction(actor, (byte) 44);
                    actor.lastInput = savedState;
                    this.setupThrowEffects(actor);
                } else if (actor.lives == 29 && actor.lastInput == 7 && actor.debugMode) {
                    setPlayerAction(actor, (byte) 30);
                    actor.debugMode = false;
                } else if (actor.lives == 29 && actor.lastInput == 8 && actor.debugMode) {
                    setPlayerAction(actor, (byte) 31);
                    actor.lastInput = 6;
                    actor.debugMode = false;
                    // stateTime is stamped with gameTime only when it equals 1.
                    if (actor.startTime == 1L) {
                        actor.startTime = gameTime;
                    }
                } else if (actor.lastInput == 5) {
                    setPlayerAction(actor, (byte) 10);
                    actor.lastInput = 6;
                } else if (actor.direction != 1 || actor.lives != 43) {
                    setPlayerAction(actor, (byte) 10);
                }

                // Per-jump hit flags are cleared on every landing, so each jump can hit again.
                actor.vibrateOn = false;
                actor.invert = false;
                actor.showHelp = false;
                actor.gridOn = false;
                actor.fullscreen = false;
                actor.attacked = false;
                actor.replay = false;
                // launched survives a landing only while isKeyMapped(keyMask) holds.
                if (!isKeyMapped(actor.rowIndex)) {
                    actor.soundOn = false;
                }
            }
        }

        // In state 5, velocityX is pushed up toward zero. Once it stops, moves 28 and 6 go to
        // state 1 with action 5, moves 27 and 7 go to state 0 with action 0, and move 0 stays as
        // it is.
        if (actor.lastInput == 5) {
            if (actor.lives == 29) {
                // Move 29 switches to action 20 once the rate turns negative, which is the top of
                // the arc.
                if (actor.ballX < 0) {
                    setPlayerAction(actor, (byte) 20);
                }
            } else if (actor.lives == 28 || actor.lives == 6 || actor.lives == 27 || actor.lives == 7 || actor.lives == 0) {
                actor.timeLeft = (int) ((long) actor.timeLeft + (391L * this.frameDelta >> 6));
                if (actor.timeLeft >= 0) {
                    actor.timeLeft = 0;
                    if (actor.lives != 28 && actor.lives != 6) {
                        if (actor.lives == 27 || actor.lives == 7) {
                            actor.lastInput = 0;
                            setPlayerAction(actor, (byte) 0);
                        }
                    } else {
                        actor.lastInput = 1;
                        setPlayerAction(actor, (byte) 5);
                    }

                    actor.showHelp = false;
                }
            }
        }

        // velocityX is relative to facing. Positive means forward, so facing 1 subtracts it from
        // posX.
        if (actor.phase == 0) {
            actor.pauseTicks = (int) ((long) actor.pauseTicks + (actor.timeLeft * this.frameDelta >> 6));
        } else {
            actor.pauseTicks = (int) ((long) actor.pauseTicks - (actor.timeLeft * this.frameDelta >> 6));
        }

        if (actor.parent.ready) {
            // A pending reaction is dropped when the move has no knockback value or the action was
            // pressed, but only while the effect slot holds type 127.
            if (actor.parent.misses != 0 && (actor.tileMapA[actor.lives][8] == 0 || actor.pulseOn) && actor.metrics.state == 127) {
                actor.parent.misses = 0;
            }

            if (actor.parent.hits == 1 && actor.parent.misses == 0) {
                if (actor.pulseOn) {
                    // Pressing the action gives the opponent a 75 percent chance of reaction 2.
                    // Otherwise the percentage comes from angleTable at the current difficulty.
                    actor.parent.misses = randomByte() % 100 < 75 ? (byte) 2 : (byte) 3;
                } else {
                    actor.parent.misses = randomByte() % 100 < angleTable[countAvailable()] ? (byte) 2 : (byte) 3;
                }
            } else if (actor.parent.hits == 0) {
                actor.parent.misses = 0;
            }
        }

        if (!actor.ready) {
            actor.misses = actor.hits == 1 ? (byte) 2 : (byte) 3;
        }

        // These flags last one frame. They are cleared on every path that reaches here, and the
        // state 3 return skips this.
        actor.pulseOn = false;
        actor.hintOn = false;
        int lastPhase = actor.levelCount;
    }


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

                player.stage += scaleFrameDelta(i6, b3);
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
                    player.stage += scaleFrameDelta(i1, s1);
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
                    player.stage -= scaleFrameDelta(i1, s1);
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
            i1 = i1 * bufferSizes[items[2].entries[0].lineCursor] / 256;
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
        player.metrics.forced = false;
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
            player.stats.streak = 0;
            player.stats.worldX = worldX;
            player.stats.worldY = worldY;
            if (hitStrength < 0) {
                player.stats.deaths = 9;
                player.stats.bestStreak = 4;
            } else {
                player.stats.deaths = 10;
                // For positive strengths the effect level follows the skill: up to 8 gives level
                // 2, up to 12 gives level 3, and anything above gives level 4. Negative strengths
                // always use kind 9 at level 4.
                if (skillId <= 8) {
                    player.stats.bestStreak = 2;
                } else if (skillId <= 12) {
                    player.stats.bestStreak = 3;
                } else {
                    player.stats.bestStreak = 4;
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
        player.cells[0].frame = 0;
        player.cells[0].startTime = gameTime;
        // Two cells start at the player's centre. The second starts 100 later and is shifted 0..7
        // pixels: to the left when phase is 0, to the right otherwise.
        player.cells[0].x = player.speed + (player.tileMapC[0][2] >> 1);
        player.cells[0].y = boardTop + boardOffsetY - 10 - 10;
        player.cells[0].accum = 7281;
        player.cells[0].step = 0;
        player.cells[1].frame = 0;
        player.cells[1].startTime = gameTime + 100L;
        player.cells[1].x = player.speed + (player.tileMapC[0][2] >> 1);
        if (player.phase == 0) {
            player.cells[1].x -= randomByte() & 7;
        } else {
            player.cells[1].x += randomByte() & 7;
        }
        player.cells[1].y = boardTop + boardOffsetY - 10 - 10;
        player.cells[1].accum = 7281;
        player.cells[1].step = 0;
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
  
  
  /**
   * Skips when bit 0x200 of gameState is set, when the attacker's frame is 127, in state 1154, or
   * when the two are more than 32768 apart.
   */
  private void attackTarget(GameState2 attacker, GameState2 target)
  {
    if ((this.gameState & 0x200) != 0) {
      return;
    }
    if (attacker.metrics.state == 127) {
      return;
    }
    if (this.gameState == 1154) {
      return;
    }
    if (abs(attacker.metrics.targetX - target.pauseTicks) > 32768) {
      return;
    }
    if ((target.lastInput == 6) || (target.lastInput == 7) || (target.lastInput == 8)) {
      return;
    }
    if ((target.lives == 29) || (target.lives == 30) || (target.lives == 31) || (target.lives == 44)) {
      return;
    }
    if ((target.lastInput == 5) && (target.roundCounter > 0)) {
      return;
    }
    // Column 2 of the action's timing row is the attack power; zero means the action cannot hit.
    int attackPower = animTiming[attacker.metrics.action][2];
    if (attackPower == 0) {
      return;
    }
    if (target.misses == 2)
    {
      if (target.lastInput == 0) {
        setPlayerAction(target, (byte)7);
        target.timeLeft = 0;
      } else if ((target.lastInput == 5) && (target.lives == 27))
      {
        setPlayerAction(target, (byte)7);
        target.timeLeft = 0;
      }
      else if ((target.lastInput == 1) || ((target.lastInput == 5) && (target.lives == 28)))
      {
        setPlayerAction(target, (byte)6);
        target.timeLeft = 0;
      }
      
      resetPlayerState(attacker);
    }
    int hitResult = 0;
    int hitX = attacker.metrics.y + frameData2[attacker.metrics.action][attacker.metrics.state][5];
    short attackHeight = frameData2[attacker.metrics.action][attacker.metrics.state][3];
    int hitY; int hitHeight;
    if (attacker.metrics.action != 7) {
      hitY = attacker.metrics.x + ((attacker.metrics.facing == 0) ? frameData2[attacker.metrics.action][attacker.metrics.state][4] : frameData2[attacker.metrics.action][attacker.metrics.state][6]) + frameData2[attacker.metrics.action][attacker.metrics.state][2] / 2;
      
      // the box spans from the attack's centre to the attacker's centre
      hitHeight = abs(attacker.metrics.screenX - hitY);
      hitY = min(attacker.metrics.screenX, hitY);
    }
    else {
      hitY = attacker.metrics.x + ((attacker.metrics.facing == 0) ? frameData2[attacker.metrics.action][attacker.metrics.state][4] : frameData2[attacker.metrics.action][attacker.metrics.state][6]);
      
      hitHeight = frameData2[attacker.metrics.action][attacker.metrics.state][2];
    }
    short moveId = target.tileMapA[target.lives][target.levelCount];
    
    short boxId2;
    // Column 4 of the tileMapB row holds the count of box ids stored in the columns before it.
    for (int loopIndex = 0; loopIndex < target.tileMapB[moveId][4]; loopIndex++)
    { boxId2 = target.tileMapB[moveId][loopIndex];
      // Box types 3, 4 and 5 never take hits.
      if ((target.tileMapC[boxId2][6] != 3) && (target.tileMapC[boxId2][6] != 4) && (target.tileMapC[boxId2][6] != 5)) {
        short hitWidth = target.tileMapC[boxId2][2];
        short hitHeight2 = target.tileMapC[boxId2][3];
        int hitY2; int hitX2;
        if (target.phase == 0) {
          hitX2 = target.speed + target.tileMapC[boxId2][4];
          hitY2 = target.maxSpeed - target.tileMapC[boxId2][3] + target.tileMapC[boxId2][5];
        } else {
          // mirrored box when facing the other way
          hitX2 = target.speed - target.tileMapC[boxId2][4] + frameData[target.direction][2] - target.tileMapC[boxId2][2];
          hitY2 = target.maxSpeed - target.tileMapC[boxId2][3] + target.tileMapC[boxId2][5];
        }
        if (hitBoxOverlap(hitY, hitX, hitHeight, attackHeight, hitX2, hitY2, hitWidth, hitHeight2)) {
          // A type 2 or 10 box sets -2, and -2 is kept even if a later box would give 1.
          if ((target.tileMapC[boxId2][6] == 2) || (target.tileMapC[boxId2][6] == 10)) {
            hitResult = -2;
          } else if (hitResult != -2) {
            hitResult = 1;
          }
          if ((attacker.metrics.action == 4) || (attacker.metrics.action == 7)) {
            target.gridOn = true;
          }
          if (attacker.metrics.action == 23) {
            target.isPlaying = true;
          }
        }
      } }
    if (hitResult == 0) {
      return;
    }
    if ((target.lives == 7) || (target.lives == 6)) {
      hitResult = -2;
    }
    // Power above 300 or 100 is reduced by that base, so 350 gives 50 and 180 gives 80; 100 or
    // less leaves the result at 1.
    if (hitResult == 1) {
      if (attackPower > 300)
        hitResult = attackPower - 300;
      else if (attackPower > 100)
        hitResult = attackPower - 100;
    }
    // A forced attack replaces both values with scoreDelta times 20, so level 3 from
    // applyKnockback deals 60.
    if (attacker.metrics.forced) {
      attackPower = hitResult = attacker.scoreDelta * 20;
      resetPlayerState(attacker);
    }
    applyHit(target, hitResult, attackPower, -1, -1);
    if (hitResult > 0) {
      // Only damaging hits restart the freeze timer, not -2 results.
      this.freezeTimer = this.gameTime;
    }
    target.replay = true;
    attacker.vibrateOn = true;
    // Action 7 keeps running after a hit; every other action restarts at frame 0 of the next
    // action id.
    if (attacker.metrics.action == 7) {
      if (hitResult == -2) {
        attacker.paddleX = (attacker.paddleY - 1);
      }
      return;
    }
    
    attacker.metrics.state = 0;
    attacker.metrics.deaths = 0;
    attacker.metrics.streak = 0;
    attacker.metrics.action += 1;
  }
  
  private void chooseAction(GameState2 player)
  {
    // AI is off while the first aiEnabled entry is 0.
    if (aiEnabled[0] == 0) {
      return;
    }
    player.lastTick = this.gameTime;
    int runningTotal;
    if (((this.gameState & 0x200) != 0) || (this.gameState == 51101)) {
      player.lastTick = 0L;
      if (this.gameState == 34715) {
        player.kind = 127;
        return;
      }
      // State 51101 uses a wider band (25000 to 35000) than the other states (10000 to 15000)
      // before walking.
      if (this.gameState == 51101) {
        if ((player.pauseTicks > 35000) && (player.roundCounter == 0)) {
          player.kind = 30;
          return;
        }
        if ((player.pauseTicks < 25000) && (player.roundCounter == 0)) {
          player.kind = 31;
          return;
        }
      } else {
        if ((player.pauseTicks > 15000) && (player.roundCounter == 0)) {
          player.kind = 30;
          return;
        }
        if ((player.pauseTicks < 10000) && (player.roundCounter == 0)) {
          player.kind = 31;
          return;
        }
      }
    }
    if (this.gameState == 1154) {
      player.kind = 127;
      return;
    }
    if (player.parent.metrics.state != 127) {
      if (player.parent.metrics.facing == 0) {
        runningTotal = player.pauseTicks - player.parent.metrics.targetX;
        if ((runningTotal > 15000) && (runningTotal < 40000)) {
          player.kind = 32;
          return;
        }
      } else if (player.parent.metrics.facing == 1) {
        runningTotal = player.parent.metrics.targetX - player.pauseTicks;
        if ((runningTotal > 15000) && (runningTotal < 40000)) {
          player.kind = 33;
          return;
        }
      }
    }
    // collect the moves in range and sum their weights
    runningTotal = 0;
    int validCount = 0;
    int deltaX = abs(player.pauseTicks - player.parent.pauseTicks);
    for (int idx = 0; idx < 30; idx++) {
      // Column 0 is the move's reach in units of 1000, compared with the horizontal distance.
      if (player.rawMap[idx][0] * 1000 >= deltaX) {
        // While lastInput is 2, only moves whose column 1 is 2 qualify.
        if ((player.lastInput != 2) || (player.rawMap[idx][1] == 2))
        {
          // A move weighs triple when the opponent's lastInput matches its column 3.
          if (player.parent.lastInput == player.rawMap[idx][3]) {
            runningTotal += player.rawMap[idx][2] * 3;
          } else {
            runningTotal += player.rawMap[idx][2];
          }
          // aiChoices has 30 slots, one per scanned entry, so validCount never overflows it.
          this.aiChoices[validCount] = ((byte)idx);
          validCount++; }
      }
    }
    int tmpInt = randomByte();
    // A closer opponent gives a higher threshold, so attacks are picked more often up close.
    int thresholdByte; if (deltaX > 40000) {
      thresholdByte = 10;
    } else if (deltaX > 15000) {
      thresholdByte = 64;
    } else {
      thresholdByte = 192;
    }
    if ((runningTotal > 0) && (tmpInt < thresholdByte)) { 
      int randVal = abs(randomByte() << 24 | randomByte() << 16 | 
        randomByte() << 8 | 
        randomByte()) % runningTotal;
      deltaX = 0;
      // This pass must weight moves exactly as the first pass did, or the running sum may never
      // pass randVal.
      for (int i = 0; i < validCount; i++) {
        if (player.parent.lastInput == player.rawMap[this.aiChoices[i]][3]) {
          deltaX += player.rawMap[this.aiChoices[i]][2] * 3;
        } else {
          deltaX += player.rawMap[this.aiChoices[i]][2];
        }
        if (randVal < deltaX) {
          player.kind = this.aiChoices[i];
          break;
        } 
      } 
    } else {
      // no attack chosen: move towards or away from the opponent
      int firstWeight;
      // Rows 30 and 32 hold the walking weights, so rawMap needs at least 33 rows; both use row
      // 30's column 3 for the match.
      if (player.parent.lastInput == player.rawMap[30][3]) {
        firstWeight = player.rawMap[30][2] * 3;
      } else {
        firstWeight = player.rawMap[30][2];
      }
      int totalWeight;
      if (player.parent.lastInput == player.rawMap[30][3]) {
        totalWeight = firstWeight + player.rawMap[32][2] * 3;
      } else {
        totalWeight = firstWeight + player.rawMap[32][2];
      }
      // totalWeight must be nonzero, or the modulo throws ArithmeticException.
      int randVal = randomByte() % totalWeight; 
      if (randVal < firstWeight) {
        if (player.pauseTicks > player.parent.pauseTicks) {
          player.kind = 30;
        } else {
          player.kind = 31;
        }
      } else if (player.pauseTicks > player.parent.pauseTicks) {
        player.kind = 32;
      } else {
        player.kind = 33;
      }
      int altThreshold;
      // deltaX still holds the distance here, since only the attack branch reuses it.
      if (deltaX > 40000) {
        altThreshold = 0;
      } else if (deltaX > 15000) {
        altThreshold = 64;
      } else {
        altThreshold = 192;
      }
      // Reverses the walking direction, never when farther than 40000.
      if (randomByte() < altThreshold) {
        if (player.kind == 30) {
          player.kind = 31;
        } else if (player.kind == 31) {
          player.kind = 30;
        } else if (player.kind == 32) {
          player.kind = 33;
        } else if (player.kind == 33) {
          player.kind = 32;
        }
      }
    }
    if ((this.gameState == 51101) && 
      ((this.gameState & 0x200) != 0)) {
      if ((player.kind == 30) || (player.kind == 31)) {
        player.kind = 127;
      }
    }
    if ((player.lives == 0) && (player.lastInput == 5)) {
      player.lastInput = 0;
    }
    if ((player.lives == 5) && (player.lastInput == 5)) {
      player.lastInput = 1;
    }
  }
  
  /**
   * Levels 1 to 3 cost 33, 66 or 100 ticks; any other level costs none but is still stored in
   * scoreDelta.
   */
  private void applyKnockback(GameState2 player, int level)
  {
    this.bonusActive = true;
    this.bonusTimer = 50;
    player.isRunning = true;
    player.scoreDelta = level;
    int penalty = 0;
    switch (level) {
    case 1: 
      penalty = 33;
      break;
    case 2: 
      penalty = 66;
      break;
    case 3: 
      penalty = 100;
      break;
    default:
      break;
    }
    player.tickCount -= penalty;
  }

    // Reads the keys (or the AI's choice) of one fighter and starts the matching move, special or throw.
    private void updateFighter(GameState2 f) {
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
        if (f.ready && gameTime - f.lastTick >= moveFlagsA[countAvailable()]) {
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
                } else if ((f.lastInput == 0 || f.lastInput == 1) && f.metrics.state == 127 && !f.ready
                        && matchInputSequence((byte) 3, (byte) 1, (byte) 8, (byte) 127, f.phase, 0, 250)) {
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
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2) && f.roundCounter < 12000
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 9, (byte) 127, f.phase, 1000, 500) || f.ready && f.kind == 23)) {
                    setPlayerAction(f, (byte) 33);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 300;
                    f.ballX = 15000;
                    addGauge(f, 3);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2) && f.roundCounter < 12000
                        && (!f.ready && matchInputSequence((byte) 3, (byte) 1, (byte) 10, (byte) 127, f.phase, 1000, 350) || f.ready && f.kind == 24)) {
                    setPlayerAction(f, (byte) 33);
                    f.lastInput = 4;
                    f.soundOn = true;
                    f.paddleY = 1;
                    f.timeLeft = 400;
                    f.ballX = 17000;
                    addGauge(f, 4);
                } else if ((f.lastInput == 0 || f.lastInput == 1 || f.lastInput == 2) && f.roundCounter < 12000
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
                        && (f.roundCounter == 0 || f.roundCounter < 12000 && f.ballX > 0)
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
            if (f.ballX >= 0 && f.roundCounter <= 25000) {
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

    // Adds to the fighter's gauge, capped at 100.
    private static void addGauge(GameState2 fighter, int amount) {
        fighter.tickCount += amount;
        if (fighter.tickCount > 100) {
            fighter.tickCount = 100;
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
                } else if (clampedBarW < (fontCharWidths[flags2] + 1) * 7) {
                    drawCharsTerm(charTable[playerA.direction], screenWidth / 4, visualIndicatorX + 14 + 1, flags2, 32);
                    drawCharsTerm(charTable[playerB.direction], screenWidth * 3 / 4, visualIndicatorX + 14 + 1, flags2, 32);
                } else {
                    drawCharsTerm(charTable[playerA.direction], leftBarX - clampedBarW, visualIndicatorX + 14 + 1 - 1, difficultyAlt, 16);
                    drawCharsTerm(charTable[playerB.direction], rightBarX + clampedBarW, visualIndicatorX + 14 + 1 - 1, difficultyAlt, 64);
                }

                if ((items[2].entries[1].lineCursor != 0) && (!bonusMode)) {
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
                        if (items[2].entries[1].lineCursor == 0) {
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
                        bossMaxHp = drawStringAt(helpTexts[introStep], 5, 0, 5, 0, boxWidth, screenHeight, fontIndex, 16);
                    } else {
                        bossMaxHp = drawStringAt(levelTextB[introStep], 5, 0, 5, 0, boxWidth, screenHeight, fontIndex, 16);
                    }
                }

                int boxWidth = screenWidth - (charWidth << 1);
                // Places the text so it ends a third of the way into the board, never above y 5.
                // For example, boardTop 40, boardOffsetY 180 and height 50 give 50.
                int boxHeight = max(this.boardTop + boardOffsetY / 3 - bossMaxHp, 5);
                if (fadeStep == 0) {
                    drawStringAt(helpTexts[introStep], 5, boxHeight, 5, boxHeight, boxWidth, screenHeight, fontIndex, 16);
                } else {
                    drawStringAt(levelTextB[introStep], 5, boxHeight, 5, boxHeight, boxWidth, screenHeight, fontIndex, 16);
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
    private void drawUnit(GameState2 parent) {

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

        if (parent.metrics.state < 127) {
            // Converts the 16.16 progress in deaths into a frame index over animTiming[gold][0]
            // frames. For example, deaths 32768 with 8 frames gives frame 4. Because progress
            // wraps before 65535, the index stays below the frame count.
            parent.metrics.state = (parent.metrics.deaths * animTiming[parent.metrics.action][0]) >> 16;

            int offs = 9;

            // Animations 23 and 24 take their image from base 15 instead of 9, plus spriteSet.
            if (parent.metrics.action == 23 || parent.metrics.action == 24) {
                offs = 15;
            }
            // Rank 0 draws unmirrored with offset [4]. Any other rank uses transform 1 with offset
            // [6], and the movement below runs the opposite way.
            if (parent.metrics.facing == 0) {
                drawImageRegion(offs + parent.turnState, boardLeft + parent.metrics.x + frameData2[parent.metrics.action][parent.metrics.state][4],
                        parent.metrics.y + frameData2[parent.metrics.action][parent.metrics.state][5], frameData2[parent.metrics.action][parent.metrics.state][2],
                        frameData2[parent.metrics.action][parent.metrics.state][3], frameData2[parent.metrics.action][parent.metrics.state][0],
                        frameData2[parent.metrics.action][parent.metrics.state][1], 0);
            } else {
                drawImageRegion(offs + parent.turnState, boardLeft + parent.metrics.x + frameData2[parent.metrics.action][parent.metrics.state][6],
                        parent.metrics.y + frameData2[parent.metrics.action][parent.metrics.state][5], frameData2[parent.metrics.action][parent.metrics.state][2],
                        frameData2[parent.metrics.action][parent.metrics.state][3], frameData2[parent.metrics.action][parent.metrics.state][0],
                        frameData2[parent.metrics.action][parent.metrics.state][1], 1);
            }
        }

        for (int j = 0; j < 3; j++) {
            if ((parent.cells[j].frame < 127) && (gameTime > parent.cells[j].startTime)) {
                drawImageRegion(6, boardLeft + parent.cells[j].x + frameData2[11][parent.cells[j].frame][4],
                        parent.cells[j].y + frameData2[11][parent.cells[j].frame][5], frameData2[11][parent.cells[j].frame][2], frameData2[11][parent.cells[j].frame][3],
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

        if (parent.metrics.state < 127) {
            parent.metrics.deaths += scaleFrameDelta(animTiming[parent.metrics.action][1], animTiming[parent.metrics.action][0]);

            // Progress wraps just short of 1.0 in 16.16. Animation 6 always chains into animation
            // 7 from its first frame. Any other animation stops (kills = 127) when its
            // animTiming[...][2] is 0 and otherwise loops from frame 0.
            if (parent.metrics.deaths >= 65534) {
                parent.metrics.deaths = 0;
                if (parent.metrics.action == 6) {
                    parent.metrics.action = 7;
                    parent.metrics.state = 0;
                    parent.metrics.deaths = 0;
                } else if (animTiming[parent.metrics.action][2] == 0) {
                    parent.metrics.state = 127;
                }
            }
        }

        if (parent.metrics.state < 127) {
            if (parent.metrics.facing == 0) {
                // Speed is scaled by frameDelta / 64, so the step follows frame time. For example,
                // bonus 4 with frameDelta 32 moves 2.
                parent.metrics.targetX = (int) (parent.metrics.targetX + ((parent.metrics.timer * frameDelta) >> 6));
            } else {
                parent.metrics.targetX = (int) (parent.metrics.targetX - ((parent.metrics.timer * frameDelta) >> 6));
            }
            // x follows targetX, which the speed just moved, scaled as at the spawn.
            parent.metrics.x = parent.metrics.targetX * bottomY / enemyCount;

            // The effect ends once it leaves the board on either side. Otherwise unlocked keeps
            // the x of its frame centre.
            if (parent.metrics.x >= bottomY) {
                parent.metrics.state = 127;
            } else if (parent.metrics.x + frameData2[parent.metrics.action][parent.metrics.state][2] <= 0) {
                parent.metrics.state = 127;
            } else {
                parent.metrics.screenX = parent.metrics.x
                        + (parent.metrics.facing == 0 ? frameData2[parent.metrics.action][parent.metrics.state][4] : frameData2[parent.metrics.action][parent.metrics.state][6])
                        + frameData2[parent.metrics.action][parent.metrics.state][2] / 2;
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
			textH = drawStringAt(strings[83], centerX, y, x, y, x + w, y + h, fontIndex, 32);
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
			drawCharsTerm(items[2].entries[2].lines[items[2].entries[2].lineCursor], (x + w) - 4, y, fontIndex, 64);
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
	    if (player.phase != player.level && player.metrics.state == 127) {
	        GameState2 parent = player.parent;
	        byte turn = player.turnState;
	        player.level = player.phase;
	    }
	}

	private void toggleState(GameState2 player) {
	    byte turn1 = player.turnState;
	    byte turn2 = player.turnState;

	    // Flip between state 1 and 0
	    if (player.phase == 1) {
	        player.phase = 0;
	    } else if (player.phase == 0) {
	        player.phase = 1;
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
		boolean lf = player.pauseTicks > player.parent.pauseTicks && player.phase == 0;
	    boolean ho = player.pauseTicks < player.parent.pauseTicks && player.phase == 1;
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
	    if (playerA.phase == 0) {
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
					System.out.println("Error loading Super Gauge: " + e2);
				}
			}
			if (gameScreen2.imgLogo == null) {
				try {
					gameScreen2.imgLogo = Image.createImage("/0/SC_Level.png");
				} catch (Exception e3) {
					System.out.println("Error loading Super Gauge Text: " + e3);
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
	    player.metrics.x = (player.metrics.targetX * bottomY) / enemyCount;

	    // Update the screen y of the active cells whose time has passed
	    for (int k = 0; k < 3; ++k) {
	        // A cell is repositioned only while its status is below 127 and after its showTime has
	        // passed.
	        if (player.cells[k].frame < 0x7F && gameTime > player.cells[k].startTime) {
	            player.cells[k].y = boardTop + boardOffsetY - 10
	                              - ((player.cells[k].accum * 90) >> 16);
	        }
	    }

	    // Update the stats position if flagged
	    if (player.stats.needsUpdate) {
	        player.stats.xp = boardTop + boardOffsetY - 10
	                       - ((player.stats.worldY * 90) >> 16);
	        player.stats.level = (player.stats.worldX * bottomY) / enemyCount;
	        player.stats.needsUpdate = false;
	    }
	}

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
         this.currentInput = 0;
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
                  this.items[0].capacity = 0;
                  this.changeState((byte)1, 25);
                  this.currentKey = 0;
                  this.currentInput = 0;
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
               this.items[2].entries[2].lineCursor =(byte)(this.items[2].entries[2].lineCursor + 1);
               if(this.items[2].entries[2].lineCursor >= this.items[2].entries[2].lineCount) {
                  this.items[2].entries[2].lineCursor = 0;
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
               this.items[2].entries[2].lineCursor =(byte)(this.items[2].entries[2].lineCursor - 1);
               if(this.items[2].entries[2].lineCursor < 0) {
                  this.items[2].entries[2].lineCursor =(byte)(this.items[2].entries[2].lineCount - 1);
               }
            }
         } else if(this.isCurrentKey(7) && this.highlightColor == 2) {
            this.items[2].entries[2].lineCursor =(byte)(this.items[2].entries[2].lineCursor + 1);
            if(this.items[2].entries[2].lineCursor >= this.items[2].entries[2].lineCount) {
               this.items[2].entries[2].lineCursor = 0;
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
                  if(this.items[2].entries[1].lineCursor == 0) {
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
                  if(this.items[2].entries[1].lineCursor == 0) {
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
               advance = this.scaleFrameDelta(this.centerY, 1);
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
                  this.playerB.pauseTicks = (this.enemyCount << 1) / 3 - bankOffsets[this.playerB.direction][0] + bankSizes[this.playerB.direction];
               } else {
                  this.playerA.pauseTicks = this.enemyCount / 3 - bankSizes[this.playerA.direction];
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
               advance = this.scaleFrameDelta(this.centerY, 1);
               this.pickupCount += advance;
            }

            if(this.gameState == 270) {
               this.resetTurnState();
            }

            this.needsRedraw = true;
            break;
         case 271:
            if(!this.actionPressed && !cancel) {
               advance = this.scaleFrameDelta(this.centerY, 1);
               this.pickupCount += advance;
               this.needsRedraw = true;
            } else {
               this.stopSound();
               this.setPieces((byte)-1, (byte)-1);
               this.graphics.setColor(0);
               this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
               this.changeState((byte)2, 400);
               return true;
            }
            break;
         case 400:
            if(this.actionPressed || cancel) {
               this.gameState = 128;
               this.blinkStart = this.clockTime;
            } else {
               advance = this.scaleFrameDelta(this.centerY, 1);
               this.pickupCount += advance;
            }
            break;
         case 1153:
            if(this.items[2].entries[1].lineCursor == 0 && aiEnabled[1] == 1) {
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
            if(this.playerA.lives != 30 && this.playerB.lives != 30 && this.elapsed != 0L || this.playerA.timeLeft != 0 || this.playerA.roundCounter > 1 || this.playerA.metrics.state != 127 || this.playerA.cursorY != 0 || this.playerB.timeLeft != 0 || this.playerB.roundCounter > 1 || this.playerB.metrics.state != 127 || this.playerB.cursorY != 0 || this.playerA.lives != 30 && this.playerA.lives != 0 && this.playerA.lives != 1 && this.playerA.lives != 5 || this.playerB.lives != 30 && this.playerB.lives != 0 && this.playerB.lives != 1 && this.playerB.lives != 5 || this.playerA.lastInput != 0 && this.playerA.lastInput != 1 && this.playerA.lastInput != 7 || this.playerB.lastInput != 0 && this.playerB.lastInput != 1 && this.playerB.lastInput != 7) {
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
               advance = this.scaleFrameDelta(this.centerY, 1);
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

                     if(this.items[2].entries[0].lineCursor >= 2) {
                        this.playerB.direction = this.playerA.direction;
                        this.changeState((byte)2, 34715);
                        return true;
                     }

                     if(this.fadeStep != 5) {
                        this.comboCount2 = 0;
                        this.highScoreNames[this.fadeStep][0] = 65;
                        this.highScoreNames[this.fadeStep][1] = 32;
                        this.highScoreNames[this.fadeStep][2] = 32;
                        this.highScoreNames[this.fadeStep][3] = 0;
                     }

                     this.changeState((byte)4, 38);
                     return true;
                  }

                  this.changeState((byte)3, 278);
                  return true;
               }

               this.changeState((byte)3, 277);
               return true;
            }

            advance = this.scaleFrameDelta(this.centerY, 1);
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
               advance = this.scaleFrameDelta(this.centerY, 1);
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
               this.changeState((byte)4, 31);
               return true;
            }

            advance = this.scaleFrameDelta(this.centerY, 1);
            this.pickupCount += advance;
            break;
         case 26658:
            if(this.clockTime - this.blinkStart > 10000L || accept != 0) {
               this.gameState = 26915;
               this.pickupCount = 0;
               this.actionPressed = false;
               this.hasBoss = false;
            } else if(cancel) {
               this.changeState((byte)1, 25);
               return true;
            }
            break;
         case 26913:
            if(this.actionPressed) {
               this.gameState = 26658;
               this.blinkStart = this.clockTime;
            } else if(cancel) {
               this.changeState((byte)1, 25);
               return true;
            } else {
               advance = this.scaleFrameDelta(this.centerY, 1);
               this.pickupCount += advance;
            }
            break;
         case 26915:
            if(!this.actionPressed && !cancel) {
               advance = this.scaleFrameDelta(this.centerY, 1);
               this.pickupCount += advance;
            } else {
               this.changeState((byte)1, 25);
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
               advance = this.scaleFrameDelta(this.centerY, 1);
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
                     this.currentInput = 0;
                     this.currentKey = 0;
                  }

                  this.currentInput = 0;
                  this.currentKey = 0;
                  break;
               } else {
                  this.comboCount2 = min(this.comboCount2 + 1, 3);
                  if(this.highScoreNames[this.fadeStep][this.comboCount2] == 32) {
                     this.highScoreNames[this.fadeStep][this.comboCount2] = 65;
                  }

                  this.resetKeys();
                  this.currentInput = 0;
                  this.currentKey = 0;
                  return true;
               }
            }
            break;
         case 51102:
            this.setPieces((byte)-1, (byte)-1);
            if(this.actionPressed) {
               this.changeState((byte)4, 32);
               return true;
            }

            advance = this.scaleFrameDelta(this.centerY, 1);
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
    

   /**
    * Runs one frame of the menu system: reads keys, updates the menu or the dialog picked by
    * gameState, then draws it. Every early return skips all drawing for that frame.
    */
   private void updateAndPaint() {
      // The row pitch doubles on screens 128 pixels or taller. The shift binds looser than the
      // addition, so with lineHeight 10 a row is 15 pixels on small screens and (10 + 5) << 1 = 30
      // on others.
      int rowHeight = this.screenHeight < 128 ? this.lineHeight + 5 : this.lineHeight + 5 << 1;
      if(this.activeLane == 0) {
         this.exitOnFinish = false;
      }

      int i = 0;
      this.needsRedraw = false;
      int h = 1;
      this.demoMode = true;
      // Back, fire and key 6 all count as confirm this frame. Any of them sets selectDirection to
      // 1.
      int selectDirection = !this.wasKeyPressed(ACTION_DEATH) && !this.wasKeyPressed(keyFire) && !this.wasKeyPressed(6)?0:1;
      int j;
      switch(this.gameState) {
      case 25:
         if(this.wasKeyPressed(9) && !this.autoPlay) {
            if(this.items[this.activeLane].cursor == 1) {
               // A menu with a single entry is one long text page, and bossHp is its scroll
               // position in pixels. The position moves by a page (visibleCount - lineHeight - 1)
               // and stays at or below BossmaxHp - visibleCount. It only changes when that limit
               // is positive, so text shorter than the view never scrolls.
               if(min(this.bossHp + this.items[this.activeLane].head - this.lineHeight - 1, this.bossMaxHp - this.items[this.activeLane].head) > 0) {
                  this.bossHp = min(this.bossHp + this.items[this.activeLane].head - this.lineHeight - 1, this.bossMaxHp - this.items[this.activeLane].head);
               }
            } else {
               // Moving down past the last entry wraps to the top and rewinds the view. Otherwise
               // the view shifts by one row once the selection leaves the visible window.
               ++this.items[this.activeLane].capacity;
               if(this.items[this.activeLane].capacity >= this.items[this.activeLane].cursor) {
                  this.items[this.activeLane].capacity = 0;
                  this.items[this.activeLane].used = 0;
               } else if(this.items[this.activeLane].capacity >= this.items[this.activeLane].used + this.items[this.activeLane].head) {
                  ++this.items[this.activeLane].used;
               }
            }
         } else if(this.wasKeyPressed(3) && !this.autoPlay) {
            if(this.items[this.activeLane].cursor == 1) {
               // Scrolling up stops at 0.
               this.bossHp = max(this.bossHp - (this.items[this.activeLane].head - this.lineHeight - 1), 0);
            } else {
               --this.items[this.activeLane].capacity;
               if(this.items[this.activeLane].capacity < 0) {
                  this.items[this.activeLane].capacity = this.items[this.activeLane].cursor - 1;
                  // Wrapping to the last entry shows the final window. With 10 entries and 4
                  // visible, the offset is 6, never negative.
                  this.items[this.activeLane].used = max(this.items[this.activeLane].cursor - this.items[this.activeLane].head, 0);
               } else if(this.items[this.activeLane].capacity < this.items[this.activeLane].used) {
                  --this.items[this.activeLane].used;
               }
            }
         }

         i = this.items[this.activeLane].capacity;
         // Entries with options cycle their value left or right, wrapping at both ends.
         if(this.items[this.activeLane].cursor > 0 && this.items[this.activeLane].entries[i].lineCount != 0) {
            if(this.isCurrentKey(7) || selectDirection != 0) {
               this.items[this.activeLane].entries[i].lineCursor++;
               if(this.items[this.activeLane].entries[i].lineCursor >= this.items[this.activeLane].entries[i].lineCount) {
                  this.items[this.activeLane].entries[i].lineCursor = 0;
               }

               j = this.activeLane;
            } else if(this.isCurrentKey(5)) {
               this.items[this.activeLane].entries[i].lineCursor--;
               if(this.items[this.activeLane].entries[i].lineCursor < 0) {
                  this.items[this.activeLane].entries[i].lineCursor = (byte)(this.items[this.activeLane].entries[i].lineCount - 1);
               }

               j = this.activeLane;
            }
         }

         // The last entry's target is where the select key leads. Target 16 means no back action,
         // and itemCount must be at least 1 here.
         if(this.isCurrentKey(keySelect) && this.items[this.activeLane].entries[this.items[this.activeLane].cursor - 1].lineLength != 16) {
            // With exitOnFinish set, leaving menu 3 resumes play in the saved exitState instead of
            // moving to another menu.
            if(this.exitOnFinish && this.activeLane == 3) {
               this.paused = true;
               this.state = 2;
               this.gameState = this.exitState;
               return;
            }

            // Menu 2 is saved before currentMenu changes, so leaving it by any path keeps its
            // settings.
            if(this.activeLane == 2) {
               this.saveState();
            }

            this.activeLane = (byte)this.items[this.activeLane].entries[this.items[this.activeLane].cursor - 1].lineLength;
            j = this.items[this.activeLane].capacity;
            // The next page starts scrolled to the top.
            this.bossHp = 0;
            return;
         }

         if(selectDirection == 0 || this.autoPlay) {
            if(this.isTimerExpired()) {
               switch(i) {
               case 0:
                  this.bonusMode = false;
                  if(this.canSubmit()) {
                     this.gameState = 26;
                  } else {
                     this.gameState = 36;
                  }

                  this.comboCount2 = 0;
               }
            }
         } else {
            this.setPieces((byte)0, (byte)1);
            // A single-entry page always leaves through entry 0's target.
            if(this.items[this.activeLane].cursor == 1) {
               this.activeLane = (byte)this.items[this.activeLane].entries[0].lineLength;
               return;
            }

            // Entries targeting 16 do not navigate. Their action comes from the per-menu switch
            // below.
            if(this.items[this.activeLane].entries[i].lineLength != 16) {
               if(this.activeLane != 3) {
                  switch(i) {
                  case 0:
                     this.startTimer(1000);
                  }
               } else if(this.exitOnFinish && this.items[this.activeLane].entries[i].lineLength == 0) {
                  this.paused = true;
                  this.state = 2;
                  this.gameState = this.exitState;
                  return;
               }

               if(this.activeLane == 2) {
                  this.saveState();
               }

               this.activeLane = (byte)this.items[this.activeLane].entries[i].lineLength;
               j = this.items[this.activeLane].capacity;
               this.bossHp = 0;
               return;
            }
         }

         switch(this.activeLane) {
         case 0:
            this.setPieces((byte)0, (byte)3);
            this.bonusMode = false;
            if(this.isTimerExpired()) {
               switch(i) {
               case 1:
                  this.loadState();
                  if(this.canSubmit()) {
                     this.gameState = 37;
                     this.comboCount2 = 0;
                  } else {
                     this.playerA.direction = -1;
                     this.resetPlayers();
                     System.out.println("RE INIT");
                     this.difficulty2 = 0;

                     // Counts cleared stages among the first 6 and flags each one in column 2 of
                     // its layout row.
                     for(int i1 = 0; i1 < 6; ++i1) {
                        if(this.stageFlags[i1]) {
                           this.layout[i1][2] = 1;
                           ++this.difficulty2;
                        }
                     }

                     this.chooseOpponent();
                     this.canFire = true;
                     System.out.println("Matches Won: " + this.difficulty2);
                     System.out.println("Required: " + difficultyLevel);
                     this.changeState((byte)3, 277);
                     return;
                  }
               }
            }

            // Full and trial menus number their entries differently. The trial menu uses index 8
            // for what the full menu uses index 9, and it has no entries 2 to 4.
            if(selectDirection != 0 && !this.autoPlay) {
               if(!this.isTrial) {
                  switch(i) {
                  case 0:
                  case 1:
                     this.startTimer(1000);
                     break;
                  case 2:
                     this.launchPortal();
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
                     this.playerB.direction = 2;
                     this.changeState((byte)6, 26913);
                     return;
                  case 9:
                     this.comboCount2 = 0;
                     this.difficulty = 9;
                     this.gameState = 43;
                     this.setPieces((byte)0, (byte)1);
                     return;
                  }
               } else {
                  switch(i) {
                  case 0:
                  case 1:
                     this.startTimer(1000);
                     break;
                  case 6:
                     this.playerB.direction = 2;
                     this.changeState((byte)6, 26913);
                     return;
                  case 8:
                     this.comboCount2 = 0;
                     this.difficulty = 9;
                     this.gameState = 43;
                     this.setPieces((byte)0, (byte)1);
                     return;
                  }
               }
            }

            if(this.isCurrentKey(keySelect)) {
               this.comboCount2 = 0;
               // Selecting here stores the highlighted index as difficulty and asks for
               // confirmation in state 43.
               this.difficulty = (byte)i;
               this.gameState = 43;
               this.setPieces((byte)0, (byte)1);
               return;
            }
            break;
         case 1:
            if(selectDirection != 0) {
               this.startTimer(1000);
            } else if(this.isTimerExpired()) {
               switch(i) {
               case 0:
                  this.bonusMode = false;
                  if(this.canSubmit()) {
                     this.gameState = 26;
                  } else {
                     this.gameState = 36;
                  }

                  this.comboCount2 = 0;
                  break;
               case 1:
                  this.bonusMode = true;
                  this.playerA.direction = -1;
                  this.changeState((byte)3, 277);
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
            this.resetFlags();
            this.saveState();
            this.playerA.direction = -1;
            this.changeState((byte)3, 277);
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
            if(this.comboCount2 == 0) {
               this.resetFlags();
               this.saveState();
               this.playerA.direction = -1;
               this.changeState((byte)3, 277);
               return;
            }

            if(this.comboCount2 == 1) {
               this.gameState = 25;
               i = 0;
            }
         } else if(this.isCurrentKey(9)) {
            // choice cycles over 0 and 1 in both directions.
            this.comboCount2 = this.comboCount2 + 1 > 1 ? 0 : this.comboCount2 + 1;
         } else if(this.isCurrentKey(3)) {
            this.comboCount2 = this.comboCount2 - 1 < 0 ? 1 : this.comboCount2 - 1;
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
            if(this.comboCount2 == 0) {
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
            this.comboCount2 = (this.comboCount2 + 1) % 2;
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
            this.comboCount2 = (this.comboCount2 + 1) % 2;
         }

         if(selectDirection != 0) {
            if(this.comboCount2 == 0) {
               // The reset runs before saveState, so the stored record holds the reset values with
               // SONYMIDLET cleared.
               this.resetFlags();
               this.resetGame();
               this.useDefaults = false;
               this.saveState();
               this.gameState = 25;
               return;
            }

            if(this.comboCount2 == 1) {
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
            this.launchPortal();
         } else if(this.isCurrentKey(keySelect)) {
            ((MIDlet)this.engine).notifyDestroyed();
         }

         // State 99 fills the screen black and centres addImage (anchor 3 is HCENTER | VCENTER).
         // Here centerY serves as the horizontal extent.
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.graphics.drawImage(this.addImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
         return;
      }

      // An empty menu draws nothing.
      if(this.items[this.activeLane].cursor == 0) {
         return;
      }

      this.setDrawColor(0, 0, 0, true);
      this.drawBox(0, 0, this.viewWidth, this.viewHeight);
      // the selected row blinks while a selection is being confirmed
      if(this.autoPlay && (this.clockTime - this.blinkStart) % 200L < 100L) {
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
         screen.graphics.drawImage(screen.imgPlayer, (screen.screenWidth - screen.imgPlayer.getWidth()) / 2, 0, 20);
         screen.imgPlayer.getWidth();
         screen.imgPlayer.getWidth();
         screen.backImage.getWidth();
         screen.graphics.setColor(1, 1, 1);
         screen.graphics.fillRect(0, screen.imgPlayer.getHeight(), screen.screenWidth, screen.screenHeight - screen.imgPlayer.getHeight());
         screen.graphics.drawImage(screen.buffer, screen.screenWidth - 88 >> 1, screen.screenHeight - 25, 0);

         // The list and text pages start at y 190.
         int rowY = 190;
         int helpPage = -1;
         int helpIndex = 0;
         switch(this.activeLane) {
         case 4:
            // drawTextWrapped returns the text height, which becomes the scroll limit BossmaxHp.
            // Subtracting bossHp from the start y scrolls the text.
            this.bossMaxHp = this.drawStringAt(this.strings[1] + "v" + version + this.strings[2], 3, 190 - this.bossHp, 3, 190, 0 + this.viewWidth - 20, 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.fontIndex, 16);
            rowY = 0 + this.viewHeight - rowHeight + 5;
            break;
         case 6:
            this.bossMaxHp = this.drawStringAt(this.strings[7], 3, 190 - this.bossHp, 3, 190, 0 + this.viewWidth - 15 - (charWidth << 1), 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.fontIndex, 16);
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
            this.bossMaxHp = this.drawStringAt(this.characterNames2[helpIndex], 3, rowY - this.bossHp, 3, rowY, 0 + this.viewWidth - 15, 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.fontIndex, 16);
            rowY = 0 + this.viewHeight - (this.lineHeight + 5 << 1) + 5;
         }

         // A negative visibleCount means this menu has not been measured yet, so its view starts
         // at the top.
         if(this.items[this.activeLane].head < 0) {
            this.items[this.activeLane].used = 0;
         }

         int maxLabelWidth = 0;

         // All plain labels start at one x, so the widest one sets the centred left edge.
         for(int k = 0; k < this.items[this.activeLane].cursor; ++k) {
            if(this.measureChars(this.items[this.activeLane].entries[k].chars, this.fontIndex, 16) > maxLabelWidth) {
               maxLabelWidth = this.measureChars(this.items[this.activeLane].entries[k].chars, this.fontIndex, 16);
            }
         }

         for(j = this.items[this.activeLane].used; j < this.items[this.activeLane].cursor; ++j) {
            if(this.items[this.activeLane].entries[j].lineCount > 0) {
               if(j == i) {
                  this.setDrawColor(64, 96, 96, true);
                  this.drawBox(0, rowY - 2, this.viewWidth - 13, this.lineHeight + 4);
               }

               this.drawCharsTerm(this.items[this.activeLane].entries[j].chars, 3, rowY, this.fontIndex, 16);
               this.drawCharsTerm(this.items[this.activeLane].entries[j].lines[this.items[this.activeLane].entries[j].lineCursor], 0 + this.viewWidth - 15, rowY, this.fontIndex, 64);
               // Any option row moves the scroll bar to the right edge.
               h = 0;
            } else {
               if(j == i || this.items[this.activeLane].cursor == 1) {
                  this.drawGlyph('{', 0 + this.viewWidth / 2 - maxLabelWidth / 2 - this.charSpacing - 2, rowY, this.fontIndex);
               }

               if(this.activeLane == 0 && j == 2) {
                  this.drawCharsNullTerm(this.items[this.activeLane].entries[j].chars, 0 + this.viewWidth / 2 - maxLabelWidth / 2, rowY, this.fontIndex, 16, 16711680);
                  this.drawCharsTerm(this.items[this.activeLane].entries[j].chars, 0 + this.viewWidth / 2 - maxLabelWidth / 2, rowY, this.fontIndex, 16);
               } else {
                  this.drawCharsTerm(this.items[this.activeLane].entries[j].chars, 0 + this.viewWidth / 2 - maxLabelWidth / 2, rowY, this.fontIndex, 16);
               }
            }

            rowY += this.lineHeight + 5;
            // Rows stop before they reach the bottom band. The break leaves j at the last drawn
            // row.
            if(rowY > 0 + this.viewHeight - this.lineHeight * 3 - 5) {
               break;
            }
         }

         if(this.items[this.activeLane].head < 0) {
            if(this.items[this.activeLane].cursor == 1) {
               // Measured once per menu and cached. A text page stores its visible height in
               // pixels, rounded down to whole lines of lineHeight + 1. With viewHeight 320,
               // rowHeight 30 and lineHeight 10, that is 100 / 11 * 11 = 99.
               this.items[this.activeLane].head = (0 + this.viewHeight - rowHeight - 190) / (this.lineHeight + 1) * (this.lineHeight + 1);
            } else {
               // A list stores the count of rows that fit. If the loop ran out instead of
               // breaking, this is itemCount + 1.
               this.items[this.activeLane].head = j + 1;
            }
         }

         if(this.items[this.activeLane].cursor == 1) {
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
         if(this.items[this.activeLane].cursor == 1) {
            // The thumb sits at a proportional offset inside barHeight - 12. The range is forced
            // to at least 1 to avoid dividing by zero. With bossHp 50, range 100 and barHeight
            // 112, it is drawn at y 191 + 50 * 100 / 100 = 241.
            int range = this.bossMaxHp - this.items[this.activeLane].head;
            if(range == 0) {
               range = 1;
            }

            this.drawImageRegion(4, barX - 5, 191 + this.bossHp * (barHeight - 12) / range, 11, 12, 0, 20, 0);
         } else if(i >= 0) {
            // For lists the thumb follows the selected index rather than the view offset. While
            // the row is blinked off (i is -1), no thumb is drawn.
            int range = this.items[this.activeLane].cursor - 1;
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
            this.setPieces((byte)0, (byte)1);
            this.drawMenuItem(3);
         } else if(this.gameState == 43) {
            this.setPieces((byte)0, (byte)1);
            this.drawMenuItem(6);
         } else if(this.gameState == 96) {
            this.setPieces((byte)0, (byte)1);
            this.drawMenuItem(9);
         }

         // The cheat screen is painted over the whole view and ends the frame.
         if(this.gameState == 97) {
            this.setDrawColor(0, 0, 0, true);
            this.drawBox(0, 0, this.viewWidth, this.viewHeight);
            this.drawTrimmedStringSimple("FILTHY CHEAT", this.screenWidth / 2, 0 + this.lineHeight + 2, this.fontIndex, 32);
            int gap = this.lineHeight + 2 << 1;
            this.drawGlyph('{', 10, 0 + this.lineHeight + 2 + gap + this.cheatCursor * this.lineHeight, this.fontIndex);
            this.drawTrimmedStringSimple("INVINCIBLE : " + (this.invincible?"ON":"OFF"), this.screenWidth / 2, 0 + this.lineHeight + 2 + gap, this.fontIndex, 32);
            this.drawTrimmedStringSimple("1HitKO : " + (this.oneHitKo?"ON":"OFF"), this.screenWidth / 2, 0 + (this.lineHeight << 1) + 2 + gap, this.fontIndex, 32);
            this.drawTrimmedStringSimple("No charge time : " + (this.noChargeTime?"ON":"OFF"), this.screenWidth / 2, 0 + this.lineHeight * 3 + 2 + gap, this.fontIndex, 32);
            this.drawStringAt("Press the 1 Key before selecting character to skip to bison", 3, 0 + this.lineHeight + 2 + gap + (this.cheatCount + 2) * this.lineHeight, 3, 3, 0 + this.viewWidth - 15, 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.fontIndex, 16);
            return;
         }

         return;
      }

      // charIndex advances every frame and drives the scrolling text.
      ++this.charIndex;
      this.drawScrollingText(this.strings[17], this.centerX, 2, this.screenWidth, this.fontIndex, this.charIndex, this.centerX, 0, 32);
      int textHeight = this.drawStringAt(this.strings[42], 3, 3 + (this.lineHeight << 1), 3, 3, 0 + this.viewWidth - 15, 0 + this.viewHeight - (this.lineHeight + 5 << 1), this.fontIndex, 16);
      // The status line goes one line below the wrapped text, whose height is rounded down to
      // whole lines. With lineHeight 10 and textHeight 47: 3 + 20 + 40 + 10 = 73.
      int urlY = 3 + (this.lineHeight << 1) + this.lineHeight * (textHeight / this.lineHeight) + this.lineHeight;

      try {
         // Any exception while drawing the status line is logged, and the frame still ends
         // normally.
         this.drawScrollingText(this.statusText, this.centerX, urlY + 2, this.screenWidth, this.fontIndex, this.charIndex, this.centerX, 0, 32);
         return;
      } catch (Exception e) {
         System.out.println("GMG Url Error: " + e);
         return;
      }
   }

    /**
     * Handles one frame of the current screen. Most cases return on their own. Only 47, while
     * gameState is still 47, and 49 fall through to the drawMenu call at the end; 48 calls
     * drawMenu itself.
     */
    private void updateState2() {
        this.needsRedraw = false;
        // OK is ACTION_DEATH, keyFire or key 6, so every screen below accepts any of them.
        boolean okPressed = isCurrentKey(ACTION_DEATH) || isCurrentKey(keyFire) || isCurrentKey(6);
        boolean cancelPressed = isCurrentKey(keySelect);
        // Zero means no start time yet. The first frame records the clock, so the 3000 wait in
        // state 47 counts from here.
        if (this.blinkStart == 0) {
            this.blinkStart = this.clockTime;
        }
        switch (this.gameState) {
            case 31:
                setDrawColor(0, 0, 0, true);
                drawBox(0, 0, this.viewWidth, this.viewHeight);
                // Pulse the fade level up and down between 0 and 255
                if (this.fadingIn) {
                    // With steps of 10, the fade goes from 0 to 255 in 26 frames (260 is clamped
                    // to 255), and then back down.
                    this.damageDealt += 10;
                    if (this.damageDealt >= 255) {
                        this.damageDealt = 255;
                        this.fadingIn = false;
                    }
                } else {
                    this.damageDealt -= 10;
                    if (this.damageDealt <= 0) {
                        this.damageDealt = 0;
                        this.fadingIn = true;
                        // Faded out: the logo is freed and the main menu follows.
                        this.splashImage = null;
                        System.gc();
                        changeState((byte) 1, 25);
                    }
                }
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.splashImage != null) {
                    System.gc();
                    int[] pixels = this.damageTable;
                    int fadeLevel = this.damageDealt;
                    // Apply the fade level as the alpha channel of every pixel
                    for (int i = 0; i < pixels.length; i++) {
                        int alpha = 0;
                        int rgb = pixels[i] & 0xffffff;
                        if (-1 == rgb) {
                            alpha = 0;
                        } else if (-1 == rgb) {
                            alpha = 255;
                        } else if (fadeLevel > 0) {
                            alpha = fadeLevel;
                        }
                        // Alpha goes in the top byte. For example, rgb 0x123456 with alpha 128
                        // becomes 0x80123456.
                        pixels[i] = rgb + (alpha << 24);
                    }
                    this.graphics.drawImage(Image.createRGBImage(this.damageTable, this.splashImage.getWidth(), this.splashImage.getHeight(), true), (this.screenWidth - this.splashImage.getWidth()) / 2, (this.screenHeight - this.splashImage.getHeight()) / 2, 20);
                }
                // The baseline sits one and a half font heights above the bottom edge. With a
                // height of 8, that is screenHeight - 12.
                drawCharsTerm(new StringBuffer().append('v').append(version).toString().toCharArray(), this.centerX, (this.screenHeight - fontCharHeights[this.fontIndex]) - (fontCharHeights[this.fontIndex] >> 1), this.fontIndex, 32);
                if (cancelPressed) {
                    stop(true);
                    return;
                }
                return;
            case 32:
                this.exitOnFinish = false;
                if (okPressed || isCurrentKey(keyFire)) {
                    changeState((byte) 1, 25);
                    return;
                }
                setPieces((byte) 0, (byte) -1);
                setDrawColor(0, 0, 0, true);
                drawBox(0, 0, this.viewWidth, this.viewHeight);
                drawTrimmedStringSimple(this.strings[84], this.centerX, this.viewHeight / 4 - this.lineHeight / 2, this.fontIndex, 32);
                // The logo loads on the first frame and is drawn from the next frame on. If
                // loading fails, the error is printed and the load is tried again every frame,
                // because the field stays null.
                if (this.splashImage == null) {
                    try {
                        this.splashImage = Image.createImage("/0/capcom_logo.png");
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error creating Image: ").append(e).toString());
                    }
                } else {
                    this.graphics.drawImage(this.splashImage, (this.screenWidth - this.splashImage.getWidth()) / 2, (this.screenHeight - this.splashImage.getHeight()) / 2, 20);
                }
                drawTrimmedStringSimple(this.strings[85], this.centerX, this.viewHeight * 3 / 4, this.fontIndex, 32);
                drawTrimmedStringSimple(this.strings[86], this.centerX, (this.viewHeight * 3 / 4) + this.lineHeight + 1, this.fontIndex, 32);
                return;
            case 38:
                setPieces((byte) 0, (byte) 1);
                // fadeStep 0 to 4 picks a row of highScoreNames to edit. 5 shows only the info
                // screen with no name entry.
                if (this.fadeStep != 5) {
                    if (okPressed | isCurrentKey(6)) {
                        // The cursor covers letters 0 to 2, and 3 is the confirm mark. OK on the
                        // mark saves and leaves the screen.
                        if (this.comboCount2 == 3) {
                            resetFlags();
                            saveState();
                            changeState((byte) 1, 25);
                            return;
                        }
                        // The cursor is capped at 3, the last slot of the 4-char row. Moving onto
                        // a blank slot fills it with 'A'.
                        this.comboCount2 = min(this.comboCount2 + 1, 3);
                        if (this.highScoreNames[this.fadeStep][this.comboCount2] == ' ') {
                            this.highScoreNames[this.fadeStep][this.comboCount2] = 'A';
                        }
                    }
                    if (this.comboCount2 < 3) {
                        if (isCurrentKey(9)) {
                            // Up cycles A to Z and wraps Z back to A. Any character that is not a
                            // letter becomes 'A'.
                            if (this.highScoreNames[this.fadeStep][this.comboCount2] >= 'Z' || this.highScoreNames[this.fadeStep][this.comboCount2] < 'A') {
                                this.highScoreNames[this.fadeStep][this.comboCount2] = 'A';
                            } else {
                                this.highScoreNames[this.fadeStep][this.comboCount2]++;
                            }
                        }
                        if (isCurrentKey(3)) {
                            // Down cycles the other way, wrapping A to Z. Non-letters become 'Z'.
                            if (this.highScoreNames[this.fadeStep][this.comboCount2] <= 'A' || this.highScoreNames[this.fadeStep][this.comboCount2] > 'Z') {
                                this.highScoreNames[this.fadeStep][this.comboCount2] = 'Z';
                            } else {
                                this.highScoreNames[this.fadeStep][this.comboCount2]--;
                            }
                        }
                    }
                    if (isCurrentKey(7)) {
                        System.out.println("PROCEED");
                        this.comboCount2 = min(this.comboCount2 + 1, 3);
                        if (this.highScoreNames[this.fadeStep][this.comboCount2] == ' ') {
                            this.highScoreNames[this.fadeStep][this.comboCount2] = 'A';
                        }
                    }
                    if (isCurrentKey(5)) {
                        this.comboCount2 = max(this.comboCount2 - 1, 0);
                    }
                    if (isCurrentKey(keySelect)) {
                        // Back blanks letter 1 or 2 and moves the cursor left. Letter 0 is never
                        // blanked, so a name always has its first letter.
                        if (this.comboCount2 == 1 || this.comboCount2 == 2) {
                            this.highScoreNames[this.fadeStep][this.comboCount2] = ' ';
                        }
                        this.comboCount2 = max(this.comboCount2 - 1, 0);
                    }
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, this.viewWidth, this.viewHeight);
                    // The header for the chosen row comes from strings 63 to 67. Any other value
                    // leaves the buffer as it was.
                    switch (this.fadeStep) {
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
                    drawCharsTerm(this.textBuffer, 10, 10, this.fontIndex, 16);
                    // The letter under the cursor blinks
                    if (this.comboCount2 != 0 || this.gameTime % 200 < 100) {
                        // The letters sit at glyph cells 4, 5 and 6 after x = 10. With charSpacing
                        // 5 they are at x = 34, 40 and 46, and ']' at 52.
                        drawGlyph(this.highScoreNames[this.fadeStep][0], 10 + ((this.charSpacing + 1) << 2), 10, this.fontIndex);
                    }
                    if (this.comboCount2 != 1 || this.gameTime % 200 < 100) {
                        drawGlyph(this.highScoreNames[this.fadeStep][1], 10 + ((this.charSpacing + 1) * 5), 10, this.fontIndex);
                    }
                    if (this.comboCount2 != 2 || this.gameTime % 200 < 100) {
                        drawGlyph(this.highScoreNames[this.fadeStep][2], 10 + ((this.charSpacing + 1) * 6), 10, this.fontIndex);
                    }
                    // The confirm mark shows only while the cursor is on it, and then it blinks.
                    if (this.comboCount2 == 3 && this.gameTime % 200 < 100) {
                        drawGlyph(']', 10 + ((this.charSpacing + 1) * 7), 10, this.fontIndex);
                    }
                } else {
                    if (okPressed || isCurrentKey(keySelect)) {
                        changeState((byte) 1, 25);
                        this.exitOnFinish = false;
                        return;
                    }
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, this.viewWidth, this.viewHeight);
                }
                // images[14] must be loaded here because the drawImageRegion call below reads its
                // width and height.
                if (this.images[14] == null) {
                    loadImage(14, "capcom_logo");
                }
                drawTrimmedStringSimple(this.strings[87], this.centerX, this.viewHeight / 4 - this.lineHeight / 2, this.fontIndex, 32);
                drawTrimmedStringSimple(this.strings[84], this.centerX, (this.screenHeight / 2) - this.lineHeight - 1, this.fontIndex, 32);
                drawImageRegion(14, (this.screenWidth / 2) - (this.images[14].getWidth() / 2), (this.screenHeight / 2) + 1, this.images[14].getWidth(), this.images[14].getHeight(), 0, 0, 0);
                drawStringAt(this.strings[88], this.centerX, this.viewHeight * 3 / 4, 10, 0, this.viewWidth - 10, this.screenHeight, this.fontIndex, 32);
                this.activeLane = 0;
                this.exitOnFinish = false;
                this.currentInput = 0;
                this.currentKey = 0;
                return;
            case 42:
                changeState((byte) 4, 31);
                return;
            case 47:
                // If the last check is within ServerChecker.ticks, it counts as confirmed without
                // asking again.
                if (System.currentTimeMillis() - ServerChecker.lastCheckTime <= ServerChecker.ticks) {
                    ServerChecker.active = true;
                    changeState((byte) 4, 42);
                    return;
                }
                if (isCurrentKey(bottomLimit) || isCurrentKey(keySelect)) {
                    stop(true);
                }
                this.bossHp = 0;
                this.bossMaxHp = 0;
                if (ServerChecker.active) {
                    // Once confirmed, the screen moves on after 3000 clock units or on OK.
                    if (this.clockTime - this.blinkStart > 3000 || okPressed) {
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, this.screenWidth, this.screenHeight);
                        changeState((byte) 4, 42);
                        return;
                    }
                } else {
                    // Starts a check, passing this screen for both callback roles.
                    ServerChecker.checkServer(this, this, loadName, carrierDeviceId, false);
                }
                // checkServer can change gameState. The menu is drawn only if the state is still
                // 47.
                if (this.gameState != 47) {
                    return;
                }
                break;
            case 48:
                // State 48 only blanks the screen and moves on until ServerChecker.stopped is set.
                if (!ServerChecker.stopped) {
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, this.screenWidth, this.screenHeight);
                    changeState((byte) 1, 25);
                    return;
                }
                if (okPressed || isCurrentKey(bottomLimit) || isCurrentKey(keySelect)) {
                    stop(true);
                }
                if (isCurrentKey(9)) {
                    // Each press scrolls by 4. The cap is text height minus visible height, and
                    // never below 0. For example, screenHeight 208 and lineHeight 8 give 159
                    // visible; 300 of text then caps the scroll at 141.
                    this.bossHp = min(this.bossHp + 4, max(this.bossMaxHp - ((this.screenHeight - (this.lineHeight << 2)) - 17), 0));
                } else if (isCurrentKey(3)) {
                    this.bossHp = max(this.bossHp - 4, 0);
                }
                drawMenu();
                return;
            case 49:
                if (okPressed || isCurrentKey(bottomLimit) || isCurrentKey(keySelect)) {
                    stop(true);
                }
                if (isCurrentKey(9)) {
                    this.bossHp = min(this.bossHp + 4, max(this.bossMaxHp - ((this.screenHeight - (this.lineHeight << 2)) - 17), 0));
                } else if (isCurrentKey(3)) {
                    this.bossHp = max(this.bossHp - 4, 0);
                }
                break;
            default:
                return;
        }
        drawMenu();
    }

    /**
     * Returns false if platformRequest throws, unless emulated, which always reports success.
     */
    private boolean openUrl(String url) {
        boolean opened = true;
        try {
            this.engine.platformRequest(url);
        } catch (Exception e) {
            opened = false;
        }
        if (emulated) {
            opened = true;
        }
        return opened;
    }

    private void launchPortal() {
        // The platform request runs on its own thread.
        new PlatformRequestThread(this).start();
    }

    /**
     * Copies text and zero-fills the rest of target, so old characters never show after a shorter
     * string. Text longer than target throws an IndexOutOfBoundsException.
     */
    private static void copyString(char[] target, String text) {
        System.arraycopy(text.toCharArray(), 0, target, 0, text.length());
        for (int i = text.length(); i < target.length; i++) {
            target[i] = 0;
        }
    }

    final void drawMenu() {
        setDrawColor(0, 0, 0, true);
        drawBox(0, 0, this.screenWidth, this.screenHeight);
        drawTrimmedStringSimple("SUBSCRIPTION", this.centerX, 4, this.fontIndex, 32);
        int listY = 4 + (this.lineHeight + 1);
        drawTrimmedStringSimple("STATUS", this.centerX, listY, this.fontIndex, 32);
        listY += this.lineHeight + 4;
        if (isCurrentKey(bottomLimit) || isCurrentKey(keySelect)) {
            stop(true);
        }
        int boxX;
        int boxY;
        switch (this.gameState) {
            case 47:
                // The box fits 13 glyphs, the length of "CONFIRMING...", plus 10 pixels of
                // padding.
                int boxW = ((this.charSpacing + 1) * 13) + 10;
                int boxH = this.lineHeight + 10;
                boxX = this.centerX - (boxW / 2);
                boxY = this.centerY - (boxH / 2);
                drawPanel(boxX, boxY, boxW, boxH, true, 0);
                if (ServerChecker.active) {
                    drawTrimmedStringSimple("CONFIRMED!", this.centerX, this.centerY - (this.lineHeight / 2), this.fontIndex, 32);
                } else {
                    drawTrimmedStringSimple("CONFIRMING...", this.centerX, this.centerY - (this.lineHeight / 2), this.fontIndex, 32);
                }
                drawPieces();
                flushGraphics();
                break;
            case 48:
            case 49:
                setPieces((byte) 0, (byte) 1);
                if (this.gameState == 48) {
                    // The returned text height goes into bossMaxHp, which is the scroll limit used
                    // in updateState2. The start y is moved up by the scroll offset bossHp.
                    this.bossMaxHp = drawWrappedChars(alphabet, 0, 3, listY - this.bossHp, listY, this.screenWidth - 14, this.screenHeight - (this.lineHeight + 8), this.fontIndex, 16);
                } else {
                    this.bossMaxHp = drawWrappedChars(cancelledText, 0, 3, listY - this.bossHp, listY, this.screenWidth - 14, this.screenHeight - (this.lineHeight + 8), this.fontIndex, 16);
                }
                // This visible height must match the formula in the scroll caps in updateState2.
                int scrollTrackH = this.screenHeight - (((this.lineHeight << 2) + 17));
                // Scroll bar only when the text is taller than the visible area
                if (this.bossMaxHp > scrollTrackH) {
                    boxX = this.screenWidth - 6;
                    boxY = listY;
                    drawPanel(boxX, boxY, 1, scrollTrackH, true, 0);
                    // The thumb is 12 high, so it moves over track - 12. At full scroll (141 of
                    // 141, track 159), it sits at listY + 147. The divisor is positive because
                    // this runs only when bossMaxHp exceeds the track.
                    drawImageRegion(4, (this.screenWidth - 6) - 5, listY + ((this.bossHp * (scrollTrackH - 12)) / (this.bossMaxHp - scrollTrackH)), 11, 12, 0, 20, 0);
                }
                listY = this.screenHeight - this.lineHeight - 4;
                drawGlyph('{', (this.centerX - ((this.charSpacing + 1) << 2)) - 2, listY, this.fontIndex);
                drawTrimmedStringSimple("DONE", this.centerX - ((this.charSpacing + 1) * 3), listY, this.fontIndex, 16);
                break;
            default:
                break;
        }
    }

    /**
     * Indexes 0 and 1 have fixed names. Other indexes show as "PLACEHOLDER n" with n starting at
     * 1. An aiEnabled value of 0 shows OFF and any other value shows ON. The index must be within
     * aiEnabled.
     */
    private static String getOptionLabel(byte index) {
        String name;
        switch (index) {
            case 0:
                name = new StringBuffer().append("ENEMY AI ").append(aiEnabled[index] == 0 ? "OFF" : "ON").toString();
                break;
            case 1:
                name = new StringBuffer().append("ROUND TIMER ").append(aiEnabled[index] == 0 ? "OFF" : "ON").toString();
                break;
            default:
                name = new StringBuffer().append("PLACEHOLDER ").append(index + 1).append(" ").append(aiEnabled[index] == 0 ? "OFF" : "ON").toString();
                break;
        }
        return name;
    }

    /**
     * All four reset methods do the same thing: they restore state to defaultMode.
     */
    public final void resetModeOne() {
        this.state = this.defaultMode;
    }

    public final void resetModeTwo() {
        this.state = this.defaultMode;
    }

    public final void resetModeThree() {
        this.state = this.defaultMode;
    }

    public final void resetModeFour() {
        this.state = this.defaultMode;
    }

    /**
     * Both fonts are complete once loadFont has run for each; nothing is left to load here.
     */
    private void loadFonts() {
    }

    /**
     * Nothing left to reset on the select screen.
     */
    private void resetCounters() {
    }

    /**
     * The fighters' screen positions are already set from their world positions.
     */
    private void recomputeLayout() {
    }
}
