/*
 * A tutorial step that finds the entity with uid 54 in the battle scene's world and highlights its
 * figure with a HighlightOverlay. The first press inside the highlight removes the step and then
 * hands the press to the world, so the entity's own touch handling still runs. Presses and
 * releases also go to the overlay.
 */
package app.task.intro;

import game.tutorial.FeatureGate;

import game.tutorial.HighlightOverlay;

import app.tutorial.TutorialStep;

import app.engine.Component;

import app.game4.GameMain;

import javax.graphics.Graphics;

import game.battle.RoomUser;

/** 对于第一步指导 */
public class IntroHint implements TutorialStep{
	
	private IntroPanel panel;

	private HighlightOverlay hintBox;
	
	private boolean ready;

	private RoomUser hintPanel;

	public IntroHint( IntroPanel panel ) {
		this.panel=panel;
	}

	@Override
	public void start() {
		
		//查找编号为54的人物
		hintPanel = panel.scene.world.findEntityByUid( 54 );
		if ( hintPanel != null ){
			int x= hintPanel.drawBaseX;
			int y= hintPanel.drawBaseY;
			int w = hintPanel.figure.getWidth();
			int h = hintPanel.figure.getHeight();
			hintBox = new HighlightOverlay( "请点击屏幕中的“大祭司”，弹出“人物功能选项”后点击“对话”功能进入任务信息面板。", x, y, w, h, FeatureGate.width, FeatureGate.height);
			ready = true;
		}else {
			// When the entity is missing, no overlay is built and ready stays false, so isActive
			// reports false and every touch handler does nothing.
			GameMain.pushScreen((Component)null);
		}
	}

	@Override
	public void onTouchDown( int x, int y ) {
		if ( hintBox != null && hintBox.isInside(x, y) ){
			//点击大祭司后结束此步骤
			panel.removeStep( this );
			panel.scene.world.handleTouchPress(x, y);
		}
		
		if ( hintBox != null ) hintBox.press( x, y );
	}

	@Override
	public void render( Graphics g ) {
		
		if ( hintBox != null ) hintBox.draw( g );
	}

	@Override
	public void onTouchUp( int x, int y ) {
		if ( hintBox != null ) hintBox.release( x, y );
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
