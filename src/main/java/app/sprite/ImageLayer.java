/*
 * Shows one Image inside a list row. The item's rectangle defaults to the image's own size. The
 * image is drawn either through an optional Matrix, applied from the item's top-left corner, or
 * aligned at the item's position. Once onDetach drops the image, draw paints nothing.
 */
package app.sprite;

import android.graphics.Matrix;
import app.ui3.ListItem;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ImageLayer extends ListItem
{
	private Image image;
	private Matrix transform;

	public ImageLayer(Image pImage)
	{
		this(pImage, 0, 0, 20);
	}

	public ImageLayer(Image pImage, int x, int y)
	{
		this(pImage, 0, 0, x, y, 20);
	}

	public ImageLayer(Image pImage, int x, int y, int anchor)
	{
		image = pImage;
		if (pImage != null) {
			setRect(x, y, image.getWidth(), image.getHeight(), anchor);
		}
	}

	public ImageLayer(Image pImage, int x, int y, int width, int height, int anchor)
	{
		image = pImage;
		setRect(x, y, width, height, anchor);
	}

	public void setTransform(Matrix transform)
	{
		this.transform = transform;
	}

	public void draw(Graphics g)
	{
		if (image != null) {
			if (transform != null) {
				// Translating before the matrix draw and back afterwards keeps the matrix in
				// item-local coordinates. It also leaves the Graphics origin unchanged for
				// whatever draws next.
				g.translate(getLeft(), getTop());
				g.drawImageMatrix(image, transform);
				g.translate(-getLeft(), -getTop());
			} else {
				g.drawImageAligned(image, getPosX(), getPosY(), 3);
			}
		}
	}

	public void onDetach()
	{
		image = null;
	}

	public Image getImage()
	{
		return image;
	}
}
