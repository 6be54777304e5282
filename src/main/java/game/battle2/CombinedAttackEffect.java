/*
 * Plays two creatures' attacks one after the other. The constructor prepares a follow-up list that
 * holds a wait queue and then the second creature's HeroPiece. build() adds the first attacker's
 * HeroPiece to items and then passes the follow-up list to addOp. The wait length is fixed once,
 * at construction, from teamIndex and the attacker's unit class.
 */
package game.battle2;

import app.FrameCache;
import game.tasks.EffectQueue;
import java.util.Vector;

// 合体攻击效果类 - 两个角色先后出手
public class CombinedAttackEffect extends AbstractPainter {
    /**
     * Created and owned by this effect; the EffectQueue and the HeroPiece stored in it are both
     * given this same Vector as their list.
     */
    private Vector followUps;     // 子效果列表（等待和第二个角色）
    private FrameCache frameCache; // 帧缓存
    private Vector fighters;
    private Vector supporters;
    private Creature attacker;    // 第一个攻击者

    /**
     * 创建合体攻击效果
     * @param items 渲染列表
     * @param fighters 传给角色效果的第一个列表
     * @param supporters 传给角色效果的第二个列表
     * @param attacker 第一个攻击者
     * @param target 第二个攻击者
     * @param frameCache 帧缓存
     * @param teamIndex 类型值，决定第二个角色前的等待值
     */
    public CombinedAttackEffect(Vector items, Vector fighters, Vector supporters, Creature attacker, Creature target, FrameCache frameCache, byte teamIndex) {
        super(items);
        this.attacker = attacker;
        this.frameCache = frameCache;
        this.fighters = fighters;
        this.supporters = supporters;
        // Stays 0 for any teamIndex not handled below. It also stays 0 for the 31/17/7/9 group
        // when the attacker's unit class is outside 0-3 and 7-9. For example, teamIndex 17 with
        // class 2 gives 8, teamIndex 8 gives 33, and teamIndex 5 gives 0.
        int which = 0;
        
        // 根据类型值和攻击者种类设置不同的等待值
        if (teamIndex == 31 || teamIndex == 17 || teamIndex == 7 || teamIndex == 9) {
            switch (attacker.getUnitClass()) {
                case 0:
                    which = 10;
                    break;
                case 1:
                    which = 10;
                    break;
                case 2:
                case 3:
                    which = 8;
                    break;
                case 7:
                case 8:
                case 9:
                    which = 8;
                    break;
                default:
                    break;
            }
        } else if (teamIndex == 33) {
            which = 8;
        } else if (teamIndex == 8) {
            which = 33;
        } else if (teamIndex == 34) {
            which = 24;
        }

        // 创建子效果列表
        this.followUps = new Vector();
        // 添加效果队列（先等待）
        this.followUps.addElement(new EffectQueue(this.followUps, null, which));
        // 添加第二个角色的效果
        this.followUps.addElement(new HeroPiece(this.followUps, fighters, supporters, target, frameCache, 12, true));
    }

    /**
     * 构建合体攻击效果
     */
    @Override
    void build() {
        // 添加第一个角色的效果
        this.items.addElement(new HeroPiece(this.items, this.fighters, this.supporters, this.attacker, this.frameCache, 12, true));
        // 添加子效果列表（包含等待和第二个角色效果）
        addOp(this.items, this.followUps);
    }
}
