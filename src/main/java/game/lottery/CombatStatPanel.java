/*
 * A column of eight labelled stat rows (atk, def, mag, inv, hit, avo, load, rat) drawn over a
 * header strip, whose size sets the panel bounds. Each setter turns its int into a string and
 * hands it to the row at a fixed index, from setAtk at 0 to setRat at 7. draw lays out the rows
 * after painting the header, so the rows appear on top of it.
 */
package game.lottery;

import app.sprite.Sprite;
import app.sprite.StripSprite;

import javax.graphics.Graphics;

public class CombatStatPanel extends Sprite {
	private StripSprite header;
	/**
	 * draw spaces rows with the literal 33, not this field, so changing the field alone moves
	 * nothing.
	 */
	private final byte rowHeight = 33;
	private StateItem[] statRows;

	public CombatStatPanel() {

		header = new StripSprite(loadImage("rect2.png", 5), 168);
		statRows = new StateItem[8];
		statRows[0] = new StateItem(loadImage("icon_state_atk.png", 6),
				loadImage("word_state_atk.png", 7));
		statRows[1] = new StateItem(loadImage("icon_state_def.png", 6),
				loadImage("word_state_def.png", 7));
		statRows[2] = new StateItem(loadImage("icon_state_mag.png", 6),
				loadImage("word_state_mag.png", 7));
		statRows[3] = new StateItem(loadImage("icon_state_inv.png", 6),
				loadImage("word_state_inv.png", 7));
		statRows[4] = new StateItem(loadImage("icon_state_hit.png", 6),
				loadImage("word_state_hit.png", 7));
		statRows[5] = new StateItem(loadImage("icon_state_avo.png", 6),
				loadImage("word_state_avo.png", 7));
		statRows[6] = new StateItem(loadImage("icon_state_load.png", 6),
				loadImage("word_state_load.png", 7));
		statRows[7] = new StateItem(loadImage("icon_state_rat.png", 6),
				loadImage("word_state_rat.png", 7));
		setRect(posX, posY, header.getWidth(), header.getHeight(), alignment);
	}

	public void setAtk(int atk) {
		statRows[0].setValue(String.valueOf(atk));
	}

	@Override
	public void draw(Graphics g) {
		header.place(getLeft(), getTop(), 20);
		header.draw(g);
		for (int i = 0; i < statRows.length; i++) {
			// Row i sits at top + 5 + i*33, 4 px left of the panel's x. For example, row 7 (rat)
			// is at top + 236.
			statRows[i].place(getPosX() - 4, getTop() + 5 + i * 33, 17);
			statRows[i].draw(g);
		}
	}

	public void setDef(int def) {
		statRows[1].setValue(String.valueOf(def));
	}

	public void setMag(int mag) {
		statRows[2].setValue(String.valueOf(mag));
	}

	public void setInv(int inv) {
		statRows[3].setValue(String.valueOf(inv));
	}

	public void setHit(int hit) {
		statRows[4].setValue(String.valueOf(hit));
	}

	@Override
	public void onDetach() {
		// The header and every row are disposed together; the panel is not drawn after detach.
		header.dispose();
		for (int i = 0; i < statRows.length; i++)
			statRows[i].dispose();
	}

	public void setAvo(int avo) {
		statRows[5].setValue(String.valueOf(avo));
	}

	public void setLoad(int load) {
		statRows[6].setValue(String.valueOf(load));
	}

	public void setRat(int rat) {
		statRows[7].setValue(String.valueOf(rat));
	}
}
