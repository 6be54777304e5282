/*
 * Hosts the battle screen and its effect queue and runs the spawn cycle. A press only marks a
 * request. Once the opening banner is full, trySpawn turns that request into one random effect,
 * but only after 500 ms with no effect queued and no shake running. The effect then starts a
 * shake, and the end of that shake lets the next request through.
 */
package app.battle4;

import app.battle2.Frame;
import app.engine.Component;
import app.game2.Util;

import javax.graphics.Graphics;

public class BattleLayer extends Component
{
    private boolean pending;
    private long pendingSince;
    private BattleScreen screen = new BattleScreen();
    private EffectList effects = new EffectList();

    /**
     * The result is posY - height/5 plus Util.randomInt(height*2/5); with a height of 174 that is
     * posY - 34 plus Util.randomInt(69).
     */
    private int randomSpawnY()
    {
        return this.screen.getPosY() - this.screen.getHeight() / 5 + Util.randomInt(this.screen.getHeight() * 2 / 5);
    }

    @Override
    public void prepare()
    {
        // Spawning is checked before the screen and effects advance, so a newly added effect gets
        // its first update in the same prepare.
        if (this.screen.isCountdownDone())
            this.trySpawn();

        this.screen.updateScreen();
        this.effects.update();
    }

    @Override
    public void press(int x, int y)
    {
        this.requestSpawn();
    }

    @Override
    public void draw(Graphics g)
    {
        this.screen.draw(g);
        this.effects.draw(g);
    }

    public void setCards(Frame[] frames, byte side)
    {
        this.screen.addCards(frames, side);
    }

    public int getWidth()
    {
        return this.screen.getWidth();
    }

    public void trySpawn()
    {
        if (this.pending && this.effects.isEmpty() && !this.screen.isActive())
        {
            // A pendingSince of 0 means the wait has not started: the first qualifying call stamps
            // the time, and the effect is added on the first call at least 500 ms later.
            if (this.pendingSince == 0L)
                this.pendingSince = System.currentTimeMillis();

            if (System.currentTimeMillis() - this.pendingSince >= 500L)
            {
                // The effect spawns at half the screen width with loop count 1; clearing pending
                // and the stamp means another press is needed for the next effect.
                this.effects.addEffect(this.getWidth() / 2, this.randomSpawnY(), 1, this.screen);
                this.pending = false;
                this.pendingSince = 0L;
            }
        }
    }

    public boolean canSpawn()
    {
        return !this.pending && this.effects.isEmpty() && !this.screen.isActive();
    }

    public void requestSpawn()
    {
        this.pending = true;
    }

    public void release()
    {
        this.screen.dispose();
    }
}
