/*
 * Pointer-driven container that lays out and dispatches to a row of ToggleButtons held in items:
 * press selects the first button under the point, release claims any button still under it in
 * normal click state and then deselects them all, and draw places every button again each frame
 * before drawing it.
 */
package app.autowalk;

import app.sprite.Sprite;
import app.ui.listener2.PointerListener;
import game.ui.toolbar.ToggleButton;

import javax.graphics.Graphics;

import java.util.Vector;

/**
 * 自动挂机控制按钮容器
 * 
 * 
 */
public class AutoWalkButtonPanel extends Sprite implements PointerListener {

	// 按钮间距
	private final byte kind = 0;

	private Vector items;

	public AutoWalkButtonPanel() {
		setRect(posX, posY, width, 40, alignment);
		items = new Vector();
	}

	@Override
	public void press(int x, int y) {
		int count = items.size();
		for (int i = 0; i < count; ++i) {
			ToggleButton panelButton = (ToggleButton) items.elementAt(i);
			if (panelButton.isInside(x, y)) {
				panelButton.setSelected(true);
				break;
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		int count = items.size();
		for (int i = 0; i < count; ++i) {
			ToggleButton panelButton = (ToggleButton) items.elementAt(i);
			if (i > 0) {
				ToggleButton prevPanelButton = (ToggleButton) items
						.elementAt(i - 1);
				// Each button is anchored to the previous button's left edge plus kind, at that
				// button's y; the first is anchored to this panel's right edge. Positions are
				// worked out again on every frame.
				panelButton.place(prevPanelButton.getLeft() + kind,
						prevPanelButton.getPosY(), 10);
			} else {
				panelButton.place(getRight(), getPosY(), 10);
			}
			panelButton.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		int count = items.size();
		for (int i = 0; i < count; ++i) {
			ToggleButton panelButton = (ToggleButton) items.elementAt(i);
			if (panelButton.onNormalClick() && panelButton.isInside(x, y)) {
				panelButton.onClaim();
			}
			panelButton.setSelected(false);
		}
	}
}
