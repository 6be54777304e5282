/*
 * Callbacks for the three menu tabs; MenuPanel calls them on taps and BattleScreen's inner
 * listener implements them.
 */
package app.ui.menu4;

public interface MenuListener {
	void reshape();

	void design();

	void exit();
}
