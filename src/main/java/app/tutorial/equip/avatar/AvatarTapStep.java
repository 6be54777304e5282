/*
 * Highlights the header sprite of the team panel in the owner's battle scene and waits for a press
 * on it. A press inside both the sprite and the overlay removes the step from its chain, plays a
 * sound and opens a RunePanel screen. The overlay receives every press and release either way.
 */
package app.tutorial.equip.avatar;

import app.audio.SoundEffects;
import app.career.ui.RunePanel;
import app.game4.GameMain;
import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.sprite.Sprite;
import app.tutorial.TutorialStep;

import javax.graphics.Graphics;

public class AvatarTapStep implements TutorialStep {
   private AvatarGuide owner;
   private HighlightOverlay hint;
   private boolean done;
   private Sprite target;

   @Override
   public void onTouchUp(int x, int y) {
      if(this.hint != null) {
         this.hint.onReleased(x, y);
      }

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
   public void start() {
      // Bounds are read once at start, so the overlay stays where the header was at that moment.
      this.target = this.owner.player.hud.getTeamPanel().getHeader();
      int left = this.target.getLeft();
      int top = this.target.getTop();
      int width = this.target.getWidth();
      int height = this.target.getHeight();
      // The overlay's cut-out takes the header's bounds, and the last two arguments give the full
      // screen size from FeatureGate.
      this.hint = new HighlightOverlay("点击左上方人物头像，进入人物属性界面。", left, top, width, height, FeatureGate.width, FeatureGate.height);
      this.done = true;
   }

   @Override
   public void onTouchDown(int x, int y) {
      // Unlike the other steps, this one advances on touch down, and the point must lie inside
      // both the header and the overlay.
      if(this.target != null && this.target.isInside(x, y) && this.hint != null && this.hint.isInside(x, y)) {
         // Removing first stops this step, which disposes the overlay, and ends the chain through
         // GuideProgress.pop, so pop's pushScreen(null) runs before the RunePanel is pushed.
         this.owner.removeStep(this);
         SoundEffects.playSound((byte)4, 1);
         GameMain.pushScreen(new RunePanel());
      }

      if(this.hint != null) {
         this.hint.press(x, y);
      }

   }

   @Override
   public void onTouchMove(int x, int y) {
   }

   @Override
   public void stop() {
      if(this.hint != null) {
         this.hint.dispose();
      }

   }

   public AvatarTapStep(AvatarGuide guide) {
      this.owner = guide;
   }
}
