package app.ui.frame;

import app.graphics.ImageLoader;

public class TitleFrame extends NinePatch
{
	public TitleFrame(int x, int y, int width, int height, int anchor)
	{
		// Builds the frame from "f.png"; the second argument is passed through to the loader
		// unchanged.
		super(ImageLoader.loadImage("f.png", 5), x, y, width, height, anchor);
	}
}
