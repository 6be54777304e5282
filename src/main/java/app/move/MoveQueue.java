/*
 * Reads steps from the front of a Vector of MoveStep. It starts a move on the owning
 * SceneController when the player's originX reaches the first step's x. Steps stay queued until
 * removeFirst is called.
 */
package app.move;

import game.battle.SceneController;
import java.util.Vector;

public class MoveQueue {
    private Vector moves = new Vector();
    private SceneController owner;

    /**
     * firstElement throws NoSuchElementException on an empty Vector, so check isEmpty first; the
     * same holds for getY and getDirection.
     */
    public int getX() {
        return ((core.path.MoveStep) this.moves.firstElement()).x;
    }

    public int getY() {
        return ((core.path.MoveStep) this.moves.firstElement()).y;
    }

    public int getDirection() {
        return ((core.path.MoveStep) this.moves.firstElement()).direction;
    }

    public void removeFirst() {
        if (!this.moves.isEmpty()) {
            this.moves.removeElement(this.moves.firstElement());
        }

    }

    public boolean isEmpty() {
        return this.moves.isEmpty();
    }

    public void processNext() {
        if (!this.moves.isEmpty()) {
            System.out.println(this.owner.player.originX + "xxxxxxxxxxxxxxxxxxxxx" + this.getX());
        }
        // processNext does not remove the step, so it starts the move again on later calls until
        // removeFirst runs.
        if (!this.moves.isEmpty() && this.owner.player.originX == this.getX()) {
            this.owner.resetInputHandlerNoFrame();
            System.out.println("" + this.getY() + "" + this.getDirection());
            this.owner.startMove(this.getY(), this.getDirection());
        }

    }
}
