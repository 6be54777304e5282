package app.effect.anim;

import app.engine.GameCanvas;
import app.resource.ImageLoader;
import game.BattleUnit;

import javax.a.b.e_2;
import javax.a.b.f_2;

/**
 * Effect with an animated arrow above a unit; it never finishes.
 */
public class SelectArrow implements Effect {
	private byte offset;
	private byte frame;
	private f_2 arrowImage;
	private int arrowWidth;
	private int arrowHeight;

	public SelectArrow() {
		this.arrowImage = ImageLoader.load("select_arrow.png", 4);
		// the image holds four arrow frames side by side
		this.arrowWidth = this.arrowImage.d() >> 2;
		this.arrowHeight = this.arrowImage.e();
	}

	@Override
	public void draw(e_2 g, BattleUnit unit) {
		// Clips to one arrow cell so only the current frame of the strip shows.
		g.d(unit.getCenterX() - (this.arrowWidth >> 1), unit.getTileY() - this.arrowHeight - 40, this.arrowWidth,
				this.arrowHeight);
		// Shifting the strip left by offset cell widths brings frame offset into the clip.
		g.a(this.arrowImage, unit.getCenterX() - (this.arrowWidth >> 1) - this.offset * this.arrowWidth,
				unit.getTileY() - 40, 36);
		// Restores a full-screen clip so later drawing is not cut off.
		g.d(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void update() {
		// Each arrow frame lasts four updates; with four frames the loop takes sixteen updates.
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
