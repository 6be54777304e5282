/*
 * Queue of battle effects in which only the head is updated and drawn. Each effect is handed the
 * queue and removes itself when done, which lets the next one run. BattleLayer adds effects and
 * checks isEmpty before spawning.
 */
package app.battle4;

import app.Transformer;
import app.engine.GameCanvas;
import app.game2.Util;

import java.util.Vector;

import javax.graphics.Graphics;

public class EffectList
{
    /**
     * Upper bound passed to Util.randomInt when choosing the effect type.
     */
    private byte state = 2;
    private Vector effects = new Vector();

    public void update()
    {
        if (!this.effects.isEmpty())
            ((BattleEffect) this.effects.firstElement()).update();
    }

    /**
     * Type 0 places effect A 100 to the right of and 90 below the given point, with mode 0. Type 1
     * places effect B at the point with a random mode. Any other type adds nothing. Added effects
     * get loopCount through setFrame and queue behind any existing effect.
     */
    public void addEffect(int x, int y, int loopCount, BattleScreen screen)
    {
        int type = Util.randomInt(this.state);
        int mode = Util.randomInt(2);
        Transformer transformer;

        switch (type)
        {

            case 0:
                transformer = GameCanvas.inputState;
                QuickEffect effectA = new QuickEffect(x + 100, y + 90, this.effects, "quickeffecta.img", screen, 0);
                effectA.setFrame(loopCount);
                this.effects.addElement(effectA);
                break;

            case 1:
                QuickEffect effectB = new QuickEffect(x, y, this.effects, "quickeffectb.img", screen, mode);
                effectB.setFrame(loopCount);
                this.effects.addElement(effectB);
                break;

            default:
                break;
        }

    }

    public void draw(Graphics g)
    {
        if (!this.effects.isEmpty())
            ((BattleEffect) this.effects.firstElement()).draw(g);
    }

    public boolean isEmpty()
    {
        return this.effects.isEmpty();
    }
}
