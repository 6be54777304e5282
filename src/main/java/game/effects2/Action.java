/*
 * Command interface: each implementation performs one battle-effect step when execute is called.
 */
package game.effects2;

public interface Action
{
    void execute();
}
