package app.battle.ui;

import app.ui.widget.button.ButtonBase;
import javax.a.b.e_2;
import javax.a.b.f_2;

public class ButtonSprite extends ButtonBase {

	private f_2 rect1Image;

	private f_2 rect2Image;

	public ButtonSprite(int anchor, int minW, int minH) {
		rect1Image = loadImage("d_rect1.png", 35);
		rect2Image = loadImage("d_rect2.png", 35);
		// Size comes from the first image, so both images are taken to share its dimensions.
		setRect(anchor, minW, rect1Image.d(), rect1Image.e(), minH);
	}

	@Override
	public void draw(e_2 g) {
		// When pressed, the first image is drawn over the second; otherwise only the second shows.
		if (onNormalClick()) {
			g.a(rect2Image, getPosX(), getPosY(), 3);
			g.a(rect1Image, getPosX(), getPosY(), 3);
		} else {
			g.a(rect2Image, getPosX(), getPosY(), 3);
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
