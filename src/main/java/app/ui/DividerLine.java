/*
 * Draws a filled or image-framed block with a line image drawn at its top and bottom edges. The
 * sprite's own size is always taken from the content block.
 */
package app.ui;

import app.sprite.FrameSprite;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class DividerLine extends Sprite {
	private Sprite content;

	private Image line;
	
	public DividerLine(int height) {
		// Without a width, the fill is 670 pixels wide.
		this.content = new ModeSprite(670, height, -1090519040);
		this.line = this.loadImage("line8.png", 5);
		this.setRect(this.posX, this.posY, this.content.getWidth(), this.content.getHeight(), this.alignment);
	}
	
	public DividerLine(int width, int height) {
		this.content = new ModeSprite(width, height, -1090519040);
		this.line = this.loadImage("line8.png", 5);
		this.setRect(this.posX, this.posY, this.content.getWidth(), this.content.getHeight(), this.alignment);
	}

	public DividerLine(Image lineImg, int height) {
		this.content = new ModeSprite(670, height, -1090519040);
		this.line = this.loadImage("line8.png", 5);
		this.setRect(this.posX, this.posY, this.content.getWidth(), this.content.getHeight(), this.alignment);
	}

	public DividerLine(Image lineImg, int width, int height) {
		// Only this constructor frames the given image; the others use a solid fill.
		this.content = new FrameSprite(lineImg, width, height);
		this.line = this.loadImage("line8.png", 5);
		this.setRect(this.posX, this.posY, this.content.getWidth(), this.content.getHeight(), this.alignment);
	}

	@Override
	public void draw(Graphics g) {
		// The content is shifted one pixel left of the sprite's left edge.
		this.content.place(this.getLeft() - 1, this.getTop(), 20);
		this.content.draw(g);
		// Both lines use the same image and horizontal position, once at the top edge and once at
		// the bottom.
		g.drawImageAligned(this.line, this.getPosX(), this.getTop(), 3);
		g.drawImageAligned(this.line, this.getPosX(), this.getBottom(), 3);
	}

	/**
	 * Replaces only the edge-line image; the content block keeps its image.
	 */
	public void setImage(Image img) {
		this.line = img;
	}
}
