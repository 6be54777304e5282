/*
 * Top-menu tile that, when claimed, plays sound 4 and pushes a new RechargeRewardScreen; its icon
 * and caption come from the cumulationreward top-menu images.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.battle6.ImageLoader;
import game.ui.panel2.RechargeRewardScreen;

import javax.graphics.Image;

public class CumulationRewardButton extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new RechargeRewardScreen());
	}
	
	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_cumulationreward.png", 53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_cumulationreward.png", 53);
	}

}
