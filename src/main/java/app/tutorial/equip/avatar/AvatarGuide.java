/*
 * One-step guide over a battle scene that points at the player's header and pops itself from
 * GuideProgress when the step is removed.
 */
package app.tutorial.equip.avatar;

import app.map.BattleScene;
import app.tutorial.TutorialChain;
import app.tutorial.equip.GuideProgress;

public class AvatarGuide extends TutorialChain {
   public BattleScene player;

   @Override
   protected void onAllStepsDone() {
      GuideProgress.pop(this);
   }

   public AvatarGuide(BattleScene scene) {
      this.player = scene;
      this.addStep(new AvatarTapStep(this));
   }
}
