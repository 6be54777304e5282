/*
 * Chat filter button with the type 3 icon and no back icon. A click plays sound 4, marks it
 * selected, clears the owning panel and then loads channel 4.
 */
package app.ui.button;

import app.audio.SoundEffects;
import app.chat.ChatPanel;

import javax.graphics.Image;

public class ChatTypeThreeButton extends ChatMenuButton {
   public ChatTypeThreeButton(ChatPanel panel) {
      super(panel);
   }

   @Override
   public void onClaim() {
      SoundEffects.playSound((byte)4, 1);
      this.markSelected(true);
      this.owner.clearAll();
      this.owner.loadChannel(4);
   }

   @Override
   protected Image createChatIcon() {
      return this.loadImage("chat_icon_type_3.png", 30);
   }

   @Override
   protected Image createBackIcon() {
      return null;
   }
}
