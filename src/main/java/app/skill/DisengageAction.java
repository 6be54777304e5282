package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.ShadowSprite;
import game.battle2.TextBlock;

/**
 * Shows a creature leaving the battle. Type -1 and type -9 differ only in label text and in
 * whether the type is stored as the tag.
 */
public class DisengageAction extends Fighter {
    public final int typeId = 38;
    
    public DisengageAction(Vector actions, Hashtable creatures, Vector flashes2, Vector flashes, Vector items, Camera camera, FrameCache frameCache, int creatureId, byte type) {
        super(actions);
        final Creature creature = (Creature)creatures.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        // Any type other than -1 or -9 adds no camera focus or text, only the shadow part.
        if (type == -1) {
            this.parts.addElement(new ActionSetter(this.parts, camera, (Sprite)creature));
            this.parts.addElement(new TextBlock(this.parts, frameCache, "脱离战斗", this.context, items, creature));
        }
        else if (type == -9) {
            // Only the -9 case records the type in the tag.
            this.tag = type;
            this.parts.addElement(new ActionSetter(this.parts, camera, creature));
            this.parts.addElement(new TextBlock(this.parts, frameCache, "掉线", this.context, items, creature));
        }
        this.parts.addElement(new ShadowSprite(this.parts, flashes2, flashes, creature, frameCache));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
