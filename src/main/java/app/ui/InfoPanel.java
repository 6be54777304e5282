/*
 * Status panel that re-reads the gem and gold counts from GameState on every frame and shows them
 * beside their icons, together with the wall-clock time. The 84-pixel height is split into thirds
 * by reusing one line image at one third and two thirds, and the top line image is drawn again at
 * the bottom edge. GameState.sync() is called once, when the panel is built.
 */
package app.ui;

import app.battle6.Fonts;
import app.digits.NumberLabelC;
import app.engine.GameCanvas;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import game.effect.FlashEffect;
import game.state.GameState;
import java.util.Calendar;
import java.util.Date;
import javax.graphics.Graphics;

public class InfoPanel extends Sprite {
	private ImageLayer gemIcon = new ImageLayer(this.loadImage("icon_gem.png",
			6));

	private ImageLayer moneyIcon = new ImageLayer(this.loadImage(
			"icon_money.png", 6));

	private FlashEffect gemEffect = new FlashEffect();

	private FlashEffect moneyEffect = new FlashEffect();

	private NumberLabelC gemLabel = new NumberLabelC();

	private NumberLabelC goldLabel = new NumberLabelC();

	private NumberLabelC timeLabel = new NumberLabelC();

	private ImageLayer topLine = new ImageLayer(
			this.loadImage("line5.png", 5));

	private ImageLayer midLine = new ImageLayer(
			this.loadImage("line6.png", 5));

	public InfoPanel() {
		// Width follows the top line image; the height is fixed at 84.
		this.setRect(this.posX, this.posY, this.topLine.getWidth(), 84,
				this.alignment);
		GameState.sync();
	}

	// Current time as zero-padded HH:mm:ss.
	private String currentTimeText() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));
		int[] o = new int[3];
		o[0] = cal.get(Calendar.HOUR_OF_DAY);
		o[1] = cal.get(Calendar.MINUTE);
		o[2] = cal.get(Calendar.SECOND);
		String[] s = new String[o.length];
		for (int i = 0; i < o.length; i++) {
			// Values below 10 get a leading zero, so 9:05:07 becomes "09:05:07".
			if (o[i] < 10) {
				s[i] = "0" + o[i];
			} else {
				s[i] = String.valueOf(o[i]);
			}
		}
		return s[0] + ":" + s[1] + ":" + s[2];
	}

	@Override
	public void draw(Graphics g) {
		this.topLine.place(this.getPosX(), this.getTop(), 17);
		this.topLine.draw(g);
		// For the 84-pixel height this line sits 28 pixels below the top and the gem row hangs
		// from it.
		this.midLine.place(this.getPosX(), this.getTop() + this.getHeight() / 3, 17);
		this.midLine.draw(g);
		this.gemIcon.place(this.midLine.getLeft(), this.midLine.getTop(), 33);
		this.gemIcon.draw(g);
		this.gemEffect.place(this.gemIcon.getPosX(), this.gemIcon.getPosY(), 3);
		this.gemEffect.draw(g);

		// Integer.MIN_VALUE marks an invalid gem count.
		if (GameState.getGems() == Integer.MIN_VALUE) {
			// Shows a red error text in place of the number, then restores the default font so
			// later text is unaffected.
			g.setFont(Fonts.fontSize18);
			g.setRgb(0xff0000);
			g.drawText("数据异常", this.midLine.getRight() - 24,
					this.midLine.getTop() - 2, 40);
			g.setFont(GameCanvas.defaultFont);
		} else {
			this.gemLabel.layout(String.valueOf(GameState.getGems()), this.midLine.getRight()
					- 24, this.midLine.getTop() - 2, 40);
			this.gemLabel.draw(g);
		}
		// The same line sprite is moved to two thirds of the height (56 pixels) for the gold row.
		this.midLine.place(this.getPosX(), this.getTop() + this.getHeight() * 2 / 3,
				17);
		this.midLine.draw(g);
		this.moneyIcon
				.place(this.midLine.getLeft(), this.midLine.getTop(), 33);
		this.moneyIcon.draw(g);
		this.moneyEffect.place(this.moneyIcon.getPosX(), this.moneyIcon.getPosY(),
				3);
		this.moneyEffect.draw(g);
		this.goldLabel.layout(String.valueOf(GameState.getGold()), this.midLine
				.getRight() - 24, this.midLine.getTop() - 2, 40);
		this.goldLabel.draw(g);
		// The top line is moved to the bottom edge. The time label below reads its top, so this
		// placement must come first.
		this.topLine.place(this.getPosX(), this.getBottom(), 33);
		this.topLine.draw(g);
		this.timeLabel.setText(this.currentTimeText());
		// The time is placed just right of the gold label, so it moves as the gold number grows or
		// shrinks.
		this.timeLabel.place(goldLabel.getRight(), topLine.getTop() - 2, 40);
		this.timeLabel.draw(g);
	}
}
