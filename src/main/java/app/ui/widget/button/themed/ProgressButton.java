/*
 * A button drawn as a NinePatch stretched to the button size, built from the subclass's getImage.
 * When not pressed, the patch is placed and drawn. When pressed, its image is drawn through
 * drawTransformed with transform 4.
 */
package app.ui.widget.button.themed;

import app.ui.frame.NinePatch;
import app.engine.GameCanvas;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class ProgressButton extends ButtonBase {

	private NinePatch bar;

	public ProgressButton(int width, int height) {
		this(0, 0, width, height, 20);
	}

	public ProgressButton(int posx, int posy, int width, int height, int align) {
		setRect(posx, posy, width, height, align);
		// getImage runs inside this constructor, before subclass fields are initialised, so it
		// must not depend on them.
		bar = new NinePatch(getImage(), width, height, align);
	}

	@Override
	public void draw(Graphics g) {
		if (onNormalClick()) {
			GameCanvas.inputState.drawTransformed(g, bar.getImage(), getLeft(), getTop(),
					4);
		} else {
			bar.place(getLeft(), getTop(), 20);
			bar.draw(g);
		}
	}

	public abstract Image getImage();
}
