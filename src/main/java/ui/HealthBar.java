/*
 * Shows a round status icon in the top-right area, tinted by the average latency that
 * GameMain.screenFont reports. loadFrames must run before draw: it builds the five images once and
 * creates the shared indicator sprite. draw uses the grey image while fixedMode is set; otherwise
 * it picks one of four tints by latency band.
 */
package ui;

import app.ImageFilter;
import app.sprite.RotatingSprite;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.battle6.ImageLoader;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class HealthBar {
	private static RotatingSprite indicator;
	private static Image[] images;
	/**
	 * Upper bounds of the first three latency bands; any value of 5000 or more selects the last
	 * tint.
	 */
	private static short[] thresholds = new short[]{500,2000,5000};
	public static boolean fixedMode = true;
	
	public static void loadFrames(){
		if (images == null) {
			Image stripe = ImageLoader.acquireImage("round.png",5);
			// Colour offsets (red, green, blue) for the slow, slower and slowest latency frames.
			int[][] colors = new int[][]{{80, 80, -80}, {100, 0, -100}, {120, -120, -120}};
			images = new Image[5];
			images[0] = ImageFilter.adjustColor(stripe, (byte)0, 0, 0, 0);
			images[1] = ImageFilter.adjustColor(stripe, (byte)0, colors[0][0], colors[0][1], colors[0][2]);
			images[2] = ImageFilter.adjustColor(stripe, (byte)0, colors[1][0], colors[1][1], colors[1][2]);
			images[3] = ImageFilter.adjustColor(stripe, (byte)0, colors[2][0], colors[2][1], colors[2][2]);
			// Index 4 is a greyscale copy, shown whenever fixedMode is true.
			images[4] = ImageFilter.toGrayscale(stripe, 0);
			indicator = new RotatingSprite(images[0],0,30,images[0].getWidth()>>1, images[0].getHeight()>>1);
		}
	}
	
	public static void setValue(int value) {
		
	}
	public static void setPosition(int x, int y) {
		
	}
	public static void draw(Graphics g) {
		if (fixedMode) {
			indicator.setImage(images[4]);
			indicator.place(GameCanvas.screenWidth, 0, 24);
			indicator.draw(g);
		} else {
			// the frame is picked by comparing the value against the thresholds
			int value = GameMain.screenFont.getAverageLatency();
			// Example: a latency of 1200 is not below 500 but is below 2000, so images[1] is
			// shown.
			if(value < thresholds[0])
				indicator.setImage(images[0]);
			else if(value < thresholds[1])
				indicator.setImage(images[1]);
			else if(value < thresholds[2])
				indicator.setImage(images[2]);
			else 
				indicator.setImage(images[3]);
			indicator.place(GameCanvas.screenWidth, 0, 24);
			indicator.draw(g);
		}
		
	}
	
	public static void reset() {
		
	}
}
