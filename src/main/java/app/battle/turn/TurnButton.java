/*
 * A menu card for one unit, drawn with a PlayerCard and nudged 2 px right and down while
 * highlighted. A tap counts only on a highlighted card: it passes the unit's getMp value to the
 * listener and pushes a null screen. setStep and getStep just hold an int for the menu.
 */
package app.battle.turn;

import app.data.RoleData;
import app.engine.Component;
import app.game4.GameMain;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import ui.menu.MenuItem;
import af.roster.PlayerCard;

public class TurnButton extends Sprite implements MenuItem {
	private int value;
    private boolean highlighted;
	private RoleData unit;
	private TurnListener listener;
	private PlayerCard sprite;
	
	public TurnButton(RoleData unit, int x, int y, int anchor, TurnListener listener) {
		this.unit = unit;
		this.listener = listener;
		sprite = new PlayerCard(unit);
		setRect(x, y, sprite.getWidth(), sprite.getHeight(), anchor);
	}

	@Override
	public void setStep(int state) {
		value = state;
	}

	@Override
	public void draw(Graphics g) {
        if (highlighted) {
			sprite.place(getPosX() + 2, getPosY() + 2, 3);
        } else {
			sprite.place(getPosX(), getPosY(), 3);
		}
		sprite.draw(g);
	}
	
	@Override
	public void setSelected(boolean state) {
		highlighted = state;
	}

	@Override
	public int getStep() {
		return value;
	}

	@Override
	public boolean isPressedAt(int x, int y) {
		boolean result;
		// Returns false with no side effects for a card that isn't highlighted or a point outside
		// the card.
		if (highlighted && sprite.isInside(x, y)) {
			listener.select(unit.getMp());
			GameMain.pushScreen((Component)null);
			result = true;
		} else {
		  	result = false;
		}
		return result;	
	}

	@Override
	public boolean isOver(int x, int y) {
		return sprite.isInside(x, y);
	}
}
