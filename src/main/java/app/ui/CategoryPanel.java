/*
 * Shows six fixed category tabs in a scrolling list and keeps at most one of them selected. A
 * press, when isScrolling reports true, highlights the tab at the cursor. A later release on that
 * same highlighted tab makes it the selection and calls onCategorySelected, and every release then
 * clears all highlights. updateCounts writes per-category sizes from an ItemListPacket into the
 * tab labels, and finish must run once the data is in, so a first category is reported even if the
 * user never taps.
 */
package app.ui;

import app.arena.ItemListPacket;
import app.sprite.ListSprite;
import app.battle6.Fonts;
import java.util.Vector;

public abstract class CategoryPanel extends ListSprite {

    private String[] categories;
    private CategoryButton selected;

    private static class CategoryButton extends LabelButton {

        public CategoryButton(String text) {
            super(Fonts.fontSize20, text);
        }

    }


    public CategoryPanel(int pageHeight, int height) {
        super(pageHeight, height);
        // The order here is the index order used by updateCounts: tab i shows the size of packet
        // list i, for i from 0 to 5.
        categories = new String[]{"武器", "防具", "消耗品", "材料", "特殊", "全部"};

        for (int i = 0; i < categories.length; i++) {
            draw(new CategoryButton(categories[i]));
        }
    }

    public CategoryPanel(int x, int y, int pageHeight, int height, int alignment) {
        super(x, y, pageHeight, height, alignment);

        categories = new String[]{"武器", "防具", "消耗品", "材料", "特殊", "全部"};
        for (int i = 0; i < categories.length; i++) {
            draw(new CategoryButton(categories[i]));
        }
    }

    @Override
    public void press(int cursorX, int cursorY) {
        super.press(cursorX, cursorY);

        if (isScrolling()) {
            CategoryButton categoryButton = (CategoryButton) setCount(cursorX, cursorY);
            if (categoryButton != null) categoryButton.setHighlighted(true);
        }
    }

    /**
     * Tabs 0 to 4 get "(n)"; only tab 5 also gets a total from getLowerImage, so 12 items with a
     * total of 40 read "(12/40)", and with a total of 0 just "(12)".
     */
    public void updateCounts(ItemListPacket source) {
        ((CategoryButton) getItem(0)).setCount(source.onIndexChanged(0).size(), 0);
        ((CategoryButton) getItem(1)).setCount(source.onIndexChanged(1).size(), 0);
        ((CategoryButton) getItem(2)).setCount(source.onIndexChanged(2).size(), 0);
        ((CategoryButton) getItem(3)).setCount(source.onIndexChanged(3).size(), 0);
        ((CategoryButton) getItem(4)).setCount(source.onIndexChanged(4).size(), 0);
        ((CategoryButton) getItem(5)).setCount(source.onIndexChanged(5).size(), source.getLowerImage());
    }

    public abstract void onCategorySelected(LabelButton labelButton);

    @Override
    public void release(int cursorX, int cursorY) {
        super.release(cursorX, cursorY);
        if (!setHGap(cursorY)) {
            CategoryButton categoryButton = (CategoryButton) setCount(cursorX, cursorY);
            // Re-tapping the tab that is already selected does nothing, so the callback fires only
            // when the choice changes.
            if ((categoryButton != null) && categoryButton.isHighlighted() && selected != categoryButton) {
                if (selected != null) {
                    selected.setHighlighted(false);
                    selected.setSelected(false);
                }

                categoryButton.setSelected(true);
                selected = categoryButton;
                onCategorySelected(selected);
            }
        }

        // Highlights are cleared on every release, whether or not a selection was made, so no tab
        // stays lit after the cursor lifts.
        Vector items = clear();
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            ((CategoryButton) items.elementAt(i)).setHighlighted(false);
        }
    }

    @Override
    public void onReleased(int cursorX, int cursorY) {
        super.onReleased(cursorX, cursorY);
        if (setHGap(cursorY) && selected != null) {
            selected.setHighlighted(false);
        }
    }

    /**
     * Defaults to the first tab when nothing was chosen, then reports the current selection
     * whether it is new or kept.
     */
    public void finish() {
        if (selected == null) {
            selected = (CategoryButton) getHeadItem();
            selected.setSelected(true);
        }
        onCategorySelected(selected);
    }
}
