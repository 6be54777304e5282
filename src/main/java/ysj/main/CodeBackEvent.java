/*
 * Callback run on Back when the SDK handles the game's exit.
 */
package ysj.main;

import android.app.Activity;

/**
 * What the Back key does when the SDK owns the exit (SdkBase.getCodeBackEvent).
 */
public interface CodeBackEvent {
	void event(Activity activity);
}
