/*
 * Builds the queued animation steps for a meteor skill, appending each one to the inherited queued
 * list in construction order. Single-target forms queue the skill-name TextBlock, the caster's
 * MarkerEffect, ActionSetters chosen by attack type, and a HeroSpawner. The ally form then adds a
 * ShieldSkillB carrying the damage split into activityState parts. Group forms queue the name and
 * marker, then delegate every target to a RandomDelayEffectGroup. Each constructor records
 * participant IDs in ids and resolves creatures from battlers by the ID's decimal string.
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
import game.battle2.HeroSpawner;
import game.battle2.LabelWidget;
import game.battle2.MarkerEffect;
import game.battle2.RandomDelayEffectGroup;
import game.battle2.ShieldSkillB;
import game.battle2.TextBlock;

public class MeteorSkill extends EffectGroup {

    // 单攻型
    public MeteorSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays,
                       Vector worldObjects, Camera camera, FrameCache animationManager,
                       DamageTextManager damageManager, int playerID, int targetID, byte multPar, byte attackType, int damage,
                       byte activityState, boolean playCommandAnimation, byte customAnimIndex) {
        super(entities);
        // battlers is keyed by String.valueOf(id). An unknown ID gives null, which is cast and
        // passed on to the steps.
        Creature player = (Creature) battlers.get(String.valueOf(playerID));
        Creature enemy = (Creature) battlers.get(String.valueOf(targetID));
        this.ids.addElement(new Integer(playerID));
        this.ids.addElement(new Integer(targetID));

        // The name TextBlock and the caster's MarkerEffect are queued unconditionally, ahead of
        // any ActionSetter.
        this.queued.addElement(new TextBlock(this.queued, animationManager, getCustomAnimationString(customAnimIndex), this.children, worldObjects, player));
        this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));
        // Type 3 queues an ActionSetter for the enemy, a LabelWidget with variant 2, then an
        // ActionSetter back to the caster. Every other type queues only the enemy's ActionSetter.
        if (attackType == 3) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
            this.queued.addElement(new LabelWidget(this.queued, overlays, enemy, animationManager, (byte) 2));
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) player));
        } else {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) enemy));
        }
        // HeroSpawner gets the full damage and the caller's animation flag, and the boolean before
        // customAnimIndex is fixed at false.
        HeroSpawner spa = new HeroSpawner(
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
        this.queued.addElement(spa);
    }

    // 辅助扩散第一段
    public MeteorSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays,
                       Vector worldObjects, Camera camera, FrameCache animationManager,
                       DamageTextManager damageManager, int playerID, int targetID, byte multPar, byte attackType, int damage,
                       byte activityState, boolean playCommandAnimation, int ally, byte customAnimIndex) {
        super(entities);
        Creature player = (Creature) battlers.get(String.valueOf(playerID));
        Creature enemy = (Creature) battlers.get(String.valueOf(targetID));
        Creature teammate;
        // spawnerAnimation and playCommandAnimation give the caller's animation flag to exactly
        // one step: the ShieldSkillB when an ally is present, otherwise the HeroSpawner.
        boolean spawnerAnimation;
        this.ids.addElement(new Integer(playerID));
        this.ids.addElement(new Integer(targetID));
        if (ally != 0) {
            teammate = (Creature) battlers.get(String.valueOf(ally));
            spawnerAnimation = false;
            this.ids.addElement(new Integer(ally));
            // Forcing type 4 with an ally means the type-3 branch below is skipped and HeroSpawner
            // always receives type 4.
            attackType = 4;
        } else {
            teammate = null;
            spawnerAnimation = playCommandAnimation;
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
        // With an ally the spawner carries 0 damage; all damage is delivered through the split
        // parts given to the ally. Without one the spawner carries the whole damage.
        HeroSpawner spa = new HeroSpawner(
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
                ally != 0 ? 0 : damage,
                activityState,
                spawnerAnimation,
                false,
                customAnimIndex);
        this.queued.addElement(spa);
        if (ally != 0) {
            // activityState is a signed byte. Raising anything below 1 to 1 prevents a zero
            // divisor and a negative array length.
            if (activityState < 1) {
                activityState = 1;
            }
            // 伤害按段数平分，余数计入最后一段
            int testDmg;
            // For example, damage 7 with activityState 2 gives 7/2 = 3 and remainder 1, so the
            // parts are 3 and 4. With activityState 0 it is clamped to 1, giving the single part
            // 7.
            testDmg = damage % activityState;
            int[] damageParts = new int[activityState];
            for (int i = 0; i < activityState; i++) {
                int j = damage / activityState;
                if (testDmg > 0 && i == activityState - 1) {
                    j = j + testDmg;
                }
                damageParts[i] = j;
            }
            byte[] multParArray = {
                    multPar
            };
            // The split parts go to the teammate through ShieldSkillB, with fixed type 2, the
            // inherited kind, and the caller's animation flag.
            ShieldSkillB ssb = new ShieldSkillB(
                    this.queued,
                    damageTexts,
                    overlays,
                    worldObjects,
                    children,
                    player,
                    teammate,
                    animationManager,
                    damageManager,
                    multPar,
                    (byte) 2,
                    damageParts,
                    playCommandAnimation,
                    this.kind,
                    (short) 0);
            this.queued.addElement(ssb);
        }
    }

    // 群攻
    public MeteorSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays,
                       Vector worldObjects, Camera camera, FrameCache animationManager,
                       DamageTextManager damageManager, int playerID, int[] targetIDArray, byte[] multParArray, byte[] attackTypeArray, int[] damageArray,
                       byte activityState, boolean[] playCommandAnimationArray, byte customAnimIndex) {
        super(entities);
        // IDs are recorded without indexing targetIDArray, so this constructor does not fail on an
        // empty array.
        this.ids.addElement(new Integer(playerID));
        for (int i = 0; i < targetIDArray.length; i++) {
            this.ids.addElement(new Integer(targetIDArray[i]));
        }

        Creature player = (Creature) battlers.get(String.valueOf(playerID));

        // Group forms always queue the name and the marker; no ActionSetter is queued for any
        // target here.
        this.queued.addElement(new TextBlock(this.queued, animationManager, getCustomAnimationString(customAnimIndex), this.children, worldObjects, player));
        this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));
        // RandomDelayEffectGroup receives battlers and the parallel per-target arrays and resolves
        // the targets itself, so target creatures are not looked up here.
        RandomDelayEffectGroup rdb = new RandomDelayEffectGroup(
                this.queued,
                battlers,
                damageTexts,
                overlays,
                worldObjects,
                animationManager,
                damageManager,
                playerID,
                targetIDArray,
                multParArray,
                attackTypeArray,
                damageArray,
                activityState,
                playCommandAnimationArray, customAnimIndex);
        this.queued.addElement(rdb);
    }

    // 群攻并辅助扩散
    public MeteorSkill(Vector entities, Hashtable battlers, Vector damageTexts, Vector overlays,
                       Vector worldObjects, Camera camera, FrameCache animationManager,
                       DamageTextManager damageManager, int playerID, int[] targetIDArray, byte[] multParArray, byte[] attackTypeArray, int[] damageArray,
                       byte activityState, boolean[] playCommandAnimationArray, int[] ally, byte customAnimIndex) {
        super(entities);
        this.ids.addElement(new Integer(playerID));
        for (int i = 0; i < targetIDArray.length; i++) {
            this.ids.addElement(new Integer(targetIDArray[i]));
        }
        // Zero entries in ally are skipped for ids, but the unfiltered array is passed to
        // RandomDelayEffectGroup.
        for (int i = 0; i < ally.length; i++) {
            if (ally[i] != 0) {
                this.ids.addElement(new Integer(ally[i]));
            }
        }

        Creature player = (Creature) battlers.get(String.valueOf(playerID));

        this.queued.addElement(new TextBlock(this.queued, animationManager, getCustomAnimationString(customAnimIndex), this.children, worldObjects, player));
        this.queued.addElement(new MarkerEffect(this.queued, overlays, player, animationManager));
        // This differs from the plain group form only by passing the ally array.
        RandomDelayEffectGroup rdb = new RandomDelayEffectGroup(
                this.queued,
                battlers,
                damageTexts,
                overlays,
                worldObjects,
                animationManager,
                damageManager,
                playerID,
                targetIDArray,
                multParArray,
                attackTypeArray,
                damageArray,
                activityState,
                playCommandAnimationArray,
                ally, customAnimIndex);
        this.queued.addElement(rdb);
    }

    // 获取技能显示的名字
    private String getCustomAnimationString(byte customAnimIndex) {
        // Indexes 0 and 1 choose the first two names. Every other value, negatives included,
        // returns the third name.
        if (customAnimIndex == 0) {
            return "陨石";
        } else if (customAnimIndex == 1) {
            return "流星雨";
        }
        return "虚空流星";
    }

    /**
     * This is a fixed type code; the sibling skills in this package return 15 (IceSkill) and 17
     * (ExplosionSkill).
     */
    @Override
    public int getType() {
        return 16;
    }
}
