/*
 * Wraps each requested creature in a marked LabelledHandle at construction, then appends those
 * handles to items in id order during build.
 */
package game.battle2;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.Tickable;

public class ItemListGroup extends AbstractPainter {

    private Tickable[] handles;

    public ItemListGroup(Vector items, Hashtable creatures, Vector labelItems, FrameCache cache, DamageTextManager accessor,
            int[] ids) {
        super(items);
        handles = new Tickable[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Creatures are looked up by the id's decimal string, so id 7 fetches "7"; an absent
            // id gives null, which throws once LabelledHandle reads its position.
            handles[i] = new LabelledHandle(this.items, labelItems, (Creature) creatures.get(String.valueOf(ids[i])), cache,
                    accessor, true);
        }
    }

    @Override
    void build() {
        for (int i = 0; i < handles.length; i++) {
            items.addElement(handles[i]);
        }
    }
}
