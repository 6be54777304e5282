/*
 * Builds an effect group whose queue holds one SequentialActionGroup made from per-team arrays of
 * result data. The two constructors do the same work, except that the second also passes superMode
 * on to that group. The ids list gets each team id in array order and then the result count as its
 * last entry. getType reports 14, the same value as the kind field.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.battle2.SequentialActionGroup;

public class ArraySkill extends EffectGroup {
	/**
	 * Same value that getType returns.
	 */
	final public int kind = 14;

	public ArraySkill(Vector animationList, Hashtable creatures, Vector renderList, Vector effectList,
			Vector hudList, Camera camera, FrameCache sprite, DamageTextManager numbers, int[] teamIds, int resultCount,
			byte[] subtypeIds, byte[] resultTypes, int[] attackerIds, boolean[] isDefending,
			short[] heroActionIds) {
		super(animationList);
		// Each team id is boxed in turn, so ids ends up with teamIds.length + 1 entries, the
		// result count last; an empty teamIds leaves only the count.
		int i = 0;
		for (; i < teamIds.length; ++i)
			ids.addElement(new Integer(teamIds[i]));
		ids.addElement(new Integer(resultCount));
		// The group is handed this.queued as its first argument, along with every array unchanged.
		this.queued.addElement(new SequentialActionGroup(this.queued, creatures, renderList, effectList, hudList,
				camera, sprite, numbers, teamIds, resultCount, subtypeIds, resultTypes, attackerIds,
				isDefending, heroActionIds));
	}

	public ArraySkill(Vector animationList, Hashtable creatures, Vector renderList, Vector effectList,
			Vector hudList, Camera camera, FrameCache sprite, DamageTextManager numbers, int[] teamIds, int resultCount,
			byte[] subtypeIds, byte[] resultTypes, int[] attackerIds, boolean[] isDefending,
			short[] heroActionIds, int superMode) {
		super(animationList);
		int i = 0;
		for (; i < teamIds.length; ++i)
			ids.addElement(new Integer(teamIds[i]));
		ids.addElement(new Integer(resultCount));
		this.queued.addElement(new SequentialActionGroup(this.queued, creatures, renderList, effectList, hudList,
				camera, sprite, numbers, teamIds, resultCount, subtypeIds, resultTypes, attackerIds,
				isDefending, heroActionIds, superMode));
	}

	@Override
	public int getType() {
		return 14;
	}
}
