package game.autobattle;

import app.map.BattleScene;
import app.map.GameMap;
import game.Controller;

import java.io.IOException;

/**
 * Issues single player steps, sending a command for each before queuing it locally.
 */
public class StepMover {

	private GameMap map;
    private Controller view;
    
    public StepMover(final GameMap mapRef, final Controller browser) {
        this.map = mapRef;
        this.view = browser;
    }
    
    private void refresh() {
        this.map.centerView();
        this.map.setOffset(BattleScene.gameState.getViewX(), BattleScene.gameState.getViewY());
        // The sprite set is rebuilt only when the view offset settles at zero.
        if (this.map.offsetX == 0 && this.map.offsetY == 0) {
        	BattleScene.mapRenderer.clearSprites();
        	BattleScene.mapRenderer.populate(this.view.user.tileY, this.view.user.tileX, this.view.user.lastDir, this.map.game.getInfo(), this.map.getObjects().elements(), this.view.getTerrainEffects());
        }
    }
    
    /**
     * Returns false only when status flags block moving; moves ruled out by the edge or by motion
     * still return true.
     */
    public boolean moveLeft() {
        if (BattleScene.gameState.tileY > 0 && BattleScene.gameState.isStationary()) {
            if (BattleScene.gameState.statusFlags > 0) {
            	return false;
            }
            final int[] array = { BattleScene.gameState.tileY - 1, BattleScene.gameState.tileX, 4 };
            try {
                // The command value equals the direction code of the step.
                app.game4.GameMain.screenFont.sendCommandWithValue((byte)25, (byte)4);
            }catch (IOException ex) {
                ex.printStackTrace();
            }
            BattleScene.gameState.pathQueue.addElement(array);
            // With no groups set, the step uses setMoveTarget with a fresh speed; otherwise
            // startMove.
            if (BattleScene.gameState.roomGroup == null && BattleScene.gameState.secondaryGroup == null) {
            	BattleScene.gameState.setMoveTarget(array[0], array[1], array[2], BattleScene.gameState.resetSpeed());
            }
            else {
            	BattleScene.gameState.startMove(array[0], array[1], array[2]);
            }
            this.refresh();
        }
        return true;
    }
    
    public boolean moveRight() {
        if (BattleScene.gameState.tileY < this.map.mapHeight - 1 && BattleScene.gameState.isStationary()) {
            if (BattleScene.gameState.statusFlags > 0) {
            	return false;
            }
            final int[] array = { BattleScene.gameState.tileY + 1, BattleScene.gameState.tileX, 1 };
            try {
                app.game4.GameMain.screenFont.sendCommandWithValue((byte)25, (byte)1);
            }catch (IOException ex) {
                ex.printStackTrace();
            }
            BattleScene.gameState.pathQueue.addElement(array);
            if (BattleScene.gameState.roomGroup == null && BattleScene.gameState.secondaryGroup == null) {
            	BattleScene.gameState.setMoveTarget(array[0], array[1], array[2], BattleScene.gameState.resetSpeed());
            }
            else {
            	BattleScene.gameState.startMove(array[0], array[1], array[2]);
            }
            this.refresh();
        }
        return true;
    }
    
    public boolean moveUp() {
        if (BattleScene.gameState.tileX > 0 && BattleScene.gameState.isStationary()) {
            if (BattleScene.gameState.statusFlags > 0) {
            	return false;
            }
            final int[] array = { BattleScene.gameState.tileY, BattleScene.gameState.tileX - 1, 2 };
            try {
                app.game4.GameMain.screenFont.sendCommandWithValue((byte)25, (byte)2);
            }catch (IOException ex) {
                ex.printStackTrace();
            }
            BattleScene.gameState.pathQueue.addElement(array);
            if (BattleScene.gameState.roomGroup == null && BattleScene.gameState.secondaryGroup == null) {
            	BattleScene.gameState.setMoveTarget(array[0], array[1], array[2], BattleScene.gameState.resetSpeed());
            }
            else {
            	BattleScene.gameState.startMove(array[0], array[1], array[2]);
            }
            this.refresh();
        }
        return true;
    }
    
    public boolean moveDown() {
        if (BattleScene.gameState.tileX < this.map.mapWidth - 1 && BattleScene.gameState.isStationary()) {
            if (BattleScene.gameState.statusFlags > 0) {
            	return false;
            }
            // Only this direction checks the destination cell layer for blocking before moving.
            if (!BattleScene.gameState.isBlocked(this.map.getCellLayer(BattleScene.gameState.tileY - this.map.getStartRow(), BattleScene.gameState.tileX - this.map.getStartCol() + 1))) {
                final int[] array = { BattleScene.gameState.tileY, BattleScene.gameState.tileX + 1, 3 };
                try {
                    app.game4.GameMain.screenFont.sendCommandWithValue((byte)25, (byte)3);
                }catch (IOException ex) {
                    ex.printStackTrace();
                }
                BattleScene.gameState.pathQueue.addElement(array);
                if (BattleScene.gameState.roomGroup == null && BattleScene.gameState.secondaryGroup == null) {
                	BattleScene.gameState.setMoveTarget(array[0], array[1], array[2], BattleScene.gameState.resetSpeed());
                }
                else {
                	BattleScene.gameState.startMove(array[0], array[1], array[2]);
                }
                this.refresh();
            }
        }
        return true;
    }
    
    public boolean isReady() {
        return this.view.canAct();
    }
}
