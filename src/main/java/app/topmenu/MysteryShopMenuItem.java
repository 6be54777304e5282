/*
 * Top-menu entry that plays sound 4 and pushes a new ShopScreen from game.ui.panel2 when claimed,
 * with icon and caption images loaded through ImageLoader.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.battle6.ImageLoader;
import game.ui.panel2.ShopScreen;

import javax.graphics.Image;

/**
 * 神秘商店
 *
 */
public class MysteryShopMenuItem extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new ShopScreen());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_mysteryshop.png",53);
	}

	@Override
	public Image getWordImage() {
		return  ImageLoader.acquireImage("topmenu_word_mysteryshop.png",53);
	}

}
