/*
 * List row record; description and both URLs start empty, title and subtitle null.
 */
package unnamed;

public final class ListEntry
{
	public String title;
	public String subtitle;
	public String description;
	public String iconUrl;
	public String actionUrl;
	public int count;

	public ListEntry()
	{
		description = "";
		iconUrl = "";
		actionUrl = "";
	}
}
