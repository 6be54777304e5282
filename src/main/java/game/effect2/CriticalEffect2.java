/*
 * Adds a one-shot sound to an AnimatedSprite2. Every constructor forwards its arguments unchanged
 * to the matching superclass constructor, then registers the sound under the key "baoji". onDraw
 * plays that sound on its first call only.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;

public class CriticalEffect2 extends AnimatedSprite2
{
    /**
     * Set on the first onDraw and never cleared, so the sound plays once per instance.
     */
    private boolean baojiPlayed;

    public CriticalEffect2(FrameCache cache, String prefix, int frames)
    {
        super(cache, prefix, frames);
        SoundManager.load("/res/music/baoji.wav", "baoji");
    }

    public CriticalEffect2(FrameCache cache, String prefix, int frames, int speed)
    {
        super(cache, prefix, frames, speed);
        SoundManager.load("/res/music/baoji.wav","baoji");
    }

    public CriticalEffect2(FrameCache cache, String prefix, int frames, int speed, byte[][] seq)
    {
        super(cache, prefix, frames, speed, seq);
        SoundManager.load("/res/music/baoji.wav","baoji");
    }

    public CriticalEffect2(FrameCache cache, String prefix, int frames, byte[] seq)
    {
        super(cache, prefix, frames, seq);
        SoundManager.load("/res/music/baoji.wav","baoji");
    }

    public CriticalEffect2(FrameCache cache, String prefix, byte[] delays, int speed, byte[][] seq)
    {
        super(cache, prefix, delays, speed, seq);
        SoundManager.load("/res/music/baoji.wav","baoji");
    }

    public void onDraw()
    {
        if (!this.baojiPlayed) {
            this.baojiPlayed = true;
            SoundManager.play("baoji", 1);
        }
    }
}
