/*
 * Holds the pages of one menu row, each a BattleSlotRow, in a Vector. currentPage is set only when
 * the vector is empty. Presses, releases, moves, drawing, the advance step and the size getters
 * all go to that page, so they need at least one item added first; layoutCurrent alone skips when
 * there is none. The layer's own rectangle takes the size of whichever page was finished last.
 */
package game.menu2;

import app.sprite.Sprite;
import game.battle.ui.BattleSkillSlot;
import game.battle.ui.BattleSlotRow;

import java.util.Vector;

public class ScrollLayer extends Sprite {
    private Vector pages = new Vector();
    private BattleSlotRow currentPage;
    private short pageWidth;

    public ScrollLayer(int width, int x, int y, int anchor) {
        // Every new page is built from this width, narrowed to short, and from y.
        pageWidth = (short) width;
        posY = y;
    }

    @Override
    public void press(int x, int y) {
        currentPage.press(x, y);
    }

    /**
     * Adds to the first page; a page holds at most 7 items, then a new one is put in front.
     */
    public void addToFront(BattleSkillSlot element) {
        if (pages.isEmpty()) {
            BattleSlotRow p = new BattleSlotRow(pageWidth, posY);
            p.addItem(element);
            pages.insertElementAt(p, 0);
            // Pages added in front later do not replace currentPage: with 9 items, the first page
            // takes items 1 to 7, and items 8 and 9 form a new page at index 0 while currentPage
            // stays the first.
            currentPage = p;
        } else if (((BattleSlotRow) pages.firstElement()).getCount() <
                7) {
            ((BattleSlotRow) pages.firstElement()).addItem(element);

            // A page is finished as soon as it is full: it is centred, put in state 2 and
            // animated, the same as in finishFirst.
            if (((BattleSlotRow) pages.firstElement()).getCount() == 7) {
                ((BattleSlotRow) pages.firstElement()).layoutCenter();

                ((BattleSlotRow) pages.firstElement()).setState(2);
                ((BattleSlotRow) pages.firstElement()).animateAll();
            }
        } else {
            BattleSlotRow p = new BattleSlotRow(pageWidth, posY);
            p.addItem(element);
            pages.insertElementAt(p, 0);
        }
    }

    @Override
    public void draw(javax.graphics.Graphics g) {
        currentPage.draw(g);
    }

    public void addToBack(BattleSkillSlot element) {
        // addToBack has no size limit, so every item after the first joins the last page.
        if (pages.isEmpty()) {
            BattleSlotRow p = new BattleSlotRow(pageWidth, posY);
            p.addItem(element);
            pages.addElement(p);
            currentPage = p;
        } else {
            ((BattleSlotRow) pages.lastElement()).addItem(element);
        }
    }

    public void layoutCurrent(int x, int y, int anchor) {
        if (currentPage != null) {
            currentPage.place(x, y, anchor);
            // After the page is placed, its left and right edges are recorded under indices 1 and
            // 2, so they match where it is drawn.
            currentPage.setPosition(currentPage.getLeft(), 1);
            currentPage.setPosition(currentPage.getLeft() + currentPage
                    .getWidth(), 2);
        }
    }

    /**
     * Finishes the last page without animation: it is centred, set to state 1, has its edges
     * recorded and is placed at the layer's left and y, and the layer then takes the page's size.
     */
    public void finishLast() {
        BattleSlotRow p = (BattleSlotRow) pages.lastElement();
        p.layoutCenter();
        p.setState(1);
        p.setPosition(getLeft(), 1);
        p.setPosition(getLeft() + p.getWidth(), 2);
        p.place(getLeft(), getPosY(), 6);
        setRect(posX, posY, p.getWidth(), p
                .getHeight(), alignment);
    }

    @Override
    public void release(int x, int y) {
        currentPage.release(x, y);
    }

    public void moveCurrent(int x, int y) {
        currentPage.selectOnly(x, y);
    }

    @Override
    public void onDetach() {
        for (int i = 0; i < pages.size(); i++) {
            ((BattleSlotRow) pages.elementAt(i)).onDetach();
        }
        pages.removeAllElements();
    }

    public void finishFirst() {
        BattleSlotRow p = (BattleSlotRow) pages.firstElement();
        p.layoutCenter();
        p.setState(2);
        p.animateAll();
        setRect(posX, posY, p.getWidth(), p
                .getHeight(), alignment);
    }

    public void hideCurrent() {
        currentPage.advance();
    }

    public int getCurrentX() {
        return currentPage.getLeft();
    }

    public int getCurrentY() {
        return currentPage.getTop();
    }

    public int getCurrentWidth() {
        return currentPage.getWidth();
    }

    public int getCurrentHeight() {
        return currentPage.getHeight();
    }
}
