package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.Tickable;
import java.util.Hashtable;
import java.util.Vector;

// 错落效果组类 - 以随机延迟播放一组效果，可为部分目标附加额外效果
public class StaggeredEffectGroup extends AbstractPainter {
    private Tickable[] effects;       // 主效果数组
    private int[] linkedIds;          // 附加角色ID数组（0 表示无附加）
    private Tickable[] linkedEffects; // 附加效果数组

    /**
     * 构造函数 - 创建错落效果组（无附加效果）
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
    public StaggeredEffectGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, FrameCache frameCache, DamageTextManager terrain, int skillId, int[] ids, byte[] cpType, byte[] cpInfo, int[] effectDelays, byte moveSpeed, boolean[] mouseChange, byte jumpParam) {
        super(items);
        // 效果直接加入渲染列表，不保存在数组中
        this.effects = new Tickable[0];
        int[] delays = new int[ids.length];
        
        // 为每个目标生成随机延迟，创建错落动画
        for (int i = 0; i < ids.length; i++) {
            // With 5 ids each delay is between 5 and 25.
            delays[i] = MathUtil.randomRange(5, ids.length * 5);
            // 将动画添加到渲染列表
            items.addElement(new ShotEffectAlt(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, cpType[i], cpInfo[i], effectDelays[i], moveSpeed, mouseChange[i], true, jumpParam, delays[i]));
        }
    }

    /**
     * 构造函数 - 创建错落效果组（带附加效果）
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
    public StaggeredEffectGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, FrameCache frameCache, DamageTextManager terrain, int skillId, int[] ids, byte[] cpType, byte[] cpInfo, int[] effectDelays, byte moveSpeed, boolean[] mouseChange, int[] ids2, byte jumpParam) {
        super(items);
        this.linkedIds = ids2;
        this.effects = new Tickable[ids.length];
        Creature[] linked = new Creature[ids2.length];
        boolean[] mouseFlag = new boolean[ids2.length];
        
        // 处理附加目标，把标志移交给附加效果
        for (int i = 0; i < ids2.length; i++) {
            if (ids2[i] != 0) {
                linked[i] = (Creature)hashtable.get(String.valueOf(ids2[i]));
                // Changes the caller's mouseChange and cpInfo in place, moving the flag to the
                // linked effect.
                mouseFlag[i] = mouseChange[i];
                mouseChange[i] = false;
                cpInfo[i] = 4;
            }
        }
        
        // 创建主效果，有附加角色的目标延迟值为 0
        for (int i = 0; i < ids.length; i++) {
            int delay = effectDelays[i];
            if (ids2[i] != 0) {
                // A linked main effect gets delay 0; the linked effect keeps the original value.
                delay = 0;
            }
            
            this.effects[i] = new ShotGroup(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, cpType[i], cpInfo[i], delay, moveSpeed, mouseChange[i], true, jumpParam);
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
                
                // modes is filled but not passed to ShieldSkillB.
                byte[] modes = new byte[1];
                for (int j = 0; j < modes.length; j++) {
                    modes[j] = cpType[i];
                }
                
                this.linkedEffects[i] = new ShieldSkillB(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), linked[i], frameCache, terrain, cpType[i], (byte)2, delays, mouseFlag[i], (byte)39, (short)0);
            }
        }
    }

    /**
     * 构建错落效果组
     */
    @Override
    void build() {
        // 为每个主效果生成随机延迟时间
        int[] delays = new int[this.effects.length];
        for (int i = 0; i < this.effects.length; i++) {
            delays[i] = MathUtil.randomRange(5, this.effects.length * 5);
            addOp(this.items, this.effects[i], delays[i], false);
            
            // 如果有附加效果，以相同的延迟加入
            if (this.linkedIds != null && this.linkedIds.length > 0 && this.linkedIds[i] != 0 && this.linkedEffects[i] != null) {
                // The linked effect starts together with its main effect, using the same random
                // delay.
                addOp(this.items, this.linkedEffects[i], delays[i], false);
            }
        }
    }
}
