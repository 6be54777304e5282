/*
 * Animates a two-frame monster body with an eye image on top and a shadow beneath. blinkFrame is
 * the pose clock: it alternates every 14 updates and selects the body frame, the eye offset and
 * the base offset. animFrame walks the per-type position table every 3 updates. draw adds the
 * position row, the pose's base offset and, for the eye, its own offset, then places the shadow
 * frame that isFinished chooses.
 */
package game.monster;

import app.FrameCache;
import mob.SpriteAnim;
import javax.graphics.Graphics;
import javax.graphics.Image;
import game.MathUtil;

public class MonsterEyeAnimation implements MobAction {
    private Image[] bodyImages;
    private Image eyeImage;
    private StatusBar shadowSprite;
    private byte blinkTick;
    private byte blinkFrame;
    private int monsterType;
    private byte animTick;
    private byte animFrame;
    private short[][] positions;
    private byte[][] eyeOffsets;
    private byte[][] baseOffsets;
    private int[] params;

    /**
     * blinkFrame starts at 0 or 1 at random; the shadow starts on frame 1, but draw sets its frame
     * again on every call.
     */
    public MonsterEyeAnimation(int type, int[] params) {
        this.params = params;
        this.monsterType = type;
        loadImages();
        this.shadowSprite = new StatusBar();
        this.shadowSprite.setSpeed(6);
        this.shadowSprite.setFrame(1);
        EyeFrameData data = new EyeFrameData();
        this.positions = data.getPositionTable();
        this.eyeOffsets = data.getEyeOffsets();
        this.baseOffsets = data.getBaseOffsets();
        this.blinkFrame = (byte) MathUtil.randomRange(0, this.baseOffsets.length - 1);
    }

    /**
     * params[0] 11 gives 0, 12 gives 20, 13 gives 10, 14 gives 30 and other values 0. Frames start
     * and start+1, plus a fixed "eye.png", all come from monsteraction18.
     */
    private void loadFrames(FrameCache cache) {
        int start = 0;
        FrameCache cache2 = SpriteAnim.imageCache.loadImage("/res/source/monsteraction18.img");
        switch (this.params[0]) {
            case 11:
                start = 0;
                break;
            case 12:
                start = 20;
                break;
            case 13:
                start = 10;
                break;
            case 14:
                start = 30;
                break;
        }
        this.bodyImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            this.bodyImages[i] = cache2.getImage((start + i) + ".png");
        }
        this.eyeImage = cache2.getImage("eye.png");
    }

    /**
     * cache stays null, so every type reaches loadFrames after the switch, and the result is null.
     */
    private FrameCache loadImages() {
        FrameCache cache = null;
        switch (this.monsterType) {
            case 9:
                loadFrames(null);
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
                loadFrames(null);
                break;
        }
        if (cache == null) {
            loadFrames(null);
            return null;
        }
        return null;
    }

    @Override
    public void update() {
        // blinkFrame flips every 14 calls, so a full two-pose cycle takes 28 calls.
        this.blinkTick = (byte) (this.blinkTick + 1);
        if (this.blinkTick >= 14) {
            this.blinkTick = 0;
            this.blinkFrame = (byte) (this.blinkFrame + 1);
            if (this.blinkFrame >= 2) {
                this.blinkFrame = 0;
            }
        }
        this.shadowSprite.update();
        // animFrame steps every 3 calls; the single-row table used by all types except 19 and 21
        // keeps it at 0.
        this.animTick = (byte) (this.animTick + 1);
        if (this.animTick >= 3) {
            this.animTick = 0;
            this.animFrame = (byte) (this.animFrame + 1);
            if (this.animFrame >= this.positions.length) {
                this.animFrame = 0;
            }
        }
    }

    @Override
    public void draw(Graphics g, int x, int y) {
        // Example at pose 1 on a {0,0} row: body at (x+2, y-1) and eye at (x+10, y+10).
        g.drawImageAligned(this.bodyImages[this.blinkFrame], this.positions[this.animFrame][0] + x + this.baseOffsets[this.blinkFrame][0], this.positions[this.animFrame][1] + y + this.baseOffsets[this.blinkFrame][1], 20);
        g.drawImageAligned(this.eyeImage, this.positions[this.animFrame][0] + x + this.eyeOffsets[this.blinkFrame][0] + this.baseOffsets[this.blinkFrame][0], this.positions[this.animFrame][1] + y + this.eyeOffsets[this.blinkFrame][1] + this.baseOffsets[this.blinkFrame][1], 20);
        if (isFinished()) {
            this.shadowSprite.setFrame(1);
        } else {
            this.shadowSprite.setFrame(0);
        }
        // The shadow y follows the row's y: y + row y + 38. The shadow x is the body centre minus
        // 3.
        this.shadowSprite.draw(g, (this.positions[this.animFrame][0] + x + (this.bodyImages[0].getWidth() / 2)) - 3, y + this.positions[this.animFrame][1] + 38);
    }

    @Override
    public int getWidth() {
        return 16;
    }

    @Override
    public int getHeight() {
        return 38;
    }

    @Override
    public void reset() {
        this.animTick = 0;
        this.blinkTick = 0;
        this.animFrame = 0;
    }

    @Override
    public boolean isFinished() {
        return this.blinkFrame == 1;
    }

    /**
     * Type 19 gets seven position rows, 21 gets eight, and 25 and every other type get one.
     */
    public class EyeFrameData {
        private short[][][] positionTables = {
            { { 0, 0 } },
            { { -3, -6 }, { -5, -6 }, { -7, -8 }, { -7, -8 }, { -9, -9 }, { -9, -9 }, { -9, -9 }, { -9, -9 } },
            { { 0, 0 } },
            { { 0, 0 }, { 0, 0 }, { 10, 8 }, { 10, 8 }, { 28, 18 }, { 28, 18 }, { 28, 18 } }
        };

        private byte[][] eyeOffsetTable = { { 10, 11 }, { 8, 11 } };
        private byte[][] baseOffsetTable = { { 0, 0 }, { 2, -1 } };

        public short[][] getPositionTable() {
            switch (MonsterEyeAnimation.this.monsterType) {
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

        public byte[][] getEyeOffsets() {
            return this.eyeOffsetTable;
        }

        public byte[][] getBaseOffsets() {
            return this.baseOffsetTable;
        }
    }
}
