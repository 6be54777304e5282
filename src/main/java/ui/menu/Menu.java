/*
 * Slides a row of MenuItems between four x targets, one step per animate call, and forwards
 * touches to the items. layout, which needs at least one item, fixes the targets once; after
 * setState, resetScroll must run to reset the join count and each item's speed. States 0 and 1
 * move items left with the first leading, states 2 and 3 move them right with the last leading,
 * and the slide ends when the trailing item settles.
 */
package ui.menu;

import app.engine.GameCanvas;
import java.util.Vector;
import javax.graphics.Graphics;
import app.sprite.Sprite;

public class Menu extends Sprite {
    /**
     * getState returns this once a slide settles; animate does nothing for it.
     */
    public final byte finishedState;
    // Target x positions, indexed by state.
    private int[] targets;
    /**
     * Set once by layout; as a byte it holds counts only up to 127.
     */
    private byte itemCount;
    /**
     * States 0/1 move the first visibleCount items; states 2/3 move items from index visibleCount
     * to the end.
     */
    private byte visibleCount;
    private int clipWidth;
    /**
     * Added to an item's previous step on each move, so after a reset an item moves 40, 80, 120 px
     * on successive calls.
     */
    private int acceleration = 40;
    private Vector items;
    private MenuItem releasedItem;
    private MenuItem pressedItem;
    private boolean touched;
    private int spacing;
    private byte state = (byte) 1;
    private int startY;

    public Menu(int i, int i2) {
        this.finishedState = -1;
        this.spacing = i;
        this.items = new Vector();
        this.startY = i2;
    }

    public void addItem(MenuItem menuItem) {
        this.items.addElement(menuItem);
    }

    /**
     * Steps the right edge toward i, placing it at i + 5 rather than further, and once at or past
     * i places it at i. Only index 0 can end the slide, when its right edge is (itemCount - 1)
     * spacings left of targets[state].
     */
    public void layoutItemDown(MenuItem item, int i, int i2) {
        if (item.getRight() < i) {
            int step = this.acceleration + item.getStep();
            if (item.getRight() + step > i + 5) {
                item.place(i + 5, getPosY(), 10);
            } else {
                item.place(item.getRight() + step, getPosY(), 10);
            }
            item.setStep(step);
        } else {
            item.place(i, getPosY(), 10);
            if (i2 != 0) {
                return;
            }
            if (item.getRight() == this.targets[this.state] - (this.spacing * (this.itemCount - 1))) {
                this.state = (byte) -1;
            }
        }
    }

    /**
     * Mirror of layoutItemDown for the left edge, held at i - 5 rather than passing i; only the
     * last item ends the slide, on landing (itemCount - 1) spacings right of targets[state].
     */
    private void layoutItemUp(MenuItem item, int i, int i2) {
        if (item.getLeft() > i) {
            int step = this.acceleration + item.getStep();
            if (item.getLeft() - step < i - 5) {
                item.place(i - 5, getPosY(), 6);
            } else {
                item.place(item.getLeft() - step, getPosY(), 6);
            }
            item.setStep(step);
            return;
        }
        item.place(i, getPosY(), 6);
        if (i2 == this.itemCount - 1 && item.getLeft() == this.targets[this.state] + (this.spacing * (this.itemCount - 1))) {
            this.state = (byte) -1;
        }
    }

    @Override
    public void draw(Graphics g) {
        if (this.clipWidth > 0) {
            g.clipRect(0, getTop(), this.clipWidth, getHeight());
        }
        for (int i = 0; i < this.items.size(); i++) {
            ((MenuItem) this.items.elementAt(i)).draw(g);
        }
        if (this.clipWidth > 0) {
            g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    @Override
    public void onDetach() {
        for (int i = 0; i < this.items.size(); i++) {
            ((MenuItem) this.items.elementAt(i)).dispose();
        }
    }

    public void layout() {
        if (this.targets == null) {
            // Assumes all items are as wide as the first: spacing 50 and three 40 px items give
            // totalWidth 140.
            int totalWidth = (this.spacing * (this.items.size() - 1)) + ((MenuItem) this.items.firstElement()).getWidth();
            this.itemCount = (byte) this.items.size();
            this.targets = new int[4];
            // 0 lies off the left edge, 1 and 2 are the left and right edges of the centred row, 3
            // lies off the right; screen 480 and width 140 give -160, 170, 310, 620.
            this.targets[0] = (-totalWidth) - 20;
            this.targets[1] = (GameCanvas.screenWidth - totalWidth) / 2;
            this.targets[2] = GameCanvas.screenWidth - this.targets[1];
            this.targets[3] = GameCanvas.screenWidth + totalWidth;
            setRect(this.targets[1], this.startY, totalWidth, ((MenuItem) this.items.firstElement()).getHeight(), 6);
        }
    }

    public byte getState() {
        return this.state;
    }

    @Override
    public void press(int x, int y) {
        // Selects only the first item under the point; other selections are left alone, and a miss
        // leaves pressedItem null.
        MenuItem item;
        this.touched = false;
        this.pressedItem = null;
        for (int i = 0; i < this.items.size(); i++) {
            item = (MenuItem) this.items.elementAt(i);
            if (item.isOver(x, y)) {
                item.setSelected(true);
                this.touched = true;
                this.pressedItem = item;
                return;
            }
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void release(int x, int y) {
        this.releasedItem = null;
        for (int i = 0; i < this.items.size(); i++) {
            MenuItem item = (MenuItem) this.items.elementAt(i);
            if (item.isPressedAt(x, y)) {
                this.releasedItem = item;
                item.setSelected(false);
                this.touched = true;
                return;
            }
        }
    }

    public void deselectItems(int x, int y) {
        for (int i = 0; i < this.items.size(); i++) {
            ((MenuItem) this.items.elementAt(i)).setSelected(false);
        }
    }

    public void deselectOthers(int x, int y) {
        for (int i = 0; i < this.items.size(); i++) {
            MenuItem item = (MenuItem) this.items.elementAt(i);
            if (!item.isOver(x, y)) {
                item.setSelected(false);
            }
        }
    }

    public void resetScroll() {
        // States 0/1 start with no items joined, states 2/3 with visibleCount at itemCount so
        // items join from the last backwards; steps restart at 0 so acceleration builds again.
        switch (this.state) {
            case (byte) 0:
            case (byte) 1:
                this.visibleCount = 0;
                break;
            case (byte) 2:
            case (byte) 3:
                this.visibleCount = this.itemCount;
                break;
        }
        for (int i = 0; i < this.items.size(); i++) {
            ((MenuItem) this.items.elementAt(i)).setStep(0);
        }
    }

    public void setState(int i) {
        this.state = (byte) i;
    }

    public void animate() {
        switch (this.state) {
            case (byte) 0:
            case (byte) 1:
                slideIn();
                return;
            case (byte) 2:
            case (byte) 3:
                slideOut();
                return;
            default:
                return;
        }
    }

    public void slideIn() {
        if (this.visibleCount < this.itemCount) {
            this.visibleCount++;
        }
        int i = 0;
        MenuItem previous = null;
        while (i < this.visibleCount) {
            MenuItem current = (MenuItem) this.items.elementAt(i);
            if (previous == null) {
                layoutItemUp(current, this.targets[this.state], i);
            } else {
                // Later items chase the previous item's current left edge plus spacing, not its
                // final slot, so they trail behind the leader.
                layoutItemUp(current, previous.getLeft() + this.spacing, i);
            }
            i++;
            previous = current;
        }
    }

    public void slideOut() {
        if (this.visibleCount > 0) {
            this.visibleCount--;
        }
        MenuItem previous = null;
        for (int i = this.itemCount - 1; i >= this.visibleCount; i--) {
            MenuItem current = (MenuItem) this.items.elementAt(i);
            if (previous == null) {
                layoutItemDown(current, this.targets[this.state], i);
            } else {
                layoutItemDown(current, previous.getRight() - this.spacing, i);
            }
            previous = current;
        }
    }
}
