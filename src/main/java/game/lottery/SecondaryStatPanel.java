/*
 * A column of eight labelled stat rows (par, ctk, swi, foc, med, sna, com, eve) drawn over a
 * header strip, whose size sets the panel bounds. Each setter writes the string form of its int to
 * a fixed row, from setPar at 0 to setEve at 7. The layout matches the other eight-row panel, and
 * only the icons differ.
 */
package game.lottery;

import app.sprite.Sprite;
import app.sprite.StripSprite;

import javax.graphics.Graphics;

public class SecondaryStatPanel extends Sprite {
	private StripSprite header;
	/**
	 * draw uses the literal 33, not this field, so changing the field alone moves no rows.
	 */
	private final byte rowHeight = 33;
	private StateItem[] statRows;

	public SecondaryStatPanel() {
		header = new StripSprite(loadImage("rect2.png", 5), 168);
		statRows = new StateItem[8];
		statRows[0] = new StateItem(loadImage("icon_state_par.png", 6),
				loadImage("word_state_par.png", 7));
		statRows[1] = new StateItem(loadImage("icon_state_ctk.png", 6),
				loadImage("word_state_ctk.png", 7));
		statRows[2] = new StateItem(loadImage("icon_state_swi.png", 6),
				loadImage("word_state_swi.png", 7));
		statRows[3] = new StateItem(loadImage("icon_state_foc.png", 6),
				loadImage("word_state_foc.png", 7));
		statRows[4] = new StateItem(loadImage("icon_state_med.png", 6),
				loadImage("word_state_med.png", 7));
		statRows[5] = new StateItem(loadImage("icon_state_sna.png", 6),
				loadImage("word_state_sna.png", 7));
		statRows[6] = new StateItem(loadImage("icon_state_com.png", 6),
				loadImage("word_state_com.png", 7));
		statRows[7] = new StateItem(loadImage("icon_state_eve.png", 6),
				loadImage("word_state_eve.png", 7));
		setRect(posX, posY, header.getWidth(), header.getHeight(), alignment);
	}

	public void setPar(int par) {
		statRows[0].setValue(String.valueOf(par));
	}

	@Override
	public void draw(Graphics g) {
		header.place(getLeft(), getTop(), 20);
		header.draw(g);
		for (int i = 0; i < statRows.length; i++) {
			// The header is placed first, and the rows start 5 px below its top, 33 px apart; for
			// example, the eve row is at top + 236.
			statRows[i].place(getPosX() - 4, getTop() + 5 + i * 33, 17);
			statRows[i].draw(g);
		}
	}

	public void setCtk(int ctk) {
		statRows[1].setValue(String.valueOf(ctk));
	}

	public void setSwi(int swi) {
		statRows[2].setValue(String.valueOf(swi));
	}

	public void setFoc(int foc) {
		statRows[3].setValue(String.valueOf(foc));
	}

	public void setMed(int med) {
		statRows[4].setValue(String.valueOf(med));
	}

	@Override
	public void onDetach() {
		// The header and all eight rows are released together.
		header.dispose();
		for (int i = 0; i < statRows.length; i++)
			statRows[i].dispose();
	}

	public void setSna(int sna) {
		statRows[5].setValue(String.valueOf(sna));
	}

	public void setCom(int com) {
		statRows[6].setValue(String.valueOf(com));
	}

	public void setEve(int eve) {
		statRows[7].setValue(String.valueOf(eve));
	}
}
