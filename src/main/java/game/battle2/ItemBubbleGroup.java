/*
 * Combines a recovery skill and an ice skill on the same target ids, followed by a camera step on
 * the first id's sprite. Build adds both skills directly and then queues the camera op with 31.
 */
package game.battle2;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.Tickable;
import app.skill.IceSkill;
import app.skill.RecoverySkill;

public class ItemBubbleGroup extends AbstractPainter {
    private Tickable first;
    private Tickable second;
    private ActionSetter marker;

    public ItemBubbleGroup(Vector items, Hashtable sprites, Vector itemsA, Vector itemsB, Vector itemsC, Camera camera, FrameCache frameCache, DamageTextManager imageSource, int count, int countB, int[] ids, byte[] kindsA, int[] levels, byte mode) {
        super(items);
        this.first = new RecoverySkill(this.items, sprites, itemsB, itemsC, frameCache, count, ids);
        // Each target gets kind 4 and a false flag, one entry per id, so both arrays match ids in
        // length.
        byte[] kindsB = new byte[ids.length];
        for (int index = 0; index < kindsB.length; index++) {
            kindsB[index] = 4;
        }
        boolean[] flags = new boolean[ids.length];
        for (int index = 0; index < flags.length; index++) {
            flags[index] = false;
        }
        this.second = new IceSkill(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countB, ids, kindsA, kindsB, levels, mode, flags, false, false, (byte) 0);
        // ids must hold at least one element, because ids[0] selects the sprite through its
        // decimal-string key.
        this.marker = new ActionSetter(this.items, camera, (Sprite) sprites.get(String.valueOf(ids[0])), 8);
    }

    @Override
    void build() {
        this.items.addElement(this.first);
        this.items.addElement(this.second);
        addOp(this.items, this.marker, 31, false);
    }
}
