/*
 * When executed, resets the effect, then appends it to both the active list and the all-effects
 * list; running it twice leaves duplicate entries in each.
 */
package game.effects2;

import java.util.Vector;

import game.effect2.Effect;

public class AddToListsAction
implements Action
{
    private Vector allEffects, activeList;
    private Effect effect;

    public AddToListsAction(Vector allEffects, Vector activeList, Effect effect)
    {
        this.allEffects = allEffects;
        this.activeList = activeList;
        this.effect = effect;
    }

    @Override
    public void execute()
    {
        effect.reset();
        activeList.addElement(effect);
        allEffects.addElement(effect);
    }
}
