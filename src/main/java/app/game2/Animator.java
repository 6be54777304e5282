/*
 * A single static flag with no logic of its own; it starts false.
 */
package app.game2;

/**
 * Whether a scripted animation sequence is running; GameManager.resetGame stops it when the game
 * returns to the cover.
 */
public class Animator {
    public static boolean running;
}
