/*
 * One-step tutorial chain around a BagWindow: it adds an ItemPanel and, once all its steps are
 * done, pops itself through UseItemState.pop.
 */
package app.ui.item;

import app.tutorial.TutorialChain;
import app.item.UseItemState;
import app.ui.BagWindow;

public class ItemScene extends TutorialChain {
    public BagWindow canvas;

    public ItemScene(BagWindow canvas) {
        this.canvas = canvas;
        this.addStep(new ItemPanel(this));
    }

    @Override
    protected void onAllStepsDone() {
        UseItemState.pop(this);
    }
}
