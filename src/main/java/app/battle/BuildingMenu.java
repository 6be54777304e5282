/*
 * Builds a popup of action buttons for a map unit and places it above the unit's tile. The
 * constructor turns set bits of the mask into ItemSlot entries on an ActionPanel. It pushes itself
 * onto GameMain only when at least one entry exists. prepare and draw share the same three-way
 * choice on item count, the unit's group and the large flag, while press and release forward to
 * the panel.
 */
package app.battle;

import app.engine.Component;
import app.game4.GameMain;
import app.map.GameMap;
import game.battle.SceneController;
import game.sprite.Renderable;

import javax.graphics.Graphics;

/**
 * 放置建筑物后，显示ActionPanel
 */
public class BuildingMenu extends Component {
	private byte pressed;

	private int yOffset;

	private GameMap grid;
	private SceneController player;
	public ActionPanel panel;
	private int level;
	private int mask;
	private Renderable unit;

	private boolean large;

	public BuildingMenu(SceneController player, int level, int mask,
			Renderable unit, GameMap grid) {
		this.mask = mask;
		this.unit = unit;
		this.grid = grid;
		this.yOffset = 30;

		// Group 16 units get the larger upward offset of 75 and the large flag, which keeps a
		// single-item menu on screen in prepare and draw.
		if (unit.getGroup() == 16) {
			yOffset = 75;

			this.large = true;
		}

		// Tile to screen: with slot 10 and startCol 2, x is (10-2-3)*48+24 = 264. y subtracts
		// yOffset so the panel sits above the tile.
		int startX = (unit.getSlot() - grid.startCol - 3) * 48 + 24;
		int startY = (unit.getTimer() - grid.startRow - 3) * 48 - yOffset;
		this.panel = new ActionPanel(startX, startY, 33);
		this.player = player;
		this.level = level;

		buildItems();

		if (panel != null && panel.getItemCount() > 0) {
			GameMain.pushScreen(this);
		}
	}

	private boolean isSlotSet(int index) {
		// Tests one bit of the mask; for example, mask 10 (binary 1010) sets indices 1 and 3.
		return ((1 << index) & mask) > 0;
	}

	private void buildItems() {
		for (int i = 0; i < 16; i++) { // itemNumber
			if (isItemSlot(i)) {
				// The current count becomes the item's index, which ItemSlot multiplies by 3 so
				// each button starts its animation later than the one before. The level is passed
				// on as the item's itemId.
				int slotNumber = this.panel.getItemCount();
				this.panel.addItem(new ItemSlot(player, level, i, 0, 0, 0,
						slotNumber));
			}
		}

		this.panel.layoutItems();
	}

	/**
	 * Only indices that ItemSlot.createBehavior handles are accepted. Others are skipped even when
	 * their bit is set, because ItemSlot would receive a null behavior for them.
	 */
	private boolean isItemSlot(int index) {
		boolean result = false;
		if (isSlotSet(index)) {
			switch (index) {
			case 1: // 使用
				result = true;
				break;
			case 2: // 升级

			case 3: // 信息
			case 6: // 回复

			case 10:
			case 11: // 布防
			case 12: // 挑战
			case 13: // 商店
			case 14: // 档案
			case 15: // 退游
				result = true;
				break;

			default:
				break;
			}
		}
		return result;
	}

	@Override
	public void onRemoved() {
		this.panel.dispose();
	}

	@Override
	public void prepare() {
		if (panel.getItemCount() == 1
				&& unit.getGroup() == 8) {
			this.player.cancelPathing();
			this.player.resetInputHandler();
			if (player.getBattleController() != null) {
				player.getBattleController().release(0, 0);
			}
		} else if (this.panel.getItemCount() == 1 && !this.large) {
			GameMain.pushScreen((Component) null); // 这是GameMain的函数

			this.player.cancelPathing();
			this.player.resetInputHandler();
			if (player.getBattleController() != null) {
				player.getBattleController().stop();
			}
			panel.getFirstItem().onActivated();
		} else {
			this.player.cancelPathing();
			this.player.resetInputHandler();
			if (player.getBattleController() != null) {
				player.getBattleController().release(0, 0);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		if (panel.getItemCount() == 1
				&& unit.getGroup() == 8) {
			// The position is recomputed each frame from grid.startCol and startRow, so the panel
			// follows the map as those values change.
			int startX = (unit.getSlot() - grid.startCol - 3) * 48 + 24;
			int startY = (unit.getTimer() - grid.startRow - 3) * 48 - yOffset;
			this.panel.place(startX, startY, 33);
			this.panel.draw(g);
		} else if (this.panel.getItemCount() == 1 && !this.large) {
			// 单个条目时不绘制面板
		} else {
			int startX = (unit.getSlot() - grid.startCol - 3) * 48 + 24;
			int startY = (unit.getTimer() - grid.startRow - 3) * 48 - yOffset;
			this.panel.place(startX, startY, 33);
			this.panel.draw(g);
		}
	}

	@Override
	public void press(int x, int y) {
		this.panel.press(x, y);
		this.pressed = 1;
	}

	@Override
	public void release(int x, int y) {
		this.panel.release(x, y);

		// pressed starts at 0, so a release with no earlier press on this menu is ignored.
		// Otherwise, a release that activated nothing calls pushScreen with null.
		if (this.panel.isActionTriggered() == false && this.pressed == 1) {
			GameMain.pushScreen((Component) null);
		}
	}
}
