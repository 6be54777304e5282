/*
 * Animates a soil clump that flies in from one side toward an origin point, trailing smoke, then
 * scatters eight soil particles that fall away. advance runs a four-state machine: wait delay
 * ticks, move the clump toward the origin with a growing step, move the particles with a sound,
 * then stop and report done. draw shifts everything by the difference between the set target
 * position and the origin, so setX and setY move the whole effect after construction.
 */
package game.effects;

import app.FrameCache;
import audio.SoundManager;
import app.engine.GameCanvas;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import game.effect2.Effect;
import game.effect2.SmokeEmitter;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.math.AngleMath;

public class SoilBurst implements Effect, Tickable, Sprite {
    private byte state;
    /**
     * Shared with the inner particles, each of which raises it once when it dies.
     */
    private int doneParticles;
    private boolean done;
    private int depth;
    private int timer;
    private boolean soundPlayed;
    private int targetX;
    private int targetY;
    private Image soil;
    private int originX;
    private int originY;
    /**
     * Used as both the step length and the snap distance during the flight; grows by 1 each flight
     * tick.
     */
    private int range;
    private int delay;
    private int groundY;
    private int posX;
    private int posY;
    private int offsetX;
    private int offsetY;
    private SmokeEmitter sprite;
    private Image[] soilFrames;
    private SoilParticle[] particles;

    public SoilBurst(FrameCache frameCache, byte type, int originX, int originY, int step) {
        soil = frameCache.getImage("soil.png");
        this.originX = originX;
        this.originY = originY;
        // step sets both values: step 0 gives range 26 and delay 0, step 1 gives 36 and 10.
        range = (step * 10) + 16 + 10;
        delay = step * 10;
        // Type 0 starts 60 pixels left of the origin and type 1 starts 60 pixels right, both half
        // a screen height above it; other types leave the start at 0, 0.
        if (type == (byte) 0) {
            groundY = AngleMath.angleBetween(originX - 80, 0, originX, originY);
            posX = originX - 60;
            posY = originY - (GameCanvas.screenHeight >> 1);
            offsetX = -20;
            offsetY = -20;
        } else if (type == (byte) 1) {
            posX = originX + 60;
            posY = originY - (GameCanvas.screenHeight >> 1);
            offsetX = 20;
            offsetY = -20;
        }
        // The smoke sits at the clump position plus offset, and its timer gets the angle from the
        // origin to the start.
        sprite = new SmokeEmitter(frameCache);
        sprite.setSpawnInterval((byte) 1);
        sprite.setX(posX + offsetX);
        sprite.setY(posY + offsetY);
        sprite.setTimer(AngleMath.angleBetween(originX, originY, posX, posY));
        soilFrames = new Image[5];
        for (int index = 0; index < soilFrames.length; index++) {
            soilFrames[index] = frameCache.getImage(new StringBuffer().append("soil").append(index).append(".png").toString());
        }
        particles = new SoilParticle[8];
        // Type 0 spreads particles from originX to originX + 20, other types from originX - 10 to
        // originX + 16; y is within 13 of originY in both cases.
        for (int index = 0; index < particles.length; index++) {
            particles[index] = new SoilParticle(soilFrames[MathUtil.randomRange(0, 4)]);
            if (type == (byte) 0) {
                particles[index].x = MathUtil.randomRange(originX, originX + 20);
            } else {
                particles[index].x = MathUtil.randomRange(originX - 10, originX + 16);
            }
            particles[index].y = MathUtil.randomRange(originY - 13, originY + 13);
        }
        SoundManager.load("/res/music/soil.wav", "soil");
    }

    @Override
    public void advance() {
        switch (state) {
            case 0:
                timer++;
                // With delay 0 the first call already switches to the flight state.
                if (timer >= delay) {
                    state = (byte) 1;
                }
                break;
            case 1:
                // The smoke is placed afresh each tick within 15 pixels of the clump, so it
                // jitters around it.
                sprite.setX((posX + offsetX) + MathUtil.randomRange(-15, 15));
                sprite.setY((posY + offsetY) + MathUtil.randomRange(-15, 15));
                sprite.advance();
                groundY = AngleMath.angleBetween(originX, originY, posX, posY);
                // Each axis steps by the scaled cosine or sine of the angle only while farther
                // than range from the origin, and otherwise snaps to it; range grows each tick,
                // widening the snap distance.
                if (Math.abs(originX - posX) > range) {
                    posX -= AngleMath.cosScaled(groundY, range);
                } else {
                    posX = originX;
                }
                if (Math.abs(originY - posY) > range) {
                    posY -= AngleMath.sinScaled(groundY, range);
                } else {
                    posY = originY;
                }
                // The flight ends only once both axes have snapped.
                if (posX == originX && posY == originY) {
                    state = (byte) 2;
                }
                range++;
                break;
            case 2:
                int length;
                // The sound plays on the first particle tick only.
                startSound();
                length = particles.length;
                for (int index = 0; index < length; index++) {
                    particles[index].move();
                }
                // Each particle counts itself once, so the burst ends when all eight have died.
                if (doneParticles >= length) {
                    state = (byte) 3;
                    done = true;
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getZOrder() {
        return depth;
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void setMode(byte mode) {
    }

    @Override
    public void setX(int x) {
        targetX = x;
    }

    @Override
    public void draw(Graphics graphics, int cameraX, int cameraY) {
        int length;
        int dx;
        int dy;
        // The flight state draws the clump and smoke, state 2 draws the particles, and the waiting
        // and finished states draw nothing.
        if (state == (byte) 1) {
            // originX 100 with targetX 130 gives dx 30, so the clump is drawn 30 pixels right; the
            // smoke gets a camera shifted by the same amount.
            dx = targetX - originX;
            dy = targetY - originY;
            graphics.drawImageAligned(soil, (posX - cameraX) + dx, (posY - cameraY) + dy, 3);
            sprite.draw(graphics, cameraX - dx, cameraY - dy);
        } else if (state == (byte) 2) {
            length = particles.length;
            dx = targetX - originX;
            dy = targetY - originY;
            for (int index = 0; index < length; index++) {
                particles[index].draw(graphics, cameraX - dx, cameraY - dy);
            }
        }
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setState(byte state) {
    }

    @Override
    public void setY(int y) {
        targetY = y;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setLevel(byte level) {
    }

    @Override
    public void setScale(int scale) {
    }

    public void startSound() {
        if (!soundPlayed) {
            soundPlayed = true;
            SoundManager.play("soil", 1);
        }
    }

    @Override
    public void setPhase(byte phase) {
    }

    @Override
    public void setTimer(int timer) {
    }

    @Override
    public byte getStatus() {
        // Returns the current phase, from 0 to 3.
        return state;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public boolean isFinished() {
        return done;
    }

    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public int getLife() {
        return 0;
    }

    @Override
    public byte getGroup() {
        return (byte) 0;
    }

    private class SoilParticle {
        private int x;
        private int y;
        private boolean alive;
        private Image image;
        private int vx;
        private int vy;

        private SoilParticle(Image image) {
            alive = true;
            this.image = image;
            vy = MathUtil.randomRange(-3, 3);
            vx = MathUtil.randomRange(-3, 3);
        }

        private void move() {
            if (alive) {
                x += vx;
                y += vy;
                vy++;
                // A particle lives 9 minus its starting vy moves: starting vy -3 gives 12 moves
                // and 3 gives 6.
                if (vy > 8) {
                    doneParticles++;
                    alive = false;
                }
            }
        }

        private void draw(Graphics graphics, int cameraX, int cameraY) {
            if (alive) {
                graphics.drawImageAligned(image, x - cameraX, y - cameraY, 3);
            }
        }
    }
}
