/*
 * Builds an effect group of type 34 whose queue runs an ActionSetter on id2's sprite, a text label
 * over id1 and then over id2, and finally a SpriteGroup. Both constructors record id1, id2 and
 * every value in rest as ids and differ only in whether countB and valuesB are passed on to the
 * SpriteGroup.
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
import game.battle2.SpriteGroup;
import game.battle2.TextBlock;

public class EffectGroupB extends EffectGroup {
    /**
     * Java fields do not dispatch like methods, so getType is overridden to report 34 through an
     * EffectGroup reference.
     */
    public final int type = 34;

    public EffectGroupB( Vector newOwner, Hashtable sprites, Vector extra, Vector pairs, Vector pixels, Camera camera, FrameCache frames,
                         DamageTextManager damage, int id1, int id2, int[] rest, byte num, byte kind, int count, byte[] values,
                         byte[] colors, int[] sub, byte copper ) {
        super(newOwner);
        ids.addElement( new Integer( id1 ) );
        ids.addElement( new Integer( id2 ) );
        for ( int i = 0; i < rest.length; i++ ) {
            ids.addElement( new Integer( rest[i] ) );
        }

        // Here the ActionSetter gets the sprite for id2, where EffectGroupA uses id1; a key
        // missing from the Hashtable yields null.
        queued.addElement( new ActionSetter( queued, camera, (Sprite) sprites.get( String.valueOf( id2 ) ) ) );
        queued.addElement( new TextBlock( queued, frames, "消魔箭", children, pixels, (Creature) sprites.get( String.valueOf( id1 ) ) ) );
        queued.addElement( new TextBlock( queued, frames, "消魔箭", children, pixels, (Creature) sprites.get( String.valueOf( id2 ) ) ) );
        queued.addElement( new SpriteGroup( queued, sprites, extra, pairs, pixels, camera, frames, damage, id1, id2, rest, num, kind, count, values, colors, sub, copper ) );
    }

    /**
     * Same steps as the constructor above, with countB and valuesB added to the SpriteGroup
     * arguments; a null rest fails at rest.length in either constructor.
     */
    public EffectGroupB( Vector newOwner, Hashtable sprites, Vector extra, Vector pairs, Vector pixels, Camera camera, FrameCache frames,
                         DamageTextManager damage, int id1, int id2, int[] rest, byte num, byte kind, int count, byte[] values,
                         byte[] colors, int[] sub, byte copper, int countB, int[] valuesB ) {
        super(newOwner);
        ids.addElement( new Integer( id1 ) );
        ids.addElement( new Integer( id2 ) );
        for ( int i = 0; i < rest.length; i++ ) {
            ids.addElement( new Integer( rest[i] ) );
        }

        queued.addElement( new ActionSetter( queued, camera, (Sprite) sprites.get( String.valueOf( id2 ) ) ) );
        queued.addElement( new TextBlock( queued, frames, "消魔箭", children, pixels, (Creature) sprites.get( String.valueOf( id1 ) ) ) );
        queued.addElement( new TextBlock( queued, frames, "消魔箭", children, pixels, (Creature) sprites.get( String.valueOf( id2 ) ) ) );
        queued.addElement( new SpriteGroup( queued, sprites, extra, pairs, pixels, camera, frames, damage, id1, id2, rest, num, kind, count, values, colors, sub, copper, countB, valuesB ) );
    }

    @Override
    public int getType() {
        return type;
    }
}
