/* Stand-in for the telvovex log SDK, which can't be had here: the callback a request calls once it is done. */
package com.telvovex.plugin.common.callback;

public interface ResultCallback<T> {
	void onComplete();
}
