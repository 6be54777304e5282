/*
 * Builds a SplashScreen for a room user, showing damage when asked, and appends it to that user's
 * text list.
 */
package app.splash;

import app.map.GameMap;
import app.battle6.ImageLoader;
import game.battle.RoomUser;
import game.sprite.SpriteList;

public class EffectFactory {

	public EffectFactory() {}

	public EffectFactory(SpriteList list, GameMap map) {
		
	}

	public void addEffect(RoomUser user, boolean showDamage) {
		SplashScreen hp = new SplashScreen(ImageLoader.getStreamByType((byte) 22), user, showDamage);
		user.getTexts().addElement(hp);
	}
}
