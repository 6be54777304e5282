/*
 * Wraps one ComboGroup per creature id, each looked up in hashtable by the id's string form. The
 * constructors only create the groups. build() appends them to items in the order of the ids
 * array, so nothing is added until build() runs.
 */
package game.battle2;

import app.FrameCache;
import game.Tickable;
import java.util.Hashtable;
import java.util.Vector;

public class SpriteGroupEffect extends AbstractPainter {
    private Tickable[] groups;

    public SpriteGroupEffect(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, FrameCache frameCache, int[] is) {
        super(items);
        this.groups = new Tickable[is.length];

        for (int i = 0; i < is.length; i++) {
            this.groups[i] = new ComboGroup(items, fighters, supporters, (Creature) hashtable.get(String.valueOf(is[i])), frameCache);
        }

    }

    /**
     * Passes amounts[i] and the shared type to each creature's ComboGroup, so amounts must be at
     * least is.length long.
     */
    public SpriteGroupEffect(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, FrameCache frameCache, int skillLevel, int[] is, int[] amounts, byte type) {
        super(items);
        this.groups = new Tickable[is.length];

        for (int i = 0; i < is.length; i++) {
            this.groups[i] = new ComboGroup(items, fighters, supporters, (Creature) hashtable.get(String.valueOf(is[i])), frameCache, amounts[i], type);
        }

    }

    @Override
    void build() {
        for (int i = 0; i < this.groups.length; i++) {
            this.items.addElement(this.groups[i]);
        }

    }
}
