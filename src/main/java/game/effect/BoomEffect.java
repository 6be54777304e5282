package game.effect;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.effects2.Playable;

import javax.graphics.Graphics;

public class BoomEffect extends Sprite implements Playable {

    private final int duration = 1;
    private ImageLayer[] boomFrames;
    private boolean playing;
    private int subTick;
    private int frameIndex;

    public BoomEffect() {
        // The fixed 380x380 rect does not come from the frame images.
        setRect(this.posX, this.posY, 380, 380, this.alignment);
        boomFrames = new ImageLayer[15];
        for (int i = 0; i < boomFrames.length; i++) {
            boomFrames[i] = new ImageLayer(loadImage("boom_effect_" + i + ".png", 4));
        }
    }

    @Override
    public void draw(Graphics g) {
        if (this.playing) {
            // Frames are placed by their center, since anchor 3 is used with posX and posY.
            boomFrames[frameIndex].place(getPosX(), getPosY(), 3);
            boomFrames[frameIndex].draw(g);

            // Each frame is shown for two draw calls. For example, 15 frames play in about 28
            // calls.
            if (subTick < 1) {
                subTick++;
            } else {
                subTick = 0;

                // isFinished() turns true on reaching the last index, 14. That frame is drawn once
                // more, then playing stops. frameIndex is never reset, so a second start() shows
                // only the last frame.
                if (!isFinished()) {
                    frameIndex++;
                } else {
                    this.playing = false;
                }
            }
        }
    }

    @Override
    public void start() {
        this.playing = true;
    }

    @Override
    public boolean isFinished() {
        return frameIndex >= boomFrames.length - 1;
    }
}
