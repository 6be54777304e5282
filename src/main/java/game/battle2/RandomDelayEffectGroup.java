package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.Tickable;
import java.util.Hashtable;
import java.util.Vector;

// 随机延迟效果组类 - 以随机延迟播放一组效果，可为部分目标附加额外效果
public class RandomDelayEffectGroup extends AbstractPainter {
    private Tickable[] effects;       // 主效果数组
    private int[] linkedIds;          // 附加角色ID数组（0 表示无附加）
    private Tickable[] linkedEffects; // 附加效果数组

    /**
     * 构造函数 - 创建随机延迟效果组（无附加效果）
     * @param items 渲染列表
     * @param hashtable 哈希表，用于根据ID获取角色
     * @param fighters 第一个角色列表
     * @param supporters 第二个角色列表
     * @param enemies 第三个角色列表
     * @param frameCache 帧缓存
     * @param terrain 传给各效果
     * @param skillId 发起者ID
     * @param ids 目标角色ID数组
     * @param cpType 每个目标的参数
     * @param cpInfo 每个目标的参数
     * @param effectDelays 每个效果的延迟值
     * @param moveSpeed 共用参数
     * @param mouseChange 每个目标的标志
     * @param jumpParam 共用参数
     */
    public RandomDelayEffectGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, FrameCache frameCache, DamageTextManager terrain, int skillId, int[] ids, byte[] cpType, byte[] cpInfo, int[] effectDelays, byte moveSpeed, boolean[] mouseChange, byte jumpParam) {
        super(items);
        // 效果直接加入渲染列表，不保存在数组中
        this.effects = new Tickable[0];
        int[] delays = new int[ids.length];
        
        // 为每个目标生成随机延迟，创建战斗演员
        for (int i = 0; i < ids.length; i++) {
            // With 3 ids each delay is between 5 and 15.
            delays[i] = MathUtil.randomRange(5, ids.length * 5);
            // 将动作添加到渲染列表
            items.addElement(new CombatActor(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, cpType[i], cpInfo[i], effectDelays[i], moveSpeed, mouseChange[i], true, jumpParam, delays[i]));
        }
    }

    /**
     * 构造函数 - 创建随机延迟效果组（带附加效果）
     * @param items 渲染列表
     * @param hashtable 哈希表，用于根据ID获取角色
     * @param fighters 第一个角色列表
     * @param supporters 第二个角色列表
     * @param enemies 第三个角色列表
     * @param frameCache 帧缓存
     * @param terrain 传给各效果
     * @param skillId 发起者ID
     * @param ids 目标角色ID数组
     * @param cpType 每个目标的参数
     * @param cpInfo 每个目标的参数（有附加角色时被改为 4）
     * @param effectDelays 每个效果的延迟值
     * @param moveSpeed 共用参数
     * @param mouseChange 每个目标的标志（有附加角色时被清除）
     * @param ids2 附加角色ID数组
     * @param jumpParam 共用参数
     */
    public RandomDelayEffectGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, FrameCache frameCache, DamageTextManager terrain, int skillId, int[] ids, byte[] cpType, byte[] cpInfo, int[] effectDelays, byte moveSpeed, boolean[] mouseChange, int[] ids2, byte jumpParam) {
        super(items);
        this.linkedIds = ids2;
        this.effects = new Tickable[ids.length];
        Creature[] linked = new Creature[ids2.length];
        boolean[] mouseFlag = new boolean[ids2.length];
        
        // 处理附加目标，把标志移交给附加效果
        for (int i = 0; i < ids2.length; i++) {
            if (ids2[i] != 0) {
                linked[i] = (Creature)hashtable.get(String.valueOf(ids2[i]));
                // Changes the caller's arrays in place: the flag moves to the linked effect, and
                // cpInfo becomes 4 for the main effect.
                mouseFlag[i] = mouseChange[i];
                mouseChange[i] = false;
                cpInfo[i] = 4;
            }
        }
        
        // 创建主效果，有附加角色的目标延迟值为 0
        for (int i = 0; i < ids.length; i++) {
            int delay = effectDelays[i];
            if (ids2[i] != 0) {
                delay = 0;
            }
            
            // The delay is narrowed to short; values above 32767 would wrap.
            this.effects[i] = new HeroSpawner(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, cpType[i], cpInfo[i], (short)delay, moveSpeed, mouseChange[i], true, jumpParam);
        }
        
        // 创建附加效果
        this.linkedEffects = new Tickable[ids2.length];
        for (int i = 0; i < ids2.length; i++) {
            if (ids2[i] != 0) {
                // 把延迟值分成 1 份，余数加到第一份上
                int spriteCount = effectDelays[i] % 1;
                int[] delays = new int[1];
                for (int j = 0; j < 1; j++) {
                    int delay = effectDelays[i] / 1;
                    if (spriteCount > 0 && j == 0) {
                        delay += spriteCount;
                    }
                    delays[j] = delay;
                }
                
                // The linked effect passes (byte)2, (byte)39 and (short)0 as fixed values.
                this.linkedEffects[i] = new ShieldSkillB(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), linked[i], frameCache, terrain, cpType[i], (byte)2, delays, mouseFlag[i], (byte)39, (short)0);
            }
        }
    }

    /**
     * 构建随机延迟效果组
     */
    @Override
    void build() {
        // 为每个主效果生成随机延迟时间
        int[] delays = new int[this.effects.length];
        for (int i = 0; i < this.effects.length; i++) {
            delays[i] = MathUtil.randomRange(5, this.effects.length * 5);
            addOp(this.items, this.effects[i], delays[i], false);
            
            // 如果有附加效果，在主效果之后 10 加入
            if (this.linkedIds != null && this.linkedIds.length > 0 && this.linkedIds[i] != 0 && this.linkedEffects[i] != null) {
                // The linked effect starts 10 after its main effect.
                addOp(this.items, this.linkedEffects[i], delays[i] + 10, false);
            }
        }
    }
}
