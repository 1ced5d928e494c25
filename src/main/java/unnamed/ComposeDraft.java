package unnamed;

/**
 * The text being composed, handed to the text editor.
 */
public final class ComposeDraft {
	/**
	 * One draft shared by all pages; GameState.edit opens with it for the compose codes.
	 */
	public static String text;
}
