/*
 * Menu entry for one player in the roster list; it draws a PlayerCard that shifts 2 px right and
 * down while selected. A press on the selected card narrows the shared list to this player and
 * then acts on the scene in one of three ways. With no walker, it enables typing on the matching
 * room user and sends command 28 with getMp encoded. With a walker but no player controller, it
 * turns toward and messages an adjacent user. Otherwise it hands the user to the walker and
 * computes a path. Every branch that does not throw then calls pushScreen(null).
 */
package af.roster;

import app.data.RoleData;
import app.engine.Component;
import app.game4.GameMain;
import app.map.BattleScene;
import app.move.AutoWalker;
import ui.menu.MenuItem;
import app.sprite.Sprite;
import game.battle.RoomUser;
import game.battle.SceneController;
import io.data.ExtendedDataOutput;

import javax.graphics.Graphics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PlayerCell
extends Sprite
implements MenuItem {
    /**
     * A plain integer stored and returned for the MenuItem step accessors.
     */
    private int value;
    private RoleData player;
    private Vector list;
    private AutoWalker owner;
    private PlayerCard panel;
    private boolean selected;

    public PlayerCell(Vector vector, RoleData roleData, int x, int y, int anchor, AutoWalker autoWalker) {
        this.player = roleData;
        this.list = vector;
        this.owner = autoWalker;
        this.panel = new PlayerCard(roleData);
        this.setRect(x, y, this.panel.getWidth(), this.panel.getHeight(), anchor);
    }

    @Override
    public void draw(Graphics g) {
        if (this.selected) {
            this.panel.place(this.getPosX() + 2, this.getPosY() + 2, 3);
        } else {
            this.panel.place(this.getPosX(), this.getPosY(), 3);
        }
        this.panel.draw(g);
    }

    @Override
    public void onDetach() {
        if (this.panel != null) {
            this.panel.dispose();
        }
    }

    @Override
    public void setStep(int value) {
        this.value = value;
    }

    @Override
    public int getStep() {
        return this.value;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isOver(int x, int y) {
        return this.panel.isInside(x, y);
    }

    /**
     * Sends command 20 with a direction byte; an I/O failure is printed and otherwise ignored.
     */
    private void sendAction(byte action) {
        try {
            GameMain.screenFont.sendCommandWithValue((byte) 20, action);
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /**
     * Parameters are in (y, x) order. The player turns only along a shared column or row. In the
     * same column, a lower player y gives state and action 1 with stance 8, and a higher one gives
     * 4 with stance 5. In the same row, a lower player x gives 3 with stance 2, and a higher one
     * gives 2 with stance 7. Diagonal or identical positions do nothing.
     */
    public void moveTo(int targetY, int targetX, RoomUser roomUser) {
        if (BattleScene.player.tileX == targetX && BattleScene.player.tileY == targetY) {
            return;
        }
        if (BattleScene.player.tileX == targetX) {
            if (BattleScene.player.tileY < targetY) {
                BattleScene.player.setState((byte) 1);
                roomUser.setStance(8);
                this.sendAction((byte)1);
            } else {
                BattleScene.player.setState((byte) 4);
                roomUser.setStance(5);
                this.sendAction((byte)4);
            }
        } else if (BattleScene.player.tileY == targetY) {
            if (BattleScene.player.tileX < targetX) {
                BattleScene.player.setState((byte) 3);
                roomUser.setStance(2);
                this.sendAction((byte)3);
            } else {
                BattleScene.player.setState((byte) 2);
                roomUser.setStance(7);
                this.sendAction((byte)2);
            }
        }
    }

    /**
     * Writes value with writeInt into a fresh buffer and returns its bytes; an exception is
     * swallowed, leaving whatever was written so far.
     */
    private byte[] encodeInt(int value) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        try {
            extendedDataOutput.writeInt(value);
        }
        catch (Exception exception) {
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return bytes;
    }

    @Override
    public boolean isPressedAt(int x, int y) {
        boolean handled = false;
        // Unselected cells ignore presses and return false.
        if (this.selected) {
            boolean contained = this.panel.isInside(x, y);
            try {
                if (!contained) {
                    return handled;
                }
                // The vector is shared with the list panel and every other cell, so all of them
                // see only this player afterwards.
                this.list.removeAllElements();
                this.list.addElement(this.player);
                if (this.owner == null) {
                    // Entities are keyed by the decimal string of getMp.
                    if (SceneController.entities.containsKey(String.valueOf(this.player.getMp()))) {
                        ((RoomUser)SceneController.entities.get(String.valueOf(this.player.getMp()))).enableTyping();
                        BattleScene.player.setEnabled(false);
                    }
                    GameMain.screenFont.sendCommandWithData((byte) 28, this.encodeInt(this.player.getMp()));
                } else if (BattleScene.player.controller == null) {
                    if (SceneController.entities.containsKey(String.valueOf(this.player.getMp()))) {
                        RoomUser roomUser = (RoomUser)SceneController.entities.get(String.valueOf(this.player.getMp()));
                        int dx = Math.abs(BattleScene.player.tileX - roomUser.tileX);
                        // Acts only at a Manhattan distance of 1, for example a player at (3,4)
                        // and a user at (3,5).
                        if (dx + Math.abs(BattleScene.player.tileY - roomUser.tileY) == 1) {
                            // getLeft is passed as the target y and getTop as the target x,
                            // matching moveTo's (y, x) order.
                            this.moveTo(((RoomUser)this.player).getLeft(), ((RoomUser)this.player).getTop(), (RoomUser)this.player);
                            GameMain.screenFont.sendCommandWithData((byte) 28, this.encodeInt(this.player.getMp()));
                        }
                    }
                } else if (SceneController.entities.containsKey(String.valueOf(this.player.getMp()))) {
                    // Element 0 is this player after the narrowing above.
                    this.owner.setPendingAction((RoomUser)this.list.elementAt(0));
                    this.owner.computePath();
                }
                // Reached even when no adjacent user was found, so the list still closes.
                GameMain.pushScreen((Component) null);
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
            // true after any press inside a selected cell, including one whose I/O error was
            // caught.
            handled = true;
        }
        return handled;
    }
}
