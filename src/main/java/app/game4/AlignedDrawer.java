/*
 * Draws a whole image at (x, y) after turning the caller's flag code into the transform value
 * passed to drawImageRegion, always with anchor 20.
 */
package app.game4;

import app.Transformer;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 变换绘制器
 * 实现Transformer接口，将标志值映射为变换参数后绘制整幅图像
 */
class AlignedDrawer implements Transformer
{
	@Override
	public void drawTransformed(Graphics g, Image image, int x, int y, int flags)
	{
		// Codes 6 and 7 and any value outside the listed cases keep 0; for example flags 4 selects
		// 3 and flags 9 selects 4.
		int alignFlag = 0;
		switch (flags)
		{
		case 1: // '\001'
			alignFlag = 2;
			break;

		case 2: // '\002'
			alignFlag = 5;
			break;

		case 3: // '\003'
			alignFlag = 7;
			break;

		case 4: // '\004'
			alignFlag = 3;
			break;

		case 5: // '\005'
			alignFlag = 1;
			break;

		case 8: // '\b'
			alignFlag = 6;
			break;

		case 9: // '\t'
			alignFlag = 4;
			break;
		}
		g.drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), alignFlag, x, y, 20);
	}
}
