package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One game of the download list; feeType "0" is free. icon caches the downloaded iconUrl.
 */
public final class GameInfo {
	/**
	 * Filled from answer fields 0 to 3; GameState.record never sets icon.
	 */
	public String name;
	public String feeType;
	public String iconUrl;
	public Image icon;
	public String downloadUrl;
}
