/*
 * Base for drawable screen elements that store one anchor point, a size and alignment flags, and
 * derive edges and centre from them on demand. Each position getter and setter switches on the
 * flags to convert between the stored anchor and the edge or centre it names; the setters keep the
 * size. Subclasses implement draw and may override the empty input hooks. dispose runs onDetach so
 * a subclass can free its resources.
 */
package app.sprite;

import app.battle6.ImageLoader;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class Sprite {

    // posX/posY is the anchor point; alignment holds the anchor flags
    // (3/17/33 centre, 6/20/36 left, 10/24/40 right horizontally;
    // 3/6/10 centre, 17/20/24 top, 33/36/40 bottom vertically).
    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    protected int alignment;
    private Vector<Sprite.ImageRecord> cachedImages = new Vector();

    protected void onDetach() {
    }

    /**
     * Final, so cleanup always goes through the onDetach hook.
     */
    public final void dispose() {
        this.onDetach();
    }

    public void release(int x, int y) {
    }

    public void setRect(int x, int y, int width, int height, int alignment) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        this.alignment = alignment;
    }

    public void press(int x, int y) {
    }

    /**
     * Moves the anchor and changes alignment but keeps the size, unlike setRect.
     */
    public void place(int x, int y, int alignment) {
        this.posX = x;
        this.posY = y;
        this.alignment = alignment;
    }

    public void refresh() {
    }

    public int getBottom() {
        switch (this.alignment) {
            case 3:
            case 6:
            case 10:
                // Halving uses >> 1, so odd sizes round down: a 41-high sprite centred at y 100
                // gives bottom 120 and top 80.
                return this.posY + (this.height >> 1);
            case 17:
            case 20:
            case 24:
                return this.posY + this.height;
            case 33:
            case 36:
            case 40:
                return this.posY;
        }
        // For unknown alignment values every getter falls back to the raw anchor, and the setters
        // leave the position unchanged.
        return this.posY;
    }

    protected Image loadImage(String resourceName, int height) {
        Image result = ImageLoader.acquireImage(resourceName, height);
        if (result != null) {
            // The name and height are recorded only when the loader returned an image.
            this.cachedImages.add(new Sprite.ImageRecord(resourceName, height));
        }

        return result;
    }

    /**
     * Example: an anchor at x 100 with width 40 and alignment 24 gives left 60, right 100 and
     * getPosX 80.
     */
    public int getLeft() {
        switch (this.alignment) {
            case 3:
            case 17:
            case 33:
                return this.posX - (this.width >> 1);
            case 6:
            case 20:
            case 36:
                return this.posX;
            case 10:
            case 24:
            case 40:
                return this.posX - this.width;
        }
        return this.posX;
    }

    /**
     * Returns the horizontal centre, whatever the alignment.
     */
    public int getPosX() {
        switch (this.alignment) {
            case 3:
            case 17:
            case 33:
                return this.posX;
            case 6:
            case 20:
            case 36:
                return this.posX + (this.width >> 1);
            case 10:
            case 24:
            case 40:
                return this.posX - (this.width >> 1);
        }
        return this.posX;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Returns the vertical centre, whatever the alignment.
     */
    public int getPosY() {
        switch (this.alignment) {
            case 3:
            case 6:
            case 10:
                return this.posY;
            case 17:
            case 20:
            case 24:
                return this.posY + (this.height >> 1);
            case 33:
            case 36:
            case 40:
                return this.posY - (this.height >> 1);
        }
        return this.posY;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Writes the stored anchor directly, with no alignment conversion.
     */
    public void setRawPosX(int posX) {
        this.posX = posX;
    }

    public void setRawPosY(int posY) {
        this.posY = posY;
    }

    public void onReleased(int x, int y) {
    }

    public int getRawPosY() {
        return this.posY;
    }

    /**
     * The comparisons are strict, so points on the border count as outside.
     */
    public boolean isInside(int x, int y) {
        return x > this.getLeft() && x < this.getRight() && y > this.getTop() && y < this.getBottom();
    }

    public int getRight() {
        switch (this.alignment) {
            case 3:
            case 17:
            case 33:
                return this.posX + (this.width >> 1);
            case 6:
            case 20:
            case 36:
                return this.posX + this.width;
            case 10:
            case 24:
            case 40:
                return this.posX;
        }
        return this.posX;
    }

    /**
     * Puts the right edge at the given x.
     */
    public void setRight(int posX) {
        switch (this.alignment) {
            case 3:
            case 17:
            case 33:
                this.posX = posX - (this.width >> 1);
                return;
            case 6:
            case 20:
            case 36:
                this.posX = posX - this.width;
                return;
            case 10:
            case 24:
            case 40:
                this.posX = posX;
        }

    }

    /**
     * Puts the left edge at the given x. With alignment 24 and width 40, setPosX(60) stores 100.
     */
    public void setPosX(int posX) {
        switch (this.alignment) {
            case 3:
            case 17:
            case 33:
                this.posX = posX + (this.width >> 1);
                return;
            case 6:
            case 20:
            case 36:
                this.posX = posX;
                return;
            case 10:
            case 24:
            case 40:
                this.posX = posX + this.width;
        }

    }

    /**
     * Puts the top edge at the given y.
     */
    public void setPosY(int posY) {
        switch (this.alignment) {
            case 3:
            case 6:
            case 10:
                this.posY = posY + (this.height >> 1);
                return;
            case 17:
            case 20:
            case 24:
                this.posY = posY;
                return;
            case 33:
            case 36:
            case 40:
                this.posY = posY + this.height;
        }

    }

    /**
     * Puts the bottom edge at the given y.
     */
    public void setBottom(int posY) {
        switch (this.alignment) {
            case 3:
            case 6:
            case 10:
                this.posY = posY - (this.height >> 1);
                return;
            case 17:
            case 20:
            case 24:
                this.posY = posY - this.height;
                return;
            case 33:
            case 36:
            case 40:
                this.posY = posY;
        }

    }

    /**
     * Puts the vertical centre at the given y.
     */
    public void setVerticalAnchor(int posY) {
        switch (this.alignment) {
            case 3:
            case 6:
            case 10:
                this.posY = posY;
                return;
            case 17:
            case 20:
            case 24:
                this.posY = posY - (this.height >> 1);
                return;
            case 33:
            case 36:
            case 40:
                this.posY = posY + (this.height >> 1);
        }

    }

    /**
     * Puts the horizontal centre at the given x.
     */
    public void setHorizontalAnchor(int x) {
        switch (this.alignment) {
            case 3:
            case 17:
            case 33:
                this.posX = x;
                return;
            case 6:
            case 20:
            case 36:
                this.posX = x - (this.width >> 1);
                return;
            case 10:
            case 24:
            case 40:
                this.posX = x + (this.width >> 1);
        }

    }

    public int getTop() {
        switch (this.alignment) {
            case 3:
            case 6:
            case 10:
                return this.posY - (this.height >> 1);
            case 17:
            case 20:
            case 24:
                return this.posY;
            case 33:
            case 36:
            case 40:
                return this.posY - this.height;
        }
        return this.posY;
    }

    public abstract void draw(Graphics g);

    /**
     * Whether the sprite takes input; containers and callers check it before a press. Subclasses
     * that can be disabled override it.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Passes the value to setRgb and strokes the outline of the bounds.
     */
    public void drawAlpha(Graphics g, int alpha) {
        g.setRgb(alpha);
        g.strokeRect(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
    }

    /**
     * A name and height pair recorded for each loaded image; slot receives the height passed to
     * loadImage.
     */
    private class ImageRecord {

        public String name;
        public int slot;

        public ImageRecord(String name, int slot) {
            this.name = name;
            this.slot = slot;
        }
    }
}
