/*
 * Animates a TitleBar about the screen centre: it slides in from 64 px right while fading up,
 * rests just over 150 ms, then slides to 64 px left while fading down, and then isFinished turns
 * true. Phases advance only inside draw, one step per call.
 */
package app.widget;

import app.battle6.Interpolator;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import app.sprite.Sprite;

public class SplashScreen extends Sprite {
	private byte phase;
	private boolean finished;
	private TitleBar sprite;
	private int maxOffset = 64;
	private int offsetX;
	private int offsetY;
	private int alpha;
	private int alphaStep;
	private int initialAlpha;
	private long phaseStartTime;

	public SplashScreen(String str) {
		this.offsetX = this.maxOffset;
		this.offsetY = 0;
		this.initialAlpha = 50;
		// 205 / 7 truncates to 29, so alpha rises 50, 79, … 253 and is capped at 255 on an eighth
		// step.
		this.alphaStep = (255 - this.initialAlpha) / 7;
		this.alpha = this.initialAlpha;
		this.sprite = new TitleBar(str);
	}

	@Override
	public void draw(Graphics g) {
		// Each draw shows the state left by the previous call; the switch then prepares the next
		// one.
		this.sprite.setAlpha(this.alpha);
		this.sprite.place((GameCanvas.screenWidth >> 1) + this.offsetX,
				(GameCanvas.screenHeight >> 1) + this.offsetY, 3);
		this.sprite.draw(g);
		if (!this.finished) {
			switch (this.phase) {
			case 0:
				this.alpha = Math.min(this.alpha + this.alphaStep, 255);
				this.offsetX = Interpolator.approachShift(0, this.offsetX, 2);
				if (this.offsetX <= 0) {
					this.offsetX = 0;
					this.phase = 1;
					this.phaseStartTime = System.currentTimeMillis();
				}
				break;
			case 1:
				if (System.currentTimeMillis() - this.phaseStartTime > 150L) {
					this.phase = 2;
				}
				break;
			case 2:
				this.alpha = Math.max(this.alpha - this.alphaStep, this.initialAlpha);
				this.offsetX = Interpolator.approachShift(-this.maxOffset,
						this.offsetX, 2);
				if (this.offsetX <= -this.maxOffset) {
					this.offsetX = -this.maxOffset;
					this.finished = true;
				}
			}
		}
	}

	public boolean isFinished() {
		return this.finished;
	}
}
