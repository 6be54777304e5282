/*
 * Builds a hero's move as queued painter operations. The constructor picks sprite offsets and
 * preloads two animations by facing, then creates the smoke emitter at that offset. It sets range
 * to 20 for tile ids whose low byte is 27 to 58. build() either hands movement to a WalkerCollide
 * task, for low bytes 35 to 58 when not final, or queues operations on the emitter and creature
 * through addOp, addPart and addExtra.
 */
package game.battle2;

import app.FrameCache;
import app.math.AngleMath;
import game.tasks.WalkerCollide;
import game.effect2.SmokeEmitter;
import java.util.Vector;

public class HeroPiece extends AbstractPainter {

    private Vector pieces;
    private Vector slots;
    private Creature creature;
    private int range;
    private int offsetX;
    private int offsetY;
    private SmokeEmitter pieceSprite;
    /**
     * Only the seven-argument constructor sets this; when true, build skips the WalkerCollide
     * path.
     */
    private boolean isFinal;

    public HeroPiece(Vector db, Vector pieces, Vector slots, Creature creature, FrameCache fc, int range) {
        super(db);
        this.pieces = pieces;
        this.slots = slots;
        this.creature = creature;
        this.range = range;
        if (creature.getFacing() == 0) {
            this.offsetX = 16;
            this.offsetY = 38;
            creature.loadSprite(9);
            creature.loadSprite(18);
        } else if (creature.getFacing() == 1) {
            this.offsetX = 0;
            this.offsetY = 30;
            creature.loadSprite(14);
            creature.loadSprite(13);
        }
        this.pieceSprite = new SmokeEmitter(fc, creature, offsetX, offsetY);

        // For example, a tile id with low byte 42 sets range to 20, and a non-final build then
        // takes the WalkerCollide path.
        if ((creature.getTileId() & 0xFF) >= 35
                && (creature.getTileId() & 0xFF) <= 58) {
            this.range = 20;
        }

        if ((creature.getTileId() & 0xFF) >= 27
                && (creature.getTileId() & 0xFF) <= 34) {
            this.range = 20;
        }
    }

    public HeroPiece(Vector db, Vector pieces, Vector slots, Creature creature, FrameCache fc, int range, boolean isFinal) {
        this(db, pieces, slots, creature, fc, range);
        this.isFinal = isFinal;
    }

    @Override
    void build() {

        int f = 0;

        if (((creature.getTileId() & 0xFF) >= 35
                && (creature.getTileId() & 0xFF) <= 58) && (!isFinal)) {

            if (creature.getFacing() == 0) {
                creature.playAnimation(18);
            } else if (creature.getFacing() == 1) {
                creature.playAnimation(13);
            }

            if (creature.getFacing() == 0) {
                items.addElement(new WalkerCollide(items, creature, 40, range));
            }
            else if (creature.getFacing() == 1) {
                items.addElement(new WalkerCollide(items, creature, 220, range));
            }
        } else {
            if (creature.getFacing() == 0) {
                creature.playAnimation(18);
                // f is the second animation the constructor preloaded for this facing, 9 or 14,
                // passed on to addExtra.
                f = 9;
            } else if (creature.getFacing() == 1) {
                creature.playAnimation(13);
                f = 14;
            }

            // The angle runs from the sprite position to the emitter point, which is the creature
            // position plus the offset.
            this.addOp(this.pieceSprite,
                    creature.getX() + offsetX, creature.getY() + offsetY, AngleMath.angleBetween(creature.getSpriteX(), creature.getSpriteY(), creature.getX() + offsetX, creature.getY() + offsetY), 2);
            addOp(slots, pieces, this.pieceSprite);

            addOp(slots, pieces, this.pieceSprite, creature, creature.getSpriteX(), creature.getSpriteY());

            // The creature target is its position minus range scaled by cosScaled and sinScaled of
            // the angle from its sprite position to its position.
            int angle = AngleMath.angleBetween(creature.getSpriteX(), creature.getSpriteY(), creature.getX(), creature.getY());

            this.addOp(creature, creature.getX() - AngleMath.cosScaled(angle, range),
                    creature.getY() - AngleMath.sinScaled(angle, range));

            addPart(items, creature, creature.getSpriteX(),
                    creature.getSpriteY(), range);

            addExtra(items, creature, creature.getSpriteX(),
                    creature.getSpriteY(), f);
        }

    }
}
