/*
 * Builds a fixed-size image once, in the constructor, by stretching a source image as a 3x3 grid,
 * and draws that cached image on each frame. drawNinePatch sets the cell size to a third of the
 * source, rounded down and at least 1. It takes the tile counts across and down as width and
 * height divided by the cell size, rounded up. Each piece is drawn by clipping to its target cell
 * and then drawing the whole source offset so the wanted third of it falls inside the clip.
 * onDetach releases the cached image, after which draw does nothing.
 */
package app.ui.frame;

import app.battle6.Fonts;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class NinePatch extends Sprite
{
	// Transform used when drawing the prepared image; 0 draws it unchanged.
	private int m_query;
	/**
	 * Holds the prepared nine-patch; stays null when width or height is not positive, and is set
	 * to null again by onDetach.
	 */
	private Image image;

	public NinePatch(Image src, int width, int height)
	{
		// Places the frame at (0, 0) with anchor 20.
		this(src, 0, 0, width, height, 20);
	}

	public NinePatch(Image src, int width, int height, int transform)
	{
		this(src, 0, 0, width, height, 20);
		// Must come after this(...), because the delegated constructor sets m_query to 0.
		m_query = transform;
	}

	public NinePatch(Image src, int x, int y, int width, int height,
			int anchor)
	{
		m_query = 0;

		// A zero or negative size skips the buffer, so draw later paints nothing, but the sprite
		// rectangle is still set.
		if (width > 0 && height > 0)
		{
			image = GameMain.createImage(width, height);
			drawNinePatch(image.getGraphics(), src, 0, 0, width, height);
		}

		setRect(x, y, width, height, anchor);
	}

	@Override
	public void draw(Graphics g)
	{
		// A non-zero m_query draws from getLeft/getTop through drawTransformed instead of
		// posX/posY and the alignment.
		if (image != null)
			if (m_query == 0)
				g.drawImageAligned(image, posX, posY, alignment);
			else
				GameCanvas.inputState.drawTransformed(g, image, getLeft(), getTop(),
						m_query);
	}

	// Splits the source into a 3x3 grid: corners are kept, edges and centre are tiled.
	public final void drawNinePatch(Graphics g, Image img, int x, int y,
			int width, int height)
	{
		// Example: a 30x30 source gives 10x10 cells; a width of 45 leaves remainder 5, so t_width
		// is 5.
		int targetWidth = Math.max(1, img.getWidth() / 3);
		int targetHeight = Math.max(1, img.getHeight() / 3);
		int t_width;
		if (width % targetWidth == 0)
			t_width = width / targetWidth;
		else
			t_width = width / targetWidth + 1;
		int t_height;
		if (height % targetHeight == 0)
			t_height = height / targetHeight;
		else
			t_height = height / targetHeight + 1;

		// Interior tiles fill everything except the outer ring of cells; with t_width 5 there are
		// three interior columns, at x+10, x+20 and x+30. The last one is clipped to 45 - 10*4 = 5
		// pixels, so the right column sits at x+35 to x+45. When width is a multiple of the cell
		// size, that last width equals a full cell. At two cells or fewer, these loops run zero
		// times.
		for (int t_index = 0; t_index < t_height - 2; t_index++)
		{

			for (int i2 = 0; i2 < t_width - 2; i2++)
			{
				if (t_index == t_height - 3)
					if (i2 == t_width - 3)
						g.clipRect(x + targetWidth + targetWidth * i2, y
								+ targetHeight + targetHeight * t_index, width
								- targetWidth * (t_width - 1), height
								- targetHeight * (t_height - 1));
					else
						g.clipRect(x + targetWidth + targetWidth * i2, y
								+ targetHeight + targetHeight * t_index,
								targetWidth, height - targetHeight
										* (t_height - 1));
				else if (i2 == t_width - 3)
					g.clipRect(x + targetWidth + targetWidth * i2, y + targetHeight
							+ targetHeight * t_index, width
							- targetWidth * (t_width - 1), targetHeight);
				else
					g.clipRect(x + targetWidth + targetWidth * i2, y + targetHeight
							+ targetHeight * t_index, targetWidth,
							targetHeight);

				// The source is drawn one cell up and to the left of the clip, so only its middle
				// third shows.
				g.drawImageAligned(img, targetWidth * i2 + x, targetHeight * t_index + y, 20);
			}

		}

		// Top edge: takes the top-middle third of the source, with the same clipping of the last
		// column.
		for (int i = 0; i < t_width - 2; i++)
		{
			if (i == t_width - 3)
				g.clipRect(x + targetWidth + targetWidth * i, y, width
						- targetWidth * (t_width - 1), targetHeight);
			else
				g.clipRect(x + targetWidth + targetWidth * i, y, targetWidth,
						targetHeight);

			g.drawImageAligned(img, targetWidth * i + x, y, 20);
		}

		// Left edge: takes the middle-left third; the source is drawn one cell above each clip
		// row.
		for (int j = 0; j < t_height - 2; j++)
		{
			if (j == t_height - 3)
				g.clipRect(x, y + targetHeight + j * targetHeight, targetWidth, height
						- targetHeight * (t_height - 1));
			else
				g.clipRect(x, y + targetHeight + j * targetHeight, targetWidth,
						targetHeight);

			g.drawImageAligned(img, x, j * targetHeight + y, 20);
		}

		// Right edge: clips to the last cell column and draws the source against x + width, so its
		// right third shows there.
		for (int k = 0; k < t_height - 2; k++)
		{
			if (k == t_height - 3)
				g.clipRect(x + width - targetWidth, y + targetHeight + k * targetHeight,
						targetWidth, height - targetHeight * (t_height - 1));
			else
				g.clipRect(x + width - targetWidth, y + targetHeight + k * targetHeight,
						targetWidth, targetHeight);

			g.drawImageAligned(img, x + width, k * targetHeight + y, 24);
		}

		// Bottom edge: clips to the last cell row and draws the source against y + height, so its
		// bottom third shows.
		for (int l = 0; l < t_width - 2; l++)
		{
			if (l == t_width - 3)
				g.clipRect(x + targetWidth + l * targetWidth,
						y + height - targetHeight, width - targetWidth
								* (t_width - 1), targetHeight);
			else
				g.clipRect(x + targetWidth + l * targetWidth,
						y + height - targetHeight, targetWidth, targetHeight);

			g.drawImageAligned(img, targetWidth * l + x, y + height, 36);
		}

		// The four corners are drawn last, each clipped to one cell and drawn against its own
		// corner of the target.
		g.clipRect(x, y, targetWidth, targetHeight);
		g.drawImageAligned(img, x, y, 20);
		g.clipRect(x + width - targetWidth, y, targetWidth, targetHeight);
		g.drawImageAligned(img, x + width, y, 24);
		g.clipRect(x, y + height - targetHeight, targetWidth, targetHeight);
		g.drawImageAligned(img, x, y + height, 36);
		g.clipRect(x + width - targetWidth, y + height - targetHeight,
				targetWidth, targetHeight);
		g.drawImageAligned(img, x + width, y + height, 40);
		Fonts.drawBackground(g);
	}

	@Override
	public void onDetach()
	{
		if (image != null)
		{
			// Recycles the image, clears the reference and asks for garbage collection; the null
			// check means a second detach does nothing.
			image.recycle();
			image = null;
			System.gc();
		}
	}

	public Image getImage()
	{
		return image;
	}
}
