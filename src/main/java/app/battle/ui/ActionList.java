/*
 * Lays out a horizontal row of action panels and routes touches to them. layout sizes the row from
 * the first panel and chains each later panel off the previous one's content panel. draw repeats
 * that chaining every frame before painting. press highlights the first panel under the touch.
 * release activates the first ready panel under it and records in state whether anything fired,
 * which callers read through hasActed.
 */
package app.battle.ui;

import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import app.sprite.Sprite;

public class ActionList extends Sprite {

	public Vector actions = new Vector();

	private int saveX;

	private int saveY;

	private int anchorPoint;

	private boolean state;

	/**
	 * The three arguments are kept as the x, y and anchor that layout later passes to setRect.
	 */
	public ActionList(int anchor, int minW, int minH) {
		saveX = anchor;
		saveY = minW;
		anchorPoint = minH;
	}

	@Override
	public void press(int x, int y) {
		// Items are cast to ActionWidget here and to ActionPanel in draw and layout, so every item
		// must be both.
		for (int i = 0, size = actions.size(); i < size; i++) {
			ActionWidget actionWidget = (ActionWidget) actions.elementAt(i);
			if (actionWidget.hitTest(x, y)) {
				actionWidget.setOn(true);
				break;
			}
		}
		// Cleared on each press so hasActed reflects only the release that follows.
		state = false;
	}

	public void addItem(ActionPanel item) {
		actions.addElement(item);
	}

	@Override
	public void draw(Graphics g) {
		ActionPanel item2 = null;
		for (int i = 0; i < actions.size(); i++) {
			ActionPanel item = (ActionPanel) actions.elementAt(i);
			if (i == 0) {
				item.setPosition(getLeft() - 10, getTop(), 20);
				item.getContentPanel().setPosX(getLeft() - 10);
			} else {
				// Each later panel starts at the previous content panel's left plus its own width
				// minus 20; with 60-wide panels the lefts are left-10, left+30, left+70.
				item.setPosition(item2.getContentPanel().getLeft() + (item.getWidth() - 20),
						getTop(), 20);
				item.getContentPanel().setPosX(item2.getContentPanel().getLeft() + (item.getWidth() - 20));
			}
			item2 = item;
		}
		for (Enumeration en = actions.elements(); en.hasMoreElements();) {
			((ActionPanel) en.nextElement()).draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		for (int i = 0, size = actions.size(); i < size; i++) {
			ActionWidget actionWidget = (ActionWidget) actions.elementAt(i);
			// Panels that are not ready are skipped even when hit, so a release over them leaves
			// state false.
			if (!actionWidget.isReady()) {
				continue;
			}
			if (actionWidget.hitTest(x, y)) {
				actionWidget.onActivated();
				state = true;
				break;
			}
		}
	}

	@Override
	public void onDetach() {
		for (int i = 0, size = actions.size(); i < size; i++) {
			((ActionPanel) actions.elementAt(i)).dispose();
		}
	}

	public int getCount() {
		return actions.size();
	}

	public boolean hasActed() {
		return state;
	}

	public ActionPanel getFirst() {
		// Vector.firstElement throws NoSuchElementException when the list is empty.
		return (ActionPanel) actions.firstElement();
	}

	public void layout() {
		int offsetX = 0;
		if (!actions.isEmpty()) {
			// Panels overlap by 20, so three 60-wide panels give a step of 40 and a row 120 wide.
			int mW = ((ActionPanel) actions.firstElement()).getWidth() - 20;
			setRect(saveX, saveY, actions.size() * mW,
					((ActionPanel) actions.firstElement()).getHeight(),
					anchorPoint);
			offsetX = mW;
		}
		ActionPanel item2 = null;
		for (int i = 0; i < actions.size(); i++) {
			ActionPanel item = (ActionPanel) actions.elementAt(i);
			if (i == 0) {
				item.getContentPanel().place(getLeft(), getTop(), 20);
				item.setPosition(getLeft(), getTop(), 20);
			} else {
				item.getContentPanel().place(item2.getContentPanel().getLeft() + offsetX, getTop(), 20);
				item.setPosition(item2.getContentPanel().getLeft() + offsetX, getTop(), 20);
			}
			item2 = item;
		}
	}

}
