/*
 * Top-menu tile that, when claimed, plays sound 4 and pushes a new item ShopScreen; its icon and
 * caption come from the fusionshop top-menu images.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.item2.ShopScreen;
import app.battle6.ImageLoader;

import javax.graphics.Image;

public class FusionShopButton extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new ShopScreen());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_fusionshop.png", 53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_fusionshop.png", 53);
	}
	
}
