/*
 * Plays a one-shot missile end animation near the screen centre: start creates a fresh
 * MissileEndSprite, advance steps it and disposes it when finished, and draw places it at the
 * centre, 20 pixels up.
 */
package app.effect.missile;

import app.engine.GameCanvas;
import app.sprite.Sprite;

import javax.graphics.Graphics;

public class MissileEffect extends Sprite {
    private MissileEndSprite sprite;

    @Override
    public void draw(Graphics g) {
        if (this.sprite != null) {
            // MissileEndSprite.draw also advances itself, so calling both draw and advance each
            // frame steps it twice.
            this.sprite.place(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 20, 3);
            this.sprite.draw(g);
        }

    }

    @Override
    public void onDetach() {
        if (this.sprite != null) {
            this.sprite.dispose();
            this.sprite = null;
        }

    }

    public void advance() {
        if (this.sprite != null) {
            this.sprite.advance();
            if (this.sprite.isFinished()) {
                this.sprite.dispose();
                this.sprite = null;
            }
        }

    }

    public void start() {
        this.sprite = new MissileEndSprite();
    }
}
