/*
 * Shows a SoilRain label under one creature. build() may queue a gated op on the label, depending
 * on the highlighted and focused flags and the creature's status, then adds the label to items and
 * right and queues its removal from both.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.PetrifyEffect;
import game.effect2.SoilRain;

import java.util.Vector;

public class ItemPainter extends AbstractPainter {

    private Vector left;
    private Vector right;
    private SoilRain label;
    private boolean focused;
    private Creature frame;
    private boolean highlighted;
    private PetrifyEffect icon;
    private DamageTextManager style;

    public ItemPainter(Vector v, Vector vector, Vector vector1, Creature fighterhighlightdecal1, FrameCache assetmanager, DamageTextManager textmanager1, boolean flag, boolean flag1) {
        super(v);
        left = vector;
        right = vector1;
        frame = fighterhighlightdecal1;
        style = textmanager1;
        highlighted = flag;
        focused = flag1;
        // Centered horizontally and placed 5 below the bottom edge: x 40 with width3 30 gives 55,
        // and y 100 with height3 40 gives 145.
        label = new SoilRain(assetmanager, fighterhighlightdecal1.getX() + (fighterhighlightdecal1.getWidth3() >> 1), fighterhighlightdecal1.getY() + fighterhighlightdecal1.getHeight3() + 5);
        icon = new PetrifyEffect();
    }

    @Override
    void build() {
        if (highlighted) {
            if (frame.getStatus() == 0) {
                addOp(items, label, frame, icon, 3, 8, -22);
            } else {
                addOp(items, label, style, frame.getX() + (frame.getWidth3() >> 1), frame.getY() + (frame.getHeight3() >> 1), MathUtil.randomRange(0, 1), 6);
            }
        } else if (focused) {
            addOp(items, label, style, frame.getX() + (frame.getWidth3() >> 1), frame.getY() + (frame.getHeight3() >> 1), MathUtil.randomRange(0, 1), 6);
        }
        addOp(items, right, label);
        addExtra(items, right, label);
    }
}
