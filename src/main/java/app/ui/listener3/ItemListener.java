/*
 * Declares a callback that is handed a chosen BaseStats object.
 */
package app.ui.listener3;

import game.stats.BaseStats;

/**
 * 数据对象的回调接口。
 */
public interface ItemListener {
    void onItemChosen(BaseStats stats);
}
