package javax.graphics;

import ysj.main.GameActivity;

/**
 * Base class for screens: subclasses must implement paint; every input and lifecycle hook does
 * nothing unless overridden.
 */
public abstract class Scene extends GameObject {

	public abstract void paint(Graphics g);
	
	/**
	 * 请求重绘游戏视图
	 */
	public synchronized void refresh() {
		// Posts the redraw instead of drawing, so any thread may call this; paint runs later.
		GameActivity.gameView.postInvalidate();
	}

	public int getDefaultState(int keyCode) {
		return 0;
	}

	/**
	 * Called when the scene is made current (SceneSwitcher.setScene) and when the host resumes it.
	 */
	public void onShow() {
	}

	public void onFocusChanged(boolean gainFocus)
	{
	}
	public void onPause(){
		
	}
	public void onKeyDown(int keyCode) {
		
	}

	public void onKeyUp(int keyCode) {
		
	}
	
	public void onTouchDown(int x, int y){
		
	}

	public void onTouchUp(int x, int y){
	
	}
	
	public void onTouchMove(int x, int y){
		
	}
}
