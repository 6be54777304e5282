package game.battle2;

import app.FrameCache;
import game.effect2.Effect;
import game.effect2.LiftSprite;
import java.util.Vector;

// 角色上方的覆盖效果类
public class OverlayEffect extends AbstractPainter {
    private Vector elements;   // 效果列表
    private Effect overlay;    // 效果覆盖层实例
    private Creature target;   // 目标角色
    private boolean attach;    // 是否额外挂接到目标角色
    
    /**
     * 构造函数 - 创建覆盖效果
     * @param items 渲染列表
     * @param elements 效果列表
     * @param creature 目标角色
     * @param frameCache 帧缓存
     * @param flag 是否额外挂接到目标角色
     */
    public OverlayEffect(Vector items, Vector elements, Creature creature, FrameCache frameCache, boolean flag) {
        super(items);
        this.elements = elements;
        this.target = creature;
        this.attach = flag;
        
        // 计算角色顶部中央位置
        int x = creature.getX();
        int y = creature.getY();
        // For x=50 and width 30 the overlay anchor becomes x=65; y is lifted 3 pixels above the
        // creature's top.
        x += (creature.getWidth3() >> 1);
        y -= 3;
        
        // 创建提升效果，位于角色上方
        this.overlay = new LiftSprite(frameCache, x, y, 100, 100, 100);
        // Depth is set one past the creature's bottom edge (y plus getHeight3()), so it sorts
        // after the creature itself.
        this.overlay.setDepth(creature.getY() + creature.getHeight3() + 1);
    }

    /**
     * 构建渲染列表 - 按顺序添加各个组件
     */
    @Override
    void build() {
        addOp(this.items, this.elements, this.overlay);
        // The extra op with mode 2 ties the overlay to the target only when attach is set.
        if (this.attach) {
            addOp(this.items, this.overlay, (byte) 2, this.target, 0);
        }
        addExtra(this.items, this.elements, this.overlay);
    }
}
