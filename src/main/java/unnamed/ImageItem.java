/*
 * Shows one image as an item whose width and height are copied from the image at construction, so
 * layout code sees the image's size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 图片项
public class ImageItem extends Item
{
	private Image image;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Set true in the constructor; drawBody draws nothing while false.
	 */
	private boolean visible;

	public ImageItem(int alignment, Image image) {
		this.visible = true;
		this.x = 0;
		this.image = image;
		this.imageWidth = width = image.getWidth();
		this.imageHeight = height = image.getHeight();
	}

	public final void drawBody(Graphics g) {
		if(!visible)
			return;
		else
		{
			// Whole image, untransformed, top-left anchored at x and y.
			g.drawRegion(image, 0, 0, imageWidth, imageHeight, 0, this.x, this.y, 0);
			return;
		}
	}
}
