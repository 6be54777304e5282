/*
 * Bundles two skill animations and a camera step into one painter that writes to the shared items
 * vector. These are a SkillEffectSet, an ExplosionSkill, and an ActionSetter aimed at the sprite
 * keyed by spriteKey. The second constructor can switch either skill to an extended constructor.
 * Build adds the explosion directly and then queues ops for the camera step and the effect set,
 * both with 6 and false.
 */
package game.battle2;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.Tickable;
import app.skill.ExplosionSkill;
import app.skill.SkillEffectSet;

public class DualBubbleGroup extends AbstractPainter {
    private Tickable first;
    private Tickable second;
    private ActionSetter marker;

    public DualBubbleGroup(Vector items, Hashtable sprites, Vector itemsA, Vector itemsB, Vector itemsC, Camera camera, FrameCache frameCache, DamageTextManager imageSource, int countA, int countB, int spriteKey, byte modeA, byte modeB, int extraA, boolean flagA, byte styleA, byte styleB, int extraB, byte styleC, boolean flagB, short speed) {
        super(items);
        this.first = new SkillEffectSet(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countA, spriteKey, modeA, modeB, extraA, flagA, false, false, (byte) 38, speed);
        this.second = new ExplosionSkill(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countB, spriteKey, styleA, styleB, extraB, styleC, flagB, false, false, (byte) 0);
        // Sprites are keyed by the decimal string of the id, so key 7 looks up "7". The
        // picker-with-delay form gives the ActionSetter mode 0 with delay 8.
        this.marker = new ActionSetter(this.items, camera, (Sprite) sprites.get(String.valueOf(spriteKey)), 8);
    }

    public DualBubbleGroup(Vector items, Hashtable sprites, Vector itemsA, Vector itemsB, Vector itemsC, Camera camera, FrameCache frameCache, DamageTextManager imageSource, int countA, int countB, int spriteKey, byte modeA, byte modeB, int extraA, boolean flagA, byte styleA, byte styleB, int extraB, byte styleC, boolean flagB, short speed, int extraC, int extraD) {
        super(items);
        // A non-zero extraC selects the extended constructor, which also forces the second mode
        // byte to 4 in place of modeB.
        if (extraC != 0) {
            this.first = new SkillEffectSet(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countA, spriteKey, modeA, (byte) 4, extraA, flagA, false, false, (byte) 38, speed, extraC);
        } else {
            this.first = new SkillEffectSet(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countA, spriteKey, modeA, modeB, extraA, flagA, false, false, (byte) 38, speed);
        }
        // The explosion follows the same rule: a non-zero extraD puts 4 in styleB's slot and
        // passes extraD along.
        if (extraD != 0) {
            this.second = new ExplosionSkill(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countB, spriteKey, styleA, (byte) 4, extraB, styleC, flagB, false, false, extraD, (byte) 0);
        } else {
            this.second = new ExplosionSkill(this.items, sprites, itemsA, itemsB, itemsC, camera, frameCache, imageSource, countB, spriteKey, styleA, styleB, extraB, styleC, flagB, false, false, (byte) 0);
        }
        this.marker = new ActionSetter(this.items, camera, (Sprite) sprites.get(String.valueOf(spriteKey)), 8);
    }

    @Override
    void build() {
        // The explosion goes straight into items, while the other two are queued through addOp.
        this.items.addElement(this.second);
        addOp(this.items, this.marker, 6, false);
        addOp(this.items, this.first, 6, false);
    }
}
