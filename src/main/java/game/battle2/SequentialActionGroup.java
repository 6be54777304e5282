/*
 * Runs a combined move for several creatures. Each constructor first adds an ActionSetter for
 * skillType to items, then picks one builder per id according to that creature's unit class and
 * stores it in builders. build() later hands each stored builder to addOp with a delay: random for
 * the earlier ones, fixed and larger for the final one. The two constructors differ only in
 * whether stage is forwarded to the builders.
 */
package game.battle2;

import app.FrameCache;
import app.skill.ActionEffectBuilder;
import app.skill.ActorSceneBuilder;
import app.skill.ArenaLayout;
import app.skill.LayoutBuilder;
import game.Camera;
import game.DamageTextManager;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import game.effects.StateRecord;
import java.util.Hashtable;
import java.util.Vector;

// 顺序动作组合效果类 - 依次执行多个角色的合击动作
public class SequentialActionGroup extends AbstractPainter {
    /**
     * Holds one entry per id, in ids order; build() relies on this order to give the last entry
     * its fixed delay.
     */
    private Tickable[] builders;    // 构建好的动作
    
    /**
     * 构造函数 - 创建顺序动作组合效果（无阶段参数）
     * @param items 渲染列表，用于添加动作元素
     * @param hashtable 哈希表，用于根据ID获取对象
     * @param fighters 第一个角色列表
     * @param supporters 第二个角色列表
     * @param enemies 第三个角色列表
     * @param camera 镜头对象
     * @param frameCache 帧缓存，用于管理图像资源
     * @param terrain 传给各动作构建器
     * @param ids 角色ID数组，指定要执行动作的角色
     * @param skillType 技能类型ID
     * @param actionIds 每个角色的动作ID
     * @param directions 每个角色的方向
     * @param timingDelays 每个角色的延迟值
     * @param flags 每个角色的标志位
     * @param skillEntry 每个角色的技能条目ID，可为 null
     */
    public SequentialActionGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, Camera camera, FrameCache frameCache, DamageTextManager terrain, int[] ids, int skillType, byte[] actionIds, byte[] directions, int[] timingDelays, boolean[] flags, short[] skillEntry) {
        // The ActionSetter below is added to items here in the constructor, so it is already in
        // items before build() runs. Its sprite is looked up under skillType's string key and cast
        // to Sprite.
        super(items);
        // 先添加动作设置器
        items.addElement(new ActionSetter(items, camera, (Sprite)hashtable.get(String.valueOf(skillType))));
        
        // 创建可执行项数组，大小与ID数组相同
        this.builders = new Tickable[ids.length];
        // Shared across iterations. When skillEntry is null, every builder gets 0. Otherwise each
        // builder gets its own skillEntry[i], so that array must be at least ids.length long.
        short entry = 0;
        
        // 遍历ID数组，为不同的角色种类创建不同的动作效果
        for (int i = 0; i < ids.length; ++i) {
            // 如果提供了技能条目ID数组，则使用对应的技能条目，否则沿用上一个值（初始为0）
            if (skillEntry != null) {
                entry = skillEntry[i];
            }
            
            // 根据角色种类分配不同的动作构建器
            switch (((Creature)hashtable.get(String.valueOf(ids[i]))).getUnitClass()) {
                // The four builder classes take the same argument list and differ only in class.
                // Unit classes 4, 5, 6 and any value above 9 match no case, so builders[i] stays
                // null. An id missing from hashtable yields null, and getUnitClass then throws
                // NullPointerException.
                case 0: {
                    // The literals false, false, 35, "合击", 15 and the empty StateRecord array are
                    // identical for every unit class and in both constructors.
                    this.builders[i] = new LayoutBuilder(items, hashtable, fighters, supporters, enemies, camera, frameCache, terrain, ids[i], skillType, actionIds[i], directions[i], timingDelays[i], flags[i], false, false, (byte)35, "合击", 15, new StateRecord[0], entry);
                    break;
                }
                case 1: {
                    this.builders[i] = new ArenaLayout(items, hashtable, fighters, supporters, enemies, camera, frameCache, terrain, ids[i], skillType, actionIds[i], directions[i], timingDelays[i], flags[i], false, false, (byte)35, "合击", 15, new StateRecord[0], entry);
                    break;
                }
                case 2: 
                case 3: {
                    this.builders[i] = new ActionEffectBuilder(items, hashtable, fighters, supporters, enemies, camera, frameCache, terrain, ids[i], skillType, actionIds[i], directions[i], timingDelays[i], flags[i], false, false, (byte)35, "合击", 15, new StateRecord[0], entry);
                    break;
                }
                case 7: 
                case 8: 
                case 9: {
                    this.builders[i] = new ActorSceneBuilder(items, hashtable, fighters, supporters, enemies, camera, frameCache, terrain, ids[i], skillType, actionIds[i], directions[i], timingDelays[i], flags[i], false, false, (byte)35, "合击", 15, new StateRecord[0], entry);
                    break;
                }
            }
        }
    }

    /**
     * 构造函数 - 创建顺序动作组合效果（带阶段参数）
     * @param items 渲染列表，用于添加动作元素
     * @param hashtable 哈希表，用于根据ID获取对象
     * @param fighters 第一个角色列表
     * @param supporters 第二个角色列表
     * @param enemies 第三个角色列表
     * @param camera 镜头对象
     * @param frameCache 帧缓存，用于管理图像资源
     * @param terrain 传给各动作构建器
     * @param ids 角色ID数组，指定要执行动作的角色
     * @param skillType 技能类型ID
     * @param actionIds 每个角色的动作ID
     * @param directions 每个角色的方向
     * @param timingDelays 每个角色的延迟值
     * @param flags 每个角色的标志位
     * @param skillEntry 每个角色的技能条目ID，可为 null
     * @param stage 阶段号，传给各动作构建器
     */
    public SequentialActionGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, Camera camera, FrameCache frameCache, DamageTextManager terrain, int[] ids, int skillType, byte[] actionIds, byte[] directions, int[] timingDelays, boolean[] flags, short[] skillEntry, int stage) {
        // Follows the same steps as the first constructor, with stage forwarded as the last
        // argument to whichever builder is chosen.
        super(items);
        // 先添加动作设置器
        items.addElement(new ActionSetter(items, camera, (Sprite)hashtable.get(String.valueOf(skillType))));
        
        // 创建可执行项数组，大小与ID数组相同
        this.builders = new Tickable[ids.length];
        short entry = 0;
        
        // 遍历ID数组，为不同的角色种类创建不同的动作效果
        for (int i = 0; i < ids.length; ++i) {
            // 如果提供了技能条目ID数组，则使用对应的技能条目，否则沿用上一个值（初始为0）
            if (skillEntry != null) {
                entry = skillEntry[i];
            }
            
            // 根据角色种类分配不同的动作构建器（都包含阶段号参数）
            switch (((Creature)hashtable.get(String.valueOf(ids[i]))).getUnitClass()) {
                // Uses the same class mapping as the first constructor: 0, 1, 2-3 and 7-9; any
                // other class leaves the slot null.
                case 0: {
                    this.builders[i] = new LayoutBuilder(items, hashtable, fighters, supporters, enemies, camera, frameCache, terrain, ids[i], skillType, actionIds[i], directions[i], timingDelays[i], flags[i], false, false, (byte)35, "合击", 15, new StateRecord[0], entry, stage);
                    break;
                }
                case 1: {
                    this.builders[i] = new ArenaLayout(items, hashtable, fighters, supporters, enemies, camera, frameCache, terrain, ids[i], skillType, actionIds[i], directions[i], timingDelays[i], flags[i], false, false, (byte)35, "合击", 15, new StateRecord[0], entry, stage);
                    break;
                }
                case 2: 
                case 3: {
                    this.builders[i] = new ActionEffectBuilder(items, hashtable, fighters, supporters, enemies, camera, frameCache, terrain, ids[i], skillType, actionIds[i], directions[i], timingDelays[i], flags[i], false, false, (byte)35, "合击", 15, new StateRecord[0], entry, stage);
                    break;
                }
                case 7: 
                case 8: 
                case 9: {
                    this.builders[i] = new ActorSceneBuilder(items, hashtable, fighters, supporters, enemies, camera, frameCache, terrain, ids[i], skillType, actionIds[i], directions[i], timingDelays[i], flags[i], false, false, (byte)35, "合击", 15, new StateRecord[0], entry, stage);
                    break;
                }
            }
        }
    }

    /**
     * 按顺序添加各动作，并为每个动作设置延迟
     */
    @Override
    void build() {
        // Each builder is passed to addOp with a delay and false. For example, with three builders
        // the first two get random delays between 5 and 15, and the third gets 17.
        for (int i = 0; i < this.builders.length; i++) {
            // The last builder's fixed delay, n*5+2, is above the top of the random range, n*5, so
            // it is always larger than any earlier builder's delay. With a single builder, only
            // the fixed branch runs, giving a delay of 7.
            int randomDelay;
            // 如果不是最后一个动作，使用随机延迟（5到动作数量*5）
            if (i < this.builders.length - 1) {
                randomDelay = MathUtil.randomRange(5, this.builders.length * 5);
            } else {
                // 最后一个动作使用固定延迟（动作数量*5+2）
                randomDelay = this.builders.length * 5 + 2;
            }
            addOp(this.items, this.builders[i], randomDelay, false);
        }
    }
}
