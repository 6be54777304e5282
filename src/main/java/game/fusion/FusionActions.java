/*
 * Actions that FusionMenu's tab callbacks pass taps to: immolate, evolve, fuse, exit.
 */
package game.fusion;

public interface FusionActions {
	void immolate();

	void evolve();

	void fuse();

	void exit();
}
