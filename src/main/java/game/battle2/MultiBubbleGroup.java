/*
 * Pairs an ActionSequence led by the first id with an ElementalStrikeSkill across all ids, plus a
 * camera step on the first id's sprite. The second constructor switches to extended skill
 * constructors when extraB, or any entry of extraLevels, is non-zero. Build adds the strike
 * directly, then queues the camera op with 13 and the sequence op with 3.
 */
package game.battle2;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.Tickable;
import app.skill.ActionSequence;
import app.skill.ElementalStrikeSkill;

public class MultiBubbleGroup extends AbstractPainter {
    private Tickable first;
    private Tickable second;
    private ActionSetter marker;

    public MultiBubbleGroup(Vector items, Hashtable sprites, Vector itemsA, Vector itemsB, Vector itemsC, Camera camera, FrameCache frameCache, DamageTextManager imageSource, int countA, int countB, int[] ids, byte kindA, byte kindB, int[] extras, boolean flag, byte[] kindsA, byte[] kindsB, int[] levelsX, byte styleB, boolean[] flagsX, short speed) {
        super(items);
        // Only ids[0] drives the sequence, while the strike receives the whole ids array.
        this.first = new ActionSequence(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countA, ids[0], kindA, kindB, extras, flag, false, false, (byte) 39, speed);
        this.second = new ElementalStrikeSkill(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countB, ids, kindsA, kindsB, levelsX, styleB, flagsX, false, false, (byte) 0);
        this.marker = new ActionSetter(this.items, camera, (Sprite) sprites.get(String.valueOf(ids[0])), 8);
    }

    public MultiBubbleGroup(Vector items, Hashtable sprites, Vector itemsA, Vector itemsB, Vector itemsC, Camera camera, FrameCache frameCache, DamageTextManager imageSource, int countA, int countB, int[] ids, byte kindA, byte kindB, int[] extras, boolean flag, byte[] kindsA, byte[] kindsB, int[] levelsX, byte styleB, boolean[] flagsX, short speed, int extraB, int[] extraLevels) {
        super(items);
        // A zero extraB keeps the shorter ActionSequence constructor.
        if (extraB != 0) {
            this.first = new ActionSequence(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countA, ids[0], kindA, kindB, extras, flag, false, false, (byte) 39, speed, extraB);
        } else {
            this.first = new ActionSequence(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countA, ids[0], kindA, kindB, extras, flag, false, false, (byte) 39, speed);
        }
        // any non-zero extra level selects the extended constructor
        boolean flag2 = false;
        // The scan stops at the first non-zero entry, and an empty or all-zero array leaves flag2
        // false. For {0, 0, 5}, i reaches 2 and flag2 becomes true.
        int i = 0;
        while (true) {
            if (i >= extraLevels.length) {
                break;
            } else if (extraLevels[i] != 0) {
                flag2 = true;
                break;
            } else {
                i++;
            }
        }
        if (flag2) {
            // The extended form receives the whole extraLevels array, zeros included.
            this.second = new ElementalStrikeSkill(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countB, ids, kindsA, kindsB, levelsX, styleB, flagsX, false, false, extraLevels, (byte) 0);
        } else {
            this.second = new ElementalStrikeSkill(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countB, ids, kindsA, kindsB, levelsX, styleB, flagsX, false, false, (byte) 0);
        }
        // ids needs at least one element for both the sequence and the camera target.
        this.marker = new ActionSetter(this.items, camera, (Sprite) sprites.get(String.valueOf(ids[0])), 8);
    }

    @Override
    void build() {
        this.items.addElement(this.second);
        addOp(this.items, this.marker, 13, false);
        addOp(this.items, this.first, 3, false);
    }
}
