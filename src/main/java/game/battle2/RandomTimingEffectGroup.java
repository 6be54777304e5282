package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.Tickable;
import java.util.Hashtable;
import java.util.Vector;

// 随机时间效果组类 - 以随机延迟播放一组效果，可为部分目标附加额外效果
public class RandomTimingEffectGroup extends AbstractPainter {
    private Tickable[] effects;       // 主效果数组
    private int[] linkedIds;          // 附加角色ID数组（0 表示无附加）
    private Tickable[] linkedEffects; // 附加效果数组

    /**
     * 构造函数 - 创建随机时间效果组（无附加效果）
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
    public RandomTimingEffectGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, FrameCache frameCache, DamageTextManager terrain, int skillId, int[] ids, byte[] cpType, byte[] cpInfo, int[] effectDelays, byte moveSpeed, boolean[] mouseChange, byte jumpParam) {
        super(items);
        // 初始化效果数组
        this.effects = new Tickable[ids.length];
        
        // 为每个目标创建效果
        for (int i = 0; i < ids.length; i++) {
            // The source creature is looked up again for every target; the fixed true argument is
            // the same for every MainAttack.
            this.effects[i] = new MainAttack(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, cpType[i], cpInfo[i], effectDelays[i], moveSpeed, mouseChange[i], true, jumpParam);
        }
    }

    /**
     * 构造函数 - 创建随机时间效果组（带附加效果）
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
    public RandomTimingEffectGroup(Vector items, Hashtable hashtable, Vector fighters, Vector supporters, Vector enemies, FrameCache frameCache, DamageTextManager terrain, int skillId, int[] ids, byte[] cpType, byte[] cpInfo, int[] effectDelays, byte moveSpeed, boolean[] mouseChange, int[] ids2, byte jumpParam) {
        super(items);
        // ids2 must be at least as long as ids, since ids2[i] is read for every index of ids.
        this.linkedIds = ids2;
        this.effects = new Tickable[ids.length];
        Creature[] linked = new Creature[ids2.length];
        boolean[] mouseFlag = new boolean[ids2.length];
        
        // 处理附加目标，把标志移交给附加效果
        for (int i = 0; i < ids2.length; i++) {
            if (ids2[i] != 0) {
                linked[i] = (Creature)hashtable.get(String.valueOf(ids2[i]));
                // The caller's mouseChange and cpInfo arrays are changed in place; the flag moves
                // over to the linked effect, and the main effect sees false with cpInfo 4.
                mouseFlag[i] = mouseChange[i];
                mouseChange[i] = false;
                cpInfo[i] = 4;
            }
        }
        
        // 创建主效果，有附加角色的目标延迟值为 0
        for (int i = 0; i < ids.length; i++) {
            int delay = effectDelays[i];
            if (ids2[i] != 0) {
                // A linked main effect gets delay 0, while its linked effect keeps the original
                // effectDelays[i].
                delay = 0;
            }
            
            this.effects[i] = new MainAttack(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), (Creature)hashtable.get(String.valueOf(ids[i])), frameCache, terrain, cpType[i], cpInfo[i], delay, moveSpeed, mouseChange[i], true, jumpParam);
        }
        
        // 创建附加效果
        this.linkedEffects = new Tickable[ids2.length];
        for (int i = 0; i < ids2.length; i++) {
            if (ids2[i] != 0) {
                this.linkedEffects[i] = new BattleLayout(items, fighters, supporters, enemies, items, (Creature)hashtable.get(String.valueOf(skillId)), linked[i], frameCache, terrain, cpType[i], (byte)2, effectDelays[i], mouseFlag[i], (byte)0, null, (short)0, 0, 0);
            }
        }
    }

    /**
     * 构建随机时间效果组
     */
    @Override
    void build() {
        // 为每个主效果生成随机延迟时间
        int[] delays = new int[this.effects.length];
        for (int i = 0; i < this.effects.length; i++) {
            // For 4 effects each delay is between 5 and 20; with one effect the range is 5 to 5.
            delays[i] = MathUtil.randomRange(5, this.effects.length * 5);
            addOp(this.items, this.effects[i], delays[i], false);
            
            // 如果有附加效果，在主效果之后 26 加入
            if (this.linkedIds != null && this.linkedIds.length > 0 && this.linkedIds[i] != 0) {
                // The linked effect starts 26 after its main effect's random delay;
                // linkedEffects[i] is not null-checked, but it is set whenever ids2[i] is not 0.
                addOp(this.items, this.linkedEffects[i], delays[i] + 26, false);
            }
        }
    }
}
