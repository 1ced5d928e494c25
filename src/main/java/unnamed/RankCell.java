/*
 * List cell that wraps a WrappedTextPanel, sizes its own height from the text, and recentres the
 * text vertically on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankCell extends Item {
  public WrappedTextPanel textBox;

  private int leftMargin = 9;
  private int gap = 4;
  private int padding = 3;

  /**
   * Height becomes the text height plus 3 pixels above and below, so content of 30 gives 36. The
   * text panel is placed 9 pixels from the left and ends 4 pixels short of the cell width.
   */
  public final void attachDetail(WrappedTextPanel textBox) {
    this.textBox = textBox;
    int h = 0;
    if (this.textBox != null) {
      h = this.textBox.contentHeight;
    }
    height = h + padding + padding;
    int contentLeftMargin = leftMargin;
    if (this.textBox != null) {
      textBox.setHeight(height);
      textBox.setBounds(contentLeftMargin,
          y + ( (height - textBox.outerHeight) >> 1),
          width - contentLeftMargin - gap, height);
    }

  }

  public final void paintItem(Graphics g) {
    super.paintItem(g);
    // Recomputed on each paint so the text follows the cell's current y, not the y it had when
    // attachDetail ran.
    textBox.top = y + ( (height - textBox.outerHeight) >> 1);
    textBox.drawContent(g);
  }
}
