/*
 * Builds a framed panel with a dark 48-high header band, a right-to-left row of header items, and
 * optional left, top, right and bottom sprites placed around it on every draw. A press goes only
 * to the first child that contains the cursor, checked in the order header row, left, top, bottom,
 * right. Release and onReleased go to every child, so a child can drop its pressed state even when
 * the cursor has left it. setListener adds a single close button whose action runs the Callback,
 * and onDetach disposes the layers and sprites the panel holds.
 */
package app.ui;

import app.audio.SoundEffects;
import app.ui.listener3.Callback;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ItemPanel extends Sprite {

    private DividerLine panelFrame;
    public ModeSprite panel;
    private ItemList itemList;
    private Callback listener;
    private ImageLayer strip;
    private CloseButton closeAction;
    private Sprite leftPanel;
    private Sprite topPanel;
    private Sprite bottomPanel;
    private Sprite rightPanel;

    public ItemPanel(int width) {
        // Delegates to the four-argument form, so x and y are 0 and 20 is the alignment; the frame
        // is built from the width alone.
        this(0, 0, width, 20);
    }

    public ItemPanel(int width, int height) {
        this(0, 0, width, height, 20);
    }

    public ItemPanel(int x, int y, int width, int align) {
        panelFrame = new DividerLine(width);
        panel = new ModeSprite(panelFrame.getWidth(), 48, 0xE5000000);
        // The header row gets the band's height, so its items line up within the 48-high band
        // built just above.
        itemList = new ItemList(panel.getHeight());
        setRect(x, y, panelFrame.getWidth(), panelFrame.getHeight(), align);
    }

    public ItemPanel(int x, int y, int width, int height, int align) {
        panelFrame = new DividerLine(width, height);
        panel = new ModeSprite(panelFrame.getWidth(), 48, 0xE5000000);
        itemList = new ItemList(panel.getHeight());
        setRect(x, y, panelFrame.getWidth(), panelFrame.getHeight(), align);
    }

    public ItemPanel(Image background, int width) {
        this(background, 0, 0, width, 20);
    }

    public ItemPanel(Image background, int x, int y, int width, int align) {
        panelFrame = new DividerLine(background, width);
        panel = new ModeSprite(panelFrame.getWidth(), 48, 0xE5000000);
        itemList = new ItemList(panel.getHeight());
        setRect(x, y, panelFrame.getWidth(), panelFrame.getHeight(), align);
    }

    @Override
    public void press(int cursorX, int cursorY) {
        if ((itemList != null) && itemList.isInside(cursorX, cursorY)) itemList.press(cursorX, cursorY);
        else if ((leftPanel != null) && leftPanel.isInside(cursorX, cursorY)) leftPanel.press(cursorX, cursorY);
        else if ((topPanel != null) && topPanel.isInside(cursorX, cursorY)) topPanel.press(cursorX, cursorY);
        else if ((bottomPanel != null) && bottomPanel.isInside(cursorX, cursorY)) bottomPanel.press(cursorX, cursorY);
        else if ((rightPanel != null) && rightPanel.isInside(cursorX, cursorY)) rightPanel.press(cursorX, cursorY);
    }

    /**
     * Only the first call creates and adds the close button; later calls just swap the Callback,
     * so one button serves whichever listener is current. After clearItems the button is
     * forgotten, and the next call adds a new one.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
        if (closeAction == null) {
            closeAction = new CloseButton();
            addItem(closeAction);
        }
    }

    public void addItem(Sprite sprite) {
        itemList.addItem(sprite);
    }

    public void setLeftPanel(Sprite sprite) {
        this.leftPanel = sprite;
    }

    /**
     * topPanel and strip are always set together, here and in setTopPanel, which draw relies on
     * when it places topPanel at the strip's position.
     */
    public void setTopPanelWithStrip(Sprite sprite, Image strip) {
        this.strip = new ImageLayer(strip);
        topPanel = sprite;
    }

    /**
     * The new frame takes the panel's current width and height, and the header band is rebuilt to
     * the new frame width, while the header row keeps its existing size.
     */
    public void rebuildFrame(Image image) {
        if (panelFrame != null) {
            panelFrame.dispose();
            panelFrame = null;
        }
        panelFrame = new DividerLine(image, getWidth(), getHeight());
        panel = new ModeSprite(panelFrame.getWidth(), 48, 0xE5000000);
    }

    public void removeItem(Sprite sprite) {
        itemList.removeItem(sprite);
    }

    public void setRightPanel(Sprite sprite) {
        this.rightPanel = sprite;
    }

    public void setBackground(Image image) {
        panelFrame.setImage(image);
    }

    public void setTopPanel(Sprite sprite) {
        this.strip = new ImageLayer(loadImage("strip7.png", 5));
        this.topPanel = sprite;
    }

    public void setBottomPanel(Sprite sprite) {
        this.bottomPanel = sprite;
    }

    /**
     * Every child gets the release, not only the one that took the press, so any child that was
     * pressed sees the release even if the cursor moved off it.
     */
    @Override
    public void release(int cursorX, int cursorY) {
        if (itemList != null) itemList.release(cursorX, cursorY);
        if (rightPanel != null) rightPanel.release(cursorX, cursorY);
        if (leftPanel != null) leftPanel.release(cursorX, cursorY);
        if (topPanel != null) topPanel.release(cursorX, cursorY);
        if (bottomPanel != null) bottomPanel.release(cursorX, cursorY);
    }

    @Override
    public void onReleased(int cursorX, int cursorY) {
        if (itemList != null) itemList.onReleased(cursorX, cursorY);
        if (rightPanel != null) rightPanel.onReleased(cursorX, cursorY);
        if (leftPanel != null) leftPanel.onReleased(cursorX, cursorY);
        if (topPanel != null) topPanel.onReleased(cursorX, cursorY);
        if (bottomPanel != null) bottomPanel.onReleased(cursorX, cursorY);
    }

    @Override
    public void draw(Graphics graphics) {
        panelFrame.place(getPosX(), getPosY(), 3);
        panelFrame.draw(graphics);
        // The band sits 24 below the frame's top edge and starts at its left edge; the header row
        // is then placed against a point 24 in from the band's right end.
        panel.place(panelFrame.getLeft(), panelFrame.getTop() + 24, 20);
        panel.draw(graphics);
        itemList.place(panel.getRight() - 24, panel.getPosY(), 10);
        itemList.draw(graphics);

        if (leftPanel != null) {
            leftPanel.place(panel.getLeft() + 24, panel.getPosY(), 6);
            leftPanel.draw(graphics);
        }

        if (topPanel != null) {
            // The strip is positioned from the frame's bottom-right corner, 8 pixels above the
            // bottom, and the top panel is then drawn at the strip's position.
            strip.place(panelFrame.getRight(), panelFrame.getBottom() - 8, 40);
            strip.draw(graphics);
            topPanel.place(strip.getPosX(), strip.getPosY(), 3);
            topPanel.draw(graphics);
        }

        if (rightPanel != null) {
            // centred vertically between the header panel and the strip (or the frame bottom)
            rightPanel.place(panelFrame.getPosX(), ((((strip == null) ? panelFrame.getBottom() : strip.getTop()) - panel.getBottom()) >> 1) + panel.getBottom(), 3);
            rightPanel.draw(graphics);
        }

        if (bottomPanel != null) {
            // The bottom panel uses this panel's left edge plus 24 and the same 8-pixel rise from
            // the frame bottom as the strip.
            bottomPanel.place(getLeft() + 24, panelFrame.getBottom() - 8, 36);
            bottomPanel.draw(graphics);
        }
    }

    public void clearItems() {
        itemList.clear();
    }

    @Override
    protected void onDetach() {
        if (strip != null) strip.dispose();
        if (panelFrame != null) panelFrame.dispose();
        if (panel != null) panel.dispose();
        if (itemList != null) itemList.dispose();
        if (leftPanel != null) leftPanel.dispose();
        if (rightPanel != null) rightPanel.dispose();
        if (topPanel != null) topPanel.dispose();
        if (bottomPanel != null) bottomPanel.dispose();
        System.gc();
    }

    private class CloseButton extends FrameButton {

        @Override
        public Image loadIcon() {
            return loadImage("word_close.png", 7);
        }

        /**
         * Plays sound 3, then runs the Callback when one is set; with no listener the click only
         * makes the sound.
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            if (listener != null) listener.onAction();
        }
    }

    /**
     * Header row (buttons, titles) laid out right to left: the first item sits at the row's right edge and
     * each next one to the left of the one before.
     */
    private class ItemList extends Sprite {

        /**
         * Header items in insertion order; index 0 is drawn rightmost.
         */
        private Vector items;
        /**
         * The button that took the last press; release decides whether it fires.
         */
        private ButtonBase selected;
        private byte gap = 0;

        public ItemList(int height) {
            // Width starts from the inherited value, then grows and shrinks through addItem and
            // removeItem.
            setRect(this.posX, posY, this.width, height, alignment);
            items = new Vector();
        }

        @Override
        public void press(int cursorX, int cursorY) {
            int position = items.size();
            for (int i = 0; i < position; i++) {
                Sprite sprite = (Sprite) items.elementAt(i);
                if (sprite.isInside(cursorX, cursorY)) {
                    // titles and other plain sprites in the row take the press themselves
                    if (!(sprite instanceof ButtonBase)) {
                        sprite.press(cursorX, cursorY);
                        break;
                    }
                    // Buttons are only marked selected here; whether they fire is decided on
                    // release.
                    ButtonBase buttonBase = (ButtonBase) sprite;
                    buttonBase.setSelected(true);
                    selected = buttonBase;
                    break;
                }
            }
        }

        public void addItem(Sprite sprite) {
            // The gap is counted once, for the first item only; with gap at 0 the width is just
            // the sum of item widths, e.g. 90 + 60 = 150.
            width += sprite.getWidth();
            if (items.isEmpty()) {
                width += gap;
            }
            items.addElement(sprite);
        }

        @Override
        public void draw(Graphics graphics) {
            int position = items.size();
            for (int i = 0; i < position; i++) {
                Sprite buttonBase = (Sprite) items.elementAt(i);
                if (i > 0) {
                    Sprite previous = (Sprite) items.elementAt(i - 1);
                    // Each item is anchored at the previous item's left edge minus the gap, so the
                    // row grows leftwards from getRight().
                    buttonBase.place(previous.getLeft() - gap, previous.getPosY(), 10);
                } else {
                    buttonBase.place(getRight(), getPosY(), 10);
                }
                buttonBase.draw(graphics);
            }
        }

        @Override
        public void release(int cursorX, int cursorY) {
            int position = items.size();
            for (int i = 0; i < position; i++) {
                Sprite sprite = (Sprite) items.elementAt(i);
                if (!(sprite instanceof ButtonBase)) sprite.release(cursorX, cursorY);
            }
            if (selected != null) {
                // A button fires only if it still reports onNormalClick and the cursor is still
                // over it; it is deselected either way.
                if (selected.onNormalClick() && selected.isInside(cursorX, cursorY)) {
                    selected.onClaim();
                }
                selected.setSelected(false);
            }
        }

        public void removeItem(Sprite sprite) {
            // Removing an unknown sprite is a no-op, so the width never drops for items that were
            // not added.
            if (items.contains(sprite)) {
                width -= sprite.getWidth();
                items.remove(sprite);
            }
        }

        public void clear() {
            width = 0;
            items.removeAllElements();
            // Forgetting the close button lets setListener add a fresh one to the emptied row.
            closeAction = null;
        }
    }
}
