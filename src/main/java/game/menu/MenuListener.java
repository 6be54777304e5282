/*
 * Receives the info, shop or exit choice from the main menu bar.
 */
package game.menu;

public interface MenuListener {
	void onInfo();
	
	void onShop();
	
	void onExit();
}
