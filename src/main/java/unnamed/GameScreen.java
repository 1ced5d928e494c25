package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Canvas for the game screen that also implements Runnable, so the same object can be handed to a
 * Thread and run its own loop.
 */
public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {
   private static String version = "v1.0.0";
   private static int keyLeft;
   private static int keyRight;
   private static int bestScore;
   private static int keyDown;
   private static int frameCounter;
   private static int elapsedTicks2;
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
   private static byte charHeight = (byte) font.getHeight();
   /**
    * These arrays copy charWidth and charHeight when the class loads. A later change to font does
    * not update them.
    */
   private static byte[] charCellSpec = {3, 9, 6, charWidth};
   private static byte[] lineCellSpec = {5, 8, 7, charHeight};
   /**
    * Same contents as lineCellSpec, but a separate array, so writing one leaves the other
    * unchanged.
    */
   private static byte[] lineCellSpecAlt = {5, 8, 7, charHeight};
   private static byte[] flags;
   private static short[] fontOffsets;
   private static short[][] tileMap;
   /**
    * Six entries, the same length as comboCounts and indexToSlot.
    */
   private String[] fighterNames = {"\u9686", "\u6625\u4e3d", "\u7eb3\u4ec0", "\u80af", "\u6c99\u76d6\u7279", "\u8c6a\u9b3c"};
   private static char[][] charTables;
   private static int[] durations;
   private static byte[] spriteFlags;
   private static byte[][] frameData;
   private static short[][] frameOffsets;
   private static byte[][] hitData;
   private static int[][] moveData;
   private static int[] moveLengths;
   private static int[][] attackData;
   private static int[][] defenseData;
   private static int[] stageData;
   private static short[][] clipRects;
   private static int[][] animationData;
   private static short[][][] frameParts;
   private static short[] partX;
   private static short[] partY;
   private static short[] partIds;

   SSF2 engine;
   private Graphics graphics;
   private int[] comboCounts = new int[6];
   private int[] indexToSlot = new int[6];
   /**
    * Holds at most 20 effects. The array is never enlarged here.
    */
   private Projectile[] effects = new Projectile[20];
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
   private boolean[] buttonHeld = new boolean[3];
   private boolean comboActive;
   private Image backBuffer;
   private boolean loaded;
   private Runtime runtime = Runtime.getRuntime();
   private Random random = new Random();
   private boolean running;
   private boolean paused;
   private boolean isRecording;
   private byte state;
   private byte phase;
   private byte fontIndex;
   private byte charSpacing;
   private byte fontHeight;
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
   MenuPanel[] items;
   private byte activeLane;
   private RecordStore recordStore;
   private byte[] recordBuffer;
   private boolean needsRedraw;
   private Image[] images = new Image[20];
   private boolean filled;
   private boolean autoPlay;
   private long blinkStart;
   private boolean[] achieved;
   private boolean[] enabledSlots;
   private int comboCount2;
   private byte difficulty;
   /**
    * The fighters receive this while field initializers are still running, before the constructor
    * body. Fields declared below, such as highScores, are still null or zero at that point.
    */
   private Fighter playerA = new Fighter(this);
   private Fighter playerB = new Fighter(this);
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
   private boolean exitRequested;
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
   private byte optionIndex = 0;
   private byte optionCount = 3;
   private boolean bossDefeated = false;
   private boolean levelCleared = false;
   private boolean gameSaved = false;
   private static BitmapFont imageBank;
   private SoundPlayer mediaPlayer;
   private Image backgroundTile;
   private Image imgPlayer;
   private Image backImage;
   private Image splashImage;
   private Image[] frameImages;
   private Image imgLogo;
   private Image overlayImage;
   private int gaugeFrame;
   private boolean bonusActive;
   private int bonusTimer;
   private byte difficulty2;
   private boolean canFire;
   private Dialog audioMenu;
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
   private byte explosionType;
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
   private Image splashImage2;
   private int[] damageTable;
   private int damageDealt;
   private boolean fadingIn;
   private Image addImage;
   private static char[] alphabet;
   private static char[] cancelledText;
   private SpinnerMenu menu;
   private String[] menuItems;
   private static byte[] byteLookup;
   private byte defaultMode;
}
