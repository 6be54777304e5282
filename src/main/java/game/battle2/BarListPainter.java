/*
 * Groups one BarPainter per id in ai. The bars are built in the constructor with this painter's
 * items as their parent but are added to items only on the first advance(), and the group leaves
 * its own parent once every bar has removed itself.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.Tickable;

import java.util.Hashtable;
import java.util.Vector;

public class BarListPainter extends AbstractPainter {

    private Tickable painters[];

    public BarListPainter(Vector v, Hashtable hashtable, Vector vector, FrameCache assetmanager, DamageTextManager textmanager1, int ai[], boolean aflag[]) {
        super(v);
        painters = new Tickable[ai.length];
        for (int i = 0; i < ai.length; i++) {
            // Ids are looked up as decimal strings; each must map to a Creature, whose position
            // the BarPainter constructor reads, and aflag needs at least ai.length entries.
            painters[i] = new BarPainter(items, vector, (Creature) hashtable.get(String.valueOf(ai[i])), assetmanager, textmanager1, aflag[i]);
        }
    }

    @Override
    void build() {
        for (int i = 0; i < painters.length; i++) {
            items.addElement(painters[i]);
        }
    }
}
