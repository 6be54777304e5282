/*
 * Adds entry selection and a right-side scroll bar to a scrollable item panel. A press while
 * isScrolling() holds remembers and highlights the entry under the point. The matching release
 * hands that entry to rebuildFrame. Dragging beyond the panel drops the entry.
 */
package app.ui;

import app.audio.SoundEffects;
import app.game2.TimedBar;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import javax.graphics.Graphics;

/**
 * 物品选择的面板.<br>
 * 可以滚动，和点击所有的项目，滚动条在面板的右侧。
 */
public abstract class ItemSelectPanel extends app.sprite.ItemPanel {

	/**
	 * 上次选择的条目.<br>
	 * 
	 */
	private Clickable pressedEntry;

	/** 滚动条 */
	private TimedBar listScrollBar = new TimedBar(getHeight() - 24);

	public ItemSelectPanel(int width, int height) {
		super(width, height);
	}

	public ItemSelectPanel(int left, int top, int width, int height,
			int anchor) {
		super(left, top, width, height, anchor);
	}

	@Override
	public void press(int x, int y) {
		super.press(x, y);

		if (isScrolling()) {
			pressedEntry = (Clickable) itemAt(x, y);
			if (pressedEntry != null) {
				pressedEntry.setHighlighted(true);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);

		if (!hasNoItems()) {
			listScrollBar.place(getRight(), getPosY(),
					3);

			// Every frame, the bar is given the panel top, the top of the sprite from
			// onGemClick(), the content height, the visible height and the current scroll offset.
			listScrollBar.adjust(
					getTop(),
					onGemClick().getTop(),
					getContentHeight(),
					getHeight(),
					getScrollOffset());

			listScrollBar.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		super.release(x, y);
		if (pressedEntry != null) {
			if ((pressedEntry instanceof ListItem ? ((ListItem) pressedEntry).isHighlighted() : pressedEntry.isReady())
					&& pressedEntry.isInside(x, y)) {
				SoundEffects.playSound(
						(byte) 4,
						1);
				pressedEntry.setHighlighted(false);

				rebuildFrame(pressedEntry);
				// Cleared only after a successful selection, so finish() returns null then, but
				// still returns the entry after a release that missed.
				pressedEntry = null;
			}

			if (pressedEntry != null) {
				pressedEntry.setHighlighted(false);
			}
		}
	}

	@Override
	public void onReleased(int x, int y) {
		super.onReleased(x, y);

		if (isDragBeyond(y) && pressedEntry != null) {
			pressedEntry.setHighlighted(false);
			pressedEntry = null;
		}

		if (isScrolling()) {
			listScrollBar.start();
		}
	}

	public Clickable finish() {
		return pressedEntry;
	}

	protected abstract void rebuildFrame(
			Clickable sprite);

}
