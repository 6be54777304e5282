/*
 * Tap handler for one account-form field. It plays a sound, opens an input dialog prefilled with
 * the field's stored value, and writes the trimmed input back through setValue. fieldType picks
 * the AccountData property that is read and written: 1 account, 2 password, 3 confirmation, 4
 * contact, 5 referral. setValue stores the value and restyles the field button. It also uses the
 * button's enabled state to mark whether the field holds a value, and the form page reads that
 * state to find the next empty field.
 */
package app.account.form;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.game4.WordFilter;
import app.model2.Button;
import app.ui.listener3.Callback;
import com.dy.ysjol.yijie.R;
import input.dialog.InputCallback;
import input.dialog.InputDialog;

import ysj.main.GameActivity;

public class AccountFieldAction implements Callback {
   private Button field;
   private AccountData accountData;
   /**
    * Picks the AccountData property; values outside 1 to 5 read as empty in getCurrentValue and
    * are ignored by setValue.
    */
   private byte fieldType;
   /**
    * Zero, the default left by the three-argument constructor, turns on the prefix check in
    * onAction; any other value accepts any non-empty text.
    */
   private byte secureFlag;
   private WordFilter requestBuffer;

   public AccountFieldAction(Button field, AccountData accountData, byte fieldType) {
      this.field = field;
      this.accountData = accountData;
      this.fieldType = fieldType;
      this.requestBuffer = new WordFilter();
   }

   public AccountFieldAction(Button field, AccountData accountData, byte fieldType, byte secureFlag) {
      this.field = field;
      this.accountData = accountData;
      this.fieldType = fieldType;
      this.requestBuffer = new WordFilter();
      this.secureFlag = secureFlag;
   }

   /**
    * Supplies the dialog's prefill from the stored value for this field type; an unknown type
    * yields an empty string.
    */
   private String getCurrentValue() {
      String value;
      switch(this.fieldType) {
      case 1:
         value = this.accountData.getAccount();
         break;
      case 2:
         value = this.accountData.getPassword();
         break;
      case 3:
         value = this.accountData.getConfirmPassword();
         break;
      case 4:
         value = this.accountData.getContact();
         break;
      case 5:
         value = this.accountData.getReferral();
         break;
      default:
         value = "";
         break;
      }

      return value;
   }

   @Override
   public void onAction() {
      SoundEffects.playSound((byte)4, 1);
      new InputDialog(this.getCurrentValue(), "", R.layout.logininput, R.id.loginEditText, 16, new InputCallback() {
         @Override
         public void onInput(EditText editText) {
            String text = editText.getText().toString().trim();
            if (AccountFieldAction.this.secureFlag == 0) {
               // Input starting with the reserved "gs01" prefix is rejected
               if (text != null && !text.equals("") && !text.substring(0, Math.min(4, text.length())).equals("gs01")) {
                  AccountFieldAction.this.field.setFont(Fonts.fontSize24);
                  AccountFieldAction.this.field.setTextColor(16777215);
                  AccountFieldAction.this.setValue(text);
               } else {
                  // Empty or rejected input goes through setValue with an empty string, which
                  // disables the field so the page treats it as unfilled again.
                  AccountFieldAction.this.setValue("");
               }
            } else if (text != null && !text.equals("")) {
               AccountFieldAction.this.field.setFont(Fonts.fontSize24);
               AccountFieldAction.this.field.setTextColor(16777215);
               AccountFieldAction.this.setValue(text);
            } else {
               AccountFieldAction.this.setValue("");
            }

            // Removes the root layout's last child view once input is handled, whether the text
            // was accepted or not.
            GameActivity.removeViewAt(GameActivity.rootLayout.getChildCount() - 1);
         }
      });
   }

   /**
    * A non-empty value is stored in AccountData and shown on the field in the filled style with
    * the field enabled; an empty value only disables the field. For masked types a value such as
    * "abc" is displayed as "***" while the real text is what gets stored.
    */
   public void setValue(String value) {
      // One counter serves every masking loop, but only one case runs per call, so it always
      // starts from zero.
      int i = 0;
      // Every field but the account name is shown masked with asterisks
      switch(this.fieldType) {
      case 1:
         if (value.length() > 0) {
            this.field.setText(value);
            this.field.setTextColor(16777215);
            this.field.setFont(Fonts.fontSize24);
            this.field.setEnabled(true);
            this.accountData.setAccount(value);
            break;
         }

         this.field.setEnabled(false);
         break;
      case 2:
         if (value.length() > 0) {
            String masked = "";

            for(; i < value.length(); ++i) {
               masked = masked + "*";
            }

            this.field.setText(masked);
            this.field.setTextColor(16777215);
            this.field.setFont(Fonts.fontSize24);
            this.field.setEnabled(true);
            this.accountData.setPassword(value);
            break;
         }

         this.field.setEnabled(false);
         break;
      case 3:
         if (value.length() > 0) {
            String masked = "";

            for(; i < value.length(); ++i) {
               masked = masked + "*";
            }

            this.field.setText(masked);
            this.field.setTextColor(16777215);
            this.field.setFont(Fonts.fontSize24);
            this.field.setEnabled(true);
            this.accountData.setConfirmPassword(value);
            break;
         }

         this.field.setEnabled(false);
         break;
      case 4:
         if (value.length() > 0) {
            String masked = "";

            for(; i < value.length(); ++i) {
               masked = masked + "*";
            }

            this.field.setText(masked);
            this.field.setTextColor(16777215);
            this.field.setFont(Fonts.fontSize24);
            this.field.setEnabled(true);
            this.accountData.setContact(value);
            break;
         }

         this.field.setEnabled(false);
         break;
      case 5:
         if (value.length() > 0) {
            String masked = "";

            for(; i < value.length(); ++i) {
               masked = masked + "*";
            }

            this.field.setText(masked);
            this.field.setTextColor(16777215);
            this.field.setFont(Fonts.fontSize24);
            this.field.setEnabled(true);
            this.accountData.setReferral(value);
            break;
         }

         this.field.setEnabled(false);
         break;
      default:
         break;
      }
   }
}
