/*
 * Groups one ItemPainter per id in ai. Every item shares vector, vector1 and flag, and each takes
 * its own aflag entry; the items are added to this painter's items on the first advance(), and the
 * group leaves its parent once all of them have removed themselves.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.Tickable;

import java.util.Hashtable;
import java.util.Vector;

public class ItemListPainter extends AbstractPainter {

    private Tickable painters[];

    public ItemListPainter(Vector v, Hashtable hashtable, Vector vector, Vector vector1, FrameCache assetmanager, DamageTextManager textmanager1, int ai[], boolean aflag[], boolean flag) {
        super(v);
        painters = new Tickable[ai.length];
        for (int i = 0; i < ai.length; i++) {
            // Each id must map to a Creature under its decimal string, and aflag needs at least
            // ai.length entries.
            painters[i] = new ItemPainter(items, vector, vector1, (Creature) hashtable.get(String.valueOf(ai[i])), assetmanager, textmanager1, aflag[i], flag);
        }
    }

    @Override
    void build() {
        for (int i = 0; i < painters.length; i++) {
            items.addElement(painters[i]);
        }
    }
}
