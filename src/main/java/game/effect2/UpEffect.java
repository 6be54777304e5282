/*
 * Runs an AnimatedSprite2 frame animation and plays the "up" sound once, on the first onDraw. The
 * second constructor also passes the loop flag through to AnimatedSprite2.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;

public class UpEffect extends AnimatedSprite2 {
    private boolean soundPlayed;

    public UpEffect(FrameCache frameCache, String imagePrefix, int frameCount, int ticksPerFrame) {
        super(frameCache, imagePrefix, frameCount, ticksPerFrame);
        // Both constructors register "up"; RisingTextEffect registers the same name and file.
        SoundManager.load("/res/music/up.wav", "up");
    }
    public UpEffect(FrameCache frameCache, String imagePrefix, int frameCount, int ticksPerFrame, boolean loop) {
        super(frameCache, imagePrefix, frameCount, ticksPerFrame,loop);
        SoundManager.load("/res/music/up.wav", "up");
    }

    @Override
    public void onDraw() {
        // soundPlayed limits the sound to one play per instance, even though onDraw runs every
        // frame.
        if (!this.soundPlayed) {
            this. soundPlayed = true;
            SoundManager.play( "up", 1);
        }
    }
}
