/*
 * Builds a battle menu of six action buttons in a BattleSkillPanel and forwards touches to the
 * panel only while active. Buttons go in as slots 0 to 5, the order labNameFor maps, and the
 * magic, special and item buttons stay in fields so their selected flags can be set from outside.
 * A release goes to the battle's command menu when it covers the point, otherwise to the panel,
 * which may then replay a tap.
 */
package app.battle.menu;

import app.battle3.SceneTransition;
import game.battle.ui.BattleSkillPanel;
import game.battle.action.AttackButton;
import game.battle.action.DefenseButton;
import game.battle.action.EscapeButton;
import game.battle.action.ItemButton;
import game.battle.action.MagicButton;
import game.battle.action.SpecialButton;
import app.engine.GameCanvas;
import app.sprite.Sprite;
import javax.graphics.Graphics;

public class BattleMenu extends Sprite {
        private boolean active;
        private BattleSkillPanel menuPanel;
	private MagicButton magicItem;
	private ItemButton itemMenuItem;
	private SpecialButton stunItem;
	private SceneTransition battle;

	/**
	 * After the six cards are appended, showLast and a press at the passed screenWidth,
	 * screenHeight run once before any touch arrives.
	 */
	public BattleMenu(SceneTransition battle, int screenWidth, int screenHeight, int screenSize) {
		menuPanel = new BattleSkillPanel(90, screenWidth, screenHeight, screenSize);
		menuPanel.appendCard(new AttackButton(battle, "battle_menu_0.png", GameCanvas.screenWidth, menuPanel.getPosY(), 6, 0));
		menuPanel.appendCard(new DefenseButton(battle, "battle_menu_1.png", GameCanvas.screenWidth, menuPanel.getPosY(), 6, 1));
		magicItem = new MagicButton(battle, "battle_menu_2.png", GameCanvas.screenWidth, menuPanel.getPosY(), 6, 2);
		stunItem = new SpecialButton(battle, "battle_menu_3.png", GameCanvas.screenWidth, menuPanel.getPosY(), 6, 3);
		itemMenuItem = new ItemButton(battle, "battle_menu_4.png", GameCanvas.screenWidth, menuPanel.getPosY(), 6, 4);
		menuPanel.appendCard(magicItem);
		menuPanel.appendCard(stunItem);
		menuPanel.appendCard(itemMenuItem);
		menuPanel.appendCard(new EscapeButton(battle, "battle_menu_5.png", GameCanvas.screenWidth, menuPanel.getPosY(), 6, 5));
        menuPanel.showLast();
	    menuPanel.press(screenWidth, screenHeight);
		this.battle = battle;
	}

	/**
	 * Maps a slot index 0 to 5, as returned by the effect layer's getSlot, to the name looked up
	 * in that layer; indices outside 0 to 5 take the default branch.
	 */
	public String labNameFor(int index) {
		String result;
		
		switch(index) {
		case 0:
        result = "AttackLab";
		break;
		case 1:
        result = "Defenselab";
		break;
		case 2:
        result = "MagicLab";
		break;
		case 3:
       result = "StunkLab";
		break;
		case 4:
        result = "ItemLab";
		break;
		case 5:
       result = "Escapelab";
		break;
		default:
		result = "";
		}
		return result;
	}

    @Override
    public void press(int x, int y) {
		// Presses reach the panel only while active and while the current row's state is -1; any
		// other row state ignores the press.
		if (active) {
			if (menuPanel.getCurrentRow().getState() == -1) {
				menuPanel.press(x, y);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		if(active) {
            menuPanel.draw(g);
		} 
	}

	public void setActive(boolean flag) {
		this.active = flag;
	}

	@Override
	public void release(int x, int y) {
		// An inactive menu still lets a release on an active command menu activate it; any other
		// release on an inactive menu returns before the cleanup at the end.
		if (!active && battle.getCommandMenu().isActive() && battle.getCommandMenu().contains(x, y)) {
		battle.getCommandMenu().activate();
		} else {
			if (!active) {
				return;
			}
		
		if (battle.getCommandMenu().isActive() && battle.getCommandMenu().contains(x, y)) {
		battle.getCommandMenu().activate();
		// With autoBattleMode 1, choosing the command menu also closes this menu and clears the
		// battle countdown.
		if (SceneTransition.autoBattleMode == 1) {
			setActive(false);
			battle.clearCountdown();
		}
		} else {
			if (menuPanel.getCurrentRow().getState() == -1) {
			menuPanel.release(x, y);
			if (menuPanel.isLocked() && !menuPanel.isDragging()) {
            if (menuPanel.getFocusedItem() == null) {
			// nothing focused: replay a tap on the current lab, or on the row's own item
			String labName = labNameFor(battle.getEffectLayer().getSlot());
			// getHp and getMp of the lab entry serve as the x and y of the replayed tap.
			if (battle.getEffectLayer().find(labName) != null) {
				int targetX = battle.getEffectLayer().getHp(labName);
				int targetY = battle.getEffectLayer().getMp(labName);
				menuPanel.press(targetX, targetY);
				menuPanel.release(targetX, targetY);
				} else {
				int itemX = menuPanel.getCurrentRow().getFirst().getX();						
				int itemY = menuPanel.getCurrentRow().getFirst().getY();
				menuPanel.press(itemX, itemY);
				menuPanel.release(itemX, itemY);
				}
			} else {
			String labName2 = labNameFor(battle.getEffectLayer().getSlot());
			if (battle.getEffectLayer().find(labName2) != null) {
			// When something else is focused, the current slot's entry is disabled unless it is
			// that focused item.
			if (menuPanel.getFocusedItem() != battle.getEffectLayer().find(labName2)) {
				battle.getEffectLayer().find(labName2).setEnabled(false);
				}
				}
				}
			}
			}
	}
	}
	// Runs after every path but the early return, so even a release that just activated the
	// command menu ends with it disabled and the panel's selection cleared.
	battle.getCommandMenu().setEnabled(false);
	if (menuPanel != null) {
    menuPanel.clearSelection();
	}
	}

    public void setMagicEnabled(boolean flag) {
		magicItem.setSelected(flag);
	}

	@Override
	public void onReleased(int x, int y) {
		menuPanel.onReleased(x, y);
	}
	
	public void setStunEnabled(boolean flag) {
		stunItem.setSelected(flag);
	}

    /**
     * Row state 1 is outside the -1 state that press and release need, so the panel ignores input
     * while the row stays 1.
     */
    public void resetMenu() {
        menuPanel.setRowState(1);
	    menuPanel.refreshCurrent();
		menuPanel.alignCurrent();
	}
	
	public void setItemEnabled(boolean flag) {
		itemMenuItem.setSelected(flag);
	}
	 
	public void closeMenu() {
		resetMenu();
		setActive(false);
	}

	@Override
	public void refresh() {
       if (active) {
           menuPanel.advanceRow();
        }
	}
}
