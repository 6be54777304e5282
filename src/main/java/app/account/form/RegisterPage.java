/*
 * Draws the registration form panel and routes touches to it. Four rows sit 42 pixels apart from
 * startY: a display-only machine ID row, then account, password and confirmation rows, each wired
 * to an AccountFieldAction. A centered register button is kept in controls. A row's enabled state
 * means it holds a value. draw finds the first disabled row after the machine ID, places the
 * marker beside it and remembers its index; a touch that presses and releases on the marker runs
 * that row's action.
 */
package app.account.form;

import app.battle6.Fonts;
import app.game.GameManager;
import app.model2.Button;
import app.sprite.Sprite;
import game.effect.SkillDelayEffect;
import app.ui.listener3.Callback;

import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class RegisterPage extends Sprite {
   /**
    * Serves as the left offset for both the rows and the tip text; the row spacing is a separate
    * literal 42.
    */
   private int rowGap = 42;
   /**
    * Top of the first row relative to the panel, so rows sit at 88, 130, 172 and 214.
    */
   private int startY = 88;
   private String[] tipLines = new String[]{"您尚未注册账户信息，注册后您的游戏", "账户将更加安全可靠。"};
   private Image frame;
   private Image accountInfo;
   private AccountData accountData;
   private Button[] fields;
   protected Vector controls;
   private SkillDelayEffect keypad;
   /**
    * Set only when a press lands on the marker, so a touch that starts elsewhere and ends on it
    * does nothing.
    */
   private boolean touchHeld;
   /**
    * Row index chosen by the last draw; release depends on draw having run since the rows last
    * changed.
    */
   private int focusIndex;

   public RegisterPage(int x, int y, AccountData data, GameManager game) {
      this.frame = this.loadImage("frame1.png", 36);
      this.accountInfo = this.loadImage("accountInfo.png", 36);
      this.setRect(x, y, this.frame.getWidth(), this.frame.getHeight(), 20);
      this.accountData = data;
      this.keypad = new SkillDelayEffect();
      this.fields = new Button[4];
      // The machine ID row gets no action, so it can't be edited from this form.
      this.fields[0] = new Button("machineID.png", "line4.png");
      this.fields[0].setText(data.getMachineId());
      this.fields[0].setTextColor(6710886);
      this.fields[0].setFont(Fonts.fontSize24);
      this.fields[1] = new Button("account2.png", "line4.png");
      this.fields[1].setText(data.getAccount());
      this.fields[1].setAction(new AccountFieldAction(this.fields[1], data, (byte)1));
      if (data.getAccount().equals("")) {
         this.fields[1].setTextColor(6710886);
         this.fields[1].setText("点此输入（英数16个字符）");
         this.fields[1].setFont(Fonts.fontSize18);
      }

      this.fields[2] = new Button("password.png", "line4.png");
      this.fields[2].setText(data.getPassword());
      this.fields[2].setAction(new AccountFieldAction(this.fields[2], data, (byte)2));
      if (data.getPassword().equals("")) {
         this.fields[2].setText("点此输入（英数16个字符）");
         this.fields[2].setTextColor(6710886);
         this.fields[2].setFont(Fonts.fontSize18);
      } else {
         // A saved password is shown as one asterisk per character in the filled style, matching
         // what AccountFieldAction.setValue displays.
         int length = data.getPassword().length();
         String masked = "";

         for(int i = 0; i < length; ++i) {
            masked = masked + "*";
         }

         this.fields[2].setText(masked);
         this.fields[2].setTextColor(16777215);
         this.fields[2].setFont(Fonts.fontSize24);
      }

      this.fields[3] = new Button("affirmPassword.png", "line4.png");
      this.fields[3].setText(data.getConfirmPassword());
      this.fields[3].setAction(new AccountFieldAction(this.fields[3], data, (byte)3));
      if (data.getConfirmPassword().equals("")) {
         this.fields[3].setText("点此输入（英数16个字符）");
         this.fields[3].setTextColor(6710886);
         this.fields[3].setFont(Fonts.fontSize18);
      } else {
         int length = data.getConfirmPassword().length();
         String masked = "";

         for(int i = 0; i < length; ++i) {
            masked = masked + "*";
         }

         this.fields[3].setText(masked);
         this.fields[3].setTextColor(16777215);
         this.fields[3].setFont(Fonts.fontSize24);
      }

      for(int i = 0; i < this.fields.length; ++i) {
         this.fields[i].setIconPosition(0, 16);
         this.fields[i].setTextOffset(112, 33);
         this.fields[i].setIconOffset(85, 37);
         this.fields[i].setLocalLeft(this.rowGap);
         this.fields[i].setTop(this.startY + i * 42);
         this.fields[i].setWidth(320);
         this.fields[i].setHeight(36);
         this.fields[i].setTextSize(36);
      }

      this.controls = new Vector();
      AccountRegistButton registButton = new AccountRegistButton();
      // The register action gets the account row so it can reset that row when the name is taken.
      registButton.setListener(new RegisterAction(game, data, this.fields[1]));
      // Subtraction binds tighter than the shift, so the button is centered: a 400-wide panel and
      // a 200-wide button give x 100, at y 342.
      this.addControl(registButton, this.getWidth() - registButton.getWidth() >> 1, 342);
   }

   /**
    * Shifts the panel horizontally and reapplies the position so the controls follow.
    */
   public void moveBy(int dx) {
      this.posX += dx;
      this.setPosition(this.posX, this.posY);
   }

   @Override
   public void press(int x, int y) {
      for(int i = 0; i < this.fields.length; ++i) {
         this.fields[i].checkPressed(x, y, this.posX, this.posY);
      }

      for(int i = 0; i < this.controls.size(); ++i) {
         ((app.widget.Button)this.controls.elementAt(i)).press(x, y);
      }

      if (this.keypad.isInside(x, y)) {
         this.touchHeld = true;
      }

   }

   public void addControl(app.widget.Button control, int offsetX, int offsetY) {
      control.setOffset(offsetX, offsetY);
      control.moveBy(this.posX, this.posY);
      this.controls.addElement(control);
   }

   @Override
   public void draw(Graphics g) {
      boolean allFilled = true;
      g.drawImageAligned(this.frame, this.getLeft(), this.getTop(), 20);
      g.drawImageAligned(this.accountInfo, this.getLeft() + 28, this.getTop() + 48, 20);

      for(int i = 0; i < this.fields.length; ++i) {
         this.fields[i].drawAt(g, this.posX, this.posY);
      }

      g.setColor(10066329);
      // Tip text starts 20 pixels below the last row, at posY + 88 + 4 * 42 + 20 = posY + 276,
      // with 24 pixels per line.
      int tipY = this.posY + this.startY + this.fields.length * 42 + 20;
      g.drawText("●", this.posX + this.rowGap - 23, tipY, 20);

      for(int i = 0; i < this.tipLines.length; ++i) {
         g.drawText(this.tipLines[i], this.posX + this.rowGap, tipY + i * 24, 20);
      }

      boolean noEmptyField = allFilled;
      int keypadY = this.posY + this.startY;

      // The keypad marks the first unfilled field after the machine ID
      for(int i = 1; i < this.fields.length; ++i) {
         if (!this.fields[i].isEnabled()) {
            // The marker sits 3 pixels above its row; for the password row, i = 2, it is at posY +
            // 169.
            keypadY = this.posY + this.startY + i * 42 - 3;
            this.focusIndex = i;
            noEmptyField = false;
            break;
         }
      }

      if (!noEmptyField) {
         this.keypad.place(this.posX + 345, keypadY, 20);
         this.keypad.draw(g);
      }

      for(int i = 0; i < this.controls.size(); ++i) {
         ((app.widget.Button)this.controls.elementAt(i)).draw(g);
      }

   }

   @Override
   public void release(int x, int y) {
      for(int i = 0; i < this.fields.length; ++i) {
         this.fields[i].handleRelease(x, y, this.posX, this.posY);
      }

      for(int i = 0; i < this.controls.size(); ++i) {
         ((app.widget.Button)this.controls.elementAt(i)).release(x, y);
      }

      if (this.touchHeld) {
         this.touchHeld = false;
         // Checks again that the remembered row is in range and still empty before running its
         // action, which opens the input dialog.
         if (this.keypad.isInside(x, y) && this.focusIndex >= 0 && this.focusIndex < this.fields.length && !this.fields[this.focusIndex].isEnabled()) {
            Callback action = this.fields[this.focusIndex].getAction();
            if (action != null) {
               action.onAction();
            }
         }
      }

   }

   /**
    * Stores the new origin and passes it to each control, whose own offset was set in addControl.
    */
   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.place(x, y, 20);

      for(int i = 0; i < this.controls.size(); ++i) {
         ((app.widget.Button)this.controls.elementAt(i)).moveBy(x, y);
      }

   }
}
