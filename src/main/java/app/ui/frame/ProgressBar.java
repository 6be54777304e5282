/*
 * Builds a horizontal bar image of a given width from a source image and caches it, keeping the
 * source height. drawSegments handles three cases. A wider target keeps both end thirds and
 * repeats the middle third. A narrower one joins the source's left part to its right part. An
 * equal width copies the source unchanged. draw shifts the cached image one pixel down while
 * isFilled is true.
 */
package app.ui.frame;

import app.battle6.Fonts;
import app.game4.GameMain;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ProgressBar extends Sprite
{
	private boolean filled;
	private Image image;

	public ProgressBar(Image src, int length)
	{
		this(src, 0, 0, length, 20);
	}

	public ProgressBar(Image src, int x, int y, int width, int anchor)
	{
		if (width > 0)
		{
			// The buffer is width by the source height; with a non-positive width no buffer is
			// made, and draw paints nothing.
			image = GameMain.createImage(width, src.getHeight());
			drawSegments(image.getGraphics(), src, 0, 0, width);
		}

		setRect(x, y, width, src.getHeight(), anchor);
	}

	@Override
	public void draw(Graphics g)
	{
		if (image != null)
			if (isFilled())
				g.drawImageAligned(image, posX, posY + 1, alignment);
			else
				g.drawImageAligned(image, posX, posY, alignment);
	}

	// Stretches the source horizontally: both end thirds stay, the middle third is repeated.
	public final void drawSegments(Graphics g, Image img, int x, int y, int width)
	{
		if (width > img.getWidth())
		{
			int leftWidth, rightWidth, imgWidth;
			int imgHeight;
			imgWidth = Math.max(1, img.getWidth() / 3);
			imgHeight = img.getHeight();

			// Example: a 30-pixel source and width 75 give imgWidth 10 and 75/10 rounded up, which
			// is 8.
			if (width % imgWidth == 0)
				rightWidth = width / imgWidth;
			else
				rightWidth = width / imgWidth + 1;

			leftWidth = imgWidth;

			// This loop runs 8 - 3 = 5 times, filling x+10 to x+60 with full middle thirds, and
			// leftWidth ends at 60.
			for (int t_index = 0; t_index < rightWidth - 3; t_index++)
			{
				g.clipRect(x + imgWidth + imgWidth * t_index, y, imgWidth, imgHeight);
				g.drawImageAligned(img, imgWidth * t_index + x, y, 20);
				leftWidth += imgWidth;
			}

			g.clipRect(x, y, imgWidth, imgHeight);
			g.drawImageAligned(img, x, y, 20);
			// The remainder, 75 - 60 - 10 = 5 pixels at x+60, comes from a source drawn at x+50,
			// so its middle third lands there.
			g.clipRect(x + leftWidth, y, width - leftWidth - imgWidth, imgHeight);
			g.drawImageAligned(img, x + leftWidth - imgWidth, y, 20);
			g.clipRect(x + width - imgWidth, y, imgWidth, imgHeight);
			g.drawImageAligned(img, x + width, y, 24);
			Fonts.drawBackground(g);

		}
		else if (width < img.getWidth())
		{
			// The left half of the target shows the source's left edge; the rest shows its right
			// edge, drawn against x + width.
			int imgWidth = width / 2;
			int imgHeight = img.getHeight();
			int rightWidth = img.getWidth() - imgWidth;

			g.clipRect(x, y, imgWidth, imgHeight);
			g.drawImageAligned(img, x, y, 20);
			g.clipRect(imgWidth + x, y, rightWidth, imgHeight);
			g.drawImageAligned(img, x + width, y, 24);
			Fonts.drawBackground(g);
		}
		else if (width == img.getWidth())
			g.drawImageAligned(img, x, y, 20);
	}

	@Override
	public void onDetach()
	{
		image = null;
	}

	public boolean isFilled()
	{
		return filled;
	}

	public Image getImage()
	{
		return image;
	}
}
