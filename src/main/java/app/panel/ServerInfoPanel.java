/*
 * Bottom info bar, 960 by 68, that draws the app version text. On low-resolution screens it also
 * draws a board image, a tiled bar and the user name aligned near the right screen edge. draw
 * paints only when selected, while drawContent always paints. The two also differ in the name's
 * inset, 48 versus 80 pixels from the right, and in how high-resolution text is drawn. Both
 * restore the canvas default font so later drawing isn't left in the 24-size font.
 */
package app.panel;

import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.engine.GameCanvas;
import app.game.GameManager;
import app.sprite.Sprite;
import app.widget.TiledBar;

import javax.graphics.Graphics;
import javax.graphics.Image;

import ysj.main.GameActivity;

public class ServerInfoPanel extends Sprite {
   /**
    * Static, so a name set through any instance is shown by every instance.
    */
   public static String userName = "";
   private boolean selected;
   private Image boardImage;
   private String versionText;
   private TiledBar dragonBar;

   public ServerInfoPanel(int x, int y) {
      this.boardImage = this.loadImage("board1.png", 36);
      this.versionText = "Ver " + GameActivity.versionName;
      this.setRect(x, y, 960, 68, 20);
      app.widget.Tile startPiece = new app.widget.Tile(this.loadImage("dragonBar.png", 36));
      startPiece.setBlendMode(5);
      app.widget.Tile middlePiece = new app.widget.Tile(this.loadImage("line3.png", 36));
      middlePiece.setBlendMode(5);
      app.widget.Tile endPiece = new app.widget.Tile(this.loadImage("dragonBar.png", 36));
      endPiece.setBlendMode(4);
      // The start and end pieces share one image but use different blend modes around the tiled
      // middle piece.
      this.dragonBar = new TiledBar(startPiece, middlePiece, endPiece, 960);
   }

   /**
    * Writes y directly; SlidingPanel uses this to animate the bar.
    */
   public void setY(int y) {
      this.posY = y;
   }

   public void setUserName(String name) {
      userName = name;
   }

   @Override
   public void draw(Graphics g) {
      if (this.selected) {
         if (GameManager.lowResolution) {
            g.drawImageAligned(this.boardImage, this.posX, this.posY + 25, 20);
            this.dragonBar.paint(g, this.posX, this.posY);
            g.setColor(16777215);
            g.setFont(Fonts.fontSize24);
            g.drawText(userName, GameCanvas.screenWidth - 48, this.getTop() + 32, 24);
            g.drawText(this.versionText, this.getLeft() + 55, this.getTop() + 32, 20);
         } else {
            g.setColor(16777215);
            g.setFont(Fonts.fontSize24);
            g.drawText(this.versionText, this.getLeft() + 55, this.getTop() + 32, 20);
         }

         g.setFont(GameCanvas.defaultFont);
      }

   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public void drawContent(Graphics g) {
      if (GameManager.lowResolution) {
         g.drawImageAligned(this.boardImage, this.posX, this.posY + 25, 20);
         this.dragonBar.paint(g, this.posX, this.posY);
         g.setColor(16777215);
         g.setFont(Fonts.fontSize24);
         g.drawText(userName, GameCanvas.screenWidth - 80, this.getTop() + 32, 24);
         g.drawText(this.versionText, this.getLeft() + 55, this.getTop() + 32, 20);
      } else {
         Interpolator.drawBorder(g, Fonts.fontSize24, this.versionText, this.getLeft() + 55, this.getTop() + 32, 20, 16777215, 0);
      }

      g.setFont(GameCanvas.defaultFont);
   }
}
