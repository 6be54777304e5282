/*
 * Deferred removal of one item, either from both the active and all-effects lists or from the
 * active list only, depending on the constructor.
 */
package game.effects2;

import java.util.Vector;

public class RemoveAction
implements Action
{
    private Vector allEffects, activeList;
    private Object item;
    private byte mode;

    /**
     * The argument order puts the active list first.
     */
    public RemoveAction(Vector activeList, Vector allEffects, Object item)
    {
        this.allEffects = allEffects;
        this.activeList = activeList;
        this.item = item;
        mode = 0;
    }

    public RemoveAction(Vector activeList, Object item)
    {
        this.activeList = activeList;
        this.item = item;
        mode = 1;
    }

    @Override
    public void execute()
    {
        switch (mode)
        {
            case 0:
                // Vector.removeElement drops only the first match and ignores a missing item, so
                // each list loses at most one entry.
                if (activeList.contains(item))
                    activeList.removeElement(item);

                if (allEffects.contains(item))
                    allEffects.removeElement(item);
            break;

            case 1:
                activeList.removeElement(item);
            break;
        }
    }
}
