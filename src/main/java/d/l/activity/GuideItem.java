/*
 * An activity tile whose claim plays sound 4 and pushes a FusionScreen; its caption image is
 * loaded with 7, while its icon is loaded with 20.
 */
package d.l.activity;

import javax.graphics.Image;

import app.game4.GameMain;
import ui.panel.BattleSkillFrame;
import app.mercenary.fusion.FusionScreen;
import app.audio.SoundEffects;

public class GuideItem extends BattleSkillFrame {

	@Override
	protected Image createTopDecor() {
		return loadImage("icon_gonglue.png", 20);
	}

	@Override
	protected Image createBottomDecor() {
		return loadImage("word_fusion_table.png", 7);
	}
	
	@Override
	public void onClaim(){
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new FusionScreen());
	}
}
