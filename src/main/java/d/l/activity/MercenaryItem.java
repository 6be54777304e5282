/*
 * An activity tile for the mercenary codex whose claim plays sound 4 and pushes a BossCodexView.
 * It enlarges its icon by a quarter and overrides draw to lay out its own frame images.
 */
package d.l.activity;

import javax.graphics.Graphics;
import javax.graphics.Image;

import app.game4.GameMain;
import ui.panel.BattleSkillFrame;
import game.ui.panel2.BossCodexView;
import app.audio.SoundEffects;

public class MercenaryItem extends BattleSkillFrame {
	@Override
	protected Image createTopDecor() {
		Image decor = loadImage("icon_mercenary.png", 20);
		// Passes d() and e() times 1.25, truncated to int, to Image.a. For example, 40 gives 50 and
		// 33 gives 41.
		return Image.scaledOf(decor, (int)(decor.getWidth() * 1.25f), (int)(decor.getHeight() * 1.25f));
	}
	@Override
	protected Image createBottomDecor() {
		return loadImage("word_mercenary_illustrated.png", 7);
	}
	
	@Override
	public void onClaim(){
		SoundEffects.playSound((byte) 4, 1);
		GameMain.pushScreen(new BossCodexView());
	}
	@Override
	public void draw(Graphics g){
		if(onNormalClick()){
			// When onNormalClick is true, the base frame moves one pixel right and down and the
			// highlight frame follows it; otherwise both sit at the tile's own position and the
			// alt frame is used.
			frameBase.place(getPosX() + 1, getPosY() + 1, 3);
			frameHighlight.place(frameBase.getPosX(), frameBase.getPosY(), 3);
			frameHighlight.draw(g);
		}
		else{
			frameBase.place(getPosX(), getPosY(), 3);
			frameAlt.place(frameBase.getPosX(), frameBase.getPosY(), 3);
			frameAlt.draw(g);
		}
		
		// The base frame is drawn after the highlight or alt frame, so it lies on top of it.
		frameBase.draw(g);
		
		if(topDecor != null){
			// Each decor image is skipped when null. The icon sits 12 pixels left of and 13 above
			// the base frame's position, and the caption sits 32 below it.
			topDecor.place(frameBase.getPosX() - 12, frameBase.getPosY() - 13, 3);
			topDecor.draw(g);
		}
		if(bottomDecor != null){
			bottomDecor.place(frameBase.getPosX(), frameBase.getPosY() + 32, 3);
			bottomDecor.draw(g);
		}
	}
}
