/*
 * Two-state text button. The highlighted state is a green fill with white text, and the normal
 * state is a light grey fill with green text. In both states the text is centred on the button's
 * midpoint, at half the width and half the height via >> 1.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text button with a filled background.
 */
public final class HighlightButton extends TextButton
{
    HighlightButton(String s, Font font)
    {
        super(s, font);
    }

    /**
     * Paints a highlighted indicator rect.
     */
    public final void paintHighlighted(Graphics g)
    {
        // With no font set, the text is drawn in whatever font the Graphics context already holds.
        if (font != null)
        {
            g.setFont(font);
        }
        g.setColor(0x3F760A);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        GraphicsUtil.drawCenteredString(g, text, x + (width >> 1), y + (height >> 1));
    }
    
    public final void drawBody(Graphics g)
    {
        if (font != null)
        {
            g.setFont(font);
        }
        g.setColor(0xD5D5D5);
        g.fillRect(x, y, width, height);
        g.setColor(0x3F760A);
        GraphicsUtil.drawCenteredString(g, text, x + (width >> 1), y + (height >> 1));
    }
    
}
