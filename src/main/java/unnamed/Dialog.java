package unnamed;

import javax.microedition.lcdui.Graphics;

import engine.base.GameCanvas2;

/**
 * The community inside the game. While GameScreen is in its state 10 it hands this the raw keys
 * and each frame's update and paint; this plays for GameState, reached through AppFacade, the part
 * GameCanvas2 plays under MainMidlet. Modes: 0 the community from the page state set before (0:
 * the main page), 1 the featured game list, 2 the game's score sent for the signed-in player, with
 * the outcome shown over the community as in mode 0. Where the community is left (GameState.leave)
 * control goes back to the game.
 */
public final class Dialog implements Runnable {
	private int width;
	private int height;
	private SSF2 midlet;
	private Controllable2 game;
	/** Never shown: it turns the keys into the community's codes and ticks and paints GameState. */
	private GameCanvas2 canvas = new GameCanvas2();
	private byte page;
	private byte mode;
	private int score;

	/**
	 * The soft key codes are the host's, handed to GameCanvas2 so its key mapping matches the host
	 * canvas.
	 */
	public Dialog(int width, int height, int leftSoftKey, int rightSoftKey, boolean option, SSF2 midlet, Controllable2 game) {
		this.width = width;
		this.height = height;
		this.midlet = midlet;
		this.game = game;
		GameCanvas2.softKeyLeft = leftSoftKey;
		GameCanvas2.softKeyRight = rightSoftKey;
	}

	public void markPressed(int keyCode) {
		canvas.keyPressed(keyCode);
	}

	public void markReleased(int keyCode) {
		canvas.keyReleased(keyCode);
	}

	public void update() {
		canvas.step();
	}

	public void paint(Graphics g) {
		canvas.paint(g);
		// Resets the clip to the full area, so the host's painting after this is not cut by a clip
		// the community left behind.
		g.setClip(0, 0, width, height);
	}

	public void setScore(int score) {
		this.score = score;
	}

	/** The community's page state that modes 0 and 2 open. */
	public void setState(byte state) {
		page = state;
	}

	public void setCursor(byte cursor) {
		setState(cursor);
	}

	public void setSelection(byte mode) {
		open(mode);
	}

	/**
	 * Bounds are set before startApp so the first page is built at the host's size. GameState.host
	 * is set on every open, so GameState.leave comes back here rather than ending the MIDlet.
	 */
	public void open(byte mode) {
		this.mode = mode;
		AppFacade.setBounds(width, height);
		if (!AppFacade.isLoaded()) {
			AppFacade.startApp(midlet);
		}
		AppFacade.setPaused(false);
		GameState.host = this;
		AppFacade.showPage(mode == 1 ? GameState.GAME_LIST : page);
		if (mode == 2) {
			// The upload waits on HTTP, so it runs on its own thread while the page shows.
			new Thread(this).start();
		}
	}

	/** Mode 2: sends the score, off the game's thread, and shows the outcome. */
	public void run() {
		AppFacade.showAlert(null, 0, null, null, AppFacade.uploadScore(score) ? "积分上传成功" : GameState.errorMessage);
	}

	/** The community is left: it pauses and the game takes over again. */
	void leave() {
		// Paused first, so GameState.update stops before the game resumes. Any mode other than 0
		// and 1, including 2, goes through resetModeThree.
		AppFacade.setPaused(true);
		if (mode == 0) {
			game.resetModeOne();
		} else if (mode == 1) {
			game.resetModeTwo();
		} else {
			game.resetModeThree();
		}
	}
}
