/*
 * Creates one TargetMarker per id in the constructor and adds them all to items, in id order, when
 * built.
 */
package game.battle2;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.Tickable;

public class MarkerList extends AbstractPainter {
    private Tickable[] markers;

    public MarkerList(Vector items, Hashtable sprites, Vector items5, FrameCache frameCache, DamageTextManager imageSource, int[] ids, boolean[] flags) {
        super(items);
        this.markers = new Tickable[ids.length];
        // flags must be at least as long as ids. Each marker takes the creature keyed by its id's
        // decimal string.
        for (int i = 0; i < ids.length; i++) {
            this.markers[i] = new TargetMarker(this.items, items5, (Creature) sprites.get(String.valueOf(ids[i])), frameCache, imageSource, flags[i]);
        }
    }

    @Override
    void build() {
        for (int i = 0; i < this.markers.length; i++) {
            this.items.addElement(this.markers[i]);
        }
    }
}
