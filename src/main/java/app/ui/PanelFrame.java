/*
 * Full-screen-width band of the given height, 160 by default, with a translucent fill and a line
 * image along its top and bottom edges.
 */
package app.ui;

import app.engine.GameCanvas;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class PanelFrame extends Sprite {
	private ModeSprite background;

	private Image line;

	private int cellWidth;

	private int cellHeight;

	private int columns;

	private int rows;

	public PanelFrame() {
		this(160);
	}

	public PanelFrame(int height) {
		this.setRect(posX, posY, GameCanvas.screenWidth, height, alignment);
		this.background = new ModeSprite(this.getWidth(), this.getHeight(),
				-671088640);
		this.line = this.loadImage("line10.png", 5);
		this.cellWidth = this.background.getWidth();
		this.cellHeight = this.background.getHeight();
		// The cell is the fill sprite itself, which has the frame's size, so columns and rows both
		// come out as 2.
		this.columns = this.getWidth() / this.cellWidth + 1;
		this.rows = this.getHeight() / this.cellHeight + 1;
	}

	@Override
	public void draw(Graphics g) {
		this.background.place(this.getPosX(), this.getPosY(), 3);
		this.background.draw(g);
		// The same line image is drawn hanging below the top edge and resting on the bottom edge.
		g.drawImageAligned(this.line, this.getPosX(), this.getTop(), 17);
		g.drawImageAligned(this.line, this.getPosX(), this.getBottom(), 33);
	}
}
