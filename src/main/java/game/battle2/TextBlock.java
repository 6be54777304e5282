/*
 * Shows a TextBanner for a creature: the constructor builds the banner from the text, and build
 * registers it into textItems with the shared DebugLog.effects vector, calling addOp and then
 * addExtra.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.DebugLog;
import game.effect2.TextBanner;

public class TextBlock extends AbstractPainter {

    private Vector textItems;

    private Vector extras;

    private TextBanner textView;

    public TextBlock(Vector items, FrameCache cache, String text, Vector textItems, Vector extras, Creature obj) {
        super(items);
        this.textItems = textItems;
        this.extras = extras;
        this.textView = new TextBanner(cache, text, obj);
    }

    @Override
    void build() {
        addOp(textItems, DebugLog.effects, textView);
        addExtra(textItems, DebugLog.effects, textView);
    }
}
