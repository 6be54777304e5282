/*
 * Builds the queued animation steps for an ice skill, appending each one to the inherited queued
 * list in construction order. Single-target forms always start with the skill-name TextBlock and
 * the caster's MarkerEffect, choose ActionSetter steps by attack type, and end with a MainAttack.
 * The ally form then adds a BattleLayout aimed at the teammate. Group forms skip per-target
 * ActionSetters and delegate every target to a RandomTimingEffectGroup, with showHeader and head
 * deciding whether the name is queued. Each constructor records participant IDs in ids and
 * resolves creatures from battlers by the ID's decimal string.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BattleLayout;
import game.battle2.Creature;
import game.battle2.LabelWidget;
import game.battle2.MainAttack;
import game.battle2.MarkerEffect;
import game.battle2.RandomTimingEffectGroup;
import game.battle2.TextBlock;

public class IceSkill extends EffectGroup {

    // 单攻型
    public IceSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays,
                    Vector worldObjects, Camera camera, FrameCache animationManager,
                    DamageTextManager damageManager, int playerID, int targetID, byte multPar,
                    byte attackType, int damage, byte activityState, boolean playCommandAnimation, byte customAnimIndex) {
        super(entities);
        // Lookups use String.valueOf(id) as the key. A missing ID gives null, which flows
        // unchecked into the queued steps.
        Creature player = (Creature) battlers.get(String.valueOf(playerID));
        Creature enemy = (Creature) battlers.get(String.valueOf(targetID));
        this.ids.addElement(new Integer(playerID));
        this.ids.addElement(new Integer(targetID));

        // Unlike ExplosionSkill, there is no flag here: the name TextBlock and the caster's
        // MarkerEffect are always the first two steps.
        this.queued.addElement(new TextBlock(this.queued, animationManager, getCustomAnimationString(customAnimIndex), this.children, worldObjects, player));
        this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));

        // Type 3 queues an ActionSetter for the enemy, a LabelWidget with variant 2 on the enemy,
        // then an ActionSetter back to the caster. Every other type queues only the enemy's
        // ActionSetter.
        if (attackType == 3) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
            this.queued.addElement(new LabelWidget(this.queued, overlays, enemy, animationManager, (byte) 2));
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));
        } else {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
        }

        // MainAttack gets the full damage together with the caller's animation flag, and the
        // boolean before customAnimIndex is fixed at false.
        MainAttack ta = new MainAttack(
                this.queued,
                damageTexts,
                overlays,
                worldObjects,
                children,
                player,
                enemy,
                animationManager,
                damageManager,
                multPar,
                attackType,
                damage,
                activityState,
                playCommandAnimation,
                false,
                customAnimIndex);
        this.queued.addElement(ta);
    }

    // 辅助扩散第一段
    public IceSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays,
                    Vector worldObjects, Camera camera, FrameCache animationManager,
                    DamageTextManager damageManager, int playerID, int targetID, byte multPar,
                    byte attackType, int damage, byte activityState, boolean playCommandAnimation, int teamID, byte customAnimIndex) {
        super(entities);
        Creature player = (Creature) battlers.get(String.valueOf(playerID));
        Creature enemy = (Creature) battlers.get(String.valueOf(targetID));
        Creature ally;
        // mainAttackAnimation and playCommandAnimation send the caller's animation flag to one
        // step only: to the BattleLayout when an ally is present, otherwise to the MainAttack.
        boolean mainAttackAnimation;

        this.ids.addElement(new Integer(playerID));
        this.ids.addElement(new Integer(targetID));

        if (teamID != 0) {
            ally = (Creature) battlers.get(String.valueOf(teamID));
            mainAttackAnimation = false;
            this.ids.addElement(new Integer(teamID));
            // With an ally, attackType becomes 4, so the type-3 LabelWidget branch below cannot
            // run and MainAttack always sees type 4.
            attackType = 4;
        } else {
            ally = null;
            mainAttackAnimation = playCommandAnimation;
            playCommandAnimation = false;
        }

        this.queued.addElement(new TextBlock(this.queued, animationManager, getCustomAnimationString(customAnimIndex), this.children, worldObjects, player));
        this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));

        if (attackType == 3) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
            this.queued.addElement(new LabelWidget(this.queued, overlays, enemy, animationManager, (byte) 2));
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));
        } else {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
        }

        // In this constructor MainAttack always carries 0 damage. When an ally is present, the
        // damage is carried by the BattleLayout below instead.
        MainAttack ta = new MainAttack(
                this.queued,
                damageTexts,
                overlays,
                worldObjects,
                children,
                player,
                enemy,
                animationManager,
                damageManager,
                multPar,
                attackType,
                0,
                activityState,
                mainAttackAnimation,
                false,
                customAnimIndex);
        this.queued.addElement(ta);

        // Unlike the Explosion and Meteor ally forms, the damage is not split into parts. The
        // BattleLayout receives the whole damage value, fixed type 2, the inherited kind, and null
        // and zero for its last four arguments.
        if (teamID != 0) {
            BattleLayout tsja = new BattleLayout(
                    this.queued,
                    damageTexts,
                    overlays,
                    worldObjects,
                    children,
                    player,
                    ally,
                    animationManager,
                    damageManager,
                    multPar,
                    (byte) 2,
                    damage,
                    playCommandAnimation,
                    this.kind,
                    null,
                    (short) 0,
                    0,
                    0);
            this.queued.addElement(tsja);
        }
    }

    // 群攻
    public IceSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays,
                    Vector worldObjects, Camera camera, FrameCache animationManager,
                    DamageTextManager damageManager, int playerID, int[] targetIDArray, byte[] multParArray,
                    byte[] attackTypeArray, int[] damageArray, byte activityState, boolean[] playCommandAnimationArray,
                    boolean showHeader, boolean head, byte customAnimIndex) {
        super(entities);
        // IDs are recorded before any lookup. No element of targetIDArray is indexed here, so an
        // empty array is accepted by this constructor.
        this.ids.addElement(new Integer(playerID));
        for (int i = 0; i < targetIDArray.length; i++) {
            this.ids.addElement(new Integer(targetIDArray[i]));
        }
        Creature player = (Creature) battlers.get(String.valueOf(playerID));

        // head is read only when showHeader is true. With showHeader false, the result is the same
        // as showHeader true with head false: a marker followed by the RandomTimingEffectGroup.
        if (showHeader) {
            if (head) {
                this.queued.addElement(new TextBlock(this.queued, animationManager, getCustomAnimationString(customAnimIndex), this.children, worldObjects, player));
            }
            this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));
            // Every target's damage, type, multiplier and animation flag is handed to
            // RandomTimingEffectGroup as parallel arrays indexed like targetIDArray.
            this.queued.addElement(new RandomTimingEffectGroup(this.queued, battlers, damageTexts, overlays, worldObjects, animationManager, damageManager, playerID, targetIDArray, multParArray, attackTypeArray, damageArray, activityState, playCommandAnimationArray, customAnimIndex));
        } else {
            // This branch queues exactly the same two steps as the showHeader branch does when
            // head is false.
            this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));
            this.queued.addElement(new RandomTimingEffectGroup(this.queued, battlers, damageTexts, overlays, worldObjects, animationManager, damageManager, playerID, targetIDArray, multParArray, attackTypeArray, damageArray, activityState, playCommandAnimationArray, customAnimIndex));
        }
    }

    // 群攻并辅助扩散
    public IceSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays,
                    Vector worldObjects, Camera camera, FrameCache animationManager,
                    DamageTextManager damageManager, int playerID, int[] targetIDArray, byte[] multParArray,
                    byte[] attackTypeArray, int[] damageArray, byte activityState, boolean[] playCommandAnimationArray,
                    boolean showHeader,
                    boolean head, int[] ally, byte customAnimIndex) {
        super(entities);
        this.ids.addElement(new Integer(playerID));
        for (int i = 0; i < targetIDArray.length; i++) {
            this.ids.addElement(new Integer(targetIDArray[i]));
        }
        // Zero entries in ally are left out of ids. The full ally array, zeros included, still
        // reaches RandomTimingEffectGroup.
        for (int i = 0; i < ally.length; i++) {
            if (ally[i] != 0) {
                this.ids.addElement(new Integer(ally[i]));
            }
        }
        Creature player = (Creature) battlers.get(String.valueOf(playerID));

        // This follows the same header rule as the plain group form: the name appears only when
        // both showHeader and head are true.
        if (showHeader) {
            if (head) {
                this.queued.addElement(new TextBlock(this.queued, animationManager, getCustomAnimationString(customAnimIndex), this.children, worldObjects, player));
            }
            this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));
            // This call passes the ally array in addition to the group form's arguments.
            this.queued.addElement(new RandomTimingEffectGroup(this.queued, battlers, damageTexts, overlays, worldObjects, animationManager, damageManager, playerID, targetIDArray, multParArray, attackTypeArray, damageArray, activityState, playCommandAnimationArray, ally, customAnimIndex));
        } else {
            this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));
            this.queued.addElement(new RandomTimingEffectGroup(this.queued, battlers, damageTexts, overlays, worldObjects, animationManager, damageManager, playerID, targetIDArray, multParArray, attackTypeArray, damageArray, activityState, playCommandAnimationArray, ally, customAnimIndex));
        }
    }

    // 获取技能显示的名字
    private String getCustomAnimationString(byte customAnimIndex) {
        // Indexes 0 and 1 select the first two names. Any other value, negatives included, yields
        // the third name.
        if (customAnimIndex == 0) {
            return "冰晶";
        } else if (customAnimIndex == 1) {
            return "冰冻术";
        }
        return "冰麟";
    }

    /**
     * This is a fixed type code; the sibling skills here return 16 (MeteorSkill) and 17
     * (ExplosionSkill).
     */
    @Override
    public int getType() {
        return 15;
    }
}
