/*
 * A context that exposes a shared cache and a screen channel, with reset and release.
 */
package app.data;

import app.model.Channel;

import java.util.Hashtable;

public interface GameContext {
	Hashtable getCache();

	Channel getScreen();

	void reset();

	void release();
}
