/*
 * Hosts the shop screen: a header background, a footer tab bar built from a ShopMenu, one content
 * panel at a time and a loading overlay. Tab clicks reach the inner MenuHandler, which swaps
 * currentPanel for an auction, consign or redemption page sized to the header and re-arms the
 * overlay through refresh(). While the overlay exists, all input is dropped, and prepare() clears
 * it once the current panel reports isModal(). Exit removes the screen from GameMain and then
 * disposes the header, footer and panel.
 */
package app.consign;

import app.loading.LoadingAnimation;
import shop.auction.ShopMenu;
import shop.auction.ShopMenuListener;
import app.ui.dialog.footer.Footer;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.hud.HeaderPanel;
import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.Component;
import javax.graphics.Graphics;

public class MainScreen extends Component implements Refreshable {
   /**
    * The single content page drawn over the header. Switching to a different page type disposes it
    * before the new one is built.
    */
   private ViewListener currentPanel;
   private int state;
   private HeaderPanel background;
   private MainScreen.MenuHandler listener;
   private Footer menu;
   /**
    * Non-null means loading: press, release and onReleased are ignored and draw paints it on top.
    * prepare() clears it and refresh() recreates it.
    */
   private LoadingAnimation overlay;

   public MainScreen() {
      this(0);
   }

   public MainScreen(int defaultTab) {
      this.background = new HeaderPanel();
      this.listener = new MainScreen.MenuHandler();
      ShopMenu shopMenu = new ShopMenu();
      this.menu = new Footer(shopMenu);
      shopMenu.setListener(this.listener);
      shopMenu.select(defaultTab);
      // This constructor builds a panel only for tab 0, through onAuction. That call also uses up
      // the handler's first-visit flag, so no click sound plays at start-up.
      switch(defaultTab) {
      case 0:
         this.listener.onAuction();
         break;
      default:
         break;
      }

      // Replaces any overlay that onAuction's refresh() has just made, so the screen starts in the
      // loading state whatever defaultTab was.
      this.overlay = new LoadingAnimation();
   }

   /**
    * Disposes and nulls the header, footer and panel, in that order. It runs from onExit after the
    * screen has been removed, so this screen must not be drawn or fed input afterwards.
    */
   private void releaseResources() {
      if(this.background != null) {
         this.background.dispose();
         this.background = null;
      }

      if(this.menu != null) {
         this.menu.dispose();
         this.menu = null;
      }

      if(this.currentPanel != null) {
         this.currentPanel.dispose();
         this.currentPanel = null;
      }

   }

   @Override
   public void onRemoved() {
      // Sends the same two command values the tab handlers send before a page swap, then drops the
      // handler registered under the key "199".
      try {
         GameMain.screenFont.sendCommandWithValue((byte)-60, (byte)0);
         GameMain.screenFont.sendCommandWithValue((byte)33, (byte)2);
      } catch (Exception e) {
         e.printStackTrace();
      }

      GameMain.screenFont.unregisterHandler(String.valueOf(199));
   }

   @Override
   public void prepare() {
      // The overlay is dropped only once the panel reports isModal(); every earlier prepare leaves
      // it in place.
      if(this.overlay != null && this.currentPanel.isModal()) {
         this.overlay = null;
      }

   }

   @Override
   public void press(int x, int y) {
      if(this.overlay == null) {
         // A press goes to the footer when it lands inside it, otherwise to the panel, never to
         // both.
         if(this.menu.isInside(x, y)) {
            this.menu.press(x, y);
         } else {
            this.currentPanel.press(x, y);
         }
      }

   }

   @Override
   public void draw(Graphics g) {
      this.background.draw(g);
      // The footer is re-anchored on every frame 14 pixels above the header's bottom edge, so it
      // follows the header wherever it is placed.
      this.menu.place(this.background.getPosX(), this.background.getBottom() - 14, 33);
      this.menu.draw(g);
      // Drawing order sets the layering: header, footer, panel, then the overlay on top.
      this.currentPanel.draw(g);
      if(this.overlay != null) {
         this.overlay.refresh();
         this.overlay.draw(g);
      }

   }

   @Override
   public void release(int x, int y) {
      if(this.overlay == null) {
         // Unlike press, a release goes to both the panel and the footer, whatever its position.
         this.currentPanel.release(x, y);
         this.menu.release(x, y);
      }

   }

   @Override
   public void onReleased(int x, int y) {
      if(this.overlay == null) {
         this.currentPanel.onReleased(x, y);
      }

   }

   @Override
   public void refresh() {
      // Re-arms loading. An overlay that already exists is kept, not restarted.
      if(this.overlay == null) {
         this.overlay = new LoadingAnimation();
      }

   }

   @Override
   public int getCount() {
      return this.state;
   }

   private class MenuHandler implements ShopMenuListener {
      /**
       * Shared by all three tab handlers. The first call to any of them is silent, and every later
       * call plays sound 4, even when that tab's page is already open.
       */
      private boolean visited;

      @Override
      public void onAuction() {
         if(!this.visited) {
            this.visited = true;
         } else {
            SoundEffects.playSound((byte)4, 1);
         }

         // Choosing the tab whose page is already shown does nothing beyond the sound.
         if(!(MainScreen.this.currentPanel instanceof AuctionPage)) {
            try {
               GameMain.screenFont.sendCommandWithValue((byte)-60, (byte)0);
               GameMain.screenFont.sendCommandWithValue((byte)33, (byte)2);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The overlay is raised before the swap, so input stays blocked until the new page
            // reports isModal().
            MainScreen.this.refresh();
            if(MainScreen.this.currentPanel != null) {
               MainScreen.this.currentPanel.dispose();
               MainScreen.this.currentPanel = null;
            }

            // Every page gets the header's left, top, width and height, so all three pages share
            // one frame.
            MainScreen.this.currentPanel = new AuctionPage(MainScreen.this, MainScreen.this.background.getLeft(), MainScreen.this.background.getTop(), MainScreen.this.background.getWidth(), MainScreen.this.background.getHeight(), 20);
         }

      }

      @Override
      public void onConsign() {
         if(!this.visited) {
            this.visited = true;
         } else {
            SoundEffects.playSound((byte)4, 1);
         }

         // Same swap sequence as onAuction, but for the consign page.
         if(!(MainScreen.this.currentPanel instanceof ConsignWindow)) {
            try {
               GameMain.screenFont.sendCommandWithValue((byte)-60, (byte)0);
               GameMain.screenFont.sendCommandWithValue((byte)33, (byte)2);
            } catch (Exception e) {
               e.printStackTrace();
            }

            MainScreen.this.refresh();
            if(MainScreen.this.currentPanel != null) {
               MainScreen.this.currentPanel.dispose();
               MainScreen.this.currentPanel = null;
            }

            MainScreen.this.currentPanel = new ConsignWindow(MainScreen.this, MainScreen.this.background.getLeft(), MainScreen.this.background.getTop(), MainScreen.this.background.getWidth(), MainScreen.this.background.getHeight(), 20);
         }

      }

      @Override
      public void onRedemption() {
         if(!this.visited) {
            this.visited = true;
         } else {
            SoundEffects.playSound((byte)4, 1);
         }

         // Same swap sequence as onAuction, but for the redemption page.
         if(!(MainScreen.this.currentPanel instanceof RedeemScreen)) {
            try {
               GameMain.screenFont.sendCommandWithValue((byte)-60, (byte)0);
               GameMain.screenFont.sendCommandWithValue((byte)33, (byte)2);
            } catch (Exception e) {
               e.printStackTrace();
            }

            MainScreen.this.refresh();
            if(MainScreen.this.currentPanel != null) {
               MainScreen.this.currentPanel.dispose();
               MainScreen.this.currentPanel = null;
            }

            MainScreen.this.currentPanel = new RedeemScreen(MainScreen.this, MainScreen.this.background.getLeft(), MainScreen.this.background.getTop(), MainScreen.this.background.getWidth(), MainScreen.this.background.getHeight(), 20);
         }

      }

      @Override
      public void onExit() {
         // The screen is removed from GameMain before its parts are disposed. An exception in any
         // step is printed, and the steps after it are skipped.
         try {
            SoundEffects.playSound((byte)3, 1);
            GameMain.removeScreen(MainScreen.this);
            MainScreen.this.releaseResources();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
