/*
 * Submits the registration form in two server round trips. The local checks cover only the
 * password, which must be non-empty and match its confirmation. A name check request goes first,
 * and only a free-name reply triggers the registration request. Each handler registers itself
 * before sending and is keyed by prepare, the command number as text, which is also used to
 * unregister it after its reply. A successful registration saves the credentials locally and opens
 * the login screen.
 */
package app.account.form;

import app.battle6.Fonts;
import app.game.GameManager;
import app.game4.GameMain;
import app.model2.Button;
import app.audio.SoundEffects;
import app.login.ui.LoginScreen;
import net.prinono.MessageHandler;
import app.stats.FileStorage;
import app.ui.listener3.Callback;
import app.widget.IntroManager;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.store.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class RegisterAction implements Callback {
   private GameManager scene;
   private AccountData accountData;
   /**
    * Receives the form's account row button, fields[1] in RegisterPage, which is reset when the
    * name is taken.
    */
   private Button passwordField;

   public RegisterAction(GameManager scene, AccountData accountData, Button passwordField) {
      this.scene = scene;
      this.accountData = accountData;
      this.passwordField = passwordField;
   }

   @Override
   public void onAction() {
      SoundEffects.playSound((byte)4, 1);
      if (this.accountData.getPassword().equals("")) {
         IntroManager.start("请正确输入密码！");
      } else if (!this.accountData.getPassword().equals(this.accountData.getConfirmPassword())) {
         IntroManager.start("两次密码不一致！");
      } else {
         // The name is checked first; registration is sent once it is free
         NameCheckHandler handler = new NameCheckHandler();
         handler.sendNameCheck();
      }
   }

   public class RegisterResponseHandler implements MessageHandler {
      /**
       * Registers before sending so the reply to command 5 reaches this handler; the payload is
       * the account and then the password as UTF strings.
       */
      public void sendRegister() {
         try {
            GameMain.screenFont.registerHandler(this);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(buffer);
            output.writeUTF(RegisterAction.this.accountData.getAccount());
            output.writeUTF(RegisterAction.this.accountData.getPassword());
            byte[] payload = buffer.toByteArray();
            GameMain.screenFont.sendCommandWithData((byte)5, payload);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public String prepare() {
         return String.valueOf(5);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            byte result = input.readByte();
            switch(result) {
            case 0:
               // Saves the new credentials in slots 1 and 2 of "accountNormal", the record
               // AutoLoginAction reads back.
               FileStorage.writeUTF("accountNormal", RegisterAction.this.accountData.getAccount(), 1);
               FileStorage.writeUTF("accountNormal", RegisterAction.this.accountData.getPassword(), 2);
               // When an older "account" record exists, its credentials go to slots 1 and 2 of
               // "accountMerger", the new ones go to slots 3 and 4, and the old record is deleted.
               if (FileStorage.exists("account")) {
                  String oldAccount = FileStorage.readUTF("account", "", 1);
                  String oldPassword = FileStorage.readUTF("account", "", 2);
                  FileStorage.writeUTF("accountMerger", oldAccount, 1);
                  FileStorage.writeUTF("accountMerger", oldPassword, 2);
                  FileStorage.writeUTF("accountMerger", RegisterAction.this.accountData.getAccount(), 3);
                  FileStorage.writeUTF("accountMerger", RegisterAction.this.accountData.getPassword(), 4);
                  RecordStore.deleteStore("account");
               }

               LoginScreen loginScreen = new LoginScreen(RegisterAction.this.scene, RegisterAction.this.accountData, 0);
               loginScreen.open(RegisterAction.this.scene.getActiveScreen());
               break;
            case 1:
               IntroManager.start("该账号已被注册。");
               break;
            case 2:
               IntroManager.start("信息包含非法字符。");
               break;
            case 3:
               IntroManager.start("验证码错误。");
               break;
            default:
               break;
            }

            input.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Unregistering sits outside the try, so it runs even when reading the reply fails.
         GameMain.screenFont.unregisterHandler(this.prepare());
      }
   }

   public class NameCheckHandler implements MessageHandler {
      /**
       * Shows the default popup, registers for the reply to command 6, and sends the account name
       * as a single UTF string.
       */
      public void sendNameCheck() {
         try {
            Fonts.showDefaultPopup();
            GameMain.screenFont.registerHandler(this);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(buffer);
            output.writeUTF(RegisterAction.this.accountData.getAccount());
            byte[] payload = buffer.toByteArray();
            GameMain.screenFont.sendCommandWithData((byte)6, payload);
            buffer.close();
            output.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public String prepare() {
         return String.valueOf(6);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         // Hiding the popup first closes it whatever the reply holds.
         Fonts.hidePopup();

         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            byte result = input.readByte();
            switch(result) {
            case 0:
               // A free name, result 0, chains straight into the registration request.
               RegisterResponseHandler registerHandler = RegisterAction.this.new RegisterResponseHandler();
               registerHandler.sendRegister();
               break;
            case 1:
               // A taken name clears the stored account and blanks and disables the account row,
               // so the page's marker moves back to that row.
               RegisterAction.this.passwordField.setEnabled(false);
               RegisterAction.this.accountData.setAccount("");
               RegisterAction.this.passwordField.setText("");
               IntroManager.start("用户名重复，请重新输入！");
               break;
            default:
               break;
            }

            GameMain.screenFont.unregisterHandler(this.prepare());
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
