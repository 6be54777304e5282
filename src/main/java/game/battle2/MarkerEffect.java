/*
 * Plays a cast pose on a creature with a magic marker at its feet. The constructor picks a pair of
 * sprites by facing and loads them up front. Build, which must come after, places the marker from
 * the creature's position at that moment, adds it to both vectors, starts the first pose and
 * queues two more steps through addOp. Facings other than 0 and 1 get the marker but no pose.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.MagicEffect;

import java.util.Vector;

public class MarkerEffect extends AbstractPainter {
    private Vector list;
    private Creature entity;
    private MagicEffect marker;

    public MarkerEffect(Vector items, Vector list, Creature entity, FrameCache frameCache) {
        super(items);
        this.list = list;
        this.entity = entity;
        this.marker = new MagicEffect(frameCache);
        // Facing 0 uses animation 11 and sprite 36, facing 1 uses 16 and 37; these ids must match
        // the ones build plays.
        if (entity.getFacing() == 0) {
            entity.loadSprite(11);
            entity.loadSprite(36);
        } else if (entity.getFacing() == 1) {
            entity.loadSprite(16);
            entity.loadSprite(37);
        }
    }

    @Override
    void build() {
        this.marker.setX(this.entity.getX() + (this.entity.getWidth3() >> 1));
        this.marker.setY(this.entity.getY() + this.entity.getHeight3() - 1);
        // Depth is taken 10 above the bottom edge while y sits 1 above it, so the marker's sort
        // depth differs from its drawn position.
        this.marker.setDepth(this.entity.getY() + this.entity.getHeight3() - 10);
        // The marker is added directly to list and items here, without addOp, before addExtra.
        this.list.addElement(this.marker);
        this.items.addElement(this.marker);
        this.addExtra(this.items, this.list, this.marker);
        if (this.entity.getFacing() == 0) {
            this.entity.playAnimation(11);
            // Queues 36 with 25, then the creature's hero tile with 30; facing 1 uses the same
            // pattern with 37.
            this.addOp(this.items, this.entity, 25, 36);
            this.addOp(this.items, this.entity, 30, this.entity.getHeroTile());
        } else if (this.entity.getFacing() == 1) {
            this.entity.playAnimation(16);
            this.addOp(this.items, this.entity, 25, 37);
            this.addOp(this.items, this.entity, 30, this.entity.getHeroTile());
        }
    }
}
