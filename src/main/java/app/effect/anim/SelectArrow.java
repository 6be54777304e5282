/*
 * Draws an animated selection arrow above a battle unit by showing one frame at a time from a
 * horizontal four-frame strip through a clip rectangle.
 */
package app.effect.anim;

import app.engine.GameCanvas;
import app.battle6.ImageLoader;
import game.BattleUnit;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SelectArrow implements Effect {
	private byte offset;
	private byte frame;
	private Image arrowImage;
	private int arrowWidth;
	private int arrowHeight;

	public SelectArrow() {
		this.arrowImage = ImageLoader.acquireImage("select_arrow.png", 4);
		// the image holds four arrow frames side by side
		this.arrowWidth = this.arrowImage.getWidth() >> 2;
		this.arrowHeight = this.arrowImage.getHeight();
	}

	@Override
	public void draw(Graphics g, BattleUnit unit) {
		// The clip window is one frame wide and arrowHeight tall, with its bottom edge 40 pixels
		// above tile y. The strip is shifted left by offset frames so only that frame shows, and
		// the clip is then reset to the full screen.
		g.clipRect(unit.getCenterX() - (this.arrowWidth >> 1), unit.getTileY() - this.arrowHeight - 40, this.arrowWidth,
				this.arrowHeight);
		g.drawImageAligned(this.arrowImage, unit.getCenterX() - (this.arrowWidth >> 1) - this.offset * this.arrowWidth,
				unit.getTileY() - 40, 36);
		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void update() {
		// offset steps once every four updates, so the four arrow frames cycle every 16 updates.
		if (this.frame < 3) {
			++this.frame;
		} else {
			this.frame = 0;
			if (this.offset < 3) {
				++this.offset;
			} else {
				this.offset = 0;
			}
		}
	}
}
