/*
 * Decodes one incoming chat packet into a ChatMessage and fans it out to several places. For
 * channels 1, 16 and 32 it shows a speech bubble over the sender's room entity. It then files the
 * message in the matching ChatHistory bucket. It prepends the message, timestamp removed, to the
 * primary ChatPanel and appends it, timestamp kept, to an optional secondary ChatPanel. Linked
 * parts following the text are kept as extras and marked in the text with
 * RichTextLabel.xOpenMarker. Packets whose sender the player's hasName accepts are dropped, and
 * both targets may be null.
 */
package app.chat;

import app.dialog.TimedDialog;
import app.game4.WordFilter;
import app.map.BattleScene;
import app.data2.ColorUtil;
import game.battle.RoomUser;
import game.battle.SceneController;
import io.data.ExtendedDataInput;
import net.prinono.MessageHandler;
import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;

public class ChatReceiver implements MessageHandler {

   private ChatPanel primaryTarget;
   private ChatPanel secondaryTarget;

   /**
    * Maps a channel number to the colour stored as the message's part alignment; any channel not
    * listed, including 1, keeps 16777215.
    */
   private int channelColor(int channel) {
      int color = 16777215;
      switch (channel) {
         case 2:
            color = 14315734;
            break;
         case 4:
            color = 6970061;
            break;
         case 8:
            color = '\uFA9A';
            break;
         case 16:
            color = 15569185;
            break;
         case 32:
            color = 16711680;
            break;
         case 64:
            color = 16763955;
            break;
         default:
            break;
      }
      return color;
   }

   // cuts off the trailing timestamp marker appended in handle()
   private String stripMarker(String text) {
      // Cuts at the last occurrence, so only the tail after the final marker is removed; text with
      // neither form comes back unchanged.
      if (text.indexOf("**A0A0A0") != -1) {
         text = text.substring(0, text.lastIndexOf("**A0A0A0"));
      } else if (text.indexOf("¤A0A0A0") != -1) {
         text = text.substring(0, text.lastIndexOf("¤A0A0A0"));
      }
      return text;
   }

   /**
    * Calendar fields 11, 12 and 13 are hour of day, minute and second, and values below 10 get a
    * leading zero. For example, 9 h 5 min 30 s becomes "09:05:30".
    */
   private String formatTime() {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(System.currentTimeMillis()));
      int[] values = new int[3];
      String[] strings = new String[values.length];
      values[0] = calendar.get(11);
      values[1] = calendar.get(12);
      values[2] = calendar.get(13);
      for (int i = 0; i < values.length; i++) {
         if (values[i] < 10) {
            strings[i] = "0" + values[i];
         } else {
            strings[i] = String.valueOf(values[i]);
         }
      }
      return strings[0] + ":" + strings[1] + ":" + strings[2];
   }

   @Override
   public String prepare() {
      return String.valueOf(155);
   }

   public void setPrimaryTarget(ChatPanel primaryTarget) {
      this.primaryTarget = primaryTarget;
   }

   /**
    * Reads in a fixed order: channel byte, sender, user id, text, part count, then for each part a
    * string, an int tag and a byte colour index. Every read must match the packet layout, or all
    * later fields shift.
    */
   @Override
   public void handle(ByteArrayInputStream stream) {
      try {
         int index = 0;
         ExtendedDataInput input = new ExtendedDataInput(stream);
         byte type = input.readByte();
         String sender = input.readUTF();
         // Own messages stop here, before the user id is read; the remaining bytes are left unread
         // and both streams are closed.
         if (BattleScene.player.hasName(sender)) {
            input.close();
            stream.close();
         } else {
            int userId = input.readInt();
            // The grey code, two spaces and the time form a tail. The secondary target shows this
            // tail, while stripMarker removes it for the bubble and the primary target.
            String text = input.readUTF() + "¤A0A0A0" + "  " + this.formatTime();
            // Collects the text plus every part string in packet order; it is used only for the
            // speech bubble.
            String concatenated = "" + text;
            ChatMessage message = new ChatMessage(type, sender, text);
            message.addPartTag(userId);
            message.addPartAlign(this.channelColor(type));
            byte partCount = input.readByte();
            for (; index < partCount; index++) {
               String part = input.readUTF();
               concatenated = concatenated + part;
               int extraTag = input.readInt();
               byte extraAlign = input.readByte();
               message.addExtra(part);
               message.addExtraTag(extraTag);
               message.addExtraAlign(ColorUtil.getColorValue(0, extraAlign));
            }
            if (partCount > 0) {
               // replace each linked part in the text with a marker, drop parts not found
               for (int i = message.getExtras().count() - 1; i >= 0; i--) {
                  String part = message.getExtras().getName(i);
                  int indexOf = text.indexOf(part);
                  if (indexOf >= 0) {
                     text = text.substring(0, indexOf) + RichTextLabel.xOpenMarker + text.substring(part.length() + indexOf, text.length());
                  } else {
                     message.getExtras().removeValue(i);
                     message.getExtras().removeFlag(i);
                     message.getExtras().removeObject(part);
                  }
               }
            }
            message.setText(text);
            // A bubble appears only if the user id is a key in SceneController.entities and the
            // player has a map. Its text is word-filtered and then cut at the last grey marker.
            switch (type) {
               case 1:
               case 16:
               case 32:
                  if (SceneController.entities != null && SceneController.entities.containsKey(String.valueOf(userId))) {
                     RoomUser user = (RoomUser)SceneController.entities.get(String.valueOf(userId));
                     if (user != null && BattleScene.player.getMap() != null) {
                        String part = this.stripMarker(new WordFilter().maskBadWords(concatenated));
                        TimedDialog dialog = new TimedDialog(part, user);
                        BattleScene.player.getMap().addChatMessage(dialog);
                        user.setSpeech(dialog);
                     }
                  }
                  break;
               default:
                  break;
            }
            // Channels not listed here stay out of ChatHistory but still reach the targets below.
            switch (type) {
               case 1:
                  ChatHistory.addNormal(message);
                  break;
               case 2:
                  ChatHistory.addSecret(message);
                  break;
               case 4:
                  ChatHistory.addTeam(message);
                  break;
               case 8:
                  ChatHistory.addGuild(message);
                  break;
               case 16:
                  ChatHistory.addZone(message);
                  break;
               case 32:
                  ChatHistory.addWorld(message);
                  break;
               case 64:
                  ChatHistory.addSystem(message);
                  break;
               default:
                  break;
            }
            // The primary target gets yOpenMarker as the sender prefix and the text without the
            // timestamp tail.
            if (this.primaryTarget != null) {
               this.primaryTarget
                  .prependMessage(
                     message.getChannel(),
                     "" + RichTextLabel.yOpenMarker,
                     this.stripMarker(message.getText()),
                     message.getParts(),
                     message.getExtras()
                  );
            }
            // A limit of 1 takes every channel; any other limit takes only messages whose channel
            // equals it.
            if (this.secondaryTarget != null) {
               if (this.secondaryTarget.getLimit() == 1) {
                  this.secondaryTarget
                     .appendMessage(message.getChannel(), "" + RichTextLabel.yOpenMarker, message.getText(), message.getParts(), message.getExtras());
               } else if (this.secondaryTarget.getLimit() == type) {
                  this.secondaryTarget
                     .appendMessage(message.getChannel(), "" + RichTextLabel.yOpenMarker, message.getText(), message.getParts(), message.getExtras());
               }
            }
         }
      } catch (Exception e) {
         // Any read or parse failure is printed and the remaining steps are skipped; steps already
         // done, such as filing in ChatHistory, stay done.
         e.printStackTrace();
      }
   }

   public void clearSecondaryTarget() {
      this.secondaryTarget = null;
   }

   public void setSecondaryTarget(ChatPanel secondaryTarget) {
      this.secondaryTarget = secondaryTarget;
   }

   public ChatPanel getSecondaryTarget() {
      return this.secondaryTarget;
   }
}
