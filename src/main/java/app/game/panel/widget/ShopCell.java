/*
 * A battle skill slot whose frame is a TipPanel: the cell takes its size from that panel, passes
 * card stats to it and draws only that panel.
 */
package app.game.panel.widget;

import game.battle.ui.BattleSkillSlot;

import game.stats.BaseStats;

import javax.graphics.Graphics;

public class ShopCell extends BattleSkillSlot {

	
	public ShopCell(int x,int y,int alignment) {
		this.frame=new TipPanel();
		setRect(x, y, this.frame.getWidth(), this.frame.getHeight(),alignment);
	}
	
	@Override
	public void activate() {
	}

	public void addCard(BaseStats stats) {
		((TipPanel) this.frame).addCard(stats);
	}

	@Override
	public void draw(Graphics graphics) {
		frame.place(this.getPosX(), this.getPosY(), 3);
		frame.draw(graphics);
	}


	
	 @Override
	 protected void drawOverlay(Graphics graphics) {
	 }
}
