/*
 * An activity tile that uses the runrunhappy icon and caption images; claiming it plays sound 4
 * and pushes a LuckyDrawWindow.
 */
package d.l.activity;

import javax.graphics.Image;

import app.game4.GameMain;
import ui.panel.BattleSkillFrame;
import game.ui.panel2.LuckyDrawWindow;
import app.audio.SoundEffects;

public class RunRunHappyItem extends BattleSkillFrame {

	@Override
	protected Image createTopDecor() {
		return loadImage("icon_runrunhappy.png", 20);
	}

	@Override
	protected Image createBottomDecor() {
		return loadImage("word_runrunhappy.png", 20);
	}
	
	@Override
	public void onClaim(){
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new LuckyDrawWindow());
	}

}
