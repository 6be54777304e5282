/*
 * Plays a six-image level-up animation once, advancing one image every three draws and then
 * flagging completion.
 */
package game.battle;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class LevelUpEffect extends Sprite {
    private boolean finished;
    private Image[] frames;
    private byte frameIndex;
    private byte frameTick;

    public LevelUpEffect() {
        frames = new Image[6];
        for (int i = 0; i < frames.length; i = (byte) (i + 1)) {
            frames[i] = loadImage("levup" + i + ".png", 29);
        }
        setRect(posX, posY, (frames[0]).getWidth(), (frames[0]).getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(frames[frameIndex], getPosX(), getBottom(), 33);
        advanceFrame();
    }

    /**
     * frameTick counts 0 to 2 before each image change, so the six images take 18 calls; finished
     * is set on the call that would pass the last image, which stays on screen afterwards.
     */
    public void advanceFrame() {
        if (frameTick < 2) {
            frameTick++;
        } else {
            frameTick = 0;
            if (frameIndex < frames.length - 1) {
                frameIndex++;
            } else if (frameIndex >= frames.length - 1) {
                finished = true;
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
