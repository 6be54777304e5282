/*
 * One-step guide over the rune panel that highlights its second tab and pops itself from
 * GuideProgress when that step finishes.
 */
package app.tutorial.equip.item;

import app.career.ui.RunePanel;
import app.tutorial.TutorialChain;
import app.tutorial.equip.GuideProgress;

public class ItemGuide extends TutorialChain {
   public RunePanel panel;

   public ItemGuide(RunePanel runePanel) {
      this.panel = runePanel;
      this.addStep(new ItemTapStep(this));
   }

   @Override
   protected void onAllStepsDone() {
      GuideProgress.pop(this);
   }
}
