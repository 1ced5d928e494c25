/*
 * Mutable wrapper for one string, starting empty rather than null.
 */
package unnamed;

public final class TextHolder
{
	public String text;

	public TextHolder()
	{
		text = "";
	}
}
