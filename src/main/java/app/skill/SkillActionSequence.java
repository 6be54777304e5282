/*
 * Builds, when constructed, the ordered list of battle steps for one skill cast from a caster at a
 * target: a caster action, an optional caption, an arrow animation and a hit view at the target.
 * Both constructors look up creatures in a Hashtable keyed by the decimal string of each id,
 * record the ids involved, and append steps to the queued list in the order they play. The arrow
 * start point and angle depend on the caster's facing, 0 or 1, and on the target pose. The second
 * constructor can split the result between the first target and a second one.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.math.AngleMath;
import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BattleLayout;
import game.battle2.BattleUnitView;
import game.battle2.Creature;
import game.battle2.SkillAnimation;
import game.battle2.TextBlock;
import game.effect2.ArrowEffect;
import game.effect2.Effect;
import game.effects.StateRecord;

public class SkillActionSequence extends EffectGroup
{
	/**
	 * Kind tag of this group, set to 5 by both constructors and returned by getType.
	 */
	public final int type;
	
	/**
	 * Queues the steps for a single target; amount, result, effectFlag, mode, states and skillId
	 * are passed unchanged to the hit view.
	 */
	public SkillActionSequence(Vector queue, Hashtable creatures, Vector views, Vector animations, Vector overlays, Camera camera, FrameCache frames, DamageTextManager damageText, int casterId, int targetId, byte skillType, byte targetPose, int amount, byte result, boolean effectFlag, byte mode, StateRecord[] states, short skillId)
	{
		super(queue);
		this.type = 5;
		// The map must hold each creature under String.valueOf of its id; a missing key gives
		// null, and the getFacing call below would then throw.
		Creature caster = (Creature)creatures.get(String.valueOf(casterId));
		Creature target = (Creature)creatures.get(String.valueOf(targetId));
		this.ids.addElement(new Integer(casterId));
		this.ids.addElement(new Integer(targetId));
		// The caster action is queued first, so it comes before any caption, arrow or hit step.
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
		
		// Skill types 4 and 5 share one caption and type 6 has another; other types queue no
		// caption.
		if(skillType == 4 || skillType == 5)
			this.queued.addElement(new TextBlock(this.queued, frames, "破魔", this.children, overlays, caster));
		else if(skillType == 6)
			this.queued.addElement(new TextBlock(this.queued, frames, "偷窃", this.children, overlays, caster));
		
		// Only facings 0 and 1 queue the arrow and hit steps; any other facing leaves just the
		// caster action and caption.
		if(caster.getFacing() == 0)
		{
			Effect arrow = new ArrowEffect(frames, (byte)0);
			int arrowX = 0;
			int arrowY = 0;
			// Poses 2 and 3 use fixed offsets left of the target: for x=100, y=50 and height 40,
			// pose 2 gives (55, 49) and pose 3 gives (55, 45). Poses outside 0 to 5 leave the
			// start at (0, 0).
			switch(targetPose)
			{
				case 2:
					arrowX = target.getX() - 45;
					arrowY = target.getY() + (target.getHeight3() >> 1) - 21;
					break;
				case 3:
					arrowX = target.getX() - 45;
					arrowY = target.getY() + (target.getHeight3() >> 1) - 25;
					break;
				case 0:
				case 1:
				case 4:
				case 5:
					// The remaining listed poses take their offsets from the arrow effect's layer
					// and life values.
					arrowX = target.getX() - arrow.getLayer();
					arrowY = target.getY() - arrow.getLife() + (target.getHeight3() >> 1);
			}
			// The angle runs from a point offset (+5, +16) from the target's origin to the arrow
			// start, and is passed to the hit view.
			int angle = AngleMath.angleBetween(target.getX() + 5, target.getY() + 16, arrowX, arrowY);
			// The animation is queued before the hit view, and both get the same start point.
			this.queued.addElement(new SkillAnimation(this.queued, animations, overlays, this.children, camera, frames, caster, arrow, arrowX, arrowY, 40, true));
			this.queued.addElement(new BattleUnitView(this.queued, views, animations, overlays, this.children, camera, caster, target, frames, damageText, arrow, arrowX, arrowY, angle, skillType, targetPose, amount, result, effectFlag, true, mode, states, skillId));
		}
		else if(caster.getFacing() == 1)
		{
			ArrowEffect arrow = new ArrowEffect(frames, (byte)4);
			int arrowX = 0;
			int arrowY = 0;
			// Poses 2 and 3 reduce to x + width + 12, with y at half height minus 1 or plus 7; for
			// x=100, y=50, width 30 and height 40 that gives (142, 69) or (142, 77).
			switch(targetPose)
			{
				case 2:
					arrowX = target.getX() + (target.getWidth3() - 17) + 12 + 17;
					arrowY = (target.getY() + (target.getHeight3() >> 1) - 16) + 15;
					break;
				case 3:
					arrowX = target.getX() + (target.getWidth3() - 17) + 12 + 17;
					arrowY = (target.getY() + (target.getHeight3() >> 1) - 16) + 23;
					break;
				case 0:
				case 1:
				case 4:
				case 5:
					arrowX = target.getX() + target.getWidth3();
					arrowY = target.getY() + (target.getHeight3() >> 1);
			}
			// For facing 1 the reference point is offset (-25, +8), where facing 0 uses (+5, +16).
			int angle = AngleMath.angleBetween(target.getX() - 25, target.getY() + 8, arrowX, arrowY);
			this.queued.addElement(new SkillAnimation(this.queued, animations, overlays, this.children, camera, frames, caster, arrow, arrowX, arrowY, 40, true));
			this.queued.addElement(new BattleUnitView(this.queued, views, animations, overlays, this.children, camera, caster, target, frames, damageText, arrow, arrowX, arrowY, angle, skillType, targetPose, amount, result, effectFlag, true, mode, states, skillId));
		}
	}

	/**
	 * Works like the first constructor, but a non-zero secondTargetId splits the hit between two
	 * targets; 0 means there is no second target.
	 */
	public SkillActionSequence(Vector queue, Hashtable creatures, Vector views, Vector animations, Vector overlays, Camera camera, FrameCache frames, DamageTextManager damageText, int casterId, int targetId, byte skillType, byte targetPose, int amount, byte result, boolean effectFlag, byte mode, StateRecord[] states, short skillId, int secondTargetId)
	{
		super(queue);
		this.type = 5;
		Creature caster = (Creature)creatures.get(String.valueOf(casterId));
		Creature target = (Creature)creatures.get(String.valueOf(targetId));
		Creature secondTarget = (Creature)creatures.get(String.valueOf(secondTargetId));
		this.ids.addElement(new Integer(casterId));
		this.ids.addElement(new Integer(targetId));
		boolean unitFlag;

		// with a second target the pose is forced to 4 and the flag goes to the BattleLayout step
		if(secondTargetId != 0)
		{
			secondTarget = (Creature)creatures.get(String.valueOf(secondTargetId));
			unitFlag = false;
			this.ids.addElement(new Integer(secondTargetId));
			targetPose = 4;
		}
		else
		{
			// Without a second target, the caller's flag moves to unitFlag for the hit view and
			// effectFlag is cleared, since no BattleLayout step is queued in that case.
			unitFlag = effectFlag;
			effectFlag = false;
		}
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
		
		if(skillType == 4 || skillType == 5)
			this.queued.addElement(new TextBlock(this.queued, frames, "破魔", this.children, overlays, caster));
		else if(skillType == 6)
			this.queued.addElement(new TextBlock(this.queued, frames, "偷窃", this.children, overlays, caster));
		
		if(caster.getFacing() == 0)
		{
			Effect arrow = new ArrowEffect(frames, (byte)0);
			int arrowX = 0;
			int arrowY = 0;
			switch(targetPose)
			{
				case 2:
					arrowX = target.getX() - 45;
					arrowY = target.getY() + (target.getHeight3() >> 1) - 21;
					break;
				case 3:
					arrowX = target.getX() - 45;
					arrowY = target.getY() + (target.getHeight3() >> 1) - 25;
					break;
				case 0:
				case 1:
				case 4:
				case 5:
					arrowX = target.getX() - arrow.getLayer();
					arrowY = target.getY() - arrow.getLife() + (target.getHeight3() >> 1);
			}
			int angle = AngleMath.angleBetween(target.getX() + 5, target.getY() + 16, arrowX, arrowY);
			this.queued.addElement(new SkillAnimation(this.queued, animations, overlays, this.children, camera, frames, caster, arrow, arrowX, arrowY, 40, true));

			if(secondTargetId != 0)
			{
				// The hit view on the first target shows amount 0. The full amount goes to the
				// BattleLayout step for the second target, which is queued after it with pose 2
				// and with no camera or arrow.
				this.queued.addElement(new BattleUnitView(this.queued, views, animations, overlays, this.children, camera, caster, target, frames, damageText, arrow, arrowX, arrowY, angle, skillType, targetPose, 0, result, unitFlag, true, mode, states, skillId));
				this.queued.addElement(new BattleLayout(this.queued, views, animations, overlays, this.children, caster, secondTarget, frames, damageText, skillType, (byte)2, amount, effectFlag, mode, states, skillId, 0, 0));
			}
			else
				this.queued.addElement(new BattleUnitView(this.queued, views, animations, overlays, this.children, camera, caster, target, frames, damageText, arrow, arrowX, arrowY, angle, skillType, targetPose, amount, result, unitFlag, true, mode, states, skillId));
		}
		else if(caster.getFacing() == 1)
		{
			ArrowEffect arrow = new ArrowEffect(frames, (byte)4);
			int arrowX = 0;
			int arrowY = 0;
			switch(targetPose)
			{
				case 2:
					arrowX = target.getX() + (target.getWidth3() - 17) + 12 + 17;
					arrowY = (target.getY() + (target.getHeight3() >> 1) - 16) + 15;
					break;
				case 3:
					arrowX = target.getX() + (target.getWidth3() - 17) + 12 + 17;
					arrowY = (target.getY() + (target.getHeight3() >> 1) - 16) + 23;
					break;
				case 0:
				case 1:
				case 4:
				case 5:
					arrowX = target.getX() + target.getWidth3();
					arrowY = target.getY() + (target.getHeight3() >> 1);
			}
			int angle = AngleMath.angleBetween(target.getX() - 25, target.getY() + 8, arrowX, arrowY);
			this.queued.addElement(new SkillAnimation(this.queued, animations, overlays, this.children, camera, frames, caster, arrow, arrowX, arrowY, 40, true));

			if(secondTargetId != 0)
			{
				// In the second-target branch with facing 1, this step gets 0 as the amount while
				// the BattleLayout step below gets the full amount, the same as with facing 0.
				this.queued.addElement(new BattleUnitView(this.queued, views, animations, overlays, this.children, camera, caster, target, frames, damageText, arrow, arrowX, arrowY, angle, skillType, targetPose, 0, result, unitFlag, true, mode, states, skillId));
				this.queued.addElement(new BattleLayout(this.queued, views, animations, overlays, this.children, caster, secondTarget, frames, damageText, skillType, (byte)2, amount, effectFlag, mode, states, skillId, 0, 0));
			}
			else
				this.queued.addElement(new BattleUnitView(this.queued, views, animations, overlays, this.children, camera, caster, target, frames, damageText, arrow, arrowX, arrowY, angle, skillType, targetPose, amount, result, unitFlag, true, mode, states, skillId));
		}
	}

	/**
	 * Reports the constant set by the constructors.
	 */
	@Override
	public int getType()
	{
		return this.type;
	}
}
