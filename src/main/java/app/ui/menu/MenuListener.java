/*
 * Callbacks for the four menu actions that MenuPanel forwards.
 */
package app.ui.menu;

public interface MenuListener {
	
	public void onRecharge();
	
	public void onMall();
	
	public void onSecret();
	
	public void onExit();
	
}
