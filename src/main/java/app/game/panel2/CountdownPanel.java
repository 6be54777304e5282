/*
 * Counts down from 30 seconds and draws a bar showing the number left, then a done image once
 * finished. Its owner calls tick to step the count and can override the count with setSeconds.
 * After finishing, draw pins seconds at 0 and counts finished frames in blinks, so isDone turns
 * true on the fourth frame drawn after finish.
 */
package app.game.panel2;

import app.digits.NumberLabelF;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class CountdownPanel extends Sprite {
	private ImageLayer barSprite = new ImageLayer(app.battle6.ImageLoader.acquireImage("strip7.png", 12));
	private boolean finished;
	private byte seconds = 30;// 倒计时30秒
	private byte blinks;
	private boolean done;
	private Image doneImage = loadImage("r_wancheng.png", 12);
	private ImageLayer secIcon = new ImageLayer(loadImage("sec.png", 12));
	private ImageLayer timeIcon = new ImageLayer(loadImage("time.png", 12));
	private NumberLabelF secondsText = new NumberLabelF(String.valueOf(seconds));

	public CountdownPanel() {
		setRect(0, 0, barSprite.getWidth(), barSprite.getHeight(), 20);
	}

	@Override
	public void draw(Graphics graphics) {
		barSprite.place(getRight(), getTop(), 24);

		barSprite.draw(graphics);
		if (!finished) {
			this.timeIcon.place(this.barSprite.getLeft() + 100, this.barSprite.getPosY(), 6);
			this.timeIcon.draw(graphics);
			this.secIcon.place(this.barSprite.getRight() - 55, this.barSprite.getPosY(), 10);
			this.secIcon.draw(graphics);
			this.secondsText.place(this.secIcon.getLeft() - 10, this.barSprite.getPosY() - 2, 10);
			this.secondsText.draw(graphics);
		} else {
			seconds = 0;
			// Example: blinks runs 1, 2, 3 over the first three finished frames; on the fourth,
			// blinks is 3, so done is set.
			if (blinks < 3)
				blinks++;
			else
				done = true;

			graphics.drawImageAligned(doneImage, barSprite.getRight() - 15, barSprite.getPosY(), 10);
		}
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void tick() {
		if (seconds > 0)
			seconds--;

		secondsText.setText(String.valueOf(seconds));
		if (seconds <= 0)
			finished = true;
	}

	public int getSeconds() {
		return seconds;
	}

	/** The seconds left, as the server's turn timer reports them. */
	public void setSeconds(int seconds) {
		// Clamps to 0..127 so the byte cast cannot wrap: 200 becomes 127 and -5 becomes 0.
		this.seconds = (byte) Math.max(0, Math.min(seconds, Byte.MAX_VALUE));
		secondsText.setText(String.valueOf(this.seconds));
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isDone() {
		return done;
	}

}
