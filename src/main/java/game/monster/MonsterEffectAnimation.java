/*
 * Animates a monster made of a body, an eye layer, an arm image drawn twice and a shadow; type 19
 * replaces the arms with a six-frame flash sequence. The constructor loads all images, numbered by
 * params[0], then takes offset tables from the inner EffectFrameData. update runs three separate
 * clocks: frameIndex switches the pose that selects each layer's offsets, animFrame walks the
 * position table, and blinkFrame steps through the flash frames with a pause after each pass. draw
 * reads all three clocks, and isFinished, which is true in pose 1, picks the shadow frame.
 */
package game.monster;

import app.FrameCache;
import mob.SpriteAnim;
import javax.graphics.Graphics;
import javax.graphics.Image;
import game.MathUtil;

public class MonsterEffectAnimation implements MobAction {
    private Image bodyImage;
    private Image eyeImage;
    private Image armImage;
    private Image[] flashImages;
    private StatusBar shadowSprite;
    private byte flashTick;
    private byte frameIndex;
    private int monsterType;
    private byte animTick;
    private byte animFrame;
    private short[][] positions;
    private byte[][] headOffsets;
    private byte[][] bodyOffsets;
    /**
     * Two layers, each with one row per pose: layer 1 places the arm behind the body and layer 0
     * in front of it; type 19 uses layer 0 for the flash.
     */
    private byte[][][] layerOffsets;
    private int[] params;
    private byte blinkTick;
    private byte blinkFrame;
    /**
     * Counts down the updates during which blinking is held after a full flash pass.
     */
    int pauseTimer;
    /**
     * Static, so shared by every instance; extraX and extraY are added only to the flash position
     * of type 19.
     */
    public static int extraX;
    public static int extraY;

    /**
     * params needs at least one element, because every loader reads params[0].
     */
    public MonsterEffectAnimation(int type, int[] params) {
        this.monsterType = type;
        this.params = params;
        loadBaseImages();
        loadEyeImage();
        loadArmImage();
        loadFlashImages();
        this.shadowSprite = new StatusBar();
        this.shadowSprite.setSpeed(4);
        this.shadowSprite.setFrame(0);
        EffectFrameData data = new EffectFrameData();
        this.positions = data.getPositionTable();
        this.headOffsets = data.getHeadOffsets();
        this.bodyOffsets = data.getBodyOffsets();
        this.layerOffsets = data.getLayerOffsets();
        // frameIndex starts at 0 or 1 at random, since headOffsets has two rows.
        this.frameIndex = (byte) MathUtil.randomRange(0, this.headOffsets.length - 1);
    }

    /**
     * params[0] 24 gives 20, 25 gives 10, 26 gives 30 and other values 0; the image is that number
     * plus ".png" from monsteraction111.
     */
    private void loadBodyImage(FrameCache cache) {
        int start = 0;
        FrameCache cache2 = SpriteAnim.imageCache.loadImage("/res/source/monsteraction111.img");
        switch (this.params[0]) {
            case 24:
                start = 20;
                break;
            case 25:
                start = 10;
                break;
            case 26:
                start = 30;
                break;
        }
        this.bodyImage = cache2.getImage(start + ".png");
    }

    /**
     * cache is never assigned, so the block after the switch always runs: every type ends up
     * loaded by loadBodyImage, and the method returns null.
     */
    private FrameCache loadBaseImages() {
        FrameCache cache = null;
        switch (this.monsterType) {
            case 9:
                loadBodyImage((FrameCache) null);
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
                loadBodyImage((FrameCache) null);
                break;
        }
        if (cache == null) {
            loadBodyImage((FrameCache) null);
            return null;
        }
        return null;
    }

    /**
     * Uses the same numbering as loadBodyImage, reading from monsteraction333.
     */
    private void loadEyeImage() {
        int start = 0;
        FrameCache cache = SpriteAnim.imageCache.loadImage("/res/source/monsteraction333.img");
        switch (this.params[0]) {
            case 24:
                start = 20;
                break;
            case 25:
                start = 10;
                break;
            case 26:
                start = 30;
                break;
        }
        this.eyeImage = cache.getImage(start + ".png");
    }

    /**
     * Uses the same numbering again, reading from monsteraction227.
     */
    private void loadArmImage() {
        int start = 0;
        FrameCache cache = SpriteAnim.imageCache.loadImage("/res/source/monsteraction227.img");
        switch (this.params[0]) {
            case 24:
                start = 20;
                break;
            case 25:
                start = 10;
                break;
            case 26:
                start = 30;
                break;
        }
        this.armImage = cache.getImage(start + ".png");
    }

    /**
     * Flash frames share monsteraction227 with the arm but start at 100, 200, 300 or 400
     * (params[0] other, 25, 24, 26) and take six consecutive numbers; e.g. 25 yields 200 to 205.
     * Only type 19 loads them, and only type 19 draws them.
     */
    private void loadFlashImages() {
        int start = 100;
        FrameCache cache = SpriteAnim.imageCache.loadImage("/res/source/monsteraction227.img");
        switch (this.params[0]) {
            case 24:
                start = 300;
                break;
            case 25:
                start = 200;
                break;
            case 26:
                start = 400;
                break;
        }
        if (this.monsterType == 19) {
            if (this.flashImages == null) {
                this.flashImages = new Image[6];
            }
            for (int i = 0; i < 6; i++) {
                this.flashImages[i] = cache.getImage((start + i) + ".png");
            }
        }
    }

    @Override
    public void update() {
        // frameIndex switches pose once every 6 calls.
        this.flashTick = (byte) (this.flashTick + 1);
        if (this.flashTick >= 6) {
            this.flashTick = 0;
            this.frameIndex = (byte) (this.frameIndex + 1);
            if (this.frameIndex >= 2) {
                this.frameIndex = 0;
            }
        }
        this.shadowSprite.update();
        // animFrame advances every 3 calls; with type 21's eight-row table a full walk takes 24
        // calls.
        this.animTick = (byte) (this.animTick + 1);
        if (this.animTick >= 3) {
            this.animTick = 0;
            this.animFrame = (byte) (this.animFrame + 1);
            if (this.animFrame >= this.positions.length) {
                this.animFrame = 0;
            }
        }
        // The pause halts only the blink clock below; the pose and position clocks above have
        // already run on this call.
        if (this.pauseTimer > 0) {
            this.pauseTimer--;
            return;
        }
        // The counter is reset to 0 each time, so the check holds on every unpaused call and
        // blinkFrame moves once per call. Trace: frames 1 to 5 show for one call each, and the
        // sixth call wraps to 0 and sets a 30-call pause. One cycle therefore takes 36 calls, with
        // frame 0 held for 31 of them.
        this.blinkTick = (byte) (this.blinkTick + 1);
        if (this.blinkTick >= 0) {
            this.blinkTick = 0;
            this.blinkFrame = (byte) (this.blinkFrame + 1);
            if (this.blinkFrame >= 6) {
                this.blinkFrame = 0;
                this.pauseTimer = 30;
            }
        }
    }

    @Override
    public void draw(Graphics g, int x, int y) {
        switch (this.monsterType) {
            case 19:
                // Type 19 ignores the position table and places body, eye and flash by pose
                // offsets alone. The body's y adds the bodyOffsets y twice, which adds nothing
                // with the table's zeros. Flash at pose 0: x + (-4) + (-5) + 27 = x+18+extraX, and
                // y + 0 + 8 - 5 = y+3+extraY.
                g.drawImageAligned(this.bodyImage, this.bodyOffsets[this.frameIndex][0] + x, this.bodyOffsets[this.frameIndex][1] + y + this.bodyOffsets[this.frameIndex][1], 20);
                g.drawImageAligned(this.eyeImage, this.headOffsets[this.frameIndex][0] + x + this.bodyOffsets[this.frameIndex][0], this.headOffsets[this.frameIndex][1] + y + this.bodyOffsets[this.frameIndex][1], 20);
                g.drawImageAligned(this.flashImages[this.blinkFrame], this.bodyOffsets[this.frameIndex][0] + x + this.layerOffsets[0][this.frameIndex][0] + 27 + extraX, this.bodyOffsets[this.frameIndex][1] + y + this.layerOffsets[0][this.frameIndex][1] - 5 + extraY, 20);
                break;
            default:
                // Other types paint back arm, body, eye and front arm in that order, so the body
                // covers the back arm. At pose 0 on a {0,0} row from (x,y): back arm (x+13, y+4),
                // body (x-4, y), eye (x-3, y-11), front arm (x-9, y+8).
                g.drawImageAligned(this.armImage, this.positions[this.animFrame][0] + x + this.bodyOffsets[this.frameIndex][0] + this.layerOffsets[1][this.frameIndex][0], this.positions[this.animFrame][1] + y + this.bodyOffsets[this.frameIndex][1] + this.layerOffsets[1][this.frameIndex][1], 20);
                g.drawImageAligned(this.bodyImage, this.positions[this.animFrame][0] + x + this.bodyOffsets[this.frameIndex][0], this.positions[this.animFrame][1] + y + this.bodyOffsets[this.frameIndex][1] + this.bodyOffsets[this.frameIndex][1], 20);
                g.drawImageAligned(this.eyeImage, this.positions[this.animFrame][0] + x + this.headOffsets[this.frameIndex][0] + this.bodyOffsets[this.frameIndex][0], this.positions[this.animFrame][1] + y + this.headOffsets[this.frameIndex][1] + this.bodyOffsets[this.frameIndex][1], 20);
                g.drawImageAligned(this.armImage, this.positions[this.animFrame][0] + x + this.bodyOffsets[this.frameIndex][0] + this.layerOffsets[0][this.frameIndex][0], this.positions[this.animFrame][1] + y + this.bodyOffsets[this.frameIndex][1] + this.layerOffsets[0][this.frameIndex][1], 20);
                break;
        }
        // The shadow uses frame 1 in pose 1 and frame 0 otherwise.
        if (isFinished()) {
            this.shadowSprite.setFrame(1);
        } else {
            this.shadowSprite.setFrame(0);
        }
        // The shadow is placed at half the body width minus 2, at a fixed y+36; only non-19 types
        // shift it by the row's x.
        switch (this.monsterType) {
            case 19:
                this.shadowSprite.draw(g, x + (this.bodyImage.getWidth() / 2) + (-2), y + 36);
                break;
            default:
                this.shadowSprite.draw(g, (this.positions[this.animFrame][0] + x + (this.bodyImage.getWidth() / 2)) - 2, y + 36);
                break;
        }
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
        this.animTick = 0;
        this.flashTick = 0;
        this.animFrame = 0;
    }

    @Override
    public boolean isFinished() {
        return this.frameIndex == 1;
    }

    /**
     * Inner class that reads the outer monsterType: type 19 gets a seven-row position table, 21
     * eight rows, 25 one row, and any other type two rows.
     */
    public class EffectFrameData {
        private short[][][] positionTables = {
            { { 0, 0 }, { 0, 0 } },
            { { -3, -6 }, { -5, -6 }, { -7, -8 }, { -7, -8 }, { -9, -9 }, { -9, -9 }, { -9, -9 }, { -9, -9 } },
            { { 0, 0 } },
            { { 0, 0 }, { 0, 0 }, { 10, 8 }, { 10, 8 }, { 28, 18 }, { 28, 25 }, { 28, 25 } }
        };

        /**
         * The rows are indexed by frameIndex, so every pose lookup in draw relies on these tables
         * having exactly two rows.
         */
        private byte[][] headTable = { { 1, -11 }, { 1, -12 } };
        private byte[][] bodyTable = { { -4, 0 }, { -4, 0 } };
        private byte[][][] layerTable = {
            { { -5, 8 }, { -5, 7 } },
            { { 17, 4 }, { 17, 3 } }
        };

        private byte[][] zeroOffsets = { { 0, 0 }, { 0, 0 } };

        public short[][] getPositionTable() {
            switch (MonsterEffectAnimation.this.monsterType) {
                case 19:
                    return this.positionTables[3];
                case 21:
                    return this.positionTables[1];
                case 25:
                    return this.positionTables[2];
                default:
                    return this.positionTables[0];
            }
        }

        public byte[][] getHeadOffsets() {
            return this.headTable;
        }

        public byte[][] getBodyOffsets() {
            return this.bodyTable;
        }

        public byte[][][] getLayerOffsets() {
            return this.layerTable;
        }
    }
}
