/*
 * Two-layer button image: rect2 is always drawn, and rect1 is drawn over it only while
 * onNormalClick is true. The button's size is taken from rect1 alone, and onDetach drops both
 * images.
 */
package app.battle.ui;

import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ButtonSprite extends ButtonBase {

	private Image rect1Image;

	private Image rect2Image;

	public ButtonSprite(int anchor, int minW, int minH) {
		rect1Image = loadImage("d_rect1.png", 35);
		rect2Image = loadImage("d_rect2.png", 35);
		setRect(anchor, minW, rect1Image.getWidth(), rect1Image.getHeight(), minH);
	}

	@Override
	public void draw(Graphics g) {
		if (onNormalClick()) {
			g.drawImageAligned(rect2Image, getPosX(), getPosY(), 3);
			// Drawn second so rect1 sits on top of rect2.
			g.drawImageAligned(rect1Image, getPosX(), getPosY(), 3);
		} else {
			g.drawImageAligned(rect2Image, getPosX(), getPosY(), 3);
		}
	}

	@Override
	public void onClaim() {

	}

	@Override
	public void onDetach() {
		rect1Image = null;
		rect2Image = null;

	}
}
