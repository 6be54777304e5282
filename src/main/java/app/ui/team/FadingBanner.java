/*
 * Draws an icon above a white line and fades them in, holds them, then fades them out, advancing
 * one step per refresh call. isReady turns true once the fade-out ends, so an owner can call reset
 * and drop the banner.
 */
package app.ui.team;

import app.ui.listener2.Visual;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public class FadingBanner extends Sprite implements Visual {
   private int frame;
   private int phase;
   private boolean finished;
   /**
    * Starts at 10, not 0. Each fade-in step adds 10, so the cap is first passed on step 25 (10 +
    * 25 × 10 = 260), which is then clamped to 255.
    */
   private int alpha = 10;
   private Image icon;
   private Image line;

   public FadingBanner(int type, int x, int y, int alignment) {
      this.setRect(x, y, 400, 100, alignment);
      this.icon = this.loadImage(type + ".png", 15);
      this.line = this.loadImage("white_line.png", 15);
   }

   @Override
   public void draw(Graphics g) {
      // Drawing is skipped when the icon did not load. Alpha goes back to 255 afterwards so later
      // drawing on the shared Graphics is opaque.
      if(this.icon != null) {
         g.setAlpha(this.alpha);
         g.drawImageAligned(this.icon, this.getPosX(), this.getBottom() - 6, 33);
         g.drawImageAligned(this.line, this.getPosX(), this.getBottom(), 33);
         g.setAlpha(255);
      }

   }

   /**
    * Called once the banner has finished, just before its owner drops it: releases its images.
    */
   @Override
   public void reset() {
      this.dispose();
   }

   @Override
   public boolean isReady() {
      return this.finished;
   }

   // fade in, hold for 20 frames, fade out
   @Override
   public void refresh() {
      switch(this.phase) {
      case 0:
         this.alpha += 10;
         if(this.alpha > 255) {
            this.alpha = 255;
            this.phase = 1;
         }
         break;
      case 1:
         // frame starts at 0 and only ever grows, so the hold phase lasts 21 refreshes: it ends
         // when frame reaches 21.
         ++this.frame;
         if(this.frame > 20) {
            this.phase = 2;
         }
         break;
      case 2:
         this.alpha -= 10;
         // From 255 the fade-out runs 245, 235, …, 5. Step 25 gives 5, which is below 10, so alpha
         // is forced to 0 and the banner is marked finished.
         if(this.alpha < 10) {
            this.alpha = 0;
            this.finished = true;
         }
         break;
      default:
         break;
      }

   }
}
