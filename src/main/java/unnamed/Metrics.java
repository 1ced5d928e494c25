package unnamed;

/**
 * Constructor ignores its argument; every counter starts at zero and unlocked false.
 */
public final class Metrics {
	int level;
	int xp;
	int gold;
	int kills;
	int deaths;
	int streak;
	int bestStreak;
	byte rank;
	int bonus;
	boolean unlocked = false;

	public Metrics(GameScreen inst) {

	}
}
