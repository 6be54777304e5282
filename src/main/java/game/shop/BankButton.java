/*
 * Bank tile. A claim plays a sound, then opens ManagementPanel when the player's state is 0 and
 * broadcasts a notice otherwise; its decor is the bank icon and label.
 */
package game.shop;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.game4.GameMain;
import app.map.BattleScene;
import d.l.management.ManagementPanel;
import javax.graphics.Image;
import ui.panel.BattleSkillFrame;

public class BankButton extends BattleSkillFrame {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);

		// the bank is only available while idle
		if (BattleScene.player.getState() == 0)
			GameMain.pushScreen(new ManagementPanel());
		else
			Fonts.broadcastMessage("非空闲状态不可使用该功能", 1);
	}

	@Override
	protected Image createTopDecor() {
		return loadImage("icon_bank.png", 20);
	}

	@Override
	protected Image createBottomDecor() {
		return loadImage("word_bank.png", 20);
	}
}
