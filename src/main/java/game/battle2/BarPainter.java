/*
 * Shows a BoneStorm label over one creature: build() queues a gated op on the label, then adds the
 * label to items and tabs and queues its removal from both.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.BoneStorm;
import game.effect2.PoisonEffect;

import java.util.Vector;

public class BarPainter extends AbstractPainter {

    private Vector tabs;
    private BoneStorm label;
    private Creature frame;
    private boolean highlighted;
    private PoisonEffect icon;
    private DamageTextManager style;

    public BarPainter(Vector v, Vector vector, Creature fighterhighlightdecal1, FrameCache assetmanager, DamageTextManager textmanager1, boolean flag) {
        super(v);
        tabs = vector;
        frame = fighterhighlightdecal1;
        style = textmanager1;
        highlighted = flag;
        // Horizontal center via a right shift: x 40 with width3 30 gives 55; y 100 places the
        // label at 110.
        label = new BoneStorm(assetmanager, fighterhighlightdecal1.getX() + (fighterhighlightdecal1.getWidth3() >> 1), fighterhighlightdecal1.getY() + 10);
        icon = new PoisonEffect();
    }

    @Override
    void build() {
        // A non-highlighted bar and a highlighted one whose creature has nonzero status get the
        // same ArrowSprite op; only a highlighted bar with status 0 gets the StepAction on icon.
        if (highlighted) {
            if (frame.getStatus() == 0) {
                addOp(items, label, frame, icon, 3, 8, -22);
            } else {
                addOp(items, label, style, frame.getX() + (frame.getWidth3() >> 1), frame.getY() + (frame.getHeight3() >> 1), MathUtil.randomRange(0, 1), 6);
            }
        } else {
            addOp(items, label, style, frame.getX() + (frame.getWidth3() >> 1), frame.getY() + (frame.getHeight3() >> 1), MathUtil.randomRange(0, 1), 6);
        }
        addOp(items, tabs, label);
        addExtra(items, tabs, label);
    }
}
