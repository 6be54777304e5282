/*
 * Gives a sprite a horizontal row of child sprites held in a RowPanel. Input, removal and item
 * lookups go straight to the panel, while this class sizes the panel, places it and draws it. The
 * first child added sets the panel width to a whole multiple of that child's width. Each draw
 * re-centres the panel on this sprite, draws it, and then runs the snap step that a release arms.
 */
package app.sprite;

import app.battle6.Interpolator;
import java.util.Vector;
import javax.graphics.Graphics;

public class ContainerSprite extends Sprite {

    private RowPanel group;
    private boolean needsSnap;

    public ContainerSprite(int width, int height) {
        this(0, 0, width, height, 20);
    }

    public ContainerSprite(int x, int y, int width, int height, int anchor) {
        this.setRect(x, y, width, height, anchor);
        this.group = new RowPanel(x, y, width, height, anchor);
    }

    public void press(int x, int y) {
        this.group.press(x, y);
    }

    public void draw(Sprite sprite) {
        // Only the first item resizes the panel. A 100-wide container with 30-wide items gets a
        // panel 100 / 30 * 30 = 90 wide, centred (anchor 3) on this sprite's centre. The item's
        // width must be nonzero, because the integer division would throw.
        if (this.group.isEmpty()) {
            int w = sprite.getWidth();
            int rounded = this.getWidth() / w * w;
            this.group.setRect(this.getPosX(), this.getPosY(), rounded, this.getHeight(), 3);
        }

        this.group.draw(sprite);
    }

    public void draw(Graphics g) {
        // Re-placing the panel every frame makes it follow any move of this sprite; the snap step
        // runs after drawing.
        this.group.place(this.getPosX(), this.getPosY(), 3);
        this.group.draw(g);
        this.snapToGrid();
    }

    public void release(int row, int col) {
        this.group.release(row, col);
        // Arms snapToGrid for the frames that follow.
        this.needsSnap = true;
    }

    public void setRect(int x, int y, int width, int height, int anchor) {
        super.setRect(x, y, width, height, anchor);
        // The group is still null while the constructor's setRect call runs, because the panel is
        // created only after it.
        if (this.group != null) {
            this.group.setRect(x, y, width, height, anchor);
        }
    }

    public void addChild(Sprite child) {
        // Goes through draw(Sprite), so the first child added also fixes the panel width.
        this.draw(child);
    }

    public void removeChild(Sprite child) {
        this.group.removeItem(child);
    }

    public void onReleased(int roomId, int gameMode) {
        this.group.onReleased(roomId, gameMode);
    }

    public Sprite childAt(int row, int col) {
        return this.group.itemAt(row, col);
    }

    protected void onDetach() {
        this.group.dispose();
    }

    // After a drag, eases the first item so the row lines up on whole item widths.
    protected void snapToGrid() {
        // Acts only while armed, with a non-empty panel that reports isAtRest. It disarms once the
        // offset is zero or the last item's right edge is inside this sprite.
        if (this.needsSnap && !this.isSettled() && this.isMoving()) {
            int offset = (this.group.getLeft() - this.getFirst().getLeft()) % this.getFirst().getWidth();
            if (offset != 0) {
                if (this.getLast().getRight() <= this.getRight()) {
                    this.needsSnap = false;
                } else {
                    Sprite first = this.getFirst();
                    int left = first.getLeft();
                    // Heads for the nearer boundary. With 40-wide items, an offset of 30 exceeds
                    // 20, so the target is left - 30, while an offset of 10 targets left + 10.
                    // Java's % keeps the dividend's sign, so a negative offset always takes the
                    // second branch.
                    int dir = offset > this.getFirst().getWidth() >> 1 ? -offset : offset;
                    first.setPosX(Interpolator.approachShift(left + dir, first.getLeft(), 2));
                }
            } else {
                this.needsSnap = false;
            }
        }

    }

    public Sprite getFirst() {
        return this.group.getFirstItem();
    }

    public Sprite getLast() {
        return this.group.getLastItem();
    }

    public int getCount() {
        return this.group.getItemCount();
    }

    public Sprite getChild(int index) {
        return this.group.getItem(index);
    }

    public boolean isSettled() {
        return this.group.isEmpty();
    }

    public boolean hasChildAt(int x) {
        return this.group.isDragBeyond(x);
    }

    public Vector getChildren() {
        return this.group.getItems();
    }

    public boolean isScrollable() {
        return this.group.atRightEdge();
    }

    public boolean isClipped() {
        return this.group.atLeftEdge();
    }

    public void reset() {
        this.group.relayoutRow();
    }

    public boolean isMoving() {
        return this.group.isAtRest();
    }
}
