/*
 * Builds a fixed chain of battle tasks in which an attacker hits a defender, a set of finishing
 * hits runs, and an assistant then strikes the attacker. Each of the four constructors looks up
 * three creatures by id, queues a camera task on the attacker, appends its own opening and ends in
 * addAttackSequence. That method loops addFinishSequence over the finishing arrays and hands the
 * assistant's strike to a helper chosen by unit class. Wherever a unit class picks the renderer,
 * the mapping is the same: 0 BattleRenderer2, 1 BattleActor, 2 or 3 CharacterView, 7 to 9
 * BattleRenderer. originX and originY carry the hit point from the opening to the later hit
 * marker.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.ActionTask;
import game.battle2.AnimationLoader;
import game.battle2.BattleActor;
import game.battle2.BattleRenderer;
import game.battle2.BattleRenderer2;
import game.battle2.BattleView;
import game.battle2.CharacterRenderer;
import game.battle2.CharacterSprite;
import game.battle2.CharacterView;
import game.battle2.Creature;
import game.battle2.DelayedEffectTask;
import game.battle2.HeroPiece;
import game.battle2.ItemAdder;
import game.battle2.ItemSprite;
import game.battle2.PairPanel;
import game.battle2.PairSprite;
import game.battle2.RemoveTask;
import game.battle2.ShadowTask;
import game.battle2.SkillEffectPlayer;
import game.battle2.SpawnTask;
import game.battle2.StandingEffect;
import game.battle2.TextBlock;
import game.battle2.TextLabel;
import game.battle2.ZhuanzhuEffect;
import game.effects.StateRecord;
import app.math.AngleMath;

/**
 * 技能施放的特效效果组
 * 负责根据技能效果动态生成连贯的战斗动画链，
 * 并维护该类动画的基本特征
 */
public class ComboAnimation extends EffectGroup {    
    /**
     * getType reports this value, 35, while MirrorAnimation reports 36. As an instance field
     * rather than a static one, every object carries its own copy of the same constant.
     */
    public final int typeId = 35;  // 组合效果类型标识           

    // 攻击特效的目标位置坐标
    private int originX;
    /**
     * The hit point, shared between steps of one construction. It is written by the facing
     * branches of addSkillSequence and of the two constructors that place their own
     * CharacterSprite, and read by addAttackSequence to place the ItemSprite. A path that writes
     * neither field, such as a facing other than 0 or 1, a skill type addSkillSequence does not
     * list, or an unlisted unit class, leaves both at the int default of 0, so the marker is then
     * computed against (0, 0).
     */
    private int originY;
    
    /**
     * 默认的技能效果组
     * 根据攻击者、防御者和协助者的效果组合关系
     * 生成相应的连贯动画效果序列
     */
    public ComboAnimation(
            Vector actionQueue,             // 动作执行队列
            Hashtable creatureTable,        // 生物对象表
            Vector globalEffectList,        // 全局效果列表
            Vector actorEffectList,         // 角色效果列表
            Vector bgEffectList,            // 背景效果列表
            Camera camera,                  // 相机控制器
            FrameCache frameCache,          // 帧缓存系统
            DamageTextManager damageTextManager, // 伤害文字管理器
            int attackerId,                 // 攻击者ID
            int defenderId,                 // 防御者ID
            int helperId,                   // 协助者ID
            byte effectBVal1,               // 效果B参数1
            byte effectBVal2,               // 效果B参数2
            int damageValue,               // 伤害值参数
            byte attackerSkillType,               // 效果A参数1
            int[] effectBTypes,             // 收尾动画角色ID数组
            int[] effectBValues,            // 收尾动画目标ID数组
            byte[] effectATypes,            // 收尾动画效果参数1数组
            byte[] positionArrayB,          // 收尾动画效果参数2数组
            int[] positionARights,         // 收尾动画伤害数值数组
            byte positionAx,                // 协助者效果参数1
            byte positionAy,                // 协助者效果参数2
            int count,                      // 协助者伤害数值
            boolean positiveMode,           // 正面效果标志
            short effectCombination         // 效果组合标志
    ) {
        // Tasks are appended to this.queued in the order the code reaches them: the camera task,
        // optional skill text, the attacker's hit through addSkillSequence, a DelayedEffectTask
        // spanning both hero tiles, and then addAttackSequence. The order also carries data,
        // because addAttackSequence reads the originX and originY that addSkillSequence writes;
        // calling it first would aim its marker at (0, 0). This constructor hands addSkillSequence
        // an empty StateRecord array, where the next constructor passes the caller's records.
        super(actionQueue); 

        // 获取参与战斗的三个角色
        Creature attacker = (Creature)creatureTable.get(String.valueOf(attackerId));
        // The table is keyed by the decimal string of an id, so id 12 is looked up as "12". A
        // missing id yields null, which the cast lets through. The first method call on that
        // creature then throws NullPointerException: getFacing for the attacker inside
        // addSkillSequence, and getX or getHeroTile for the defender.
        Creature defender = (Creature)creatureTable.get(String.valueOf(defenderId));
        // The assistant is first used inside addAttackSequence, where its unit class picks the
        // helper for its strike. A helperId with no entry therefore fails only there, after the
        // opening tasks have already been appended.
        Creature assistant = (Creature)creatureTable.get(String.valueOf(helperId));
         
        // ids receives attacker, defender and helper in that order. Equal ids are not merged, so
        // the same value can appear more than once.
        this.ids.addElement(new Integer(attackerId));
        this.ids.addElement(new Integer(defenderId));
        this.ids.addElement(new Integer(helperId));

        // 环绕镜头到攻击者
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));

        // 效果A参数1为7时显示特效文字
        if(attackerSkillType == 7) {
            // Skill type 7 adds the named text and a ZhuanzhuEffect on the attacker ahead of the
            // hit. Because 7 is also one of the types addSkillSequence handles, the hit itself
            // still follows. Any other type goes straight to addSkillSequence.
            this.queued.addElement(new TextBlock(this.queued, frameCache, "凝神一击", children, bgEffectList, attacker));
            // Both the text block and this effect receive bgEffectList, so the opening decoration
            // for type 7 lives on that list.
            this.queued.addElement(new ZhuanzhuEffect(this.queued, bgEffectList, attacker, frameCache));           
        } 
        
        // 攻击者的技能效果表现
        addSkillSequence(
                globalEffectList,               // 全局效果列表
                actorEffectList,                // 角色效果列表
                bgEffectList,                   // 背景效果列表
                attacker,                     // 攻击者 
                defender,                   // 防御者 
                frameCache,                     // 帧缓存系统
                damageTextManager,                 // 伤害文字管理器
                damageValue,                   // 伤害值参数
                effectBVal1,                   // 效果B参数1
                effectBVal2,                   // 效果B参数2
                attackerSkillType,                   // 效果A参数1
                new StateRecord[0],          // 状态变化记录数组
                effectCombination               // 效果组合标志
        );             
  
        // 防御者延迟
        this.queued.addElement(new DelayedEffectTask(
                this.queued,
                attacker,         // 攻击者 
                defender,       // 防御者 
                attacker.getHeroTile(),
                defender.getHeroTile()
        ));
      
        // 防御者被攻击的动画和协助者的动画
        addAttackSequence(
                attacker,         // 攻击者 
                defender,       // 防御者 
                actorEffectList,                // 角色效果列表
                bgEffectList,                   // 背景效果列表
                creatureTable,                  // 生物对象表 
                effectBTypes,                // 收尾动画角色ID数组
                effectBValues,                  // 收尾动画目标ID数组
                frameCache,                     // 帧缓存系统
                damageTextManager,                 // 伤害文字管理器
                positionARights,                // 收尾动画伤害数值数组
                effectATypes,               // 收尾动画效果参数1数组
                positionArrayB,               // 收尾动画效果参数2数组
                globalEffectList,               // 全局效果列表
                camera,                         // 相机控制器
                assistant,          // 协助者
                positionAx,                   // 协助者效果参数1
                positionAy,                   // 协助者效果参数2
                count,                          // 协助者伤害数值
                positiveMode                    // 正面效果标志
        );       
    }
    
    /**
     * 带有状态变化记录的技能效果表现
     */
    public ComboAnimation(
            Vector effectActions,           // 效果行为队列
            Hashtable creatureTable,        // 生物对象表
            Vector globalEffectList,        // 全局效果列表
            Vector actorEffectList,         // 角色效果列表
            Vector bgEffectList,            // 背景效果列表
            Camera camera,                  // 相机控制器
            FrameCache frameCache,          // 帧缓存系统
            DamageTextManager damageTextManager, // 伤害文字管理器
            int attackerId,                 // 攻击者ID
            int defenderId,                 // 防御者ID
            int helperId,                   // 协助者ID
            byte effectBVal1,               // 效果B参数1
            byte effectBVal2,               // 效果B参数2
            int damageValue,                // 伤害值参数
            byte attackerSkillType,               // 效果A参数1
            int[] effectBTypes,             // 收尾动画角色ID数组
            int[] effectBValues,            // 收尾动画目标ID数组
            byte[] effectATypes,            // 收尾动画效果参数1数组
            byte[] positionArrayB,          // 收尾动画效果参数2数组
            int[] positionARights,          // 收尾动画伤害数值数组
            byte positionAx,                // 协助者效果参数1
            byte positionAy,                // 协助者效果参数2
            int count,                      // 协助者伤害数值
            boolean positiveMode,           // 正面效果标志
            StateRecord[] stateRecords,     // 状态变化记录数组
            short effectCombination         // 效果组合标志
    ) {
        // Appends exactly the same sequence as the first constructor. The only difference is that
        // stateRecords reaches the renderer chosen in addSkillSequence. For skill type 33 the
        // records are not passed on, because that branch builds a BattleView without a StateRecord
        // argument.
        super(effectActions);
        
        // 获取参与战斗的所有角色对象
        Creature attacker = (Creature)creatureTable.get(String.valueOf(attackerId));
        // Same string-keyed lookups as above. A null defender or assistant fails later, at its
        // first method call, not here.
        Creature defender = (Creature)creatureTable.get(String.valueOf(defenderId));
        Creature assistant = (Creature)creatureTable.get(String.valueOf(helperId));
        
        // 保存角色ID
        this.ids.addElement(new Integer(attackerId));
        // Stored in attacker, defender, helper order, as in the other constructors.
        this.ids.addElement(new Integer(defenderId));
        this.ids.addElement(new Integer(helperId));
        
        // 镜头定位到攻击者
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));

        // 效果A参数1为7时显示技能名称文字
        if(attackerSkillType == 7) {
            // As in the first constructor, type 7 adds the text and a ZhuanzhuEffect on
            // bgEffectList before addSkillSequence runs.
            this.queued.addElement(new TextBlock(this.queued, frameCache, "凝神一击", children, bgEffectList, attacker));
            this.queued.addElement(new ZhuanzhuEffect(this.queued, bgEffectList, attacker, frameCache));           
        } 
        
        // 攻击者的技能效果表现
        addSkillSequence(
                globalEffectList,
                actorEffectList,      
                bgEffectList,        
                attacker,             
                defender,             
                frameCache,          
                damageTextManager,                 
                damageValue,         
                effectBVal1,         
                effectBVal2,         
                attackerSkillType,         
                stateRecords,        
                effectCombination   
        );                       
        
        // 防御者延迟
        this.queued.addElement(new DelayedEffectTask(
                this.queued,   
                attacker,       
                defender,       
                attacker.getHeroTile(),
                defender.getHeroTile()
        ));

        // 防御者被攻击的动画和协助者的动画
        addAttackSequence(
                attacker,       
                defender,       
                actorEffectList,     
                bgEffectList,        
                creatureTable,       
                effectBTypes,    
                effectBValues,       
                frameCache,          
                damageTextManager,   
                positionARights,        
                effectATypes,      
                positionArrayB,      
                globalEffectList,     
                camera,          
                assistant,           
                positionAx,         
                positionAy,         
                count,           
                positiveMode         
        );       
    }
    
    /**
     * 施放技能特效的效果表现
     */
    public ComboAnimation(
            Vector effectActions,        
            Hashtable creatureTable,     
            Vector globalEffectList,     
            Vector actorEffectList,      
            Vector bgEffectList,         
            Camera camera,              
            FrameCache frameCache,       
            DamageTextManager damageTextManager, 
            int attackerId,              
            int defenderId,              
            int helperId,                
            byte effectBVal1,            
            byte effectBVal2,            
            int[] effectBTypes,          
            int[] effectBValues,         
            int[] damageArrayB,          
            byte[] positionArrayA,       
            byte[] positionArrayB,       
            int[] positionARights,       
            byte positionAx,             
            byte positionAy,             
            int damageValue,            
            boolean positiveMode,        
            short effectCombination      
    ) {
        // Builds its opening from a ShadowTask and a SkillEffectPlayer instead of
        // addSkillSequence, computing the hit point here. An ActionTask on the attacker's tile,
        // with argument 20, is appended in place of the DelayedEffectTask the first two
        // constructors use. effectBTypes feeds only the SkillEffectPlayer. effectBValues and
        // damageArrayB become the creature and target id arrays that addAttackSequence looks up in
        // creatureTable.
        super(effectActions);       

        // 获取参与战斗的三个角色
        Creature attacker = (Creature)creatureTable.get(String.valueOf(attackerId));
        // A missing defender throws at defender.getX() in the facing branch. A missing assistant
        // throws later, in addAttackSequence.
        Creature defender = (Creature)creatureTable.get(String.valueOf(defenderId));
        Creature assistant = (Creature)creatureTable.get(String.valueOf(helperId));
         
        this.ids.addElement(new Integer(attackerId));
        this.ids.addElement(new Integer(defenderId));
        this.ids.addElement(new Integer(helperId));

        // 环绕镜头到攻击者
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));
        
        // Appended before the facing test, so the ShadowTask is present for every facing value,
        // including ones that place no sprite.
        this.queued.addElement(new ShadowTask(this.queued, actorEffectList, attacker, frameCache));
        
    	// 根据攻击者的朝向确定特效目标位置
    	if (attacker.getFacing() == 0) {    
	        // 目标位置在防御者左侧
	        originX = defender.getX() - 30;
	        // Facing 0 puts the point 30 left of the defender and 42 above its vertical middle.
	        // For a defender at (200, 100) with height3 60 this gives (170, 100 + 30 - 42) = (170,
	        // 88). These are the same offsets addSkillSequence uses for a unit-class-1 attacker.
	        originY = defender.getY() + (defender.getHeight3() >> 1) - 42;        
	        
	        // 攻击位置
	        this.queued.addElement(new CharacterSprite(this.queued, actorEffectList, children,
	                                               attacker, frameCache, 12, originX, originY));                        
    	    // Receives the two effect bytes, the effectBTypes array, false and the constant 43.
    	    // Both the sprite and the player are appended only for facing 0 or 1. Any other facing
    	    // skips both and leaves the hit point at (0, 0).
    	    this.queued.addElement(new SkillEffectPlayer(
    	            this.queued,
    	            globalEffectList,               // 全局效果列表
    	            actorEffectList,      // 角色效果列表 
    	            bgEffectList,                   // 背景效果列表
    	            children,
    	            attacker,                     // 攻击者 
    	            defender,                   // 防御者 
    	            frameCache,                     // 帧缓存系统 
    	            damageTextManager,                 // 伤害文字管理器
    	            effectBVal1,                   // 效果B参数1
    	            effectBVal2,                   // 效果B参数2
    	            effectBTypes,
    	            false,
    	            (byte) 43,
    	            effectCombination               // 效果组合标志
    	    ));                
    	} else if (attacker.getFacing() == 1) {
	        // 目标位置在防御者右侧
	        originX = defender.getX() + defender.getWidth3() + 16;
	        // Facing 1 starts 16 past the defender's right edge and 4 above its middle. With the
	        // same defender, width3 40 and height3 60, that is (200 + 40 + 16, 100 + 30 - 4) =
	        // (256, 126).
	        originY = defender.getY() + (defender.getHeight3() >> 1) - 4;
	          
	        // 攻击位置
	        this.queued.addElement(new CharacterSprite(this.queued, actorEffectList, children,
		                                               attacker, frameCache, 12, originX, originY));
	  
    	    // Takes the same arguments as the facing-0 player; the two branches differ only in the
    	    // CharacterSprite position.
    	    this.queued.addElement(new SkillEffectPlayer(
    	            this.queued,
    	            globalEffectList,               // 全局效果列表
    	            actorEffectList,      // 角色效果列表 
    	            bgEffectList,                   // 背景效果列表
    	            children,
    	            attacker,                     // 攻击者 
    	            defender,                   // 防御者 
    	            frameCache,                     // 帧缓存系统 
    	            damageTextManager,                 // 伤害文字管理器 
    	            effectBVal1,                   // 效果B参数1
    	            effectBVal2,                   // 效果B参数2
    	            effectBTypes,
    	            false,
    	            (byte) 43,
    	            effectCombination               // 效果组合标志
    	    ));                
    	} 
        
        // 攻击者的技能效果表现
        this.queued.addElement(new ActionTask(
                this.queued,
                attacker,         // 攻击者 
                attacker.getHeroTile(),
                20
        ));           
    	
    	// positionAx and positionAy become the assistant's strikeCategory and strikeAnimId, and
    	// damageValue becomes the assistant's damage. positionArrayA and positionArrayB supply the
    	// two per-entry effect bytes of the finishing hits.
    	addAttackSequence(
                attacker,         // 攻击者 
                defender,         // 防御者 
                actorEffectList,                // 角色效果列表
                bgEffectList,                   // 背景效果列表
                creatureTable,                  // 生物对象表 
                effectBValues,
                damageArrayB,
                frameCache,                     // 帧缓存系统
                damageTextManager,                 // 伤害文字管理器
                positionARights,
                positionArrayA,
                positionArrayB,
                globalEffectList,               // 全局效果列表
                camera,                         // 相机控制器
                assistant,          // 协助者
                positionAx,
                positionAy,
                damageValue,
                positiveMode
        ); 
    }
    
    /**
     * 剑刃之舞的效果表现
     */
    public ComboAnimation(
            Vector effectActions,        
            Hashtable creatureTable,     
            Vector globalEffectList,     
            Vector actorEffectList,      
            Vector bgEffectList,         
            Camera camera,              
            FrameCache frameCache,       
            DamageTextManager damageTextManager, 
            int attackerId,              
            int defenderId,              
            int helperId,                
            byte[] segmentCounts,        
            byte density,                
            int[] effectValues,                
            int[] finishActorIds,                
            int[] finishTargetIds,                
            byte[] finishFirstValues,               
            byte[] finishSecondValues,               
            int[] finishDamages,                
            byte effectA,                
            byte effectB,                
            int durations,               
            boolean positiveMode,        
            short[] effectCombination      
    ) {
        // Always shows its named text and a StandingEffect, then places the hit sprite and a
        // CharacterRenderer driven by segmentCounts, density and effectValues. effectCombination
        // arrives here as a short array rather than a single short. The facing-1 hit point sits 22
        // past the defender's right edge instead of 16. The constructor ends, like the previous
        // one, with an ActionTask of 20 and then addAttackSequence.
        super(effectActions);       

        // 获取参与战斗的三个角色
        Creature attacker = (Creature)creatureTable.get(String.valueOf(attackerId));
        // As in the other constructors, a missing defender throws at its first getX call. A
        // missing assistant throws in addAttackSequence.
        Creature defender = (Creature)creatureTable.get(String.valueOf(defenderId));
        Creature assistant = (Creature)creatureTable.get(String.valueOf(helperId));
         
        this.ids.addElement(new Integer(attackerId));
        this.ids.addElement(new Integer(defenderId));
        // Stored in attacker, defender, helper order.
        this.ids.addElement(new Integer(helperId));

        // 环绕镜头到攻击者
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));
        
        // 剑刃之舞
        this.queued.addElement(new TextBlock(this.queued, frameCache, "剑刃之舞", children, bgEffectList, attacker));
         
        // Added right after the text block. It goes on both the actor and background lists for the
        // attacker, ahead of any facing-dependent step.
        this.queued.addElement(new StandingEffect(
                this.queued,
                actorEffectList,               // 角色效果列表
                bgEffectList,                   // 背景效果列表
                attacker,         
                frameCache                      // 帧缓存系统 
        )); 

        // 根据攻击者朝向计算特效目标位置
        if (attacker.getFacing() == 0) {
	        // 目标位置在防御者左侧
	        originX = defender.getX() - 30;
	        // Facing 0 uses the same point as the SkillEffectPlayer constructor: for a defender at
	        // (200, 100) with height3 60, (170, 88). Unlike that constructor, the CharacterSprite
	        // that follows sits outside both branches. For any other facing it is still appended,
	        // at (0, 0).
	        originY = defender.getY() + (defender.getHeight3() >> 1) - 42;    
        }
        else if(attacker.getFacing() == 1) {
	        // 目标位置在防御者右侧
	        originX = defender.getX() + defender.getWidth3() + 22;
	        // For a defender at (200, 100), width3 40 and height3 60, this gives (262, 126): 6
	        // further right than the 256 of the other constructors.
	        originY = defender.getY() + (defender.getHeight3() >> 1) - 4;       
        }

        // 创建初始效果位置
        this.queued.addElement(new CharacterSprite(this.queued, actorEffectList, children, 
                                               attacker, frameCache, 12, originX, originY));   

        // Passes false and the whole effectCombination array. The ActionTask and addAttackSequence
        // follow. In that call finishActorIds and finishTargetIds are the looked-up ids,
        // finishDamages the per-entry damage, effectA and effectB the assistant's strike bytes,
        // and durations the assistant's damage value.
        this.queued.addElement(new CharacterRenderer(
                this.queued,
                globalEffectList,               // 全局效果列表
                actorEffectList,      // 角色效果列表 
                bgEffectList,                   // 背景效果列表
                children,
                attacker,                     // 攻击者 
                defender,                   // 防御者 
                frameCache,                     // 帧缓存系统
                damageTextManager,                 // 伤害文字管理器 
                segmentCounts,
                density,
                effectValues,
                false,
                effectCombination
        ));         

        // 攻击者的技能效果表现
        this.queued.addElement(new ActionTask(
                this.queued,
                attacker,         // 攻击者 
                attacker.getHeroTile(),        
                20
        ));           

        // 防御者被攻击的动画和协助者的动画
        addAttackSequence(
                attacker,         // 攻击者 
                defender,         // 防御者 
                actorEffectList,                // 角色效果列表
                bgEffectList,                   // 背景效果列表
                creatureTable,                  // 生物对象表 
                finishActorIds,
                finishTargetIds,
                frameCache,                     // 帧缓存系统
                damageTextManager,                 // 伤害文字管理器
                finishDamages,
                finishFirstValues,
                finishSecondValues,
                globalEffectList,               // 全局效果列表
                camera,                         // 相机控制器 
                assistant,          // 协助者 
                effectA,                   // 效果A
                effectB,                   // 效果B 
                durations,                          // 协助者伤害数值
                positiveMode                    // 正面效果标志
        ); 
    }
    
    /**
     * 协助者为普通类型时的攻击效果表现
     */
    private void addStrikeEffects(
            Vector actorEffectList,
            Vector bgEffectList,
            Vector globalEffectList,
            Creature attacker,        // 攻击者 
            Creature defender,      // 防御者 
            FrameCache frameCache,    // 帧缓存系统 
            DamageTextManager damageTextManager,     // 伤害文字管理器 
            byte strikeCategory,         // 效果A参数1
            byte strikeAnimId,         // 效果A参数2 
            int damageValue,         // 伤害数值 
            boolean positiveMode      // 正面效果标志
	) {        
        // 根据攻击者朝向确定打击效果起始位置和方式
        if (attacker.getFacing() == 0) {     
            // strikeAnimId values 0, 1, 4 and 5 share one offset and 2 and 3 share a larger one;
            // any other value adds no PairSprite but the renderer below is still added.
            switch (strikeAnimId) {
                // Reached from addAttackSequence for an assistant of unit class 0, with the
                // assistant in the attacker slot and the original attacker in the defender slot.
                // The facing read above is therefore the assistant's, and the offsets come from
                // the original attacker's box. The two numbers given to PairSprite are not added
                // to the defender's position here. For height3 61, 61 >> 1 = 30, so this pair is
                // (-30, -7).
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            -30, (defender.getHeight3() >> 1) - 37
                    ));  
                    break;
                // Ten smaller on both axes than the first pair. With height3 61 it gives (-40, 30
                // - 47) = (-40, -17).
                case 2:
                case 3:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            -40, (defender.getHeight3() >> 1) - 47
                    ));  
                    break;
            }             
        }
        else if (attacker.getFacing() == 1) {
            // Facing 1 offsets start from the defender's width3 instead of a fixed negative x.
            // With width3 40 and height3 61, cases 0, 1, 4 and 5 give (56, 26) and cases 2 and 3
            // give (76, 36).
            switch (strikeAnimId) {
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            defender.getWidth3() + 16, (defender.getHeight3() >> 1) - 4
                    ));      

                    break;
                case 2:
                case 3:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            defender.getWidth3() + 36, (defender.getHeight3() >> 1) + 6
                    ));      

                    // Whatever the switch did, a BattleRenderer2 follows. It passes positiveMode
                    // through, where the finishing and opening renderers always pass false,
                    // together with the constant 43 and an empty StateRecord array.
                    break;
            }
        }
        
        // 添加攻击效果渲染任务 
        this.queued.addElement(new BattleRenderer2(
                this.queued,
                actorEffectList,
                bgEffectList,
                globalEffectList,
                children,
                attacker,     // 攻击者 
                defender,   // 防御者 
                frameCache,     // 帧缓存系统 
                damageTextManager,    // 伤害文字管理器 
                strikeCategory,   // 效果A参数1
                strikeAnimId,   // 效果A参数2
                damageValue,   // 伤害数值
                positiveMode,     // 正面效果标志
                (byte) 43,
                new StateRecord[0]         // 状态变化记录数组（空）
        ));      
    }
    
    /**
     * 收尾动画表现，根据生物类型选择渲染方式
     */
    private void addFinishSequence(
            Vector actorEffectList,
            Vector globalEffectList,
            Vector bgEffectList,
            Creature creatureOne,   // 生物对象
            Creature creatureTwo,   // 生物对象二 
            FrameCache frameCache,          // 帧缓存系统 
            DamageTextManager damageTextManager,               // 伤害文字管理器
            int damageValueOne,
            byte underGroupNumberOne,
            byte underGroupNumberTwo
    ) {              
        // Runs once per finishing entry, with creatureOne acting on creatureTwo. This SpawnTask
        // comes before the unit-class switch, so creatureOne gets it even when its class matches
        // no case and no renderer follows. Lists bind by position: addAttackSequence passes its
        // lists in a different order, and this bgEffectList ends up as the constructor's
        // bgEffectList.
        this.queued.addElement(new SpawnTask(
                this.queued,
                bgEffectList,
                creatureOne, 
                frameCache
        ));
            
        // A null creatureOne, from an id absent from creatureTable, throws NullPointerException
        // here. Unit classes 4, 5, 6 and any value outside the cases add no renderer, leaving only
        // the SpawnTask and the closing DelayedEffectTask.
        switch (creatureOne.getUnitClass()) {                
            case 0:
                // All four branches pass identical arguments: the entry's damage, its two effect
                // bytes, false, 43 and an empty StateRecord array. The renderer class is the only
                // difference between them.
                this.queued.addElement(new BattleRenderer2(
                        this.queued,  
                        actorEffectList,   
                        globalEffectList,           
                        bgEffectList,             
                        children,           
                        creatureOne,  
                        creatureTwo, 
                        frameCache,  
                        damageTextManager, 
                        underGroupNumberOne,   
                        underGroupNumberTwo, 
                        damageValueOne,
                        false, 
                        (byte) 43,
                        new StateRecord[0]
                ));
                break;    
           
            // Unit class 1 uses BattleActor, matching the helper addAttackSequence picks for a
            // class-1 assistant.
            case 1:
                this.queued.addElement(new BattleActor(
                        this.queued,  
                        actorEffectList,   
                        globalEffectList,           
                        bgEffectList,             
                        children,           
                        creatureOne,  
                        creatureTwo, 
                        frameCache,  
                        damageTextManager, 
                        underGroupNumberOne,   
                        underGroupNumberTwo, 
                        damageValueOne,
                        false, 
                        (byte) 43,
                        new StateRecord[0]
                ));
                break;    
            
            // Classes 2 and 3 share CharacterView here, as they do in addSkillSequence and in the
            // assistant dispatch.
            case 2:
            case 3:
                this.queued.addElement(new CharacterView(
                        this.queued,  
                        actorEffectList,   
                        globalEffectList,           
                        bgEffectList,             
                        children,           
                        creatureOne,  
                        creatureTwo, 
                        frameCache,  
                        damageTextManager, 
                        underGroupNumberOne,   
                        underGroupNumberTwo, 
                        damageValueOne,
                        false, 
                        (byte) 43,
                        new StateRecord[0]
                ));
                break;
    
            // Classes 7, 8 and 9 share BattleRenderer.
            case 7:
            case 8:
            case 9:
                this.queued.addElement(new BattleRenderer(
                        this.queued,  
                        actorEffectList,   
                        globalEffectList,           
                        bgEffectList,             
                        children,           
                        creatureOne,  
                        creatureTwo, 
                        frameCache,  
                        damageTextManager, 
                        underGroupNumberOne,   
                        underGroupNumberTwo, 
                        damageValueOne,
                        false, 
                        (byte) 43,
                        new StateRecord[0]
                ));
                break;    
        }
                
        // Closes every finishing entry, including ones whose class added no renderer. Both hero
        // tiles are read now, while the chain is being built, so a null creatureTwo throws here.
        this.queued.addElement(new DelayedEffectTask(
                this.queued,                    
                creatureOne,                   
                creatureTwo,               
                creatureOne.getHeroTile(),        
                creatureTwo.getHeroTile()         
        ));
    }
    
    /**
     * 技能效果表现
     */
    private void addSkillSequence(
            Vector actorEffectList,
            Vector globalEffectList,
            Vector bgEffectList,
            Creature attacker,           // 攻击者  
            Creature defender,           // 防御者  
            FrameCache frameCache,       // 帧缓存系统
            DamageTextManager damageTextManager, // 伤害文字管理器
            int damageValue,            
            byte strikeCategory,            
            byte strikeAnimId,            // 效果A参数2
            byte effectATypes,           // 技能类型
            StateRecord[] stateArray,    // 状态变化记录数组
            short effectCombination      // 效果组合标志
    ) {                    
        // 根据攻击者的朝向确定特效目标位置
    	if (attacker.getFacing() == 0) {
            // Called by the first two constructors, with effectBVal1 as strikeCategory,
            // effectBVal2 as strikeAnimId and the skill type as effectATypes. For the listed types
            // the attacker's unit class picks origin and renderer. Type 33 uses BattleView for any
            // class. Every other type appends nothing and leaves originX and originY untouched.
            // The constructors pass their global list first, so the parameter named
            // globalEffectList holds their actorEffectList, where the other two constructors also
            // put their CharacterSprite.
            switch (effectATypes) {
                case 31:
                case 17:
                case 7:
                case 9:
                case 47:
                case 49:
                    // Unit classes outside 0 to 3 and 7 to 9 add neither a sprite nor a renderer,
                    // and leave the hit point unset.
                    switch (attacker.getUnitClass()) {
                        case 0:
                            originX = defender.getX() - 30;
                            // For a defender at (200, 100) with height3 60, class 0 gives (170,
                            // 100 + 30 - 37) = (170, 93). The renderer below receives the state
                            // records and effectCombination.
                            originY = defender.getY() + (defender.getHeight3() >> 1) - 37;
                             
                            // 创建初始效果位置
                            this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                       attacker, frameCache, 12, originX, originY));                                     
                                                   
                            // 添加攻击效果渲染任务 
                            this.queued.addElement(new BattleRenderer2(
                                    this.queued,
                                    actorEffectList,
                                    globalEffectList,
                                    bgEffectList,
                                    children,
                                    attacker,     // 攻击者 
                                    defender,   // 防御者 
                                    frameCache,     // 帧缓存系统 
                                    damageTextManager,    // 伤害文字管理器  
                                    strikeCategory,   // 效果A参数1
                                    strikeAnimId,   // 效果A参数2
                                    damageValue,   // 伤害数值
                                    false,
                                    (byte) 43,
                                    stateArray,             // 状态变化记录数组
                                    effectCombination
                            )); 
                            break;

                        case 1:
                            originX = defender.getX() - 30;
                            // Class 1 sits 5 higher: with the same defender, (170, 88).
                            originY = defender.getY() + (defender.getHeight3() >> 1) - 42;
                             
                            // 创建初始效果位置
                            this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                       attacker, frameCache, 12, originX, originY));                   
                            
                            // 添加攻击效果渲染任务 
                            this.queued.addElement(new BattleActor(
                            		this.queued,
                                    actorEffectList,      
                                    globalEffectList,               
                                    bgEffectList,                   
                                    children,              
                                    attacker,     
                                    defender,   
                                    frameCache,
                                    damageTextManager,
                                    strikeCategory,
                                    strikeAnimId,
                                    damageValue,
                                    false,   
                                    (byte) 43,
                                    stateArray,
                                    effectCombination
                            )); 
                            break;

                        case 2:
                        case 3:
                            originX = defender.getX() - 30;
                            // Classes 2 and 3 use -32: with the same defender, (170, 98).
                            originY = defender.getY() + (defender.getHeight3() >> 1) - 32;
                             
                            // 创建初始效果位置
                            this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                       attacker, frameCache, 12, originX, originY));                  
                                                   
                            // 添加攻击效果渲染任务 
                            this.queued.addElement(new CharacterView(
                            		this.queued,
                                    actorEffectList,      
                                    globalEffectList,               
                                    bgEffectList,                   
                                    children,              
                                    attacker,     
                                    defender,   
                                    frameCache,     
                                    damageTextManager,   
                                    strikeCategory,   // 效果A参数1
                                    strikeAnimId, // 效果A参数2
                                    damageValue, // 伤害数值
                                    false,
                                    (byte) 43,
                                    stateArray,  
                                    effectCombination
                            )); 
                            break;

                        case 7:
                        case 8:
                        case 9:
                            originX = defender.getX() - 30;
                            // Classes 7 to 9 share the class-2 point, (170, 98) for the same
                            // defender, but get a BattleRenderer.
                            originY = defender.getY() + (defender.getHeight3() >> 1) - 32;
                            
                            // 创建初始效果位置
                            this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                       attacker, frameCache, 12, originX, originY));                  
                             
                            // 添加攻击效果渲染任务 
                            this.queued.addElement(new BattleRenderer(
                            		this.queued,
                                    actorEffectList,
                                    globalEffectList,
                                    bgEffectList,
                                    children,
                                    attacker,     // 攻击者 
                                    defender,   // 防御者 
                                    frameCache,     // 帧缓存系统 
                                    damageTextManager,    // 伤害文字管理器                                
                                    strikeCategory,   // 效果A参数1
                                    strikeAnimId, // 效果A参数2
                                    damageValue, // 伤害数值
                                    false,
                                    (byte) 43,
                                    stateArray,             // 状态变化记录数组
                                    effectCombination       // 效果组合标志
                            )); 
                            break;
                    }             
                    // Ends the listed-type case. Without it, those types would fall into case 33
                    // and append a second sprite and a BattleView, and overwrite the hit point.
                    break;
                case 33:
                    originX = defender.getX() - 30;
                    // Type 33 uses the -32 point whatever the unit class. Its BattleView takes no
                    // StateRecord argument, so stateArray is dropped for this type.
                    originY = defender.getY() + (defender.getHeight3() >> 1) - 32;
                                        
                    // 创建初始效果位置
                    this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                               attacker, frameCache, 12, originX, originY));                  
                                           
                    // 添加攻击效果渲染任务 
                    this.queued.addElement(new BattleView(
                    		this.queued,
                            actorEffectList,      
                            globalEffectList,               
                            bgEffectList,                   
                            children,              
                            attacker,     
                            defender,   
                            frameCache,     
                            damageTextManager,   
                            strikeCategory,   // 效果A参数1
                            strikeAnimId, // 效果A参数2
                            damageValue, // 伤害数值
                            false,
                            (byte) 43,  
                            effectCombination  
                    )); 
                    break;
            }
    	} else if (attacker.getFacing() == 1) {
            // In facing 1 every listed unit class shares one point, 16 past the defender's right
            // edge and 4 above its middle; the classes differ only in renderer. These renderers
            // are built without the effectCombination argument, so that flag reaches only the
            // facing-0 renderers and the two BattleView cases.
            switch (effectATypes) {
                case 31:
                case 17:
                case 7:
                case 9:
                case 47:
                case 49:
                    switch (attacker.getUnitClass()) {
                        case 0:
                            originX = defender.getX() + defender.getWidth3() + 16;
                            // For a defender at (200, 100), width3 40 and height3 60, this gives
                            // (256, 126).
                            originY = defender.getY() + (defender.getHeight3() >> 1) - 4;
                             
                            // 创建初始效果位置
                            this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                       attacker, frameCache, 12, originX, originY));                       

                            // 添加攻击效果渲染任务 
                            this.queued.addElement(new BattleRenderer2(
                                    this.queued,
                                    actorEffectList,
                                    globalEffectList,
                                    bgEffectList,
                                    children,
                                    attacker,     // 攻击者 
                                    defender,   // 防御者 
                                    frameCache,     // 帧缓存系统 
                                    damageTextManager,    // 伤害文字管理器
                                    strikeCategory,   // 效果A参数1
                                    strikeAnimId,   // 效果A参数2
                                    damageValue,   // 伤害数值        
                                    false,
                                    (byte) 43,
                                    stateArray             // 状态变化记录数组
                            )); 
                            break;

                        case 1:
                            originX = defender.getX() + defender.getWidth3() + 16;
                            originY = defender.getY() + (defender.getHeight3() >> 1) - 4;
                         
                            // 创建初始效果位置
                            this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                       attacker, frameCache, 12, originX, originY));                  
                            
                            // 添加攻击效果渲染任务 
                            this.queued.addElement(new BattleActor(
                            		this.queued,
                                    actorEffectList,      
                                    globalEffectList,               
                                    bgEffectList,                   
                                    children,              
                                    attacker,     
                                    defender,   
                                    frameCache,  
                                    damageTextManager, 
                                    strikeCategory,
                                    strikeAnimId, 
                                    damageValue,
                                    false,     
                                    (byte) 43, 
                                    stateArray             
                            )); 
                            break;

                        case 2:
                        case 3:
                            originX = defender.getX() + defender.getWidth3() + 16;
                            originY = defender.getY() + (defender.getHeight3() >> 1) - 4;
                             
                            // 创建初始效果位置
                            this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                       attacker, frameCache, 12, originX, originY));                     
                             
                            // 添加攻击效果渲染任务 
                            this.queued.addElement(new CharacterView(
                            		this.queued,
                                    actorEffectList,      
                                    globalEffectList,               
                                    bgEffectList,                   
                                    children,              
                                    attacker,     
                                    defender,   
                                    frameCache,    
                                    damageTextManager,   
                                    strikeCategory,  
                                    strikeAnimId, 
                                    damageValue, 
                                    false, 
                                    (byte) 43,  
                                    stateArray     
                            )); 
                            break;

                        case 7:
                        case 8:    
                        case 9:
                            originX = defender.getX() + defender.getWidth3() + 16;
                            originY = defender.getY() + (defender.getHeight3() >> 1) - 4;
                             
                            // 创建初始效果位置
                            this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                       attacker, frameCache, 12, originX, originY));                  
                               
                            // 添加攻击效果渲染任务 
                            this.queued.addElement(new BattleRenderer(
                            		this.queued,
                                    actorEffectList,
                                    globalEffectList,
                                    bgEffectList,
                                    children,
                                    attacker,     // 攻击者 
                                    defender,   // 防御者 
                                    frameCache,      // 帧缓存系统 
                                    damageTextManager,    // 伤害文字管理器                                
                                    strikeCategory,   // 效果A参数1
                                    strikeAnimId, // 效果A参数2
                                    damageValue, // 伤害数值
                                    false,
                                    (byte) 43,
                                    stateArray             // 状态变化记录数组
                            )); 
                            break;                   
                    }                       
                    // Keeps the listed types from falling into case 33, as in the facing-0 switch.
                    break;
                case 33:
                    originX = defender.getX() + defender.getWidth3() + 16;
                    // Type 33 uses the same facing-1 point as the listed types, and still passes
                    // effectCombination to its BattleView.
                    originY = defender.getY() + (defender.getHeight3() >> 1) - 4;
                    
                    // 创建初始效果位置
                    this.queued.addElement(new CharacterSprite(this.queued, globalEffectList, children, 
                                                                attacker, frameCache, 12, originX, originY));                  
                                                      
                     // 添加攻击效果渲染任务 
                     this.queued.addElement(new BattleView(
                    		 this.queued,
                             actorEffectList,      
                             globalEffectList,               
                             bgEffectList,                   
                             children,              
                             attacker,     
                             defender,   
                             frameCache,    
                             damageTextManager,   
                             strikeCategory,  
                             strikeAnimId, 
                             damageValue, 
                             false, 
                             (byte) 43,  
                             effectCombination
                     )); 
                     break;                       
            }    			
        }
    }
    
    /**
     * 被攻击到的战斗表现
     */
    private void addAttackSequence(
            Creature attacker,           // 攻击者  
            Creature defender,           // 防御者  
            Vector actorEffectList,
            Vector globalEffectList,
            Hashtable creatureTable,     // 生物对象表 
            int[] positionA,        // 收尾动画角色ID数组
            int[] positionB,        // 收尾动画目标ID数组 
            FrameCache frameCache,       // 帧缓存系统
            DamageTextManager damageTextManager, // 伤害文字管理器
            int[] Rights,                // 收尾动画伤害数值数组
            byte[] Playerid,             // 收尾动画效果参数1数组
            byte[] effectVal2Array,      // 收尾动画效果参数2数组
            Vector bgEffectList,
            Camera camera,               // 相机控制器
            Creature assistant,          // 协助者
            byte strikeCategory,            // 协助者效果参数1
            byte strikeAnimId,            // 协助者效果参数2
            int damageValue,             // 协助者伤害数值 
            boolean positiveMode         // 正面效果标志
    ) {
        // 生成收尾动画     
        for (int i = 0; i < positionA.length; i++) {
            // Entry i has creature positionA[i] act on positionB[i], with damage Rights[i] and
            // effect bytes Playerid[i] and effectVal2Array[i]. positionA's length drives the loop,
            // so the other four arrays need at least as many elements or an
            // ArrayIndexOutOfBoundsException is thrown. An empty positionA skips straight to the
            // marker. With two entries, two SpawnTask, renderer and DelayedEffectTask runs are
            // appended in array order.
            addFinishSequence(
                    bgEffectList,
                    actorEffectList,
                    globalEffectList,
                    (Creature)creatureTable.get(String.valueOf(positionA[i])),              
                    (Creature)creatureTable.get(String.valueOf(positionB[i])),              
                    frameCache,                     // 帧缓存系统 
                    damageTextManager,                 // 伤害文字管理器
                    Rights[i],                
                    Playerid[i],                        
                    effectVal2Array[i]                          
            );            
        }
        
        // 从攻击者指向目标位置的方向上后退40，作为击中点的位置
        int angle = AngleMath.angleBetween(attacker.getX(), attacker.getY(), originX, originY);
        // Reads the attacker's getX and getY at build time together with the hit point left by the
        // opening. If nothing wrote originX and originY, both are 0 and the angle is taken toward
        // (0, 0).
        int c2_x = originX - AngleMath.cosScaled(angle, 40);
        int c2_y = originY - AngleMath.sinScaled(angle, 40);
         
        // The marker belongs to the attacker and takes argument 8. It goes on the constructor's
        // actorEffectList. The following TextLabel goes on the parameter named globalEffectList,
        // which all four constructors fill with their bgEffectList.
        this.queued.addElement(new ItemSprite(
    		this.queued, 
            actorEffectList, 
            children, 
            attacker, 
            frameCache,
            8, 
            c2_x, 
            c2_y 
        ));

        // 固定为"伏击"表现
        this.queued.addElement(new TextLabel(this.queued, frameCache, "伏击", children, globalEffectList));
        
        // 添加协助技能的动画表现        
        this.queued.addElement(new RemoveTask(this.queued, bgEffectList, attacker));
        // The hand-off to the assistant comes after a RemoveTask on the attacker. The camera task
        // and a ZhuanzhuEffect for the assistant precede its strike.
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) assistant));
        this.queued.addElement(new ZhuanzhuEffect(this.queued, globalEffectList, assistant, frameCache));
                 
        // Each helper receives the assistant in its attacker slot and the original attacker in its
        // defender slot. The facing used is therefore the assistant's, and the offsets come from
        // the attacker's box. With the lists passed in this order, each helper's PairSprite lands
        // on the constructor's actorEffectList. Unit classes outside 0 to 3 and 7 to 9 add no
        // strike, but the ItemAdder and the closing tasks still follow.
        switch (assistant.getUnitClass()) {
        
            case 0:
                addStrikeEffects(
                        bgEffectList,
                        actorEffectList,
                        globalEffectList,
                        assistant,         // 协助者
                        attacker,          // 攻击者 
                        frameCache,        // 帧缓存系统 
                        damageTextManager, // 伤害文字管理器
                        strikeCategory,       // 协助者效果参数1
                        strikeAnimId,       // 协助者效果参数2
                        damageValue,       // 协助者伤害数值 
                        positiveMode       // 正面效果标志
                );
                break;
        
            // Class 1 goes to the BattleActor helper, whose facing-0 offsets differ from the
            // class-0 helper's.
            case 1:
            	addHitChainA(
            	        bgEffectList,
            	        actorEffectList,
            	        globalEffectList,
            	        assistant,         // 协助者
            	        attacker,          // 攻击者 
            	        frameCache,        // 帧缓存系统 
            	        damageTextManager, // 伤害文字管理器
            	        strikeCategory,       // 协助者效果参数1
            	        strikeAnimId,       // 协助者效果参数2
            	        damageValue,       // 协助者伤害数值 
            	        positiveMode       // 正面效果标志
        	    );
                break;

            // Classes 2 and 3 go to the CharacterView helper.
            case 2:
            case 3:
            	addHitChainB(
            	        bgEffectList,
            	        actorEffectList,
            	        globalEffectList,
            	        assistant,         // 协助者
            	        attacker,          // 攻击者 
            	        frameCache,         // 帧缓存系统 
            	        damageTextManager,   // 伤害文字管理器
            	        strikeCategory,       // 协助者效果参数1
            	        strikeAnimId,       // 协助者效果参数2
            	        damageValue,       // 协助者伤害数值 
            	        positiveMode       // 正面效果标志
        	    );
                break;

            // Classes 7 to 9 go to the BattleRenderer helper, called with the same argument order
            // as the others.
            case 7:
            case 8:
            case 9:
            	addHitChainC(bgEffectList, actorEffectList, globalEffectList, assistant,attacker, frameCache,    
            			damageTextManager, strikeCategory, strikeAnimId, damageValue, positiveMode);
                break;
        }

        // Appended for every assistant class, after the strike and before the closing task. It
        // takes the original attacker, not the assistant.
        this.queued.addElement(new ItemAdder(this.queued, bgEffectList, attacker));
         
        // A non-positive result ends on a PairPanel over both actors; positive mode with
        // strikeAnimId of 3 marks the attacker, and any other positive case marks the assistant and
        // moves the camera back to the attacker.
        if (!positiveMode) { 
        	this.queued.addElement(new PairPanel(this.queued, actorEffectList, children, attacker, assistant, frameCache, 12));        	
        } else if (strikeAnimId == 3) {
        	this.queued.addElement(new HeroPiece(this.queued, actorEffectList, children, attacker, frameCache, 12));   			
        } else {
        	this.queued.addElement(new HeroPiece(this.queued, actorEffectList, children, assistant, frameCache, 12));  
            // Only this ending adds a camera task, passing the camera, the attacker and 5. The
            // other two endings append no further camera task after the one that targeted the
            // assistant.
            this.queued.addElement(new AnimationLoader(
	            this.queued,
	            camera,
	            (Sprite) attacker, 
	            5
            ));	
        }               
    }
    
    /**
     * 协助者类型为1时的攻击效果表现
     */
    private void addHitChainA(
            Vector actorEffectList,
            Vector bgEffectList,
            Vector globalEffectList,
            Creature attacker,        // 攻击者 
            Creature defender,      // 防御者 
            FrameCache frameCache,       // 帧缓存系统
            DamageTextManager damageTextManager, // 伤害文字管理器
            byte strikeCategory,            // 效果A参数1
            byte strikeAnimId,            // 效果A参数2
            int damageValue,            // 伤害数值
            boolean positiveMode         // 正面效果标志
    ) {                
        // 根据攻击者的朝向确定特效的起始点位置
        if (attacker.getFacing() == 0) {
            // Same layout as addStrikeEffects, ending in a BattleActor. Only the facing-0 offsets
            // differ: for height3 61, cases 0, 1, 4 and 5 give (-30, 30 - 42) = (-30, -12).
            switch (strikeAnimId) {
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new PairSprite(this.queued,
                                                     bgEffectList, 
                                                     children, 
                                                     attacker, 
                                                     defender, 
                                                     frameCache, 
                                                     12,
                                                     -30, 
                                                     (defender.getHeight3() >> 1) - 42
                    ));  
                    break;
                // For height3 61 this pair is (-48, -22): 18 further left and 10 smaller in y than
                // the first pair.
                case 2:
                case 3:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            -48, (defender.getHeight3() >> 1) - 52
                    ));  
                    break;
            }             
        }
        else if (attacker.getFacing() == 1) {
            // The facing-1 offsets equal those of addStrikeEffects. With width3 40 and height3 61
            // they are (56, 26) and (76, 36). A BattleActor follows for any strikeAnimId, with
            // positiveMode passed through.
            switch (strikeAnimId) {
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            defender.getWidth3() + 16, (defender.getHeight3() >> 1) - 4
                    ));      

                    break;
                case 2:
                case 3:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            defender.getWidth3() + 36, (defender.getHeight3() >> 1) + 6
                    ));      

                    break;
            }
        }
          
        // 添加攻击效果渲染任务 
        this.queued.addElement(new BattleActor(
                this.queued,
                actorEffectList,
                bgEffectList,
                globalEffectList,
                children,
                attacker,     // 攻击者 
                defender,   // 防御者 
                frameCache,     // 帧缓存系统 
                damageTextManager,    // 伤害文字管理器 
                strikeCategory,   // 效果A参数1
                strikeAnimId, // 效果A参数2
                damageValue, // 伤害数值
                positiveMode,     // 正面效果标志
                (byte) 43,
                new StateRecord[0]         // 状态变化记录数组（空）
        )); 
    }
        
    /**
     * 协助者类型为2或3时的攻击效果表现
     */
    private void addHitChainB(
            Vector actorEffectList,
            Vector bgEffectList,
            Vector globalEffectList,
            Creature attacker,        // 攻击者 
            Creature defender,      // 防御者 
            FrameCache frameCache,       // 帧缓存系统 
            DamageTextManager damageTextManager,     // 伤害文字管理器 
            byte strikeCategory,         // 效果A参数1
            byte strikeAnimId,         // 效果A参数2 
            int damageValue,         // 伤害数值 
            boolean positiveMode      // 正面效果标志
    ) {                
        // 根据攻击者的朝向确定特效的起始点位置
        if (attacker.getFacing() == 0) {
            // Ends in a CharacterView. Facing 0 uses -30 and half height minus 32; for height3 61
            // that is (-30, -2).
            switch (strikeAnimId) {
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new PairSprite(
                            this.queued,                  
                            bgEffectList,         
                            children,                     
                            attacker,                
                            defender,               
                            frameCache,             
                            12,       
                            -30,                    
                            (defender.getHeight3() >> 1) - 32  
                    ));     
                    break;
                // For height3 61: (-40, -12).
                case 2:
                case 3:
                    this.queued.addElement(new PairSprite(
                            this.queued,                  
                            bgEffectList,         
                            children,                     
                            attacker,             
                            defender,               
                            frameCache,             
                            12,        
                            -40,                    
                            (defender.getHeight3() >> 1) - 42  
                    ));     
                    break;
            }
        }
        else if (attacker.getFacing() == 1) {
            // Cases 2 and 3 reach 26 past the width rather than 36. With width3 40 and height3 61
            // the two pairs are (56, 26) and (66, 36).
            switch (strikeAnimId) {
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new PairSprite(
                            this.queued,                  
                            bgEffectList,         
                            children,                     
                            attacker,             
                            defender,             
                            frameCache,             
                            12,      
                            defender.getWidth3() + 16, 
                            (defender.getHeight3() >> 1) - 4  
                    )); 
                    break;
                case 2:
                case 3:
                    this.queued.addElement(new PairSprite(
                            this.queued,                 
                            bgEffectList,      
                            children,                     
                            attacker,            
                            defender,         
                            frameCache,        
                            12,     
                            defender.getWidth3() + 26, 
                            (defender.getHeight3() >> 1) + 6  
                    )); 
                    break;
            }
        }
        
        // 添加攻击效果渲染任务
        this.queued.addElement(new CharacterView(
                this.queued,
                actorEffectList,
                bgEffectList,
                globalEffectList,
                children,
                attacker,     // 攻击者 
                defender,   // 防御者 
                frameCache,     // 帧缓存系统 
                damageTextManager,    // 伤害文字管理器 
                strikeCategory,   // 效果A参数1
                strikeAnimId, // 效果A参数2
                damageValue, // 伤害数值
                positiveMode,     // 正面效果标志
                (byte) 43,
                new StateRecord[0]         // 状态变化记录数组（空）
        )); 
    }
    
    /**
     * 协助者类型为7、8或9时的攻击效果表现
     */
    private void addHitChainC(
            Vector actorEffectList,
            Vector bgEffectList,
            Vector globalEffectList,
            Creature attacker,        // 攻击者 
            Creature defender,      // 防御者 
            FrameCache frameCache,        // 帧缓存系统
            DamageTextManager damageTextManager,  // 伤害文字管理器
            byte strikeCategory,            // 效果A参数1
            byte strikeAnimId,            // 效果A参数2
            int damageValue,            // 伤害数值
            boolean positiveMode         // 正面效果标志
    ) {                
        // 根据攻击者的朝向确定特效的起始点位置
        if (attacker.getFacing() == 0) {
            // Ends in a BattleRenderer. The facing-0 offsets match addHitChainB: for height3 61,
            // (-30, -2) and (-40, -12).
            switch (strikeAnimId) {
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new PairSprite(
                            this.queued,                
                            bgEffectList,           
                            children,                    
                            attacker,           
                            defender,             
                            frameCache,          
                            12,       
                            -30,                    
                            (defender.getHeight3() >> 1) - 32 
                    ));  
                    break;
                case 2:
                case 3:
                    this.queued.addElement(new PairSprite(
                            this.queued,                 
                            bgEffectList,     
                            children,                    
                            attacker,             
                            defender,            
                            frameCache,        
                            12,       
                            -40,                   
                            (defender.getHeight3() >> 1) - 42  
                    )); 
                    break;
            }
        }
        else if (attacker.getFacing() == 1) {
            // Cases 2 and 3 use 21 past the width and exactly half the height. With width3 40 and
            // height3 61: (56, 26) for the first group and (61, 30) for the second.
            switch (strikeAnimId) {
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            defender.getWidth3() + 16, (defender.getHeight3() >> 1) - 4
                    ));      
                    break;
                case 2:
                case 3:
                    this.queued.addElement(new PairSprite(this.queued,
                            bgEffectList, children, attacker, defender, frameCache, 12,
                            defender.getWidth3() + 21, defender.getHeight3() >> 1
                    ));  
                    break;
            }
        }
        
        // 添加攻击效果渲染任务        
        this.queued.addElement(new BattleRenderer(
                this.queued,  
                actorEffectList,   
                bgEffectList,             
                globalEffectList,           
                children,           
                attacker,  
                defender, 
                frameCache,  
                damageTextManager,
                strikeCategory,   
                strikeAnimId, 
                damageValue,
                positiveMode, 
                (byte) 43,
                new StateRecord[0]
        ));
    }    
    
    /**
     * 获取当前动画组的类型标识
     */
    @Override
    public int getType() {
        // Returns the per-object constant 35.
        return typeId;
    }
}
