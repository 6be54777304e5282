/*
 * Holds device-per-game pixel ratios; both stay 1 until GameActivity.onCreate computes them.
 */
package ysj.main;

/**
 * Device pixels per game pixel, set by GameActivity before the game starts. GameMain turns them
 * into GameCanvas.logicalWidth/logicalHeight, which map touches back to game pixels.
 */
public class ScreenInfo {
	public static float widthScale = 1f;
	public static float heightScale = 1f;
}
