/*
 * Page that hosts the registration panel and slides it in from the right. The constructor fills
 * the dialog layer with top-bar buttons. open places the panel past the previous page, pauses the
 * game and makes this page the active screen. Each show call in state 1 then moves the panel
 * toward center and pushes the previous page left. On arrival the previous page is removed and
 * input is unlocked. close locks input and hands frame updates to the Countdown in state 3.
 */
package app.account.form;

import app.account.Page;
import app.battle6.Interpolator;
import app.engine.GameCanvas;
import app.game.GameManager;
import app.game.widget.AccountButton;
import app.game.widget.BackButton;
import app.game.widget.HelpButton;
import app.net.login.LoginButton;
import app.widget.Countdown;

import javax.graphics.Graphics;

import ysj.main.GameActivity;

public class RegisterScene implements Page {
   private GameManager scene;
   private RegisterPage panel;
   /**
    * Centered target x of the panel; panelY holds its current x, while startX and currentY hold y
    * values.
    */
   private int panelX;
   private int panelY;
   private int panelHeight;
   private Page previousPage;
   private Countdown transition;
   /**
    * 1 while sliding in, 3 while closing, 0 when idle.
    */
   private byte state;
   private boolean touchHeld;
   private int topMargin;
   private int startX;
   private int currentY;

   public RegisterScene(GameManager scene, AccountData accountData) {
      this.topMargin = 80;
      int headerOffset = GameManager.lowResolution ? 45 : 0;
      // Centers a 449-pixel block below an 88-pixel header, with 45 more pixels taken in low
      // resolution. A 720-pixel high-resolution screen gives (720 - 88 - 449) / 2 = 91, so y =
      // 179; with no spare room, y stays 88.
      int freeSpace = (GameCanvas.screenHeight - 88 - headerOffset - 449) / 2;
      if (freeSpace > 0) {
         freeSpace += 88;
         this.startX = freeSpace;
         this.currentY = freeSpace;
      } else {
         this.startX = 88;
         this.currentY = 88;
      }

      this.scene = scene;
      scene.getDialogLayer().clear();
      BackButton backButton = new BackButton();
      backButton.setListener(new LoginButton(scene));
      // SDK logins with a non-zero channel get no account button, and the back button takes over
      // its slot.
      if (GameActivity.getInstance().isSDKLogin() && GameActivity.getInstance().getChannelID() != 0) {
         scene.getDialogLayer().addItem(backButton, 638, 3);
         scene.getDialogLayer().addItem(new HelpButton(), 771, 3);
      } else {
         scene.getDialogLayer().addItem(backButton, 505, 3);
         scene.getDialogLayer().addItem(new AccountButton(), 638, 3);
         scene.getDialogLayer().addItem(new HelpButton(), 771, 3);
      }

      scene.getDialogLayer().show();
      this.panel = new RegisterPage(0, 0, accountData, scene);
      this.panelX = GameCanvas.screenWidth - this.panel.getWidth() >> 1;
      this.panelY = this.panelX;
      this.panel.setPosition(this.panelY, this.currentY);
      // Holds the panel's width, which getWidth reports to a following page.
      this.panelHeight = this.panel.getWidth();
      this.transition = new Countdown(scene, this);
   }

   private void updatePosition() {
      // Pushes the previous page away while this one slides into place
      if (this.previousPage != null) {
         // The previous page moves a fixed 80 pixels left per frame, regardless of how fast this
         // panel moves.
         this.previousPage.moveBy(-this.topMargin);
      }

      this.panelY = Interpolator.approachShift(this.panelX, this.panelY, 2);
      this.panel.setPosition(this.panelY, this.currentY);
      // Only exact equality ends the slide; at that point the previous page leaves the scene and
      // input is unlocked.
      if (this.panelY == this.panelX) {
         this.scene.removeSubScreen(this.previousPage);
         this.state = 0;
         this.touchHeld = false;
         GameManager.setPaused(false);
      }

   }

   private void runTransition() {
      if (this.transition != null) {
         this.transition.tick();
      }

   }

   @Override
   public void show() {
      if (this.state == 1) {
         this.updatePosition();
      } else if (this.state == 3) {
         this.runTransition();
      }

   }

   @Override
   public void moveBy(int dx) {
      this.panelY += dx;
      this.panel.moveBy(dx);
   }

   @Override
   public void onTouch(int x, int y) {
      if (!this.touchHeld && this.panel.isInside(x, y)) {
         this.panel.press(x, y);
      }

   }

   @Override
   public void open(Page previous) {
      this.previousPage = previous;
      // The panel starts a third of a screen width past the previous page's right edge, for
      // example 0 + 960 + 320 = 1280 on a 960-wide screen, or at the screen's right edge when
      // there is no previous page.
      if (previous != null) {
         int targetX = previous.getX() + previous.getWidth() + GameCanvas.screenWidth / 3;
         int targetY = this.startX;
         this.setPosition(previous.getX() + previous.getWidth() + GameCanvas.screenWidth / 3, this.startX);
      } else {
         this.setPosition(GameCanvas.screenWidth, this.startX);
      }

      this.state = 1;
      this.touchHeld = true;
      GameManager.setPaused(true);
      this.scene.addSubScreen(this);
      this.scene.setActiveScreen(this);
   }

   @Override
   public void draw(Graphics g) {
      this.panel.draw(g);
   }

   @Override
   public int getX() {
      return this.panelY;
   }

   @Override
   public void onRelease(int x, int y) {
      if (!this.touchHeld && this.panel.isInside(x, y)) {
         this.panel.release(x, y);
      }

   }

   @Override
   public int getWidth() {
      return this.panelHeight;
   }

   @Override
   public void onMove(int x, int y) {
   }

   @Override
   public void close() {
      this.touchHeld = true;
      // The countdown starts at the screen width and is ticked by runTransition on each show call.
      this.transition.setCounter(GameCanvas.screenWidth);
      this.state = 3;
   }

   public void setPosition(int x, int y) {
      this.panelY = x;
      this.currentY = y;
      this.panel.setPosition(x, y);
   }
}
