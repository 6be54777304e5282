/*
 * Builds the presentation of a charge action on the caster alone. It records the caster id, then
 * appends an ActionSetter on the caster's sprite, a caption with fixed text and a LabelGroup on
 * the caster to the inherited queued list, each built with that list as its parent.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.LabelGroup;
import game.battle2.TextBlock;

public class ChargeSkill extends EffectGroup {
    public final int skillType = 19;

    public ChargeSkill(Vector parent, Hashtable creatures, Vector overlayList, Camera camera, FrameCache frameCache, int casterId) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        this.ids.addElement(new Integer(casterId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "蓄势待发", this.children, overlayList, caster));
        this.queued.addElement(new LabelGroup(this.queued, overlayList, caster, frameCache));
    }

    /**
     * Returns 19, the same value held in skillType.
     */
    @Override
    public int getType() {
        return 19;
    }
}
