/*
 * Final step of the equip panel guide. It shows a full-screen pixel overlay from FeatureGate under
 * a framed, centred text panel and ends on any release. Ending it stops the view and lets the
 * chain pop from GuideProgress, then sets a flag and saves through FeatureGate.
 */
package app.tutorial.equip.panel;

import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import game.tutorial.FeatureGate;
import app.sprite.FrameSprite;
import app.tutorial.TutorialStep;
import app.tutorial.equip.GuideProgress;

import javax.graphics.Graphics;

public class EquipPanelStep implements TutorialStep {
   private EquipPanelGuide owner;
   private FrameSprite view;
   private TextLabel tip;
   private boolean done;
   private int[] slotCoords;

   @Override
   public void start() {
      this.tip = new TextLabel(Fonts.fontSize20, "    “装备”是人物提升能力最重要的手段之一，普通装备提升的能力只是一般性，当然也有一些极品装备能大幅提升能力值，但是极品装备入手难度也是极高的，一般都是击败强力敌人才会掉落。", 480, 8);
      // 16777215 is 0xFFFFFF, white in RGB.
      this.tip.setBaseColor(16777215);
      // The frame is 48 pixels wider and taller than the text label, leaving a margin around it.
      this.view = new FrameSprite(ImageLoader.acquireImage("rect5.png", 5), this.tip.getWidth() + 48, this.tip.getHeight() + 48);
      this.slotCoords = FeatureGate.createOverlay();
      this.done = true;
   }

   public EquipPanelStep(EquipPanelGuide guide) {
      this.owner = guide;
   }

   @Override
   public boolean isActive() {
      return this.done;
   }

   @Override
   public void onTouchDown(int x, int y) {
   }

   @Override
   public void onTouchMove(int x, int y) {
   }

   @Override
   public void render(Graphics g) {
      if(this.slotCoords != null) {
         // The pixel array is drawn from the origin across the whole FeatureGate area, with its
         // scanline equal to the width, and before the panel so it lies underneath.
         g.drawPixels(this.slotCoords, 0, FeatureGate.width, 0, 0, FeatureGate.width, FeatureGate.height, true);
      }

      // centre the frame on screen and the text inside it
      this.view.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.view.draw(g);
      this.tip.place(this.view.getPosX(), this.view.getPosY(), 3);
      this.tip.draw(g);
   }

   @Override
   public void onTouchUp(int x, int y) {
      // Any release anywhere ends the step; removeStep calls stop and then, because this is the
      // last step, onAllStepsDone, which marks the guide done in GuideProgress.
      this.owner.removeStep(this);
      FeatureGate.blockFlags[2] = 2;
      // pop does not change depth, so the saved depth is the number of guides pushed so far.
      FeatureGate.saveScreen((byte)2, GuideProgress.depth);
   }

   @Override
   public void stop() {
      this.view.dispose();
      // Clearing the array makes render skip the overlay.
      this.slotCoords = null;
   }
}
