/*
 * Extends ViewControl with highlighting, point hit testing, a selected BaseStats item and a
 * readiness check.
 */
package app.ui.listener3;

import game.stats.BaseStats;

/**
 * 可点击的界面对象。
 */
public interface Clickable extends ViewControl {
    void setHighlighted(boolean highlighted);

    BaseStats getSelectedItem();

    boolean isInside(int x, int y);

    boolean isReady();
}
