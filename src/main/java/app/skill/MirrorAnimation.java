/*
 * Builds a short reflection chain: a camera task on the first creature, a text block naming the
 * reflection kind when valueAy is 1 or 2, a MarkerEffect on that creature, then a camera task on
 * the second creature and a LabelWidget that receives valueAy. Tasks are appended to this.queued
 * in exactly that order.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.LabelWidget;
import game.battle2.MarkerEffect;
import game.battle2.TextBlock;

/**
 * 维护镜像特效的动画组序列
 */
public class MirrorAnimation extends EffectGroup{
    /**
     * getType returns 36, against 35 in ComboAnimation.
     */
    public final int typeId = 36;
    
    /**
     * 反镜效果
     */
    public MirrorAnimation(
            Vector actionSetForDamage1,  // 动作集合
            Hashtable creatureTable,     // 生物对象表
            Vector globalEffectList,         // 全局效果链表
            Vector bgEffectList,			   // 背景文字效果的链表
            Camera camera,               // 相机控制器
            FrameCache frameCache,       // 帧缓存系统
            int attackerId,              // 攻击者ID
            int defenderId,              // 防御者ID
            byte valueAy					      // 反射类型：1 物理镜反，2 镜
    ) {
        super(actionSetForDamage1);

        // 获取参与战斗的两个角色
        Creature actorOne = (Creature)creatureTable.get(String.valueOf(attackerId));
        Creature actorTwo = (Creature)creatureTable.get(String.valueOf(defenderId));
        
        // 角色ID 
        this.ids.addElement(new Integer(attackerId)); 
        this.ids.addElement(new Integer(defenderId));  
        
        // 将摄像机对准攻击者 
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) actorOne)); 

        // 处理物理的反射效果 
        if (valueAy == 1) {        	        	        	
        	// A valueAy other than 1 or 2 shows no text, but the MarkerEffect, the second camera
        	// task and the LabelWidget still follow.
        	this.queued.addElement(new TextBlock(
				this.queued,  				
				frameCache,
				"物理镜反", 
				children,
				bgEffectList,        
				actorOne
			));      
        } else if (valueAy == 2) {   
        	// 显示"镜"
        	this.queued.addElement(new TextBlock(
				this.queued,
				frameCache,
				"镜", 
				children,
				bgEffectList,
				actorOne
			));      
        }
        this.queued.addElement(new MarkerEffect(
        	this.queued, 
        	globalEffectList,
            actorOne, 
            frameCache
        ));          

        // 将摄像机对准防御者
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) actorTwo));  
         
        // valueAy is passed on unchanged, so the widget sees the same value that chose the text.
        this.queued.addElement(new LabelWidget(
        	this.queued,
            globalEffectList,
            actorTwo,  
            frameCache,  
            valueAy
        ));          

    }
    
    /**
     * 获取动画组类型
     */
    @Override
    public int getType() {
        return typeId;
    }
}
