/*
 * Draws a framed icon button by compositing frame, highlight and icon onto a private offscreen
 * image, then drawing that image through a scale matrix centred on the button position. The image
 * is cleared after each draw, so it is rebuilt every frame.
 */
package app.ui;

import android.graphics.Matrix;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 缩放按钮。<br>
 * 先把按钮画到离屏图像上，再按矩阵绘制到屏幕。
 */
public abstract class ScaledButton extends ButtonBase {

	/**
	 * 按钮合成后的图像
	 */
	private Image image;

	/**
	 * 按钮点击后框的底图
	 */
	private Image lightImage;

	/**
	 * 按钮的底图
	 */
	private ImageLayer frameButton;

	/**
	 * 按钮的图像
	 */
	private ImageLayer iconButton;

	/**
	 * 合成图像用的画布
	 */
	private Graphics canvas;

	/***
	 * 变换矩阵
	 */
	private Matrix matrix;

	private float scaleX = 1.0f;

	private float scaleY = 1.0f;

	private boolean selected;

	public ScaledButton() {

		frameButton = new ImageLayer(loadImage(
				"frame_button4.png", 5));
		lightImage = loadImage(
				"frame_button4_light.png", 5);
		// finish() runs inside this constructor, before any subclass field initializer, so an
		// override must not rely on subclass fields.
		iconButton = new ImageLayer(finish());

		image = GameMain.createImage(frameButton.getWidth(), frameButton.getHeight());
		canvas = image.getGraphics();
		matrix = new Matrix();

		matrix.setScale(scaleX, scaleY);
		// The touch area is the image size minus 24 in each direction, then scaled: a 100 by 80
		// frame gives 76 by 56.
		setRect(posX, posY, (int) ((image.getWidth() - 24) * scaleX),
				(int) ((image.getHeight() - 24) * scaleY), alignment);
	}

	private void drawFrame(Graphics g) {

		frameButton.place(image.getWidth() >> 1,
				image.getHeight() >> 1, 3);
		if (onNormalClick() || selected) {
			g.drawImageAligned(lightImage, frameButton.getPosX() - 2,
					frameButton.getPosY(), 3);
		}

		frameButton.draw(g);

		iconButton.place(frameButton.getPosX(),
				frameButton.getPosY(), 3);
		iconButton.draw(g);

	}

	@Override
	public void draw(Graphics g) {
		this.drawFrame(canvas);
		int x = getPosX() - (image.getWidth() >> 1);
		int y = getPosY() - (image.getHeight() >> 1);

		// While onNormalClick() holds, the image is drawn one pixel lower and further right; each
		// translate is undone so later drawing on g is not shifted.
		if (!onNormalClick()) {
			g.translate(x, y);
			g.drawImageMatrix(image, matrix);
			g.translate(-x, -y);
		} else {
			g.translate(x + 1, y + 1);
			g.drawImageMatrix(image, matrix);
			g.translate(-x - 1, -y - 1);
		}

		canvas.clear();
	}

	/**
	 * 获得框上要显示的图像。
	 * 
	 * @return 按钮图像
	 */
	public abstract Image
			finish();

}
