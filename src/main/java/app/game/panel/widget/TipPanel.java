/*
 * Frame wrapping one LevelCard: it sizes itself to the card, binds stats to it, draws it anchored
 * at its own position and disposes it when detached.
 */
package app.game.panel.widget;

import game.battle.ui.BattleFrameBase;

import app.ui.dialog.card.LevelCard;

import game.stats.BaseStats;

import javax.graphics.Graphics;

public class TipPanel extends BattleFrameBase {
	private LevelCard card;

	public TipPanel() {
		this.card = new LevelCard();
		this.setRect(this.posX, this.posY, this.card.getWidth(), this.card.getHeight(), this.alignment);
	}

	public void addCard(BaseStats stats) {
		this.card.bind(stats);
	}

	@Override
	public void draw(Graphics graphics) {
		this.card.place(this.getPosX(), this.getPosY(), 3);
		this.card.draw(graphics);
	}

	@Override
	protected void onDetach() {
		this.card.dispose();
	}
}
