/*
 * Declares open, close and enabled-state methods, which Clickable extends.
 */
package app.ui.listener3;

/**
 * 窗体/控件开放
 */
public interface ViewControl {
    void open();

    void setEnabled(boolean enabled);

    void close();

    boolean isEnabled();
}
