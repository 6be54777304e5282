/*
 * First step of the equip panel guide: it finds the button with the equip label in the screen's
 * button panel and highlights it. Presses and releases inside both the button and the overlay are
 * forwarded to the screen. On such a release the step removes itself before the screen sees it.
 * The chain's next step then starts on the following frame.
 */
package app.tutorial.equip.panel;

import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.sprite.Sprite;
import app.tutorial.TutorialStep;
import app.ui.widget.button.themed.TextButton;

import java.util.Vector;

import javax.graphics.Graphics;

public class EquipButtonStep implements TutorialStep {
   private EquipPanelGuide owner;
   private HighlightOverlay hint;
   private boolean done;
   private Sprite target;

   @Override
   public void start() {
      Vector buttons = this.owner.panel.buttonPanel.getItems();

      // Scans in order and keeps the first button with exactly that label.
      for(int i = 0; i < buttons.size(); ++i) {
         TextButton button = (TextButton)buttons.elementAt(i);
         if(button.getText().equals("装备")) {
            this.target = button;
            break;
         }
      }

      // Precondition: the loop found such a button, because its bounds are read directly here.
      int left = this.target.getLeft();
      int top = this.target.getTop();
      int width = this.target.getWidth();
      int height = this.target.getHeight();
      this.hint = new HighlightOverlay("点击上方“装备”按钮，将物品装备到人物身上。", left, top, width, height, FeatureGate.width, FeatureGate.height);
      this.done = true;
   }

   public EquipButtonStep(EquipPanelGuide guide) {
      this.owner = guide;
   }

   @Override
   public boolean isActive() {
      return this.done;
   }

   @Override
   public void onTouchDown(int x, int y) {
      if(this.target != null && this.target.isInside(x, y) && this.hint != null && this.hint.isInside(x, y)) {
         this.owner.panel.press(x, y);
      }

      if(this.hint != null) {
         this.hint.press(x, y);
      }

   }

   @Override
   public void onTouchMove(int x, int y) {
   }

   @Override
   public void render(Graphics g) {
      if(this.hint != null) {
         this.hint.draw(g);
      }

   }

   @Override
   public void onTouchUp(int x, int y) {
      if(this.target != null && this.target.isInside(x, y) && this.hint != null && this.hint.isInside(x, y)) {
         // Removing this step leaves EquipPanelStep at the head, so the chain does not end here
         // and GuideProgress is not yet popped.
         this.owner.removeStep(this);
         this.owner.panel.onReleased(x, y);
      }

      if(this.hint != null) {
         this.hint.onReleased(x, y);
      }

   }

   @Override
   public void stop() {
      if(this.hint != null) {
         this.hint.dispose();
      }

   }
}
