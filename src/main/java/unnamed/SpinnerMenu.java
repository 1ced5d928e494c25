/*
 * Draws a vertical option list with a blinking red selection. Lists of at most visibleRows entries
 * are drawn whole, and key presses move the selection at once with wraparound. Longer lists scroll
 * with animation: handleKey sets flag 32 plus a direction flag (8 up, 16 down) and raises streak,
 * and each tick slides pixelOffset by 5 pixels. Each time the slide covers a full row, tick moves
 * selected one step and lowers streak, and scrolling stops when streak reaches zero. pixelOffset
 * is static, so every instance shares it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public  final class SpinnerMenu extends OptionMenu {
    
    private int scrollPos = 0;
    private static int pixelOffset = 0;
    private byte step = 0;
    private byte stepLimit = 0;
    private byte streak = 0;
    
    private int pendingA = 0;
    private int pendingB = 0;
    
    private static boolean initialized = false;
    
  static {
    int menuHeight = UiConstants.menuHeight;
    int margin = UiConstants.margin;
    int fontSize = UiConstants.fontSize;
    int lineSpacing = UiConstants.lineSpacing;
    int itemHeight = UiConstants.itemHeight;
    initialized = false;
  }

    public SpinnerMenu() {
        // step is one row height truncated to a byte. For example, with fontSize 12 and
        // lineSpacing 4, step is 16, so a scrolled row takes four ticks (offsets 5, 10, 15, 20) to
        // pass stepLimit.
        step = (byte)(UiConstants.fontSize + UiConstants.lineSpacing);
        stepLimit = step;
    }

    public SpinnerMenu(final BitmapFont font, final int page, final int line, final MIDlet max) {
        super(font);
        step = (byte)(UiConstants.fontSize + UiConstants.lineSpacing);
        stepLimit = step;
    }
    
    public final void setOptions(final String[] o) {
      super.setOptions(o);
      scrollPos = 0;
    }
    
    /**
     * Clears the option list and the selection and requests garbage collection. It does not touch
     * the scroll flags or the static pixelOffset.
     */
    public final void update() {
        selected = 0;
        count = 0;
        offset = 0;
        streak = 0;
        options = null;
        System.gc();
        pendingB = 0;
        pendingA = 0;
        scrollPos = 0;
    }
    
    public final void tick() {
        // offset counts ticks, and paint uses it to blink the selection.
        offset++;
    if (scrollPos > 0) {
       scrollPos -= 25;
       if (scrollPos < 0) scrollPos = 0;
     }
    // flag 32: scrolling, 8: scrolling up, 16: scrolling down
    if (hasFlag((byte)32)) {
    // Because of &&, pixelOffset moves only while the up flag is set. Once it reaches stepLimit,
    // one queued row is used up, the offset goes back to zero and selected moves up, wrapping from
    // 0 to count-1. If streak is still above zero, the flags stay set and the next row starts
    // sliding. For example, a streak of 2 moves the selection two rows.
    if (hasFlag((byte)8) && (pixelOffset += 5) >= stepLimit) {
       streak--;
       if (streak < 0) {
          streak = 0;
     }
    if (streak == 0) {
       clearFlag((byte)32);
       clearFlag((byte)8);
     }
       pixelOffset = 0;
       stepLimit = step;
       selected--;
    if (selected < 0) {
        selected = (byte)(count - 1);
     }
     }
    // This is the mirror of the upward case: pixelOffset falls to -stepLimit, and selected wraps
    // from count-1 to 0.
    if (hasFlag((byte)16) && (pixelOffset -= 5) <= -stepLimit) {
       streak--;
       if (streak < 0) {
          streak = 0;
     }
    if (streak == 0) {
       clearFlag((byte)32);
       clearFlag((byte)16);
     }
       pixelOffset = 0;
       stepLimit = step;
       selected++;
    if (selected >= count) {
        selected = 0;
     }
     }
     }
     }
    
    public final void paint(final Graphics g) {
        g.setColor(16777215);
    int x = 0;
    final int y = UiConstants.menuHeight + UiConstants.fontSize + font.getSpacing(style);
    final int w = UiConstants.screenWidth;
    // The clip starts below the header and spans visibleRows rows, less one font spacing.
    final int h = UiConstants.visibleRows * (UiConstants.fontSize + UiConstants.lineSpacing) - font.getSpacing(style);
    g.setClip(x, y, w, h);
        g.setColor(UiConstants.colorWhite);
        // Lists that fit in visibleRows rows are drawn whole; longer ones use the scrolling row
        // view.
        if (count <= UiConstants.visibleRows) {
            final SpinnerMenu spinner = this;
            try {
                int i = 0;
                while (i < spinner.count) {
                    boolean visible = true;
                    g.setColor(UiConstants.colorWhite);
                    if (i == spinner.selected) {
                        final int n6 = UiConstants.menuHeight + (i + 1) * (UiConstants.fontSize + UiConstants.lineSpacing);
                        spinner.font.centerY(n6,
	                                               UiConstants.fontSize,
	                                               spinner.style);
                        // the selected option blinks
                        if (spinner.offset % 10 == 0) {
                            // The selected option is hidden on every tenth tick (offset 0, 10, 20,
                            // ...) and drawn in red on the other ticks, which makes it blink.
                            visible = false;
                        }
                        g.setColor(UiConstants.colorRed);
                    }
                    if (visible) {
                        // Row i is drawn i+1 row heights below menuHeight, so the first option
                        // sits one row under the header.
                        spinner.font.drawCenteredString(g, spinner.options[i],
	                                                          UiConstants.itemHeight,
	                                                          (i + 1) * (UiConstants.fontSize + UiConstants.lineSpacing) + UiConstants.menuHeight,
	                                                          UiConstants.maxValue,
	                                                          UiConstants.fontSize,
	                                                          4,
	                                                          spinner.style);
                    }
                    ++i;
                }
            }
            catch (final Exception e) {
                // An exception is printed and stops the drawing of the remaining rows.
                System.out.println("Spinner Exception: " + e);
            }
            
        } else {
           paintRows(g);
          }
        // The full-screen clip is restored so that later drawing is not limited to the menu area.
        g.setClip(0, 0,
	                UiConstants.screenWidth, UiConstants.screenHeight);
    }
    
    private void paintRows(final Graphics g) {
      final int d = UiConstants.menuHeight;
      int y = d;
      int end = 0;
      try {
        int idx = 0;
        // The start index is chosen so that the first row shows the option three places before
        // selected. With count at least gap, it wraps modulo count: for count 10 and selected 1,
        // idx is 8 and the rows show 8, 9, 0, 1 and so on. With fewer options than gap, it instead
        // cycles over gap-1 indices.
        if (count < UiConstants.gap) {
           idx = UiConstants.gap - 4 + selected;
        if (idx >= UiConstants.gap - 1) {
           idx -= (UiConstants.gap - 1);
          }
     } else {
           idx = (count - 3) + selected;
        if (idx >= count) {
           idx -= count;
          }
     }
        int i = 0;
        while (i < UiConstants.gap) {
          boolean visible = true;
          g.setColor(UiConstants.colorWhite);
        // The row whose index equals margin is the highlighted one and blinks like the selection
        // in the short-list view.
        if (i == UiConstants.margin) {
           y = i * (UiConstants.fontSize + UiConstants.lineSpacing) + UiConstants.menuHeight;
           font.centerY(y,
	                             UiConstants.fontSize,
	                             style);
        if (offset % 10 == 0) visible = false;
           g.setColor(UiConstants.colorRed);
     }
        if (visible) {
           // Every row is moved by pixelOffset, so the whole window slides while tick animates a
           // scroll.
           font.drawCenteredString(g, options[idx],
	                                     UiConstants.itemHeight,
	                                     i * (UiConstants.fontSize + UiConstants.lineSpacing) + UiConstants.menuHeight + pixelOffset,
	                                     UiConstants.maxValue,
	                                     UiConstants.fontSize,
	                                     4,
	                                     style);
     }
           idx++;
        // The next index wraps the same way the start index did: to 0 at gap-1 for short lists, or
        // modulo count otherwise.
        if (count < UiConstants.gap) {
        if (idx >= UiConstants.gap - 1) idx = 0;
     } else if (idx >= count) {
          idx -= count;
        }
           ++i;
        }
      
      
      } catch (final Exception ignore) { }
    }
    
    public static void warmUp() {
        
    }
    
     public final void handleKey(final int keyCode) {
     // Key 50 ('2') and -1 move up; key 56 ('8') and -2 move down. In short lists the move happens
     // at once and wraps at either end.
     if (count <= UiConstants.visibleRows) {
    switch (keyCode) {
        case -1:
        case 50:
            selected--;
            if (selected < 0) {
                selected = (byte)(count - 1);
                break;
            }
            break;
        case -2:
        case 56:
            selected++;
            if (selected >= count) {
                selected = 0;
            break;
            }
            break;
     }
     } else {
        switch (keyCode) {
            case -1:
            case 50: {
                // The first press starts a scroll with streak 1. Further presses during the scroll
                // queue extra rows, and the streak+1<5 check caps streak at 4. For example, three
                // quick presses move the selection three rows.
                if (!hasFlag((byte)32)) {
                    setFlag((byte)32);
                    setFlag((byte)8);
                    pixelOffset = 0;
                    ++streak;
                    break;
                }
                if (streak + 1 < 5) {
                    ++streak;
                }
                // A press in the opposite direction sets streak to zero. The current row still
                // finishes sliding, and then tick stops the scroll instead of reversing it.
                if (hasFlag((byte)16)) {
                    streak = 0;
                    break;
                }
                break;
            }
            case -2:
            case 56: {
                if (!hasFlag((byte)32)) {
                    setFlag((byte)32);
                    setFlag((byte)16);
                    pixelOffset = 0;
                    ++streak;
                    break;
                }
                if (streak + 1 < 5) {
                    ++streak;
                }
                if (hasFlag((byte)8)) {
                    streak = 0;
                    break;
                }
                break;
            }
            case -5:
            case 53: {
                hasFlag((byte)32);
                break;
            }
       }
     }
   }
    
    
}
