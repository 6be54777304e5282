/*
 * CALLBACKS IMPLEMENTED BY AutoWalker, NextStepHandler AND StepTimer IN THIS PACKAGE.
 */
package app.move;

public interface WalkListener {
	public void update();
	public void onMove(int dx, int dy);
	public void onStop(int dx, int dy);
	public void onEvent(byte eventType);
}
