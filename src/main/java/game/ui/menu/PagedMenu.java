/*
 * Grid menu whose buttons fan out leftwards and upwards from one anchor point, with a single
 * expand button shown while collapsed. The expanded state is the static usePaging flag, so every
 * instance shares it. setExpanded picks an animation mode, and draw then moves each item every
 * frame with Interpolator.approach, toward its grid cell or back to the anchor. draw returns to
 * idle when item itemsPerRow-1 arrives. press and release select and claim buttons, but only in
 * idle mode.
 */
package game.ui.menu;

import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.listener2.PointerListener;
import app.ui.widget.button.ButtonBase;
import app.battle6.Interpolator;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.util.Vector;

public class PagedMenu extends Sprite implements PointerListener {
    /**
     * Because this flag is static, expanding or collapsing any menu changes all instances, and the
     * constructor reads it to size a new menu.
     */
    private static boolean usePaging = true;
    /**
     * Columns per row: 7 for the default layout and 4 for the compact one.
     */
    private int itemsPerRow = 7;
    /**
     * The grid pitch in pixels, the same value as the literal 80 used in the layout arithmetic
     * below.
     */
    private final int cellSize = 80;
    private final byte MODE_IDLE = 0;
    private final byte MODE_EXPAND = 1;
    private final byte MODE_COLLAPSE = 2;
    /**
     * Holds one of the MODE constants. draw moves it from EXPAND or COLLAPSE back to IDLE when the
     * animation ends.
     */
    private byte mode = 0;
    /**
     * This button is drawn alone when collapsed. Its position is the anchor that every item cell
     * is measured from.
     */
    private ExpandButton backButton;
    /**
     * Holds ButtonBase items in insertion order. Index i goes to column i % itemsPerRow and row i
     * / itemsPerRow.
     */
    private Vector items;

    public PagedMenu(int x, int y, int anchor) {
        // The expand button must be placed before buildDefaultMenu runs, because addItem stacks
        // each new item on its position.
        this.backButton = new PagedMenu.ExpandButton();
        this.backButton.place(x, y, anchor);
        this.items = new Vector();
        this.buildDefaultMenu();
        if (usePaging) {
            // Width is at most itemsPerRow cells and height is the number of rows rounded up. With
            // 8 items and 7 per row, that is 560 by 160 pixels.
            this.setRect(x, y, Math.min(this.itemsPerRow, this.items.size()) * 80,
                    (this.items.size() % this.itemsPerRow == 0 ? this.items.size() / this.itemsPerRow : this.items.size() / this.itemsPerRow + 1) * 80, anchor);
        } else {
            this.setRect(x, y, this.backButton.getWidth(), this.backButton.getHeight(), anchor);
        }

    }

    @Override
    public void press(int x, int y) {
        if (this.mode == MODE_IDLE) {
            int i;
            if (usePaging) {
                // Only the first button containing the point is selected.
                for (i = 0; i < this.items.size(); ++i) {
                    ButtonBase b = (ButtonBase) this.items.elementAt(i);
                    if (b.isInside(x, y)) {
                        b.setSelected(true);
                        break;
                    }
                }
            } else if (this.backButton.isInside(x, y)) {
                this.backButton.setSelected(true);
            }
        }

    }

    public void addItem(ButtonBase b) {
        // New items start stacked on the expand button, so an expand animation fans them out from
        // there.
        b.place(this.backButton.getPosX(), this.backButton.getPosY(), 3);
        this.items.add(b);
    }

    @Override
    public void draw(Graphics g) {
        int i;
        ButtonBase b;
        switch (this.mode) {
            case 0:
                if (usePaging) {
                    for (i = 0; i < this.items.size(); ++i) {
                        b = (ButtonBase) this.items.elementAt(i);
                        // Cells run left and up from the anchor. In a 7-column grid, index 7 lands
                        // at column 0, row 1, which is the anchor x and 80 pixels above it.
                        b.place(this.backButton.getPosX() - i % this.itemsPerRow * 80,
                                this.backButton.getPosY() - i / this.itemsPerRow * 80, 3);
                        b.draw(g);
                    }
                } else {
                    // When collapsed, only the expand button is drawn, kept at this sprite's own
                    // position.
                    this.backButton.place(this.getPosX(), this.getPosY(), 3);
                    this.backButton.draw(g);
                }
                break;
            case 1:
                // slide the items out towards their grid cells
                for (i = 0; i < this.items.size(); ++i) {
                    b = (ButtonBase) this.items.elementAt(i);
                    int dest_x = this.backButton.getPosX() - i % this.itemsPerRow * 80;
                    int dest_y = this.backButton.getPosY() - i / this.itemsPerRow * 80;
                    // Each frame, the new coordinate comes from Interpolator.approach given the
                    // cell target and the item's current coordinate.
                    int x = Interpolator.approach(dest_x, b.getPosX());
                    int y = Interpolator.approach(dest_y, b.getPosY());
                    b.place(x, y, 3);
                    b.draw(g);
                }

                // Completion is judged only by the x of item itemsPerRow-1, the farthest cell of
                // the first row; with 7 columns it is 480 pixels left of the anchor. This needs at
                // least itemsPerRow items, or elementAt throws.
                if (((ButtonBase) this.items.elementAt(this.itemsPerRow - 1)).getPosX() == this.backButton.getPosX() - (this.itemsPerRow - 1) * 80) {
                    this.mode = 0;
                }
                break;
            case 2:
                // slide the items back onto the expand button
                for (i = 0; i < this.items.size(); ++i) {
                    b = (ButtonBase) this.items.elementAt(i);
                    // Every item heads for the anchor itself, so they end up stacked as they were
                    // right after addItem.
                    int x = Interpolator.approach(this.backButton.getPosX(), b.getPosX());
                    int y = Interpolator.approach(this.backButton.getPosY(), b.getPosY());
                    b.place(x, y, 3);
                    b.draw(g);
                }

                // Collapse ends when that same item's x reaches the anchor.
                if (((ButtonBase) this.items.elementAt(this.itemsPerRow - 1)).getPosX() == this.backButton.getPosX()) {
                    this.mode = 0;
                }
        }

    }

    /**
     * This sets the shared flag, starts the matching animation, and resizes the hit rectangle at
     * once to the full grid or to the expand button.
     */
    public void setExpanded(boolean expanded) {
        usePaging = expanded;
        if (usePaging) {
            this.mode = MODE_EXPAND;
            this.setRect(this.posX, this.posY, Math.min(this.itemsPerRow, this.items.size()) * 80,
                    (this.items.size() % this.itemsPerRow == 0 ? this.items.size() / this.itemsPerRow : this.items.size() / this.itemsPerRow + 1) * 80,
                    this.alignment);
        } else {
            this.mode = MODE_COLLAPSE;
            this.setRect(this.posX, this.posY, this.backButton.getWidth(), this.backButton.getHeight(), this.alignment);
        }

    }

    @Override
    public void release(int x, int y) {
        if (this.mode == MODE_IDLE) {
            if (usePaging) {
                for (int i = 0; i < this.items.size(); ++i) {
                    ButtonBase b = (ButtonBase) this.items.elementAt(i);
                    // A button is claimed only if onNormalClick() reports true and the release
                    // point is inside it. Every item is deselected either way.
                    if (b.onNormalClick() && b.isInside(x, y)) {
                        b.onClaim();
                    }
                    b.setSelected(false);
                }
            } else {
                if (this.backButton.onNormalClick() && this.backButton.isInside(x, y)) {
                    this.backButton.onClaim();
                }
                this.backButton.setSelected(false);
            }
        }

    }

    /**
     * Compact layout: four columns, so the eight items form two rows. Items are re-added and
     * stacked on the anchor, but the rectangle is not resized here.
     */
    public void buildCompactMenu() {
        this.itemsPerRow = 4;
        this.items.removeAllElements();
        this.addItem(new BackButton());
        this.addItem(new ConfigButton());
        this.addItem(new ActivityButton());
        this.addItem(new HandButton());
        this.addItem(new DunButton());
        this.addItem(new GuildButton());
        this.addItem(new BagButton());
        this.addItem(new FigureButton());
    }

    @Override
    public boolean isInside(int x, int y) {
        // The hit test covers only the items, not the expand button or this sprite's own
        // rectangle.
        boolean result = false;

        for (int i = 0; i < this.items.size(); ++i) {
            if (((Sprite) this.items.elementAt(i)).isInside(x, y)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Default layout: seven columns, so the eighth item wraps to a second row.
     */
    public void buildDefaultMenu() {
        this.itemsPerRow = 7;
        this.items.removeAllElements();
        this.addItem(new BackButton());
        this.addItem(new ActivityButton());
        this.addItem(new HandButton());
        this.addItem(new DunButton());
        this.addItem(new GuildButton());
        this.addItem(new BagButton());
        this.addItem(new FigureButton());
        this.addItem(new ConfigButton());
    }

    /**
     * This button is shown while collapsed, and claiming it expands the menu.
     */
    private class ExpandButton extends ButtonBase {
        private ImageLayer icon;

        public ExpandButton() {
            Image i = loadImage("btn_task_back_nor.png", 5);
            Image image = GameMain.createImage(i.getWidth(), i.getHeight());
            // Copies the back-button image into a new image of the same size through
            // drawImageRegion with transform argument 1. Its icon therefore differs from
            // BackButton's only by that transform.
            image.getGraphics().drawImageRegion(i, 0, 0, i.getWidth(), i.getHeight(), 1, 0, 0, 20);
            this.icon = new ImageLayer(image);
            this.setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The icon is offset by one pixel while onNormalClick() is true, as on the other
            // buttons.
            if (this.onNormalClick()) {
                this.icon.place(this.getPosX() + 1, this.getPosY() + 1, 3);
            } else {
                this.icon.place(this.getPosX(), this.getPosY(), 3);
            }

            this.icon.draw(g);
        }

        @Override
        public void onClaim() {
            PagedMenu.this.setExpanded(true);
        }
    }

    /**
     * This is the first item in both layouts, and claiming it collapses the menu.
     */
    private class BackButton extends ButtonBase {
        private ImageLayer icon = new ImageLayer(this.loadImage("btn_task_back_nor.png", 5));

        public BackButton() {
            this.setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            if (this.onNormalClick()) {
                this.icon.place(this.getPosX() + 1, this.getPosY() + 1, 3);
            } else {
                this.icon.place(this.getPosX(), this.getPosY(), 3);
            }

            this.icon.draw(g);
        }

        @Override
        public void onClaim() {
            PagedMenu.this.setExpanded(false);
        }
    }
}
