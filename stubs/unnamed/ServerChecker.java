package unnamed;

/**
 * Stand-in for the carrier's subscription check (MRC), outside code that GameScreen calls when the
 * JAD enables it. It never confirms a subscription: active stays false and lastCheckTime 0.
 * ticks and timeoutMs are the check and lock periods in ms, read from the JAD by GameScreen;
 * lastCheckTime is kept in the game's record store.
 */
public final class ServerChecker {
	static int ticks;
	static int timeoutMs;
	static long lastCheckTime;
	static boolean active;
	static boolean stopped;

	static void checkServer(Controllable2 screen, Controllable2 listener, String appId, String deviceId, boolean retry) {
	}
}
