/*
 * Title-bar screen that paints only its title bar and the label for selectedIndex, right-aligned
 * in a 25-pixel strip at the bottom. Action 98 goes back, and all other input goes to TitledMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engine.base.GameCanvas2;

final class HintScreen extends TitledMenu {
  public final void paint(Graphics g) {
    paintTitleBar(g);
    int fontHeight = 0;
    int viewHeight = screenHeight;
    fontHeight = viewHeight - 25;
    g.setColor(0x00ffffff);
    // Vertically centres the label in the bottom strip. For example, screenHeight 320 and a
    // 15-pixel font give y = 295 + (25-15)/2 = 300.
    g.drawString(buttonLabels[selectedIndex], screenWidth - 9, fontHeight +
                 ( (25 - g.getFont().getHeight()) >> 1), Graphics.RIGHT | Graphics.TOP);

  }

  public final void handleInput() {
    if (GameCanvas2.pressAction == 98) {
      GameState.goBack();
      return;
    }

    super.handleInput();
  }

}
