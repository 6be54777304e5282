/*
 * Holds the battle zoom on each axis, independently settable.
 */
package ysj.main;

/**
 * Zoom of the battle scene about the screen centre (1 = drawn at its own size).
 */
public class ScreenConfig {
	public static float scaleX = 1f;
	public static float scaleY = 1f;
}
