/*
 * Receiver for the five main-menu tabs: state, equip, career, destiny and exit.
 */
package game.lottery;

public abstract interface MainMenuListener {
	public abstract void onState();

	public abstract void onEquip();

	public abstract void onCareer();

	public abstract void onDestiny();

	public abstract void onExit();
}
