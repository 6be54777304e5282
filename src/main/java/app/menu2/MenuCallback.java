/*
 * Receives the menu's challenge and exit tab taps.
 */
package app.menu2;

public interface MenuCallback {
	public void onChallenge();

	public void onExit();

}
