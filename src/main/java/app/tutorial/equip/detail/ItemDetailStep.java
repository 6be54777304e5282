/*
 * Finds a specific starter item among the cards on the current page of the bag grid and highlights
 * it with an explanatory overlay. A press on the highlighted card is passed to the equipment
 * screen. The matching release removes the step and then passes the release on, so the screen gets
 * the full tap. If no such card exists, the step pushes a null screen instead of showing a hint.
 */
package app.tutorial.equip.detail;

import app.engine.Component;
import app.game4.GameMain;
import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.sprite.Sprite;
import app.tutorial.TutorialStep;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import game.stats.BaseStats;

import java.util.Vector;

import javax.graphics.Graphics;

public class ItemDetailStep implements TutorialStep {
   private ItemDetailGuide owner;
   private HighlightOverlay hint;
   private boolean done;
   private Sprite target;

   @Override
   public void onTouchUp(int x, int y) {
      // The release must land inside both the card and the overlay; a release elsewhere only
      // reaches the overlay.
      if(this.target != null && this.target.isInside(x, y) && this.hint != null && this.hint.isInside(x, y)) {
         // removeStep runs before the panel handles the release, so the step is already stopped
         // and the chain has popped through GuideProgress.
         this.owner.removeStep(this);
         this.owner.panel.onReleased(x, y);
      }

      if(this.hint != null) {
         this.hint.onReleased(x, y);
      }

   }

   @Override
   public void onTouchMove(int x, int y) {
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
   public boolean isActive() {
      return this.done;
   }

   public ItemDetailStep(ItemDetailGuide guide) {
      this.owner = guide;
   }

   @Override
   public void start() {
      // Only the page the grid currently shows is searched.
      Vector slots = this.owner.panel.bagGrid.getCurrent().getCells();

      // look for the starter clothes in the bag
      for(int i = 0; i < slots.size(); ++i) {
         ItemCard card = ((CharacterSlot)slots.elementAt(i)).getCard();
         if(card != null) {
            BaseStats item = card.getSelectedItem();
            // Matches on the item's display text, so the first card whose selected item has
            // exactly this name wins.
            if(item != null && item.getText().equals("新手衣服")) {
               this.target = card;
               break;
            }
         }
      }

      if(this.target != null) {
         int left = this.target.getLeft();
         int top = this.target.getTop();
         int width = this.target.getWidth();
         int height = this.target.getHeight();
         this.hint = new HighlightOverlay("点击道具可查看物品的详细属性，让你更好的把握自身能力提升的方向。物品都有装备的限制，只有达到了条件才可以装备，特定的物品只有特定的职业可以装备。", left, top, width, height, FeatureGate.width, FeatureGate.height);
         this.done = true;
      } else {
         // With no match, done stays false and hint stays null, so the chain's draw calls start
         // again on every frame while this step is first.
         GameMain.pushScreen((Component)null);
      }

   }

   @Override
   public void render(Graphics g) {
      if(this.hint != null) {
         this.hint.draw(g);
      }

   }

   @Override
   public void stop() {
      if(this.hint != null) {
         this.hint.dispose();
      }

   }
}
