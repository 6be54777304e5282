/*
 * Callback a notice message runs with the release point when it is tapped.
 */
package app.ui.notice;

public interface ClickListener {
	
	void onClick(int x, int y);
}
