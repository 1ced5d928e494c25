package unnamed;

import engine.base.GameCanvas2;

/**
 * A popup with a message and two buttons, shown from GameState.dialogs[1]. LEFT and RIGHT move
 * between the buttons and FIRE presses the focused one; the left soft key is OK and the right one
 * cancel. Either way result is set (1 for OK, 0 for cancel), the dialog leaves its slot and
 * onConfirm runs once.
 */
public class ConfirmDialog extends TitledMenu {
	public int result;
	public String okLabel = "确定";
	public String cancelLabel = "取消";
	/** The focused button is boxed in green while set, in white otherwise. */
	public static boolean highlighted = true;
	/**
	 * Static, so every dialog shares one focus; each showMessage puts it back on OK.
	 */
	private static Item focused;
	private TextBoxItem messageBox;
	private Item okItem, cancelItem;

	public ConfirmDialog() {
		setMode((byte)1);
		// Leaves 5 pixels on each side and 30 below the message for the button row.
		messageBox = new TextBoxItem(width - 10, height - 35);
		messageBox.x = left + 5;
		messageBox.y = top + 5;
		addComponent(messageBox);
	}

	/**
	 * Sets the text and adds the buttons, so okLabel and cancelLabel must be set before.
	 */
	public void showMessage(String message) {
		messageBox.setText(message);
		okItem = addButton(new HighlightedLabelItem(okLabel, font), 1);
		cancelItem = addButton(new HighlightedTextItem(cancelLabel, font), 3);
		focused = okItem;
	}

	private Item addButton(Item button, int quarter) {
		// Centres the button on a quarter point of the width: quarter 1 for OK, 3 for cancel. With
		// width 200 and a 40-pixel button, OK starts 50 - 20 = 30 pixels from the left.
		button.x = left + width * quarter / 4 - button.width / 2;
		// The row sits 27 pixels above the bottom edge and is 21 high, so 6 pixels remain below
		// it.
		button.y = top + height - 27;
		button.height = 21;
		addComponent(button);
		return button;
	}

	public static Item getFocused() {
		return focused;
	}

	public void handleInput() {
		// 2 and 5 are LEFT and RIGHT, 8 is FIRE, and 99 and 98 are the left and right soft keys.
		switch(GameCanvas2.pressAction) {
			case 2:
				focused = okItem;
				break;
			case 5:
				focused = cancelItem;
				break;
			case 8:
				close(focused == okItem ? 1 : 0);
				break;
			case 99:
				close(1);
				break;
			case 98:
				close(0);
				break;
		}
	}

	/**
	 * The slot is cleared before onConfirm, so a popup that onConfirm puts in dialogs[1] is not
	 * wiped afterwards.
	 */
	private void close(int result) {
		this.result = result;
		GameState.dialogs[1] = null;
		onConfirm();
	}

	/**
	 * Runs once, after the dialog has closed; result tells which button closed it.
	 */
	public void onConfirm() {
	}
}
