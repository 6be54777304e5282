package game.battle2;

import app.FrameCache;
import game.effect2.GlowEffect;
import java.util.Vector;

// 链式效果类 - 把给定的效果元素加入两个列表
public class ChainEffect extends AbstractPainter {
    private Vector elements, targets;   // 两个列表
    private Creature source;            // 源角色
    private GlowEffect glow;            // 效果元素

    /**
     * 构造函数 - 创建链式效果
     * @param items 渲染列表
     * @param elements 第一个列表
     * @param targets 第二个列表
     * @param creature 源角色
     * @param frameCache 帧缓存
     * @param glowEffect 效果元素
     */
    public ChainEffect(Vector items, Vector elements, Vector targets, Creature creature, FrameCache frameCache, GlowEffect glowEffect) {
        super(items);
        this.elements = elements;
        this.targets = targets;
        this.source = creature;
        this.glow = glowEffect;
    }

    /**
     * 构建链式效果
     */
    @Override
    void build() {
        // Unlike the other painters, this one uses elements and targets as the lists and never
        // touches items; source and frameCache are stored but not used.
        addOp(this.elements, this.targets, this.glow);
    }
}
