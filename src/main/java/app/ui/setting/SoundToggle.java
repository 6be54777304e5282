/*
 * A settings tile for music and sound, persisted under "ConfigMusic" through FileStorage. The
 * constructor reads the saved byte, defaulting to on when the key does not exist. Each activation
 * flips the switch, saves the new state and mutes or unmutes both MusicPlayer and SoundManager.
 */
package app.ui.setting;

import app.chat.ChatMessage;
import app.ui.team.TeamScreen;
import game.menu2.IconButton;
import javax.graphics.Graphics;
import audio.MusicPlayer;
import audio.SoundManager;
import app.audio.SoundEffects;
import app.stats.FileStorage;

public class SoundToggle extends SettingToggle {
	
	public SoundToggle(int x, int y, int alignment) {
		super(x, y, alignment);
		titleImage = loadImage("word_shengyin.png", 20);
		badge = new IconButton("icon_shengyin.png", "", getPosX(), getTop() + 55, 3);
		switchButton = new TwoStateButton(loadImage("word_kaiqi.png", 20), loadImage("word_guanbi.png", 20));
		if(FileStorage.exists("ConfigMusic")){
			// Only a stored 1 turns the switch on, and any other stored value leaves it off.
			if(FileStorage.readByte("ConfigMusic", (byte)0, 1) == 1){
				switchButton.setOn(true);
			}else{
				switchButton.setOn(false);
			}
		}else{
			switchButton.setOn(true);
		}
	}

	@Override
	protected void drawOverlay(Graphics g) {}

	@Override
	public void activate() {
		if(switchButton.isOn()){
			ChatMessage message = new ChatMessage(64, "", "音乐关闭");
			TeamScreen.toolbarButton.addNonEmptyMessage(message);
			// The click sound is played before muting, so it is still heard when turning audio
			// off.
			SoundEffects.playSound((byte)3, 1);
			switchButton.setOn(false);
			FileStorage.writeByte("ConfigMusic", (byte)0, 1);
			MusicPlayer.mute();
			SoundManager.mute();
		}else{
			ChatMessage message = new ChatMessage(64, "", "音乐开启");
			TeamScreen.toolbarButton.addNonEmptyMessage(message);
			SoundEffects.playSound((byte)4, 1);
			switchButton.setOn(true);
			FileStorage.writeByte("ConfigMusic", (byte)1, 1);
			// After unmuting, play(-1) is called to restart music, and then the effect player is
			// unmuted as well.
			MusicPlayer.unmute();
			MusicPlayer.play(-1);
			SoundManager.unmute();
		}
	}
	
	@Override
	public void onDetach() {
		// Releases the badge icon created in the constructor when the tile is removed.
		badge.dispose();
	}

}
