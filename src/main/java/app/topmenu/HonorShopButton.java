/*
 * Top-menu tile that, when claimed, plays sound 4 and pushes the honor ShopScreen; its icon and
 * caption come from the honorshop top-menu images.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.menu.honor.ShopScreen;
import app.battle6.ImageLoader;

import javax.graphics.Image;

public class HonorShopButton extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new ShopScreen());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_honorshop.png", 53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_honorshop.png", 53);
	}

}
