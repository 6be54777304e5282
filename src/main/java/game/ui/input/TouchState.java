/*
 * A single static flag with no logic; it defaults to false.
 */
package game.ui.input;

/**
 * Whether the current touch began on the visible joystick: set by the field scene's press,
 * read and cleared by its release.
 */
public class TouchState {
    public static boolean pressed;
}
