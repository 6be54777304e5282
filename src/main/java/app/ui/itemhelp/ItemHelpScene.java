/*
 * One-step tutorial chain that shows an ItemHelpPanel and, when its steps are done, pops itself
 * through UseItemState.pop.
 */
package app.ui.itemhelp;

import app.tutorial.TutorialChain;
import app.item.UseItemState;

public class ItemHelpScene extends TutorialChain {
    public ItemHelpScene() {
        this.addStep(new ItemHelpPanel(this));
    }

    @Override
    protected void onAllStepsDone() {
        UseItemState.pop(this);
    }
}
