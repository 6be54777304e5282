/*
 * Contract for monster animations: per-tick update, drawing at a position, size, reset and
 * completion.
 */
package game.monster;

import javax.graphics.Graphics;

public interface MobAction {

    public void update();

    public void draw(Graphics g, int x, int y);

    public int getWidth();

    public int getHeight();

    public void reset();

    public boolean isFinished();
}
