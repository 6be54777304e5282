/*
 * Wraps one BattleMenu, built at half the screen width and 195 pixels above the screen bottom, and
 * passes touch, draw and refresh calls straight to it; its setters toggle single menu buttons or
 * the menu's active flag.
 */
package app.battle.menu;

import app.battle3.SceneTransition;
import app.engine.GameCanvas;
import app.map.BattleScene;
import app.sprite.Sprite;
import game.BattleUnit;
import javax.graphics.Graphics;

public class BattleMenuHolder extends Sprite {
    private SceneTransition battle;
	private BattleUnit activeUnit;
    private BattleMenu menu;

	public BattleMenuHolder(SceneTransition battle) {
        this.battle = battle;
		activeUnit = (BattleUnit) battle.units.get(String.valueOf(battle.battleContext.getMainFrameIndex()));		
        menu = new BattleMenu(battle, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 195, 3);
	}
	
	@Override
	public void press(int x, int y) {
        menu.press(x, y);
	}
	
	@Override
	public void draw(Graphics g) {
		// The mini map is drawn first so the menu paints over it.
		if (BattleScene.miniMap != null) {
			BattleScene.miniMap.draw(g);
		}
		menu.draw(g);
	}
	
	/**
	 * Sets the magic button's selected flag; setMenuLocked does the same for the special button
	 * and setMenuFlag for the item button.
	 */
	public void setMenuActive(boolean state) {
	   menu.setMagicEnabled(state);
	}
	
	@Override
	public void release(int x, int y) {
        menu.release(x, y);
	}

	public void setMenuLocked(boolean flag) {
        menu.setStunEnabled(flag);
	}
	
	@Override
	public void onReleased(int x, int y) {
		menu.onReleased(x, y);
	}
	
    public void setMenuFlag(boolean flag) {
	  menu.setItemEnabled(flag); 
	}

    public void resetBattleMenu() {
        menu.resetMenu();
	}

	public void setMenuEnabled(boolean flag) {
		menu.setActive(flag);
	}
	 
	public void hideMenu() {
		menu.closeMenu();
	}

	@Override
	public void refresh() {
		menu.refresh();
	}
}
