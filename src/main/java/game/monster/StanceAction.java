/*
 * Plays a monster's idle stance: two frames chosen by mobInfo[0] alternate while an offset path
 * chosen by the mobType passed in moves them. A StatusBar aura below the sprite switches frame
 * with the animation. update advances the frame every 6 ticks and the path every 3 ticks, both
 * wrapping. isFinished and draw both read the same frameIndex state.
 */
package game.monster;

import app.FrameCache;
import game.MathUtil;
import javax.graphics.Graphics;
import javax.graphics.Image;
import mob.SpriteAnim;

public class StanceAction implements MobAction {

    private byte subTick;
    private byte frameIndex;
    private byte tickCounter;
    private byte offsetIndex;

    private StatusBar aura;

    private short[][] offsets;
    private Image[] frames;
    /**
     * Only the x value is used; it shifts both the sprite and the aura 4 pixels left.
     */
    private byte[][] drawOffset = {{-4, 0}};

    private int[] mobInfo;
    private int mobType;

    public StanceAction(int mobType, int[] mobInfo) {
        this.mobType = mobType;
        this.mobInfo = mobInfo;
        loadDefaultFrames();
        aura = new StatusBar();
        aura.setSpeed(4);
        aura.setFrame(1);

        StanceTable tbl = new StanceTable();
        offsets = tbl.getOffsets();

        // Random first frame, either 0 or 1, assuming randomRange includes both ends.
        frameIndex = (byte) MathUtil.randomRange(0, 1);
    }

    /**
     * Loads two frames from the stance sheet. mobInfo[0] 7 starts at 0, 8 at 20, 9 at 10, 10 at
     * 30, and any other value at 0, so types that fall back to this class still get frames 0.png
     * and 1.png.
     */
    private void loadFrames(FrameCache frames) {
        FrameCache ic = SpriteAnim.imageCache.loadImage("/res/source/monsteraction17.img");
        int index = mobInfo[0];
        int offset = 0;

        switch (index) {
            case 7:
                offset = 0;
                break;
            case 8:
                offset = 20;
                break;
            case 9:
                offset = 10;
                break;
            case 10:
                offset = 30;
                break;
        }

        this.frames = new Image[2];

        for (int i = 0; i < 2; i++) {
            this.frames[i] = ic.getImage(i + offset + ".png");
        }
    }

    private FrameCache loadDefaultFrames() {
        FrameCache ic = null;

        switch (mobType) {
            case 9:
                loadFrames(ic);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 19:
            case 21:
            case 23:
            case 25:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 36:
                loadFrames(ic);
                break;
        }

        if (ic == null) {
            loadFrames(ic);
        }

        return ic;
    }

    public class StanceTable {
        private short[][][] offsetTable = {
                {{0, 0}},
                {{-3, -6}, {-5, -6}, {-7, -8}, {-7, -8}, {-9, -9}, {-9, -9}, {-9, -9}, {-9, -9}},
                {{0, 0}},
                {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}
        };

        /**
         * Inner class reading the outer mobType: 21 takes the eight-step drift to (-9, -9), 19
         * seven zero steps, and every other value a single zero step, so it stays still.
         */
        public short[][] getOffsets() {
            short[][] offsets;

            switch (mobType) {
                default:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 20:
                case 22:
                case 24:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                    offsets = offsetTable[0];
                    break;
                case 21:
                    offsets = offsetTable[1];
                    break;
                case 25:
                    offsets = offsetTable[2];
                    break;
                case 19:
                    offsets = offsetTable[3];
                    break;
            }

            return offsets;
        }
    }

    @Override
    public void update() {
        subTick++;

        // frameIndex only ever holds 0 or 1.
        if (subTick >= 6) {
            subTick = 0;
            frameIndex++;

            if (frameIndex >= 2) {
                frameIndex = 0;
            }
        }

        aura.update();

        tickCounter++;

        if (tickCounter >= 3) {
            tickCounter = 0;
            offsetIndex++;

            if (offsetIndex >= offsets.length) {
                offsetIndex = 0;
            }
        }
    }

    @Override
    public void draw(Graphics g, int x, int y) {
        g.drawImageAligned(frames[frameIndex], x + offsets[offsetIndex][0] + drawOffset[0][0],
                y + offsets[offsetIndex][1], 20);

        // The aura shows frame 1 while frameIndex is 0 and frame 0 otherwise, so it flips every 6
        // ticks along with the sprite.
        if (isFinished()) {
            aura.setFrame(1);
        } else {
            aura.setFrame(0);
        }

        // Centers the aura under the sprite using half of frame 0's width. For example, an image
        // 16 wide at path step (0, 0) puts it at x + 8 - 4 = x + 4, y + 40.
        aura.draw(g, x + offsets[offsetIndex][0]
                + (frames[0].getWidth() >> 1) + drawOffset[0][0], y + 40);
    }

    @Override
    public int getWidth() {
        return 16;
    }

    @Override
    public int getHeight() {
        return 39;
    }

    @Override
    public void reset() {
        // frameIndex is kept, so a reset does not change what isFinished returns.
        subTick = 0;
        tickCounter = 0;
        offsetIndex = 0;
    }

    @Override
    public boolean isFinished() {
        boolean b = false;

        if (frameIndex == 0) {
            b = true;
        }

        return b;
    }
}
