/*
 * Holds the game-screen height; starts at the 640 reference.
 */
package ysj.main;

/**
 * Height of the game screen in game pixels, against the 640-pixel height the on-screen joystick
 * was placed for. Set by GameActivity.
 */
public class Scale {
	public static float factor = 640f;
}
