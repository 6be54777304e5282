/*
 * One callback per function-menu tab, declared in tab order.
 */
package app.ui.functionmenu;

public interface FunctionMenuListener {
	void onProp();

	void onCreate();

	void onMail();

	void onMall();

	void onExit();
}
