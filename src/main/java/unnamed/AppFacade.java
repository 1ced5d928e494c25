/*
 * Static entry points that pass MIDlet lifecycle calls, flag checks, alerts, screen bounds and
 * score uploads straight to GameState, and read or write its midlet, paused and pendingState
 * fields directly. No state is kept in this class.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public  final class AppFacade {

	public static void startApp(final MIDlet midlet) {
		GameState.startApp(midlet);
	}

	public static void destroyApp(final MIDlet midlet) {
		GameState.destroyApp(midlet);
	}

	public static boolean isFlagSet(final int flag) {
		return GameState.isFlagSet(flag);
	}

	public static void reset() {
		GameState.reset();
	}
	
	public static void showAlert(String title, int code, String alert, String bullet, String text) {
		GameState.showAlert(title, code, alert, bullet,
		                    text);
	}

	public static void setBounds(int width, int height) {
		GameState.setBounds(width, height);
	}
	
	public static boolean isLoaded() {
		// The game counts as loaded once GameState.midlet is non-null.
		return GameState.midlet != null ? true : false;
	}
	
	public static void setPaused(final boolean value) {
		GameState.paused = value;
	}

	/** Shows the community's page of this state number (GameState.GAME_LIST: the game list) on the next tick. */
	public static void showPage(int state) {
		// reset runs before pendingState is written, so the requested state is stored last.
		// GameState.instance must already exist, or this line throws NullPointerException.
		GameState.reset();
		GameState.instance.pendingState = state;
	}

	public static boolean uploadScore(int score) {
		return GameState.uploadScore(score);
	}

}
