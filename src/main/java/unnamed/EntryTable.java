/*
 * Groups an array of TextBuffer entries with cursor, capacity, used and head counters; the
 * constructor ignores its argument.
 */
package unnamed;

public final class EntryTable {
	
	TextBuffer[] entries;
	int cursor;
	int capacity;
	int used;
	int head;
	
	public EntryTable(GameScreen inst) {
		
	}
	
}
