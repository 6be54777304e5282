/*
 * Shows a magic channel as a battle slot button: an icon named after the channel width, a name
 * taken from MagicNames, and a badge with the channel type. A sealed button is disabled when
 * built, and its normal look is captured as a grayscale image, which sends draw and activate down
 * their image branch. An unsealed button opens the skill menu for its channel when activated. A
 * sealed one only posts a chat message, chosen by the channel number.
 */
package app.battle.skill;

import game.battle.action.LabItem;
import app.battle3.SceneTransition;
import app.battle5.BattleScene;
import app.battle5.SkillMenuScreen;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.audio.SoundEffects;
import app.chat.ChatMessage;
import app.game4.GameMain;
import app.level.Level6Badge;
import app.model.Channel;
import app.ui.team.TeamScreen;
import app.ImageFilter;
import game.battle.ui.BattleLargeIcon;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class MagicButton extends BattleSkillSlot implements LabItem {

	private BattleScene magicList;
	public Image image;
	private Channel magic;
	private Level6Badge text;
	
	public MagicButton(Channel magic, BattleScene magicList, int ii, int jj, int order, boolean sealed) {
		super(ii, jj, order, "");
		this.magic = magic;
		this.magicList = magicList;
		MagicNames names = new MagicNames(magic);
		badge = new BattleLargeIcon((int)magic.getWidth() + ".png",
				     getPosX(), getTop() + 55, 3);
		sideFrame = new TextLabel(Fonts.fontSize16, names.getName());
		sideFrame.setBaseColor(0xFFFFFF);
		text = new Level6Badge();
		text.setText(String.valueOf(magic.getType()));
		if(sealed) {
			// Disabling comes first, so the snapshot taken by buildIcon shows the disabled state.
			setEnabledState(false);
			buildIcon();
		}
	}
	
	public void draw(Graphics g) {
		if(image == null) {
			super.draw(g);
		}else if(image != null) {
			frame.place(getPosX(), getPosY(), 3);
			// A pressed frame shifts the cached image 2 pixels right and down, the same shift
			// drawOverlay gives the badge.
			if(frame.onNormalClick())
				g.drawImageAligned(image, getPosX() + 2, getPosY() + 2, 3);
			else {
				g.drawImageAligned(image, getPosX(), getPosY(), 3);
			}
		}
	}
	
	protected void drawOverlay(Graphics g) {	
		// the badge moves with the pressed frame
		if(frame.onNormalClick()) {
			text.place(getLeft() + 23, getTop() + 23, 20);
		}
		else {
			text.place(getLeft() + 21, getTop() + 21, 20);
		}
		text.draw(g);
	}

	public SceneTransition getGame() {
		// Uses the player's battle when there is a player, otherwise the enemy's, and returns null
		// when neither exists.
		return magicList.getPlayer() != null ? magicList.getPlayer().getBattle() : (magicList.getEnemy() != null ? magicList.getEnemy().getBattle() : null);
	}
	
	public void onDetach() {
		badge.dispose();
		frame.dispose();
	}
	
	public void activate() {
		// The button disables itself on every activation, sealed or not.
		setEnabled(false);
		if(image == null) {
			SoundEffects.playSound((byte) 4, 1);
			magicList.setActive(false);
			getGame().getEffectLayer().putForSlot("MagicList", this);
			SkillMenuScreen interpolator = new SkillMenuScreen(getGame(), magicList, magic);
			GameMain.pushScreen(interpolator);
		}else {
			SoundEffects.playSound((byte) 3, 1);
			// Channel number 14 gets its own message, and every other sealed channel gets the
			// second one.
			if(magic.getNumber() == 14) {
				ChatMessage message = new ChatMessage(64, "", "\u5f53\u524d\u4e0d\u80fd\u62a4\u536b\uff01");
				TeamScreen.toolbarButton.addMessage(message);
			}else {
				ChatMessage message = new ChatMessage(64, "", "\u9b54\u529b\u4e0d\u8db3\uff01");
				TeamScreen.toolbarButton.addMessage(message);
			}
		}
	}
	
	public int getX() {
		return getPosX();
	}

	public int getY() {
		return getPosY();
	}
	
	public int getOrder() {
		return magic.getNumber();
	}

	public void buildIcon() {
		// Draws the button into an offscreen image of the same size with the 0xCCCCCC color
		// argument, then replaces it with a grayscale copy.
		image = GameMain.createImage(getWidth(), getHeight());
		super.drawAt(image.getGraphics(), 0, 0, 20, 0xCCCCCC);
		image = ImageFilter.toGrayscale(image, 0xFF);
	}
}
