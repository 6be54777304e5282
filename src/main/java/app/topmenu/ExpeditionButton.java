/*
 * Top-menu tile that, when claimed, plays sound 4 and pushes a new ExpeditionScreen; its icon and
 * caption come from the expedition top-menu images.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.battle.deploy.ExpeditionScreen;
import app.game4.GameMain;
import app.battle6.ImageLoader;

import javax.graphics.Image;

public class ExpeditionButton extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new ExpeditionScreen());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_expedition.png", 53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_expedition.png", 53);
	}

}
