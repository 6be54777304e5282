/*
 * Runs the target-picking step for an item in battle: it arranges every battle unit into two 2×10
 * grids by formation slot, narrows them to candidate cells according to the item's rarity and
 * skill-slot count, and marks each candidate with a shadow effect. A target can be chosen in four
 * ways: a direct touch, the overlapping-units panel, the unit selector's listener, or
 * automatically in init. Every way ends in sendSelect, which sends the choice, locks input and
 * clears the effects. Touch handling is split between press, which mostly records which control
 * was touched, and release, which acts on it.
 */
package app.battle5;

import app.battle3.SceneTransition;
import game.Camera;
import app.effect.anim.Effect;
import app.effect.anim.SelectArrow;
import app.effect.anim.ShadowEffect;
import app.battle.turn.TurnListener;
import app.battle.turn.TurnPanel;
import game.battle.action.BackButton;
import game.battle.action.BattleHandler;
import game.battle.action.LabItem;
import app.ui.listener3.SelectionListener;
import app.battle6.SkillSlotTable;
import app.ui.team.TeamScreen;
import game.ui.hud.PlayerView;
import app.audio.SoundEffects;
import app.game4.GameMain;
import io.data.ExtendedDataOutput;
import app.engine.Component;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import app.map.BattleScene;
import game.BattleUnit;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class SelectionScreen extends Component implements TurnListener, BattleHandler {

	/**
	 * Both grids are filled in placeCells, and only columns 0 to 4 of each row ever receive a
	 * cell. Which formation slots land in which grid depends on the player's facing.
	 */
	private Cell[][] upperCells;
	private Cell[][] lowerCells;
	/**
	 * The unit whose name matches BattleScene.player, looked up in init. Its facing picks the grid
	 * layout, and its mp is used to leave it out of some candidate sets.
	 */
	private BattleUnit playerData;
	/**
	 * The cells that may be targeted, as built by getCellsFor. Every selection path searches only
	 * this vector, so a cell outside it can never be sent.
	 */
	private Vector candidates;
	private Cell selected;
	private ConfirmButton confirmButton;
	/**
	 * Becomes true once a selection has been sent. From then on press and release ignore every
	 * touch.
	 */
	private boolean inputLocked;
	private ItemMenuScreen owner;
	private ItemMenuScreen.ItemEntry stageInfo;
	/**
	 * Every non-null cell from both grids, lower grid first, rebuilt by collectCells.
	 */
	private Vector allCells;
	private SceneTransition game;

	/**
	 * Only stores its collaborators and registers the overlay. The grids, candidates and confirm
	 * button that the other methods use are created later, in init.
	 */
	public SelectionScreen(SceneTransition game, ItemMenuScreen.ItemEntry stageInfo, ItemMenuScreen owner) {
		this.owner = owner;
		this.stageInfo = stageInfo;
		this.game = game;
		// The screen is registered as an overlay as soon as it is built and is removed again in
		// onRemoved.
		this.game.addOverlay(this);
	}

	/**
	 * Puts the cell into the effect layer under a fixed key when nothing is stored there yet, or
	 * when the stored entry's order (a unit's mp) differs from this cell's. Choosing the same unit
	 * twice therefore leaves the entry untouched.
	 */
	private void updateSelection(Cell cell) {
		if (game.getEffectLayer().find("SelectObjectItemScreen") == null) {
			game.getEffectLayer().putForSlot("SelectObjectItemScreen", cell);
		} else if (game.getEffectLayer().find("SelectObjectItemScreen").getOrder() != cell.getOrder()) {
			game.getEffectLayer().putForSlot("SelectObjectItemScreen", cell);
		}
	}

	// Sends the chosen target for this item and locks further input.
	private void sendSelect(Cell cell) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ExtendedDataOutput out = new ExtendedDataOutput(byteStream);
			// The payload is a byte marker, then the item's weight, then the target unit's mp, all
			// written through ExtendedDataOutput into an in-memory buffer.
			out.writeByte(-10);
			out.writeInt(stageInfo.getWeight());
			out.writeInt(cell.getPiece().getMp());
			byte[] data = byteStream.toByteArray();
			byteStream.close();
			out.close();
			// Input is locked and the countdown cleared before the command is sent. The highlight
			// and shadow effects are then removed from every cell.
			if (data != null) {
				game.clearCountdown();
				inputLocked = true;
				GameMain.screenFont.sendCommandWithData((byte) 111, data);
				resetCells();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The screen is popped even when building or sending the payload throws, so the player is
		// never left on this overlay after a failed send.
		GameMain.pushScreen((Component) null);
	}

	/**
	 * Works as the cancel path: activating it hands control back to the owning item menu and
	 * refreshes the action menu without sending any target.
	 */
	private class ConfirmButton extends BackButton {

		public ConfirmButton(int x, int y, int style) {
			super(x, y, style);
		}

		@Override
		public void activate() {
			setEnabled(true);
			owner.setActive(true);
			game.refreshActionMenu();
			SoundEffects.playSound((byte) 3, 1);
			GameMain.pushScreen((Component) null);
		}
	}

	/**
	 * Returns true only when two or more candidate units lie under the touch point. In that case a
	 * TurnPanel is pushed, which reports the pick through select(int). With exactly one hit it
	 * returns false, so release falls through to its direct-selection loop.
	 */
	private boolean tryMultiSelect(int touchX, int touchY) {
		boolean multImagePlayExists = false;
		Vector multiHits = null;
		for (int i = 0; i < candidates.size(); i++) {
			Cell cell = (Cell) candidates.elementAt(i);
			if (cell.getPiece().hitTest(touchX, touchY, game.battleState.offsetX, game.battleState.offsetY, ysj.main.ScreenConfig.scaleX, ysj.main.ScreenConfig.scaleY)) {
				if (multiHits == null) {
					multiHits = new Vector();
				}
				multiHits.addElement(cell.getPiece());
			}
		}
		// Overlapping units under the touch point: let the player pick one from a list.
		if (multiHits != null && multiHits.size() > 1) {
			GameMain.pushScreen(new TurnPanel(multiHits, game, this));
			multImagePlayExists = true;
		}
		return multImagePlayExists;
	}

    /**
     * Clears the selection arrow and removes the shadow effect from every placed cell, including
     * cells that were never candidates.
     */
    private void resetCells() {
        for (int j = 0; j < lowerCells.length; j++) {
            for (int k = 0; k < (lowerCells[j]).length; k++) {
                if (lowerCells[j][k] != null) {
                    (lowerCells[j][k]).setHighlight(false);
                    (lowerCells[j][k]).detach();
                }
            }
        }
        for (int j = 0; j < upperCells.length; j++) {
            for (int k = 0; k < (upperCells[j]).length; k++) {
                if (upperCells[j][k] != null) {
                    (upperCells[j][k]).setHighlight(false);
                    (upperCells[j][k]).detach();
                }
            }
        }
    }

	/**
	 * Skips the manual choice when there is exactly one candidate, or when the item's level is 73
	 * or its kind is 2, in which case the first candidate found wins. With no candidates nothing
	 * happens and the screen waits for input.
	 */
	private void autoSelectFirst() {
		if (!candidates.isEmpty()) {
			if (candidates.size() == 1) {
				sendSelect((Cell) candidates.firstElement());
			} else if (stageInfo.getLevel() == 73 || stageInfo.getKind() == 2) {
				sendSelect((Cell) candidates.firstElement());
			}
		}
	}

	/**
	 * Scans the lower grid before the upper grid, row by row, so the order of allCells matches the
	 * order getCellsFor uses.
	 */
	private void collectCells() {
		allCells = new Vector();
		for (int j = 0; j < lowerCells.length; j++) {
			for (int k = 0; k < (lowerCells[j]).length; k++) {
				if (lowerCells[j][k] != null) {
					allCells.addElement(lowerCells[j][k]);
				}
			}
		}
		for (int j = 0; j < upperCells.length; j++) {
			for (int k = 0; k < (upperCells[j]).length; k++) {
				if (upperCells[j][k] != null) {
					allCells.addElement(upperCells[j][k]);
				}
			}
		}
	}

	/**
	 * Each candidate gets its shadow effect here. That is why resetCells must run before the
	 * screen goes away.
	 */
	private void loadCandidates() {
		candidates = getCellsFor(stageInfo.getRarity(), SkillSlotTable.getSkillSlotCount(stageInfo.getLevel()));
		for (int i = 0; i < candidates.size(); i++) {
			((Cell) candidates.elementAt(i)).attach();
		}
	}

	// Places every unit into a grid cell by its slot; the grids swap depending on the player's side.
	private void placeCells() {
		Enumeration enumeration = game.units.elements();
		if (this.playerData.getFacing() == 0) {
			while (enumeration.hasMoreElements()) {
				BattleUnit unit = (BattleUnit) enumeration.nextElement();
				// With facing 0, slots 1 to 10 go to the lower grid: odd slots to row 0, even
				// slots to row 1, at column (slot−1)/2. For example, slot 7 goes to
				// lowerCells[0][3]. Slots 11 to 20 go to the upper grid with the rows reversed:
				// slot 14 goes to upperCells[0][1]. A unit with any other slot is not placed, and
				// a later unit with the same slot replaces the earlier one.
				switch (unit.getFormationSlot()) {
				case 1:
					(this.lowerCells[0])[0] = new Cell(unit);
					break;
				case 2:
					(this.lowerCells[1])[0] = new Cell(unit);
					break;
				case 3:
					(this.lowerCells[0])[1] = new Cell(unit);
					break;
				case 4:
					(this.lowerCells[1])[1] = new Cell(unit);
					break;
				case 5:
					(this.lowerCells[0])[2] = new Cell(unit);
					break;
				case 6:
					(this.lowerCells[1])[2] = new Cell(unit);
					break;
				case 7:
					(this.lowerCells[0])[3] = new Cell(unit);
					break;
				case 8:
					(this.lowerCells[1])[3] = new Cell(unit);
					break;
				case 9:
					(this.lowerCells[0])[4] = new Cell(unit);
					break;
				case 10:
					(this.lowerCells[1])[4] = new Cell(unit);
					break;
				case 11:
					(this.upperCells[1])[0] = new Cell(unit);
					break;
				case 12:
					(this.upperCells[0])[0] = new Cell(unit);
					break;
				case 13:
					(this.upperCells[1])[1] = new Cell(unit);
					break;
				case 14:
					(this.upperCells[0])[1] = new Cell(unit);
					break;
				case 15:
					(this.upperCells[1])[2] = new Cell(unit);
					break;
				case 16:
					(this.upperCells[0])[2] = new Cell(unit);
					break;
				case 17:
					(this.upperCells[1])[3] = new Cell(unit);
					break;
				case 18:
					(this.upperCells[0])[3] = new Cell(unit);
					break;
				case 19:
					(this.upperCells[1])[4] = new Cell(unit);
					break;
				case 20:
					(this.upperCells[0])[4] = new Cell(unit);
				}
			}
		} else {
			// For any facing other than 0, the same slot-to-position mapping is used with the two
			// grids swapped. Slot 7 then lands in upperCells[0][3].
			while (enumeration.hasMoreElements()) {
				BattleUnit unit = (BattleUnit) enumeration.nextElement();
				switch (unit.getFormationSlot()) {
				case 1:
					(this.upperCells[0])[0] = new Cell(unit);
					break;
				case 2:
					(this.upperCells[1])[0] = new Cell(unit);
					break;
				case 3:
					(this.upperCells[0])[1] = new Cell(unit);
					break;
				case 4:
					(this.upperCells[1])[1] = new Cell(unit);
					break;
				case 5:
					(this.upperCells[0])[2] = new Cell(unit);
					break;
				case 6:
					(this.upperCells[1])[2] = new Cell(unit);
					break;
				case 7:
					(this.upperCells[0])[3] = new Cell(unit);
					break;
				case 8:
					(this.upperCells[1])[3] = new Cell(unit);
					break;
				case 9:
					(this.upperCells[0])[4] = new Cell(unit);
					break;
				case 10:
					(this.upperCells[1])[4] = new Cell(unit);
					break;
				case 11:
					(this.lowerCells[1])[0] = new Cell(unit);
					break;
				case 12:
					(this.lowerCells[0])[0] = new Cell(unit);
					break;
				case 13:
					(this.lowerCells[1])[1] = new Cell(unit);
					break;
				case 14:
					(this.lowerCells[0])[1] = new Cell(unit);
					break;
				case 15:
					(this.lowerCells[1])[2] = new Cell(unit);
					break;
				case 16:
					(this.lowerCells[0])[2] = new Cell(unit);
					break;
				case 17:
					(this.lowerCells[1])[3] = new Cell(unit);
					break;
				case 18:
					(this.lowerCells[0])[3] = new Cell(unit);
					break;
				case 19:
					(this.lowerCells[1])[4] = new Cell(unit);
					break;
				case 20:
					(this.lowerCells[0])[4] = new Cell(unit);
				}
			}
		}
	}

	@Override
	public void onRemoved() {
		resetCells();
		game.removeOverlay(this);
	}

	@Override
	public void press(int touchX, int touchY) {
		if (!inputLocked) {
			if (game.getStateBar().hitsToggle(touchX, touchY)) {
				game.getStateBar().setLocked(true);
			} else if (game.getStateBar().hitsList(touchX, touchY)) {
				game.getStateBar().press(touchX, touchY);
			} else if (confirmButton.contains(touchX, touchY)) {
				confirmButton.setEnabled(true);
			} else if (TeamScreen.toolbarButton.isInside(touchX, touchY)) {
				TeamScreen.toolbarButton.press(touchX, touchY);
			} else if (!game.getCommandMenu().contains(touchX, touchY) && !game.getStateBar().hitsToggle(touchX, touchY)) {
				if (game.getStateBar().hitsList(touchX, touchY)
						&& stageInfo.getRarity() == 41
						&& SkillSlotTable.getSkillSlotCount(stageInfo.getLevel()) == 5) {
					game.getStateBar().setHidden(true);
					game.getStateBar().press(touchX, touchY);
				} else if (game.getUnitSelector().isInside(touchX, touchY)) {
					game.getUnitSelector().press(touchX, touchY);
				}
			}
		}
	}

	/**
	 * Called by the unit selector. It matches the chosen view's player mp against the candidates'
	 * order and sends the first match directly, without updating the effect layer. Picking a unit
	 * that is not a candidate does nothing.
	 */
	private class CellClickListener implements SelectionListener {

		@Override
		public void onSelected(PlayerView view) {
			int targetId = view.getPlayer().getMp();
			for (int i = 0; i < candidates.size(); i++) {
				if (((Cell) candidates.elementAt(i)).getOrder() == targetId) {
					sendSelect((Cell) candidates.elementAt(i));
					break;
				}
			}
		}
	}

	/**
	 * Clears the arrow on every cell, records the choice in the effect layer and sends it at once,
	 * so selecting always ends this screen.
	 */
	public void select(Cell cell) {
			this.selected = cell;
			for (int j = 0; j < lowerCells.length; j++) {
				for (int k = 0; k < (lowerCells[j]).length; k++) {
					if (lowerCells[j][k] != null) {
						(lowerCells[j][k]).setHighlight(false);
					}
				}
			}
			for (int j = 0; j < upperCells.length; j++) {
				for (int k = 0; k < (upperCells[j]).length; k++) {
					if (upperCells[j][k] != null) {
						(upperCells[j][k]).setHighlight(false);
					}
				}
			}
			updateSelection(cell);
			sendSelect(cell);
			return;
		}

	@Override
	public void draw(Graphics g) {
		confirmButton.draw(g);
	}

	@Override
	public void release(int touchX, int touchY) {
		if (!inputLocked) {
			if (this.game.getStateBar().isLocked()) {
				this.game.getStateBar().setLocked(false);
			} else if (!this.game.getStateBar().hitsList(touchX, touchY)) {
				this.game.getUnitSelector().release(touchX, touchY);
				if (confirmButton.isActive() && confirmButton.contains(touchX, touchY)) {
					confirmButton.activate();
				} else if (this.game.getCommandMenu().isActive() && this.game.getCommandMenu().contains(touchX, touchY)) {
					this.game.getCommandMenu().activate();
					// With autoBattleMode equal to 1, activating the command menu also clears the
					// countdown and closes this screen.
					if (SceneTransition.autoBattleMode == 1) {
						this.game.clearCountdown();
						GameMain.pushScreen((Component) null);
					}
				} else if (TeamScreen.toolbarButton.isInside(touchX, touchY)) {
					TeamScreen.toolbarButton.release(touchX, touchY);
				} else if (tryMultiSelect(touchX, touchY)) {
					if (this.game.getStateBar().isHidden()) {
						this.game.getStateBar().release(touchX, touchY);
					}
				} else if (this.game.getStateBar().isHidden()
						&& stageInfo.getRarity() == 41
						&& SkillSlotTable.getSkillSlotCount(stageInfo.getLevel()) == 5) {
					this.game.getStateBar().release(touchX, touchY);
				} else {
					// Every candidate whose unit passes the hit test is selected in turn. Because
					// each select sends and locks input, overlapping hits have already been
					// diverted to tryMultiSelect above.
					for (int i = 0; i < candidates.size(); i++) {
						Cell cell = (Cell) candidates.elementAt(i);
						if (cell.getPiece().hitTest(touchX, touchY, this.game.battleState.offsetX, this.game.battleState.offsetY, ysj.main.ScreenConfig.scaleX, ysj.main.ScreenConfig.scaleY)) {
							select(cell);
						}
					}
				}
				// Whatever branch ran, the temporary press states are reset here, so a pressed
				// button that was released elsewhere does not stay enabled.
				confirmButton.setEnabled(false);
				this.game.getCommandMenu().setEnabled(false);
				this.game.getStateBar().setHidden(false);
				TeamScreen.toolbarButton.release(touchX, touchY);
			}
		}
	}

	@Override
	public void init() {
		candidates = new Vector();
		playerData = (BattleUnit) game.units.get(BattleScene.player.getName());
		confirmButton = new ConfirmButton(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 195, 10);
		// Reflection builds a 2×10 array of Cell for each grid, with every entry starting as null.
		this.upperCells = (Cell[][]) Array.newInstance(Cell.class, new int[]{2, 10});
		this.lowerCells = (Cell[][]) Array.newInstance(Cell.class, new int[]{2, 10});
        placeCells();
        loadCandidates();
        collectCells();
		autoSelectFirst();
		game.getUnitSelector().setListener(new CellClickListener());
	}

	/**
	 * Rarity 1 takes the unfinished units in the lower grid. Rarity 41 depends on the skill-slot
	 * count. With 4 it takes unfinished lower units, and with 5 unfinished upper units. With 7 it
	 * takes unfinished lower units except the player's own unit. With 8 it takes every lower unit,
	 * including finished ones, except the player's. Any other combination returns an empty vector.
	 */
	public Vector getCellsFor(int rarity, int skillSlots) {
		Vector cells = new Vector();
        switch(rarity) {
        case 1:
            for (int j = 0; j < lowerCells.length; j++) {
                for (int k = 0; k < (lowerCells[j]).length; k++) {
                    if (lowerCells[j][k] != null && !lowerCells[j][k].getPiece().isFinished()) {
                        cells.addElement(lowerCells[j][k]);
                    }
                }
            }
            break;
        case 41:
            switch(skillSlots) {
            case 4:
                for (int j = 0; j < lowerCells.length; j++) {
                    for (int k = 0; k < (lowerCells[j]).length; k++) {
                        if (lowerCells[j][k] != null && !lowerCells[j][k].getPiece().isFinished()) {
                            cells.addElement(lowerCells[j][k]);
                        }
                    }
                }
                break;
            case 5:
                for (int j = 0; j < upperCells.length; j++) {
                    for (int k = 0; k < (upperCells[j]).length; k++) {
                        if (upperCells[j][k] != null && !upperCells[j][k].getPiece().isFinished()) {
                            cells.addElement(upperCells[j][k]);
                        }
                    }
                }
                break;
            case 7:
                for (int j = 0; j < lowerCells.length; j++) {
                    for (int k = 0; k < (lowerCells[j]).length; k++) {
                        if (lowerCells[j][k] != null && !lowerCells[j][k].getPiece().isFinished()) {
                            if (lowerCells[j][k].getPiece().getMp() != playerData.getMp()) {
                                cells.addElement(lowerCells[j][k]);
                            }
                        }
                    }
                }
                break;
            case 8:
                for (int j = 0; j < lowerCells.length; j++) {
                    for (int k = 0; k < (lowerCells[j]).length; k++) {
                        if (lowerCells[j][k] != null) {
                            if (lowerCells[j][k].getPiece().getMp() != playerData.getMp()) {
                                cells.addElement(lowerCells[j][k]);
                            }
                        }
                    }
                }
            }
            break;
        }

		return cells;
	}

	/**
	 * Wraps one battle unit for this screen. It holds a shadow effect drawn behind the unit while
	 * the unit is a candidate, and an arrow effect drawn in front while it is highlighted.
	 */
	private class Cell implements LabItem {
		private BattleUnit piece;
		private Effect hoverEffect;
		private Effect clickEffect;
		private boolean highlighted;

		public Cell(BattleUnit piece) {
			this.piece = piece;
			this.hoverEffect = new ShadowEffect();
			this.clickEffect = new SelectArrow();
		}

		public BattleUnit getPiece() {
			return this.piece;
		}

		/**
		 * Adds or removes the arrow on the unit's renderer. The highlighted flag is stored, but
		 * only this method reads it.
		 */
		public void setHighlight(boolean highlight) {
			this.highlighted = highlight;
			if (this.highlighted) {
				this.piece.renderer.addFront(this.clickEffect);
			} else {
				this.piece.renderer.removeFront(this.clickEffect);
			}
		}

		@Override
		public void setEnabled(boolean enabled) {
		}

		/**
		 * The shadow effect is added to the renderer's back layer, so it is drawn behind the unit.
		 */
		public void attach() {
			this.piece.renderer.addBack(this.hoverEffect);
		}

		public void detach() {
			this.piece.renderer.removeBack(this.hoverEffect);
		}

		@Override
		public int getX() {
			return this.piece.getTileX();
		}

		@Override
		public int getY() {
			return this.piece.getTileY();
		}

		@Override
		public int getOrder() {
			return this.piece.getMp();
		}
	}

	@Override
	public void select(int index) {
		for (int i = 0; i < candidates.size(); i++) {
			Cell cell = (Cell) candidates.elementAt(i);
			if (cell.getPiece().getMp() == index) {
				select(cell);
				break;
			}
		}
	}

	@Override
	public void reset() {
		GameMain.pushScreen((Component) null);
	}

	@Override
	public boolean isDone() {
		return false;
	}
}
