/*
 * Background thread that drives the game loop: each pass calls GameCanvas.run once, then sleeps so
 * that passes start about GameCanvas.frameTime milliseconds apart.
 */
package app.engine;

import javax.graphics.SceneSwitcher;

public final class FrameTimer extends Thread {

    private SceneSwitcher display;
    private boolean running;
    private GameCanvas game;
    private int pendingDelay;
    private long startTime;
    private long lastTime;
    private long lastStep;
    private boolean adaptive;

    public FrameTimer(SceneSwitcher display, GameCanvas game) {
        this.display = display;
        this.game = game;
        this.adaptive = false;
        this.running = true;
    }

    /**
     * Sleeps for the delay minus the time spent since the previous wake-up, e.g. a 40 ms delay
     * after a 15 ms pass sleeps 25 ms. If the pass overran, the duration is negative, Thread.sleep
     * throws, the exception is swallowed, and the next pass starts at once.
     */
    private void throttle(int delay) {
        startTime = System.currentTimeMillis();
        try {
            sleep(pendingDelay + delay - (startTime - lastTime));
        } catch (Exception ignored) {
        }
        // Taken after the sleep so the next pass measures its work from this wake-up.
        lastTime = System.currentTimeMillis();
        pendingDelay = 0;
    }

    public void run() {
        while (running) {
            game.run();
            if (adaptive) {
                long elapsed = System.currentTimeMillis() - lastTime;
                long step;
                if (elapsed == 0L) {
                    step = 4L;
                } else {
                    step = GameCanvas.frameTime / elapsed;
                }

                if (step == 0L) {
                    step = 1L;
                }

                if (step > 4L) {
                    step = 4L;
                }

                throttle((int) (GameCanvas.frameTime / step));
                lastStep = step;
                lastTime = System.currentTimeMillis();
            } else {
                throttle(GameCanvas.frameTime);
            }
        }
    }
}
