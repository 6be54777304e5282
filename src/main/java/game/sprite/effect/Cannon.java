/*
 * Map actor whose sprite animates through a single inner CannonBody. When built with flipped true,
 * the body first slides the sprite up 200 pixels inside a clip band with shaking and smoke, then
 * idles with an overlay. After trigger(), it slides the sprite back down, releases smoke and
 * removes the actor from the world's objects by name. The outer object holds the state both sides
 * share (travel, direction, smoke images, offsets and the overlay), and its draw feeds the screen
 * position to the body through a SpriteList each frame. A caption is drawn above except while the
 * body is rising.
 */
package game.sprite.effect;

import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.engine.GameCanvas;
import app.ImageFilter;
import app.map.GameMap;
import game.npc.Actor;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import game.sprite.ParticleEmitter;
import game.sprite.PositionedSprite;
import game.sprite.ResourceLoader;
import game.sprite.SpriteList;
import app.game2.Util;

public class Cannon extends Actor {
    private boolean triggered;
    private int angle;
    private int range;
    /**
     * Set by setAim; after it runs this is never 0, because a 0 is replaced by 2.
     */
    private byte aimStep;
    /**
     * Vertical travel shared with CannonBody, from 0 to 200; the sprite is drawn 200 minus travel
     * pixels below its rest position.
     */
    private short travel;
    /**
     * Grayscale smoke images, loaded once by whichever emitter factory runs first and shared by
     * all four emitters.
     */
    private Image[] smokeFrames;
    /**
     * Alternates between 1 and -1 on each frame of a slide, shifting the sprite one pixel sideways
     * to shake it.
     */
    private byte direction;
    private short[][] spawnOffsets;
    public short[] pointXs;
    public short[] pointYs;
    private String label;
    private GameMap world;
    private byte offsetX;
    private byte offsetY;
    /**
     * When true, the body starts in its rising sequence; the body clears it once that sequence
     * ends.
     */
    public boolean flipped;
    private UnionSprite union;
    /**
     * Single body created in the constructor; Cannon.draw paints it instead of the inherited
     * sprite drawing.
     */
    private CannonBody[] smokes;
    private SpriteList renderer;
    private TextLabel caption;

    public Cannon(final PositionedSprite positionedSprite, final int x, final int y, final String name, final int id, final String s2, final int n, final int width, final GameMap gameMap, final int n2, final boolean flipped, final ResourceLoader resourceLoader, final int timer, final int n3) {
        super(positionedSprite, x, y, name, id);
        this.direction = 1;
        this.spawnOffsets = new short[][]{{30, -40}, {60, 0}, {60, 0}};
        this.pointXs = new short[]{0, 0, 0, 0};
        this.pointYs = new short[]{0, 0, 0, 0};
        // Four cells on the actor's row at x-2, x-1, x+1 and x+2, leaving out x itself.
        this.pointXs[0] = (short) (x - 2);
        this.pointYs[0] = (short) y;
        this.pointXs[1] = (short) (x - 1);
        this.pointYs[1] = (short) y;
        this.pointXs[2] = (short) (x + 1);
        this.pointYs[2] = (short) y;
        this.pointXs[3] = (short) (x + 2);
        this.pointYs[3] = (short) y;
        this.label = s2;
        this.world = gameMap;
        // The sprite's header is changed in place, moving offsetY up by anchorY, and each
        // construction on the same sprite applies the shift again.
        positionedSprite.header.offsetY -= positionedSprite.header.anchorY;
        this.offsetX = positionedSprite.header.anchorX;
        this.offsetY = positionedSprite.header.anchorY;
        this.flipped = flipped;
        this.union = new UnionSprite();
        // With flipped true the overlay starts dim at alpha 70 and only brightens once the rising
        // sequence has ended.
        this.union.setFading(flipped);
        // width is passed as setAim's first argument and n as its second.
        this.setAim(width, n);
        this.items = new Vector();
        (this.smokes = new CannonBody[1])[0] = new CannonBody(positionedSprite, this.pixelY, 253, flipped);
        this.renderer = new SpriteList();
        this.caption = new TextLabel(Fonts.fontSize20, this.label);
        this.caption.setAlignment(3);
        this.caption.setColors(0, 16777215);
    }

    public void setAim(final int n, final int n2) {
        // aimStep is Util.scaleByRatio(n, n2, 55) cast to byte, and angle is 55 minus it. A result
        // of 0 becomes aimStep 2 and angle 53, which is the only case where the second check
        // fires.
        this.aimStep = (byte) Util.scaleByRatio(n, n2, 55);
        this.angle = 55 - this.aimStep;
        if (this.aimStep == 0) {
            this.aimStep = 2;
        }
        if (this.angle == 55) {
            this.angle = 55 - this.aimStep;
        }
    }

    // 通过renderer绘制本体，未结束时绘制caption
    @Override
    public void draw(final Graphics graphics) {
        final int n = (this.world.startCol + 3) * 48 - this.world.offsetX;
        final int n2 = (this.world.startRow + 3) * 48 - this.world.offsetY;
        // The body takes this actor's screen position each frame and is painted through a
        // SpriteList that is cleared right after, so the list holds only this frame's entry.
        this.smokes[0].setSlot(this.screenX);
        this.smokes[0].setScreenY(this.screenY);
        this.renderer.add(this.smokes[0]);
        this.renderer.paint(graphics);
        this.renderer.clear();
        // isDone is true only during the rising sequence, so the caption stays hidden while the
        // sprite comes up.
        if (!this.smokes[0].isDone()) {
            this.caption.place(this.screenX + 21, this.screenY - 180, 33);
            this.caption.draw(graphics);
        }
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public void trigger() {
        // Once the body is out of its rising sequence, its next draw starts the falling sequence
        // once and keeps running it from then on.
        this.triggered = true;
    }

    public short[] getPointXs() {
        return this.pointXs;
    }

    public short[] getPointYs() {
        return this.pointYs;
    }

    // 本体的升降动画与烟雾效果
    public class CannonBody extends Actor {
        private ParticleEmitter puffOne;
        private ParticleEmitter puffTwo;
        private ParticleEmitter puffThree;
        private ParticleEmitter puffFour;
        /**
         * Drives travel and emitter release inside advancePhase and tickPhase; 100 means the
         * sequence has finished.
         */
        private byte phase;
        private boolean started;
        /**
         * Selects the drawing variant inside drawRising and drawFalling; it is switched by travel
         * thresholds.
         */
        private byte stage;
        private short maxRise;
        /**
         * True while the rising sequence runs; advancePhase clears it once the smoke is gone.
         */
        private boolean done;

        /**
         * Uses Actor's no-argument constructor, so col, row, name and kind keep their defaults and
         * only the sprite and pixelY are set; the emitters start paused.
         */
        public CannonBody(final PositionedSprite map, final int pixelY, final int timer, final boolean done) {
            this.maxRise = 200;
            super.map = map;
            this.pixelY = pixelY;
            this.done = done;
            this.createPuffsHigh();
        }

        private void advancePhase() {
            switch (this.phase) {
                case 0: {
                    // Rising: each frame flips direction and raises travel by one until it reaches
                    // maxRise, which takes about 200 frames from 0.
                    if (Cannon.this.direction == 1) {
                        Cannon.this.direction = -1;
                    }
                    else if (Cannon.this.direction == -1) {
                        Cannon.this.direction = 1;
                    }
                    if (Cannon.this.travel < this.maxRise) {
                        ++Cannon.this.travel;
                        break;
                    }
                    this.phase = 1;
                    break;
                }
                case 1: {
                    // The aim angle is copied into range, and all four emitters are unpaused in
                    // the same frame.
                    Cannon.this.range = Cannon.this.angle;
                    this.puffOne.setPaused(false);
                    this.puffTwo.setPaused(false);
                    this.phase = 2;
                    this.puffThree.setPaused(false);
                    this.puffFour.setPaused(false);
                    break;
                }
                case 2: {
                    // Once every emitter has died, the emitters are released, done is cleared so
                    // draw switches to the idle branch, and the outer flipped flag is reset.
                    if (this.puffOne.isDead() && this.puffTwo.isDead() && this.puffThree.isDead() && this.puffFour.isDead()) {
                        this.puffOne = null;
                        this.puffTwo = null;
                        this.done = false;
                        this.phase = 100;
                        this.puffThree = null;
                        this.puffFour = null;
                        Cannon.this.flipped = false;
                        break;
                    }
                    break;
                }
            }
        }

        @Override
        public int getDepth() {
            return this.pixelY;
        }

        public void start() {
            // Falling starts with travel at maxRise, which puts the sprite at rest, and with fresh
            // paused emitters from createPuffsLow.
            Cannon.this.travel = this.maxRise;
            this.phase = 0;
            this.stage = 0;
            this.createPuffsLow();
            this.puffOne.setSpreadX(70);
            this.puffTwo.setWidth(130);
            this.puffThree.setSpreadX(70);
            this.puffFour.setWidth(130);
        }

        @Override
        public void draw(final Graphics graphics) {
            // Three paths: rising while done is true, falling once triggered, and otherwise the
            // idle sprite with its overlay, advanced with done false.
            if (!this.done) {
                if (Cannon.this.triggered) {
                    if (!this.started) {
                        this.started = true;
                        this.start();
                    }
                    this.drawFalling(graphics);
                }
                else {
                    // Idle: the overlay is placed 24 right and 12 down from the screen position
                    // and advanced with false, so a dimmed overlay climbs back to full.
                    super.map.draw(graphics, this.screenX, this.screenY);
                    Cannon.this.union.place(this.screenX + 24, this.screenY + 12, 33);
                    Cannon.this.union.draw(graphics);
                    Cannon.this.union.advance(this.done);
                }
            }
            else {
                this.drawRising(graphics);
            }
        }

        public void tickPhase() {
            switch (this.phase) {
                case 0: {
                    // Falling: travel drops by one per frame from 200 to 0, moving the sprite 200
                    // pixels down, and the emitters are released only when travel hits 0.
                    if (Cannon.this.direction == 1) {
                        Cannon.this.direction = -1;
                    }
                    else if (Cannon.this.direction == -1) {
                        Cannon.this.direction = 1;
                    }
                    if (Cannon.this.travel > 0) {
                        --Cannon.this.travel;
                        break;
                    }
                    this.phase = 1;
                    this.puffOne.setPaused(false);
                    this.puffTwo.setPaused(false);
                    this.puffThree.setPaused(false);
                    this.puffFour.setPaused(false);
                    break;
                }
                case 1: {
                    // When every emitter has died, the emitters are released, phase and stage go
                    // to 100, and the actor is removed from the world's objects under its name.
                    if (this.puffOne.isDead() && this.puffTwo.isDead() && this.puffThree.isDead() && this.puffFour.isDead()) {
                        this.puffOne = null;
                        this.puffTwo = null;
                        this.phase = 100;
                        this.stage = 100;
                        this.puffThree = null;
                        this.puffFour = null;
                        Cannon.this.world.getObjects().remove(Cannon.this.getName());
                    }
                    break;
                }
            }
        }

        public void drawRising(final Graphics graphics) {
            switch (this.stage) {
                case 0: {
                    // Layering: puffOne and puffTwo are drawn first, then the sprite and overlay
                    // inside a 210-wide clip, then puffThree and puffFour on top.
                    this.puffOne.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 17);
                    this.puffTwo.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 13);
                    // The band is maxRise+2 tall and ends one pixel above screenY plus offsetY.
                    // The sprite is drawn maxRise minus travel lower, so at travel 50 it sits 150
                    // pixels down and whatever falls below the band is not shown.
                    graphics.clipRect(this.screenX + Cannon.this.offsetX - 25, this.screenY + Cannon.this.offsetY - 3 - this.maxRise, 210, this.maxRise + 2);
                    this.map.draw(graphics, this.screenX + Cannon.this.direction, this.screenY + this.maxRise - Cannon.this.travel);
                    Cannon.this.union.place(this.screenX + 24, this.screenY + 12 + this.maxRise - Cannon.this.travel, 33);
                    Cannon.this.union.draw(graphics);
                    Cannon.this.union.advance(this.done);
                    graphics.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.puffThree.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 5);
                    this.puffFour.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY + 2);
                    // Stage 1 starts once travel passes 100, about halfway up.
                    if (Cannon.this.travel > 100) {
                        this.stage = 1;
                        break;
                    }
                    break;
                }
                case 1: {
                    // Stage 1 differs only by re-applying the emitter settings every frame.
                    this.puffOne.setSpreadX(70);
                    this.puffTwo.setWidth(130);
                    this.puffThree.setSpreadX(70);
                    this.puffFour.setWidth(130);
                    this.puffOne.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 17);
                    this.puffTwo.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 13);
                    graphics.clipRect(this.screenX + Cannon.this.offsetX - 25, this.screenY + Cannon.this.offsetY - 3 - this.maxRise, 210, this.maxRise + 2);
                    this.map.draw(graphics, this.screenX + Cannon.this.direction, this.screenY + this.maxRise - Cannon.this.travel);
                    Cannon.this.union.place(this.screenX + 24, this.screenY + 12 + this.maxRise - Cannon.this.travel, 33);
                    Cannon.this.union.draw(graphics);
                    Cannon.this.union.advance(this.done);
                    graphics.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.puffThree.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 5);
                    this.puffFour.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY + 2);
                    break;
                }
            }
            // Emitters update after drawing and before the phase step, so a release made in
            // advancePhase first shows on the next frame.
            this.puffOne.update();
            this.puffTwo.update();
            this.puffThree.update();
            this.puffFour.update();
            this.advancePhase();
        }

        public void drawFalling(final Graphics graphics) {
            switch (this.stage) {
                case 0: {
                    this.puffOne.setSpreadX(70);
                    this.puffTwo.setWidth(130);
                    this.puffThree.setSpreadX(70);
                    this.puffFour.setWidth(130);
                    this.puffOne.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 17);
                    this.puffTwo.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 13);
                    graphics.clipRect(this.screenX + Cannon.this.offsetX - 25, this.screenY + Cannon.this.offsetY - 3 - this.maxRise, 210, this.maxRise + 2);
                    this.map.draw(graphics, this.screenX + Cannon.this.direction, this.screenY + this.maxRise - Cannon.this.travel);
                    Cannon.this.union.place(this.screenX + 24, this.screenY + 12 + this.maxRise - Cannon.this.travel, 33);
                    Cannon.this.union.draw(graphics);
                    // startFade dims the overlay on each frame of stage 0; in stage 1,
                    // advance(done) with done false brightens it again.
                    Cannon.this.union.startFade();
                    graphics.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.puffThree.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 5);
                    this.puffFour.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY + 2);
                    // Stage 1 begins once travel falls below 130, which is 71 frames after
                    // starting from 200.
                    if (Cannon.this.travel < 130) {
                        this.stage = 1;
                        break;
                    }
                    break;
                }
                case 1: {
                    // From here to the end of the fall, the emitter settings switch to 210 and 0.
                    this.puffOne.setSpreadX(210);
                    this.puffTwo.setWidth(0);
                    this.puffThree.setSpreadX(210);
                    this.puffFour.setWidth(0);
                    this.puffOne.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 17);
                    this.puffTwo.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 13);
                    graphics.clipRect(this.screenX + Cannon.this.offsetX - 25, this.screenY + Cannon.this.offsetY - 3 - this.maxRise, 210, this.maxRise + 2);
                    this.map.draw(graphics, this.screenX + Cannon.this.direction, this.screenY + this.maxRise - Cannon.this.travel);
                    Cannon.this.union.place(this.screenX + 24, this.screenY + 12 + this.maxRise - Cannon.this.travel, 33);
                    Cannon.this.union.draw(graphics);
                    Cannon.this.union.advance(this.done);
                    graphics.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.puffThree.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 5);
                    this.puffFour.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY + 2);
                    break;
                }
                case 2: {
                    this.puffOne.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 17);
                    this.puffTwo.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 13);
                    this.puffThree.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY - 5);
                    this.puffFour.draw(graphics, this.screenX + Cannon.this.offsetX - 15, this.screenY + Cannon.this.offsetY + 2);
                    break;
                }
            }
            this.puffOne.update();
            this.puffTwo.update();
            this.puffThree.update();
            this.puffFour.update();
            // tickPhase runs after the updates; once it finishes, phase and stage are 100 and the
            // emitters are null.
            this.tickPhase();
        }

        public boolean isDone() {
            return this.done;
        }

        public void createPuffsHigh() {
            // Both factories load the three smoke images only when none are cached, and share them
            // through the outer Cannon.
            if (Cannon.this.smokeFrames == null) {
                Cannon.this.smokeFrames = new Image[3];
                for (byte b = 0; b < 3; ++b) {
                    Cannon.this.smokeFrames[b] = ImageFilter.toGrayscale(ImageLoader.acquireImage("smoke" + b + ".png", 22), 0);
                }
            }
            // All four emitters here use 210 as the third argument and stay paused until
            // advancePhase releases them.
            this.puffOne = new ParticleEmitter(Cannon.this.smokeFrames, 55, 210, 24);
            this.puffOne.setPaused(true);
            this.puffTwo = new ParticleEmitter(Cannon.this.smokeFrames, 55, 210, 24);
            this.puffTwo.setPaused(true);
            this.puffThree = new ParticleEmitter(Cannon.this.smokeFrames, 55, 210, 24);
            this.puffThree.setPaused(true);
            this.puffFour = new ParticleEmitter(Cannon.this.smokeFrames, 55, 210, 24);
            this.puffFour.setPaused(true);
        }

        public void createPuffsLow() {
            if (Cannon.this.smokeFrames == null) {
                Cannon.this.smokeFrames = new Image[3];
                for (byte b = 0; b < 3; ++b) {
                    Cannon.this.smokeFrames[b] = ImageFilter.toGrayscale(ImageLoader.acquireImage("smoke" + b + ".png", 22), 0);
                }
            }
            // Differs from createPuffsHigh only in giving puffOne and puffThree 70 instead of 210.
            this.puffOne = new ParticleEmitter(Cannon.this.smokeFrames, 55, 70, 24);
            this.puffOne.setPaused(true);
            this.puffTwo = new ParticleEmitter(Cannon.this.smokeFrames, 55, 210, 24);
            this.puffTwo.setPaused(true);
            this.puffThree = new ParticleEmitter(Cannon.this.smokeFrames, 55, 70, 24);
            this.puffThree.setPaused(true);
            this.puffFour = new ParticleEmitter(Cannon.this.smokeFrames, 55, 210, 24);
            this.puffFour.setPaused(true);
        }
    }
}
