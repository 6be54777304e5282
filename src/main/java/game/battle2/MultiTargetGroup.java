package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.Tickable;
import java.util.Hashtable;
import java.util.Vector;

// 多目标效果组合类 - 用于创建多个目标标记效果的组合
public class MultiTargetGroup extends AbstractPainter {
    /**
     * One TargetMarkEffect per id, all sharing the same elements list and terrain.
     */
    private Tickable[] marks;    // 多目标标记效果数组

    /**
     * 构造函数 - 创建多目标效果组合
     * @param items 渲染列表
     * @param hashtable 哈希表，用于根据ID获取角色
     * @param elements 效果列表
     * @param frameCache 帧缓存
     * @param terrain 传给各标记效果
     * @param ids 角色ID数组
     * @param circle 各目标标记效果的方式标志
     */
    public MultiTargetGroup(Vector items, Hashtable hashtable, Vector elements, FrameCache frameCache, DamageTextManager terrain, int[] ids, boolean[] circle) {
        super(items);
        // 初始化目标标记效果数组
        this.marks = new Tickable[ids.length];
        
        // 为每个目标创建标记效果
        for (int i = 0; i < ids.length; i++) {
            // circle must be at least as long as ids; circle[i] picks the looping or non-looping
            // way of adding each mark.
            this.marks[i] = new TargetMarkEffect(items, elements, (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, circle[i]);
        }
    }

    /**
     * 构建多目标效果组合
     */
    @Override
    void build() {
        // 将所有目标标记效果添加到渲染列表
        for (int i = 0; i < this.marks.length; i++) {
            // Marks are added in id order; each one adds its own ops only when it is built.
            this.items.addElement(this.marks[i]);
        }
    }
}
