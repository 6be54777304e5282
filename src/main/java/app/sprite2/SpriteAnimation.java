/*
 * Plays a short overlay animation at 0.7 alpha as a state machine that moves on with each update
 * call. States 0 to 4 step frame from 0 to 4, with a pause of over a second after frame 3. State 5
 * draws nothing, reports finished and restarts after three seconds. frame indexes frameOrder,
 * which picks one of the two loaded images, and it also indexes the per-frame base and offset
 * tables that shift the drawing position.
 */
package app.sprite2;

import app.map.BattleScene;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.battle6.ImageLoader;

public class SpriteAnimation {
    private Image[] frames;
    private byte frame;
    private byte frameDelay;
    private byte[] frameOrder;
    private byte state;
    private long stateTime;
    private byte[] baseX;
    private byte[] baseY;
    /**
     * Image count per type; only type 0 has an entry, so any other type fails when the constructor
     * indexes this array.
     */
    private byte[] frameCounts = new byte[]{2};
    private byte type;
    private boolean finished;
    private byte[][] offsetX = new byte[][]{{12, 4, -2, 0, 5}, {0}};
    private byte[][] offsetY = new byte[][]{{-20, -12, 2, -2, -12}, {0}};

    public SpriteAnimation() {
        this.frameDelay = 8;
        this.frameOrder = new byte[]{0, 1, 1, 1, 0};
    }

    public SpriteAnimation(byte type, byte[] baseX, byte[] baseY) {
        this.frameDelay = 8;
        this.frameOrder = new byte[]{0, 1, 1, 1, 0};
        this.baseX = baseX;
        this.baseY = baseY;
        // Loads "type-i.png" for each image, so type 0 loads 0-0.png and 0-1.png.
        this.frames = new Image[this.frameCounts[type]];

        for (int i = 0; i < this.frameCounts[type]; ++i) {
            this.frames[i] = ImageLoader.acquireImage("" + type + "-" + i + ".png", 33);
        }

        this.type = type;
    }

    public void update() {
        this.advance();
    }

    public void draw(Graphics graphics, int x, int y) {
        this.drawFrame(graphics, x, y);
    }

    public void advance() {
        switch (this.state) {
            case 0:
                this.frame = 0;
                this.stateTime = System.currentTimeMillis();
                ++this.state;
                this.finished = false;
                break;
            // Moves one frame per call: successive calls give frames 1, 2 and 3, and at 3 the
            // state moves on and the pause timer starts.
            case 1:
                ++this.frame;
                if (this.frame >= 3) {
                    ++this.state;
                    this.stateTime = System.currentTimeMillis();
                }
                break;
            case 2:
                if (System.currentTimeMillis() - this.stateTime > 1000L) {
                    ++this.state;
                    this.stateTime = 0L;
                }
                break;
            case 3:
                ++this.frame;
                ++this.state;
                break;
            case 4:
                ++this.state;
                this.stateTime = System.currentTimeMillis();
                break;
            case 5:
                this.finished = true;
                if (System.currentTimeMillis() - this.stateTime > 3000L) {
                    this.frame = 0;
                    this.state = 0;
                    this.stateTime = 0L;
                    this.finished = false;
                }
                break;
            default:
                break;
        }
    }

    public void drawFrame(Graphics graphics, int x, int y) {
        graphics.setAlphaFraction(0.7F);
        // Nothing is drawn in state 5, the pause before the loop restarts.
        if (this.state <= 4) {
            // Player states 7 and 3 draw directly; other states go through the transformed draw,
            // shifted by half the image width and raised by its height. Only row 0 of offsetX and
            // offsetY is used, whatever the type. For frame 1 with the type 0 bases, this branch
            // uses image frameOrder[1] = 1, x + (-6) - 4 = x - 10 and y + 0 + (-12) = y - 12.
            if (BattleScene.player.getState() == 7 || BattleScene.player.getState() == 3) {
                graphics.drawImageAligned(this.frames[this.frameOrder[this.frame]], this.baseX[this.frame] + x - this.offsetX[0][this.frame], this.baseY[this.frame] + y + this.offsetY[0][this.frame], 33);
            } else {
                GameCanvas.inputState.drawTransformed(graphics, this.frames[this.frameOrder[this.frame]], x + this.baseX[this.frame] + (this.frames[this.frameOrder[this.frame]].getWidth() >> 1) + this.offsetX[0][this.frame] - 5, y + this.baseY[this.frame] - this.frames[this.frameOrder[this.frame]].getHeight() + this.offsetY[0][this.frame], 1);
            }
        }

        graphics.setAlphaFraction(1.0F);
    }

    public boolean isFinished() {
        return this.finished;
    }
}
