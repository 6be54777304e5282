/*
 * One-step tutorial over a BattleScene running a PortalGuide; when done it pops itself from
 * TransferState if it is pending.
 */
package app.portal.transfer;

import app.map.BattleScene;
import app.portal.TransferState;
import app.tutorial.TutorialChain;

/**
 * 传送阵介绍教程
 */
public class PortalScene extends TutorialChain {

    public BattleScene world;
    public PortalScene(BattleScene world) {
        this.world = world;
        addStep(new PortalGuide(this));
    }

    @Override
    protected void onAllStepsDone() {
        TransferState.pop(this);
    }
}
