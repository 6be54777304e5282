/*
 * An activity tile whose claim plays sound 4 and pushes a ForgeScreen2; its icon and caption
 * images are both loaded with 20.
 */
package d.l.activity;

import javax.graphics.Image;

import app.game4.GameMain;
import ui.panel.BattleSkillFrame;
import app.forge.scene.ForgeScreen2;
import app.audio.SoundEffects;

public class WorkshopItem extends BattleSkillFrame {

	@Override
	protected Image createTopDecor() {
		return loadImage("icon_workshop.png", 20);
	}

	@Override
	protected Image createBottomDecor() {
		return loadImage("word_workshop.png", 20);
	}
	
	@Override
	public void onClaim(){
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new ForgeScreen2());
	}

	
}
