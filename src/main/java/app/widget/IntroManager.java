/*
 * Starts the intro layer, ignoring calls while one is still showing, and offers an inclusive
 * point-in-rectangle test.
 */
package app.widget;

import app.engine.ScreenStack;
import java.util.Random;

public class IntroManager {
	public static IntroLayer introLayer;
	private static Random random = new Random();

	public static void start(String text) {
		if (introLayer == null) {
			introLayer = new IntroLayer(text);
			ScreenStack.pushScreen(introLayer);
		}
	}

	public static boolean isPointInRect(int x, int y, int left, int top,
			int right, int bottom) {
		// Edges count: (10,10) lies in the rect 0,0,10,10.
		return x <= right && x >= left && y <= bottom && y >= top;
	}
}
