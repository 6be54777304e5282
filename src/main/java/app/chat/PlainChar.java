/*
 * A single chat character drawn in a flat colour with no underline. When ChatBlock.handleClick
 * calls reset (for a nonzero getPosition()), it opens a FriendChatWindow for the stored text and
 * plays a sound.
 */
package app.chat;

import app.ui.chat.FriendChatWindow;
import app.audio.SoundEffects;
import app.map.BattleScene;
import javax.graphics.Graphics;
import app.game4.GameMain;

public class PlainChar extends ScrollableWidget {
   private int color = 16777215;
   private String text = "";
   private char ch;
   private byte style;
   private int width;
   private Marker marker;
   private TextCallback listener;

   public PlainChar(char ch, int style, int width, int color, int charWidth, int boxHeight, int anchor, TextCallback listener, String text) {
      this.setRect(this.posX, this.posY, charWidth, boxHeight, anchor);
      this.ch = ch;
      this.style = (byte)style;
      this.width = width;
      this.color = color;
      this.marker = new Marker();
      this.listener = listener;
      this.text = text;
   }

   @Override
   public void draw(Graphics graphics) {
      graphics.setRgb(this.color);
      graphics.drawChar(this.ch, this.posX, this.posY, 20);
   }

   @Override
   public int getPosition() {
      // Returns the width constructor argument. Zero makes ChatBlock.handleClick skip this
      // character.
      return this.width;
   }

   @Override
   public void reset() {
      // No window opens when the listener or text is null or the text equals the current player's
      // name. The sound plays in every case, and the window is anchored 10 pixels below the
      // character.
      if(this.listener != null && this.text != null && !this.text.equals(BattleScene.player.name)) {
         GameMain.pushScreen(new FriendChatWindow(this.listener, this.text, this.posX, this.posY + 10, 20, 1));
      }

      SoundEffects.playSound((byte)4, 1);
   }

   private class Marker {
   }
}
