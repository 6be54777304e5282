/*
 * Runs the AnimatedSprite2 frame animation and adds a one-shot sound: the constructor registers it
 * under "baoji" and the first onDraw plays it.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;

public class CriticalEffect extends AnimatedSprite2 {
    private boolean soundPlayed;

    public CriticalEffect(FrameCache frameCache, String imagePrefix, int frameCount, int ticksPerFrame) {
        super(frameCache, imagePrefix, frameCount, ticksPerFrame);
        SoundManager.load("/res/music/baoji.wav", "baoji");
    }

    @Override
    public void onDraw() {
        // soundPlayed keeps the sound to one play even though onDraw runs on every draw.
        if (!this.soundPlayed) {
            this.soundPlayed = true;
            SoundManager.play("baoji", 1);
        }
    }
}
