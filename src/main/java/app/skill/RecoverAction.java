package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.LevelUpBanner;

/**
 * Focuses on a creature and shows a banner chosen by imageType.
 */
public class RecoverAction extends Fighter {
    public final int typeId = 43;
    
    public RecoverAction(Vector flashesList, Hashtable creatures, Vector flashes1, Camera camera, FrameCache cache, int creatureId, byte imageType) {
        super(flashesList);
        final Creature creature = (Creature)creatures.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        // An unknown creatureId gives a null sprite to both parts.
        this.parts.addElement(new ActionSetter(this.parts, camera, (Sprite)creature));
        this.parts.addElement(new LevelUpBanner(this.parts, flashes1, creature, cache, imageType));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
