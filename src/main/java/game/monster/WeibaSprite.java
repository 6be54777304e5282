/*
 * Renders a four-layer monster: back limb, head, front limb and an aura image. Each layer is
 * placed from a pose position chosen by monsterId, plus a shared bobbing offset and its own
 * offset. The constructor loads images from fixed sheets keyed on actionCodes[0] values 27–30,
 * with other values using block 0, and copies the WeibaTables rows into fields. update steps
 * independent tick counters, and draw reads them to pick frames and offsets.
 */
package game.monster;

import javax.graphics.Graphics;
import javax.graphics.Image;

import app.FrameCache;
import mob.SpriteAnim;

/**
 * WeibaSprite
 *
 * <p>
 * Monster sprite that layers limb, head and aura frames.
 * </p>
 */

public class WeibaSprite implements MobAction {
    // Head frame drawn between the two limb layers.
    private Image headFrame;
    // Aura layer drawn on top of the other layers.
    private Image[] auraFrames;
    // Limb images as [stage][frame] where frame is the weapon swing step.
    private Image[][] limbFrames;
    private byte frameTick;
    /**
     * Indexes frameOffsets, the four-step offset added to every layer. isFinished also reads it.
     */
    private byte frameIndex;
    private byte poseTick;
    private byte poseIndex;
    private byte limbTick;
    /**
     * Index into frameOrder. draw maps it to a swing frame from 0 to 2.
     */
    private byte limbIndex;
    private byte auraTick;
    /**
     * Selects the auraOffsets row and toggles between 0 and 1.
     */
    private byte auraIndex;
    // Animation order for the limb swing; last entry repeats frame 1.
    private byte[] frameOrder = {0, 1, 2, 1};
    private int monsterId;

    /**
     * Action codes; the first entry selects the image sets.
     */
    private int[] actionCodes;
    private StatusBar ticker;
    // Offset tables from {@link WeibaTables}.
    private byte[][] auraOffsets;
    /**
     * Filled from WeibaTables.getAuraOffsets with four rows, {5,11}, {5,12}, {5,13} and {5,12},
     * which move every layer down and up by up to two pixels.
     */
    private byte[][] frameOffsets;
    /**
     * Indexed as [0 front, 1 back][swing frame][x,y].
     */
    private byte[][][] limbOffsets;
    /**
     * Pose loop chosen by monsterId in WeibaTables.getPositions.
     */
    private short[][] positions;

    /**
     * monsterId and actionCodes are set before the loaders and WeibaTables run, because both read
     * them.
     */
    public WeibaSprite(int monsterId, int[] actionCodes) {
        this.monsterId = monsterId;
        this.actionCodes = actionCodes;
        this.initHead();
        this.loadLimbFrames();
        this.loadAuraFrames();
        this.ticker = new StatusBar();
        this.ticker.setSpeed(4);
        this.ticker.setFrame(0);

        WeibaTables tables = new WeibaTables();
        this.positions = tables.getPositions();
        // auraOffsets takes the two-row headOffsets table, and frameOffsets takes the four-row
        // auraOffsets table. draw uses them under these field names.
        this.auraOffsets = tables.getHeadOffsets();
        this.frameOffsets = tables.getAuraOffsets();
        this.limbOffsets = tables.getLimbOffsets();

    }

    /**
     * The argument is replaced right away, so the value a caller passes has no effect. Head blocks
     * in sheet 112 are: 28 gives 20, 29 gives 30, 30 gives 10, and anything else gives 0.
     */
    private void loadHeadFrame(FrameCache sourceFile) {
        sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction112.img");
        // Action suffix selects the correct skin set inside 112.img.
        int frameIndex;
        switch (actionCodes[0]) {
            case 28:
                frameIndex = 20;
                break;
            case 29:
                frameIndex = 30;
                break;
            case 30:
                frameIndex = 10;
                break;
            default:
                frameIndex = 0;
        }
        this.headFrame = sourceFile.getImage(frameIndex + ".png");
    }

    private FrameCache initHead() {
        // Every branch loads the same head frame; it is loaded once more below.
        FrameCache frame = null;

        switch (monsterId) {
            case 9:
                loadHeadFrame(frame);
                break;
            case 10:
            case 23:
                loadHeadFrame(frame);
                break;
            case 11:
            case 19:
                loadHeadFrame(frame);
                break;
            case 12:
            case 25:
                loadHeadFrame(frame);
                break;
            case 13:
            case 31:
                loadHeadFrame(frame);
                break;
            case 36:
                loadHeadFrame(frame);
                break;
            case 21:
                loadHeadFrame(frame);
                break;
            case 27:
            case 28:
            case 29:
            case 30:
                loadHeadFrame(frame);
                break;
            case 32:
            case 34:
                loadHeadFrame(frame);
        }

        if (frame == null) {
            loadHeadFrame(null);
        }

        // Returns the local variable, which stays null. The constructor ignores the result.
        return frame;
    }

    /**
     * Uses the head's block mapping, except that 27 maps to 0 explicitly. It loads six images:
     * front (-1) and back (-2) for swing frames 1–3 of the block.
     */
    private void loadLimbFrames() {
        FrameCache sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction228.img");
        // Action suffix selects which swing set is used inside 228.img.
        int frameOffset;
        switch (actionCodes[0]) {
            case 27:
                frameOffset = 0;
                break;
            case 28:
                frameOffset = 20;
                break;
            case 29:
                frameOffset = 30;
                break;
            case 30:
                frameOffset = 10;
                break;
            default:
                frameOffset = 0;
        }

        this.limbFrames = new Image[2][3];

        for (int i = 0; i < 3; ++i) {
            // For code 28, 20 + 0 + 1 gives 21-1.png, and the loop continues up to 23-2.png.
            this.limbFrames[0][i] = sourceFile.getImage(frameOffset + i + 1 + "-1" + ".png");
            this.limbFrames[1][i] = sourceFile.getImage(frameOffset + i + 1 + "-2" + ".png");
        }

    }

    private void loadAuraFrames() {
        FrameCache sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction410.img");
        // Aura uses the same action suffix mapping as limbs.
        int frameOffset;
        switch (actionCodes[0]) {
            case 27:
                frameOffset = 0;
                break;
            case 28:
                frameOffset = 20;
                break;
            case 29:
                frameOffset = 30;
                break;
            case 30:
                frameOffset = 10;
                break;
            default:
                frameOffset = 0;
        }
        System.out.println("loadweiba" + actionCodes[0]);
        // Two aura images are loaded, and draw uses only the first one.
        this.auraFrames = new Image[2];

        for (int i = 0; i < this.auraFrames.length; ++i) {
            this.auraFrames[i] = sourceFile.getImage(frameOffset + i + ".png");
        }

    }

    /**
     * Four independent counters: the frame offset steps every 6 calls, the limb every 3, the aura
     * every 7 (because the test is > 6), and the pose every 3.
     */
    @Override
    public void update() {
        this.frameTick = (byte) (this.frameTick + 1);

        if (this.frameTick >= 6) {
            this.frameTick = 0;
            this.frameIndex = (byte) (this.frameIndex + 1);

            // Wraps at frameOffsets.length, which is 4, so the bobbing repeats every 24 updates.
            if (this.frameIndex >= frameOffsets.length) {
                this.frameIndex = 0;
            }
        }


        this.limbTick = (byte) (this.limbTick + 1);
        if (this.limbTick >= 3) {
            this.limbTick = 0;
            this.limbIndex = (byte) (this.limbIndex + 1);
            if (this.limbIndex >= frameOrder.length) {
                this.limbIndex = 0;
            }

        }

        this.ticker.update();
        this.auraTick = (byte) (this.auraTick + 1);
        if (this.auraTick > 6) {
            this.auraTick = 0;
            this.auraIndex = (byte) (this.auraIndex + 1);
            if (this.auraIndex >= 2) {
                this.auraIndex = 0;
            }

        }

        // monsterId 19 has seven pose steps, so its loop lasts 21 updates.
        this.poseTick = (byte) (this.poseTick + 1);
        if (this.poseTick >= 3) {
            this.poseTick = 0;
            this.poseIndex = (byte) (this.poseIndex + 1);
            if (this.poseIndex >= this.positions.length) {
                this.poseIndex = 0;
            }

        }
    }

    /**
     * Draws the layers back to front: back limb, head, front limb, aura. Each layer adds
     * frameOffsets[frameIndex], so they all bob together.
     */
    @Override
    public void draw(Graphics g, int x, int y) {
        // Pins the limb to swing frame 2 for these ids on every draw call.
        if (monsterId == 21 || monsterId == 25) {
            this.limbIndex = 2;
        }

        g.drawImageAligned(this.limbFrames[1][this.frameOrder[this.limbIndex]], this.positions[this.poseIndex][0] + x + this.limbOffsets[1][this.frameOrder[this.limbIndex]][0] + this.frameOffsets[this.frameIndex][0], this.positions[this.poseIndex][1] + y + this.limbOffsets[1][this.frameOrder[this.limbIndex]][1] + this.frameOffsets[this.frameIndex][1], 16 | 4);

        g.drawImageAligned(this.headFrame, this.positions[this.poseIndex][0] + x + this.frameOffsets[this.frameIndex][0], this.positions[this.poseIndex][1] + y + this.frameOffsets[this.frameIndex][1], 16 | 4);

        g.drawImageAligned(this.limbFrames[0][this.frameOrder[this.limbIndex]], this.positions[this.poseIndex][0] + x + this.limbOffsets[0][this.frameOrder[this.limbIndex]][0] + this.frameOffsets[this.frameIndex][0], this.positions[this.poseIndex][1] + y + this.limbOffsets[0][this.frameOrder[this.limbIndex]][1] + this.frameOffsets[this.frameIndex][1], 16 | 4);

        // With the default pose {-4,-10}, aura row {-5,14} and frame row {5,11}, the aura lands at
        // (x-4, y+15).
        g.drawImageAligned(this.auraFrames[0], this.positions[this.poseIndex][0] + x + this.auraOffsets[this.auraIndex][0] + this.frameOffsets[this.frameIndex][0], this.positions[this.poseIndex][1] + y + this.auraOffsets[this.auraIndex][1] + this.frameOffsets[this.frameIndex][1], 16 | 4);
    }

    /**
     * Fixed size that does not depend on the loaded images.
     */
    @Override
    public int getWidth() {
        return 16;
    }

    @Override
    public int getHeight() {
        return 38;
    }

    /**
     * Resets only the frame and pose timers. The limb and aura counters keep their phase.
     */
    @Override
    public void reset() {
        this.frameTick = 0;
        this.frameIndex = 0;
        this.poseTick = 0;
        this.poseIndex = 0;
    }

    /**
     * Returns true except while frameIndex is 2, so in each 24-update offset loop it reports
     * unfinished for 6 updates.
     */
    @Override
    public boolean isFinished() {
        return this.frameIndex == 2 ? false : true;
    }

    /**
     * Constant tables that the constructor reads once. getPositions reads the enclosing sprite's
     * monsterId.
     */
    public class WeibaTables {
        // Aura frame offsets, indexed by the aura step.
        private byte[][] headOffsets = {{-5, 14}, {-7, 14}};
        // Per-frame offsets applied to every layer.
        private byte[][] auraOffsets = {{5, 11}, {5, 12}, {5, 13}, {5, 12}};
        // Limb offsets as [set][frame].
        private byte[][][] limbOffsets = {{{-19, -5}, {-18, 4}, {-14, 5}}, {{7, -12}, {8, -3}, {10, 5}}};
        // Base positions per pose step, selected by monster id.
        private short[][][] positionTable = {
                {{-4, -10}, {-4, -10}},
                {{-10, -14}, {-10, -14}, {-15, -18}, {-15, -18}, {-20, -24}, {-20, -24}},
                {{0, -5}},
                {{0, 0}, {0, 0}, {10, 8}, {10, 8}, {28, 18}, {28, 25}, {28, 25}}
        };

        public short[][] getPositions() {
            short[][] positions;

            switch (WeibaSprite.this.monsterId) {
                case 19:
                    positions = this.positionTable[3];
                    break;
                case 21:
                    positions = this.positionTable[1];
                    break;
                case 25:
                    positions = this.positionTable[2];
                    break;
                default:
                    positions = this.positionTable[0];
            }

            return positions;
        }

        public byte[][] getHeadOffsets() {
            return headOffsets;
        }

        public byte[][] getAuraOffsets() {
            return auraOffsets;
        }

        public byte[][][] getLimbOffsets() {
            return limbOffsets;
        }
    }

}
