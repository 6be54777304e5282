/*
 * Provides the shop's footer tab bar. createItems supplies five slot images, leaving slot 3 null,
 * and the constructor wires slots 0, 1, 2 and 4 to small callbacks that forward to one
 * ShopMenuListener. setListener must be called before any tab is clicked, because each callback
 * calls the listener with no null check.
 */
package shop.auction;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;
import javax.graphics.Image;

public class ShopMenu extends TabBar {
   private ShopMenuListener listener;

   public ShopMenu() {
      super.items[0].setClickListener(new ShopMenu.AuctionAction());
      super.items[1].setClickListener(new ShopMenu.ConsignAction());
      super.items[2].setClickListener(new ShopMenu.RedemptionAction());
      super.items[4].setClickListener(new ShopMenu.ExitAction());
   }

   public void setListener(ShopMenuListener listener) {
      this.listener = listener;
   }

   @Override
   protected Image[] createItems() {
      // Each array index matches a tab slot. Index 3 has no image and gets no click listener.
      return new Image[]{this.loadImage("function_icon_auction.png", 5), this.loadImage("function_icon_consign.png", 5), this.loadImage("function_icon_redemption.png", 5), null, this.loadImage("function_icon_exit.png", 5)};
   }

   private class ExitAction implements Callback {
      @Override
      public void onAction() {
         ShopMenu.this.listener.onExit();
      }
   }

   private class ConsignAction implements Callback {
      @Override
      public void onAction() {
         ShopMenu.this.listener.onConsign();
      }
   }

   private class AuctionAction implements Callback {
      @Override
      public void onAction() {
         ShopMenu.this.listener.onAuction();
      }
   }

   private class RedemptionAction implements Callback {
      @Override
      public void onAction() {
         ShopMenu.this.listener.onRedemption();
      }
   }
}
