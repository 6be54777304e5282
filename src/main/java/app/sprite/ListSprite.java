/*
 * Holds a vertical list of item sprites in a ScrollPanel. Input, item access and removal are
 * passed to the panel, and each draw places the panel at this sprite's top-left corner. The first
 * item added sets the panel height to a whole multiple of that item's height. After a release,
 * each draw also runs onCloseClick, which shifts the head item until the list lines up on item
 * heights or the getItems sprite's bottom is inside this sprite.
 */
package app.sprite;

import app.battle6.Interpolator;
import java.util.Vector;
import javax.graphics.Graphics;

public class ListSprite extends Sprite {

    private ScrollPanel container;
    private boolean needsSnap;

    public ListSprite(int width, int height) {
        this(0, 0, width, height, 20);
    }

    public ListSprite(int x, int y, int width, int height, int anchor) {
        this.setRect(x, y, width, height, anchor);
        this.container = new ScrollPanel(x, y, width, height, anchor);
    }

    public void invalidateAll() {
        this.container.clear();
    }

    public void press(int x, int y2) {
        this.container.press(x, y2);
    }

    public void draw(Sprite sprite) {
        // Only the first item sizes the panel: a 100-high list with 30-high items gets a 90-high
        // panel. The item's height must be nonzero.
        if (this.container.isEmpty()) {
            int h = sprite.getHeight();
            int rounded = this.getHeight() / h * h;
            this.container.setRect(this.getPosX(), this.getPosY(), this.getWidth(), rounded, 3);
        }

        this.container.addItem(sprite);
    }

    /**
     * Sizes the panel the same way as draw(Sprite), then hands the sprite and alpha to the panel's
     * drawAlpha.
     */
    public void draw(Sprite sprite, int alpha) {
        if (this.container.isEmpty()) {
            int h = sprite.getHeight();
            int rounded = this.getHeight() / h * h;
            this.container.setRect(this.getPosX(), this.getPosY(), this.getWidth(), rounded, 3);
        }

        this.container.drawAlpha(sprite, alpha);
    }

    public void draw(Graphics g) {
        // Anchored top-left (20), so any height lost to rounding stays below the panel, 10 pixels
        // in the example above.
        this.container.place(this.getLeft(), this.getTop(), 20);
        this.container.draw(g);
        this.onCloseClick();
    }

    public void drawAlpha(Graphics g, int alpha) {
        g.setRgb(alpha);
        int left = this.getLeft();
        int top = this.getTop();
        int width = this.getWidth();
        int height = this.getHeight();
        g.strokeRect(left, top, width, height);
    }

    public int setRightPanel(Sprite sprite) {
        // Returns whatever the panel's draw gives for this sprite.
        return this.container.draw(sprite);
    }

    public void release(int row, int col) {
        this.container.release(row, col);
        // Arms onCloseClick for the frames that follow.
        this.needsSnap = true;
    }

    public void onReleased(int roomId, int gameMode) {
        this.container.onReleased(roomId, gameMode);
    }

    public void setTopPanel(Sprite sprite) {
        this.container.removeItem(sprite);
    }

    public Sprite setCount(int row, int col) {
        return this.container.itemAt(row, col);
    }

    public void onDetach() {
        this.container.dispose();
    }

    public Sprite getItem(int index) {
        return this.container.getItem(index);
    }

    public void setVGap(int vgap) {
        // The value goes to removeItemAt, so it is an item index.
        this.container.removeItemAt(vgap);
    }

    // After a drag, eases the first item so the list lines up on whole item heights.
    protected void onCloseClick() {
        // Acts only while armed, with a non-empty panel that reports isAtRest.
        if (this.needsSnap && !this.getScrollOffset() && this.isAnimating()) {
            int offset = (this.container.getTop() - this.getHeadItem().getTop()) % this.getHeadItem().getHeight();
            if (offset != 0) {
                if (this.getItems().getBottom() <= this.getBottom()) {
                    this.needsSnap = false;
                } else {
                    Sprite item = this.getHeadItem();
                    int top = item.getTop();
                    // Heads for the nearer boundary. With 30-high items, an offset of 20 is over
                    // 15, so the target is top - 20, while an offset of 10 targets top + 10.
                    int dir = offset > this.getHeadItem().getHeight() >> 1 ? -offset : offset;
                    item.setPosY(Interpolator.approachShift(top + dir, item.getTop(), 2));
                }
            } else {
                this.needsSnap = false;
            }
        }

    }

    public boolean setHGap(int mode) {
        return this.container.isDragBeyond(mode);
    }

    public Sprite getHeadItem() {
        return this.container.onNormalClick();
    }

    public Sprite getItems() {
        return this.container.onGemClick();
    }

    public int isScrollable() {
        return this.container.onCloseClick();
    }

    public boolean getScrollOffset() {
        return this.container.isEmpty();
    }

    public Vector clear() {
        return this.container.getItems();
    }

    public boolean relayout() {
        return this.container.isOverflowing();
    }

    public int getContentHeight() {
        return this.container.getScrollOffset();
    }

    public boolean isScrolling() {
        return this.container.isScrolling();
    }

    public int getOffset() {
        return this.container.getContentHeight();
    }

    public boolean isAnimating() {
        return this.container.isAtRest();
    }
}
