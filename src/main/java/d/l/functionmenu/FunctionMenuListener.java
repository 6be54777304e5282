/*
 * Receives the four tab actions from FunctionMenu and SimpleFunctionMenu.
 */
package d.l.functionmenu;

public interface FunctionMenuListener {
	void onStorage();
	void onExtract();
	void onMilitary();
	void onExit();
}
