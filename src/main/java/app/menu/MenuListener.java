/*
 * Callbacks a menu bar fires when its honor shop or exit entry is clicked.
 */
package app.menu;

public interface MenuListener
{
	/**
     * 荣誉商城
     */
    public void onHonor();
    
	/**
	 * 离开
	 */
	public void onExit();
}
