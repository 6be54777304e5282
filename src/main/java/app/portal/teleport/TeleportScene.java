/*
 * One-step tutorial over a BattleScene running a TeleportGuide; when done it pops itself from
 * TransferState if it is pending.
 */
package app.portal.teleport;

import app.map.BattleScene;
import app.portal.TransferState;
import app.tutorial.TutorialChain;

/**
 * 传送点指引教程
 */
public class TeleportScene extends TutorialChain {

    public BattleScene world;

    public TeleportScene(BattleScene world) {
        this.world = world;
        addStep(new TeleportGuide(this));
    }

    @Override
    protected void onAllStepsDone() {
        TransferState.pop(this);
    }
}
