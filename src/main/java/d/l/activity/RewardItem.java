/*
 * A daily-reward tile whose claim plays sound 4, then opens an EverydayRewardScreen if
 * FeatureUnlock.canUnlock(1) holds, or otherwise broadcasts FeatureUnlock's description for
 * feature 1 with argument 2.
 */
package d.l.activity;

import javax.graphics.Image;

import app.game4.GameMain;
import ui.panel.BattleSkillFrame;
import app.battle6.Fonts;
import game.ui.panel2.EverydayRewardScreen;
import app.notice.FeatureUnlock;
import app.audio.SoundEffects;

public class RewardItem extends BattleSkillFrame {

	@Override
	protected Image createTopDecor() {
		return loadImage("icon_reward.png", 20);
	}

	@Override
	protected Image createBottomDecor() {
		return loadImage("word_everydayreward.png", 20);
	}
	
	@Override
	public void onClaim(){
		SoundEffects.playSound((byte) 4, 1);
		if(FeatureUnlock.canUnlock(1)) {
			GameMain.pushScreen(new EverydayRewardScreen());
		} else {
			Fonts.broadcastMessage(FeatureUnlock.describeUnlock(1), 2);
		}
	}
}
