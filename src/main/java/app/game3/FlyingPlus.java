/*
 * Shows a rising "+amount" popup. The constructor renders a plus icon and the amount's digits once
 * into an offscreen image, and draw copies that image raised by offsetY. The owner moves it up
 * through setOffsetY each frame and starts the fade with setFading, then checks isFinished to know
 * when to dispose it.
 */
package app.game3;

import android.graphics.Paint;
import app.digits.PlainDigits;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FlyingPlus extends Sprite {
	private short alpha = 255;
	private ImageLayer plusIcon;
	private PlainDigits valueText;
	private byte offsetY;
	private boolean fading;
	private boolean finished;
	private Image image;

	public FlyingPlus(int amount) {
		plusIcon = new ImageLayer(loadImage("jia.png", 9));
		valueText = new PlainDigits(String.valueOf(amount));
		setRect(posX, posY, plusIcon.getWidth() + valueText.getWidth() + 5,
				valueText.getHeight(), 20);
		image = GameMain.createImage(getWidth(), getHeight());
		drawContent(image.getGraphics());
	}

	private void drawContent(Graphics g) {
		plusIcon.place(getLeft(), getPosY(), 6);
		valueText.place(plusIcon.getRight(), getPosY(), 6);
		plusIcon.draw(g);
		valueText.draw(g);
	}

	@Override
	public void draw(Graphics g) {
		if (fading) {
			// While fading, alpha drops by 30 per draw: 255, 225, … 15, then 15 becomes -15 and
			// clamps to 0, so finished is set on the ninth fading draw.
			if (alpha > 11) {
				alpha = (short) (alpha - 30);
			}
			if (alpha < 10) {
				alpha = (short) 0;
				finished = true;
			}
			Paint paint = g.getPaint();
			paint.setAlpha(alpha);
			g.drawImageAligned(image, getLeft(), getTop() - offsetY, 20);
			paint.setAlpha(255);
		} else {
			g.drawImageAligned(image, getLeft(), getTop() - offsetY, 20);
		}
	}

	public void setFading(boolean fading) {
		this.fading = fading;
	}

	public byte getOffsetY() {
		return offsetY;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setOffsetY(int n) {
		offsetY = (byte) n;
	}
}
