/*
 * Shows an UpEffect built with "zhuanzhu_a" above a creature, placed once in the constructor from
 * the creature's position at that moment. build() gives the mark to addOp and then to addExtra
 * together with the elements list, in that order.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.UpEffect;
import java.util.Vector;

public class ZhuanzhuEffect extends AbstractPainter {
    private Vector elements;
    private UpEffect mark;

    public ZhuanzhuEffect(Vector items, Vector elements, Creature creature, FrameCache frameCache) {
        super(items);
        this.elements = elements;
        this.mark = new UpEffect(frameCache, "zhuanzhu_a", 17, 0);
        this.mark.setAlpha(3);
        // 位于角色顶部中央上方 10 像素
        this.mark.setX(creature.getX() + (creature.getWidth3() >> 1));
        this.mark.setY(creature.getY() - 10);
    }

    @Override
    void build() {
        addOp(this.items, this.elements, this.mark);
        addExtra(this.items, this.elements, this.mark);
    }
}
