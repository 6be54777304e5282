/*
 * Runs a battle effect as a Tickable group: each tick advances every running child, then only the
 * head of a queue of pending steps. When both lists are empty the group removes itself from its
 * owner Vector. Subclasses fill ids and the queue.
 */
package app.skill;

import java.util.Vector;

import game.Tickable;

public class EffectGroup implements Tickable {
    boolean active = true;
    Vector owner;
    Vector queued;
    Vector children;
    Vector ids;
    public byte kind;

    public EffectGroup(Vector owner) {
        this.owner = owner;
        queued = new Vector();
        children = new Vector();
        ids = new Vector();
    }

    @Override
    public void advance() {
        int size = children.size();

        // Looping over a copied array keeps children added to or removed from the Vector during a
        // tick from disturbing this loop.
        Tickable[] tickables = new Tickable[size];
        children.copyInto( tickables );

        for ( int i = 0; i < size; i++ ) {
            tickables[i].advance();
        }

        if ( !queued.isEmpty() ) {
            ((Tickable) queued.elementAt( 0 )).advance();
        } else if ( children.isEmpty() ) {
            owner.removeElement( this );
        }
    }

    public Vector getIds() {
        return ids;
    }

    public void setOwner(Vector newOwner) {
        owner = newOwner;
    }

    public int getType() {
        return 0;
    }

    public boolean overlapsIds(Vector values) {
        boolean result = false;

        for ( int i = 0; i < values.size(); i++ ) {
            Integer newValue = (Integer) values.elementAt( i );
            for ( int j = 0; j < ids.size(); j++ ) {
                Integer ourValue = (Integer) ids.elementAt( j );
                // Values are compared with intValue because == on Integer objects compares
                // references.
                if ( newValue.intValue() == ourValue.intValue() ) {
                    return true;
                }
            }
        }

        return result;
    }
}
