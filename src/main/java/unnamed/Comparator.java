package unnamed;

/**
 * Orders two objects: negative, zero or positive as the first sorts before, with or after the
 * second (CLDC has no java.util.Comparator).
 */
public interface Comparator {
	/**
	 * Only the sign of the result carries meaning, not its size.
	 */
	int compare(Object o1, Object o2);
}
