/*
 * Shared fonts, colour tables and spacing values. The static block uses lineSpacing 2 on screens
 * under 240 pixels high and derives rowHeight from the current font height and lineSpacing.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import engine.base.GameCanvas2;

// 主题(颜色/字体/间距等)
public final class Theme
{
	private static char sampleChar = '\u6ed5';
	/**
	 * MIDP getFont takes face, style and size: 0 is the system face, style 1 is bold, and sizes 8,
	 * 0 and 16 are small, medium and large.
	 */
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font mediumFont = Font.getFont(0, 0, 0);
	public static final Font baseFont = Font.getFont(0, 0, 0);
	public static final Font smallBoldFont = Font.getFont(0, 1, 8);
	public static final Font largeBoldFont = Font.getFont(0, 1, 16);
    private static Font currentFont;
	/**
	 * Set to the medium font in the static block; WrappedTextPanel uses it as its default font.
	 */
	public static final Font defaultFont;
	public static final int baseColors[] = {0x124668, 0x212121, 0x8BBCCD, 0xC5587E};
	public static final int[] labelColors = new int[] {0x002157, 0, 0x002157, 0x790026};
	public static byte lineSpacing = 10;
	public static byte padding = 4;
	public static final byte rowHeight;

	static
	{
		mediumFont.charWidth(sampleChar);
		baseFont.charWidth(sampleChar);
		baseFont.getHeight();
		currentFont = baseFont;
		defaultFont = mediumFont;
		final int baseColors[] = {14086142, 13027014, 14873594, 16573678};
		final int labelColors[] = {1730198, 5197647, 7325942, 15164039};
		final int colors0[] = {7390199, 9605778, 12642815, 16485804};
		final int colors1[] = {12049393, 16692513, 16773577, 16639983};
		final int colors2[] = {1657708, 2368291, 16309383, 16035017};
		final int colors3[] = {10868211, 10066329, 8535, 7929894};
		final int colors4[] = {3113913, 6447714, 2396354, 10168646};
		if(GameCanvas2.screenHeight < 240)
			lineSpacing = 2;
		// Example: a 16-pixel font gives 16 + 5 + 10 = 31, or 23 on a short screen.
		rowHeight = (byte)(currentFont.getHeight() + 5 + lineSpacing);
	}
}
