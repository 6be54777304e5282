/*
 * Plays a debuff effect at a target point: a flash animation starts at once, and after ten ticks
 * three bone images fall and vanish, each held back by its own shuffled delay. advance drives a
 * two-state machine. The inner Bone objects read the outer targetX and targetY when drawing and
 * raise the shared doneCount when they finish, which is what sets finished. The position setters
 * store the target; most other interface methods do nothing.
 */
package game.effects;

import app.FrameCache;
import audio.SoundManager;
import app.engine.GameCanvas;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import game.effect2.Effect;
import game.effect2.FrameAnimation;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BoneEffect implements Effect, Tickable, Sprite {
    private byte timer;
    private byte state;
    private byte doneCount;
    private boolean finished;
    private boolean soundPlayed;
    private int targetX;
    private int targetY;
    /**
     * The constructor creates exactly three bones by index, so this count and that code must
     * change together.
     */
    private byte boneCount = 3;
    private Bone[] bones;
    private FrameAnimation flash;

    public BoneEffect(FrameCache frameCache) {
        // Delays fall into bands: slot i gets 0 to 2 plus 5 * i, for example 1, 6 and 11.
        byte[] order = new byte[boneCount];
        for (int i = 0; i < boneCount; i++) {
            order[i] = (byte) (MathUtil.randomRange(0, 2) + (i * 5));
        }
        // Shuffle the delays by moving a random remaining entry to the end each pass.
        int last = order.length - 1;
        // Each pass removes order[index], shifts the later entries left and puts the removed value
        // at the end, while the pick range shrinks; {1, 6, 11} with index 1 becomes {1, 11, 6}.
        for (int pass = 0; pass < order.length; pass++) {
            int index = MathUtil.randomRange(0, last - pass);
            byte swap = order[index];
            for (int j = 0; j < (order.length - index) - 1; j++) {
                order[index + j] = order[index + j + 1];
            }
            order[last] = swap;
        }
        bones = new Bone[boneCount];
        // x 0 centers the image horizontally on targetX; the negative baseY places it above
        // targetY.
        bones[0] = new Bone(frameCache.getImage("bone0.png"), 0, -28, order[0]);
        bones[1] = new Bone(frameCache.getImage("bone1.png"), 0, -31, order[1]);
        bones[2] = new Bone(frameCache.getImage("bone1.png"), 0, -31, order[2]);
        flash = new FrameAnimation(frameCache, "du_c", 14, 2);
        SoundManager.load("/res/music/debuff.wav", "debuff");
    }

    @Override
    public void advance() {
        switch (state) {
            case 0:
                startSound();
                timer++;
                // Bones start updating after the tenth advance call, before their own delays count
                // down.
                if (timer >= 10) {
                    state = (byte) 1;
                }
                // The flash keeps advancing in both states until it reports finished, whatever the
                // bones are doing.
                if (!flash.finished) {
                    flash.advance();
                    break;
                }
                break;
            case 1:
                for (int i = 0; i < boneCount; i++) {
                    bones[i].update();
                }
                // Each bone raises doneCount once, when it leaves its falling state.
                if (doneCount >= boneCount) {
                    finished = true;
                }
                if (!flash.finished) {
                    flash.advance();
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getZOrder() {
        return 0;
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void setMode(byte mode) {
    }

    @Override
    public void setX(int x) {
        targetX = x;
    }

    @Override
    public void draw(Graphics graphics, int cameraX, int cameraY) {
        // Draw order sets stacking: bones[1], then bones[2] through drawShadow, then bones[0] on
        // top.
        bones[1].draw(graphics, cameraX, cameraY);
        bones[2].drawShadow(graphics, cameraX, cameraY);
        bones[0].draw(graphics, cameraX, cameraY);
        if (!flash.finished) {
            // The flash is drawn 10 pixels below the target with anchor value 3.
            flash.draw(graphics, (targetX - cameraX) + 0, ((targetY - cameraY) + 0) + 10, 3);
        }
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setState(byte state) {
    }

    @Override
    public void setY(int y) {
        targetY = y;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setLevel(byte level) {
    }

    @Override
    public void setScale(int scale) {
    }

    public void startSound() {
        if (!soundPlayed) {
            soundPlayed = true;
            SoundManager.play("debuff", 1);
        }
    }

    @Override
    public void setPhase(byte phase) {
    }

    @Override
    public void setTimer(int timer) {
    }

    @Override
    public byte getStatus() {
        // Reports the flash's frame index, not the bones' progress.
        return flash.getFrameIndex();
    }

    @Override
    public void setDepth(int depth) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public int getLife() {
        return 0;
    }

    @Override
    public byte getGroup() {
        return (byte) 0;
    }

    /**
     * Waits delay updates, then falls with growing speed, then stops drawing.
     */
    private class Bone {
        private byte state;
        private byte frame;
        private byte vy;
        private int y;
        private Image image;
        private int x;
        private int baseY;
        private byte delay;

        private Bone(Image image, int x, int baseY, byte delay) {
            this.image = image;
            // Stores the left edge so the image is centered on the given x.
            this.x = x - (this.image.getWidth() >> 1);
            this.baseY = baseY;
            this.delay = delay;
        }

        private void update() {
            switch (state) {
                case 0:
                    frame = (byte) (frame + 1);
                    if (frame >= delay) {
                        state = (byte) 1;
                        return;
                    }
                    return;
                case 1:
                    // vy starts at 0 and grows by 1 each update, so y runs 0, 1, 3, 6 and so on;
                    // when vy passes 10 the bone has moved 0 + 1 + ... + 10 = 55 pixels over 11
                    // updates.
                    y += vy;
                    vy++;
                    if (vy > 10) {
                        // Reached once per bone, because state 2 does nothing afterwards.
                        doneCount++;
                        state = (byte) 2;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        private void draw(Graphics graphics, int cameraX, int cameraY) {
            if (state < (byte) 2) {
                int drawX = targetX + x;
                int drawY = targetY + baseY;
                graphics.drawImageAligned(image, (drawX - cameraX) + 0, ((drawY - cameraY) + 0) + y, 20);
            }
        }

        private void drawShadow(Graphics graphics, int cameraX, int cameraY) {
            if (state < (byte) 2) {
                int baseX = targetX;
                int shadowX = x + baseX;
                int shadowY = targetY + baseY;
                // Same position as draw, but drawn through drawTransformed with mode 1.
                GameCanvas.inputState.drawTransformed(graphics, image, shadowX - cameraX, (shadowY - cameraY) + y, 1);
            }
        }
    }
}
