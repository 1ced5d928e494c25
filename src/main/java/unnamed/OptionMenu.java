/*
 * Base class for font-drawn option lists. It keeps the option strings, the selected index and the
 * option count, plus a private bit set that subclasses read and change through setFlag, clearFlag
 * and hasFlag.
 */
package unnamed;

public abstract class OptionMenu extends FontWidget {
  
  protected String[] options = null;
  protected byte selected = 0;
  protected byte count = -1;
  private int flags;
  protected int style;
  
  public OptionMenu() { }
  
  public OptionMenu(final BitmapFont font) {
    super(font, 0);
    this.selected = 0;
    this.font = font;
  }
  
  public void setOptions(final String[] o) {
    // update runs first because a subclass may clear options and count there; storing the new
    // array after that call keeps it.
    update();
    count = (byte)o.length;
    options = o;
  }
  
  public final void setOption(final byte index, final String text) {
    // An out-of-range index, or options that are still null, is caught and printed rather than
    // thrown to the caller.
    try {
      options[index] = text;
    } catch (final Exception e) {
      System.out.println("Error assigning option: " + e);
      System.out.println("Option: " + index);
      System.out.println("Text: " + text);
    }
  }
  
  public final byte getSelected() {
    return selected;
  }
  
  protected final void setFlag(final byte flag) {
    flags |= flag;
  }
  
  protected final void clearFlag(final byte flag) {
    flags &= (~flag); 
  }
  
  protected final boolean hasFlag(final byte flag) {
    // Returns true when any bit of flag is set, so a mask with several bits passes if just one of
    // them is on.
    return (flags & flag) != 0 ? true : false;
  }
  
}
