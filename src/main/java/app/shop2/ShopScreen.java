package app.shop2;

import app.effects2.TextEffect;
import app.battle6.Fonts;
import app.battle6.SlotPool;
import game.stats.BaseStats;
import app.battle6.TextLabel;
import game.ui.panel.ItemInfoScreen;
import protocol.command.IntCommand1;
import app.ui.listener.IndexedListener;
import app.ui.listener.ViewListener;
import app.ui.ButtonList;
import app.ui.CategoryPanel;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui3.ListItem;
import app.ui.listener3.Clickable;
import app.arena.ItemListPacket;
import game.state.GameState;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.ui.widget.button.themed.TextButton;
import app.digits.DecimalDigits;
import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.game2.GameManager;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Sell-side shop screen. It loads the catalog through a ShopSession and lists items by category.
 * It supports single-item sale through a TradeDialog and batch sale in multi-select mode.
 * selectedItems being non-null is the only marker of multi-select mode.
 */
public class ShopScreen extends Sprite implements ViewListener {

   private ShopFlow flow;                      // The main flow controller
   private Image titleImage;                   // The title image
   private ItemLoader categoryPanel;           // The panel of item categories
   private ItemList itemList;                  // The panel containing all items
   private ScrollHelper scrollHelper;          // The item scroller
   private ButtonList buttonBar;               // The button bar
   private ShopSession session;                // The catalog loading session
   private MultiSelectButton multiSelectButton;// The button toggling the multi-select mode
   private SellButton sellButton;              // The button to launch the sell process
   /**
    * Set once the session's listener reports onClaim() true, and cleared again by resetSession().
    * ShopFlow reads it through isModal() to drop its loading overlay.
    */
   private boolean sellDone;                   // Whether the catalog has been loaded
   private SellPanel sellPanel;                // The sell process display panel
   private SlotPool selectedItems;        // The list of selected items
   private SellResponseHandler sellHandler;

   /**
    * Creates a new shop main screen.
    * 
    * @param flow The control panel
    * @param x The screen x position
    * @param y The screen y position
    * @param width The screen width
    * @param height the screen height
    * @param alignment The alignment
    */
   public ShopScreen(ShopFlow flow, int x, int y, int width, int height, int alignment) {
      // Set the display rectangle
      setRect(x, y, width, height, alignment);
      // Save the control panel reference
      this.flow = flow;
      
      // Construct the title image
      this.titleImage = loadImage("screen_title_shop_larger.png", 5);
      // Construct the category panel
      categoryPanel = new ItemLoader(getLeft(), getTop() + 112, 260, 272, 20);
      // Construct the item list
      itemList = new ItemList(categoryPanel.getRight(), getTop() + 112, 20);
      // Construct the scroller
      scrollHelper = new ScrollHelper(itemList);
      // Construct the catalog loading session
      session = new ShopSession();
      // Construct the button bar
      buttonBar = new ButtonList();
      // The constructor creates sellHandler as a side effect, so it must run before any sale can
      // be started.
      multiSelectButton = new MultiSelectButton();
      // The sell button is not added to the bar here. selectAll() adds it and deselectAll()
      // removes it, so it only shows in multi-select mode.
      sellButton = new SellButton();
      buttonBar.add(multiSelectButton);      
      
      sellPanel = new SellPanel();
   }

   /**
    * Called when a shop session was completed.
    */
   private void refreshSession(ShopSession session) {
      // Pass the loaded catalog to the category panel
      categoryPanel.updateCounts(session.listener);
      // Tell the category panel that session initialization has been completed
      categoryPanel.finish();
   }

   /**
    * Called to check if the catalog has been loaded.
    */
   private void checkSessionReady() {
      // This is polled on every draw until loading completes. Once sellDone is true it stops
      // checking, until resetSession() clears it.
      if (!sellDone && session != null) {
         if (session.listener.onClaim()) {
            sellDone = true;
         }
      }
   }

   /**
    * Called when the component is pressed.
    * 
    * @param x The x location pressed
    * @param y The y location pressed
    */
   public void press(int x, int y) {
      // Check if the point is contained in the scroller
      if (scrollHelper.isInside(x, y)) {
         // Tell the scroller
         scrollHelper.press(x, y);
      } else {
         // Check if the point is contained in the category panel
         if (categoryPanel.isInside(x, y)) {
            // Tell the category panel
            categoryPanel.press(x, y);
         } else {
            // Check if the point is contained in the item list
            if (itemList.isInside(x, y)) {
               // Tell the item list
               itemList.press(x, y);
            } else {
               // Check if the point is contained in the button bar
               if (buttonBar.isInside(x, y)) {
                  // Tell the button bar
                  buttonBar.press(x, y);
               }
            }
         }
      }
   }

   /**
    * Draws this component
    * 
    * @param g The graphics context
    */
   public void draw(Graphics g) {
      // Draw the title image
      g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
      // Place the button bar
      buttonBar.place(getRight() - 16, getTop() + 96, 40);
      // Draw the button bar
      buttonBar.draw(g);
      // Draw the category panel
      categoryPanel.draw(g);
      // Draw the item list
      itemList.draw(g);
      // Set the position of the scroller
      scrollHelper.place(categoryPanel.getPosX() - 8, categoryPanel.getBottom() + 8, 17);
      // Draw the scroller
      scrollHelper.draw(g);
      // Check if the session has been completed
      checkSessionReady();
   }

   /**
    * Called when the component is released.
    * 
    * @param x The x location
    * @param y The y location
    */
   public void release(int x, int y) {
      // Tell the scroller
      scrollHelper.release(x, y);
      // Tell the category panel
      categoryPanel.release(x, y);
      // Tell the item list
      itemList.release(x, y);
      // The button bar gets release() but not onReleased(). It only takes part in the first phase.
      buttonBar.release(x, y);
   }

   /**
    * Called when the component has been released, complete with handling of events.
    * 
    * @param x The x location
    * @param y The y location
    */
   public void onReleased(int x, int y) {
      // Tell the scroller
      scrollHelper.onReleased(x, y);
      // Tell the category panel
      categoryPanel.onReleased(x, y);
      // Tell the item list
      itemList.onReleased(x, y);
   }

   /**
    * Returns whether the catalog of this screen has been loaded.
    * 
    * @return Whether loading is done
    */
   public boolean isModal() {
      // This returns the load state rather than a modality flag. ShopFlow.prepare() removes its
      // overlay once this turns true.
      return sellDone;
   }

   /**
    * Called when this component has been detached from the screen.
    */
   protected void onDetach() {
      // Each check guards against a detach before or during construction, when the field may still
      // be null.
      if (categoryPanel != null) {
         categoryPanel.dispose();
      }

      if (itemList != null) {
         itemList.dispose();
      }

      if (buttonBar != null) {
         buttonBar.dispose();
      }
   }

   /**
    * Clears any transient session data.
    */
   public void resetSession() {
      // This runs after a successful sale. It reopens the flow's overlay and requests a fresh
      // catalog. The overlay stays up until the new session reports loaded and isModal() becomes
      // true again.
      sellDone = false;
      flow.openOverlay();
      session = new ShopSession();
   }

   /**
    * Requests the shop catalog from the server.
    */
   private class ShopSession {

      /**
       * The listener is registered with the connection in the constructor. Replacing the session
       * builds a new listener, and nothing here removes the old one.
       */
      public CatalogListener listener = new CatalogListener();

      /**
       * This registers the handler before sending request 41, so a fast reply cannot arrive with
       * no handler in place.
       */
      public ShopSession() {
         GameMain.screenFont.registerHandler(listener);
         try {
            GameMain.screenFont.sendCommand((byte) 41);
         } catch (Exception e1) {
            // A send failure is only logged. sellDone then never becomes true, and the flow
            // overlay stays up.
            e1.printStackTrace();
         }
      }

      /**
       * Refreshes the screen once the catalog has arrived.
       */
      private class CatalogListener extends ItemListPacket {
         protected void getRight() {
            // This passes the owning session, whose listener supplies the per-category counts.
            refreshSession(ShopSession.this);
         }
      }
   }

   /**
    * The category panel that fills the item list for the selected category.
    */
   private class ItemLoader extends CategoryPanel {

      /**
       * Creates a new item filter pane.
       * 
       * @param x The panel x location
       * @param y The panel y location
       * @param width The panel width
       * @param height the panel height
       * @param alignment The alignment
       */
      public ItemLoader(int x, int y, int width, int height, int alignment) {
         // The alignment is passed straight to CategoryPanel.
         super(x, y, width, height, alignment);
      }

      /**
       * Called when a category is selected.
       * 
       * @param button The selected button
       */
      public void onCategorySelected(LabelButton button) {
    	// Deselect all items when changing category
         if(multiSelectButton != null)
         	multiSelectButton.deselectAll();
    	  
    	 // Move back to the first item when the list has content
       	 if(!itemList.isEmpty())
       		 itemList.getFirstItem();
    	  		    	  
    	 // The list is emptied before the new category is fetched. If the lookup throws, the list
    	 // stays empty instead of showing the previous category.
    	 itemList.clearItems();
         // Retrieve the list of items in the category
         Vector items = session.listener.onIndexChanged(setRightPanel(button));
         // Initialize an aggregation vector
         Vector resolvedItems = new Vector();
         // Loop through each item data
         for (int i = 0; i < items.size(); i++) {
            // Cast the item data
            BaseStats baseStats = (BaseStats)items.elementAt(i);
            // Construct the list item
            ItemEntry listItem = new ItemEntry();
            // Update the card
            listItem.setItem(baseStats);
            // Add the list item to the aggregation vector
            resolvedItems.addElement(listItem);
         }

         // Add the aggregation vector to the item list
         itemList.setItems(resolvedItems);
      }
   }

   /**
    * The item card for a list item.
    */
   private class ItemEntry extends ListItem implements Clickable {

      /**
       * The card handles selection, highlight and the bound item. This entry mostly delegates to
       * it.
       */
      private LevelCard itemIcon; 
      private PriceLabel priceLabel; 

      /**
       * Creates a new item card.
       */
      public ItemEntry() {
    	 // Both children must exist before setRect, because the height is card height + 8 px gap +
    	 // label height. For example, a 96 px card and a 24 px label give a height of 128.
    	 itemIcon = new LevelCard();
    	 priceLabel = new PriceLabel();
         // Set the item rectangle
         setRect(posX, posY, itemIcon.getWidth(), 8 + itemIcon.getHeight() + priceLabel.getHeight(), alignment);
      }

      /**
       * Called to prepare the card for drawing.
       */
      public void open() {
         // Load the picture
         itemIcon.open();
      }

      /**
       * Sets the item to display.
       * 
       * @param item The item to display
       */
      public void setItem(BaseStats item) {
    	 itemIcon.bind(item);
    	 // The price shown is getMaxSp() * getMaxExp() in int arithmetic. For example, 25 × 4
    	 // shows 100. Large products overflow silently.
    	 priceLabel.setPrice(item.getMaxSp() * item.getMaxExp());
      }

      /**
       * Draws this component.
       * 
       * @param g The graphics context
       */
      public void draw(Graphics g) {
    	 // The label sits 8 px under the card, matching the gap reserved in the constructor's
    	 // height.
    	 itemIcon.place(getPosX(), getTop(), 17);
    	 itemIcon.draw(g);
    	 priceLabel.place(itemIcon.getPosX(), itemIcon.getBottom() + 8, 17);
    	 priceLabel.draw(g);
      }

      /**
       * Called when the item was selected.
       * 
       * @param selected Whether the item was selected
       */
      public void setEnabled(boolean selected) {
    	 itemIcon.setEnabled(selected);
      }

      /**
       * Forwards the claim to the card.
       */
      public void close() {
    	 itemIcon.close();
      }

      /**
       * Called when the item was candidated for a press.
       * 
       * @param candidate Whether the item was candidated
       */
      public void setHighlighted(boolean candidate) {
    	 super.setHighlighted(candidate);
    	 itemIcon.setHighlighted(candidate);
      }

      /**
       * Returns whether the item is currently selected.
       * 
       * @return Whether the item is selected
       */
      public boolean isReady() {
         // This reports the card's selected state. drawBackground uses it to toggle selection.
         return itemIcon.isReady();
      }

      /**
       * Returns the item associated with this component.
       * 
       * @return The item
       */
      public BaseStats getSelectedItem() {
         // This returns the BaseStats bound in setItem(). It is used for the dialog and the sell
         // payload.
         return itemIcon.getSelectedItem();
      }

      /**
       * Called when this component has been detached from the screen.
       */
      protected void onDetach() {
         if (itemIcon != null) {
             itemIcon.dispose();
          }
          if (priceLabel != null) {
        	 priceLabel.dispose();
          }
      }
      
      /**
       * Returns whether this item is within the screen view.
       * 
       * @return The item visibility
       */
      public boolean isEnabled() {
        return itemIcon.isEnabled();
      }
    
      /**
       * Shows the price of an item next to a money icon.
       */
      private class PriceLabel extends Sprite {
    	  
    	  private Image priceIcon;
    	  private DecimalDigits price;
    	  
    	  public PriceLabel() {
    		  priceIcon = loadImage("icon_money.png", 6);
    		  // Set the display rectangle
    		  setRect(posX, posY, 0, 24, alignment);
    	  }
    	  
    	  /**
    	   * This rebuilds the digits for each call. Width = 4 px gap + icon width + digit width,
    	   * and the height stays 24.
    	   */
    	  public void setPrice(int value) {
    		  price = new DecimalDigits(String.valueOf(value));
    		  // The width is recomputed so that draw() can right-align the digits against
    		  // getRight().
    		  setRect(posX, posY, 4 + priceIcon.getWidth() + price.getWidth(), getHeight(), alignment);
    	  }

		/**
		 * Draws the component.
		 */
		public void draw(Graphics g) {
			// Nothing is drawn until setPrice() has been called.
			if(price != null) {
				g.drawImageAligned(priceIcon, getLeft(), getPosY(), 6);
				price.place(getRight(), getPosY(), 10);
				price.draw(g);
			}
		}
		
		/**
		 * Called when the component has been detached from the screen.
		 */
		protected void onDetach() {
			if(price != null) {
				price.dispose();
			}
		}
      }

   }

   /**
    * The list of currently visible items.
    */
   public class ItemList extends PagedList {

      /**
       * Creates an item list.
       * 
       * @param x The display anchor x position
       * @param y The display anchor y position
       * @param alignment The alignment
       */
      public ItemList(int x, int y, int alignment) {
         // The list area is a fixed 680×328 px.
         super(x, y, 680, 328, alignment);
      }

      /**
       * Called when a card has been pressed.
       * 
       * @param card The pressed card.
       */
      protected void drawBackground(Clickable card) {	  
    	 // In multi-select mode a press toggles the card's selection and refreshes the sell count.
    	 // Otherwise it opens a single-item trade dialog.
    	 if(selectedItems != null) {
	         if(card.isReady()) 
	        	 selectedItems.deselect(card);
	         else 
	        	 selectedItems.select(card); 
	         sellButton.setCount(selectedItems.getSelected().size());
    	 } else {
	         // Price mode 1 is passed to the dialog. The item's getMp() value is what BuyAction
	         // sends as the item id.
	         TradeDialog itemDialog = new TradeDialog(card.getSelectedItem(), ShopScreen.this.getPosX(), ShopScreen.this.getPosY(), 368, 3);
	         itemDialog.setPriceMode((byte) 1);
	         itemDialog.setListener(new BuyAction(card.getSelectedItem().getMp()));
	         GameMain.pushScreen(itemDialog);
    	 }
      }

      /**
       * Returns the number of items in a single page.
       * 
       * @return The page size
       */
      protected int getPageSize() {
    	  // A page holds 14 items. ScrollHelper's index and total are measured in pages of this
    	  // size.
    	  return 14;
      }
   }

   /**
    * The flow controller for displaying scrolling arrows to the item list.
    */
   private class ScrollHelper extends Stepper {

      private PagedList target;

      /**
       * Creates a new scroller helper for the specified item list.
       * 
       * @param target The list to scroll
       */
      public ScrollHelper(PagedList target) {
         // Call the super constructor
         super(200);
         // Save the reference
         this.target = target;
      }

      /**
       * Called to move back one page.
       */
      protected void onDecrement() {
         if (target != null) {
            target.previousPage();
         }
      }

      /**
       * Called to move forward one page.
       */
      protected void onIncrement() {
         if (target != null) {
            target.nextPage();
         }
      }

      /**
       * Returns the current index.
       * 
       * @return The current index
       */
      protected int getCurrentIndex() {
         // With no target, this reports page 0 of 1, so the stepper never offers movement.
         return target == null ? 0 : target.getPageIndex();
      }

      /**
       * Returns the index max.
       * 
       * @return The index total
       */
      protected int getTotal() {
         return target == null ? 1 : target.getPageCount();
      }

   }

   /**
    * Sends the sale of a single item once its quantity has been chosen.
    */
   private class BuyAction implements IndexedListener{

	  /**
	   * Despite the class name, this sends request 62, the same command the batch sale uses.
	   */
	  private int itemId;
	  
	  public BuyAction(int itemId) {
		   this.itemId = itemId;
	  }
	  
      /**
       * Called when the trade dialog has a quantity.
       * 
       * @param index The chosen quantity
       */
      public void onIndexChanged(int index) {	 
         // Loading is shown before the handler is registered. The handler hides it on any reply.
         try {
        	Fonts.showWaitScreen();
        	GameMain.screenFont.registerHandler(new BuyResponseHandler());
        	ByteArrayOutputStream d = new ByteArrayOutputStream();
            ExtendedDataOutput o = new ExtendedDataOutput(d);
            // The payload is shop id (int), item id (int), then quantity as one byte. Quantities
            // above 127 do not fit a signed byte.
            o.writeInt(flow.getShopId());
            o.writeInt(itemId);
            // The index from the dialog is sent as the quantity.
            o.writeByte(index);
            byte[] b = d.toByteArray();
            d.close();
            o.close();
         	GameMain.screenFont.sendCommandWithData((byte)62, b);
         } catch (Exception e1) {
            e1.printStackTrace();
         }
      }

      /**
       * Called to show the details of the traded item.
       */
	public void onItemChanged(BaseStats item) {
		GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(item.getMp())));
	}
	
	/**
	 * Handles the response of a sell call.
	 */
	private class BuyResponseHandler implements MessageHandler {
		
		/**
		 * Returns the associated command.
		 * 
		 * @return The associated command id
		 */
		public String prepare() {
			// The key must match the command byte 62 used by sendData. removeHandler uses it to
			// unregister.
			return String.valueOf(62);
		}
		
		/**
		 * Handles a shop response.
		 * 
		 * @param d The response data stream
		 */
		public void handle(ByteArrayInputStream d) {
			Fonts.hideWaitScreen(); 	  	
	        try {
	        	ExtendedDataInput i = new ExtendedDataInput(d);
	        	// The first byte is the status. Codes outside 0–5 fall through with no message.
	        	switch(i.readByte()) { 
	        		case 0: // Sale succeeded
	        			SoundEffects.playSound((byte) 16, 1);
	        			// Reset the session
	        			resetSession();
	        			GameState.sync();
	        			break;
	        		case 1: // Sale failed
	        			Fonts.broadcastMessage("出售失败", 2);
	        			break;
	        		case 2:	// Invalid shop key
	        			Fonts.broadcastMessage("商店键值错误", 1);
	        			break;
	        		case 3: // Too far away
	        			Fonts.broadcastMessage("距离太远", 1);
	        			break;
	        		case 4: // Shop does not buy items
	        			Fonts.broadcastMessage("该店不收购物品", 2);
	        			break;
	        		case 5: // Invalid item key
	        			Fonts.broadcastMessage("道具键值错误", 1);
	        			break;
	        	}
	        	i.close();
	        } catch (Exception e) { 
	        	e.printStackTrace();
	        } 
            // This runs after every reply, including parse failures, so each sale leaves no
            // handler behind. It shares key 62 with sellHandler and may also remove that handler
            // if multi-select is active.
            GameMain.screenFont.unregisterHandler(prepare());
		}
		
	}

   }
   
   /**
    * The button that sells all selected items.
    */
   private class SellButton extends TextButton {
	   
	   /**
	    * Creates an option button.
	    */
	   public SellButton() {
	      setText("出售");
	   }

	   /**
	    * Sets the number of selected items.
	    * @param count The number of selected items
	    */
	   public void setCount(int count) {
		  // A zero or negative count restores the plain label without flashing.
		  if(count <= 0) {
			  setText("出售");
			  return;
		  }
		  startFlash();
	      setText("出售(" + count + ")");
	   }
	
	   /**
	    * Called when the option button has been clicked.
	    */
	   public void onClaim() {
	      SoundEffects.playSound((byte) 4, 1);
	      // sellHandler is set by MultiSelectButton's constructor, and selectedItems is only
	      // non-null in multi-select mode. An empty selection opens nothing.
	      if(sellHandler != null && selectedItems != null) {
	         Vector items = selectedItems.getSelected();
	         if(items.size() > 0) {
	        	 // The panel is shown before items are set. prepare() does nothing until items is
	        	 // non-null.
	        	 GameMain.pushScreen(sellPanel);
	        	 sellPanel.setItems(items);
	         }
	      }
	   }
   }
   
   /**
    * A sales transaction panel for selling multiple items at once.
    */
   private class SellPanel extends Component {
	   
	   /**
	    * This guards prepare() so the send thread starts only once per batch, until reset() clears
	    * it.
	    */
	   private boolean sending;
	   private Vector items;
	   private ImageLayer frameImage = new ImageLayer(ShopScreen.this.loadImage("frame2.png", 36));
       private TextEffect titleText = new TextEffect(Fonts.fontSize20, "物品出售中…", 0xFFFFFF);

	  /**
	   * Creates the sell panel.
	   */
	  public SellPanel() {
		titleText.start();
	  }
	   
	  /**
	   * Called when the component is about to be drawn.
	   */
	  public void prepare() {
		 // prepare() is called per frame. The flag makes only the first call after setItems()
		 // start sending.
		 if(!sending && items != null) {
			sending = true;
			new Thread() {
				
				/**
				 * Sends one sell request per item.
				 */
				public void run() {
					Vector batch = items;
					try {
						// The expected reply count is set before any request goes out, so early
						// replies count down correctly.
						sellHandler.setRemaining(batch.size());
					} catch(Exception e) {
						e.printStackTrace();
				        GameManager.reportError(e);
					}
					for(int i = 0; i < batch.size(); i++) {
						Clickable card = (Clickable)batch.elementAt(i);
				        try {
				            ByteArrayOutputStream d = new ByteArrayOutputStream();
				            ExtendedDataOutput o = new ExtendedDataOutput(d);
				            o.writeInt(flow.getShopId());
				            // For each item the payload is shop id, item id (getMp()), and
				            // quantity as getMaxExp() cast to a byte.
				            o.writeInt(card.getSelectedItem().getMp());
				            o.writeByte(card.getSelectedItem().getMaxExp());
				            byte[] b = d.toByteArray();
				            d.close();
				            o.close();
				        	GameMain.screenFont.sendCommandWithData((byte) 62, b);
				         } catch (Exception e1) {
				            e1.printStackTrace();
				            GameManager.reportError(e1);
				         }		
					}
				}
				
			}.start();
		 }
	  }
	  
	  /**
	   * Sets the display items.
	   * 
	   * @param items The items
	   */
	  public void setItems(Vector items) {
		 this.items = items;
	  }

	  /**
	   * Draws the component.
	   * 
	   * @param g The graphics context
	   */
      public void draw(Graphics g) {
    	  frameImage.place(ShopScreen.this.getPosX(), ShopScreen.this.getPosY(), 3);
    	  frameImage.draw(g);
    	  titleText.place(frameImage.getPosX(), frameImage.getPosY(), 3);
    	  titleText.draw(g);
      }
      
      /**
       * Resets the panel for reuse.
       */
      public void reset() {
    	 // After reset() the next setItems() and prepare() start a new batch.
    	 items = null;
    	 sending = false;
      }
	   
   }
   
   /**
    * The sale process response handler.
    */
   private class SellResponseHandler implements MessageHandler {

	   public String prepare() {
		   return String.valueOf(62);
	   }

	   /**
	    * This counts the success replies still outstanding. Only the one that brings it to 0
	    * triggers the completion steps.
	    */
	   private int remaining;
	   
	   /**
	    * Sets the number of items to wait for before the last one is processed
	    * from the server.
	    * 
	    * @param waitfor The number of pending items
	    */
	   public void setRemaining(int waitfor) {
		   this.remaining = waitfor;
	   }
	   
	   /**
	    * Handles a shop response message.
	    * 
	    * @param d The data stream
	    */
	    public void handle(ByteArrayInputStream d) {
	        try {
	            ExtendedDataInput i = new ExtendedDataInput(d);
	            switch(i.readByte()) {
	            	case 0: // Sale succeeded
	            		remaining--;
	            		// Intermediate successes only decrement the counter.
	            		if(remaining > 0)
	            			break;
	            		// On the final success the panel is closed and reset, the session reloaded
	            		// and the selection cleared. deselectAll() also unregisters this handler.
	            		SoundEffects.playSound((byte) 16, 1);
	            		Fonts.broadcastMessage("出售成功", 2);
	            		resetSession();
	            		GameState.sync();
	            		multiSelectButton.deselectAll();
	            		GameMain.removeScreen(sellPanel);
	            		sellPanel.reset();
	            		break;
	            	case 1: // Sale failed
	            		Fonts.broadcastMessage("出售失败", 2);
	            		multiSelectButton.deselectAll();
	            		GameMain.removeScreen(sellPanel);
	            		sellPanel.reset();
	            		break;
	            	case 2:	// Invalid shop key
	            		Fonts.broadcastMessage("商店键值错误", 1);
	            		multiSelectButton.deselectAll();
	            		GameMain.removeScreen(sellPanel);
	            		sellPanel.reset();
	            		break;
	            	case 3: // Too far away
	            		Fonts.broadcastMessage("距离太远", 1);
	            		multiSelectButton.deselectAll();
	            		GameMain.removeScreen(sellPanel);
	            		sellPanel.reset();
	            		break;
	            	case 4: // Shop does not buy items
	            		// Code 4 applies to the whole shop. The counter is zeroed and the handler
	            		// removed, so later replies from this batch are not handled.
	            		remaining = 0;
	            		Fonts.broadcastMessage("该店不收购物品", 2);
	            		multiSelectButton.deselectAll();
	            		GameMain.screenFont.unregisterHandler(prepare());
	            		Fonts.hideWaitScreen();
	            		GameMain.removeScreen(sellPanel);
	            		sellPanel.reset();
	            		break;
	            	case 5: // Invalid item key
	            		Fonts.broadcastMessage("道具键值错误", 1);
	            		multiSelectButton.deselectAll();
	            		GameMain.removeScreen(sellPanel);
	            		sellPanel.reset();
	            		break;
	            }
	            i.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	            Fonts.hideWaitScreen();
	            multiSelectButton.deselectAll();
	            GameMain.removeScreen(sellPanel);
	            sellPanel.reset();
	        }
	    }

   }
   
   /**
    * The button for enabling and disabling multi-select.
    */
   private class MultiSelectButton extends TextButton  {
	  
	   /**
	    * Creates an option button.
	    */
	   public MultiSelectButton() {
	      // Without a selection the label reads "多选", otherwise the cancel label. sellHandler is
	      // created here.
	      setText(selectedItems == null ? "多选" : "单选");
	      sellHandler = new SellResponseHandler();
	   }

	   /**
	    * Called when the option button has been clicked.
	    */
	   public void onClaim() {
	      SoundEffects.playSound((byte) 4, 1);
	      if(selectedItems == null)
	    	  selectAll();
	      else 
	    	  deselectAll();
	   }
	   
	   /**
	    * Turns on multi-select mode.
	    */
	   public void selectAll() {
		  // Guarded so a repeat call does not register the handler twice or re-add the button.
		  if(selectedItems == null) {
			 selectedItems = new SlotPool();
			 // Only items currently in the list are registered. Switching category calls
			 // deselectAll() first.
			 for(int i = 0; i < itemList.getItemCount(); i++) {
				selectedItems.add((Clickable)itemList.getItem(i));
			 }
	         setText("取消多选");
	         buttonBar.add(sellButton);									 
	         GameMain.screenFont.registerHandler(sellHandler);
		  }
	   }
	   
	   /**
	    * Turns off multi-select mode and deselects all items.
	    */
	   public void deselectAll() {
		  if(selectedItems != null) {
			 setText("多选");	
			 // The count is reset before the button is hidden, so its label is plain when it is
			 // shown again.
			 sellButton.setCount(0);
	         buttonBar.remove(sellButton);			   
			 for(int i = 0; i < itemList.getItemCount(); i++) {
				selectedItems.remove((Clickable)itemList.getItem(i));
			 }
			 selectedItems = null;
			 GameMain.screenFont.unregisterHandler(sellHandler.prepare());
		  }
	   }
   }
}
