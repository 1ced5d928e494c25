/*
 * Holds a 16-char buffer, a line array and byte counters for line length, count and cursor; the
 * constructor ignores its argument.
 */
package unnamed;

public final class TextBuffer {
	char[] chars = new char[16];
	char[][] lines;
	byte lineLength;
	byte lineCount;
	byte lineCursor;
	
	public TextBuffer(GameScreen inst) {
		
	}
	
}
