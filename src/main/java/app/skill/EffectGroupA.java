/*
 * Builds an effect group of type 33 that records id1, id2 and every value in rest as ids. Its
 * queue runs an ActionSetter on id1's sprite, a text label over id1 and then over id2, and finally
 * a PairBubbleGroup that receives all the ids.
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
import game.battle2.PairBubbleGroup;
import game.battle2.TextBlock;

public class EffectGroupA extends EffectGroup {
    public final int type = 33;

    public EffectGroupA( Vector newOwner, Hashtable sprites, Vector pairs, Vector pixels, Camera camera, FrameCache frames, DamageTextManager damage,
                         int id1, int id2, int[] rest ) {
        super(newOwner);
        ids.addElement( new Integer( id1 ) );
        ids.addElement( new Integer( id2 ) );
        for ( int i = 0; i < rest.length; i++ ) {
            ids.addElement( new Integer( rest[i] ) );
        }

        // Sprites are looked up by the decimal string of the id, so id 7 uses the key "7".
        queued.addElement( new ActionSetter( queued, camera, (Sprite) sprites.get( String.valueOf( id1 ) ) ) );
        queued.addElement( new TextBlock( queued, frames, "土之盾", children, pixels, (Creature) sprites.get( String.valueOf( id1 ) ) ) );
        queued.addElement( new TextBlock( queued, frames, "土之盾", children, pixels, (Creature) sprites.get( String.valueOf( id2 ) ) ) );
        queued.addElement( new PairBubbleGroup( queued, sprites, pairs, pixels, camera, frames, damage, id1, id2, rest ) );
    }

    @Override
    public int getType() {
        return type;
    }
}
