package app.task.intro;

import game.tutorial.FeatureGate;

import app.tutorial.HintBox;

import app.tutorial.TutorialStep;

import app.engine.Component;

import app.game4.GameMain;

import javax.graphics.Graphics;

import game.battle.RoomUser;

/** 对于第一步指导 */
public class IntroHint implements TutorialStep{
	
	private IntroPanel panel;

	private HintBox hintBox;
	
	private boolean ready;

	private RoomUser hintPanel;

	public IntroHint( IntroPanel panel ) {
		this.panel=panel;
	}

	@Override
	public void start() {
		
		//查找编号为54的人物
		hintPanel = panel.scene.mapController.findUser( 54 );
		// If user 54 is not found, no hint box is made and ready stays false.
		if ( hintPanel != null ){
			int x= hintPanel.drawBaseX;
			int y= hintPanel.drawBaseY;
			int w = hintPanel.figure.getFrameWidth();
			int h = hintPanel.figure.getFrameHeight();
			hintBox = new HintBox( "请点击屏幕中的“大祭司”，弹出“人物功能选项”后点击“对话”功能进入任务信息面板。", x, y, w, h, FeatureGate.textFont, FeatureGate.textColor);
			ready = true;
		}else {
			GameMain.pushScreen((Component)null);
		}
	}

	@Override
	public void onTouchDown( int x, int y ) {
		// A tap on the highlighted figure ends this step and then passes the tap to the map, so
		// the normal action still happens.
		if ( hintBox != null && hintBox.contains(x, y) ){
			//点击大祭司后结束此步骤
			panel.removeStep( this );
			panel.scene.mapController.handleTap(x, y);
		}
		
		// The hint box receives every touch, whether or not it hit the target.
		if ( hintBox != null ) hintBox.onTouchDown( x, y );
	}

	@Override
	public void render( Graphics g ) {
		
		if ( hintBox != null ) hintBox.paint( g );
	}

	@Override
	public void onTouchUp( int x, int y ) {
		if ( hintBox != null ) hintBox.onTouchUp( x, y );
	}

	@Override
	public void onTouchMove( int x, int y ) {}

	@Override
	public boolean isActive() {
		return ready;
	}

	@Override
	public void stop() {
		if ( hintBox != null ) hintBox.dispose();
	}

}
