/*
 * A settings tile that toggles whether trades are allowed, backed by flag 4 on the owning
 * MainMenuScreen. The constructor sets the switch from that flag. Each activation flips the switch
 * and the flag together, posts a chat notice and plays sound 3 for off or sound 4 for on.
 */
package app.ui.setting;

import app.chat.ChatMessage;
import app.ui.team.TeamScreen;
import game.menu2.IconButton;
import game.menu2.MainMenuScreen;
import javax.graphics.Graphics;
import app.audio.SoundEffects;

public class TradeToggle extends SettingToggle {
	private MainMenuScreen owner;
	
	public TradeToggle(MainMenuScreen screen, int x, int y, int alignment) {
		super(x, y, alignment);
		this.owner = screen;
		titleImage = loadImage("word_jiaoyi.png", 20);
		badge = new IconButton("icon_jiaoyi.png", "", getPosX(), getTop() + 55, 3);
		switchButton = new TwoStateButton(loadImage("word_yunxu.png", 20), loadImage("word_jinzhi.png", 20));
		// If flag 4 is clear, the switch keeps its default off state.
		if(owner.isFlagSet(4)>0){
			switchButton.setOn(true);
		}
	}

	@Override
	protected void drawOverlay(Graphics g) {}

	@Override
	public void activate() {
		if(switchButton.isOn()){
			switchButton.setOn(false);
			// Clearing the owner's flag alongside the switch keeps the stored permission matching
			// what the tile shows.
			owner.clearFlag(4);
			ChatMessage message = new ChatMessage(64, "", "交易关闭");
			TeamScreen.toolbarButton.addNonEmptyMessage(message);
			SoundEffects.playSound((byte)3, 1);
		}else{
			switchButton.setOn(true);
			owner.setFlag(4);
			ChatMessage message = new ChatMessage(64, "", "交易开启");
			TeamScreen.toolbarButton.addNonEmptyMessage(message);
			SoundEffects.playSound((byte)4, 1);
		}
	}
	
	@Override
	public void onDetach() {
		// Releases the badge icon created in the constructor when the tile is removed.
		badge.dispose();
	}

}
