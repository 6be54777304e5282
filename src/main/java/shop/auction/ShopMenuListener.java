/*
 * Callbacks that a ShopMenu fires when its auction, consign, redemption or exit tab is clicked.
 */
package shop.auction;

public interface ShopMenuListener {
   void onAuction();

   void onConsign();

   void onRedemption();

   void onExit();
}
