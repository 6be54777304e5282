/*
 * Adds a one-shot sword sound to AnimatedSprite2: both constructors load the sound, and the played
 * flag limits playback to the first onDraw call on each instance.
 */
package game.effect2;

import audio.SoundManager;
import app.FrameCache;

public class SwordSprite extends AnimatedSprite2 {
	
	private boolean played;
	
	public SwordSprite(FrameCache frameCache, String basename, int frameCount){
		super(frameCache, basename, frameCount);
		SoundManager.load("/res/music/sword.wav", "sword");
	}

	public SwordSprite(FrameCache frameCache, String basename, int frameCount, int spriteWidth, byte[][] sequence) {
		super(frameCache, basename, frameCount, spriteWidth, sequence);
		SoundManager.load("/res/music/sword.wav", "sword");
	}

	public void onDraw() {
		if(!played){
			played = true;
			SoundManager.play("sword", 1);
		}
	}
	
}
