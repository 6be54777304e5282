/*
 * When executed, appends one fixed Tickable to a list; Vector allows duplicates, so repeated calls
 * add the same instance again.
 */
package game.effects2;

import java.util.Vector;

import game.Tickable;

public class AddSpriteAction
implements Action
{
    private Vector list;
    private Tickable sprite;

    public AddSpriteAction(Vector list, Tickable sprite)
    {
        this.list = list;
        this.sprite = sprite;
    }

    @Override
    public void execute()
    {
        list.addElement(sprite);
    }
}
