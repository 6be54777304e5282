/*
 * Wraps a red or a blue eating animation, chosen by the constructor's type: 0 builds red, 1 builds
 * blue, and any other value builds neither. Callers position and draw it through the four-argument
 * draw, drive timing with advance, and poll isFinished. Each call forwards only to a child that
 * exists, so with an unknown type every call does nothing and isFinished stays false.
 */
package af.eating;

import app.sprite.Sprite;

import javax.graphics.Graphics;

public class EatAnimation
extends Sprite {
    private RedEatAnimation redAnimation;
    private BlueEatAnimation blueAnimation;
    private byte kind;

    public EatAnimation(int type) {
        this.kind = (byte)type;
        if (this.kind == 0) {
            this.createRed();
        } else if (this.kind == 1) {
            this.createBlue();
        }
    }

    private void drawRed(Graphics g, int x, int y, int anchor) {
        if (this.redAnimation != null) {
            this.redAnimation.place(x, y, anchor);
            this.redAnimation.draw(g);
        }
    }

    private void drawBlue(Graphics g, int x, int y, int anchor) {
        if (this.blueAnimation != null) {
            this.blueAnimation.place(x, y, anchor);
            this.blueAnimation.draw(g);
        }
    }

    private void createRed() {
        this.redAnimation = new RedEatAnimation();
    }

    private void createBlue() {
        this.blueAnimation = new BlueEatAnimation();
    }

    /**
     * Draws nothing, because a position must be passed through the four-argument overload.
     */
    @Override
    public void draw(Graphics g) {
    }

    /**
     * The child is re-placed at the given point on every call before drawing, so this wrapper's
     * own rect plays no part.
     */
    public void draw(Graphics g, int x, int y, int anchor) {
        if (this.kind == 0) {
            this.drawRed(g, x, y, anchor);
        } else if (this.kind == 1) {
            this.drawBlue(g, x, y, anchor);
        }
    }

    @Override
    public void onDetach() {
        // Releases whichever child was created.
        if (this.redAnimation != null) {
            this.redAnimation.dispose();
        }
        if (this.blueAnimation != null) {
            this.blueAnimation.dispose();
        }
    }

    /**
     * This call is what runs down the child's pause after each pass, since the child's draw skips
     * advancing during it.
     */
    public void advance() {
        if (this.redAnimation != null) {
            this.redAnimation.advance();
        }
        if (this.blueAnimation != null) {
            this.blueAnimation.advance();
        }
    }

    public boolean isFinished() {
        if (this.kind == 0) {
            if (this.redAnimation != null) {
                return this.redAnimation.isFinished();
            }
        } else if (this.kind == 1 && this.blueAnimation != null) {
            return this.blueAnimation.isFinished();
        }
        // Also reached when kind is neither 0 nor 1, so such a wrapper never reports finished.
        return false;
    }

    public void setLoopCount(int count) {
        if (this.kind == 0) {
            if (this.redAnimation != null) {
                this.redAnimation.setLoopCount(count);
            }
        } else if (this.kind == 1 && this.blueAnimation != null) {
            this.blueAnimation.setLoopCount(count);
        }
    }
}
