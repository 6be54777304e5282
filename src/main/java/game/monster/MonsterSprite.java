/*
 * Renders a layered monster made of a body, a face, optional back and front arms, an effect image
 * and up to two smoke puffs. The constructor picks the images and offset tables from
 * actionCodes[0] and monsterId. update advances a separate tick and index pair for each layer.
 * draw adds the pose position, a shift row and each layer's own offset to place every layer around
 * (x, y). The cycle counter in update raises smokeTriggered, and the next draw call uses it to
 * move finished puffs to their anchors and restart them, so smoke timing follows draw calls while
 * the other layers follow update calls.
 */
package game.monster;

import javax.graphics.Graphics;
import javax.graphics.Image;

import app.FrameCache;
import mob.SpriteAnim;
import game.MathUtil;

/**
 * Composite monster sprite renderer that layers multiple animated parts.
 * <p>
 * The sprite combines body frames, a face frame, arm frames, an effect frame
 * and optional smoke puffs. Each element has its own timer + offset tables,
 * allowing the same monster to have different appearances depending on
 * {@link #actionCodes} and {@link #monsterId}.
 */
public class MonsterSprite implements MobAction {
    // Vertical offset added to the draw position.
    private byte baseOffset;
    // Set when the cycle reaches step 1; restarts the smoke in draw.
    public boolean smokeTriggered;
    /**
     * Extra vertical offset that draw adds, together with baseOffset, to y to get drawY. It has
     * package access, so other classes in game.monster can shift the whole sprite, smoke anchors
     * included.
     */
    byte offset;
    private short[][] positions; // Base positions per pose step.
    // Body frames (two per action code).
    private Image[] bodyFrames;
    // Optional effect frame drawn on top of the other layers.
    private Image effectFrame;

    // Arm/hand frames as [armIndex][swingIndex].
    private Image[][] armFrames;
    /**
     * Single face image chosen by loadFaceFrame. It is drawn after the body and placed with both
     * faceOffsets and cycleOffsets.
     */
    private Image faceFrame;
    // Animation timers for each layer (body/pose/limb/arm/effect).
    private byte bodyTick;
    /**
     * Index into bodyFrames, either 0 or 1. It also selects the row of limbOffsets, faceOffsets
     * and effectOffsets, so each of those tables must have two rows.
     */
    private byte bodyFrameIndex;
    private byte poseTick;
    /**
     * Index into positions. It wraps at positions.length, so its range depends on which pose set
     * monsterId selected.
     */
    private byte poseIndex;
    private byte limbTick;
    /**
     * Index into frameOrder rather than into armFrames. draw maps it through frameOrder to a swing
     * frame from 0 to 2.
     */
    private byte limbIndex;
    private byte armTick;
    private byte armIndex;
    /**
     * Selects the shiftOffsets row that is added to every layer.
     */
    private byte effectIndex;
    private byte effectTick;
    private byte cycleTick;
    /**
     * Selects the cycleOffsets row added to the face. Each time it changes to 1, update raises
     * smokeTriggered.
     */
    private byte cycleIndex;
    /**
     * Arm frame order for the swing loop; the last entry repeats frame 1.
     */
    private byte[] frameOrder = {0, 1, 2, 1};
    /**
     * Number of updates per effectIndex step. setEffectPeriod changes it.
     */
    private byte effectPeriod = 6;
    /**
     * Number of updates per limbIndex step. setLimbPeriod changes it.
     */
    private byte limbPeriod = 3;
    // Current monster id used for special-case rendering/offsets.
    private int monsterId;

    /**
     * Action codes; the first entry selects the image sets and offset tables.
     */
    private int[] actionCodes;
    // Shared frame cache for smoke rendering.
    private FrameCache archive;
    // Primary smoke effect (used by most action types).
    private SmokeEffect smokeMain;
    // Secondary smoke effect used only by selected action ranges.
    private SmokeEffect smokeSecond;
    // Auxiliary animation ticker.
    private StatusBar ticker;
    // Centralized offsets/tables from MonsterTables.
    private byte[][] effectOffsets;
    /**
     * Rows indexed by effectIndex. Both rows in MonsterTables hold the same shift of {-2, 6}.
     */
    private byte[][] shiftOffsets;
    /**
     * Indexed as [bodyFrameIndex][arm: 0 front, 1 back][swing frame][x or y].
     */
    private byte[][][][] limbOffsets;
    private byte[][] faceOffsets;
    /**
     * Two rows indexed by cycleIndex. The second row moves the face down by one pixel.
     */
    private byte[][] cycleOffsets;
    /**
     * Puff anchors: row 0 is for smokeMain and row 1 is for smokeSecond.
     */
    private byte[][] smokeOffsets;


    /**
     * Every loader reads actionCodes[0], so actionCodes must be assigned first and must hold at
     * least one element.
     */
    public MonsterSprite(int monsterId, int[] actionCodes) {
        this.monsterId = monsterId;
        this.actionCodes = actionCodes;
        this.loadBodyFrames();
        this.loadFaceFrame();
        this.loadArmFrames();
        this.loadEffectFrame();
        // Prepare smoke assets and choose single/dual smoke based on action code.
        this.archive = SpriteAnim.imageCache.loadImage("/res/source/monsteraction_smokeg.img");
        this.smokeMain = new SmokeEffect(this.archive);
        // Only codes 39–42 and 51–54 get a second puff. Those codes also get smokeAnchors[1], the
        // only anchor set with two rows, so smokeOffsets[1] exists whenever smokeSecond is set.
        if (actionCodes[0] < 39 || actionCodes[0] > 42) {
            if (actionCodes[0] < 51 || actionCodes[0] > 54) {
                // no second smoke
            } else {
                this.smokeSecond = new SmokeEffect(this.archive);
            }
        } else {
            this.smokeSecond = new SmokeEffect(this.archive);
        }

        this.ticker = new StatusBar();
        this.ticker.setSpeed(4);
        this.ticker.setFrame(0);

        // declare tables
        MonsterTables tables = new MonsterTables();

        // The inner MonsterTables reads this.monsterId, so monsterId must already be assigned when
        // these getters run.
        positions = tables.getPositions();

        effectOffsets = tables.getHatOffsets(actionCodes[0]);

        shiftOffsets = tables.getShiftTable();

        // Picks the limb table for the action group. The arm layer draws only for codes 47–58, but
        // the table is fetched for every code.
        limbOffsets = tables.getLimbOffsets(actionCodes[0]);

        faceOffsets = tables.getFaceOffsets(actionCodes[0]);

        cycleOffsets = tables.getArmOffsets(actionCodes[0]);

        smokeOffsets = tables.getSmokeAnchors(actionCodes[0]);

        // Randomize the initial cycle step.
        this.cycleIndex = (byte) MathUtil.randomRange(0, 1);

    }

    /**
     * Loads two consecutive images from sheet 114. The starting block depends on the code's
     * position within its group of four.
     */
    private void loadBodyFrames() {
        int frameOffset;

        FrameCache sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction114.img");
        // Map action code to the frame block in the sprite sheet.

        switch (actionCodes[0]) {
            // Codes repeat in steps of four. Code 35 and its peers use block 0, 36 and its peers
            // block 20, 37 block 10 and 38 block 30. Any other code falls back to block 0.
            case 35:
            case 39:
            case 43:
            case 47:
            case 51:
            case 55:
                frameOffset = 0;
                break;
            case 36:
            case 40:
            case 44:
            case 48:
            case 52:
            case 56:
                frameOffset = 20;
                break;
            case 37:
            case 41:
            case 45:
            case 49:
            case 53:
            case 57:
                frameOffset = 10;
                break;
            case 38:
            case 42:
            case 46:
            case 50:
            case 54:
            case 58:
                frameOffset = 30;
                break;
            default:
                frameOffset = 0;
        }


        // Two body frames, matching the two rows that the body-indexed offset tables provide.
        this.bodyFrames = new Image[2];

        for (int i = 0; i < this.bodyFrames.length; ++i) {
            // The integer addition runs before the string concatenation, so for code 36 the files
            // are 20 + 0 = 20.png and then 21.png.
            this.bodyFrames[i] = sourceFile.getImage(frameOffset + i + ".png");
        }
    }

    /**
     * Chooses both the sheet and the block. Codes 35–38 and 47–50 use sheet 334, 39–42 and 51–54
     * use sheet 336, and 43–46 and 55–58 use sheet 335, each with the same 0/20/10/30 block
     * pattern as the body.
     */
    private void loadFaceFrame() {
        int frameIndex;
        FrameCache sourceFile;
        // Face frame sheet (334/335/336) and block are selected by action code.
        switch (actionCodes[0]) {
            case 35:
            case 47:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction334.img");
                frameIndex = 0;
                break;
            case 36:
            case 48:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction334.img");
                frameIndex = 20;
                break;
            case 37:
            case 49:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction334.img");
                frameIndex = 10;
                break;
            case 38:
            case 50:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction334.img");
                frameIndex = 30;
                break;
            case 39:
            case 51:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction336.img");
                frameIndex = 0;
                break;
            case 40:
            case 52:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction336.img");
                frameIndex = 20;
                break;
            case 41:
            case 53:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction336.img");
                frameIndex = 10;
                break;
            case 42:
            case 54:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction336.img");
                frameIndex = 30;
                break;
            case 43:
            case 55:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction335.img");
                frameIndex = 0;
                break;
            case 44:
            case 56:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction335.img");
                frameIndex = 20;
                break;
            case 45:
            case 57:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction335.img");
                frameIndex = 10;
                break;
            case 46:
            case 58:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction335.img");
                frameIndex = 30;
                break;
            default:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction334.img");
                frameIndex = 0;
        }

        // Only one face image is kept, so the face does not change frames. It moves only through
        // its offsets.
        this.faceFrame = sourceFile.getImage(frameIndex + ".png");
    }

    /**
     * Resolves a sheet and block for every code, but only codes 47–58 keep arm images. For other
     * codes armFrames stays null, and draw checks for that before drawing either arm.
     */
    private void loadArmFrames() {
        int frameOffset;
        FrameCache sourceFile;

        // Arm frames come in two sets of three: "<n>-1.png" and "<n>-2.png".
        switch (actionCodes[0]) {
            case 47:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction231.img");
                frameOffset = 0;
                break;
            case 48:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction231.img");
                frameOffset = 20;
                break;
            case 49:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction231.img");
                frameOffset = 10;
                break;
            case 50:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction231.img");
                frameOffset = 30;
                break;
            case 51:
            case 55:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction230.img");
                frameOffset = 0;
                break;
            case 52:
            case 56:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction230.img");
                frameOffset = 20;
                break;
            case 53:
            case 57:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction230.img");
                frameOffset = 10;
                break;
            case 54:
            case 58:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction230.img");
                frameOffset = 30;
                break;
            default:
                sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction231.img");
                frameOffset = 0;
        }

        // This check comes after the sheet lookup, so the sheet is loaded even for codes that draw
        // no arms.
        if (actionCodes[0] < 47 || actionCodes[0] > 58) {
            // No arm layer for other action ranges.
            return;
        }
        this.armFrames = new Image[2][3];

        for (int i = 0; i < 3; ++i) {
            // Java adds the ints from left to right before joining the strings. For code 48 (block
            // 20) with i = 0, that gives 20 + 0 + 1 = 21, so the front arm uses 21-1.png to
            // 23-1.png and the back arm uses 21-2.png to 23-2.png.
            this.armFrames[0][i] = sourceFile.getImage(frameOffset + i + 1 + "-1" + ".png");
            this.armFrames[1][i] = sourceFile.getImage(frameOffset + i + 1 + "-2" + ".png");
        }

    }

    /**
     * Picks one image from sheet 411. Codes 36/37/38 and 48/49/50 map to 2/1/3. The 39–46 and
     * 51–58 groups map to 10–13. Codes 35 and 47, and any unlisted code, map to 0.
     */
    private void loadEffectFrame() {
        FrameCache sourceFile = SpriteAnim.imageCache.loadImage("/res/source/monsteraction411.img");
        int frameOffset;
        // Effect frame index derived from action code.
        switch (actionCodes[0]) {
            case 36:
            case 48:
                frameOffset = 2;
                break;
            case 37:
            case 49:
                frameOffset = 1;
                break;
            case 38:
            case 50:
                frameOffset = 3;
                break;
            case 39:
            case 43:
            case 51:
            case 55:
                frameOffset = 10;
                break;
            case 40:
            case 44:
            case 52:
            case 56:
                frameOffset = 12;
                break;
            case 41:
            case 45:
            case 53:
            case 57:
                frameOffset = 11;
                break;
            case 42:
            case 46:
            case 54:
            case 58:
                frameOffset = 13;
                break;
            default:
                frameOffset = 0;
        }

        this.effectFrame = sourceFile.getImage(frameOffset + ".png");

    }

    /**
     * Each layer counts its own ticks and advances its index when the count reaches that layer's
     * period. Because the periods differ, the layers drift in and out of phase with one another.
     */
    @Override
    public void update() {
        // Body frames change every 7 updates, which makes a 14-update loop over the two frames.
        this.bodyTick = (byte) (this.bodyTick + 1);
        if (this.bodyTick >= 7) {
            this.bodyTick = 0;
            this.bodyFrameIndex = (byte) (this.bodyFrameIndex + 1);
            if (this.bodyFrameIndex >= this.bodyFrames.length) {
                this.bodyFrameIndex = 0;
            }

        }			// Each layer uses its own tick counter and frame index.


        // With the default period of 3, limbIndex runs 0,1,2,3, and frameOrder turns that into
        // swing frames 0,1,2,1, a 12-update back-and-forth.
        this.limbTick = (byte) (this.limbTick + 1);
        if (this.limbTick >= limbPeriod) {
            this.limbTick = 0;
            this.limbIndex = (byte) (this.limbIndex + 1);
            if (this.limbIndex >= frameOrder.length) {
                this.limbIndex = 0;
            }

        }

        this.ticker.update();
        // The test is > 6 rather than >= 6, so armIndex toggles between 0 and 1 every 7 updates.
        this.armTick = (byte) (this.armTick + 1);
        if (this.armTick > 6) {
            this.armTick = 0;
            this.armIndex = (byte) (this.armIndex + 1);
            if (this.armIndex >= 2) {
                this.armIndex = 0;
            }

        }

        // The pose steps every 3 updates. For example, monsterId 19 has four steps, so its pose
        // loop lasts 12 updates.
        this.poseTick = (byte) (this.poseTick + 1);
        if (this.poseTick >= 3) {
            this.poseTick = 0;
            this.poseIndex = (byte) (this.poseIndex + 1);
            if (this.poseIndex >= this.positions.length) {
                this.poseIndex = 0;
            }

        }

        // effectIndex switches between the two shiftOffsets rows every effectPeriod updates.
        this.effectTick = (byte) (this.effectTick + 1);
        if (this.effectTick >= effectPeriod) {
            this.effectTick = 0;
            this.effectIndex = (byte) (this.effectIndex + 1);
            if (this.effectIndex >= 2) {
                this.effectIndex = 0;
            }

        }

        // The cycle steps every 21 updates. smokeTriggered is raised only when cycleIndex changes
        // to 1, which happens once every 42 updates.
        this.cycleTick = (byte) (this.cycleTick + 1);
        if (this.cycleTick >= 21) {
            this.cycleTick = 0;
            this.cycleIndex = (byte) (this.cycleIndex + 1);
            if (this.cycleIndex >= 2) {
                this.cycleIndex = 0;
            }

            if (this.cycleIndex == 1) {
                this.smokeTriggered = true;
            }

        }

    }


    /**
     * The period is stored as a byte, so 200 becomes -56. Any value of 1 or less makes the effect
     * step on every update, because the tick is at least 1 right after it is incremented.
     */
    public void setEffectPeriod(int period) {
        this.effectPeriod = (byte) period;
    }

    /**
     * Draws the layers back to front: back arm, body, face, front arm, effect, then smoke. Every
     * layer starts from positions[poseIndex] plus (x, drawY) plus shiftOffsets[effectIndex], then
     * adds its own offset.
     */
    @Override
    public void draw(Graphics g, int x, int y) {
        // For these ids, the arm is pinned to swing frame 2 and the body to frame 0 by overwriting
        // indexes that update advances. The overwrite happens again on every draw call.
        if (monsterId == 21 || monsterId == 25) {
            this.limbIndex = 2;
            this.bodyFrameIndex = 0;
        }

        // These ids hold body frame 0, which also fixes the body-indexed face, limb and effect
        // offset rows.
        if (monsterId == 9 || monsterId == 11 || monsterId == 36) {
            bodyFrameIndex = 0;
        }
        // baseOffset and offset shift every layer vertically, and they shift the smoke anchors as
        // well.
        int drawY = baseOffset + y + offset;
        if (this.armFrames != null) {
            g.drawImageAligned(this.armFrames[1][this.frameOrder[this.limbIndex]], this.positions[this.poseIndex][0] + x + this.limbOffsets[this.bodyFrameIndex][1][this.frameOrder[this.limbIndex]][0] + this.shiftOffsets[this.effectIndex][0], this.positions[this.poseIndex][1] + drawY + this.limbOffsets[this.bodyFrameIndex][1][this.frameOrder[this.limbIndex]][1] + this.shiftOffsets[this.effectIndex][1], 16 | 4);
        }

        // Worked example for code 35 with the default pose: position {0,0} plus shift {-2,6} puts
        // the body at (x-2, drawY+6).
        g.drawImageAligned(this.bodyFrames[this.bodyFrameIndex], this.positions[this.poseIndex][0] + x + this.shiftOffsets[this.effectIndex][0], this.positions[this.poseIndex][1] + drawY + this.shiftOffsets[this.effectIndex][1], 16 | 4);

        // Continuing that example with bodyFrameIndex 0 and cycleIndex 1: face offset {12,-4} and
        // cycle offset {0,1} put the face at (x+10, drawY+3).
        g.drawImageAligned(this.faceFrame, this.positions[this.poseIndex][0] + x + this.shiftOffsets[this.effectIndex][0] + this.faceOffsets[this.bodyFrameIndex][0] + this.cycleOffsets[this.cycleIndex][0], this.positions[this.poseIndex][1] + drawY + this.shiftOffsets[this.effectIndex][1] + this.faceOffsets[this.bodyFrameIndex][1] + this.cycleOffsets[this.cycleIndex][1], 16 | 4);

        if (this.armFrames != null) {
            // The front arm uses limbOffsets[...][0]. It is drawn after the face, so it covers
            // both the body and the face.
            g.drawImageAligned(this.armFrames[0][this.frameOrder[this.limbIndex]], this.positions[this.poseIndex][0] + x + this.limbOffsets[this.bodyFrameIndex][0][this.frameOrder[this.limbIndex]][0] + this.shiftOffsets[this.effectIndex][0], this.positions[this.poseIndex][1] + drawY + this.limbOffsets[this.bodyFrameIndex][0][this.frameOrder[this.limbIndex]][1] + this.shiftOffsets[this.effectIndex][1], 16 | 4);
        }

        if (this.effectFrame != null) {
            // The effect offset comes from the hat table row for the current body frame, so the
            // effect moves whenever the body frame changes.
            g.drawImageAligned(this.effectFrame, this.positions[this.poseIndex][0] + x + this.shiftOffsets[this.effectIndex][0] + this.effectOffsets[this.bodyFrameIndex][0], this.positions[this.poseIndex][1] + drawY + this.shiftOffsets[this.effectIndex][1] + this.effectOffsets[this.bodyFrameIndex][1], 16 | 4);
        }
        // Smoke is conditionally drawn only for certain action ranges.
        if (actionCodes[0] < 35 || actionCodes[0] > 38) {
            // Codes 35–38 and 47–50 draw no smoke, and codes 43–46 and 55–58 draw only the main
            // puff. Any other code draws the main puff, plus the second puff when it exists. Both
            // puffs are still updated below for every code.
            if (actionCodes[0] < 47 || actionCodes[0] > 50) {
                if (actionCodes[0] < 43 || actionCodes[0] > 46) {
                    if (actionCodes[0] < 55 || actionCodes[0] > 58) {
                        this.smokeMain.draw(g);
                        if (this.smokeSecond != null) {
                            this.smokeSecond.draw(g);
                        }

                    } else {
                        this.smokeMain.draw(g);
                    }
                } else {
                    this.smokeMain.draw(g);
                }
            }
        }
        // The trigger is handled here rather than in update because the anchors need this call's x
        // and drawY. A puff that is still playing keeps its old position and is not restarted.
        if (this.smokeTriggered) {
            // Reset smoke to the configured anchor(s) before updating.
            if (this.smokeMain.isFinished()) {
                // The anchor is fixed in screen space: x and drawY at trigger time plus the anchor
                // row. The puff stays at that point until its next restart, even if the sprite
                // moves.
                this.smokeMain.setX(this.smokeOffsets[0][0] + x);
                this.smokeMain.setY(this.smokeOffsets[0][1] + drawY);
                this.smokeMain.reset();
            }

            // Checked separately from the main puff, because the two puffs can finish at different
            // times.
            if (this.smokeSecond != null && this.smokeSecond.isFinished()) {
                this.smokeSecond.setX(this.smokeOffsets[1][0] + x);
                this.smokeSecond.setY(drawY + this.smokeOffsets[1][1]);
                this.smokeSecond.reset();
            }

            // The flag is cleared even when neither puff was finished, so a trigger that arrives
            // mid-puff is dropped.
            this.smokeTriggered = false;
        }

        // Puffs advance once per draw call, independently of update.
        this.smokeMain.update();
        if (this.smokeSecond != null) {
            this.smokeSecond.update();
        }

    }

    /**
     * The size comes from the first body frame only. The arm, face and effect layers are not
     * included.
     */
    @Override
    public int getWidth() {
        return this.bodyFrames[0].getWidth();
    }

    /**
     * Stored as a byte, just as in setEffectPeriod, so any value of 1 or less steps the limb on
     * every update.
     */
    public void setLimbPeriod(int period) {
        this.limbPeriod = (byte) period;
    }

    @Override
    public int getHeight() {
        return this.bodyFrames[0].getHeight();
    }

    /**
     * Restarts only the body and pose timers. The limb, arm, effect and cycle counters keep their
     * phase.
     */
    @Override
    public void reset() {
        this.bodyTick = 0;
        this.bodyFrameIndex = 0;
        this.poseTick = 0;
        this.poseIndex = 0;
    }

    @Override
    public boolean isFinished() {
        // Never finishes; the animation always loops.
        return false;
    }

    public int getEffectPeriod() {
        return this.effectPeriod;
    }

    public int getLimbPeriod() {
        return this.limbPeriod;
    }

    /** Smoke puff animation restarted on each cycle step. */
    public class SmokeEffect {
        /**
         * Position within order. Values 0–2 are drawn, 3 marks the end and 4 is the upper limit.
         */
        private byte frameIndex;
        private int posX; // Render position.
        /**
         * Starting y until setY is called, so until its first restart a puff plays at (0, -50).
         */
        private int offsetY = -50;
        private byte tick;
        /**
         * Set once frameIndex reaches lastFrame. reset has an effect only while this flag is true.
         */
        private boolean finished;
        private byte[] order = {0, 1, 2};
        /**
         * Equals 3, the length of order, and is used as the end marker.
         */
        private byte lastFrame = (byte) order.length;
        private byte frameCount = 3;
        private Image[] frames;


        /**
         * Loads smoke0.png to smoke2.png from the shared cache.
         */
        public SmokeEffect(FrameCache sourceFile) {
            this.frames = new Image[frameCount];

            for (int i = 0; i < frameCount; ++i) {
                this.frames[i] = sourceFile.getImage("smoke" + i + ".png");
            }

        }

        /**
         * Each step takes 6 calls. Starting from frameIndex 0, the puff shows frames 0, 1 and 2
         * and sets finished on the step to 3. frameIndex then stops at 4 because of the <
         * lastFrame + 1 test.
         */
        public void update() {
            this.tick = (byte) (this.tick + 1);
            if (this.tick >= 6) {
                this.tick = 0;
                if (this.frameIndex < lastFrame + 1) {
                    this.frameIndex = (byte) (this.frameIndex + 1);
                }

                if (this.frameIndex >= lastFrame) {
                    this.finished = true;
                }

            }

        }

        public void setX(int x) {
            this.posX = x;
        }

        public void draw(Graphics g) {
            // Draws only while frameIndex is 0–2, so a finished puff stays invisible until reset.
            if (frameIndex <= lastFrame - 1) {
                g.drawImageAligned(this.frames[this.order[this.frameIndex]], this.posX, this.offsetY, 3);
            }

        }

        /**
         * Has no effect while the puff is still playing, which is why draw checks isFinished
         * before moving the puff.
         */
        public void reset() {
            if (this.finished) {
                this.frameIndex = 0;
                this.finished = false;
            }

        }

        public boolean isFinished() {
            return this.finished;
        }

        /**
         * Sets an absolute y. The caller passes drawY plus the anchor y.
         */
        public void setY(int y) {
            this.offsetY = y;
        }
    }

    /**
     * Holds constant offset tables. Most getters choose a row by action-code group, and
     * getPositions chooses by the enclosing sprite's monsterId.
     */
    public class MonsterTables {
        /**
         * Pose sets: index 0 is the default, 1 is for monsterId 21, 2 for 25 and 3 for 19. Each
         * set's length is the length of that pose loop.
         */
        private short[][][] positions = new short[][][]{{{0, 0}, {0, 0}}, {{-1, -2}, {-1, -2}, {-1, -2}, {-1, -2}, {-1, -2}}, {{0, 0}}, {{0, 0}, {10, 8}, {10, 8}, {20, 18}}};
        private byte[][][] hatOffsetTable = new byte[][][]{{{-14, 1}, {-18, 1}}, {{-10, 1}, {-14, 0}}};
        private byte[][] shiftTable = new byte[][]{{-2, 6}, {-2, 6}};
        /**
         * Group 1 has two anchor rows for the codes that use two puffs. The other groups have one
         * row each.
         */
        private byte[][][] smokeAnchors = new byte[][][]{{{43, 31}}, {{41, 38}, {46, 36}}, {{45, 38}}};
        /**
         * The outer index is the action group chosen by getLimbOffsets. Inside it the order is
         * [bodyFrame][arm][swing frame][x,y], with two body frames, two arms and three swing
         * frames to match armFrames.
         */
        private byte[][][][][] limbOffsetTable = new byte[][][][][]{{{{{-16, -13}, {-16, 3}, {-9, 6}}, {{19, -23}, {23, -8}, {22, -1}}}, {{{-20, -13}, {-20, 3}, {-13, 6}}, {{15, -23}, {19, -8}, {18, -1}}}}, {{{{-18, -9}, {-21, 0}, {-7, 6}}, {{21, -20}, {24, -11}, {24, 0}}}, {{{-22, -9}, {-25, 0}, {-11, 6}}, {{17, -20}, {20, -11}, {20, 0}}}}};
        private byte[][][] faceOffsetTable = new byte[][][]{{{12, -4}, {8, -4}}, {{13, -2}, {9, -1}}, {{25, 4}, {21, 4}}};
        /**
         * The three groups share the same rows; the face moves down by one pixel when cycleIndex
         * is 1.
         */
        private byte[][][] armOffsetTable = new byte[][][]{{{0, 0}, {0, 1}}, {{0, 0}, {0, 1}}, {{0, 0}, {0, 1}}};

        /**
         * Group 0 is codes 35–38 and 47–50. Every other code, including codes outside 35–58, gets
         * row 1.
         */
        public byte[][] getHatOffsets(int actionCode) {
            return actionCode >= 35 && actionCode <= 38 || actionCode >= 47 && actionCode <= 50 ? hatOffsetTable[0] : hatOffsetTable[1];
        }

        public short[][] getPositions() {
            short[][] positions;

            // Reads the enclosing MonsterSprite's monsterId, so it must run after the constructor
            // has set that field.
            switch (MonsterSprite.this.monsterId) {
                case 19:
                    positions = this.positions[3];
                    break;
                case 21:
                    positions = this.positions[1];
                    break;
                case 25:
                    positions = this.positions[2];
                    break;
                default:
                    positions = this.positions[0];
            }

            return positions;
        }

        public byte[][] getShiftTable() {
            return shiftTable;
        }

        public byte[][][][] getLimbOffsets(int actionCode) {
            return actionCode >= 35 && actionCode <= 38 || actionCode >= 47 && actionCode <= 50 ? limbOffsetTable[0] : limbOffsetTable[1];
        }

        /**
         * Splits codes into three groups: 35–38 and 47–50 get row 0, 43–46 and 55–58 get row 2,
         * and all others get row 1. getArmOffsets and getSmokeAnchors use the same split.
         */
        public byte[][] getFaceOffsets(int actionCode) {
            return actionCode >= 35 && actionCode <= 38 || actionCode >= 47 && actionCode <= 50 ? faceOffsetTable[0] : (actionCode >= 43 && actionCode <= 46 || actionCode >= 55 && actionCode <= 58 ? faceOffsetTable[2] : faceOffsetTable[1]);
        }

        public byte[][] getArmOffsets(int actionCode) {
            return actionCode >= 35 && actionCode <= 38 || actionCode >= 47 && actionCode <= 50 ? armOffsetTable[0] : (actionCode >= 43 && actionCode <= 46 || actionCode >= 55 && actionCode <= 58 ? armOffsetTable[2] : armOffsetTable[1]);
        }

        public byte[][] getSmokeAnchors(int actionCode) {
            return actionCode >= 35 && actionCode <= 38 || actionCode >= 47 && actionCode <= 50 ? smokeAnchors[0] : (actionCode >= 43 && actionCode <= 46 || actionCode >= 55 && actionCode <= 58 ? smokeAnchors[2] : smokeAnchors[1]);
        }
    }
}
