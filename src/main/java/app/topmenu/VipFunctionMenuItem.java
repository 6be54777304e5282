/*
 * Top-menu entry for member features: claiming always plays sound 4, then a non-member gets a
 * broadcast refusal while a member gets a new ShopScreen from game.shop. Icon and caption images
 * come from ImageLoader.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.map.BattleScene;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import game.shop.ShopScreen;

import javax.graphics.Image;

/**
 * 会员功能
 *
 */
public class VipFunctionMenuItem extends TopMenuButton {

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		if(!BattleScene.player.isVip()){
			Fonts.broadcastMessage("您还不是会员，不可使用会员功能", 2);
		}else{
			GameMain.pushScreen(new ShopScreen());	
		}
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_vipfunction.png",53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_vipfunction.png",53);
	}

}
