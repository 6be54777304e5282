/*
 * Nine-patch frame whose source is "f.png", acquired through ImageLoader with argument 5.
 */
package app.ui.frame;

import app.battle6.ImageLoader;

public class TitleFrame extends NinePatch
{
	public TitleFrame(int x, int y, int width, int height, int anchor)
	{
		super(ImageLoader.acquireImage("f.png", 5), x, y, width, height, anchor);
	}
}
