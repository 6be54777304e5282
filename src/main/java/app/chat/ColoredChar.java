/*
 * A single chat character drawn in its own colour, optionally underlined, and carrying a text and
 * a number. ChatBlock.handleClick calls reset when getPosition() is nonzero, which pushes an
 * ItemInfoScreen built from that text and number.
 */
package app.chat;

import game.ui.panel.ItemInfoScreen;
import protocol.command.StringIntCommand6;
import javax.graphics.Graphics;
import app.game4.GameMain;

public class ColoredChar extends ScrollableWidget {
   private int color = 16777215;
   private String text = "";
   private char ch;
   private byte style;
   private int width;
   private boolean underline;
   private ColoredChar.Marker marker;
   private TextCallback listener;

   public ColoredChar(char ch, int style, int width, int color, boolean underline, int charWidth, int boxHeight, int anchor, TextCallback listener, String text) {
      // The box keeps the current posX/posY and takes its size from the character's font width and
      // the shared box height.
      this.setRect(this.posX, this.posY, charWidth, boxHeight, anchor);
      this.ch = ch;
      this.style = (byte)style;
      this.width = width;
      this.color = color;
      this.underline = underline;
      this.marker = new ColoredChar.Marker();
      this.listener = listener;
      this.text = text;
   }

   @Override
   public void draw(Graphics graphics) {
      graphics.setRgb(this.color);
      graphics.drawChar(this.ch, this.posX, this.posY, 20);
      if(this.underline) {
         // The underline runs 3 pixels above the box bottom across the box width.
         graphics.drawLine(this.posX, this.posY + this.height - 3, this.posX + this.getWidth(), this.posY + this.height - 3);
      }

   }

   public String getText() {
      return this.text;
   }

   /**
    * Returns the width constructor argument rather than the drawn width. A zero makes
    * ChatBlock.handleClick ignore taps on this character.
    */
   @Override
   public int getPosition() {
      return this.width;
   }

   @Override
   public void reset() {
      GameMain.pushScreen(new ItemInfoScreen(new StringIntCommand6(this.getText(), this.getPosition())));
   }

   private class Marker {
   }
}
