/*
 * Callback contract for the shop bar's buy, sell and exit actions.
 */
package app.shop;

public interface ShopListener {
   void buy();

   void sell();

   void exit();
}
