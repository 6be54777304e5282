/*
 * Chat menu button that leaves the chat. A click plays sound 3, clears the message sender's
 * secondary target, sets SessionScreen.started to false and pushes a null screen through GameMain;
 * it has no back icon.
 */
package app.ui.button;

import app.audio.SoundEffects;
import app.chat.ChatPanel;
import app.engine.Component;
import app.game4.GameMain;
import app.battle6.Fonts;
import app.quest.SessionScreen;

import javax.graphics.Image;

public class ExitButton extends ChatMenuButton {
   public ExitButton(ChatPanel panel) {
      super(panel);
   }

   @Override
   public void onClaim() {
      SoundEffects.playSound((byte)3, 1);
      Fonts.messageSender.clearSecondaryTarget();
      SessionScreen.started = false;
      GameMain.pushScreen((Component)null);
   }

   @Override
   protected Image createChatIcon() {
      return this.loadImage("button_tuichu.png", 30);
   }

   @Override
   protected Image createBackIcon() {
      return null;
   }
}
