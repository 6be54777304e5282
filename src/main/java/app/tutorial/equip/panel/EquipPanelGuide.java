/*
 * Two-step guide over the equipment screen: first the equip button is highlighted, then a centred
 * explanation panel is shown. GuideProgress is popped only after both steps are removed.
 */
package app.tutorial.equip.panel;

import app.career.ui.EquipmentScreen;
import app.tutorial.TutorialChain;
import app.tutorial.equip.GuideProgress;

public class EquipPanelGuide extends TutorialChain {
   public EquipmentScreen panel;

   @Override
   protected void onAllStepsDone() {
      GuideProgress.pop(this);
   }

   public EquipPanelGuide(EquipmentScreen screen) {
      this.panel = screen;
      // Order matters, because the chain only feeds the first queued step.
      this.addStep(new EquipButtonStep(this));
      this.addStep(new EquipPanelStep(this));
   }
}
