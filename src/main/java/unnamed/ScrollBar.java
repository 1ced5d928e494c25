/*
 * Draws a 5-pixel-wide scroll bar whose thumb is sized and placed in proportion to the visible
 * share of the content. It also computes clamped or wrapping scroll offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动条
 */
public final class ScrollBar
{
	public static void drawScrollBar(Graphics g, int x, int y, int viewHeight, int scrollPos, int contentHeight, int visibleHeight)
	{
		// The zero check keeps the divisions below from dividing by zero.
		if(contentHeight == 0 || contentHeight < visibleHeight)
			return;
		if(scrollPos + visibleHeight > contentHeight)
			scrollPos = contentHeight - visibleHeight;
		int scrollWidth = 5;
		g.setClip(x, y, scrollWidth, viewHeight);
		g.setColor(0xD2D2D2);
		g.fillRect(x, y, scrollWidth, viewHeight);
		// Example: viewHeight 100, visibleHeight 100, contentHeight 400 and scrollPos 150 give a
		// thumb 25 high at offset 37.
		int barHeight = viewHeight * visibleHeight / contentHeight;
		int barOffset = (scrollPos * viewHeight) / contentHeight;
		g.setColor(0x6C6C6C);
		g.fillRect(x, y + barOffset, scrollWidth, barHeight);
	}

	public static int computeScrollPosition(boolean wrap, int scrollPos, int delta, int visibleHeight, int contentHeight)
	{
		if(delta > 0)
		{
			// At the end with wrap on, a forward step jumps back to 0.
			if(scrollPos == contentHeight - visibleHeight && wrap)
				return 0;
		} else
		{
			if(delta >= 0)
				return scrollPos;
			if(scrollPos == 0 && wrap)
				return contentHeight - visibleHeight;
		}
		// Example: content 200, visible 80, pos 118, delta 4 gives 122, clamped to 120.
		scrollPos += delta;
		if(scrollPos + visibleHeight >= contentHeight)
			scrollPos = contentHeight - visibleHeight;
		if(scrollPos < 0)
			scrollPos = 0;
		return scrollPos;
	}
}
