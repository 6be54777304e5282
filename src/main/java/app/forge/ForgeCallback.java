/*
 * Callback contract that the forge tab bar calls when one of its four buttons is clicked.
 */
package app.forge;

public abstract interface ForgeCallback
{
	public abstract void exit();

	public abstract void quench();

	public abstract void advanced();

	public abstract void strengthen();
}
