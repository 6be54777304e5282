/*
 * A deferred battle step whose build either plays an animation on a creature or points the camera
 * at a creature. The constructor used sets mode: the Creature-only form gives 2, the picker forms
 * give 0, and the picker-plus-creature form gives 1.
 */
package game.battle2;

import java.util.Vector;

import game.Camera;
import game.Entity;
import game.Sprite;

public class ActionSetter extends AbstractPainter {
    private int delay = 15;
    private Camera target;
    private Creature sprite;
    /**
     * 0 makes build do nothing, 1 plays the animation at index, and 2 retargets the camera to
     * sprite.
     */
    private byte mode;
    private Sprite picker;
    private Entity helper;
    private int index;

    public ActionSetter(Vector items, Camera target, Creature sprite) {
        super(items);
        this.target = target;
        this.sprite = sprite;
        this.mode = 2;
    }

    public ActionSetter(Vector items, Camera target, Sprite picker) {
        super(items);
        this.target = target;
        this.picker = picker;
        // The field default of 15 is replaced by 6 in this picker-only form.
        this.delay = 6;
        this.helper = new Entity();
        this.mode = 0;
    }

    public ActionSetter(Vector items, Camera target, Sprite picker, int delay) {
        super(items);
        this.target = target;
        this.picker = picker;
        this.delay = delay;
        this.helper = new Entity();
        this.mode = 0;
    }

    public ActionSetter(Vector items, Camera target, Sprite picker, int delay, Creature sprite, int index) {
        super(items);
        this.target = target;
        this.picker = picker;
        this.delay = delay;
        this.sprite = sprite;
        this.index = index;
        this.helper = new Entity();
        // The sprite set for index is loaded here, at construction, and build later plays that
        // same index.
        this.sprite.loadSprite(index);
        this.mode = 1;
    }

    @Override
    void build() {
        if (this.mode == 1) {
            this.sprite.playAnimation(this.index);
        } else if (this.mode == 2) {
            // The cast relies on Creature being a Sprite subtype.
            this.target.target = (Sprite) this.sprite;
        }
    }
}
