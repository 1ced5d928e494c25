package unnamed;

/**
 * Layout of the SpinnerMenu list. screenWidth and screenHeight are set by GameScreen.initGame.
 */
public final class UiConstants {
	static int screenWidth = 240;
	static int screenHeight = 320;
	// y of the row above the first option
	static int menuHeight = 80;
	// row of the selected option in the scrolling view of long lists
	static int margin = 3;
	static int fontSize = 12;
	static int lineSpacing = 4;
	// x and width of the centred option text
	static int itemHeight = 0;
	static int maxValue = 240;
	// rows shown at once; longer lists scroll
	static int visibleRows = 5;
	// rows drawn in the scrolling view
	static int gap = 7;
	static int colorWhite = 0xFFFFFF;
	static int colorRed = 0xFF0000;
}
