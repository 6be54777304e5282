package game;

import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ProgressBar {
	private Image capImage;
	private Image barImage;
	private Image fillImage;
	private int width;
	/**mode=0 dual layer*/
	private byte mode;

	public ProgressBar(Image capImage, Image barImage, Image fillImage) {
		this.capImage = capImage;
		this.barImage = barImage;
		this.fillImage = fillImage;
	}

	/**
	 * 
	 * @param primaryWidth
	 *            the filling bar width "inside" the box
	 */
	public void setWidth(int primaryWidth) {
		// set the primary width
		this.width = primaryWidth;
	}

	/**
	 * 
	 * @param x
	 *            x location
	 * @param y
	 *            y location
	 */
	public void drawSimple(Graphics g, int x, int y, int alignment) {

		// The cap image size sets the alignment offset for the whole bar.
		int offsetX = alignOffsetX(alignment);
		int offsetY = alignOffsetY(alignment);

		// draw the left hand side of the border
		g.drawImageAligned(capImage, x  + offsetX, y  + offsetY, 20);

		// clip to each half of the primary width in turn and draw the bar
		// into it, left-anchored then right-anchored
		g.clipRect( x + 2 + offsetX, y + 2 + offsetY, width / 2, 5);
		g.drawImageAligned(barImage, x + 2 + offsetX, y + 2 + offsetY, 20);

		g.clipRect( x + width / 2 + 2 + offsetX, y + 2 + offsetY, width / 2, 5);
		// Anchor 24 aligns the bar's right edge to the end of the filled width.
		g.drawImageAligned(barImage,  2 + x + offsetX + width , 2 + y + offsetY, 24);

		// return clip region
		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}
	
	public void setImages(Image caph, Image bar, Image filling){
		this.capImage = caph;
		this.barImage = bar;
		this.fillImage = filling;
	}

	private int secondaryWidth;
	/**
	 * 
	 * @param width
	 *            width of the secondary fill
	 */
	public void setSecondaryWidth(int width) {
		secondaryWidth = width;
	}

	/**
	 * 
	 * @param x
	 *            x location
	 * @param y
	 *            y location
	 */
	public void drawDual(Graphics g, int x, int y, int alignment) {

		int offsetX = 0;
		int offsetY = 0;

		offsetX = alignOffsetX(alignment);
		offsetY = alignOffsetY(alignment);
		
		
		// draw the left hand side of the border
		g.drawImageAligned(capImage, x  + offsetX, y  + offsetY, 20);
		  // Primary bar is the top 3 rows; the secondary fill takes the 2 rows below it.
		  g.clipRect( x + 2 + offsetX, y + 2 + offsetY, (width) / 2, 3);
		g.drawImageAligned(barImage, x + 2 + offsetX, y + 2 + offsetY, 20);
		
		
		g.clipRect( x + (width) / 2 + 2 + offsetX, y + 2 + offsetY, (width) / 2, 3);
		g.drawImageAligned(barImage,  2 + x + offsetX + width, y + 2 + offsetY, 24);

		
		// Secondary fill is clipped to rows 5 and 6, but drawn from y+2, so only the lower part of
		// fillImage shows.
		g.clipRect( x + 2 + offsetX, y + 5 + offsetY, (secondaryWidth) / 2, 2);
		g.drawImageAligned(fillImage, x + 2 + offsetX, y + 2 + offsetY, 20);
		
		
		
		g.clipRect( x + (secondaryWidth) / 2 + 2 + offsetX, y + 5 + offsetY, (secondaryWidth) / 2, 2);
		g.drawImageAligned(fillImage,  2 + x + offsetX + secondaryWidth, 2 + y + offsetY, 24);
		
		

		// return clip region
		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}
	
	/**
	 * Values 17 and 33 centre horizontally and 40 right-aligns; anything else leaves the offset at
	 * 0.
	 */
	public int alignOffsetX(int alignment) {
		int offsetX = 0;
		switch (alignment) {
		case 17:
		case 33:
			offsetX = -capImage.getWidth() / 2;
			break;
		case 40:
			offsetX = -capImage.getWidth();
			break;
		}
		return offsetX;
	}

	/**
	 * Values 33 and 40 are bottom anchored, so the bar is lifted by the cap height.
	 */
	public int alignOffsetY(int alignment) {
		int offsetY = 0;
		switch (alignment) {
		case 33:
		case 40:
			offsetY = -capImage.getHeight();
			break;
		}
		return offsetY;
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		// Mode is never set here, so it stays 0 and drawDual runs.
		switch(mode){
		case 0:
			drawDual(g, x, y, anchor);
			break;
		case 1:
			drawSimple(g,x,y,anchor);
			break;
		}

	}

}
