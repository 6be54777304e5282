/*
 * Runs one of four per-frame effects above a unit, chosen by state: 0 raises a gauge, 1 raises it
 * while playing a sprite under an icon, 2 plays a sprite out, and 3 runs a timed frame cycler.
 * update advances the chosen effect and the five-argument draw renders it. The vertical ratio is
 * doubled for every mode except the cycler.
 */
package game.battle;

import app.game4.GameMain;
import app.splash.FadingImage;
import app.splash.FrameCycler;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class UnitEffect extends Sprite {
    private byte state;
    private Image icon;
    private byte phase;
    private byte iconOffset;
    private byte timer;
    private SpriteEffect sprite;
    private FrameCycler effect;
    private long duration;
    private long startTime;
    private FadingImage gauge;
    private byte yOffset;
    private int targetValue;
    private boolean done;
    private LevelUpEffect levelUp;
    private boolean highlighted;

    private void drawSprite(Graphics g, int c, int r, int xRatio, int yRatio) {
        sprite.draw(g, c + xRatio, r + (yRatio << 1));
    }

    private void drawGauge(Graphics g, int c, int r, int xRatio, int yRatio) {
        gauge.place(c + xRatio, r + (yRatio << 1) + yOffset, 33);
        // The gauge is lifted by iconOffset after placement, so it rises as updateGauge grows that
        // offset; a level-up effect, when present, is drawn 25 pixels lower and disposed once
        // finished.
        gauge.setBottom(gauge.getBottom() - iconOffset);
        gauge.draw(g);
        if (levelUp != null) {
            if (levelUp.isFinished()) {
                levelUp.dispose();
                levelUp = null;
            } else {
                levelUp.place(c + xRatio, 25 + r + (yRatio << 1), 33);
                levelUp.draw(g);
            }
        }
    }

    private void drawIcon(Graphics g, int c, int r, int xRatio, int yRatio) {
        sprite.draw(g, c + xRatio, r + (yRatio << 1));
        g.drawImageAligned(icon, c + xRatio, r + (yRatio << 1) - iconOffset, 17);
    }

    private void drawEffect(Graphics g, int c, int r, int xRatio, int yRatio) {
        if (effect != null) {
            effect.draw(g, c + xRatio, r + yRatio, 3);
        }
    }

    /**
     * Left empty because placement needs the column, row and ratio offsets of the five-argument
     * draw.
     */
    @Override
    public void draw(Graphics g) {
    }

    public void draw(Graphics g, int c, int r, int xRatio, int yRatio) {
        if (state == 0) {
            drawGauge(g, c, r, xRatio, yRatio);
        } else if (state == 1) {
            drawIcon(g, c, r, xRatio, yRatio);
        } else if (state == 2) {
            drawSprite(g, c, r, xRatio, yRatio);
        } else if (state == 3) {
            drawEffect(g, c, r, xRatio, yRatio);
        }
    }

    public void update() {
        if (state == 0) {
            updateGauge();
        } else if (state == 1) {
            updateGauge();
            // Looping stops the first time the sprite reports finished; setting timer to 1 keeps
            // this from repeating.
            if (timer <= 0 && sprite.isFinished()) {
                sprite.setLooping(false);
                timer = 1;
            }
            sprite.advanceFrame();
        } else if (state == 2) {
            if (timer > 0) {
                timer--;
            }
            if (timer <= 0) {
                sprite.setLooping(false);
                if (sprite.isFinished()) {
                    timer = 1;
                }
            }
            sprite.advanceFrame();
        } else if (state == 3 && effect != null) {
            effect.advance();
            // After duration milliseconds from startTime the cycler is dropped, so drawEffect
            // draws nothing and this branch stops advancing.
            if (System.currentTimeMillis() - startTime >= duration) {
                GameMain.skipAsset(System.currentTimeMillis() + "runTime" + state);
                timer = 0;
                effect = null;
            }
        }
    }

    public void updateGauge() {
        // Phase 0 adds 3 to iconOffset per call until it reaches targetValue: with target 60 it
        // takes 20 calls, the gauge shows from 51 on, and highlighted is set only if the offset
        // reaches 70. Phase 1 then waits for the gauge to finish before setting done.
        if (phase == 0) {
            if (iconOffset < targetValue) {
                iconOffset += 3;
                if (iconOffset >= 50) {
                    gauge.setVisible(true);
                } else {
                    gauge.setVisible(false);
                }
                if (iconOffset >= 70) {
                    highlighted = true;
                }
            } else {
                phase = 1;
            }
        } else if (phase == 1 && gauge.isDone()) {
            timer = 0;
            done = true;
        }
    }

    public boolean isDone() {
        return done;
    }
}
