package unnamed;

/**
 * The text being composed, handed to the text editor.
 */
public final class ConfigHolder {
	public static String composeText;
}
