package unnamed;

/**
 * Constructor ignores its argument; every counter starts at zero and forced false.
 */
public final class Metrics {
	int x;
	int y;
	int action;
	int state;
	int deaths;
	int streak;
	int targetX;
	byte facing;
	int timer;
	int screenX;
	boolean forced;

	public Metrics(GameScreen inst) {

	}
}
