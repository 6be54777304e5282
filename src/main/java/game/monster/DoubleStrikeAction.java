/*
 * Draws a two-handed strike: a center body frame between two strike images, one drawn behind it
 * and one in front. All three share a base path offset and a four-step body bob, so the strikes
 * follow the body. update runs four independent tick counters: the body bob every 6 ticks, the
 * strike phase every 3, a toggle every 7, and the path every 3. draw reads the current indices to
 * place each image. isFinished reports true for three of every four body steps.
 */
package game.monster;

import app.FrameCache;
import game.MathUtil;
import javax.graphics.Graphics;
import javax.graphics.Image;
import mob.SpriteAnim;

public class DoubleStrikeAction implements MobAction {

    /**
     * Maps the four phase steps onto strike frames 0,1,2,1, so the strike swings out and back
     * instead of jumping from frame 2 to frame 0.
     */
    private byte[] phaseOrder = {0, 1, 2, 1};
    private byte subTick;
    private byte frameIndex;
    private byte frameTick;
    private byte offsetIndex;
    private byte bodyTick;
    private int mobType;
    private int[] mobInfo;
    private byte phase;
    private byte timer;
    private byte flipIndex;

    private Image centerFrame;
    private Image[][] strikeFrames;
    private short[][] offsets;
    private byte[][] bodyOffsets;
    private byte[][][] strikeOffsets;
    private byte[][] extraOffsets;

    public DoubleStrikeAction(int mobType, int[] mobInfo) {
        this.mobType = mobType;
        this.mobInfo = mobInfo;
        loadDefaultFrames();
        loadStrikeFrames();

        DoubleStrikeTable tbl = new DoubleStrikeTable();
        offsets = tbl.getOffsets();
        extraOffsets = tbl.getPivots();
        bodyOffsets = tbl.getBodyOffsets();
        strikeOffsets = tbl.getStrikeOffsets();
        // frameIndex indexes bodyOffsets, so its random start must stay inside those four entries.
        frameIndex = (byte) MathUtil.randomRange(0, bodyOffsets.length - 1);
    }

    /**
     * Reassigns its parameter with the center sheet, then picks the image by mobInfo[0]: 32 gives
     * 20.png, 33 gives 10.png, 34 gives 30.png, and any other value gives 0.png.
     */
    private void loadCenterFrame(FrameCache ic) {
        int offset = 0;

        ic = SpriteAnim.imageCache.loadImage("/res/source/monsteraction113.img");

        switch (mobInfo[0]) {
            case 32:
                offset = 20;
                break;
            case 33:
                offset = 10;
                break;
            case 34:
                offset = 30;
                break;
        }

        centerFrame = ic.getImage(offset + ".png");
    }

    private FrameCache loadDefaultFrames() {
        FrameCache ic = null;

        switch (mobType) {
            case 9:
                loadCenterFrame(ic);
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
                loadCenterFrame(ic);
                break;
        }

        if (ic == null) {
            loadCenterFrame(ic);
        }

        return ic;
    }

    /**
     * Builds two rows of three frames from one sheet: row 0 from the -1 images and row 1 from the
     * -2 images. For example, mobInfo[0] 32 gives offset 20, which loads 21-1.png to 23-1.png and
     * 21-2.png to 23-2.png.
     */
    private void loadStrikeFrames() {
        FrameCache ic = SpriteAnim.imageCache.loadImage("/res/source/monsteraction229.img");
        int offset;

        switch (mobInfo[0]) {
            case 31:
                offset = 0;
                break;
            case 32:
                offset = 20;
                break;
            case 33:
                offset = 10;
                break;
            case 34:
                offset = 30;
                break;
            default:
                offset = 0;
        }

        strikeFrames = new Image[2][3];

        for (int i = 0; i < 3; i++) {
            strikeFrames[0][i] = ic.getImage((offset + i + 1) + "-1.png");
            strikeFrames[1][i] = ic.getImage((offset + i + 1) + "-2.png");
        }
    }

    /**
     * Inner class, so getOffsets reads the outer mobType. pivotTable, bodyOffsetTable and
     * strikeOffsetTable are returned as they are for every type.
     */
    public class DoubleStrikeTable {
        private short[][][] offsetTable = {
                {{0, 0}, {0, 0}},
                {{-3, -6}, {-5, -6}, {-7, -8}, {-7, -8}, {-9, -9}, {-9, -9}, {-9, -9}, {-9, -9}},
                {{0, 0}},
                {{0, 0}, {0, 0}, {10, 8}, {10, 8}, {28, 18}, {28, 25}, {28, 25}}
        };
        private byte[][] pivotTable = {
                {-5, 14},
                {-7, 14}
        };
        private byte[][] bodyOffsetTable = {
                {-6, 4}, {-6, 3}, {-6, 2}, {-6, 3}
        };
        private byte[][][] strikeOffsetTable = {
                {{-17, -11}, {-18, 5}, {-11, 7}},
                {{18, -17}, {23, -3}, {19, 5}}
        };

        /**
         * mobType 21 takes the eight-step drift, 25 a single still point, 19 the seven-step move
         * out to (28, 25), and any other value two zero steps.
         */
        public short[][] getOffsets() {
            short[][] offsets;

            switch (mobType) {
                default:
                case 10:
                case 11:
                case 12:
                case 13:
                case 23:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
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
                    offsets = offsetTable[3];
                    break;
            }

            return offsets;
        }

        public byte[][] getPivots() {
            return pivotTable;
        }

        public byte[][] getBodyOffsets() {
            return bodyOffsetTable;
        }

        public byte[][][] getStrikeOffsets() {
            return strikeOffsetTable;
        }
    }

    @Override
    public void update() {
        subTick++;

        if (subTick >= 6) {
            subTick = 0;
            frameIndex++;

            if (frameIndex >= bodyOffsets.length) {
                frameIndex = 0;
            }
        }

        bodyTick++;

        // phase runs 0 to 3 and indexes phaseOrder, not the frames directly.
        if (bodyTick >= 3) {
            bodyTick = 0;
            phase++;

            if (phase >= 4) {
                phase = 0;
            }
        }

        timer++;

        // Strictly greater, so the toggle changes once every 7 updates.
        if (timer > 6) {
            timer = 0;
            flipIndex++;

            if (flipIndex >= 2) {
                flipIndex = 0;
            }
        }

        frameTick++;

        if (frameTick >= 3) {
            frameTick = 0;
            offsetIndex++;

            if (offsetIndex >= offsets.length) {
                offsetIndex = 0;
            }
        }
    }

    @Override
    public void draw(Graphics g, int x, int y) {
        // Types 21 and 25 overwrite phase on every draw, so they always show strike frame 2
        // whatever update has done.
        if (mobType == 21 || mobType == 25) {
            phase = 2;
        }

        // Row 1 is drawn first, so the body covers it, and row 0 is drawn last on top. For
        // example, at phase 1, body step 0 and path step (0, 0), row 0 lands at x - 24, y + 9 (-18
        // - 6 and 5 + 4).
        g.drawImageAligned(strikeFrames[1][phaseOrder[phase]],
                x + offsets[offsetIndex][0] + strikeOffsets[1][phaseOrder[phase]][0] + bodyOffsets[frameIndex][0],
                y + offsets[offsetIndex][1] + strikeOffsets[1][phaseOrder[phase]][1] + bodyOffsets[frameIndex][1],
                20);
        g.drawImageAligned(centerFrame,
                x + offsets[offsetIndex][0] + bodyOffsets[frameIndex][0],
                y + offsets[offsetIndex][1] + bodyOffsets[frameIndex][1],
                20);
        g.drawImageAligned(strikeFrames[0][phaseOrder[phase]],
                x + offsets[offsetIndex][0] + strikeOffsets[0][phaseOrder[phase]][0] + bodyOffsets[frameIndex][0],
                y + offsets[offsetIndex][1] + strikeOffsets[0][phaseOrder[phase]][1] + bodyOffsets[frameIndex][1],
                20);
    }

    @Override
    public int getWidth() {
        // Width comes from the loaded center image, not a fixed value.
        return centerFrame.getWidth();
    }

    @Override
    public int getHeight() {
        return 39;
    }

    @Override
    public void reset() {
        // Leaves phase, bodyTick, timer and flipIndex where they are. frameIndex restarts at 0,
        // which makes isFinished false until the next body step.
        subTick = 0;
        frameIndex = 0;
        frameTick = 0;
        offsetIndex = 0;
    }

    @Override
    public boolean isFinished() {
        boolean b = false;

        // True whenever the body bob is past its first step.
        if (frameIndex != 0) {
            b = true;
        }

        return b;
    }
}
