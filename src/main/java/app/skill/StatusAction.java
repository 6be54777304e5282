package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.TextBlock;
import app.battle6.TextLabel;

/**
 * Focuses the camera on a creature and labels its current state, chosen by phase.
 */
public class StatusAction extends Fighter {
    public final int typeId = 39;
    
    public StatusAction(Vector layers, Hashtable map, Vector labels, Camera camera, FrameCache assets, int creatureId, byte phase) {
        super(layers);
        final Creature creature = (Creature)map.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        // The camera focus is always added, even when the phase matches no branch and no label
        // follows.
        this.parts.addElement(new ActionSetter(this.parts, camera, (Sprite)creature));
        if (phase == 0) {
            this.parts.addElement(new TextBlock(this.parts, assets, "待机", this.context, labels, creature));
        }
        else if (phase == 15) {
            this.parts.addElement(new TextBlock(this.parts, assets, "防御", this.context, labels, creature));
        }
        else if (phase == -2) {
            this.parts.addElement(new TextBlock(this.parts, assets, "昏睡中", this.context, labels, creature));
        }
        else if (phase == -5) {
            this.parts.addElement(new TextBlock(this.parts, assets, "石化中", this.context, labels, creature));
        }
        else if (phase == -7) {
            // Phase -7 uses a TextLabel that takes no creature, unlike every other branch.
            this.parts.addElement(new TextLabel(this.parts, assets, "伏击", this.context, labels));
        }
        else if (phase == 60) {
            this.parts.addElement(new TextBlock(this.parts, assets, "圣佑", this.context, labels, creature));
        }
        else if (phase == 61) {
            this.parts.addElement(new TextBlock(this.parts, assets, "庇护所", this.context, labels, creature));
        }
        else if (phase == -8) {
            this.parts.addElement(new TextBlock(this.parts, assets, "护卫", this.context, labels, creature));
        }
        else if (phase == 11) {
            this.parts.addElement(new TextBlock(this.parts, assets, "鲜血壁垒", this.context, labels, creature));
        }
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
