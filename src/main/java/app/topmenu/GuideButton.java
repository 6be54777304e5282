/*
 * Top-menu tile that, when claimed, plays sound 4 and pushes a new Fighter screen; its icon and
 * caption come from the guide top-menu images.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.renlevel.Fighter;
import app.game4.GameMain;
import app.battle6.ImageLoader;

import javax.graphics.Image;

public class GuideButton extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new Fighter());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_guide.png", 53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_guide.png", 53);
	}

}
