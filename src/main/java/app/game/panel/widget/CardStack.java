/*
 * Groups card slots into rows of up to five (maxPerStack) and shows one row at a time inside a
 * clipped rectangle, switching rows with a horizontal swipe. addCard fills the last row, seals it
 * once it reaches five and then starts a new one; only the first row created becomes current
 * there. press records the touch point, and onReleased compares the release x with it to start a
 * slide between rows, queuing the target row in pending. advance runs the current row's animation
 * and promotes the pending row once the current row's state returns to -1, which isReady treats as
 * idle. Touch handling reads current, so addCard must have run before press, release or
 * onReleased.
 */
package app.game.panel.widget;

import app.engine.GameCanvas;

import game.battle.ui.BattleSkillSlot;
import game.battle.ui.BattleSlotRow;

import app.sprite.Sprite;

import javax.graphics.Graphics;

import java.util.Vector;

public class CardStack extends Sprite {
	private byte maxPerStack;

	private BattleSlotRow current;

	private int lastX;
	private int lastY;
	private boolean dragging;
	private Vector stacks;
	private Vector pending;
	private short slotWidth;

	public CardStack(int atomWidth, int posX, int posY, int alignment) {
		this.maxPerStack = 5;
		this.stacks = new Vector();
		this.pending = new Vector();
		this.slotWidth = (short) atomWidth;
		this.posY = posY;
		this.posX = posX;
		// Room for one full slot plus four overlapping offsets; with atomWidth 100, as ItemPanel
		// passes, the width is 4 * 100 + 95 = 495.
		this.width = (maxPerStack - 1) * atomWidth + 95;
		this.height = 119;
		this.setRect(posX, posY, width, height, alignment);
	}

	@Override
	public void press(int eventX, int eventY) {
		if (this.isReady()) {
			this.lastX = eventX;
			this.lastY = eventY;
			// Every press starts as a tap; onReleased sets dragging once it sees a swipe, and
			// release then calls deselectAll instead of forwarding the release.
			this.dragging = false;
			this.current.press(eventX, eventY);
		}
	}

	public void addCard(BattleSkillSlot slot) {
		if (this.stacks.isEmpty()) {
			BattleSlotRow row = new BattleSlotRow(slotWidth, getPosY());
			row.addItem(slot);
			this.stacks.addElement(row);
			this.current = row;
		} else if (((BattleSlotRow) this.stacks.lastElement()).getCount() < this.maxPerStack) {
			((BattleSlotRow) this.stacks.lastElement()).addItem(slot);
			// The card that brings the row to five triggers seal, so a full row is laid out as
			// soon as it is complete.
			if (((BattleSlotRow) this.stacks.lastElement()).getCount() == this.maxPerStack) {
				this.seal();
			}
		} else {
			// Reached only when the last row already holds five cards; current is not changed, so
			// the row on screen stays put.
			BattleSlotRow row = new BattleSlotRow(this.slotWidth, this.getPosY());
			row.addItem(slot);
			this.stacks.addElement(row);
		}

	}

	@Override
	public void draw(Graphics graphics) {
		// Confines the row's drawing to the widget's bounds; the full-screen clip set afterwards
		// keeps later drawing unconfined.
		graphics.clipRect(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
		if (this.current != null) {
			// The row is re-placed every frame, so it follows the widget when the owner moves it.
			this.current.place(this.getLeft(), this.getPosY(), 6);
			this.current.setPosition(this.getLeft(), 1);
			this.current.setPosition(this.getLeft() + this.current.getWidth(), 2);
			this.current.draw(graphics);
		}
		graphics.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	@Override
	public void release(int eventX, int eventY) {
		if (this.isReady()) {
			if (this.dragging) {
				this.current.deselectAll(eventX, eventY);
			} else {
				this.current.release(eventX, eventY);
			}
		}

	}

	@Override
	public void onReleased(int eventX, int eventY) {
		if (isReady() && !dragging) {
			BattleSlotRow row = null;
			// Example: pressing at x = 200 and releasing at x = 190 gives a distance of 10, which
			// is more than 8, so the row changes. A move to the left goes to the next row and a
			// move to the right goes to the previous one.
			if (Math.abs(eventX - lastX) > 8) {
				// 横向滑动超过8像素时切换到相邻的一行
				dragging = true;
				if (eventX < lastX) {
					// At either end the method returns with dragging already true, so the matching
					// release still deselects rather than taps.
					if (stacks.indexOf(current) == stacks.size() - 1)
						return;

					current.setState(0);
					current.applyState();
					// pending is cleared first so that only one target row is ever queued, even
					// after repeated swipes.
					pending.removeAllElements();
					row = (BattleSlotRow) stacks.elementAt(stacks.indexOf(current) + 1);
					row.setState(1);
					row.applyState();
					pending.addElement(row);
				} else if (eventX > lastX) {
					if (stacks.indexOf(current) == 0)
						return;

					current.setState(3);
					current.applyState();
					pending.removeAllElements();
					row = (BattleSlotRow) stacks.elementAt(stacks.indexOf(current) - 1);
					row.setState(2);
					row.applyState();
					pending.addElement(row);
				}
			}
			if (this.lastY >= current.getTop() && lastY > current.getBottom()) {
			}
		}
	}

	/**
	 * Lays out the newest row the same way draw positions the current one. addCard calls it when a
	 * row fills, and ItemPanel.closeStack calls it so that a last, partly filled row is laid out
	 * too.
	 */
	public void seal() {
		BattleSlotRow row = (BattleSlotRow) this.stacks.lastElement();
		row.layoutCenter();
		row.setState(1);
		row.setPosition(this.getLeft(), 1);
		row.setPosition(this.getLeft() + row.getWidth(), 2);
		row.place(this.getLeft(), this.getPosY(), 6);
	}

	@Override
	public void onDetach() {
		for (int i = 0; i < this.stacks.size(); i++) {
			((BattleSlotRow) this.stacks.elementAt(i)).onDetach();
		}

		this.stacks.removeAllElements();
	}

	public void advance() {
		if (this.current != null) {
			this.current.advance();
			// Switching waits until the outgoing row reports state -1, which means its slide has
			// finished.
			if (this.current.getState() == -1 && !this.pending.isEmpty()) {
				this.current = (BattleSlotRow) this.pending.firstElement();
				this.pending.removeAllElements();
			}
		}

	}

	public boolean isReady() {
		// Relies on current being set; state -1 is the idle state that advance also checks.
		return this.current.getState() == -1;
	}
}
