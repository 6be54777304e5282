/*
 * Shows a guild's introduction text in a scrollable panel and lets members with the right power
 * edit it. The screen passes its press, release and draw events to one GuildIntroPanel. That panel
 * holds a return button, an optional edit button, a title and the text area. Editing opens an
 * input dialog, masks filtered words, stores the result in introText, registers a
 * GuildIntroHandler and sends the text to the server; the text reaches the text area and the
 * profile only after the handler reads a success status. The return button removes this screen and
 * pushes GuildScreen3, passing the profile only when returnToGuild is set.
 */
package app.guild;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.map.BattleScene;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.MemberInfo;
import app.game.panel.PlayerProfile;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.game4.WordFilter;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class GuildIntroScreen extends Component {
   /**
    * Last masked text sent for editing; the reply handler reads only action and status bytes, so
    * it takes the new text from here.
    */
   private String introText;
   private PlayerProfile guild;
   private GuildIntroScreen.GuildIntroPanel panel;
   /**
    * Picks which GuildScreen3 constructor the return button calls: the one taking the profile when
    * true, the no-argument one otherwise.
    */
   private boolean returnToGuild;

   public GuildIntroScreen(PlayerProfile g, boolean flag) {
      this.guild = g;
      this.returnToGuild = flag;
      // The panel is placed at half the screen width and height, that is, at the screen centre.
      this.panel = this.new GuildIntroPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
   }

   private void goBack() {
      GameMain.removeScreen(this);
   }

   @Override
   public void onRemoved() {
      if (this.panel != null) {
         this.panel.dispose();
      }

   }

   @Override
   public void press(int x, int y) {
      // Only presses inside the panel are passed on, while release and onReleased below are passed
      // on wherever they land.
      if (this.panel.isInside(x, y)) {
         this.panel.press(x, y);
      }

   }

   @Override
   public void draw(Graphics g) {
      this.panel.draw(g);
   }

   @Override
   public void release(int x, int y) {
      this.panel.release(x, y);
   }

   @Override
   public void onReleased(int x, int y) {
      this.panel.onReleased(x, y);
   }

   private class GuildIntroPanel extends ItemPanel {
      private GuildIntroScreen.GuildIntroPanel.IntroTextArea introArea = this.new IntroTextArea();

      public GuildIntroPanel(int x, int y, int anchor) {
         super(x, y, 280, anchor);
         // The profile's title is used as the intro text, both here and when the edit dialog is
         // prefilled.
         this.introArea.setIntro(GuildIntroScreen.this.guild.getTitle());
         this.addItem(GuildIntroScreen.this.new IntroReturnButton());
         // The viewing player is looked up by character name; a player not in the member list gets
         // no edit button.
         MemberInfo member = GuildIntroScreen.this.guild.getMember(BattleScene.player.getCharacterName());
         // only members whose power has bit 8 set may edit the intro
         if (member != null && (member.getPower() & 8) != 0) {
            this.addItem(this.new EditIntroButton());
         }

         // The title item is added after the buttons, and the text area is set as the right panel
         // instead of being added as an item.
         this.addItem(this.new IntroTitle());
         this.setRightPanel(this.introArea);
      }

      /**
       * A 560 by 160 scroll view showing the intro as a single wrapped label, with a scroll bar
       * drawn only while the content overflows.
       */
      private class IntroTextArea extends Sprite {
         private ScrollPanel scrollView;
         private TimedBar scrollBar;

         public IntroTextArea() {
            this.setRect(posX, posY, 560, 160, this.alignment);
            this.scrollView = new ScrollPanel(this.getWidth(), this.getHeight());
            // The bar is six sevenths of the view height, e.g. 160 * 6 / 7 = 137 with integer
            // division.
            this.scrollBar = new TimedBar(this.scrollView.getHeight() * 6 / 7);
         }

         @Override
         public void press(int x, int y) {
            if (this.scrollView.isInside(x, y)) {
               this.scrollView.press(x, y);
            }

         }

         public void setIntro(String intro) {
            // Each newline is replaced by '$' before the label is built, e.g. "a\nb" becomes
            // "a$b".
            char[] charArray = intro.toCharArray();

            for(int i = 0; i < charArray.length; ++i) {
               if (charArray[i] == '\n') {
                  charArray[i] = '$';
               }
            }

            TextLabel firstLabel = new TextLabel(Fonts.fontSize18, new String(charArray), this.getWidth(), 4);
            firstLabel.setBaseColor(16777215);
            // The view is disposed before the new label is added; setIntro runs at construction
            // and again after each confirmed edit.
            this.scrollView.dispose();
            this.scrollView.addItem(firstLabel);
         }

         @Override
         public void draw(Graphics g) {
            // Placement is recomputed on every draw, so the view follows wherever the panel has
            // put this area.
            this.scrollView.place(this.getPosX(), this.getTop(), 17);
            this.scrollView.draw(g);
            if (this.scrollView.isOverflowing()) {
               this.scrollBar.place(this.scrollView.getRight() + 8, this.scrollView.getPosY(), 6);
               this.scrollBar.adjust(this.scrollView.getTop(), this.scrollView.onNormalClick().getTop(), this.scrollView.getContentHeight(), this.scrollView.getHeight(), this.scrollView.getScrollOffset());
               this.scrollBar.draw(g);
            }

         }

         @Override
         public void release(int x, int y) {
            this.scrollView.release(x, y);
         }

         @Override
         public void onReleased(int x, int y) {
            this.scrollView.onReleased(x, y);
            // The bar is started after a release only under the same overflow condition that draw
            // uses to show it.
            if (this.scrollView.isOverflowing()) {
               this.scrollBar.start();
            }

         }
      }

      private class EditIntroButton extends FrameButton {
         @Override
         public Image loadIcon() {
            return this.loadImage("word_editor.png", 7);
         }

         @Override
         public void onClaim() {
            SoundEffects.playSound((byte)4, 1);
            String defaultText = "";
            // A null or empty title leaves the dialog prefilled with an empty string.
            if (GuildIntroScreen.this.guild.getTitle() != null && !GuildIntroScreen.this.guild.getTitle().equals("")) {
               defaultText = GuildIntroScreen.this.guild.getTitle();
            }

            // The dialog accepts at most 100 characters, matching the prompt's limit of 100
            // Chinese characters.
            InputDialog dialog = new InputDialog(defaultText, "请输入公会简介，最多100个汉字", 100, new InputCallback() {
               @Override
               public void onInput(EditText inputField) {
                  String text = inputField.getText().toString();
                  if (text != null) {
                     String trimmed = text.trim();
                     // Input that is blank after trimming is dropped, with no request and no
                     // message.
                     if (!trimmed.equals("")) {
                        WordFilter filter = new WordFilter();
                        String introText = filter.maskBadWords(trimmed);
                        GuildIntroScreen.this.introText = introText;

                        try {
                           // The handler is registered before the command is sent, so it is in
                           // place when the reply comes.
                           GameMain.screenFont.registerHandler(GuildIntroPanel.this.new GuildIntroHandler());
                           ByteArrayOutputStream baos = new ByteArrayOutputStream();
                           ExtendedDataOutput dos = new ExtendedDataOutput(baos);
                           // The payload is action byte 4 followed by the text in writeUTF form;
                           // the handler acts only on replies with action 4.
                           dos.writeByte(4);
                           dos.writeUTF(introText);
                           byte[] data = baos.toByteArray();
                           baos.close();
                           dos.close();
                           GameMain.screenFont.sendCommandWithData((byte)-75, data);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  }

               }
            });
            dialog.setCancelable(false);
         }
      }

      private class IntroTitle extends Sprite {
         private TextLabel title;

         public IntroTitle() {
            this.title = new TextLabel(Fonts.fontSize24, " ● 公会简介");
            this.title.setBaseColor(16777215);
            this.setRect(posX, posY, 240, 32, this.alignment);
         }

         @Override
         public void draw(Graphics g) {
            this.title.place(this.getLeft(), this.getPosY(), 6);
            this.title.draw(g);
         }
      }

      /**
       * Reads the server's answer to an intro edit and applies the stored text on success.
       */
      private class GuildIntroHandler implements MessageHandler {
         @Override
         public String prepare() {
            // 181 is the unsigned value of the byte -75 used when sending, e.g. (byte) 181 == -75.
            return String.valueOf(181);
         }

         @Override
         public void handle(ByteArrayInputStream stream) {
            // It unregisters itself before parsing, so each registration serves one reply.
            GameMain.screenFont.unregisterHandler(this.prepare());

            try {
               ExtendedDataInput in = new ExtendedDataInput(stream);
               byte action = in.readByte();
               byte status = in.readByte();
               // Any action other than 4, or a status other than 0, 1 or 2, shows nothing.
               switch(action) {
               case 4:
                  switch(status) {
                  case 0:
                     Fonts.broadcastMessage("修改简介成功", 2);
                     // On success the text goes to both the visible area and the profile, so a
                     // later GuildScreen3 built from this profile holds it.
                     if (GuildIntroScreen.this.introText != null) {
                        GuildIntroScreen.this.panel.introArea.setIntro(GuildIntroScreen.this.introText);
                        GuildIntroScreen.this.guild.setTitle(GuildIntroScreen.this.introText);
                     }
                     break;
                  case 1:
                     Fonts.broadcastMessage("你还没有公会", 2);
                     break;
                  case 2:
                     Fonts.broadcastMessage("你的权限不足", 2);
                  }
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // This runs whether or not parsing threw.
            Fonts.hideWaitScreen();
         }
      }
   }

   private class IntroReturnButton extends FrameButton {
      @Override
      public Image loadIcon() {
         return this.loadImage("word_return.png", 7);
      }

      @Override
      public void onClaim() {
         SoundEffects.playSound((byte)3, 1);
         // This screen is removed before the next guild screen is pushed.
         GuildIntroScreen.this.goBack();
         if (GuildIntroScreen.this.returnToGuild) {
            GameMain.pushScreen(new GuildScreen3(GuildIntroScreen.this.guild));
         } else {
            GameMain.pushScreen(new GuildScreen3());
         }

      }
   }
}
