/*
 * Turns a Scene into pixels and feeds it touches. setGraphics only stores the scene and asks for a
 * redraw; onDraw paints it into an off-screen Graphics sized to
 * GameCanvas.screenWidth/screenHeight and stretches that bitmap onto the view with filtering.
 * Nothing is drawn until a scene is set and both screen sizes are positive.
 */
package ysj.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import javax.graphics.Graphics;
import javax.graphics.Scene;

import app.engine.GameCanvas;

/**
 * The Android view of the game: it holds the current Scene, paints it on the UI thread into a
 * bitmap of the game's size, draws that scaled by ScreenInfo and passes touches on in view pixels
 * (GameCanvas scales them back). Scene.refresh posts the redraws from the frame thread.
 */
public class GameView extends View {
	private Scene scene;
	private Graphics graphics;
	private final Rect bounds = new Rect();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public GameView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Shows a scene (SceneSwitcher.setScene gives it its show hook). */
	public void setGraphics(Scene s) {
		scene = s;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (scene == null || GameCanvas.screenWidth <= 0 || GameCanvas.screenHeight <= 0) {
			return;
		}
		// The buffer is reused between frames and rebuilt only when the engine's screen size
		// changes.
		if (graphics == null || graphics.width != GameCanvas.screenWidth || graphics.height != GameCanvas.screenHeight) {
			graphics = new Graphics(GameCanvas.screenWidth, GameCanvas.screenHeight, Bitmap.Config.ARGB_8888);
		}
		scene.paint(graphics);
		// Drawn at the scale GameCanvas maps touches back with.
		bounds.set(0, 0, Math.round(graphics.width * ScreenInfo.widthScale), Math.round(graphics.height * ScreenInfo.heightScale));
		canvas.drawBitmap(graphics.getBitmap(), null, bounds, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scene == null) {
			// Returning false on DOWN means Android delivers no further events of that gesture,
			// even if a scene is set meanwhile.
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scene.onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			scene.onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scene.onTouchUp(x, y);
			break;
		default:
			break;
		}
		// Returning true for DOWN is what keeps MOVE and UP coming to this view.
		return true;
	}
}
