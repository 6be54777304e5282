/*
 * Pops up a paged list of player cells built from the given vector, centred on screen inside a
 * frame. init fills a ScrollPanel with one PlayerCell per element, and prepare steps the panel's
 * page transition. Presses always go to the panel; the other input events reach it only when
 * inside the frame. A release outside the frame closes the screen, but only after a first release
 * has been seen.
 */
package af.roster;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.move.AutoWalker;
import app.ui.PanelFrame;
import game.battle.RoomUser;

import javax.graphics.Graphics;

import java.util.Vector;

public class ListPanel
extends Component {
    private ScrollPanel itemList;
    private Vector items;
    private AutoWalker owner;
    private PanelFrame view;
    private byte state;

    public ListPanel(Vector vector, AutoWalker autoWalker) {
        this.items = vector;
        this.owner = autoWalker;
        this.view = new PanelFrame();
        this.itemList = new ScrollPanel(120, GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6);
    }

    private void layoutItems() {
        int i = 0;
        while (i < this.items.size()) {
            // Each element must be a RoomUser or the cast fails. Every cell gets the same vector,
            // which a selecting cell rewrites.
            this.itemList.addItem(new PlayerCell(this.items, (RoomUser)this.items.elementAt(i), GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6, this.owner));
            ++i;
        }
        // Lays out the last page and sets its state to 1, as addItem already does whenever a page
        // fills.
        this.itemList.selectLast();
    }

    @Override
    public void onRemoved() {
        this.itemList.dispose();
    }

    @Override
    public void prepare() {
        this.itemList.advanceQueue();
    }

    @Override
    public void init() {
        this.layoutItems();
    }

    @Override
    public void press(int x, int y) {
        this.itemList.press(x, y);
    }

    @Override
    public void draw(Graphics g) {
        this.view.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.view.draw(g);
        this.itemList.place(this.view.getPosX(), this.view.getPosY(), 3);
        this.itemList.draw(g);
    }

    @Override
    public void onReleased(int x, int y) {
        if (this.view.isInside(x, y)) {
            this.itemList.onReleased(x, y);
        }
    }

    @Override
    public void release(int x, int y) {
        if (this.view.isInside(x, y)) {
            this.itemList.release(x, y);
        } else if (this.state == 1) {
            GameMain.pushScreen((Component) null);
        }
        // The first release only moves state to 1, so it can never close the screen; only later
        // releases outside the frame do.
        if (this.state == 0) {
            this.state = 1;
        }
    }
}
