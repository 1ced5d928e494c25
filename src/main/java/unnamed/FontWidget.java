/*
 * Abstract base for widgets drawn with a BitmapFont, holding the font, a current index and an
 * offset for subclasses.
 */
package unnamed;

public abstract class FontWidget
{
	protected BitmapFont font = null;
	protected int index = -1;
	protected int offset = 0;

	public FontWidget()
	{
	}

	public FontWidget(BitmapFont font, int startIndex)
	{
		this.font = font;
		this.index = startIndex;
	}

	public abstract void update();

	public final void resetIndex(int value)
	{
		this.index = 0;
	}
}
