/* Stand-in for the Snowfish (易接) channel SDK, which can't be had here: the exit callbacks. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	/** The SDK showed its exit screen; result true means the player chose to quit. */
	void onSDKExit(boolean result);

	/** The channel has no exit screen: the game shows its own. */
	void onNoExiterProvide();
}
