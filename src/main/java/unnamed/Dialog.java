package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialog {
	public Dialog(int width, int height, int leftSoftKey, int rightSoftKey, boolean flag, SSF2 midlet, Controllable2 game) {
	}

	public void markPressed(int keyCode) {
	}

	public void markReleased(int keyCode) {
	}

	public void update() {
	}

	public void paint(Graphics g) {
	}

	public void setScore(int score) {
	}

	public void setState(byte state) {
	}

	public void setSelection(byte mode) {
	}

	public void setCursor(byte cursor) {
	}

	public void open(byte mode) {
	}
}
