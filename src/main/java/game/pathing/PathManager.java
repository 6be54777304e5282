/*
 * Tracks PathWalker instances, keyed by the string form of an id, and steps them all on each
 * tickAll. It also holds pending moves that wait for both entities to be present. queueMove keeps
 * at most one pending move per walker id. startQueued turns that move into a walker once the scene
 * has both entities, or drops it. cancelAll removes everything walking as, or toward, an id. One
 * UpdateQueue is shared with every walker and pending move: flagged moves push a screen through
 * it, and updateAll releases all of those screens.
 */
package game.pathing;

import app.map.GameMap;
import game.battle.SceneController;
import game.battle.RoomUser;

import java.util.Enumeration;
import java.util.Hashtable;

public class PathManager {

	/**
	 * Creating one with the sprite flag set pushes a screen at once through the manager's queue.
	 * That screen stays pushed until updateAll runs, whether the move is started, dropped or
	 * cancelled.
	 */
	public class PendingMove {
        public boolean needsSprite;
        public int priority;
        public int targetId;
        public int walkerId;
        
        public PendingMove(final int walkerId, final int targetId, final int priority, final boolean sprite) {
            this.walkerId = walkerId;
            this.targetId = targetId;
            this.priority = priority;
            this.needsSprite = sprite;
            if (this.needsSprite) {
                PathManager.this.updates.addSprite();
            }
        }
    }
	
	private UpdateQueue updates;
    private Hashtable walkers;
    private Hashtable pendingMoves;
    public PathManager() {
        this.walkers = new Hashtable();
        this.pendingMoves = new Hashtable();
        this.updates = new UpdateQueue();
    }
    
    public void tickAll() {
        // Calls step on every walker once. A step can remove its own entry from this table.
        for (Enumeration enumeration = this.walkers.elements(); enumeration.hasMoreElements(); ((PathWalker)enumeration.nextElement()).step()) {}
    }
    
    public void removeWalker(final int n) {
        // Keys are the decimal string of the id, and absent ids are ignored.
        if (this.walkers != null && this.walkers.containsKey(String.valueOf(n))) {
            this.walkers.remove(String.valueOf(n));
        }
    }
    
	/**
	 * n is the walker, n2 the target, n3 the priority and b the sprite flag. A repeat for an id
	 * already pending is ignored, keeping the first values and pushing no second screen.
	 */
	public void queueMove(final int n, final int n2, final boolean b, final int n3) {
        if (!this.pendingMoves.containsKey(String.valueOf(n))) {
			this.pendingMoves.put(String.valueOf(n), new PendingMove(n, n2, n3, b));
        }
    }
    
	public void startQueued(final int n, final GameMap mapRef, final SceneController el) {
        // Nothing changes while either the pending entry or the walker id in the view is missing,
        // so the move stays queued.
        if (this.pendingMoves.containsKey(String.valueOf(n)) && el.getEntities().containsKey(String.valueOf(n))) {
			final PendingMove pendingMove = (PendingMove) this.pendingMoves.get(String.valueOf(n));
            RoomUser without = el.getEntity(String.valueOf(n));
            final RoomUser roomUser2 = el.getEntity(String.valueOf(pendingMove.targetId));
            // If either entity lookup returns null, the entry is dropped and every pushed screen
            // is released.
            if (without != null && roomUser2 != null) {
                this.startWalker(mapRef, without, roomUser2, el, pendingMove.needsSprite, pendingMove.priority);
                this.pendingMoves.remove(String.valueOf(n));
            }
            else {
                this.pendingMoves.remove(String.valueOf(n));
                this.updates.updateAll();
            }
        }
    }
    
	public void startWalker(final GameMap map, final RoomUser roomUser, final RoomUser roomUser2, final SceneController controller, final boolean b, final int n) {
        // When the check finds an existing key, no walker is constructed, so no path search or
        // screen push happens.
        if (!this.walkers.containsKey(String.valueOf(roomUser.getMp()))) {
			this.walkers.put(String.valueOf(roomUser.getName()), new PathWalker(map, roomUser, roomUser2, controller, b, this, n, this.updates));
        }
    }
    
    /**
     * Removes the walker keyed n, every walker targeting n, the pending move keyed n and every
     * pending move targeting n. updateAll is called for each removed item whose flag is set.
     */
    public void cancelAll(final int n) {
        if (this.walkers.containsKey(String.valueOf(n))) {
			final PathWalker pathWalker = (PathWalker)this.walkers.get(String.valueOf(n));
            this.walkers.remove(String.valueOf(n));
            if (pathWalker.isAutoMove()) {
                this.updates.updateAll();
            }
        }
        final Enumeration walkerEnumeration = this.walkers.elements();
        while (walkerEnumeration.hasMoreElements()) {
            final PathWalker pathWalker2 = (PathWalker) walkerEnumeration.nextElement();
            if (pathWalker2.getTargetId() == n) {
                // Walkers are removed under their userId string while the table is being
                // enumerated.
                this.walkers.remove(String.valueOf(pathWalker2.getSpriteId()));
                if (pathWalker2.isAutoMove()) {
                    this.updates.updateAll();
                }
            }
        }
        if (this.pendingMoves.containsKey(String.valueOf(n))) {
			final PendingMove pendingMove = (PendingMove) this.pendingMoves.get(String.valueOf(n));
            this.pendingMoves.remove(String.valueOf(n));
            if (pendingMove.needsSprite) {
                this.updates.updateAll();
            }
        }
        final Enumeration pendingEnumeration = this.pendingMoves.elements();
        while (pendingEnumeration.hasMoreElements()) {
            final PendingMove pendingMove2 = (PendingMove) pendingEnumeration.nextElement();
            if (pendingMove2.targetId == n) {
                // Pending moves are removed under their walker id string while being enumerated.
                this.pendingMoves.remove(String.valueOf(pendingMove2.walkerId));
                if (pendingMove2.needsSprite) {
                    this.updates.updateAll();
                }
            }
        }
    }
}
