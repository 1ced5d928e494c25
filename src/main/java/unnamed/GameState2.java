/*
 * Holds the fields for one game round: scores, lives, speeds, positions, many boolean options and
 * several tile maps, all left at Java defaults unless set below. The constructor builds a
 * MergeSorter and a Metrics from the given screen and gives the cells and history arrays three
 * entries each.
 */
package unnamed;

public final class GameState2 {
	boolean isRunning = false;
	boolean isOver = false;
	int tickCount = 0;
	int scoreDelta = 0;
	int lives;
	int levelCount;
	byte mode;
	boolean isPlaying;
	int speed;
	int maxSpeed;
	int roundCounter;
	int pauseTicks;
	int stage;
	byte direction;
	byte turnState;
	byte lastInput;
	int timeLeft;
	int ballX;
	byte phase;
	int paddleX;
	int paddleY;
	byte hits;
	byte misses;
	int cursorX;
	int cursorY;
	MergeSorter stats;
	Metrics metrics;
	Log[] cells;
	int cellCount;
	byte level;
	GameState2 parent;
	long seed;
	int gridSize;
	long startTime;
	int[] history;
	boolean soundOn;
	boolean vibrateOn;
	boolean showHelp;
	boolean fullscreen;
	boolean invert;
	boolean muted;
	boolean debugMode;
	boolean loopEnabled;
	boolean paused;
	boolean replay;
	boolean snapOn;
	boolean gridOn;
	boolean scrollOn;
	boolean wrapOn;
	boolean hintOn;
	boolean pulseOn;
	boolean trailOn;
	boolean attacked;
	int rowIndex;
	int colIndex;
	long lastTick;
	byte kind;
	boolean ready;
	short[][] tileMapA;
	short[][] tileMapB;
	short[][] tileMapC;
	short[][] tileMapD;
	short[][] tileMapE;
	byte[][] rawMap;

	public GameState2(GameScreen inst) {
		stats = new MergeSorter(inst);
		metrics = new Metrics(inst);
		// Only the array is created here; its three Log slots start out null.
		cells = new Log[3];
		history = new int[3];
	}

}
