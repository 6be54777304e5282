/*
 * A modal screen that shows a FusionWindow for one item over a full-screen backdrop. Input inside
 * the window is forwarded to it. A press outside the window marks the screen for closing, and a
 * release outside the window then removes the screen.
 */
package app.item2;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.ModeSprite;
import javax.graphics.Graphics;

public class FusionScreen extends Component
{
	private ModeSprite background;
	private FusionWindow fusionWindow;

	public FusionScreen(ItemData item)
	{
		// The backdrop is 100 px larger than the screen in each dimension so that, centered, it
		// covers every edge.
		this.background = new ModeSprite(GameCanvas.screenWidth + 100, GameCanvas.screenHeight + 100, -1308622848);
		this.fusionWindow = new FusionWindow(item);
	}

	@Override
	public void press(int x, int y)
	{
		if (this.fusionWindow.isInside(x, y))
			this.fusionWindow.press(x, y);
		else
			this.closePending = true;
	}

	@Override
	public void draw(Graphics g)
	{
		this.background.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		this.background.draw(g);
		this.fusionWindow.place(this.background.getPosX(), this.background.getPosY(), 3);
		this.fusionWindow.draw(g);
	}

	@Override
	public void release(int x, int y)
	{
		// Closing needs a press outside the window and then a release outside it as well.
		if ((this.closePending) && (!this.fusionWindow.isInside(x, y)))
			GameMain.removeScreen(this);
		else
			this.fusionWindow.release(x, y);
	}

	@Override
	public void onReleased(int x, int y)
	{
		this.fusionWindow.onReleased(x, y);
	}

	/**
	 * Set only by press; it is never cleared after that.
	 */
	private boolean closePending;
}
