package app.shop2;

import app.ui.listener.ViewListener;
import app.shop.ShopListener;
import app.shop.ShopPanel;
import app.ui.dialog.footer.Footer;
import app.loading.LoadingAnimation;
import app.hud.HeaderPanel;
import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import java.io.IOException;
import javax.graphics.Graphics;

/**
 * This hosts the shop's header, the footer menu and one content screen. A loading overlay blocks
 * input until the screen reports ready.
 */
public class ShopFlow extends Component  {

   private ShopStateListener menu;               // The shop menu listener
   private HeaderPanel topBar;                   // The panel at the top of the menu
   private Footer panel;                         // The panel at the bottom of the menu
   private ViewListener currentScreen;           // The active screen
   private LoadingAnimation overlay;             // The modal overlay to show when screen is updating
   private int shopId;                           // The ID of the shop with which transactions are being done
   
   /**
    * Creates a flow to trade at a specific shop.
    * 
    * @param shopId The id of the shop.
    */
   public ShopFlow(int shopId) {
	  // Mode 0 opens the buy tab.
	  this(shopId, 0);
   }
   
   /**
    * Creates a flow to trade at a specific shop.
    * 
    * @param shopId The id of the shop.
    * @param mode The initial tab, 0 to buy and 1 to sell
    */
   public ShopFlow(int shopId, int mode) {
	  this.shopId = shopId;
	  
      // Construct the top navigation bar
      topBar = new HeaderPanel();
      // Construct the menu state listener
      menu = new ShopStateListener();
      // Construct the lower menu
      ShopPanel menuBar = new ShopPanel();
      // Initialize the lower menu
      menuBar.setListener(menu);
      // The footer's tab must match the screen chosen below. Modes other than 0 and 1 leave no
      // screen, and draw() would then fail on the null screen.
      menuBar.select(mode);
      panel = new Footer(menuBar);
      // Set the initial screen
      switch(mode) {
      case 0:
    	  menu.buy();
    	  break;
      case 1:
    	  menu.sell();
    	  break;
      }
      // This is created after the initial screen. The screen's own openOverlay() call has already
      // made one, so this replaces it with a fresh animation.
      overlay = new LoadingAnimation();
   }
   
   /**
    * Called to dispose this component and all its children.
    */
   public void onRemoved() {
	   // Dispose the top navigation bar
	   if(topBar != null)
	      topBar.dispose();
	   // Dispose the lower menu
	   if(panel != null)
	      panel.dispose();
	   // Dispose the content screen
	   if(currentScreen != null)
		   currentScreen.dispose();
   }   
   
   /**
    * Called to prepare this component before it is displayed.
    */
   public void prepare() {
		// Drop the overlay once the screen has finished loading
		if(overlay != null) {
			// isModal() is the screen's "loaded" flag, so the overlay drops once the content has
			// arrived.
			if(currentScreen.isModal()) {
				overlay = null;				
			}
		}
   }
   
   /**
    * Called when the component is pressed.
    * 
    * @param x The x position pressed on.
    * @param y The y position pressed on.
    */
   public void press(int x, int y) {
	  // Ignore presses while the overlay is shown
	  if(overlay == null) {
		  // Check if the point is contained in the menu bar
		  if(panel.isInside(x, y)) {
			  // Notify the menu bar of the press
			  panel.press(x, y);
		  } else {
			  // Notify the current screen of the press
			  currentScreen.press(x, y);
		  }
	  }
   }
   
   /**
    * Draws this component and all its children.
    * 
    * @param g The graphics context
    */
   public void draw(Graphics g) {
	     // Draw the top navigation bar
	     topBar.draw(g);
	     // Position the menu bar
	     panel.place(topBar.getPosX(), topBar.getBottom() - 14, 33);
	     // Draw the menu bar
	     panel.draw(g);
	     // Draw the content screen
	     currentScreen.draw(g);
		   // Draw the overlay if one exists
		   if(overlay != null) {
			 // Show the loader animation
			 overlay.refresh();
			 // Draw the overlay
			 overlay.draw(g);
		   }
   }
   
   /**
    * Called when the component has been released.
    * 
    * @param x The release x location
    * @param y The release y location
    */
   public void release(int x, int y) {
	  // Check if there is an overlay
	   if(overlay == null) {
		 // Notify the content screen of the release
		 currentScreen.release(x, y);
		 // The footer receives release only when no overlay is shown, the same as presses.
		 panel.release(x, y);
	   }
   }

   /**
    * Called when the component has been released and the event has been handled.
    * 
    * @param x The release x location
    * @param y The release y location
    */
   public void onReleased(int x, int y) {
      // Check if there is an overlay
      if(overlay == null) {
        // Notify the content screen of the release
        currentScreen.onReleased(x, y);
      }
   }
   
   /**
    * Opens a load animation.
    */
   public void openOverlay() {
      // Only one overlay exists at a time. Repeat calls keep the running animation.
      if(overlay == null) {
    	 overlay = new LoadingAnimation();
      }
   }  

   /**
    * Returns the associated shop id.
    * 
    * @return The shop id
    */
   public int getShopId() {
      return shopId;
   }

   /**
    * The menu bar listener for displaying the new content screen.
    */
   private class ShopStateListener implements ShopListener {

	  /**
	   * This skips the click sound on the first buy(), which the constructor triggers, so opening
	   * the shop does not play it.
	   */
	  private boolean flag;
	  
      /**
       * Called to show the shop buy screen.
       */
      public void buy() {
         if(!flag) flag = true;
         else 
        	 SoundEffects.playSound((byte) 4, 1);
         
         // Check if the buy screen is not active
         if(!(currentScreen instanceof TradeWindow)) {
        	 try {
	 	         // Request 63 is sent before switching to the buy screen. A send failure is logged
	 	         // and the switch still goes ahead.
	 	         GameMain.screenFont.sendCommand((byte) 63); 
	       } catch (IOException e1) {
	    	   e1.printStackTrace();
	       }
        	// Open overlay
        	openOverlay();
            // Destroy the current screen if a screen has been setup
            if(currentScreen != null) {
               // The old screen is disposed and cleared before the new one is built, so nothing
               // keeps a disposed screen.
               currentScreen.dispose();
               currentScreen = null;
            }
            // Construct the buy screen
               currentScreen = new TradeWindow(ShopFlow.this, topBar.getLeft(), topBar.getTop(), topBar.getWidth(), topBar.getHeight(), 20);
         }
      }

      /**
       * Called to show the shop sell screen.
       */
      public void sell() {
    	// Unlike buy(), this always plays the sound, including when the constructor opens the sell
    	// tab.
    	SoundEffects.playSound((byte) 4, 1);
         // Check if the sell screen is not active
         if(!(currentScreen instanceof ShopScreen)) {
            // Open overlay
            openOverlay();
            // Destroy the current screen if a screen has been setup
            if(currentScreen != null) {
               currentScreen.dispose();
               currentScreen = null;
            }
            // ShopScreen's constructor starts its catalog request right away.
            currentScreen = new ShopScreen(ShopFlow.this, topBar.getLeft(), topBar.getTop(), topBar.getWidth(), topBar.getHeight(), 20);
         }
      }

      /**
       * Called to exit the shop.
       */
      public void exit() {
    	  try {
 	      	 SoundEffects.playSound((byte) 3, 1);
	         // The view is closed before request 63 is sent. A send failure is only logged.
	         GameMain.pushScreen((Component) null);
	      	 GameMain.screenFont.sendCommand((byte) 63);
          } catch (Exception e) {
        	  e.printStackTrace();
          }
      }
   }
}
