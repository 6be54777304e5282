/*
 * Tab bar with buy, sell and exit icons, each wired to a small inner Callback class that forwards
 * the click to the ShopListener given by setListener.
 */
package app.shop;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;
import javax.graphics.Image;

public class ShopPanel extends TabBar {
   private ShopListener listener;

   public ShopPanel() {
      // Slots 0, 1 and 4 match the non-null icons from createItems; slots 2 and 3 get no click
      // handler.
      this.items[0].setClickListener(new BuyCommand());
      this.items[1].setClickListener(new SellCommand());
      this.items[4].setClickListener(new ExitCommand());
   }

   /**
    * Until this is called the listener is null, so any icon click would throw
    * NullPointerException.
    */
   public void setListener(ShopListener listener) {
      this.listener = listener;
   }

   protected Image[] createItems() {
      return new Image[]{this.loadImage("function_icon_buy.png", 5), this.loadImage("function_icon_sell.png", 5), null, null, this.loadImage("function_icon_exit.png", 5)};
   }

   private class ExitCommand implements Callback {
      public void onAction() {
         ShopPanel.this.listener.exit();
      }
   }

   private class SellCommand implements Callback {
      public void onAction() {
         ShopPanel.this.listener.sell();
      }
   }

   private class BuyCommand implements Callback {
      public void onAction() {
         ShopPanel.this.listener.buy();
      }
   }
}
