package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.SleepEffect;
import game.effect2.WaterShot;
import java.util.Vector;

// 目标标记效果类 - 在目标角色上显示标记
public class TargetMarkEffect extends AbstractPainter {
    private Vector elements;        // 效果元素列表
    private Creature target;        // 目标角色
    private WaterShot pointer;      // 显示在目标上的效果
    private SleepEffect action;     // 配合 pointer 使用的动作
    private DamageTextManager terrain;
    private boolean looping;        // 选择两种添加方式之一

    /**
     * 构造函数 - 创建目标标记效果
     * @param items 渲染列表
     * @param elements 效果元素列表
     * @param target 目标角色
     * @param frameCache 帧缓存管理器
     * @param terrain 非 looping 方式下使用
     * @param looping 选择添加方式
     */
    public TargetMarkEffect(Vector items, Vector elements, Creature target, FrameCache frameCache, DamageTextManager terrain, boolean looping) {
        super(items);
        this.elements = elements;
        this.target = target;
        this.terrain = terrain;
        this.looping = looping;
        this.pointer = new WaterShot(frameCache, target);
        this.pointer.setAlpha(3);
        // 计算位置（目标角色中心偏下）
        this.pointer.setX(target.getX() + (target.getWidth3() >> 1));
        // Centre of the target, moved 5 pixels lower.
        this.pointer.setY(target.getY() + (target.getHeight3() >> 1) + 5);
        this.action = new SleepEffect();
    }

    /**
     * 构建目标标记效果
     */
    @Override
    void build() {
        if (this.looping) {
            // Looping mode adds an op tied to the target and the SleepEffect with the fixed values
            // 3, 8 and -22; terrain is not used on this path.
            addOp(this.items, this.pointer, this.target, this.action, 3, 8, -22);
        } else {
            // 以目标中心为位置，随机取 0 或 1
            addOp(this.items, this.pointer, this.terrain, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 6);
        }
        // 添加主要效果元素
        addOp(this.items, this.elements, this.pointer);
        // 添加额外效果元素
        addExtra(this.items, this.elements, this.pointer);
    }
}
