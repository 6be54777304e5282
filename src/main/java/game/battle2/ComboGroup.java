/*
 * Builds a battle painter that stacks flame spiral and damage number effects on one creature and
 * hands them to the base class in build. The constructors compute every effect's position from the
 * creature's current x, y, width3 and height3, and store a type that build later switches on. Both
 * constructors store their third Vector argument as the list passed to addOp and addExtra. Types 1
 * to 4 queue one spiral and one number, type 5 queues two of each, and type 6 queues a spiral plus
 * a tail step on the creature.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.FlameSpiral;

import java.util.Vector;

public class ComboGroup extends AbstractPainter {
    private Vector list;
    private Creature entity;
    private byte type;
    private Effect primary;
    private Effect secondary;
    private Effect tertiary;
    private Effect quaternary;

    /**
     * This constructor always sets type 6 and builds only the spiral, placed at the horizontal
     * centre of the creature's bottom edge; for example, x 100 and width3 40 give x 120.
     */
    public ComboGroup(Vector items, Vector spriteList, Vector counterList, Creature entity, FrameCache frameCache) {
        super(items);
        this.list = counterList;
        this.entity = entity;
        this.type = 6;
        int n = entity.getX();
        int n2 = (entity.getWidth3() >> 1) + n;
        n = entity.getY();
        int n3 = entity.getHeight3() + n;
        this.primary = new FlameSpiral(frameCache, n2, n3, 0, 0, 0);
    }

    public ComboGroup(Vector items, Vector extraList, Vector spriteList, Creature entity, FrameCache frameCache, int n, byte type) {
        super(items);
        this.list = spriteList;
        this.entity = entity;
        this.type = type;
        // A negative amount is shown as 0 in the damage numbers.
        if (n < 0) {
            n = 0;
        }
        // Types 2 and 4 pass -80, -20, 70 to the spiral where types 1 and 3 pass zeros, and they
        // use number style byte 1 with 2 instead of byte 0 with 1. The spiral sits 25 below the
        // bottom edge. The number starts 7 above the vertical centre, with the point 10 above the
        // top passed alongside. Types outside 1 to 5 build no effects here.
        switch (type) {
            case 1:
            case 3:
                this.primary = new FlameSpiral(frameCache, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + entity.getHeight3() + 25, 0, 0, 0);
                this.secondary = new DamageNumber(frameCache, n, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte)0, 1);
                break;
            case 2:
            case 4:
                this.primary = new FlameSpiral(frameCache, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + entity.getHeight3() + 25, -80, -20, 70);
                this.secondary = new DamageNumber(frameCache, n, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte)1, 2);
                break;
            // Combines the type 1 pair and the type 2 pair, all four centred 4 pixels right of the
            // creature's middle.
            case 5:
                this.primary = new FlameSpiral(frameCache, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + entity.getHeight3() + 25, 0, 0, 0);
                this.secondary = new DamageNumber(frameCache, n, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte)0, 1);
                this.tertiary = new FlameSpiral(frameCache, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + entity.getHeight3() + 25, -80, -20, 70);
                this.quaternary = new DamageNumber(frameCache, n, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte)1, 2);
        }
    }

    /**
     * Queues the spiral first with 0, then each later effect with a value 6 higher (6, 12, 18),
     * and each addOp is paired with addExtra for the same effect.
     */
    @Override
    void build() {
        this.addOp(this.items, this.list, this.primary, 0);
        this.addExtra(this.items, this.list, this.primary);
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
                this.addOp(this.items, this.list, this.secondary, 6);
                this.addExtra(this.items, this.list, this.secondary);
                break;
            case 5:
                this.addOp(this.items, this.list, this.secondary, 6);
                this.addExtra(this.items, this.list, this.secondary);
                this.addOp(this.items, this.list, this.tertiary, 12);
                this.addExtra(this.items, this.list, this.tertiary);
                this.addOp(this.items, this.list, this.quaternary, 18);
                this.addExtra(this.items, this.list, this.quaternary);
                break;
            // Type 6 adds only the tail step for the stored creature, with 12 and 0, after the
            // spiral.
            case 6:
                this.addTail(this.items, this.entity, 12, 0);
        }
    }
}
