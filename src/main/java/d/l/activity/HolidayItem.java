/*
 * An activity tile whose claim plays sound 4, shows the default popup from Fonts and sends command
 * 99 with value 1 through GameMain.screenFont, instead of pushing a screen.
 */
package d.l.activity;

import java.io.IOException;

import javax.graphics.Image;

import app.game4.GameMain;
import ui.panel.BattleSkillFrame;
import app.battle6.Fonts;
import app.audio.SoundEffects;

public class HolidayItem extends BattleSkillFrame {

	@Override
	protected Image createTopDecor() {
		return loadImage("icon_holiday.png", 20);
	}

	@Override
	protected Image createBottomDecor() {
		return loadImage("word_holiday.png", 20);
	}

	@Override
	public void onClaim(){
		SoundEffects.playSound((byte) 4, 1);
		try {
			Fonts.showDefaultPopup();
			GameMain.screenFont.sendCommandWithValue((byte) 99, (byte) 1);
		} catch (IOException e) {
			// If the popup call throws, the command is never sent; either IOException is only
			// printed.
			e.printStackTrace();
		}
	}
}
