/*
 * Contract for a queued battle effect that EffectList advances and draws each frame.
 */
package app.battle4;

import javax.graphics.Graphics;

public interface BattleEffect
{
    void update();

    void draw(Graphics g);
}
