/*
 * Top-menu tile that, when claimed, plays sound 4 and pushes a new SetupScreen; its icon and
 * caption come from the formation top-menu images.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.battle.setup.SetupScreen;
import app.battle6.ImageLoader;

import javax.graphics.Image;

public class FormationButton extends TopMenuButton{

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new SetupScreen());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_formation.png", 53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_formation.png", 53);
	}
}
