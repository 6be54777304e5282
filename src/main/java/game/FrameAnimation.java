package game;

import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;

class FrameAnimation {
	private byte currentFrame;
	private byte frameTimer;
	private Image image;
	private int frameW;
	private byte maxFrameCount;

	public FrameAnimation(Image image) {
		this.image = image;
		// The image is taken as a strip of 4 square frames, with frame height equal to the strip
		// width divided by 4.
		frameW = image.getWidth() / 4;
		maxFrameCount = 4;
	}

	private void update() {
		if (frameTimer < 1) { // animate per 2 frames
			frameTimer++;
		} else { // reset the timer and advance the frame, wrapping to the
			// first one after the last
			frameTimer = 0;

			if (  currentFrame < maxFrameCount - 1 ) {
				currentFrame++;
			} else if ( currentFrame  >= maxFrameCount - 1) {
				currentFrame = 0;
			}
		}
	}

	public void draw(Graphics g, int posX, int posY) {

		g.clipRect(posX,  posY, frameW,  frameW );
		// Shifts the strip left by the frame index so only that frame falls inside the clip.
		g.drawImageAligned(image, posX - currentFrame * frameW,  posY,20);
		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Advances after drawing, so the animation only runs while it is being drawn.
		update();
	}
}
