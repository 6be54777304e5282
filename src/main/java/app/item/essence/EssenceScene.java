/*
 * One-step tutorial over the bag screen running an EssenceGuide; when done it pops itself from
 * UseItemState, which acts only if it is pending.
 */
package app.item.essence;

import app.item.UseItemState;
import app.tutorial.TutorialChain;
import app.ui.functionmenu.battle.BagScreen;

/**
 * 使用道具教程
 *
 *   在背包界面中指引玩家操作“1级生命精华”
 */
public class EssenceScene extends TutorialChain {

    public BagScreen essenceView;
    public EssenceScene(BagScreen view) {
        this.essenceView = view;
        addStep(new EssenceGuide(this));
    }

    @Override
    protected void onAllStepsDone() {
        UseItemState.pop(this);
    }
}
