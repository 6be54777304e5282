package app.widget;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.game4.GameMain;
import javax.graphics.e_2;
import javax.graphics.f_2;
import app.sprite.ImageLayer;
import sprite.Sprite;

public class TitleBar extends Sprite {
	private int alpha = 255;
	private f_2 icon;

	/**
	 * The frame and title label are painted once into icon. draw only shows that image, so the
	 * title cannot change afterwards.
	 */
	public TitleBar(String title) {
		ImageLayer frame = new ImageLayer(loadImage("frame2.png", 36));
		TextLabel label = new TextLabel(Fonts.font24, title);
		label.setBaseColor(0xFFFFFF);
		this.icon = GameMain.createImage(frame.getWidth(), frame.getHeight());

		e_2 g = this.icon.b();
		frame.place(0, 0, 20);
		frame.paint(g);
		label.place(frame.getPosX(), frame.getPosY(), 3);
		label.draw(g);
		this.setRect(this.posX, this.posY, frame.getWidth(), frame.getHeight(),
				this.alignment);
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void draw(e_2 g) {
		// this.alpha applies only to the icon. 255 is passed back afterwards so it does not carry
		// over to other drawing on g.
		g.a(this.alpha);
		g.a(this.icon, this.getPosX(), this.getPosY(), 3);
		g.a(255);
	}
}
