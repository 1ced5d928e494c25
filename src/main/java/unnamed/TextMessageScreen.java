/*
 * Popup message screen whose content area starts 25 pixels below its top, leaving room for the
 * title bar. setText wraps the message in the small font and, when the text would not fit, grows
 * the popup to the text height plus the title bar and recentres it vertically, with the top
 * clamped at zero. paintScreen fills the panel, draws a border around it and paints a three-band
 * title bar. onUpdate clears page cache slot 1 on the three exit actions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engine.base.GameCanvas2;

public final class TextMessageScreen extends TitledMenu {
    
    public TextMessageScreen() {
        this.setMode((byte) 1);
        this.contentX = this.left;
        this.contentY = this.top + 25;
        this.contentWidth = this.width;
        this.contentHeight = this.height - 25;
    }
    
    public final void setText(String text) {
        // The text width leaves 5 and 6 pixels of margin; for example, a content width of 200
        // gives 189.
        int textWidth = this.contentWidth - 5 - 6;
        String textLines[] = GraphicsUtil.wrapText(text, Theme.smallFont, textWidth);
        // Each wrapped line takes the font height plus 1 pixel; for example, 3 lines of a 14-pixel
        // font give 45.
        int textHeight = (Theme.smallFont.getHeight() + 1) * textLines.length;
        TextPanel textBox = WrappedTextPanel.createWrapped(text, textWidth, Theme.smallFont);
        this.addComponent(textBox);
        if (textHeight < this.contentHeight) {
            textBox.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        } else {
            this.height = textHeight + 25;
            this.contentHeight = textHeight;
            // For example, a 320-pixel screen and a popup 345 pixels high give a negative centre
            // offset, so top becomes 0.
            this.top = (GameCanvas2.screenHeight - this.height) / 2 > 0? (GameCanvas2.screenHeight - this.height) / 2 : 0;
            this.contentY = this.top + 25;
            textBox.setBounds(this.contentX, this.contentY, this.contentWidth, textHeight);
        }
    }
    
    public final void paintScreen(Graphics g) {
        int originX;
        g.setFont(Theme.smallFont);
        g.setClip(this.left, this.top, this.width, this.height);
        
        // panel background
        g.setColor(16777215);
        g.fillRect(this.left, this.top, this.width, this.height);
        g.setColor(0x000000);
        // The size is reduced by 1 because drawRect covers width + 1 by height + 1 pixels in MIDP.
        g.drawRect(this.left, this.top, this.width - 1, this.height - 1);
        
        // title bar stripes
        originX = this.top;
        g.setColor(6841958);
        g.fillRect(this.left, originX, this.width, 12);
        originX += 12;
        g.setColor(2499621);
        g.fillRect(this.left, originX, this.width, 11);
        originX += 11;
        g.setColor(4159242);
        g.fillRect(this.left, originX, this.width, 2);
    }
    
    public final void onUpdate() {
        super.onUpdate();
        if (GameCanvas2.actionCode == 8 || GameCanvas2.actionCode == 99 || GameCanvas2.actionCode == 98) {
            // leaving the screen drops its cached page
            GameState.pageCache[1] = null;
        }
    }
    
    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }

}
