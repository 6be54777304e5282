/*
 * A single tutorial step that covers the screen with a HighlightOverlay around the reward panel's
 * accept control. It forwards a touch to the panel only when the touch lands inside both the
 * control and the highlight. A release inside both calls FeatureGate.saveScreen with the current
 * TaskBlocker depth, removes the step from its chain and then releases the panel's button.
 */
package app.task.accept;

import game.tutorial.FeatureGate;

import game.tutorial.HighlightOverlay;

import app.tutorial.TutorialStep;

import app.task.TaskBlocker;

import javax.graphics.Graphics;

import app.sprite.Sprite;

/** 点击“接受”确认接受任务 */
public class AcceptHint implements TutorialStep{

	private HighlightOverlay hintBox;
	private AcceptHintPanel panel;
	private boolean ready;
	private Sprite targetWidget;
	
	public AcceptHint( AcceptHintPanel panel) {
		this.panel=panel;
	}

	@Override
	public void start() {
		// Until start runs, targetWidget and hintBox are null, so every touch handler and render
		// does nothing.
		targetWidget=  panel.acceptTarget.acceptAction;
		int x= targetWidget.getLeft() ;
		int y =targetWidget.getTop();
		int w =targetWidget.getWidth();
		int h = targetWidget.getHeight();
		hintBox = new HighlightOverlay( "点击右上方“接受”功能按钮接取任务。",x,y,w,h,FeatureGate.width, FeatureGate.height);
		ready =true;
	}

	@Override
	public void onTouchDown( int x, int y ) {
		if(targetWidget!=null && targetWidget.isInside( x, y ) && hintBox!=null && hintBox.isInside( x, y )){
			panel.acceptTarget.press( x, y );
		}
		if(hintBox!=null) hintBox.press(x, y);
	}

	@Override
	public void render(Graphics g ) {
		if(hintBox!=null) hintBox.draw( g );
		
	}

	@Override
	public void onTouchUp( int x, int y ) {
		if(targetWidget!=null && targetWidget.isInside( x, y ) && hintBox!=null && hintBox.isInside( x, y )){
			FeatureGate.saveScreen( (byte) 0, TaskBlocker.depth );
			panel.removeStep( this );
			panel.acceptTarget.release( x, y );
		}
			
		if(hintBox!=null) hintBox.release( x, y );
	}

	@Override
	public void onTouchMove( int x, int y ) {
		
	}

	@Override
	public boolean isActive() {
		return ready;
	}

	@Override
	public void stop() {
		if(hintBox!=null)hintBox.dispose();
	}

}
