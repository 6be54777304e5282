/*
 * Six stat rows (str, con, spi, wis, agi, luk) with no header, stacked 34 px apart from the
 * top-left. Each setter writes the string form of its int to a fixed row, from setStr at 0 to
 * setLuk at 5. The bounds take their width from the first row and their height from the row count.
 */
package game.lottery;

import app.sprite.Sprite;

import javax.graphics.Graphics;

public class PrimaryStatPanel extends Sprite {
	/**
	 * draw and the constructor use the literal 34, not this field, so changing the field alone
	 * changes nothing.
	 */
	private final byte rowHeight = 34;
	private StateItem[] statRows;

	public PrimaryStatPanel() {
		statRows = new StateItem[6];
		statRows[0] = new StateItem(loadImage("icon_state_str.png", 6),
				loadImage("word_state_str.png", 7));
		statRows[1] = new StateItem(loadImage("icon_state_con.png", 6),
				loadImage("word_state_con.png", 7));
		statRows[2] = new StateItem(loadImage("icon_state_spi.png", 6),
				loadImage("word_state_spi.png", 7));
		statRows[3] = new StateItem(loadImage("icon_state_wis.png", 6),
				loadImage("word_state_wis.png", 7));
		statRows[4] = new StateItem(loadImage("icon_state_agi.png", 6),
				loadImage("word_state_agi.png", 7));
		statRows[5] = new StateItem(loadImage("icon_state_luk.png", 6),
				loadImage("word_state_luk.png", 7));
		// The height is 6 * 34 = 204.
		setRect(posX, posY, statRows[0].getWidth(), statRows.length * 34,
				alignment);
	}

	public void setStr(int str) {
		statRows[0].setValue(String.valueOf(str));
	}

	@Override
	public void draw(Graphics g) {
		for (int i = 0; i < statRows.length; i++) {
			// Row i is left-aligned at top + i*34; for example, the luk row is at top + 170.
			statRows[i].place(getLeft(), getTop() + i * 34, 20);
			statRows[i].draw(g);
		}
	}

	public void setCon(int con) {
		statRows[1].setValue(String.valueOf(con));
	}

	public void setSpi(int spi) {
		statRows[2].setValue(String.valueOf(spi));
	}

	public void setWis(int wis) {
		statRows[3].setValue(String.valueOf(wis));
	}

	public void setAgi(int agi) {
		statRows[4].setValue(String.valueOf(agi));
	}

	@Override
	public void onDetach() {
		for (int i = 0; i < statRows.length; i++)
			statRows[i].dispose();
	}

	public void setLuk(int luk) {
		statRows[5].setValue(String.valueOf(luk));
	}
}
