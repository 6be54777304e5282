/*
 * Single-method callback; ShowCoverAction implements it and is handed to a TransitionState.
 */
package game.menu.button;

public interface MenuAction {
    void run();
}
