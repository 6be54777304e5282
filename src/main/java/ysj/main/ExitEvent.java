package ysj.main;

/**
 * The Back-key event of an SDK that shows its own exit screen.
 */
public interface ExitEvent extends CodeBackEvent {
}
