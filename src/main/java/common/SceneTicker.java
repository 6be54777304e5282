/*
 * Adds up elapsed wall-clock milliseconds and a step count between refresh calls. start enables
 * it, update adds the time since the previous call, and refresh zeroes both totals and re-bases
 * the clock.
 */
package common;

import app.map.BattleScene;

/**
 * The field scene's shared ticker. It is created and started once (role start or the first field
 * scene), stepped once per frame by the field scene while no transition runs, and restarted by
 * refresh() when a request goes out. GameManager drops it on logout.
 */
public class SceneTicker {
    private boolean running;
    private long lastStep;
    private long elapsed;
    private int steps;

    public void start() {
        running = true;
        refresh();
    }

    /**
     * Adds the time since the previous step; a paused scene (no update calls) adds nothing, because
     * the first step after a pause only re-bases the clock when more than a second has passed.
     */
    public void update(BattleScene scene) {
        if (!running || scene == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A negative delta (clock set back) or one over a second is dropped, but lastStep still
        // moves to now, so the next step counts normally. Example: steps 16 ms apart add 16 each,
        // while the first step after a 5 s gap adds 0.
        long delta = now - lastStep;
        lastStep = now;
        if (delta >= 0 && delta <= 1000L) {
            elapsed += delta;
        }
        // Counted even when the delta was dropped.
        steps++;
    }

    public void refresh() {
        lastStep = System.currentTimeMillis();
        elapsed = 0L;
        steps = 0;
    }
}
