package unnamed;

/**
 * One achievement: enabled once unlocked; description holds the time it was unlocked.
 */
public final class ScoreRecord {
	public boolean enabled;
	public String title;
	public int count;
	public String subtitle;
	public String description;
}
