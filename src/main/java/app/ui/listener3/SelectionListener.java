/*
 * Declares a callback that is passed the selected PlayerView target.
 */
package app.ui.listener3;

import game.ui.hud.PlayerView;

/**
 * 回调选定的对象
 */
public interface SelectionListener {
    void onSelected(PlayerView target);
}
