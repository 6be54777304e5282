/*
 * One configurable command that positions, re-modes, re-states, resets or registers an effect. The
 * constructor overload chosen sets kind, and execute runs that kind's steps. Overloads without
 * list arguments leave those lists null, and their kinds never touch them.
 */
package game.effects2;

import java.util.Vector;

import game.effect2.Effect;

public class ListAction
implements Action
{
    private Vector allEffects, activeList;
    private Effect effect;
    private int x, y;
    /**
     * baseX holds a mode value narrowed to a byte, so 300 becomes 44; kind selects the execute
     * branch.
     */
    private byte baseX, kind, phase, state;

    /**
     * Kind 6: adds the effect to both lists unchanged, without reset.
     */
    public ListAction(Vector allEffects, Vector activeList, Effect effect)
    {
        this.allEffects = allEffects;
        this.activeList = activeList;
        this.effect = effect;
        kind = 6;
    }

    /**
     * Kind 8: resets the effect, sets its state and adds it to both lists.
     */
    public ListAction(Vector allEffects, Vector activeList, Effect effect, byte state)
    {
        this.allEffects = allEffects;
        this.activeList = activeList;
        this.effect = effect;
        this.state = state;
        kind = 8;
    }

    /**
     * Kind 0: resets the effect, places it and adds it to both lists.
     */
    public ListAction(Vector allEffects, Vector activeList, Effect effect, int x, int y)
    {
        this.allEffects = allEffects;
        this.activeList = activeList;
        this.effect = effect;
        this.x = x;
        this.y = y;
        kind = 0;
    }

    /**
     * Kind 9: resets the effect, places it, sets its state and adds it to both lists.
     */
    public ListAction(Vector allEffects, Vector activeList, Effect effect, int x, int y, byte state)
    {
        this.allEffects = allEffects;
        this.activeList = activeList;
        this.effect = effect;
        this.x = x;
        this.y = y;
        this.state = state;
        kind = 9;
    }

    /**
     * Kind 1: places the effect and adds it to the active list only, without reset.
     */
    public ListAction(Vector activeList, Effect effect, int x, int y)
    {
        this.activeList = activeList;
        this.effect = effect;
        this.x = x;
        this.y = y;
        kind = 1;
    }

    /**
     * Kind 5: sets the mode, places the effect and adds it to the active list.
     */
    public ListAction(Vector activeList, Effect effect, int offsetX, int x, int y)
    {
        this.activeList = activeList;
        this.effect = effect;
        baseX = (byte) offsetX;
        this.x = x;
        this.y = y;
        kind = 5;
    }

    /**
     * Kind 10: as kind 5, plus a state.
     */
    public ListAction(Vector activeList, Effect effect, int offsetX, int x, int y, byte state)
    {
        this.activeList = activeList;
        this.effect = effect;
        baseX = (byte) offsetX;
        this.x = x;
        this.y = y;
        this.state = state;
        kind = 10;
    }

    /**
     * Kind 2: only sets the mode.
     */
    public ListAction(Effect effect, int state)
    {
        this.effect = effect;
        baseX = (byte) state;
        kind = 2;
    }

    /**
     * Kind 3: only moves the effect.
     */
    public ListAction(Effect effect, int x, int y)
    {
        this.effect = effect;
        this.x = x;
        this.y = y;
        kind = 3;
    }

    /**
     * Kind 4: sets the mode and moves the effect, registering it nowhere.
     */
    public ListAction(Effect effect, int offsetX, int x, int y)
    {
        this.effect = effect;
        baseX = (byte) offsetX;
        this.x = x;
        this.y = y;
        kind = 4;
    }

    @Override
    public void execute()
    {
        // Registering kinds append with addElement, so running one twice lists the effect twice.
        switch (kind)
        {
            case 0:
                effect.reset();
                effect.setX(x);
                effect.setY(y);
                activeList.addElement(effect);
                allEffects.addElement(effect);
            break;

            case 1:
                effect.setX(x);
                effect.setY(y);
                activeList.addElement(effect);
            break;

            case 2:
                effect.setMode(baseX);
            break;

            case 3:
                effect.setX(x);
                effect.setY(y);
            break;

            case 4:
                effect.setMode(baseX);
                effect.setX(x);
                effect.setY(y);
            break;

            case 5:
                effect.setMode(baseX);
                effect.setX(x);
                effect.setY(y);
                activeList.addElement(effect);
            break;

            case 6:
                activeList.addElement(effect);
                allEffects.addElement(effect);
            break;

            case 7:
                effect.setPhase(phase);
                allEffects.addElement(effect);
            break;

            case 8:
                effect.reset();
                effect.setState(state);
                activeList.addElement(effect);
                allEffects.addElement(effect);
            break;

            case 9:
                effect.reset();
                effect.setX(x);
                effect.setY(y);
                effect.setState(state);
                activeList.addElement(effect);
                allEffects.addElement(effect);
            break;

            case 10:
                effect.setMode(baseX);
                effect.setX(x);
                effect.setY(y);
                effect.setState(state);
                activeList.addElement(effect);
            break;
        }
    }
}
