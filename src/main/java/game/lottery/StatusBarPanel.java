/*
 * Three bars (lv, hp, mp) stacked 32 px apart, with two value lines (exp, next) below them, in a
 * fixed 216x160 box. setHp and setMp pass the current and maximum values, setLevel passes one
 * value to the level bar's setFull, and setExp and setNext set the lines.
 */
package game.lottery;

import app.sprite.Sprite;

import javax.graphics.Graphics;

public class StatusBarPanel extends Sprite {
	private ProgressBar[] gauges;
	private InfoLine[] expGauges;

	public StatusBarPanel() {
		gauges = new ProgressBar[3];
		gauges[0] = new ProgressBar(loadImage("status_lv.png", 5), loadImage(
				"status_level_strip.png", 5));
		gauges[1] = new ProgressBar(loadImage("status_hp.png", 5), loadImage(
				"status_hp_strip.png", 5));
		gauges[2] = new ProgressBar(loadImage("status_mp.png", 5), loadImage(
				"status_mp_strip.png", 5));
		expGauges = new InfoLine[2];
		expGauges[0] = new InfoLine(loadImage("status_exp.png", 5), 208);
		expGauges[1] = new InfoLine(loadImage("status_next.png", 5), 208);
		setRect(posX, posY, 216, 160, alignment);
	}

	public void setLevel(int maxLv) {
		gauges[0].setFull(maxLv);
	}

	@Override
	public void draw(Graphics g) {
		for (int i = 0; i < gauges.length; i++) {
			gauges[i].place(getPosX(), getTop() + i * 32, 17);
			gauges[i].draw(g);
		}

		for (int i = 0; i < expGauges.length; i++) {
			// These positions come from the bars placed just above in the same call, so the bars
			// must be placed first. The lines sit 8 px in from the first bar's right edge,
			// starting 16 px below the last bar's bottom and 32 px apart.
			expGauges[i].place(gauges[0].getRight() - 8,
					gauges[(gauges.length - 1)].getBottom() + 16 + i * 32, 24);
			expGauges[i].draw(g);
		}
	}

	public void setExp(int exp) {
		expGauges[0].setValue(exp);
	}

	public void setNext(int next) {
		expGauges[1].setValue(next);
	}

	public void setHp(int hp, int maxHp) {
		gauges[1].setProgress(hp, maxHp);
	}

	@Override
	public void onDetach() {
		// Every bar and both lines are disposed.
		for (int i = 0; i < gauges.length; i++) {
			gauges[i].dispose();
		}
		for (int i = 0; i < expGauges.length; i++)
			expGauges[i].dispose();
	}

	public void setMp(int mp, int maxMp) {
		gauges[2].setProgress(mp, maxMp);
	}
}
