/*
 * Shows up to two counts over one creature, each as a ParticleSwarm bar plus a DamageNumber label.
 * The constructor picks a mode from which counts are positive and creates only the effects that
 * mode needs. Build appends each bar directly to items and passes each label to the inherited
 * addOp and addExtra helpers, reading only the mode to know which effect fields are set.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.ParticleSwarm;

public class TwinHandleGroup extends AbstractPainter {

    private Vector labelItems;

    // 1: only the first count is shown, 2: only the second, 3: both
    private byte mode;

    private Effect firstBar;

    private Effect firstLabel;

    private Effect secondBar;

    private Effect secondLabel;

    public TwinHandleGroup(Vector items, Vector particleItems, Vector labelItems, Creature creature, FrameCache cache,
            int count1, int count2) {
        super(items);
        this.labelItems = labelItems;
        // Only positive counts are shown: (5, 0) gives mode 1, (0, 3) gives 2 and (5, 3) gives 3.
        // If neither count is above zero, mode stays at its default 0, so no effect is created and
        // build adds nothing.
        if ((count1 > 0) && (count2 > 0)) {
            this.mode = 3;
        } else if (count1 > 0) {
            this.mode = 1;
        } else if (count2 > 0) {
            this.mode = 2;
        }
        switch (mode) {
        case 1:
            // All effects share one anchor, the creature's horizontal centre. For y 100 and height
            // 40, the bar gets y values 140 and 110, and the label gets 113 and 90.
            this.firstBar = new ParticleSwarm(this.items, particleItems, cache, creature.getX() + (creature.getWidth3() >> 1),
                    creature.getY() + creature.getHeight3(), creature.getY() - 10 + creature.getHeight3() / 2, 0, 0, 0,
                    (byte) 0);
            this.firstLabel = new DamageNumber(cache, count1,
                    creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1) - 7,
                    creature.getY() - 10, creature, (byte) 0, 1);
            break;
        case 2:
            this.secondBar = new ParticleSwarm(this.items, particleItems, cache, creature.getX() + (creature.getWidth3() >> 1),
                    creature.getY() + creature.getHeight3(), creature.getY() - 10 + creature.getHeight3() / 2, -80, -20,
                    70, (byte) 0);
            this.secondLabel = new DamageNumber(cache, count2,
                    creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1) - 7,
                    creature.getY() - 10, creature, (byte) 1, 2);
            break;
        // With both counts shown, the second bar takes y - 3 instead of the midpoint value and a
        // final byte of 1, and the first label's last argument drops from 1 to 0.
        case 3:
            this.firstBar = new ParticleSwarm(this.items, particleItems, cache, creature.getX() + (creature.getWidth3() >> 1),
                    creature.getY() + creature.getHeight3(), creature.getY() - 10 + creature.getHeight3() / 2, 0, 0, 0,
                    (byte) 0);
            this.firstLabel = new DamageNumber(cache, count1,
                    creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1) - 7,
                    creature.getY() - 10, creature, (byte) 0, 0);
            this.secondBar = new ParticleSwarm(this.items, particleItems, cache, creature.getX() + (creature.getWidth3() >> 1),
                    creature.getY() + creature.getHeight3(), creature.getY() - 3, -80, -20, 70,
                    (byte) 1);
            this.secondLabel = new DamageNumber(cache, count2,
                    creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1) - 7,
                    creature.getY() - 10, creature, (byte) 1, 2);
            break;
        }
    }

    @Override
    void build() {
        switch (mode) {
        case 1:
            items.addElement(firstBar);
            addOp(items, labelItems, firstLabel, 25);
            addExtra(items, labelItems, firstLabel);
            break;
        case 2:
            items.addElement(secondBar);
            addOp(items, labelItems, secondLabel, 25);
            addExtra(items, labelItems, secondLabel);
            break;
        case 3:
            items.addElement(firstBar);
            addOp(items, labelItems, firstLabel, 25);
            addExtra(items, labelItems, firstLabel);
            items.addElement(secondBar);
            // The second label gets 31 rather than the 25 used for every first or lone label.
            addOp(items, labelItems, secondLabel, 31);
            addExtra(items, labelItems, secondLabel);
            break;
        }
    }
}
