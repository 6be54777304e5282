/*
 * Pages menu items into columns of up to six, showing one column, current, at a time and switching
 * columns by horizontal drag. addItem fills the last column and starts a new one when it is full.
 * A move of more than 8 px sets state codes on the current column and its neighbour and queues the
 * neighbour in pending. advanceQueue swaps the neighbour in once the current column's state
 * reaches -1. Input is handled only while current is in state -1, so it is ignored mid-transition.
 */
package af.roster;

import ui.menu.Menu;
import ui.menu.MenuItem;
import app.sprite.Sprite;

import javax.graphics.Graphics;

import java.util.Vector;

public class ScrollPanel
extends Sprite {
    private int startX;
    private int startY;
    private Vector items;
    private Vector pending;
    private Menu current;
    private boolean dragging;
    private byte maxCount;
    private short itemWidth;

    public ScrollPanel(int itemWidth, int x, int y, int anchor) {
        this.maxCount = 6;
        this.items = new Vector();
        this.pending = new Vector();
        this.itemWidth = (short)itemWidth;
        this.posY = y;
        this.posX = x;
        // Sized for six slots: 5 times itemWidth plus 90, so 690 with the 120 from ListPanel;
        // height is fixed at 119.
        this.width = (this.maxCount - 1) * itemWidth + 90;
        this.height = 119;
    }

    @Override
    public void press(int x, int y) {
        if (this.isReady()) {
            this.startX = x;
            this.startY = y;
            this.dragging = false;
            // Drag state is cleared on each press, and onReleased measures movement from these
            // start coordinates.
            this.current.press(x, y);
        }
    }

    public void addItem(MenuItem scrollItem) {
        // The first item creates the first column and makes it current; later columns are only
        // stored until a drag brings them in.
        if (this.items.isEmpty()) {
            Menu scrollColumn = new Menu(this.itemWidth, this.getPosY());
            scrollColumn.addItem(scrollItem);
            this.items.addElement(scrollColumn);
            this.current = scrollColumn;
        } else if (((Menu)this.items.lastElement()).getItemCount() < this.maxCount) {
            ((Menu)this.items.lastElement()).addItem(scrollItem);
            // A column that just reached six items is laid out and set to state 1. With 7 items
            // the second column holds one item and gets this only from ListPanel's own selectLast
            // call.
            if (((Menu)this.items.lastElement()).getItemCount() == this.maxCount) {
                this.selectLast();
            }
        } else {
            Menu scrollColumn = new Menu(this.itemWidth, this.getPosY());
            scrollColumn.addItem(scrollItem);
            this.items.addElement(scrollColumn);
        }
    }

    @Override
    public void draw(Graphics g) {
        if (this.current != null) {
            this.current.place(this.getPosX(), this.getPosY(), 3);
            this.current.draw(g);
        }
    }

    @Override
    public void onDetach() {
        int i = 0;
        while (i < this.items.size()) {
            ((Menu)this.items.elementAt(i)).onDetach();
            ++i;
        }
        this.items.removeAllElements();
    }

    public void selectLast() {
        // Requires at least one column, since Vector.lastElement throws NoSuchElementException
        // when empty.
        Menu scrollColumn = (Menu)this.items.lastElement();
        scrollColumn.layout();
        scrollColumn.setState(1);
    }

    public void advanceQueue() {
        if (this.current != null) {
            this.current.animate();
            // Only the first pending column is taken; onReleased clears the queue before adding,
            // so it holds at most one.
            if (this.current.getState() == -1 && !this.pending.isEmpty()) {
                this.current = (Menu)this.pending.firstElement();
                this.pending.removeAllElements();
            }
        }
    }

    @Override
    public void release(int x, int y) {
        if (this.isReady()) {
            // After a drag, release clears selection instead of activating an item.
            if (this.dragging) {
                this.current.deselectItems(x, y);
            } else {
                this.current.release(x, y);
            }
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (this.isReady() && !this.dragging) {
            this.current.deselectOthers(x, y);
            // Threshold of 8 px: for example, a press at x=100 moved to 91 counts as a leftward
            // drag toward the next column.
            if (Math.abs(x - this.startX) > 8) {
                this.dragging = true;
                if (x < this.startX) {
                    // On the last column, dragging is still set, so the later release only clears
                    // the selection.
                    if (this.items.indexOf(this.current) == this.items.size() - 1) {
                        return;
                    }
                    // A leftward drag sets the outgoing column to state 0 and the incoming one to
                    // 1; a rightward drag uses 3 and 2.
                    this.current.setState(0);
                    this.current.resetScroll();
                    this.pending.removeAllElements();
                    Menu scrollColumn = (Menu)this.items.elementAt(this.items.indexOf(this.current) + 1);
                    scrollColumn.setState(1);
                    scrollColumn.resetScroll();
                    this.pending.addElement(scrollColumn);
                } else if (x > this.startX) {
                    if (this.items.indexOf(this.current) == 0) {
                        return;
                    }
                    this.current.setState(3);
                    this.current.resetScroll();
                    this.pending.removeAllElements();
                    Menu scrollColumn = (Menu)this.items.elementAt(this.items.indexOf(this.current) - 1);
                    scrollColumn.setState(2);
                    scrollColumn.resetScroll();
                    this.pending.addElement(scrollColumn);
                }
            }
            if (this.startY >= this.current.getTop() && this.startY > this.current.getBottom()) {
            }
        }
    }

    /**
     * Dereferences current, so it needs at least one item added first.
     */
    public boolean isReady() {
        return this.current.getState() == -1;
    }
}
