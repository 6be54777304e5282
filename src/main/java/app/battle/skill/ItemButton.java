/*
 * Shows one item entry as a battle slot button: an icon named after the item's price, plus the
 * item's name in a font sized to fit. Activating the button disables it and its list, then pushes
 * a selection screen for the item. Slots are ordered by the item's weight through getOrder.
 */
package app.battle.skill;

import game.battle.action.LabItem;
import app.battle3.SceneTransition;
import app.battle5.ItemMenuScreen;
import app.battle5.SelectionScreen;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.game4.GameMain;
import game.battle.ui.BattleLabel;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;

public class ItemButton extends BattleSkillSlot implements LabItem {
	
	private SceneTransition game;
	
	private ItemMenuScreen.ItemEntry item;
	
	private ItemMenuScreen itemList;
	
	public ItemButton(ItemMenuScreen.ItemEntry interpolator, SceneTransition game,
			ItemMenuScreen itemList, int i, int j, int order) {
		super(i, j, order, "");
		badge = new BattleLabel(interpolator.getPrice() + ".png",
				     getPosX(), getTop() + 55, 3);
		// Names shorter than 10 bytes use the 16-point font and longer names the 14-point font, so
		// a 12-byte name gets size 14.
		if(Interpolator.byteLength(interpolator.getName()) < 10)
			sideFrame = new TextLabel(Fonts.fontSize16, interpolator.getName());
		else
			sideFrame = new TextLabel(Fonts.fontSize14, interpolator.getName());
		
		sideFrame.setBaseColor(0xFFFFFF);
	
		
		this.game = game;
		item = interpolator;
		this.itemList = itemList;
	}
	
	protected void drawOverlay(Graphics g) {	
	}
	
	public void onDetach() {
		badge.dispose();
		frame.dispose();
	}
	
	public void activate() {
		// Disables this slot and the whole list, registers itself with the effect layer under the
		// BattleItemList key, and only then pushes the selection screen.
		setEnabled(false);
		itemList.setActive(false);
		game.getEffectLayer().putForSlot("BattleItemList", this);
		SelectionScreen interpolator = new SelectionScreen(game, item, itemList);
		GameMain.pushScreen(interpolator);
	}
	
	public int getX() {
		return getPosX();
	}

	public int getY() {
		return getPosY();
	}
	
	public int getOrder() {
		return item.getWeight();
	}
	
}
