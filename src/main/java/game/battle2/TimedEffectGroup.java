package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.Tickable;
import java.util.Hashtable;
import java.util.Vector;

// 定时效果组合类 - 按随机延迟执行多个战斗特效的组合类
public class TimedEffectGroup extends AbstractPainter {
    private Tickable[] effects;       // 可执行项数组，存储所有战斗效果
    private int[] linkedIds;          // 阴影角色ID数组（0 表示无阴影效果）
    private Tickable[] linkedEffects; // 阴影效果数组，存储所有阴影效果

    /**
     * 构造函数 - 创建定时效果组合（常规版本）
     * @param items 渲染列表，用于添加战斗效果
     * @param hashtable 哈希表，用于根据ID获取角色对象
     * @param fighters 第一个角色列表
     * @param supporters 第二个角色列表
     * @param enemies 第三个角色列表
     * @param frameCache 帧缓存，用于管理图像资源
     * @param terrain 传给各效果
     * @param skillId 发起者ID
     * @param ids 角色ID数组，每个数组元素对应一个角色ID
     * @param cpType 每个角色的参数
     * @param cpInfo 每个角色的参数
     * @param effectDelays 每个效果的延迟值
     * @param moveSpeed 共用参数
     * @param mouseChange 每个角色的标志
     * @param jumpParam 共用参数
     */
    public TimedEffectGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, FrameCache frameCache, DamageTextManager terrain, int skillId, int[] ids, byte[] cpType, byte[] cpInfo, int[] effectDelays, byte moveSpeed, boolean[] mouseChange, byte jumpParam) {
        super(items);
        // 效果直接加入渲染列表，不保存在数组中
        this.effects = new Tickable[0];
        // 初始化随机延迟数组
        int[] delays = new int[ids.length];
        // 遍历角色ID数组，创建每个角色的战斗特效
        for (int i = 0; i < ids.length; i++) {
            // 生成随机延迟时间（在5到角色数量*5之间）
            delays[i] = MathUtil.randomRange(5, ids.length * 5);
            // 创建并添加战斗特效到渲染列表
            items.addElement(new ShotEffect(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, cpType[i], cpInfo[i], effectDelays[i], moveSpeed, mouseChange[i], true, jumpParam, delays[i] ));
        }
    }

    /**
     * 构造函数 - 创建定时效果组合（支持阴影版本）
     * @param items 渲染列表，用于添加战斗效果
     * @param hashtable 哈希表，用于根据ID获取角色对象
     * @param fighters 第一个角色列表
     * @param supporters 第二个角色列表
     * @param enemies 第三个角色列表
     * @param frameCache 帧缓存，用于管理图像资源
     * @param terrain 传给各效果
     * @param skillId 发起者ID
     * @param ids 角色ID数组，每个数组元素对应一个角色ID
     * @param cpType 每个角色的参数
     * @param cpInfo 每个角色的参数（有阴影角色时被改为 4）
     * @param effectDelays 每个效果的延迟值
     * @param moveSpeed 共用参数
     * @param mouseChange 每个角色的标志（有阴影角色时被清除）
     * @param shadowIds 阴影角色ID数组，指定阴影效果的角色ID
     * @param jumpParam 共用参数
     */
    public TimedEffectGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, FrameCache frameCache, DamageTextManager terrain, int skillId, int[] ids, byte[] cpType, byte[] cpInfo, int[] effectDelays, byte moveSpeed, boolean[] mouseChange, int[] shadowIds, byte jumpParam) {
        super(items);
        // 保存阴影ID数组
        this.linkedIds = shadowIds;
        // 初始化可执行项数组
        this.effects = new Tickable[ids.length];

        // 初始化临时数组，用于存储阴影效果的相关参数
        Creature[] linked = new Creature[shadowIds.length];
        boolean[] mouseFlag = new boolean[shadowIds.length];

        // 处理阴影ID数组，为每个阴影效果设置相关参数
        for (int i = 0; i < shadowIds.length; i++) {
            if (shadowIds[i] != 0) {
                // 保存阴影效果的角色对象
                linked[i] = (Creature)hashtable.get(String.valueOf(shadowIds[i]));
                // 把标志移交给阴影效果
                mouseFlag[i] = mouseChange[i];
                // Changes the caller's arrays in place: the main effect gets false and cpInfo 4,
                // and the original flag goes to the shadow effect.
                mouseChange[i] = false;
                cpInfo[i] = 4;
            }
        }

        // 遍历角色ID数组，创建每个角色的战斗特效
        for (int i = 0; i < ids.length; i++) {
            // 获取当前角色的延迟值
            int delay = effectDelays[i];
            // A shadowed main effect gets delay 0, while its shadow effect keeps effectDelays[i].
            if (shadowIds[i] != 0) {
                // 有阴影角色时延迟值为0
                delay = 0;
            }

            // 创建并添加战斗特效到可执行项数组
            this.effects[i] = new EnemySpawner(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, cpType[i], cpInfo[i], delay, moveSpeed, mouseChange[i], true, jumpParam);
        }

        // 初始化阴影效果数组
        this.linkedEffects = new Tickable[shadowIds.length];

        // 遍历阴影ID数组，为每个阴影效果创建相应的动画
        for (int i = 0; i < shadowIds.length; i++) {
            if (shadowIds[i] != 0) {
                // 把延迟值分成 1 份，余数加到第一份上
                int spriteCount = effectDelays[i] % 1;
                int[] delays = new int[1];

                for (int j = 0; j < 1; j++) {
                    delays[j] = effectDelays[i] / 1;
                    if (spriteCount > 0 && j == 0) {
                        delays[j] += spriteCount;
                    }
                }

                // modes is filled with cpType[i] but is never passed on.
                byte[] modes = new byte[1];
                for (int j = 0; j < modes.length; j++) {
                    modes[j] = cpType[i];
                }

                // 创建并添加阴影效果到可执行项数组
                this.linkedEffects[i] = new ShieldSkillB(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), linked[i], frameCache, terrain, cpType[i], (byte)2, delays, mouseFlag[i], (byte)39, (short)0);
            }
        }
    }

    /**
     * 构建定时效果组合
     */
    @Override
    void build() {
        // 为每个角色的战斗特效生成随机延迟时间
        int[] delays = new int[this.effects.length];
        for (int i = 0; i < this.effects.length; i++) {
            // 生成随机延迟时间（在5到角色数量*5之间）
            delays[i] = MathUtil.randomRange(5, this.effects.length * 5);

            // 将战斗特效添加到渲染列表，指定延迟时间
            addOp(this.items, this.effects[i], delays[i], false);

            if (this.linkedIds != null && this.linkedIds.length > 0 && this.linkedIds[i] != 0) {
                // 如果阴影效果存在，以相同的延迟添加到渲染列表
                if (this.linkedEffects[i] != null) {
                    // Unlike the other groups, the shadow effect starts at the same delay as its
                    // main effect, with no offset.
                    addOp(this.items, this.linkedEffects[i], delays[i], false);
                }
            }
        }
    }
}
