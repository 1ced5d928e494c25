package unnamed;

/**
 * Callbacks the in-game community (Dialog) calls when it hands control back to the game screen.
 */
public interface Controllable2 {
	/**
	 * Dialog.leave calls this for mode 0, resetModeTwo for 1 and resetModeThree otherwise.
	 */
	void resetModeOne();

	void resetModeTwo();

	void resetModeThree();

	void resetModeFour();
}
