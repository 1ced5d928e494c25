package unnamed;

/**
 * Debug print, and one of the three hit-spark particles of a fighter (GameState2.cells): frame is
 * the animation frame (127 when idle), shown from startTime at x, y; accum is the height and step
 * its vertical speed.
 */
public final class Log {
	int frame;
	long startTime;
	int x;
	int y;
	int accum;
	int step;

	public Log(GameScreen inst) {
	}

	static void log(String text) {
		System.out.println(text);
	}

	static void write(String text) {
		log(text);
	}
}
