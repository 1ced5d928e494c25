package unnamed;

/**
 * Colours and source rectangles of the fight screen. tableE to tableJ are {x, y, width, height}
 * regions of /0/SC_Level.png (64x32): the gauge level labels 0 to 3, the full-gauge label and
 * the caption under the gauge.
 */
public interface Palette {
	// Fill behind the stage strip, one row per character.
	int[][] colorPairs = { { 0x000000 }, { 0x000000 }, { 0x000000 }, { 0x000000 }, { 0x000000 }, { 0x000000 } };
	int[] tableE = { 0, 0, 16, 8 };
	int[] tableF = { 16, 0, 16, 8 };
	int[] tableG = { 32, 0, 16, 8 };
	int[] tableH = { 48, 0, 16, 8 };
	int[] tableI = { 0, 8, 32, 8 };
	int[] tableJ = { 0, 16, 32, 8 };
	// Colours the full gauge blinks through, indexed by gaugeFrame.
	int[] tableK = { 0xFF0000, 0xFF00FF, 0xFFFFFF };
}
