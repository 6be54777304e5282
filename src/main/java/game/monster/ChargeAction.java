/*
 * Plays a monster's charge animation: a three-frame strip chosen by mobInfo[0] moves along an
 * offset path and frame order chosen by the mobType passed in. The constructor loads the frames
 * first, then asks an inner ChargeTable for both sequences. Each update moves two separate
 * counters: the frame order steps every 8 ticks, and the path steps every 1 or 6 ticks. draw
 * combines the two into one image placement, and isFinished never returns true.
 */
package game.monster;

import app.FrameCache;
import game.MathUtil;
import javax.graphics.Graphics;
import javax.graphics.Image;
import mob.SpriteAnim;

public class ChargeAction implements MobAction {

    private byte subTick;
    private byte frameIndex;
    private Image[] frames;
    private byte tickCounter;
    private short[][] offsets;
    private byte[] frameOrder;
    /**
     * Current step of the offset path. It starts at a random index from MathUtil.randomRange, so
     * two instances can be at different points of the path.
     */
    private byte offsetIndex;
    /**
     * When false, both indices stop on their last entry instead of wrapping. It is false only for
     * mobType 21 and 25.
     */
    private boolean loops;
    private int mobType;
    private int[] mobInfo;
    private StatusBar aura;

    public ChargeAction(int mobType, int[] mobInfo) {
        this.mobType = mobType;
        this.mobInfo = mobInfo;
        initFrames();
        aura = new StatusBar();
        aura.setSpeed(6);
        aura.setFrame(1);

        // ChargeTable is an inner class that reads mobType, so it must be built after that field
        // is set; with mobType still 0, both lookups would fall to their defaults.
        ChargeTable tbl = new ChargeTable();
        offsets = tbl.getOffsets();
        frameOrder = tbl.getFrameOrder();

        if (mobType == 21 || mobType == 25) {
            loops = false;
        } else {
            loops = true;
        }

        offsetIndex = (byte) MathUtil.randomRange(0, offsets.length - 1);
    }

    /**
     * Loads the charge sheet through SpriteAnim's shared cache and keeps three frames from a block
     * chosen by mobInfo[0]: 15 starts at 0, 16 at 20, 17 at 10, 18 at 30, and any other value at
     * 0. For example, 16 gives offset 20, and i + offset is added as ints before the text is
     * appended, giving 20.png, 21.png and 22.png.
     */
    private void loadFrames(FrameCache frames) {
        FrameCache ic = SpriteAnim.imageCache.loadImage("/res/source/monsteraction19.img");
        int index = mobInfo[0];
        int offset = 0;

        switch (index) {
            case 15:
                offset = 0;
                break;
            case 16:
                offset = 20;
                break;
            case 17:
                offset = 10;
                break;
            case 18:
                offset = 30;
                break;
        }

        this.frames = new Image[3];

        for (int i = 0; i < 3; i++) {
            this.frames[i] = ic.getImage(i + offset + ".png");
        }
    }

    private void initFrames() {
        FrameCache fc = null;

        switch (mobType) {
            case 9:
                loadFrames(fc);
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
                loadFrames(fc);
                break;
        }

        if (fc == null) {
            loadFrames(fc);
        }
    }

    public class ChargeTable {
        private short[][][] offsetTable = {
            {{0, 0}, {1, -4}, {1, 3}},
            {{-3, -6}, {-5, -6}, {-7, -8}, {-7, -8}, {-9, -9}, {-9, -9}, {-9, -9}, {-9, -9}},
            {{0, 0}},
            {{0, 0}, {9, -6}, {19, -8}, {30, 17}, {25, 35}, {25, 32}},
            {{0, 0}, {0, -6}, {0, -8}, {0, -10}, {0, -8}, {0, -6}}
        };

        private byte[][] frameOrderTable = {
            {0, 0, 1},
            {0, 0, 2, 2, 1, 0},
            {0, 0, 0},
            {0, 0, 0},
            {0, 0, 2}
        };

        /**
         * Picks the path by mobType: 21 takes the eight-step drift to (-9, -9), 25 a single still
         * point, 19, 23 and 34 the six-step swing, 13 a vertical bob up to -10, and any other
         * value the three-step path.
         */
        public short[][] getOffsets() {
            short[][] offsets;

            switch (mobType) {
                default:
                case 9:
                case 10:
                case 11:
                case 12:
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
                case 36:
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
                case 23:
                case 34:
                    offsets = offsetTable[3];
                    break;
                case 13:
                    offsets = offsetTable[4];
                    break;
            }

            return offsets;
        }

        /**
         * Picks the frame order: 19 gets 0,0,2,2,1,0, 13 ends on frame 2, 21 and 25 stay on frame
         * 0, and any other value uses 0,0,1.
         */
        public byte[] getFrameOrder() {
            byte[] order;

            switch (mobType) {
                case 9:
                    order = frameOrderTable[0];
                    break;
                case 19:
                    order = frameOrderTable[1];
                    break;
                case 21:
                    order = frameOrderTable[3];
                    break;
                case 25:
                    order = frameOrderTable[2];
                    break;
                case 13:
                    order = frameOrderTable[4];
                    break;
                default:
                    order = frameOrderTable[0];
                    break;
            }

            return order;
        }
    }

    @Override
    public void update() {
        subTick++;

        if (subTick >= 8) {
            subTick = 0;
            frameIndex++;

            if (frameIndex >= frameOrder.length) {
                if (loops) {
                    frameIndex = 0;
                } else {
                    frameIndex = (byte) (frameOrder.length - 1);
                }
            }
        }

        aura.update();

        tickCounter++;

        // mobType 19 and 21 step the path every tick, and all others every sixth tick. For
        // example, mobType 21 starting at index 0 reaches (-9, -9) after 7 updates and holds
        // there, because it does not loop.
        int limit = (mobType == 19 || mobType == 21) ? 1 : 6;

        if (tickCounter >= limit) {
            tickCounter = 0;
            offsetIndex++;

            if (offsetIndex >= offsets.length) {
                if (loops) {
                    offsetIndex = 0;
                } else {
                    offsetIndex = (byte) (offsets.length - 1);
                }

            }
        }
    }

    @Override
    public void draw(Graphics g, int x, int y) {
        // The path offset moves the frame, and y drops a further 18.
        g.drawImageAligned(frames[frameOrder[frameIndex]],
                x + offsets[offsetIndex][0], y + offsets[offsetIndex][1] + 18,
                20);
    }

    @Override
    public int getWidth() {
        return 16;
    }

    @Override
    public int getHeight() {
        return 39;
    }

    /**
     * Rewinds both indices, so the random starting point is lost. loops and the tables are kept.
     */
    @Override
    public void reset() {
        subTick = 0;
        frameIndex = 0;
        tickCounter = 0;
        offsetIndex = 0;
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
