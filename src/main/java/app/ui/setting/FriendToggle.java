/*
 * A settings tile that toggles whether friend actions are allowed. Its state lives in the owning
 * MainMenuScreen's flag 1 rather than in local storage. The constructor reads the flag to set the
 * switch. Each activation flips the switch and the flag together, posts a chat notice and plays a
 * sound.
 */
package app.ui.setting;

import app.chat.ChatMessage;
import app.ui.team.TeamScreen;
import game.menu2.IconButton;
import game.menu2.MainMenuScreen;
import javax.graphics.Graphics;
import app.audio.SoundEffects;

public class FriendToggle extends SettingToggle {
	private MainMenuScreen owner;
	
	public FriendToggle(MainMenuScreen screen, int x, int y, int alignment) {
		super(x, y, alignment);
		owner = screen;
		titleImage = loadImage("word_haoyou.png", 20);
		badge = new IconButton("icon_haoyou.png", "", getPosX(), getTop() + 55, 3);
		switchButton = new TwoStateButton(loadImage("word_yunxu.png", 20), loadImage("word_jinzhi.png", 20));
		// If the flag is not set, the switch keeps its default off state.
		if(owner.isFlagSet(1) > 0){
			switchButton.setOn(true);
		}
	}

	@Override
	protected void drawOverlay(Graphics g) {}

	@Override
	public void activate() {
		// The switch and flag are updated before the notice is posted. Sound 3 marks turning off
		// and sound 4 marks turning on.
		if(switchButton.isOn()){
			switchButton.setOn(false);
			owner.clearFlag(1);
			ChatMessage message = new ChatMessage(64, "", "好友关闭");
			TeamScreen.toolbarButton.addNonEmptyMessage(message);
			SoundEffects.playSound((byte)3, 1);
		}else{
			switchButton.setOn(true);
			owner.setFlag(1);
			ChatMessage message = new ChatMessage(64, "", "好友开启");
			TeamScreen.toolbarButton.addNonEmptyMessage(message);
			SoundEffects.playSound((byte)4, 1);
		}
	}

}
