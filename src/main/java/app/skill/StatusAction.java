/*
 * Queues a camera step on one creature and then, depending on phase, at most one text step. Nine
 * phase values each map to a fixed label, and any other phase leaves only the camera step.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.TextBlock;
import game.battle2.TextLabel;

public class StatusAction extends EffectGroup {
    public final int typeId = 39;
    
    public StatusAction(Vector layers, Hashtable map, Vector labels, Camera camera, FrameCache assets, int creatureId, byte phase) {
        super(layers);
        // creatureId must be present in map as its decimal string; a missing one passes null to
        // the queued steps.
        final Creature creature = (Creature)map.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        // The phase codes are tested in an if-else chain, so the first match wins and only one
        // text step can be added.
        if (phase == 0) {
            this.queued.addElement(new TextBlock(this.queued, assets, "待机", this.children, labels, creature));
        }
        else if (phase == 15) {
            this.queued.addElement(new TextBlock(this.queued, assets, "防御", this.children, labels, creature));
        }
        else if (phase == -2) {
            this.queued.addElement(new TextBlock(this.queued, assets, "昏睡中", this.children, labels, creature));
        }
        else if (phase == -5) {
            this.queued.addElement(new TextBlock(this.queued, assets, "石化中", this.children, labels, creature));
        }
        else if (phase == -7) {
            // Phase -7 uses a TextLabel that is not given the creature, unlike the TextBlock used
            // for every other matched phase.
            this.queued.addElement(new TextLabel(this.queued, assets, "伏击", this.children, labels));
        }
        else if (phase == 60) {
            this.queued.addElement(new TextBlock(this.queued, assets, "圣佑", this.children, labels, creature));
        }
        else if (phase == 61) {
            this.queued.addElement(new TextBlock(this.queued, assets, "庇护所", this.children, labels, creature));
        }
        else if (phase == -8) {
            this.queued.addElement(new TextBlock(this.queued, assets, "护卫", this.children, labels, creature));
        }
        else if (phase == 11) {
            this.queued.addElement(new TextBlock(this.queued, assets, "鲜血壁垒", this.children, labels, creature));
        }
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
