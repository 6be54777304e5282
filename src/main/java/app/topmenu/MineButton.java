/*
 * Top-menu tile that, when claimed, plays sound 4 and pushes a new MiningScreen; its icon and
 * caption come from the mine top-menu images.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.battle6.ImageLoader;
import game.ui.panel2.MiningScreen;

import javax.graphics.Image;

public class MineButton extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new MiningScreen());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_mine.png", 53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_mine.png", 53);
	}

}
