/*
 * One-step guide over the equipment screen whose step points at the starter item in the bag; it
 * pops itself from GuideProgress when that step is removed.
 */
package app.tutorial.equip.detail;

import app.career.ui.EquipmentScreen;
import app.tutorial.TutorialChain;
import app.tutorial.equip.GuideProgress;

public class ItemDetailGuide extends TutorialChain {
   public EquipmentScreen panel;

   public ItemDetailGuide(EquipmentScreen screen) {
      this.panel = screen;
      this.addStep(new ItemDetailStep(this));
   }

   @Override
   protected void onAllStepsDone() {
      GuideProgress.pop(this);
   }
}
