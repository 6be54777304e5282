/*
 * Queues a status hit between two creatures. It can put a confusion overlay on either creature,
 * place damage text at the secondary's centre, and always adds a ball-swarm effect centred near
 * the secondary. The constructor creates effects from the two mode bytes. Build adds ops to items
 * and to the shared display layer in a fixed order.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.BallSwarm;
import game.effect2.ConfusionEffect;

public class BadgeWidget extends AbstractPainter {
    private Vector displayLayer;
    private Creature primary;
    private Creature secondary;
    private DamageTextManager image;
    private byte primaryMode;
    private byte secondaryMode;
    private BallSwarm effect;
    private ConfusionEffect helper;

    public BadgeWidget(Vector items, Vector items6, Creature primary, Creature secondary, FrameCache frameCache, DamageTextManager image, byte primaryMode, byte secondaryMode) {
        super(items);
        this.displayLayer = items6;
        this.primary = primary;
        this.secondary = secondary;
        this.image = image;
        this.primaryMode = primaryMode;
        this.secondaryMode = secondaryMode;
        this.effect = new BallSwarm(frameCache);
        // Only mode 2 creates the confusion overlay, and one helper field serves whichever
        // creature uses it.
        switch (primaryMode) {
            case 2:
                this.helper = new ConfusionEffect();
                break;
        }
        switch (secondaryMode) {
            case 2:
                this.helper = new ConfusionEffect();
                break;
        }
    }

    @Override
    void build() {
        switch (this.primaryMode) {
            case 2:
                addPart(this.items, this.primary, this.helper, 16, 3, 8, -22);
                break;
        }
        switch (this.secondaryMode) {
            case 1:
                // The centre is taken as x + width/2 and y + height/2 using a right shift; for
                // example, x 40 and width 30 give 55.
                addOp(this.items, this.image, 0, this.secondary.getX() + (this.secondary.getWidth3() >> 1), this.secondary.getY() + (this.secondary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 6);
                break;
            case 2:
                addPart(this.items, this.secondary, this.helper, 16, 3, 8, -22);
                break;
        }
        // The swarm's draw depth is tied to the secondary's bottom edge, one unit past it.
        this.effect.setDepth(this.secondary.getY() + this.secondary.getHeight3() + 1);
        Vector list = this.items;
        Vector list6 = this.displayLayer;
        BallSwarm ball = this.effect;
        int x = this.secondary.getX();
        // The swarm sits 10 pixels above the secondary's centre; for example, y 50 and height 20
        // give 50.
        addOp(list, list6, ball, (this.secondary.getWidth3() >> 1) + x, this.secondary.getY() + (this.secondary.getHeight3() >> 1) - 10);
        addExtra(this.items, this.displayLayer, this.effect);
    }
}
