/*
 * Top-menu entry that plays sound 4 and pushes a new BossScreen when claimed, with icon and
 * caption images loaded through ImageLoader.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.boss.BossScreen;
import app.game4.GameMain;
import app.battle6.ImageLoader;

import javax.graphics.Image;

public class WorldBossMenuItem extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new BossScreen());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_worldboss.png",53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_worldboss.png",53);
	}

}
