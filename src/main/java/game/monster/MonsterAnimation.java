/*
 * Animates a monster sprite made of up to four layered images and a shadow, using a per-tick
 * update and a draw at a screen position. The constructor chooses a family by type. Types 10, 13,
 * 15, 18, 19 and 20 load only a two-frame body and move along the three-row alternate position
 * table. Every other type also loads overlay, extra and top layers and follows a per-type position
 * table, with an offset table for each layer. update advances the shared counters bodyFrame,
 * positionIndex and altFrame, which draw reads, so draw depends on the constructor having filled
 * the arrays its family uses.
 */
package game.monster;

import app.FrameCache;
import mob.SpriteAnim;
import javax.graphics.Graphics;
import javax.graphics.Image;
import game.MathUtil;

public class MonsterAnimation implements MobAction {
    private Image[] bodyImages;
    private Image[] overlayImages;
    private Image extraImage;
    private Image topImage;
    private byte bodyFrame;
    private byte bodyTick;
    private byte frameTick;
    private byte altFrame;
    /**
     * Its second value, 8, is added to the y of every layer in draw.
     */
    private byte[][] baseOffset = { { 0, 8 } };
    private int monsterType;
    /**
     * Index 0 sets the image numbering in the loaders; indexes 1 to 3 are passed to the
     * offset-table getters.
     */
    private int[] params;
    private StatusBar shadowSprite;
    private byte[][] positions;
    private byte[][] overlayOffsets;
    private byte[][] topOffsets;
    private byte[][] extraOffsets;
    /**
     * Row of positions that draw uses for default types. It starts at a random row, advances in
     * update, and is the value isFinished tests.
     */
    private byte positionIndex;
    private byte[][] altPositions;

    /**
     * Both switches use the same six-type list: the first decides which images load, the second
     * which tables load, and draw relies on the two agreeing. Default types read values[1] to
     * values[3], so values needs at least four elements for them.
     */
    public MonsterAnimation(int type, int[] values) {
        this.monsterType = type;
        this.params = values;
        switch (type) {
            case 10:
            case 13:
            case 15:
            case 18:
            case 19:
            case 20:
                loadImagesForType();
                break;
            default:
                loadImagesForType();
                loadOverlayImages();
                loadExtraImage();
                loadTopImage();
                break;
        }
        this.shadowSprite = new StatusBar();
        this.shadowSprite.setSpeed(5);
        this.shadowSprite.setFrame(0);
        MonsterFrameData data = new MonsterFrameData();
        switch (type) {
            case 10:
            case 13:
            case 15:
            case 18:
            case 19:
            case 20:
                this.altPositions = data.getAltPositionTable();
                this.positions = data.getPositionTable();
                break;
            default:
                this.positions = data.getPositionTable();
                this.overlayOffsets = data.getOverlayTable(values[2]);
                this.topOffsets = data.getTopTable(values[3]);
                this.extraOffsets = data.getExtraTable(values[1]);
                break;
        }
        // randomRange gets 0 and length-1, e.g. 0..3 for the four-row default table; alternate
        // types also get a random start here even though their draw reads altPositions.
        this.positionIndex = (byte) MathUtil.randomRange(0, this.positions.length - 1);
    }

    /**
     * Loads two consecutive frames, start and start+1, from monsteraction110. params[0] 19 maps to
     * 0, 20 to 20, 21 to 10, 22 to 30 and any other value to 0; e.g. 21 gives "10.png" and
     * "11.png".
     */
    private void loadBodyImages(FrameCache cache) {
        int start = 0;
        FrameCache cache2 = SpriteAnim.imageCache.loadImage("/res/source/monsteraction110.img");
        switch (this.params[0]) {
            case 19:
                start = 0;
                break;
            case 20:
                start = 20;
                break;
            case 21:
                start = 10;
                break;
            case 22:
                start = 30;
                break;
        }
        this.bodyImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            this.bodyImages[i] = cache2.getImage((start + i) + ".png");
        }
    }

    /**
     * Alternate-family types take frames 100 and 101 from the same archive whatever params holds;
     * every other type, listed or not, goes through loadBodyImages and its params[0] numbering.
     */
    private void loadImagesForType() {
        switch (this.monsterType) {
            case 9:
            case 11:
            case 12:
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
                loadBodyImages((FrameCache) null);
                return;
            case 10:
            case 13:
            case 15:
            case 18:
            case 19:
            case 20:
                FrameCache cache = SpriteAnim.imageCache.loadImage("/res/source/monsteraction110.img");
                this.bodyImages = new Image[2];
                for (int i = 0; i < 2; i++) {
                    this.bodyImages[i] = cache.getImage((100 + i) + ".png");
                }
                return;
            default:
                loadBodyImages((FrameCache) null);
                return;
        }
    }

    /**
     * Uses the same params[0] numbering as loadBodyImages but reads monsteraction337; its two
     * frames are indexed by bodyFrame, so overlay and body switch frames together.
     */
    private void loadOverlayImages() {
        int start = 0;
        FrameCache cache = SpriteAnim.imageCache.loadImage("/res/source/monsteraction337.img");
        switch (this.params[0]) {
            case 19:
                start = 0;
                break;
            case 20:
                start = 20;
                break;
            case 21:
                start = 10;
                break;
            case 22:
                start = 30;
                break;
        }
        this.overlayImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            this.overlayImages[i] = cache.getImage((start + i) + ".png");
        }
    }

    /**
     * Loads one image: params[0] 20 gives 20, 21 gives 10, 22 gives 30 and any other value 0.
     */
    private void loadExtraImage() {
        int start = 0;
        FrameCache cache = SpriteAnim.imageCache.loadImage("/res/source/monsteraction232.img");
        switch (this.params[0]) {
            case 20:
                start = 20;
                break;
            case 21:
                start = 10;
                break;
            case 22:
                start = 30;
                break;
        }
        this.extraImage = cache.getImage(start + ".png");
    }

    @Override
    public void update() {
        // bodyFrame alternates between 0 and 1 once every 5 calls.
        this.bodyTick = (byte) (this.bodyTick + 1);
        if (this.bodyTick >= 5) {
            this.bodyTick = 0;
            this.bodyFrame = (byte) (this.bodyFrame + 1);
            if (this.bodyFrame >= 2) {
                this.bodyFrame = 0;
            }
        }
        // positionIndex and altFrame step together once every threshold calls: 6 by default, 1 for
        // type 19, 3 for types 13 and 18. A default type on the four-row table completes a cycle
        // in 24 calls; type 19 draws from the three-row alternate table, so its visible cycle is 3
        // calls.
        this.frameTick = (byte) (this.frameTick + 1);
        int threshold = 6;
        if (this.monsterType == 19) {
            threshold = 1;
        } else if (this.monsterType == 13 || this.monsterType == 18) {
            threshold = 3;
        }
        if (this.frameTick >= threshold) {
            this.frameTick = 0;
            this.positionIndex = (byte) (this.positionIndex + 1);
            if (this.positionIndex >= this.positions.length) {
                this.positionIndex = 0;
            }
            this.altFrame = (byte) (this.altFrame + 1);
            // altFrame wraps only when the alternate table exists; default types never read
            // altFrame in draw.
            if (this.altPositions != null && this.altFrame >= this.altPositions.length) {
                this.altFrame = 0;
            }
        }
    }

    @Override
    public void draw(Graphics g, int x, int y) {
        // anchor 20: top-left corner at (x, y)
        switch (this.monsterType) {
            case 10:
            case 13:
            case 15:
            case 18:
            case 19:
            case 20:
                // The alternate family draws the body at the altPositions row plus the 8-pixel
                // base offset. The shadow x is that row's x plus half the first frame's width, so
                // it stays centred under the body, while its y stays fixed at y+40.
                g.drawImageAligned(this.bodyImages[this.bodyFrame], this.altPositions[this.altFrame][0] + x, this.altPositions[this.altFrame][1] + y + this.baseOffset[0][1], 20);
                this.shadowSprite.setFrame(0);
                this.shadowSprite.draw(g, this.altPositions[this.altFrame][0] + x + (this.bodyImages[0].getWidth() / 2), y + 40);
                return;
            default:
                // Layers are drawn back to front: body, overlay, top, extra, each adding its own
                // per-bodyFrame offset to the shared row. Example at (100,50), positionIndex 0
                // ({3,4}) and bodyFrame 0: body at (103,62) and overlay at (89,46).
                g.drawImageAligned(this.bodyImages[this.bodyFrame], this.positions[this.positionIndex][0] + x, this.positions[this.positionIndex][1] + y + this.baseOffset[0][1], 20);
                g.drawImageAligned(this.overlayImages[this.bodyFrame], this.positions[this.positionIndex][0] + x + this.overlayOffsets[this.bodyFrame][0], this.positions[this.positionIndex][1] + y + this.overlayOffsets[this.bodyFrame][1] + this.baseOffset[0][1], 20);
                // The top and extra layers are skipped when their image is null.
                if (this.topImage != null) {
                    g.drawImageAligned(this.topImage, this.positions[this.positionIndex][0] + x + this.topOffsets[this.bodyFrame][0], this.positions[this.positionIndex][1] + y + this.topOffsets[this.bodyFrame][1] + this.baseOffset[0][1], 20);
                }
                if (this.extraImage != null) {
                    g.drawImageAligned(this.extraImage, this.positions[this.positionIndex][0] + x + this.extraOffsets[this.bodyFrame][0], this.positions[this.positionIndex][1] + y + this.extraOffsets[this.bodyFrame][1] + this.baseOffset[0][1], 20);
                }
                this.shadowSprite.setFrame(0);
                // Types 9 and 11 switch the shadow to frame 1 whenever positionIndex is off row 0;
                // all other types keep frame 0.
                if (this.monsterType == 9 || this.monsterType == 11) {
                    if (isFinished()) {
                        this.shadowSprite.setFrame(1);
                    } else {
                        this.shadowSprite.setFrame(0);
                    }
                } else {
                    this.shadowSprite.setFrame(0);
                }
                // The shadow y is y+38, two pixels above the alternate family's, and ignores the
                // row's y offset.
                this.shadowSprite.draw(g, this.positions[this.positionIndex][0] + x + (this.bodyImages[0].getWidth() / 2), y + 38);
                return;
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
        this.bodyFrame = 0;
        this.frameTick = 0;
        this.bodyTick = 0;
    }

    @Override
    public boolean isFinished() {
        return this.positionIndex != 0;
    }

    /**
     * Uses the same numbering as loadExtraImage but reads monsteraction412. If the archive lookup
     * returns null, topImage stays null and draw skips the layer. The constructor already calls
     * this for default types.
     */
    public void loadTopImage() {
        int start = 0;
        FrameCache cache = SpriteAnim.imageCache.loadImage("/res/source/monsteraction412.img");
        switch (this.params[0]) {
            case 20:
                start = 20;
                break;
            case 21:
                start = 10;
                break;
            case 22:
                start = 30;
                break;
        }
        if (cache != null) {
            this.topImage = cache.getImage(start + ".png");
        }
    }

    /**
     * Non-static inner class, so getPositionTable can read the outer monsterType; build it only
     * after monsterType is set, as the constructor does.
     */
    public class MonsterFrameData {
        private byte[][][] positionTables = {
            { { 3, 4 }, { 3, 3 }, { 3, 2 }, { 3, 3 } },
            { { 0, 0 }, { 0, 0 } },
            { { 0, 0 } },
            { { 0, 0 }, { 0, 0 }, { 10, 8 }, { 10, 8 }, { 28, 18 }, { 28, 25 }, { 28, 25 } }
        };

        private byte[][][] overlayTables = { { { -14, -16 }, { -15, -8 } } };
        private byte[][][] topTables = { { { -1, -10 }, { -1, -10 } } };
        private byte[][][] extraTables = { { { -2, -7 }, { -2, -7 } } };
        private byte[][] altPositions = { { 0, 0 }, { 15, 5 }, { 14, -4 } };

        /**
         * Type 19 gets the seven-row table, 21 the two-row, 25 the single-row, and every other
         * type the four-row table.
         */
        public byte[][] getPositionTable() {
            switch (MonsterAnimation.this.monsterType) {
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

        /**
         * The index argument is ignored and table 0 is returned; getTopTable and getExtraTable do
         * the same. Each table has two rows, indexed by bodyFrame.
         */
        public byte[][] getOverlayTable(int index) {
            return this.overlayTables[0];
        }

        public byte[][] getAltPositionTable() {
            return this.altPositions;
        }

        public byte[][] getTopTable(int index) {
            return this.topTables[0];
        }

        public byte[][] getExtraTable(int index) {
            return this.extraTables[0];
        }
    }
}
