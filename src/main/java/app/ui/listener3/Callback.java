/*
 * Declares a single no-argument, no-result callback, onAction.
 */
package app.ui.listener3;

/**
 * 空事件
 */
public interface Callback {
    void onAction();
}
