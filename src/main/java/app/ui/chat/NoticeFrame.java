/*
 * Draws one frame image stacked vertically a given number of times. The constructor loads the
 * image and wraps it in a shared ImageLayer. The inner FrameBar sizes itself to the image width
 * and to the count times the image height. Each draw moves the bar to this sprite's top-left
 * corner, and the bar then paints the layer once per repeat.
 */
package app.ui.chat;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import java.io.IOException;

public class NoticeFrame extends Sprite {
    private javax.graphics.Image image;
    private int width;
    private int height;
    private ImageLayer layer;
    private FrameBar bar;
    private byte frames;

    public NoticeFrame(int times) {
        if (image == null) {
            try {
                image = javax.graphics.Image.fromAsset("/res/notiefy_frame.png");

                width = image.getWidth();
                height = image.getHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setRect(posX, posY, width, height, 20);
        if (layer == null) {
            layer = new ImageLayer(image);
        }
        // The count is narrowed to a byte, so 200 becomes -56 and the draw loop then draws
        // nothing.
        frames = (byte) times;
        // The bar is built last because its constructor reads width, height and frames.
        bar = new FrameBar();
    }

    @Override
    public void draw(javax.graphics.Graphics g) {
        bar.place(getLeft(), getTop(), 20);
        bar.draw(g);
    }

    public class FrameBar extends Sprite {
        public FrameBar() {
            int x = posX;
            int y = posY;
            int w = NoticeFrame.this.width;
            int h = NoticeFrame.this.height;
            setRect(x, y, w, NoticeFrame.this.frames * h, 20);
        }

        @Override
        public void draw(javax.graphics.Graphics g) {
            byte b = 0;
            // Each pass draws the image one image height below the previous one.
            while (b < NoticeFrame.this.frames) {
                NoticeFrame.this.layer.place(getLeft(), getTop() + b * NoticeFrame.this.layer.getHeight(), 20);
                NoticeFrame.this.layer.draw(g);
                b++;
            }
        }
    }
}
