/*
 * Callbacks fired by ArenaMenu's tabs, one for each tab that has an action.
 */
package game.ui.arena;

public interface ArenaListener {

    public void onShop();

    public void onChallenge();

    public void onExit();
}
