/*
 * Lets the player pick a target unit for a battle action and sends the choice as a command packet.
 * init places the units from the context's cache into two 2x10 grids by formation position, picks
 * the eligible slots according to the screen's level, marks them with a shadow, and may send at
 * once when the choice is forced. Taps on a unit, on the state bar list, on the unit selector or
 * in the overlap menu all end in sendAction. sendAction builds a packet whose layout depends on
 * the screen number, sends it with command byte 111 and sets actionDone, which makes press and
 * release ignore further input. The confirm button hands control back to whichever screen opened
 * this one and pops it.
 */
package app.battle5;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle.turn.TurnListener;
import app.battle.turn.TurnPanel;
import app.battle3.SceneTransition;
import app.data.GameContext;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.ui.listener3.SelectionListener;
import app.ui.team.TeamScreen;
import game.BattleUnit;
import game.battle.action.BackButton;
import game.battle.action.BattleHandler;
import game.battle.action.LabItem;
import game.ui.hud.PlayerView;
import app.effect.anim.Effect;
import app.effect.anim.SelectArrow;
import app.effect.anim.ShadowEffect;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import game.Camera;

public class BattleSelectScreen extends Component
    implements TurnListener, BattleHandler {
    /**
     * Indexed [row][column], two rows of ten, filled by fillSlots; only columns 0 to 4 ever
     * receive units, and empty positions stay null.
     */
    private UnitSlot[][] ownSlots;
    private UnitSlot[][] otherSlots;
    /**
     * Every non-null slot, with the other side first and then the own side, built once by
     * buildSlotList.
     */
    private Vector slotList;
    /**
     * The player's own unit, looked up in the context cache by player name in init; its facing
     * orients the grids and its getMp value keeps it out of several target sets.
     */
    private BattleUnit selfUnit;
    private Vector selectable;         // Currently selectable unit slots
    private UnitSlot chosen;           // Player's selected target
    private ConfirmButton confirmButton;
    private boolean pendingCommand;    // True when the action is sent for the own unit on the next paint
    private boolean actionDone;        // True once the action has been sent
    /**
     * Supplies the screen number, rank and level that drive target selection and packet layout,
     * plus the unit cache; it is reset after a send and released in onRemoved.
     */
    private GameContext battleState;
    private SceneTransition game;
    private SkillMenuScreen tactic;    // Non-null when opened from the skill menu
    private BattleScene commandPanel;  // Non-null when opened from a battle scene
	boolean noTargets;                 // True when no valid targets are available for the selected action

    /**
     * Each constructor registers this screen as an overlay at once; onRemoved undoes it. Which of
     * tactic or commandPanel is set decides where ConfirmButton.activate returns control and
     * whether a single target is sent without a tap.
     */
    public BattleSelectScreen(SceneTransition gameRef,
                              GameContext context) {
        this.battleState = context;
        this.game = gameRef;
        gameRef.addOverlay(this);
    }

    public BattleSelectScreen(SceneTransition gameRef,
                              SkillMenuScreen skillMenu,
                              GameContext context) {
        this.battleState = context;
        this.tactic = skillMenu;
        this.game = gameRef;
        gameRef.addOverlay(this);
    }

    public BattleSelectScreen(SceneTransition gameRef,
                              BattleScene battleScene,
                              GameContext context) {
        this.battleState = context;
        this.commandPanel = battleScene;
        this.game = gameRef;
        gameRef.addOverlay(this);
    }

    
    /**
     * Moves the selection marker only when there is none or it sits on a unit with a different
     * order, so tapping the already marked unit does not re-place it.
     */
    private void updateSelection(UnitSlot slot) {
        if (this.game.getEffectLayer().find("SelectObjectScreen") == null) {
            this.game.getEffectLayer().putForSlot("SelectObjectScreen", slot);
        } else if (this.game.getEffectLayer()
                                   .find("SelectObjectScreen").getOrder() != slot
                                                                                   .getOrder()) {
            this.game.getEffectLayer().putForSlot("SelectObjectScreen", slot);
        }
    }

    /**
     * Unlike updateSelection, this always places the marker on the slot before sending.
     */
    private void sendAction(UnitSlot slot) {
        this.game.getEffectLayer().putForSlot("SelectObjectScreen", slot);

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            byte[] packetData;

            // The screen number picks the layout. Number 15 sends that one byte, and number 31
            // adds the slot unit's getMp as an int. Any other number sends number, rank, that int
            // and a kind byte, which is the skill menu's selected kind or 0 when the screen was
            // not opened from it. For example, number 20, rank 3, a unit whose getMp is 42 and a
            // battle-scene opener give the byte 20, the byte 3, the int 42 and the byte 0.
            switch (battleState.getScreen().getNumber()) {
            case 15:
            	  dataOut.writeByte(15);
                packetData = buffer.toByteArray();
                break;
            case 31:
                dataOut.writeByte(31);
                dataOut.writeInt(slot.getUnit().getMp());
                packetData = buffer.toByteArray();
                break;
            default:
                dataOut.writeByte(battleState.getScreen().getNumber());
                dataOut.writeByte(battleState.getScreen().getRank());
                dataOut.writeInt(slot.getUnit().getMp());
                dataOut.writeByte((this.tactic != null)
                    ? this.tactic.getSelectedKind() : 0);
                packetData = buffer.toByteArray();
                break;
            }

            buffer.close();
            dataOut.close();

            // The context is reset and actionDone set before the send, so later press and release
            // calls do nothing. Overlays on every slot are removed afterwards. If writing throws
            // first, nothing is sent and actionDone stays false, so input stays live.
            if (packetData != null) {
                battleState.reset();
                this.actionDone = true;
                this.game.clearCountdown();
                GameMain.screenFont.sendCommandWithData((byte) 111, packetData);
                clearSlotStates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Builds a list of UnitSlots eligible for selection based on the given kind/slotMode.
     * The mode determines which slots and which unit states are valid targets.
     */
    private Vector collectSlots(int kind) {
        Vector result = new Vector();
        int i;
        int j;

        // The level of the current screen is passed in as kind; any value without a case returns
        // an empty vector.
        switch (kind) {
        case 1: // Per column row 1 first, else row 0; every row for color index 4-6
            // With color index 4, 5 or 6 the unit may target any unfinished own unit; any other
            // color index gets only one unit per column.
            switch (selfUnit.getColorIndex()) {
                case 4:
                case 5:
                case 6:

                    for (i = 0; i < this.ownSlots.length; i++) {
                            for (j = 0; j < this.ownSlots[i].length; j++) {
		                            if ((this.ownSlots[i][j] != null) &&
		                            		!this.ownSlots[i][j].getUnit().isFinished()) {
		                                result.addElement(this.ownSlots[i][j]);
		                            }
		                        }
                        }

                    return result;

               default:
                  
		                    // Row 1 is checked before row 0, so each column yields at most one
		                    // slot. Row 0 counts only when row 1 is empty or its unit is finished;
		                    // e.g. an unfinished unit at ownSlots[1][2] hides the one at
		                    // ownSlots[0][2].
		                    for (j = 0; j < this.ownSlots[1].length; j++) {
		                        new StringBuffer();

		                        if ((this.ownSlots[1][j] != null) &&
		                        		!this.ownSlots[1][j].getUnit().isFinished()) {
		                            result.addElement(this.ownSlots[1][j]);
		                        } else if ((this.ownSlots[0][j] != null) &&
		                        		!this.ownSlots[0][j].getUnit().isFinished()) {
		                            result.addElement(this.ownSlots[0][j]);
		                        }
		                        
		                    }
		
		            return result;
              
            }
        case 2: // Per column row 1 first, else row 0
            for (j = 0; j < this.ownSlots[1].length; j++) {
                if ((this.ownSlots[1][j] != null) &&
                		!this.ownSlots[1][j].getUnit().isFinished()) {
                    result.addElement(this.ownSlots[1][j]);
                } else if ((this.ownSlots[0][j] != null) &&
                		!this.ownSlots[0][j].getUnit().isFinished()) {
                    result.addElement(this.ownSlots[0][j]);
                }
            }

            break;

        case 3: // Acts on the own unit; sent on the next paint
            // The vector stays empty, so checkSelectable takes its no-target branch as well; draw
            // handles the pending send before it looks at noTargets.
            this.pendingCommand = true;

            break;

        case 4: // Unfinished units in otherSlots
            for (i = 0; i < this.otherSlots.length; i++) {
                for (j = 0; j < this.otherSlots[i].length; j++) {
                    if ((this.otherSlots[i][j] != null) &&
                    		!this.otherSlots[i][j].getUnit().isFinished()) {
                        result.addElement(this.otherSlots[i][j]);
                    }
                }
            }

            break;

        case 5: // Unfinished units in ownSlots

            for (i = 0; i < this.ownSlots.length; i++) {
                for (j = 0; j < this.ownSlots[i].length; j++) {
                    if ((this.ownSlots[i][j] != null) &&
                    		!this.ownSlots[i][j].getUnit().isFinished()) {
                        result.addElement(this.ownSlots[i][j]);
                    }
                }
            }

            break;

        case 6: // Finished units in otherSlots

            for (i = 0; i < this.otherSlots.length; i++) {
                for (j = 0; j < this.otherSlots[i].length; j++) {
	                if ((this.otherSlots[i][j] != null) &&
	                		this.otherSlots[i][j].getUnit().isFinished()) {
	                    result.addElement(this.otherSlots[i][j]);
	                }
                }
            }

            break;

        case 7: // Unfinished units in otherSlots, not matching the own unit

            for (i = 0; i < this.otherSlots.length; i++) {
                for (j = 0; j < this.otherSlots[i].length; j++) {
                    // Units are compared with the own unit by getMp, so the own unit is left out
                    // even if it sits in otherSlots.
                    if ((this.otherSlots[i][j] != null) &&
                    		!this.otherSlots[i][j].getUnit().isFinished() &&
                        (this.otherSlots[i][j].getUnit().getMp() != selfUnit.getMp())) {
                        result.addElement(this.otherSlots[i][j]);
                    }
                }
            }

            break;

        case 8: // Units in otherSlots not matching the own unit

            for (i = 0; i < this.otherSlots.length; i++) {
                for (j = 0; j < this.otherSlots[i].length; j++) {
                    // Finished units are kept here; only the getMp match with the own unit is
                    // filtered.
                    if ((this.otherSlots[i][j] != null) &&
                        (this.otherSlots[i][j].getUnit().getMp() != selfUnit.getMp())) {
                        result.addElement(this.otherSlots[i][j]);
                    }
                }
            }

            break;

        case 9:
	
	            // Own side first, then the other side, both limited to unfinished units.
	            for (i = 0; i < this.ownSlots.length; i++) {
	                for (j = 0; j < this.ownSlots[i].length; j++) {
	                    if ((this.ownSlots[i][j] != null) &&
	                    		!this.ownSlots[i][j].getUnit().isFinished()) {
	                        result.addElement(this.ownSlots[i][j]);
	                    }
	                }
	            }
	
	            for (i = 0; i < this.otherSlots.length; i++) {
	                for (j = 0; j < this.otherSlots[i].length; j++) {
	                    if ((this.otherSlots[i][j] != null) &&
	                    		!this.otherSlots[i][j].getUnit().isFinished()) {
	                        result.addElement(this.otherSlots[i][j]);
	                    }
	                }
	            }

            break;

        case 10:
        	
	            // Every own slot is taken whether its unit is finished or not, while the other
	            // side is filtered only by the getMp match with the own unit.
	            for (i = 0; i < this.ownSlots.length; i++) {
	                for (j = 0; j < this.ownSlots[i].length; j++) {
	                    if (this.ownSlots[i][j] != null) {
	                        result.addElement(this.ownSlots[i][j]);
	                    }
	                }
	            }
	
	            for (i = 0; i < this.otherSlots.length; i++) {
	                for (j = 0; j < this.otherSlots[i].length; j++) {
	                    if ((this.otherSlots[i][j] != null) &&
	                        (this.otherSlots[i][j].getUnit().getMp() != selfUnit.getMp())) {
	                        result.addElement(this.otherSlots[i][j]);
	                    }
	                }
	            }
          

            break;

        case 11: // Unfinished units of both sides, otherSlots without those matching the own unit
        	
	            for (i = 0; i < this.ownSlots.length; i++) {
	                for (j = 0; j < this.ownSlots[i].length; j++) {
	                    if ((this.ownSlots[i][j] != null) &&
	                    		!this.ownSlots[i][j].getUnit().isFinished()) {
	                        result.addElement(this.ownSlots[i][j]);
	                    }
	                }
	            }
	
	            for (i = 0; i < this.otherSlots.length; i++) {
	                for (j = 0; j < this.otherSlots[i].length; j++) {
	                    if ((this.otherSlots[i][j] != null) &&
	                        (this.otherSlots[i][j].getUnit().getMp() != selfUnit.getMp()) &&
	                        	!this.otherSlots[i][j].getUnit().isFinished()) {
	                        result.addElement(this.otherSlots[i][j]);
	                    }
	                }
	            }
           
            break;
        }

        return result;
    }


    /**
     * Collects every eligible unit under the point. When two or more overlap, it pushes a
     * TurnPanel listing them, with this screen as listener, and returns true. A single hit returns
     * false so release falls through to its direct hit loop, which therefore matches at most one
     * slot.
     */
    private boolean openOverlapMenu(int x, int y) {
        boolean menuShown = false;
        Vector stackedUnits = null;

        for (int i = 0; i < selectable.size(); i++) {
            UnitSlot slot = (UnitSlot) selectable.elementAt(i);

            if (slot.getUnit().hitTest(x, y,
                        this.game.battleState.offsetX,
                        this.game.battleState.offsetY,
                        ysj.main.ScreenConfig.scaleX, ysj.main.ScreenConfig.scaleY)) {
                if (stackedUnits == null) {
                    stackedUnits = new Vector();
                }

                stackedUnits.addElement(slot.getUnit());
            }
        }

        if ((stackedUnits != null) && (stackedUnits.size() > 1)) {
            TurnPanel turnPanel = new TurnPanel(stackedUnits, this.game, this);
            GameMain.pushScreen(turnPanel);
            menuShown = true;
        }

        return menuShown;
    }

    /**
     * Strips both the front arrow and the back shadow from every slot on both sides. It runs after
     * a send and on removal, so no overlay stays on a unit renderer.
     */
    private void clearSlotStates() {
        for (int i = 0; i < this.otherSlots.length; i++) {
            for (int j = 0; j < this.otherSlots[i].length; j++) {
                if (this.otherSlots[i][j] != null) {
                    this.otherSlots[i][j].setHighlighted(false);
                    this.otherSlots[i][j].unregisterListener();
                }
            }
        }

        for (int i = 0; i < this.ownSlots.length; i++) {
            for (int j = 0; j < this.ownSlots[i].length; j++) {
                if (this.ownSlots[i][j] != null) {
                    this.ownSlots[i][j].setHighlighted(false);
                    this.ownSlots[i][j].unregisterListener();
                }
            }
        }
    }

    /**
     * Called from init right after refreshSelectable. A single target is sent at once only when a
     * battle scene opened the screen. Screen number 0x3D sends the first of several targets, but
     * only when no skill menu opened the screen.
     */
    private void checkSelectable() {
        if (!this.selectable.isEmpty()) {
            if (this.selectable.size() == 1) {
               
                if (this.commandPanel != null) {
                    sendAction((UnitSlot) this.selectable.firstElement());
                }
            } else if (this.tactic != null) {
            	
                if (this.tactic.getSelectedKind() == 2) {
                  
                }
            }else if(this.battleState != null && this.battleState.getScreen().getNumber() == 0x3D) {
            	
            	sendAction((UnitSlot) this.selectable.firstElement());
            }
        } else {
            // Consumed by the next draw, which activates the confirm button and so closes this
            // screen at once.
            this.noTargets = true;

            // Screen number 11 gets no notice; every other number broadcasts the
            // no-selectable-character message.
            if (this.battleState.getScreen().getNumber() != 0x0b) { //11
                Fonts.broadcastMessage("没有可选择的人物！", 0);
            }
        }
    }

    private void buildSlotList() {
        this.slotList = new Vector();
        int i;
        int j;

        for (i = 0; i < this.otherSlots.length; i++) {
            for (j = 0; j < this.otherSlots[i].length; j++) {
                if (this.otherSlots[i][j] != null) {
                    this.slotList.addElement(this.otherSlots[i][j]);
                }
            }
        }

        for (i = 0; i < this.ownSlots.length; i++) {
            for (j = 0; j < this.ownSlots[i].length; j++) {
                if (this.ownSlots[i][j] != null) {
                    this.slotList.addElement(this.ownSlots[i][j]);
                }
            }
        }
    }

    /**
     * Recomputes the eligible slots and gives each a shadow. It first records the order of the
     * marked unit, or -1 when there is no marker. Then it re-places the marker on the new slot
     * object whose order matches, so the marker follows the same unit.
     */
    private void refreshSelectable() {
    	
        int selectedOrder = (this.game.getEffectLayer()
                                      .find("SelectObjectScreen") != null)
            ? this.game.getEffectLayer().find("SelectObjectScreen").getOrder()
            : -1;
       
        this.selectable = collectSlots(battleState.getScreen().getLevel());

       
        int i;

        for (i = 0; i < this.selectable.size(); i++) {
            ((BattleSelectScreen.UnitSlot) this.selectable.elementAt(i)).registerListener();

            if (selectedOrder == ((BattleSelectScreen.UnitSlot) this.selectable.elementAt(
                        i)).getOrder()) {
                this.game.getEffectLayer()
                         .putForSlot("SelectObjectScreen",
                    (BattleSelectScreen.UnitSlot) this.selectable.elementAt(i));
            }
        }
    }

    /**
     * getFormationSlot gives a position from 1 to 20. Within each block of ten, the column is the offset
     * divided by two. Positions 1 to 10 put odd values in row 0 and even values in row 1, so 7
     * maps to row 0, column 3. Positions 11 to 20 flip this, so 15 maps to row 1, column 2. Values
     * outside 1 to 20 are ignored. A later unit with the same position overwrites the earlier one.
     * Only columns 0 to 4 of the ten are ever filled.
     */
    private void fillSlots() {
    	
        // The grids are freshly allocated by init, so only positions present in the cache get a
        // slot.
        Enumeration cacheEnum = battleState.getCache().elements();

        // The own unit's facing decides which half of the positions fills which grid. With facing
        // 0, positions 1 to 10 fill otherSlots and 11 to 20 fill ownSlots; with any other facing
        // the halves swap. The row and column rules stay the same.
        if (this.selfUnit.getFacing() == 0) {
            while (cacheEnum.hasMoreElements()) {
                BattleUnit unit = (BattleUnit) cacheEnum.nextElement();

                switch (unit.getFormationSlot()) {
                case 1:
                    this.otherSlots[0][0] = new UnitSlot(unit);

                    break;

                case 2:
                    this.otherSlots[1][0] = new UnitSlot(unit);

                    break;

                case 3:
                    this.otherSlots[0][1] = new UnitSlot(unit);

                    break;

                case 4:
                    this.otherSlots[1][1] = new UnitSlot(unit);

                    break;

                case 5:
                    this.otherSlots[0][2] = new UnitSlot(unit);

                    break;

                case 6:
                    this.otherSlots[1][2] = new UnitSlot(unit);

                    break;

                case 7:
                    this.otherSlots[0][3] = new UnitSlot(unit);

                    break;

                case 8:
                    this.otherSlots[1][3] = new UnitSlot(unit);

                    break;

                case 9:
                    this.otherSlots[0][4] = new UnitSlot(unit);

                    break;

                case 10:
                    this.otherSlots[1][4] = new UnitSlot(unit);

                    break;

                case 11:
                    this.ownSlots[1][0] = new UnitSlot(unit);

                    break;

                case 12:
                    this.ownSlots[0][0] = new UnitSlot(unit);

                    break;

                case 13:
                    this.ownSlots[1][1] = new UnitSlot(unit);

                    break;

                case 14:
                    this.ownSlots[0][1] = new UnitSlot(unit);

                    break;

                case 15:
                    this.ownSlots[1][2] = new UnitSlot(unit);

                    break;

                case 16:
                    this.ownSlots[0][2] = new UnitSlot(unit);

                    break;

                case 17:
                    this.ownSlots[1][3] = new UnitSlot(unit);

                    break;

                case 18:
                    this.ownSlots[0][3] = new UnitSlot(unit);

                    break;

                case 19:
                    this.ownSlots[1][4] = new UnitSlot(unit);

                    break;

                case 20:
                    this.ownSlots[0][4] = new UnitSlot(unit);

                    break;
                }
            }
        } else {
            while (cacheEnum.hasMoreElements()) {
                BattleUnit unit = (BattleUnit) cacheEnum.nextElement();

                switch (unit.getFormationSlot()) {
                case 1:
                    this.ownSlots[0][0] = new UnitSlot(unit);

                    break;

                case 2:
                    this.ownSlots[1][0] = new UnitSlot(unit);

                    break;

                case 3:
                    this.ownSlots[0][1] = new UnitSlot(unit);

                    break;

                case 4:
                    this.ownSlots[1][1] = new UnitSlot(unit);

                    break;

                case 5:
                    this.ownSlots[0][2] = new UnitSlot(unit);

                    break;

                case 6:
                    this.ownSlots[1][2] = new UnitSlot(unit);

                    break;

                case 7:
                    this.ownSlots[0][3] = new UnitSlot(unit);

                    break;

                case 8:
                    this.ownSlots[1][3] = new UnitSlot(unit);

                    break;

                case 9:
                    this.ownSlots[0][4] = new UnitSlot(unit);

                    break;

                case 10:
                    this.ownSlots[1][4] = new UnitSlot(unit);

                    break;

                case 11:
                    this.otherSlots[1][0] = new UnitSlot(unit);

                    break;

                case 12:
                    this.otherSlots[0][0] = new UnitSlot(unit);

                    break;

                case 13:
                    this.otherSlots[1][1] = new UnitSlot(unit);

                    break;

                case 14:
                    this.otherSlots[0][1] = new UnitSlot(unit);

                    break;

                case 15:
                    this.otherSlots[1][2] = new UnitSlot(unit);

                    break;

                case 16:
                    this.otherSlots[0][2] = new UnitSlot(unit);

                    break;

                case 17:
                    this.otherSlots[1][3] = new UnitSlot(unit);

                    break;

                case 18:
                    this.otherSlots[0][3] = new UnitSlot(unit);

                    break;

                case 19:
                    this.otherSlots[1][4] = new UnitSlot(unit);

                    break;

                case 20:
                    this.otherSlots[0][4] = new UnitSlot(unit);

                    break;
                }
            }
        }
    }

    /**
     * Mirrors the constructor: removes the overlays, releases the context and unregisters the
     * overlay, in that order.
     */
    @Override
    public void onRemoved() {
        clearSlotStates();
        this.battleState.release();
        this.game.removeOverlay(this);
    }

    @Override
    public void press(int x, int y) {
        if (!this.actionDone) {
            if (this.confirmButton.contains(x, y)) {
                this.confirmButton.setEnabled(true);
            } else if (!this.game.getCommandMenu().contains(x, y)) {
                if (TeamScreen.toolbarButton.isInside(x, y)) {
                    TeamScreen.toolbarButton.press(x, y);
                } else if (this.game.getStateBar().hitsToggle(x, y)) {
                    this.game.getStateBar().setLocked(true);
                } else if (this.game.getStateBar().hitsList(x, y)) {
                    this.game.getStateBar().setHidden(true);
                    this.game.getStateBar().press(x, y);
                } else if (this.game.getUnitSelector().isInside(x, y)) {
                    this.game.getUnitSelector().press(x, y);
                }
            }
        }
    }

    /**
     * Clears the arrow highlight on every slot, stores the target, moves the marker and sends at
     * once; there is no separate confirm step.
     */
    public void select(UnitSlot slot) {
        this.chosen = slot;

        for (int i = 0; i < this.otherSlots.length; i++) {
            for (int j = 0; j < this.otherSlots[i].length; j++) {
                if (this.otherSlots[i][j] != null) {
                    this.otherSlots[i][j].setHighlighted(false);
                }
            }
        }

        for (int i = 0; i < this.ownSlots.length; i++) {
            for (int j = 0; j < this.ownSlots[i].length; j++) {
                if (this.ownSlots[i][j] != null) {
                    this.ownSlots[i][j].setHighlighted(false);
                }
            }
        }

        updateSelection(slot);
        sendAction(slot);
    }

    @Override
    public void draw(Graphics g) {
        if (this.pendingCommand) {
            this.pendingCommand = false;

            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
                dataOut.writeByte(battleState.getScreen().getNumber());
                dataOut.writeByte(battleState.getScreen().getRank());
                dataOut.writeInt(this.selfUnit.getMp());
                dataOut.writeByte(0);

                byte[] packet = buffer.toByteArray();
                buffer.close();
                dataOut.close();
                this.game.clearCountdown();
                this.actionDone = true;
                GameMain.screenFont.sendCommandWithData((byte) 111, packet);
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameMain.pushScreen((Component) null);
        } else {
            // The confirm button is drawn only while input is still accepted.
            if (!this.actionDone) {
                this.confirmButton.draw(g);
            }

            if (this.noTargets) {
                this.noTargets = false;
                this.confirmButton.activate();
            }
        }
    }

    @Override
    public void release(int x, int y) {
        if (!this.actionDone) {
            // A release after a toggle press only unlocks the bar and skips all target handling.
            if (this.game.getStateBar().isLocked()) {
                this.game.getStateBar().setLocked(false);
            } else {
                // The unit selector sees every release, before the other checks run.
                this.game.getUnitSelector().release(x, y);

                if (this.confirmButton.isActive() &&
                        this.confirmButton.contains(x, y)) {
                    this.confirmButton.activate();
                } else if (this.game.getCommandMenu().isActive() &&
                        this.game.getCommandMenu().contains(x, y)) {
                    this.game.getCommandMenu().activate();

                    // In auto battle mode 1, activating the command menu also clears the countdown
                    // and closes this screen.
                    if (SceneTransition.autoBattleMode == 1) {
                        this.game.clearCountdown();
                        GameMain.pushScreen((Component) null);
                    }
                } else if (TeamScreen.toolbarButton.isInside(x, y)) {
                    TeamScreen.toolbarButton.release(x, y);
                } else if (openOverlapMenu(x, y)) {
                    if (this.game.getStateBar().isHidden()) {
                        this.game.getStateBar().release(x, y);
                    }
                } else {
                    boolean hit = false;

                    // The loop does not break, but openOverlapMenu has already taken every case
                    // with more than one hit, so at most one slot is selected here.
                    for (int i = 0; i < this.selectable.size(); i++) {
                        UnitSlot slot = (UnitSlot) this.selectable.elementAt(i);

                        if (slot.getUnit().hitTest(x, y,
                                    this.game.battleState.offsetX,
                                    this.game.battleState.offsetY,
                                    ysj.main.ScreenConfig.scaleX, ysj.main.ScreenConfig.scaleY)) {
                            select(slot);
                            hit = true;
                        }
                    }

                    if (!hit) {
                        // When no unit was hit, a release on the hidden state bar list picks its
                        // selected unit. The first eligible slot with the same getMp is sent, and
                        // the marker is moved but highlights are not cleared.
                        if (this.game.getStateBar().isHidden() &&
                                this.game.getStateBar().hitsList(x, y)) {
                            this.game.getStateBar().clearSelection();
                            this.game.getStateBar().release(x, y);

                            if (this.game.getStateBar().getSelectedUnit() != null) {
                                for (int i = 0; i < this.selectable.size();
                                        i++) {
                                    UnitSlot slot = (UnitSlot) this.selectable
                                        .elementAt(i);

                                    if (slot.unit.getMp() == this.game
                                                                         .getStateBar()
                                                                         .getSelectedUnit()
                                                                         .getMp()) {
                                        this.chosen = slot;
                                        updateSelection(slot);
                                        sendAction(this.chosen);

                                        break;
                                    }
                                }
                            }
                        }
                    } else if (this.game.getStateBar().isHidden()) {
                        this.game.getStateBar().release(x, y);
                    }
                }

                // These resets undo what press armed and run after every branch except the locked
                // one, including after a send.
                this.confirmButton.setEnabled(false);
                this.game.getCommandMenu().setEnabled(false);
                this.game.getStateBar().setHidden(false);
                TeamScreen.toolbarButton.release(x, y);
            }
        }
    }

    @Override
    public void init() {
        this.selectable = new Vector();
        this.selfUnit = (BattleUnit) battleState.getCache().get(app.map.BattleScene.player
                .getName());
        this.confirmButton = new ConfirmButton(GameCanvas.screenWidth - 10,
                GameCanvas.screenHeight - 195, 10);
        this.ownSlots = new UnitSlot[2][10];
        this.otherSlots = new UnitSlot[2][10];
        fillSlots();
        refreshSelectable();
        buildSlotList();
        checkSelectable();
        this.game.getUnitSelector().setListener(new BattleSelectScreen.UnitClickListener());
    }

    @Override
    public void select(int unitId) {
        for (int i = 0; i < this.selectable.size(); i++) {
            UnitSlot slot = (UnitSlot) this.selectable.elementAt(i);

            if (slot.getUnit().getMp() == unitId) {
                select(slot);

                break;
            }
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (!this.game.getStateBar().isLocked() &&
                this.game.getStateBar().hitsList(x, y)) {
            this.game.getStateBar().onReleased(x, y);
        }
    }

    @Override
    public void reset() {
        GameMain.pushScreen((Component) null);
    }

    @Override
    public boolean isDone() {
        return true;
    }

    /**
     * Matches the tapped view's player by getMp against slot order, which is the same value. It
     * sends directly without clearing highlights; ids outside the eligible list are ignored.
     */
    private class UnitClickListener implements SelectionListener {
        @Override
        public void onSelected(PlayerView view) {
            int targetId = view.getPlayer().getMp();

            for (int i = 0; i < BattleSelectScreen.this.selectable.size(); i++) {
                if (((BattleSelectScreen.UnitSlot) BattleSelectScreen.this.selectable
                        .elementAt(i)).getOrder() == targetId) {
                    BattleSelectScreen.this.sendAction((BattleSelectScreen.UnitSlot) BattleSelectScreen.this.selectable
                        .elementAt(i));

                    break;
                }
            }
        }
    }

    /**
     * Its activate runs on a release inside it and whenever draw finds no targets.
     */
    private class ConfirmButton extends BackButton {
        public ConfirmButton(int x, int y, int order) {
            super(x, y, order);
        }

        @Override
        public void activate() {
            // Control goes back to the battle scene if one opened this screen, else to the skill
            // menu, else to the game's own menu. After that the action menu is refreshed, a sound
            // plays and this screen is popped.
            if (commandPanel != null) {
                commandPanel.setActive(true);
            } else if (tactic != null) {
                tactic.setEnabled(true);
            } else {
                game.setMenuActive(true);
            }

            game.refreshActionMenu();
            this.setEnabled(true);
            SoundEffects.playSound((byte) 3, 1);
            GameMain.pushScreen((Component) null);
        }
    }

    /**
     * Pairs a unit with two effects: a shadow behind it while it is eligible and an arrow in front
     * while it is highlighted. Both are added to and removed from the unit's renderer.
     */
    private class UnitSlot implements LabItem {
        private Effect moveOverlay;
        private Effect attackOverlay;
        private boolean highlighted;
        private BattleUnit unit;

        public UnitSlot(BattleUnit unit) {
            this.unit = unit;
            this.moveOverlay = new ShadowEffect();
            this.attackOverlay = new SelectArrow();
        }

        public BattleUnit getUnit() {
            return this.unit;
        }

        @Override
        public void setEnabled(boolean enabled) {
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;

            if (this.highlighted) {
                this.unit.renderer.addFront(this.attackOverlay);
            } else {
                this.unit.renderer.removeFront(this.attackOverlay);
            }
        }

        public void registerListener() {
            this.unit.renderer.addBack(this.moveOverlay);
        }

        public void unregisterListener() {
            this.unit.renderer.removeBack(this.moveOverlay);
        }

        @Override
        public int getX() {
            return this.unit.getTileX();
        }

        @Override
        public int getY() {
            return this.unit.getTileY();
        }

        /**
         * Order is the unit's getMp value, the key that the marker checks, the listeners and the
         * state bar matching compare against.
         */
        @Override
        public int getOrder() {
            return this.unit.getMp();
        }
    }
}
