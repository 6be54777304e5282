/*
 * Sets a walk target and computes the path on a background thread while a hidden TextPopup is
 * pushed as the current screen. Its WalkListener callbacks do nothing, so all of its work happens
 * in start.
 */
package app.move;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import game.battle.Squad;

public class AsyncAction implements WalkListener {
    private boolean running;
    private short tileX;
    private short tileY;
    private AutoWalker board;

    public AsyncAction(Squad queue, AutoWalker board, int x, int y) {
        this.tileX = (short) x;
        this.tileY = (short) y;
        this.board = board;
    }

    private void commitTile() {
        this.board.setTarget(this.tileX, this.tileY);
        this.board.computePath();
    }

    public void start() {
        // running blocks a second start until the worker thread has committed the tile.
        if (!this.running) {
            this.running = true;
            final TextPopup animator = new TextPopup("", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 200, 80, 3);
            animator.setVisible(false);
            GameMain.pushScreen(animator);
            // commit on a worker thread while the waiting screen is shown
            (new Thread() {
                @Override
                public void run() {
                    AsyncAction.this.commitTile();
                    AsyncAction.this.running = false;
                    // The same null push that GameManager.resetScreen makes, issued once the
                    // commit is done.
                    GameMain.pushScreen((Component) null);
                }
            }).start();
        }

    }

    @Override
    public void onEvent(byte dir) {
    }

    @Override
    public void onMove(int x, int y) {
    }

    @Override
    public void onStop(int x, int y) {
    }

    @Override
    public void update() {
    }
}
