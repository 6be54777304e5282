/*
 * Top-menu entry that plays sound 4 and pushes a new QuestScreen when claimed, with icon and
 * caption images loaded through ImageLoader.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.battle6.ImageLoader;
import app.quest.QuestScreen;

import javax.graphics.Image;

public class AcceptMissionMenuItem extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new QuestScreen());
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_acceptmission.png",53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_acceptmission.png",53);
	}

}
