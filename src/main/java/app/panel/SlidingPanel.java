/*
 * Owns one info bar placed at the bottom of the screen and forwards name, selection and drawing
 * calls to it.
 */
package app.panel;

import app.engine.GameCanvas;

import javax.graphics.Graphics;

public class SlidingPanel {
   private ServerInfoPanel panel = new ServerInfoPanel(0, GameCanvas.screenHeight - 68);
   private byte state;

   public void update() {
      // State 1 slides the panel up until it rests on the bottom edge
      if (this.state == 1) {
         // Moves up 6 pixels per call and snaps to rest once another step would pass it: 10 pixels
         // below rest becomes 4, then the rest position, and the state becomes 2.
         if (this.panel.getRawPosY() - 6 > GameCanvas.screenHeight - this.panel.getHeight()) {
            this.panel.setY(this.panel.getRawPosY() - 6);
         } else {
            this.panel.setY(GameCanvas.screenHeight - this.panel.getHeight());
            this.state = 2;
         }
      }

   }

   public void setUserName(String name) {
      this.panel.setUserName(name);
   }

   public void draw(Graphics g) {
      this.panel.draw(g);
   }

   public void setSelected(boolean selected) {
      this.panel.setSelected(selected);
   }

   public void drawPanel(Graphics g) {
      this.panel.drawContent(g);
   }
}
