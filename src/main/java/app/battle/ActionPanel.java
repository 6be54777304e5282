/*
 * Lays out a horizontal row of ItemSlot buttons and routes touches to them. layoutItems sizes the
 * panel from the first item's width and places each item, and draw repeats that placement from the
 * panel's current left edge every frame before drawing the items. A press highlights the first
 * item under the point and clears actionTriggered. A release activates the first ready item under
 * the point and sets the flag, which callers read through isActionTriggered.
 */
package app.battle;

import app.battle.ui.ActionWidget;
import app.sprite.Sprite;

import java.util.Enumeration;
import java.util.Vector;

import javax.graphics.Graphics;

public class ActionPanel extends Sprite {
	private boolean actionTriggered;
	public Vector items;

	private int originX;
	private int originY;
	private int spacing;

	public ActionPanel(int originX, int originY, int spacing) {
		this.items = new Vector();
		this.originX = originX;
		this.originY = originY;
		this.spacing = spacing;
	}

	@Override
	public void press(int x, int y) {
		int itemCount = this.items.size();

		for (int i = 0; i < itemCount; ++i) {
			ActionWidget item = (ActionWidget) this.items.elementAt(i);
			if (item.hitTest(x, y)) {
				item.setOn(true); // 按钮视觉状态改变
				break;
			}
		}

		// Cleared on every press, so isActionTriggered reflects only the release that follows it.
		this.actionTriggered = false;
	}

	public void addItem(ItemSlot item) {
		this.items.addElement(item);
	}

	@Override
	public void draw(Graphics g) {
		// The first item starts 10 left of the panel. Each later item is offset from the previous
		// button's left edge by its own width minus 20.
		int previousRight = 0;
		for (int i = 0; i < items.size(); i++) {
			ItemSlot h = (ItemSlot) items.elementAt(i);
			if (i == 0) { // 第一个从ActionPanel的最左端开始绘制
				h.setPosition(getLeft() - 10, getTop(), 20);
				h.getPanel().setPosX(getLeft() - 10);
			} else { // 其余的按顺序接着前一个绘制
				h.setPosition(
						previousRight
								+ (h.getWidth() - 20),
								getTop(), 20);
				h.getPanel().setPosX(
						previousRight + (h.getWidth() - 20));
			}

			previousRight = h.getPanel().getLeft();
		}

		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			ItemSlot h = (ItemSlot) e.nextElement();
			h.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		int itemCount = this.items.size();

		for (int i = 0; i < itemCount; ++i) {
			ActionWidget item = (ActionWidget) this.items.elementAt(i);
			// Only the first ready item under the point fires; the break stops overlapping items
			// from activating together.
			if (item.isReady() == true && item.hitTest(x, y)) {
				item.onActivated(); // 按钮激活后的动作
				this.actionTriggered = true;
				break;
			}
		}
	}

	@Override
	public void onDetach() {
		int itemCount = this.items.size();
		for (int i = 0; i < itemCount; ++i) {
			ItemSlot item = (ItemSlot) this.items.elementAt(i);
			item.dispose();
		}
	}

	public int getItemCount() {
		return this.items.size();
	}

	public boolean isActionTriggered() {
		return this.actionTriggered;
	}

	public ItemSlot getFirstItem() {
		return (ItemSlot) this.items.firstElement();
	}

	public void layoutItems() {
		int previousRight = 0;
		int advanceX = 0;

		if (!items.isEmpty()) {
			ItemSlot firstItem = (ItemSlot) items.firstElement();
			// Every item advances by the first item's width minus 20. For example, a width of 60
			// gives an advanceX of 40, so three items make a panel 120 wide with the first item's
			// height.
			advanceX = firstItem.getWidth() - 20;
			this.setRect(originX, originY, items.size() * advanceX,
					firstItem.getHeight(), spacing);
		}

		for (int i = 0; i < items.size(); i++) {
			ItemSlot h = (ItemSlot) items.elementAt(i);
			if (i == 0) {
				h.getPanel().place(getLeft(), getTop(), 20);
				h.setPosition(getLeft(), getTop(), 20);
			} else {
				h.getPanel().place(previousRight + advanceX, getTop(),
						20);
				h.setPosition(previousRight + advanceX, getTop(),
						20);
			}

			// The next item is placed relative to this button's left edge as read back after
			// place.
			previousRight = h.getPanel().getLeft();
		}
	}
}
