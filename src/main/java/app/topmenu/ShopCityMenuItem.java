/*
 * Top-menu entry that plays sound 4 and pushes a BattlePanel built with 3 when claimed, with icon
 * and caption images loaded through ImageLoader.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.battle6.ImageLoader;
import app.ui.functionmenu.battle.BattlePanel;

import javax.graphics.Image;

/**
 * 商城
 *
 */
public class ShopCityMenuItem extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new BattlePanel(3));
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_shopcity.png",53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_shopcity.png",53);
	}

}
