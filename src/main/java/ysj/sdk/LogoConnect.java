/*
 * Splash-logo sprite whose isEnterable GameScreen polls every frame.
 */
package ysj.sdk;

import app.sprite.Sprite;

public abstract class LogoConnect extends Sprite {
	public abstract boolean isEnterable();
}
