/*
 * A settings tile for the on-screen joystick whose state is the static Fonts.showTips. The
 * constructor mirrors that field. Each activation flips the switch, saves 0 or 1 under
 * "ConfigRocker" through FileStorage and updates Fonts.showTips to match.
 */
package app.ui.setting;

import app.chat.ChatMessage;
import app.ui.team.TeamScreen;
import game.menu2.IconButton;
import app.battle6.Fonts;
import app.audio.SoundEffects;
import app.stats.FileStorage;

public class RockerToggle extends SettingToggle {
	public RockerToggle(int x, int y, int alignment) {
		super(x, y, alignment);
		titleImage = loadImage("word_rocker.png", 20);
		badge = new IconButton("icon_rocker.png", "", getPosX(), getTop() + 55, 3);
		switchButton = new TwoStateButton(loadImage("word_kaiqi.png", 20), loadImage("word_guanbi.png", 20));
		switchButton.setOn(Fonts.showTips);
	}

	@Override
	public void activate() {
		// Both branches play sound 4. The notice is posted before the switch and stored value
		// change.
		if(switchButton.isOn()){
			ChatMessage message = new ChatMessage(64, "", "摇杆关闭");
			TeamScreen.toolbarButton.addNonEmptyMessage(message);
			SoundEffects.playSound((byte)4, 1);
			switchButton.setOn(false);
			// The saved byte lets the choice persist, while Fonts.showTips applies it for the
			// current run.
			FileStorage.writeByte("ConfigRocker", (byte)0, 1);
			Fonts.showTips = false;
		}else{
			ChatMessage message = new ChatMessage(64, "", "摇杆开启");
			TeamScreen.toolbarButton.addNonEmptyMessage(message);
			SoundEffects.playSound((byte)4, 1);
			switchButton.setOn(true);
			FileStorage.writeByte("ConfigRocker", (byte)1, 1);
			Fonts.showTips = true;
		}
	}

}
