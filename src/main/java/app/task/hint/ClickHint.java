/*
 * A single tutorial step that highlights the first entry of the challenge screen's action list. It
 * passes press and release to that screen only when the touch falls inside both the entry and the
 * highlight. A release inside both removes the step from its chain before releasing the screen's
 * widget, and the overlay also gets each touch once it exists.
 */
package app.task.hint;

import game.tutorial.FeatureGate;

import game.tutorial.HighlightOverlay;

import app.tutorial.TutorialStep;

import javax.graphics.Graphics;

import app.sprite.Sprite;

/** 点击对方进入发言界面 */
public class ClickHint implements TutorialStep{

	private HighlightOverlay hintBox;
	private ClickHintPanel panel;
	private boolean ready;
	private Sprite targetWidget;//要点击的显示对象

	public ClickHint(ClickHintPanel panel){
		this.panel=panel;
		
	}
	
	@Override
	public void start(){
		//得到第一行，也就是选对话的地方
		targetWidget=(Sprite) panel.hintTarget.actionList.getFirst();
		int x= targetWidget.getLeft() ;
		int y = targetWidget.getTop();
		int w =targetWidget.getWidth();
		int h = targetWidget.getHeight();
		hintBox = new HighlightOverlay("点击人物上方“对话”功能按钮进入任务信息面板。", x,y,w,h, FeatureGate.width, FeatureGate.height);
		ready = true;
	}
	
	@Override
	public void onTouchDown(int x, int y) {
		if(targetWidget!=null && targetWidget.isInside(x, y) && hintBox!=null && hintBox.isInside(x,y)){
			panel.hintTarget.press( x, y );
		}
		
		if(hintBox!=null) hintBox.press(x, y);
	}

	@Override
	public void render(Graphics g) {
		
		if(hintBox!=null) hintBox.draw(g);
	}

	@Override
	public void onTouchUp(int x, int y) {
		if (targetWidget != null
				&& targetWidget.isInside( x, y )
				&& hintBox != null && hintBox.isInside( x, y )) {
			panel.removeStep( this );
			panel.hintTarget.release( x, y );
		}

		if( hintBox!=null) hintBox.release(x, y);
	}

	@Override
	public void onTouchMove(int x, int y) {}

	@Override
	public boolean isActive() {
		return ready;
	}

	@Override
	public void stop() {
		if(hintBox!=null){
			hintBox.dispose();
		}
	}

}
