package unnamed;

import engine.base.GameCanvas2;

/**
 * Base of the lists (TextPanel) and of their rows (Item). A command id of -1 means no command, so
 * LEFT and RIGHT do nothing on a list unless commandLeft or commandRight is set.
 */
public class Component {
	public ActionListener listener;
	public boolean repeating;
	public int commandLeft, commandRight;

	/**
	 * Call before use: the fields default to 0, which would be a real command id, so both are
	 * reset to -1 (no command).
	 */
	public void initComponent() {
		commandLeft = -1;
		commandRight = -1;
	}

	public void beginUpdate() {
	}

	/**
	 * FIRE sends -2, which TextPanel turns into its selected index.
	 */
	public void updateState() {
		if(GameCanvas2.pressAction == 8)
			dispatchCommand(false, -2);
	}

	public void dispatchCommand(boolean repeats, int commandId) {
		if(listener != null && commandId != -1)
			listener.onAction(this, commandId);
	}

	public void update() {
	}
}
