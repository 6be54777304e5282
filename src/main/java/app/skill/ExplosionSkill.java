/*
 * Builds the battle animation sequence for a fire skill by appending steps, in construction order,
 * to the inherited queued list, and passes that same list to each step it creates. Four
 * constructors cover a single target, a single target with an optional ally, a group, and a group
 * with allies. Each records participant IDs in ids and resolves creatures from battlers using the
 * ID's decimal string. Single-target forms end with an EnemySpawner, the ally form adds a
 * ShieldSkillB that carries split damage, and the group forms hand their per-target arrays to a
 * TimedEffectGroup.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.EnemySpawner;
import game.battle2.LabelWidget;
import game.battle2.MarkerEffect;
import game.battle2.ShieldSkillB;
import game.battle2.TextBlock;
import game.battle2.TimedEffectGroup;

public class ExplosionSkill extends EffectGroup {

    // 单攻型
    public ExplosionSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays, 
    		Vector worldObjects, Camera camera, FrameCache am, 
    		DamageTextManager dm, int playerID, int targetID, byte multPar, byte attackType, int damage, 
    		byte activityState, boolean playCommandAnimation,boolean explosionSkill,boolean explosion,byte customAnimIndex){
        super(entities);
        // battlers is keyed by String.valueOf(id), so ID 5 is looked up as "5". An ID with no
        // entry yields null, which is cast and passed on.
        Creature player=(Creature)battlers.get(String.valueOf(playerID));
        Creature enemy=(Creature)battlers.get(String.valueOf(targetID));
        // The caster's ID goes in first and the target's second; ids gathers every participant ID
        // this constructor receives.
        this.ids.addElement(new Integer(playerID));
        this.ids.addElement(new Integer(targetID));
        // When explosionSkill is set, the first queued step is an ActionSetter for the caster.
        // Otherwise the sequence opens with the name TextBlock or the marker.
        if (explosionSkill)
			this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));//改变动作
        // explosion alone decides whether the name from getCustomAnimationString is queued in a
        // TextBlock; it does not depend on explosionSkill.
        if (explosion)		
            this.queued.addElement(new TextBlock(this.queued,am,getCustomAnimationString(customAnimIndex),this.children,worldObjects,player));
        // The caster's MarkerEffect is queued in every case of this constructor.
        this.queued.addElement(new MarkerEffect(this.queued, overlays,player,am));
        
        if (explosionSkill){
	        // This applies only with explosionSkill. Type 3 queues an ActionSetter for the enemy,
	        // a LabelWidget with variant 2 on it, then an ActionSetter back to the caster. Any
	        // other type queues only the enemy's ActionSetter.
	        if (attackType==3){
	        	this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
				this.queued.addElement(new LabelWidget(this.queued,overlays,enemy,am,(byte) 2));
				this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));//改变动作
	        } else 
	        	this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
		
	    	// The spawner gets the full damage. The boolean before customAnimIndex is the inverse
	    	// of explosionSkill: false here, true in the else branch.
	    	EnemySpawner ta=new EnemySpawner(this.queued,damageTexts,overlays,worldObjects,children,player,enemy,am,dm,multPar,attackType,damage,activityState,playCommandAnimation,false,customAnimIndex);
	        this.queued.addElement(ta);
        }else{
	        EnemySpawner ta=new EnemySpawner(this.queued,damageTexts,overlays,worldObjects,children,player,enemy,am,dm,multPar,attackType,damage,activityState,playCommandAnimation,true,customAnimIndex);
	        this.queued.addElement(ta);
        }
    }
    
    // 辅助扩散第一段
    public ExplosionSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays, 
    		Vector worldObjects, Camera camera, FrameCache am, 
    		DamageTextManager dm, int playerID, int targetID, byte multPar, byte attackType, int damage, 
    		byte activityState, boolean playCommandAnimation,boolean explosionSkill,boolean explosion,int ally,byte customAnimIndex){
        super(entities);
        Creature player=(Creature)battlers.get(String.valueOf(playerID));
        Creature enemy=(Creature)battlers.get(String.valueOf(targetID));
        this.ids.addElement(new Integer(playerID));
        this.ids.addElement(new Integer(targetID));
        // These two flags route the caller's animation flag to exactly one step. With an ally it
        // goes to the ShieldSkillB and the spawner gets false; without an ally the spawner gets
        // it.
        boolean spawnerAnimation;
        Creature teammate;
        if (ally!=0 ){
        	teammate=(Creature)battlers.get(String.valueOf(ally));
        	spawnerAnimation=false;
            this.ids.addElement(new Integer(ally));
            // Forcing type 4 when an ally is present means the type-3 LabelWidget branch below is
            // never taken and the spawner always sees type 4, whatever the caller passed.
            attackType=4;
        } else {
        	teammate=null;
        	spawnerAnimation=playCommandAnimation;
        	playCommandAnimation=false;
        }
        
        if (explosionSkill)
			this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));//改变动作
        if (explosion)		
            this.queued.addElement(new TextBlock(this.queued,am,getCustomAnimationString(customAnimIndex),this.children,worldObjects,player));
        this.queued.addElement(new MarkerEffect(this.queued, overlays,player,am));
        
        if (explosionSkill){
	        if (attackType==3){
	        	this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
				this.queued.addElement(new LabelWidget(this.queued,overlays,enemy,am,(byte) 2));
				this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));//改变动作
	        } else 
	        	this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
		
	    	// In this constructor the spawner always carries 0 damage. With an ally, the damage is
	    	// delivered by the ShieldSkillB parts queued after it.
	    	EnemySpawner ta=new EnemySpawner(this.queued,damageTexts,overlays,worldObjects,children,player,enemy,am,dm,multPar,attackType,0,activityState,spawnerAnimation,false,customAnimIndex);
	        this.queued.addElement(ta);
        }else{
	        EnemySpawner ta=new EnemySpawner(this.queued,damageTexts,overlays,worldObjects,children,player,enemy,am,dm,multPar,attackType,0,activityState,spawnerAnimation,true,customAnimIndex);
	        this.queued.addElement(ta);
        }
        
        if (ally!=0){
        	// activityState is a signed byte. Clamping it to at least 1 keeps the division below
        	// from dividing by zero and the array length from going negative.
        	if (activityState<1)
        		activityState=1;
        	// 伤害按段数平分，余数计入最后一段
        	int testDmg;
			// For example, damage 10 over 3 parts gives 10/3 = 3 each with remainder 1, so the
			// parts are 3, 3, 4. For non-negative damage the parts always sum to damage.
			testDmg=damage%activityState;
			int[] damageParts=new int[activityState];
			for (int i=0;i<activityState;i++){
				int j=damage/activityState;
				if (testDmg>0 && i==activityState-1)  j=j+testDmg;
				damageParts[i]=j;
			}
			byte[] multParArray={multPar};
			// The ShieldSkillB is aimed at the teammate, not the enemy. It gets fixed type 2, the
			// split parts, and the inherited kind.
			ShieldSkillB ssb=new ShieldSkillB(this.queued,damageTexts,overlays,worldObjects,children,player,teammate,am,dm,multPar,(byte) 2,damageParts,playCommandAnimation,this.kind,(short)0);
			this.queued.addElement(ssb);
        }
    }
    
    // 群攻
    public ExplosionSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays, 
    		Vector worldObjects, Camera camera, FrameCache am, 
    		DamageTextManager dm, int playerID, int[] targetIDArray, byte[] multParArray, byte[] attackTypeArray, int[] damageArray, 
    		byte activityState, boolean[] playCommandAnimationArray, byte customAnimIndex){
        super(entities);
        Creature player=(Creature)battlers.get(String.valueOf(playerID));
        // Only the first target is resolved, for the ActionSetter; an empty targetIDArray throws
        // ArrayIndexOutOfBoundsException here.
        Creature enemy=(Creature)battlers.get(String.valueOf(targetIDArray[0]));
        this.ids.addElement(new Integer(playerID));
        for (int i=0;i<targetIDArray.length;i++)
        	this.ids.addElement(new Integer(targetIDArray[i]));

        // Unlike the single-target forms, the group forms always queue the caster's ActionSetter
        // and the name TextBlock.
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));//改变动作
        this.queued.addElement(new TextBlock(this.queued,am,getCustomAnimationString(customAnimIndex),this.children,worldObjects,player));
		this.queued.addElement(new MarkerEffect(this.queued, overlays,player,am));		
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));//改变攻击目标动作		
	    // Per-target effects are delegated to TimedEffectGroup, which receives the raw ID and
	    // value arrays plus battlers rather than resolved creatures.
	    TimedEffectGroup rdb=new TimedEffectGroup(this.queued,battlers,damageTexts,overlays,worldObjects,am,dm,playerID,targetIDArray,multParArray,attackTypeArray,damageArray,activityState,playCommandAnimationArray,customAnimIndex);
	    this.queued.addElement(rdb);
    }    

    // 群攻并辅助扩散
    public ExplosionSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays, 
    		Vector worldObjects, Camera camera, FrameCache am, 
    		DamageTextManager dm, int playerID, int[] targetIDArray, byte[] multParArray, byte[] attackTypeArray, int[] damageArray, 
    		byte activityState, boolean[] playCommandAnimationArray,int[] ally,byte customAnimIndex){
        super(entities);
        Creature player=(Creature)battlers.get(String.valueOf(playerID));
        Creature enemy=(Creature)battlers.get(String.valueOf(targetIDArray[0]));
        this.ids.addElement(new Integer(playerID));
        for (int i=0;i<targetIDArray.length;i++)
        	this.ids.addElement(new Integer(targetIDArray[i]));
        // Ally slots holding 0 are left out of ids, but the whole ally array, zeros included, is
        // passed to TimedEffectGroup.
        for (int i=0;i<ally.length;i++){
			if (ally[i]!=0)
				this.ids.addElement(new Integer(ally[i]));
		}

        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));//改变动作
        this.queued.addElement(new TextBlock(this.queued,am,getCustomAnimationString(customAnimIndex),this.children,worldObjects,player));
		this.queued.addElement(new MarkerEffect(this.queued, overlays,player,am));		
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));//改变攻击目标动作		
	    TimedEffectGroup rdb=new TimedEffectGroup(this.queued,battlers,damageTexts,overlays,worldObjects,am,dm,playerID,targetIDArray,multParArray,attackTypeArray,damageArray,activityState,playCommandAnimationArray,ally,customAnimIndex);
	    this.queued.addElement(rdb);
    }

	// 获取技能显示的名字
	private String getCustomAnimationString(byte customAnimIndex) {
		// Indexes 0 and 1 select the first two names. Any other value, negatives included, falls
		// through to the third name.
		if (customAnimIndex == 0) {
			return "爆炎";
		} else if (customAnimIndex == 1) {
			return "烈焰术";
		}
		return "地狱火";
	}
	
	/**
	 * This is a fixed type code; the sibling skills in this package return 15 (IceSkill) and 16
	 * (MeteorSkill).
	 */
	@Override
	public int getType(){
		return 17; 
	}
}
