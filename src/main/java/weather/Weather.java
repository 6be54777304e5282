/*
 * Keeps 60 drops in three parallel arrays created by start. update moves each drop down by its
 * speed and left by a quarter of it, and paint draws one line per drop, but only for type 1. Both
 * methods return early until start has set the running flag.
 */
package weather;

import java.util.Random;

import app.engine.GameCanvas;
import javax.graphics.Graphics;

/**
 * Weather drawn over the field map: type 1 is rain, falling streaks that wrap at the bottom of the
 * screen. Nothing moves or shows until start() is called.
 */
public class Weather {
    private static final int DROPS = 60;

    private final Random random = new Random();
    private int type;
    private boolean running;
    private int[] dropX;
    private int[] dropY;
    private int[] speed;

    public void setType(int type) {
        this.type = type;
    }

    public void start() {
        dropX = new int[DROPS];
        dropY = new int[DROPS];
        speed = new int[DROPS];
        for (int i = 0; i < DROPS; i++) {
            // The first drops are spread over the whole screen height, so rain fills the screen at
            // once; later respawns start above the top.
            reset(i, random.nextInt(Math.max(1, (int) GameCanvas.screenHeight)));
        }
        running = true;
    }

    private void reset(int i, int y) {
        // Math.max keeps the nextInt bound at least 1, since Random.nextInt rejects a zero bound.
        dropX[i] = random.nextInt(Math.max(1, (int) GameCanvas.screenWidth));
        dropY[i] = y;
        // Speed is 12..21 px per update.
        speed[i] = 12 + random.nextInt(10);
    }

    public void update() {
        if (!running) {
            return;
        }
        for (int i = 0; i < DROPS; i++) {
            dropY[i] += speed[i];
            // Example: speed 20 moves a drop 20 px down and 5 px left per update.
            dropX[i] -= speed[i] >> 2;
            if (dropY[i] > GameCanvas.screenHeight || dropX[i] < 0) {
                // Respawns the drop 0..47 px above the top, with a new x and a new speed.
                reset(i, -random.nextInt(48));
            }
        }
    }

    public void paint(Graphics g) {
        if (!running || type != 1) {
            return;
        }
        g.setColor(0xFFB8C8E0);
        for (int i = 0; i < DROPS; i++) {
            // Each streak runs from the drop up and to the right, exactly one update's motion
            // long, so it trails behind the drop.
            g.drawLine(dropX[i], dropY[i], dropX[i] + (speed[i] >> 2), dropY[i] - speed[i]);
        }
    }
}
