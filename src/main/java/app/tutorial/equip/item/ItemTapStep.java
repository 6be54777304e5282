/*
 * Highlights the second tab of the rune panel's tab bar and lets a tap on it through to the panel.
 * Presses inside both the tab and the overlay go to the panel. The matching release first removes
 * the step and then reaches the panel, so the tab switch happens with the guide already finished.
 */
package app.tutorial.equip.item;

import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.sprite.Sprite;
import app.tutorial.TutorialStep;

import javax.graphics.Graphics;

public class ItemTapStep implements TutorialStep {
   private ItemGuide owner;
   private HighlightOverlay hint;
   private boolean done;
   private Sprite target;

   public ItemTapStep(ItemGuide guide) {
      this.owner = guide;
   }

   @Override
   public void stop() {
      if(this.hint != null) {
         this.hint.dispose();
      }

   }

   @Override
   public void onTouchMove(int x, int y) {
   }

   @Override
   public void start() {
      // Index 1 is the second tab, and its bounds at start time become the overlay's cut-out.
      this.target = this.owner.panel.tabBar.tabs.items[1];
      int left = this.target.getLeft();
      int top = this.target.getTop();
      int width = this.target.getWidth();
      int height = this.target.getHeight();
      this.hint = new HighlightOverlay("点击“装备”按钮，进入人物装备界面。装备界面的功能是装备或卸载道具，装备了道具之后能够大幅提升玩家自身的属性，是游戏中非常重要的一环。", left, top, width, height, FeatureGate.width, FeatureGate.height);
      this.done = true;
   }

   @Override
   public boolean isActive() {
      return this.done;
   }

   @Override
   public void render(Graphics g) {
      if(this.hint != null) {
         this.hint.draw(g);
      }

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
   public void onTouchUp(int x, int y) {
      // A release outside the tab or the overlay only reaches the overlay, so the step stays until
      // the tab itself is released on.
      if(this.target != null && this.target.isInside(x, y) && this.hint != null && this.hint.isInside(x, y)) {
         this.owner.removeStep(this);
         this.owner.panel.onReleased(x, y);
      }

      if(this.hint != null) {
         this.hint.onReleased(x, y);
      }

   }
}
