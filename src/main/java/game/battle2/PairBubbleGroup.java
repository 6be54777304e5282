/*
 * Joins a purify skill and a petrify skill over the same ids with a camera step on the first id's
 * sprite. Build adds both skills directly and then queues the camera op with 31.
 */
package game.battle2;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.Tickable;
import app.skill.PetrifySkillA;
import app.skill.PurifySkill;

public class PairBubbleGroup extends AbstractPainter {
    private Tickable first;
    private Tickable second;
    private ActionSetter marker;

    public PairBubbleGroup(Vector items, Hashtable sprites, Vector itemsA, Vector itemsB, Camera camera, FrameCache frameCache, DamageTextManager imageSource, int count, int countB, int[] ids) {
        super(items);
        // One flag per id, all false, for the purify skill.
        boolean[] flags = new boolean[ids.length];
        for (int index = 0; index < flags.length; index++) {
            flags[index] = false;
        }
        this.first = new PurifySkill(this.items, sprites, itemsA, itemsB, camera, frameCache, count, ids, flags, false, false, (byte) 0);
        // The petrify skill gets its own array of the same length, whose entries are false from
        // Java's array default.
        boolean[] flags1 = new boolean[ids.length];
        for (int index = 0; index < flags1.length; index++) {
            flags[index] = false;
        }
        this.second = new PetrifySkillA(this.items, sprites, itemsA, itemsB, camera, frameCache, imageSource, countB, ids, flags1, false, false, false, (byte) 0);
        // ids must be non-empty, since ids[0] picks the camera target.
        this.marker = new ActionSetter(this.items, camera, (Sprite) sprites.get(String.valueOf(ids[0])), 8);
    }

    @Override
    void build() {
        this.items.addElement(this.first);
        this.items.addElement(this.second);
        addOp(this.items, this.marker, 31, false);
    }
}
