/*
 * Runs a ticket lottery board: sixteen prize slots laid around the edge of a 3 by 7 grid, filled
 * from replies to server message 84 and played either one ticket at a time or in batches. Requests
 * go out through sendCommandWithValue or PacketBuilder with a sub-command, and PacketHandler
 * parses each reply by that sub-command. It writes shared fields such as items, prizes,
 * resultsReady and the ticket counter, which the screen and its dialogs read on later frames. A
 * single draw starts RollAnimation, which walks currentSlot around the ring to the slot the server
 * chose and, on a grass slot, asks for another draw once the board reloads. A batch goes through
 * LotteryDialog, DrawingDialog and ResultDialog in that order, each swapping itself for the next.
 */
package game.lottery;

import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.character.dialog.TitledPanel;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.digits.MultiplierDigits;
import app.digits.NumberLabelC;
import app.digits.NumberLabelF;
import app.digits.NumberLabelJ;
import app.digits.NumberLabelK;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.level.Level4Badge;
import app.proto.NameplateSprite;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.PanelFrame;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.Pager;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.ui.widget.button.ButtonBase;
import game.effect.BlockFlashEffect;
import app.effects2.TextEffect;
import app.ui3.ListItem;
import game.state.GameState;
import game.stats.BaseStats;
import game.ui.panel2.LuckyDrawWindow;
import game.ui.panel2.ShopDialog;
import app.data2.ColorUtil;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import ui.panel.AnimationList;

import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.util.Vector;

public class LotteryScreen extends Sprite{

	/**
	 * The running spin animation, or null when none is on screen; showPrize reuses a live one
	 * through reset, RollResultDialog.finish clears it, and refreshCells chains a further draw
	 * only while it is non-null.
	 */
	private RollAnimation roller;
	/**
	 * False until the first reply 9 has filled the board; draw hides the draw button, counter and
	 * highlight until then.
	 */
	private boolean ready;
	/**
	 * Window that DrawButton disables while a batch count is being chosen and that Cancel, the
	 * bag-full path and ResultDialog enable again; every use checks it for null.
	 */
	private LuckyDrawWindow callback;
	private int costPerDraw;
	/**
	 * Ticket count from the latest reply 9; refreshCells copies it into ticketCounter, whose value
	 * is the one the buttons check.
	 */
	private int ticketCount;
	/**
	 * Set by the handler once a batch reply is parsed; DrawingDialog polls it each frame and
	 * resets it, together with prizes, before each request.
	 */
	private boolean resultsReady;
	/**
	 * Result cells of the current batch, replaced with a new Vector by each DrawingDialog so
	 * results of an earlier batch never mix in.
	 */
	private Vector prizes;
	// Board slot index for each grid cell; -1 marks the empty centre.
	private final byte[][] slotLayout = {
			{15, 0, 1, 2, 3, 4, 5},
			{14, -1, -1, -1, -1, -1, 6},
			{13, 12, 11, 10, 9, 8, 7}
	};
	/**
	 * Each cell is 70 by 70, so the 3 by 7 layout gives a board 490 wide and 210 high.
	 */
	private final byte cellWidth = 70;
	private final byte cellHeight = 70;
	/**
	 * Slot where the highlight rests; it starts at 14, the middle of the left column, and
	 * RollAnimation moves it, so each roll starts where the last one stopped.
	 */
	private int currentSlot = 14;
	/**
	 * Only compared against -1; setPendingSlot stores the landing slot of a grass roll here.
	 */
	private int pendingSlot = -1;
	private ItemPanel panel;
	/**
	 * Board sprites in slot order, cleared by reloadItems and refilled by reply 9; the same
	 * objects are handed to the grid cells as occupants.
	 */
	private Vector items;
	private GridCell[] cells;
	private DrawButton drawButton;
	private TicketCounter ticketCounter;
	private BlockFlashEffect highlight;
	private FreeDrawButton freeButton;
	private BuyButton buyButton;
    
	public LotteryScreen(ItemPanel panel)
	{
		this.panel            = panel;
		this.items            = new Vector();
		// Places the board 96 below the panel top, 7 * 70 = 490 wide and 3 * 70 = 210 high.
		this.setRect(panel.getPosX(), panel.getTop() + 96, this.slotLayout[0].length * this.cellWidth, this.slotLayout.length * this.cellHeight, 17);
		// Centre of every grid cell, the unused middle ones included: for row 1, column 2 that is
		// left + 35 + 140 and top + 35 + 70.
		int[][][] cellPositions = new int[this.slotLayout.length][this.slotLayout[0].length][];
		for(int i = 0; i < this.slotLayout.length; i ++)
		{
			for(int j = 0; j < this.slotLayout[i].length; j ++)
			{
				cellPositions[i][j] = new int[]{
					this.getLeft() + this.cellWidth / 2 + (j * this.cellWidth),
					this.getTop() + this.cellHeight / 2 + (i * this.cellHeight),
					3
				};
			}
		}
		// The slot count is the full grid minus its interior: 3 * 7 - (3 - 2) * (7 - 2) = 21 - 5 =
		// 16, matching slot indices 0 to 15, so cells is indexed by slot number rather than by
		// grid position.
		this.cells             = new GridCell[this.slotLayout.length * this.slotLayout[0].length - (this.slotLayout.length - 2) * (this.slotLayout[0].length - 2)];
		for(int i = 0; i < this.slotLayout.length; i ++)
		{
			for(int j = 0; j < this.slotLayout[i].length; j ++)
			{
				// The -1 centre cells get no GridCell.
				if(this.slotLayout[i][j] == -1)
				{
					continue;
				}
				// Layout indices rise clockwise from the top row, so stepping currentSlot by one
				// moves the highlight one cell clockwise around the ring.
				this.cells[this.slotLayout[i][j]] = new GridCell(cellPositions[i][j][0], cellPositions[i][j][1], 3);
			}
		}
		this.drawButton    = new DrawButton(this.getPosX(), this.getPosY() + 12, 3);
		this.ticketCounter = new TicketCounter(this.getRight() - 68, this.getTop() + 70, 24);
		this.highlight     = new BlockFlashEffect();
		// The highlight starts on the slot held in currentSlot, which needs cells to be built
		// first.
		this.highlight.place(this.cells[this.currentSlot].getPosX(), this.cells[this.currentSlot].getPosY(), 3);
		this.freeButton    = new FreeDrawButton();
		this.buyButton     = new BuyButton();
		// The handler is registered before the two requests below are sent, so their replies get
		// parsed. Sub-command 10 picks the free or buy button; sub-command 9 fills the board and
		// sets ready.
		GameMain.screenFont.registerHandler(new PacketHandler());
		this.requestInventory();
		this.reloadItems();
	}

	private void refreshCells()
	{
		for(int i = 0, 
			    numItems = this.items.size(); 
			i < numItems; 
			i ++)
		{
			// Item i goes into slot i, so the order of entries in reply 9 decides which slot each
			// prize occupies.
			this.cells[i].setOccupant((Sprite)this.items.elementAt(i));
		}
		// The counter is overwritten with the server's figure here, replacing any local decrement
		// made by useTicket.
		this.ticketCounter.setCount(this.ticketCount);
		// pendingSlot stays -1 until a roll lands on a GrassItem. The next inventory reply then
		// tries one more single draw while a roller exists.
		if(this.pendingSlot != -1)
		{
			this.pendingSlot = -1;
			if(this.roller != null)
			{
				useTicket();
			}
		}
	}
	
	/**
	 * Sends a one-ticket draw when the counter shows at least one ticket. With none it only
	 * shows the not-enough-tickets message. The counter is lowered locally before any server
	 * reply.
	 */
	private void useTicket()
	{
		if(this.ticketCounter.getCount() >= 1)
		{
			sendDrawRequest(1);
			this.ticketCounter.setCount(this.ticketCounter.getCount() - 1);
		}
		else
		{
			Fonts.broadcastMessage("您的抽奖券不足哦！", 2);
		}
	}
	
	private void sendDrawRequest(int amount)
	{ try {            
           // The wait screen shown here is hidden at the end of PacketHandler.handle once the
           // reply is processed.
           Fonts.showWaitScreen();
			PacketBuilder buildPacket = new PacketBuilder();
			ExtendedDataOutput packet = buildPacket.getWriter();
			// 0x10 is sub-command 16, the draw. The reply is parsed in PacketHandler case 16,
			// which takes the single-result branch for an amount of 1 and builds a result list for
			// more.
			packet.writeByte(0x10);
			packet.writeInt(amount);
			buildPacket.send((byte)84);
			} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void setPendingSlot(int slot)
	{
		// reloadItems empties items and requests reply 9; that reply's refreshCells sees the slot
		// is not -1 and starts one more draw.
		reloadItems();
		this.pendingSlot = slot;
	}
	
	@Override
	public void press(int x, int y)
	{
		if(this.drawButton.isInside(x, y))
		{
			// Press only marks the button; the draw itself fires on release.
			this.drawButton.setSelected(true);
		}
	}
  
   public void showPrize(Prize prize, int slot) {
      // The first prize creates the animation and pushes it as a screen, and while one is alive
      // later prizes restart it. Each roll spins from the slot the highlight stands on to the slot
      // the server sent.
      if (this.roller == null) {
         this.roller = new RollAnimation(prize, this.currentSlot, slot);
         GameMain.pushScreen(this.roller);
      } else {
         this.roller.reset(prize, this.currentSlot, slot);
      }

   }
   
   public void setCallback(LuckyDrawWindow callback) {
      this.callback = callback;
   }
	
	@Override
	public void draw(Graphics g)
	{
		for(int i = 0; i < this.cells.length; i ++)
		{
			this.cells[i].draw(g);
		}
		// Until reply 9 arrives only the empty cells are drawn.
		if(getReady())
		{
			this.drawButton.draw(g);
			this.ticketCounter.draw(g);
			// While a roll runs, RollAnimation draws the highlight itself, so it is drawn here
			// only when no roller exists.
			if(this.roller == null)
			{
				this.highlight.draw(g);
			}
		}
	}

   public void setTicketCount(int count) {
      // Updates only the counter; ticketCount keeps the value from the last reply 9 until the next
      // one.
      this.ticketCounter.setCount(count);
   }
   
	@Override
	public void release(int x, int y)
	{
		// onClaim runs only when the button reports onNormalClick and the release lands inside it;
		// the selection is cleared on every release, inside or not.
		if(this.drawButton.onNormalClick())
		{
			if(this.drawButton.isInside(x, y))
			{
				this.drawButton.onClaim();
			}
		}
		this.drawButton.setSelected(false);
	}
	
	public void requestInventory()
	{
		// Reply 10 carries the number of free draws left and swaps the free or buy button into the
		// panel.
		Fonts.showWaitScreen();
		try
		{
			GameMain.screenFont.sendCommandWithValue((byte)84, (byte)10);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void reloadItems()
	{
		// Clearing first means reply 9 rebuilds the list from scratch instead of appending to the
		// old board.
		this.items.removeAllElements();
		try
		{
			GameMain.screenFont.sendCommandWithValue((byte)84, (byte)9);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean getReady()
	{
		return this.ready;
	}
	
	/**
	 * Shows the ticket count as an icon followed by text; the stored count is the figure that
	 * DrawButton, useTicket and LotteryDialog check.
	 */
	private class TicketCounter extends Sprite
	{

		private int count;
		private Image iconLabel;
		private TextLabel countLabel;
		private Image ticketIcon;
		
		public TicketCounter(int left, int top, int align)
		{
			this.iconLabel  = loadImage("strip6.png", 5);
			this.ticketIcon = loadImage("480.png", 2);
			this.countLabel = new TextLabel(Fonts.fontSize24, "抽奖券  x0");
			this.countLabel.setBaseColor(0xffffff);
			this.setRect(left, top, iconLabel.getWidth(), iconLabel.getHeight(), align);
		}

		public void setCount(int amount) {
			this.count = amount;
			// The label text is rebuilt on every change, so it always matches count.
			this.countLabel.setText("抽奖券  x" + amount);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(this.iconLabel, this.getPosX(), this.getPosY(), 3);
			// The text is right-aligned 10 pixels in from the counter's right edge, and the ticket
			// icon is drawn 8 pixels left of wherever the text then starts, so longer counts push
			// the icon left.
			this.countLabel.place(this.getRight() - 10, this.getPosY(), 10);
			this.countLabel.draw(g);
			g.drawImageAligned(this.ticketIcon, this.countLabel.getLeft() - 8, this.countLabel.getPosY(), 10);
		}
		
		@Override
		public void onDetach() {}

		public int getCount() {
			return this.count;
		}
		
	}
	
	/**
	 * One ring cell: a fixed background with an optional prize sprite drawn centred on it.
	 */
	private class GridCell extends Sprite
	{

		private Sprite occupant;
		private Image background;

		public GridCell(int left, int top, int align)
		{
			this.background = loadImage("block.png", 5);
			this.setRect(left, top, this.background.getWidth(), this.background.getHeight(), align);
		}
		
		public void setOccupant(Sprite occupant) {
			this.occupant = occupant;
		}

    @Override
    public void draw(Graphics g) {
      g.drawImageAligned(this.background, this.getPosX(), this.getPosY(), 3);
      if(this.occupant != null)
      {
         // The occupant is placed on the cell centre before every draw, so its own earlier
         // position never matters.
         this.occupant.place(this.getPosX(), this.getPosY(), 3);
         this.occupant.draw(g);
      }
   }

		public Sprite getOccupant()
		{
			return this.occupant;
		}
		
		@Override
		public void onDetach()
		{
			// Disposes the occupant along with the cell; the occupant is the same object held in
			// items.
			if(this.occupant != null)
			{
				this.occupant.dispose();
			}
		}
		
	}
	
	/**
	 * Board item for prize type 6; RollAnimation treats landing on it as a bonus that flashes the
	 * board and leads to another draw.
	 */
	private class GrassItem extends Sprite
	{

		private Image grassIcon;
		private Image luckIcon;
		
		public GrassItem()
		{
			this.grassIcon = loadImage("grass.png", 6);
			this.luckIcon  = loadImage("luck.png", 6);
			// The height covers both icons stacked, grass above luck.
			this.setRect(this.posX, this.posY, this.grassIcon.getWidth(), this.grassIcon.getHeight() + this.luckIcon.getHeight(), this.alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(this.grassIcon, this.getPosX(), this.getTop(), 17);
			// The luck icon hangs below the sprite's bottom, offset 4 right and 4 down.
			g.drawImageAligned(this.luckIcon, this.getPosX() + 4, this.getBottom() + 4, 33);
		}
		
	}
	
	private class BagItem extends Sprite
	{

		private Image bagIcon;
		private TextLabel countLabel;
		private Level4Badge label;
		
		public BagItem(int amount)
		{
			this.bagIcon    = loadImage("bag.png", 6);
			this.label      = new Level4Badge();
			this.label.setText(String.valueOf(amount));
			this.countLabel = new TextLabel(Fonts.fontSize18, "材料袋");
			this.countLabel.setBaseColor(0xffffff);
			// The sprite is a fixed 64 by 64; draw shows the bag icon and a fixed caption 4 pixels
			// above the bottom edge.
			this.setRect(this.posX, this.posY, 64, 64, this.alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(this.bagIcon, this.getPosX(), this.getPosY(), 3);
			this.countLabel.place(this.getPosX(), this.getBottom() - 4, 33);	
			this.countLabel.draw(g);
		}
		
	}
	
	private class GemItem extends Sprite
	{

		private Image icon;
		private NumberLabelK amountLabel;
		
		public GemItem(int amount)
		{
			this.icon        = loadImage("icon_gem.png", 6);
			this.amountLabel = new NumberLabelK("x" + amount);
			// The sprite is tall enough for the icon, the amount label and 4 pixels of gap; the
			// icon is anchored to the top and the label to the bottom.
			this.setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight() + this.amountLabel.getHeight() + 4, this.alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(this.icon, this.getPosX(), this.getTop(), 17);
			this.amountLabel.place(this.getPosX(), this.getBottom(), 33);
			this.amountLabel.draw(g);
		}
	}
	
	private class BluePotionItem extends Sprite
	{

		private Image icon;
		private MultiplierDigits amountLabel;
		
		public BluePotionItem(int amount)
		{
			this.icon        = loadImage("blue_potion.png", 6);
			this.amountLabel = new MultiplierDigits("x" + amount);
			// The 8-pixel margin leaves room for the amount, which is anchored at the bottom-right
			// corner.
			this.setRect(this.posX, this.posY, this.icon.getWidth() + 8, this.icon.getHeight() + 8, this.alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(this.icon, this.getPosX(), this.getPosY(), 3);
			this.amountLabel.place(this.getRight(), this.getBottom(), 40);
			this.amountLabel.draw(g);
		}
		
	}
	
	private class MoneyItem extends Sprite
	{

		private Image icon;
		private NumberLabelJ amountLabel;
		
		public MoneyItem(int amount)
		{
			this.icon        = loadImage("icon_money.png", 6);
			this.amountLabel = new NumberLabelJ(String.valueOf(amount));
			// Same layout as the gem item: icon at the top, amount label at the bottom, 4 pixels
			// between.
			this.setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight() + this.amountLabel.getHeight() + 4, this.alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(this.icon, this.getPosX(), this.getTop(), 17);
			this.amountLabel.place(this.getPosX(), this.getBottom(), 33);
			this.amountLabel.draw(g);
		}
		
	}
	
	private class RedPotionItem extends Sprite
	{

		private Image icon;
		private MultiplierDigits amountLabel;
		
		public RedPotionItem(int amount)
		{
			this.icon        = loadImage("red_potion.png", 6);
			this.amountLabel = new MultiplierDigits("x" + amount);
			// Same margins as the blue potion, with the amount at the bottom-right corner.
			this.setRect(this.posX, this.posY, this.icon.getWidth() + 8, this.icon.getHeight() + 8, this.alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(this.icon, this.getPosX(), this.getPosY(), 3);
			this.amountLabel.place(this.getRight(), this.getBottom(), 40);
			this.amountLabel.draw(g);
		}
		
	}
	
	private class BoxItem extends Sprite
	{

		private Image icon;
		
		public BoxItem(int type)
		{
			// Types 1 to 4 choose the box image; any other value leaves icon null, so
			// icon.getWidth() below throws a NullPointerException, which handle catches and
			// prints.
			switch(type)
			{
				case 1:
					this.icon = loadImage("box_wood.png", 6);
				break;

				case 2:
					this.icon = loadImage("box_copper.png", 6);
				break;

				case 3:
					this.icon = loadImage("box_silver.png", 6);
				break;

				case 4:
					this.icon = loadImage("box_gold.png", 6);
				break;
			}
			this.setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight(), this.alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(this.icon, this.getPosX(), this.getPosY(), 3);
		}
		
	}
	
	private class ItemSlot extends Sprite
	{

		private AnimationList nameLabel;
		private TextLabel countLabel;
		private ImageLayer badge;
		private NumberLabelC multiplierLabel;
		
		/**
		 * Board item for prize type 8, built from the stats read out of reply 9.
		 */
		public ItemSlot(BaseStats stats)
		{
			this.nameLabel   = new AnimationList(stats.getFont());
			// Text under 10 bytes by Interpolator.byteLength gets fontSize18, and anything longer
			// gets fontSize20.
			if(Interpolator.byteLength(stats.getText()) < 10)
			{
				this.countLabel  = new TextLabel(Fonts.fontSize18, stats.getText());
			}
			else
			{
				this.countLabel  = new TextLabel(Fonts.fontSize20, stats.getText());
			}
			this.countLabel.setBaseColor(ColorUtil.getColorValue(stats.getSex(), stats.getStar()));
			// The multiplier badge is built only when the amount exceeds 1, so a single item shows
			// no count; draw skips it when multiplierLabel is null.
			if(stats.getMaxExp() > 1)
			{
				this.badge            = new ImageLayer(loadImage("rect10.png", 5));
				this.multiplierLabel  = new NumberLabelC(String.valueOf(stats.getMaxExp()));
			}
			this.setRect(this.posX, this.posY, 64, 64, this.alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			this.nameLabel.place(this.getPosX(), this.getPosY(), 3);
			this.nameLabel.draw(g);
			this.countLabel.place(this.getPosX(), this.getBottom() - 4, 33);
			this.countLabel.draw(g);
			if(this.multiplierLabel != null)
			{
				this.badge.place(this.getRight(), this.getBottom() - 20, 40);
				this.badge.draw(g);
				this.multiplierLabel.place(this.badge.getPosX(), this.badge.getPosY(), 3);
				this.multiplierLabel.draw(g);
			}
		}
		
	}
	
	/**
	 * Result-list entry for simple prizes; the ListItem hooks are left empty and isReady always
	 * returns false.
	 */
	private class PrizeCell extends ListItem implements Clickable
	{

		private Sprite icon;
		private ImageLayer background;
		private Sprite label;
		
		public PrizeCell(Sprite icon, Sprite label)
		{
			this.icon       = icon;
			this.background = new ImageLayer(loadImage("block.png", 5));
			this.label      = label;
			this.setRect(this.posX, this.posY, this.background.getWidth(), this.background.getHeight(), this.alignment);
		}

		@Override
		public void open()
		{
		
		}
		
		@Override
		public void setEnabled(boolean pressed)
		{
			
		}
		
		@Override
		public boolean isReady()
		{
			return false;
		}
		
		@Override
		public void close()
		{
			
		}
		
		@Override
		public BaseStats getSelectedItem()
		{
			return null;
		}
		
		@Override
		public void draw(Graphics g)
		{
			// When getNormalImage is true the whole cell shifts one pixel down and right, and icon
			// and label follow because they are placed from the background.
			if(this.getNormalImage())
			{
				this.background.place(this.getPosX() + 1, this.getPosY() + 1, 3);
			}
			else
			{
				this.background.place(this.getPosX(), this.getPosY(), 3);
			}
			this.background.draw(g);
			if(this.icon != null)
			{
				this.icon.place(this.background.getPosX(), this.background.getPosY(), 3);
				this.icon.draw(g);
			}
			if(this.label != null)
			{
				this.label.place(this.background.getPosX(), this.background.getBottom() - 4, 33);
				this.label.draw(g);
			}
		}
	}
	
	private class DrawButton extends ButtonBase
	{

		private Image label;
		private Image onIcon;
		private Image offIcon;
		
		public DrawButton(int left, int top, int align)
		{
			this.label   = loadImage("lucky_draw.png", 6);
			this.onIcon  = loadImage("black_button_on.png", 5);
			this.offIcon = loadImage("black_button_off.png", 5);
			this.setRect(left, top, this.onIcon.getWidth(), this.onIcon.getHeight(), align);
		}
		
		@Override
		public void draw(Graphics g)
		{
			if(this.onNormalClick())
			{
				g.drawImageAligned(this.offIcon, this.getPosX(), this.getPosY(), 3);
			}
			else
			{
				g.drawImageAligned(this.onIcon, this.getPosX(), this.getPosY(), 3);
			}
			g.drawImageAligned(this.label, this.getPosX(), this.getPosY() - 2, 3);
		}
		
		@Override
		public void onClaim()
		{
			SoundEffects.playSound((byte)4, 1);
			// With two or more tickets the player picks a count in LotteryDialog while the parent
			// window is disabled; with one or none, useTicket spends one ticket or shows the
			// shortage message.
			if(ticketCounter.getCount() > 1)
			{
				if(callback != null)
				{
					callback.setEnabled(false);
				}
				GameMain.pushScreen(new LotteryDialog());
			}
			else
			{
				useTicket();
			}
		}
			
	}
	
	private class FreeDrawButton extends FrameButton
	{

		/**
		 * Stays null until a reply 10 or 11 reports free draws left; onClaim uses that to choose
		 * between claiming and opening the shop.
		 */
		private TextLabel countLabel;
		private ImageLayer countTip;
		
		public FreeDrawButton()
		{
			countTip = new ImageLayer(this.loadImage("roundtip.png", 5));
		}
		
		public void setCount(int amount)
		{
			// A new label is built on each call rather than the old text being changed.
			this.countLabel = new TextLabel(Fonts.fontSize18, String.valueOf(amount));
			this.countLabel.setBaseColor(0xffffff);
		}
		
		@Override
		public void draw(Graphics g)
		{
			super.draw(g);
			if(countLabel != null)
			{
				this.countTip.place(this.getRight() - 8, this.getTop(), 10);
				this.countTip.draw(g);
				this.countLabel.place(this.countTip.getPosX(), this.countTip.getPosY() + 1, 3);
				this.countLabel.draw(g);
			}
		}
		
		@Override
		public Image loadIcon()
		{
			return loadImage("word_free.png", 7);
		}

		@Override
		public void onClaim()
		{
			SoundEffects.playSound((byte)4, 1);
			// With a count shown, this claims a free draw with sub-command 11, answered in handler
			// case 11; with no count, it opens ShopDialog(1) and reloads the board when that
			// dialog reports an action.
			if(this.countLabel != null)
			{
				try
				{
					Fonts.showWaitScreen();
					GameMain.screenFont.sendCommandWithValue((byte)84, (byte)11);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				ShopDialog dialog = new ShopDialog(1);
				dialog.setListener(new FreeCallback());
				GameMain.pushScreen(dialog);
			}
		}
		
		private class FreeCallback implements Callback
		{

			@Override
			public void onAction()
			{
				reloadItems();
			}
			
		}
		
	}
	
	private class BuyButton extends FrameButton
	{
		
		@Override
		public Image loadIcon()
		{
			return loadImage("word_buy.png", 7);
		}
		
		@Override
		public void onClaim()
		{
			SoundEffects.playSound((byte)4, 1);
			// ShopDialog(9) is the buy path; once it acts, the board is reloaded, and that reply 9
			// also refreshes the ticket counter.
			ShopDialog dialog = new ShopDialog(9);
			dialog.setListener(new BuyCallback());
			GameMain.pushScreen(dialog);
		}
		
		private class BuyCallback implements Callback
		{

			@Override
			public void onAction()
			{
				reloadItems();
			}
			
		}
		
	}
	
	/**
	 * Count picker for batches: it waits for LoadListener to load after command 41, then offers a
	 * Pager from 2 up to maxCount and hands the choice to DrawingDialog.
	 */
	private class LotteryDialog extends Component
	{

		private Pager quantityPicker;
		private TextLabel title;
		private PanelFrame panel;
		private TextEffect loadingLabel;
		private NumberLabelF countText;
		private ButtonBase confirmButton;
		private ButtonBase cancelButton;
		private LoadListener loader;
		private int maxCount;
		
		public LotteryDialog()
		{
			this.title           = new TextLabel(Fonts.fontSize18, "选择需要抽奖的次数");
			this.title.setBaseColor(0xffffff);
			this.panel           = new PanelFrame(184);
			this.loadingLabel    = new TextEffect(Fonts.fontSize18, "加载中，请稍后...", 0xffffff);
			this.countText       = new NumberLabelF();
			this.confirmButton   = new ConfirmButton();
			this.cancelButton    = new CancelButton();
			this.loader          = new LoadListener();
			try
			{
				// The listener is registered before the command is sent so its reply is caught;
				// finish polls it on every frame.
				GameMain.screenFont.registerHandler(this.loader);
				GameMain.screenFont.sendCommand((byte)41);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Once the bag info arrives, limit the draw count to free bag space and tickets.
		private void finish()
		{
			if(this.loader != null)
			{
				// loader.onClaim() reports that the data has arrived; until then the loading text
				// stays and input is ignored.
				if(this.loader.onClaim())
				{
					this.loadingLabel = null;
					// For example, getLowerImage() 30 and finish() 25 with 8 tickets give min(5,
					// 8) = 5, and Pager(2, 5) is built.
					this.maxCount     = Math.min(this.loader.getLowerImage() - this.loader.finish(), ticketCounter.getCount());
					// A maximum of 1 or less closes the dialog with the bag-full message and
					// re-enables the parent window.
					if(this.maxCount > 1)
					{
					   this.quantityPicker = new Pager(2, this.maxCount);
					}
					else
					{
						if(callback != null)
						{
							callback.setEnabled(true);
						}
                  GameMain.removeScreen(this);
						Fonts.broadcastMessage("您的背包满了，请先清理背包", 2);
					}
					// Clearing loader makes finish do nothing on later frames, so the picker is
					// built only once.
					this.loader = null;
				}
			}
		}
		
		@Override
		public void press(int x, int y)
		{
			// Input is ignored until the picker exists.
			if(this.quantityPicker == null)
			{
				return;
			}
			if(this.quantityPicker.isInside(x, y))
			{
				this.quantityPicker.press(x, y);
			}
			else if(this.confirmButton.isInside(x, y))
			{
				this.confirmButton.setSelected(true);
			}
			else if(this.cancelButton.isInside(x, y))
			{
				this.cancelButton.setSelected(true);
			}
		}
		
		@Override
		public void draw(Graphics g)
		{
			this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.panel.draw(g);
			if(this.loadingLabel != null)
			{
				this.loadingLabel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				this.loadingLabel.draw(g);
			}
			else if(this.quantityPicker != null)
			{
				this.title.place(this.panel.getLeft() + 48, this.panel.getTop() + 24, 20);
				this.title.draw(g);
				this.quantityPicker.place(this.panel.getPosX(), this.panel.getPosY() + 8, 17);
				this.quantityPicker.draw(g);
				// Shows the chosen count over the maximum, such as 3/5, to the right of the
				// picker.
				this.countText.layout((quantityPicker.getValue()) + "/" + this.maxCount, this.quantityPicker.getPosX() + 96, this.quantityPicker.getTop() + 8, 40);
				this.countText.draw(g);
				// Cancel sits 24 in from the panel's right edge on the title's row, and confirm
				// sits just left of it.
				this.cancelButton.place(this.panel.getRight() - 24, this.title.getPosY(), 10);
				this.cancelButton.draw(g);
				this.confirmButton.place(this.cancelButton.getLeft(), this.cancelButton.getPosY(), 10);
				this.confirmButton.draw(g);
			}
			// finish runs after drawing, so the frame that builds the picker still shows the
			// loading text.
			this.finish();
		}
		
		@Override
		public void release(int x, int y)
		{
			if(this.quantityPicker == null)
			{
				return;
			}
			this.quantityPicker.release(x, y);
			// As on the main screen, a button fires only if it reports onNormalClick and the
			// release is inside it; both selections are cleared afterwards.
			if(this.confirmButton.onNormalClick() && this.confirmButton.isInside(x, y))
			{
				this.confirmButton.onClaim();
			}
			else if(this.cancelButton.onNormalClick() && this.cancelButton.isInside(x, y))
			{
				this.cancelButton.onClaim();
			}
			this.confirmButton.setSelected(false);
			this.cancelButton.setSelected(false);
		}
		
		@Override
		public void onReleased(int x, int y)
		{
			if(this.quantityPicker != null)
			{
				this.quantityPicker.onReleased(x, y);
			}
		}

		private class LoadListener extends ItemListPacket
		{

			@Override
			protected void getRight()
         {
				
         }
			
		}
		
		private class CancelButton extends FrameButton
		{
			
			@Override
			public Image loadIcon()
			{
				return ImageLoader.acquireImage("word_cancel.png", 7);
			}

			@Override
			public void onClaim()
			{
				SoundEffects.playSound((byte)4, 1);
				// Only this path and the bag-full path re-enable the parent here; confirm leaves
				// it disabled until ResultDialog closes.
				if(callback != null)
				{
					callback.setEnabled(true);
				}
				GameMain.removeScreen(LotteryDialog.this);
			}
			
		}
		
		private class ConfirmButton extends FrameButton
		{
			
			@Override
			public Image loadIcon()
			{
				return ImageLoader.acquireImage("word_confirm.png", 7);
			}
			
			@Override
			public void onClaim()
			{
				SoundEffects.playSound((byte)4, 1);
				GameMain.removeScreen(LotteryDialog.this);
				// The picker's value at the moment of confirming becomes the draw count.
				GameMain.pushScreen(new DrawingDialog(quantityPicker.getValue()));
			}
			
		}
		
	}
	
	/**
	 * Waiting screen for a batch: it sends the request and swaps itself for ResultDialog once the
	 * handler sets resultsReady.
	 */
	private class DrawingDialog extends Component
	{
		
		private PanelFrame panel;
		private TextEffect title;
		
		public DrawingDialog(int amount)
		{
			this.panel  = new PanelFrame(120);
			this.title  = new TextEffect(Fonts.fontSize20, "抽奖中...", 0xffffff);
			this.title.start();
			// The shared prizes and resultsReady are reset before the request goes out, so handler
			// case 16 fills a fresh list and a flag left true from an earlier batch cannot close
			// this dialog early.
			prizes         = new Vector();
			resultsReady   = false;
			sendDrawRequest(amount);
		}
		
		@Override
		public void draw(Graphics g)
		{
			this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.panel.draw(g);
			this.title.place(this.panel.getPosX(), this.panel.getPosY(), 3);
			this.title.draw(g);
			// Polled every frame; the swap happens on the first frame after the handler finishes
			// parsing.
			if(resultsReady)
			{
				GameMain.removeScreen(this);
				GameMain.pushScreen(new ResultDialog(prizes));
			}
		}
		
	}
	
	/**
	 * Prize whose claim calls GameState.sync; the single-draw parser uses it for money and gems.
	 */
	private class TextPrize implements Prize
	{

		private String text;
		
		public TextPrize(String text)
		{
			this.text = text;
		}
		
		@Override
		public String getText()
		{
			return this.text;
		}
		
		@Override
		public void onClaim()
		{
			GameState.sync();
		}
	}
	
	/**
	 * Prize whose claim does nothing; the roll still reloads the board before calling onClaim.
	 */
	private class PlainTextPrize implements Prize
	{

		private String text;
		
		public PlainTextPrize(String text)
		{
			this.text = text;
		}
		
		@Override
		public String getText()
		{
			return this.text;
		}
		
		@Override
		public void onClaim() {}
		
	}

   /**
    * What a single roll reports: getText becomes the result dialog text, and onClaim runs once the
    * highlight stops on a non-grass slot.
    */
   private interface Prize {
      public String getText();

      public void onClaim();
   }
	
	private class ResultDialog extends Component
	{
		
		private final int columns = 9;
		private ItemPanel panel;
		
		public ResultDialog(Vector items)
		{
			// Rows are ceil(n / 9), and height is rows * 80 + 96, capped at 320. For example, 10
			// prizes give 2 rows and 256, while 30 prizes give 4 rows and 416, capped to 320.
			int height     = Math.min((items.size() % this.columns == 0 ? items.size() / this.columns : (items.size() / this.columns) + 1) * 80 + 96, 320);
			this.panel     = new ItemPanel(height);
			TextLabel title  = new TextLabel(Fonts.fontSize20, " ● 抽奖结果");
			title.setBaseColor(0xffffff);
			this.panel.setLeftPanel(title);
         // The list is 64 narrower than the panel and at least 80 high: a height of 256 gives 144,
         // and 150 would give 80.
         ItemSelectPanel list = new ItemSelectPanel(this.panel.getWidth() - 64, Math.max(80, height - 112)) {

				@Override
				protected void rebuildFrame(Clickable item)
				{
				}

			};
			for(int i = 0; i < items.size(); i ++)
			{
				// Each prize is a ListItem built in handler case 16 and is passed to list.draw in
				// result order.
				list.draw((ListItem)items.elementAt(i));
			}
			this.panel.setRightPanel(list);
			this.panel.setListener(new Callback()
            {

               @Override
               public void onAction() {
                  // Closing the results re-enables the parent window, reloads the board and syncs
                  // game state.
                  SoundEffects.playSound((byte)4, 1);
                  if(callback != null)
                  {
                     callback.setEnabled(true);
                  }
                  GameMain.removeScreen(ResultDialog.this);
                  reloadItems();
                  GameState.sync();
               }

            });
		}
		
		@Override
		public void press(int x, int y)
		{
			if(this.panel.isInside(x, y))
			{
				this.panel.press(x, y);
			}
		}
		
		@Override
		public void draw(Graphics g)
		{
			this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.panel.draw(g);
		}
		
		@Override
		public void release(int x, int y)
		{
			this.panel.release(x, y);
		}
		
		@Override
		public void onReleased(int x, int y)
		{
			this.panel.onReleased(x, y);
		}
		
	}
	
	/**
	 * Spins the highlight around the ring for one single draw: a fast start, a steady slow run and
	 * a braking stop on the server's slot, then either a result dialog or, on a grass slot, a
	 * flashing hold that chains another draw.
	 */
	private class RollAnimation extends Component
	{

		/**
		 * Frames between steps in spin and stop, steps left in slow, or frames elapsed in hold.
		 */
		private int delay;
		private int frame;
		/**
		 * Distance before the target at which slow switches to stop.
		 */
		private int targetStep;
		/**
		 * Slot the roll must end on; reset stores the server's slot here.
		 */
		private int startSlot;
		/**
		 * Selects which half of the cells flashes during hold.
		 */
		private boolean flip;
		private Prize prize;
		private RollResultDialog dialog;
		private final byte idleState = -1;
		private final byte startState = 0;
		private final byte spinState = 1;
		private final byte slowState = 2;
		private final byte stopState = 3;
		private final byte holdState = 4;
		/**
		 * -1 is idleState; advance has no case for it, so the animation sits still until the
		 * dialog finishes.
		 */
		private byte state = -1;
		
      public RollAnimation(Prize prize, int start, int end)
      {
         this.reset(prize, start, end);
      }
		
		private void reset(Prize prize, int start, int end)
		{
			this.prize      = prize;
			this.state      = this.spinState;
			delay           = 8;
			frame           = 0;
			// Drawn once per roll with Interpolator.randomBetween(5, 3), so the braking distance
			// varies between rolls.
			targetStep      = Interpolator.randomBetween(5, 3);
			// The end slot from the server becomes startSlot, and the outer currentSlot is set to
			// the starting point.
			startSlot        = end;
			currentSlot      = start;
		}
		
		@Override
		public void onRemoved()
		{
			if(this.dialog != null)
			{
				this.dialog.dispose();
			}
		}
		
		@Override
		public void press(int x, int y)
		{
			if(this.dialog != null)
			{
				if(this.dialog.isInside(x, y))
				{
					this.dialog.press(x, y);
				}
			}
		}
		
		// Moves the highlight one step per frame: speeds up, spins, slows down and stops on the prize slot.
		private void advance()
		{
			switch(this.state)
			{
				// Spin: a step happens when frame reaches delay, and delay halves after each step,
				// 8, 4, 2, 1, 0, so the gaps shrink; the step taken at delay 0 switches to slow
				// with a random delay.
				case spinState:
					if(this.frame >= this.delay)
					{
						SoundEffects.playSound((byte)11, 1);
						this.frame = 0;
						// Wrapping from 15 back to 0 keeps the highlight going round the ring.
						if(currentSlot < cells.length - 1)
						{
							currentSlot ++;
						}
						else
						{
							currentSlot = 0;
						}
						if(this.delay == 0)
						{
							this.frame = 0;
							this.delay = Interpolator.randomBetween(32, 16);
							this.state = this.slowState;
						}
						else
						{
							this.delay = this.delay >> 1;
						}
					}
					this.frame ++;
				break;
				
				// Slow: one step every frame while delay counts down to 0; after that, each step
				// checks the forward distance to startSlot.
				case slowState:
					SoundEffects.playSound((byte)11, 1);
					if(currentSlot < cells.length - 1)
					{
						currentSlot ++;
					}
					else
					{
						currentSlot = 0;
					}
					if(this.delay == 0)
					{
                  // Forward distance around the ring from currentSlot to startSlot: with 16 cells,
                  // currentSlot 14 and startSlot 3 give 16 - 14 + 3 = 5, while currentSlot 1 and
                  // startSlot 3 give 2.
                  int offset = currentSlot > this.startSlot ? (cells.length - currentSlot) + this.startSlot : this.startSlot - currentSlot;
						// Once that distance equals targetStep, braking begins, and stop then
						// takes targetStep further steps to reach startSlot.
						if(offset == this.targetStep)
						{
							this.state = this.stopState;
						}
					}
					else
					{
						this.delay --;
					}
				break;
				
				// Stop: steps with growing gaps; delay goes 0, 2, 3, 4, 6, 9, each max(2, delay *
				// 3 / 2) of the last, and landing on startSlot moves to startState.
				case stopState:
					if(this.frame >= this.delay)
					{
						SoundEffects.playSound((byte)11, 1);
						this.frame = 0;
						if(currentSlot < cells.length - 1)
						{
							currentSlot ++;
						}
						else
						{
							currentSlot = 0;
						}
						if(currentSlot == this.startSlot)
						{
							this.frame = 0;
							this.state = this.startState;
						}
						this.delay = Math.max(2, (this.delay * 3) / 2);
					}
					this.frame ++;
				break;
				
				// startState waits four frames on the landing slot before acting on it.
				case startState:
					if(this.frame < 4)
					{
						this.frame ++;
					}
					else
					{
						// A grass occupant leads to hold; any other occupant, or an empty cell,
						// shows the prize text, reloads the board and claims the prize, then idles
						// until the dialog closes.
						if(cells[currentSlot].getOccupant() instanceof GrassItem)
						{
							this.delay = 0;
							this.frame = 0;
							this.state = this.holdState;
							SoundEffects.playSound((byte)8, 1);
						}
						else
						{
							this.dialog = new RollResultDialog(this.prize.getText(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
							reloadItems();
							this.prize.onClaim();
							this.state = this.idleState;
						}
					}
				break;
                
				case holdState:
					// Hold lasts 40 frames, with flip toggling about every three frames; it then
					// stores the slot through setPendingSlot, and the resulting reply 9 draws
					// again while this roller is still set.
					if(this.delay < 40)
					{
						this.delay ++;
						if(this.frame > 2)
						{
							this.frame = 0;
							this.flip  = !this.flip;
						}
						this.frame ++;
					}
					else
					{
						this.state = this.idleState;
						setPendingSlot(currentSlot);
					}
				break;
			}
		}
		
		@Override
		public void draw(Graphics g)
		{		
			// During hold the highlight flashes the even and odd slots in turn; otherwise it marks
			// currentSlot.
			if(this.state == this.holdState)
			{
				if(this.flip)
				{
					for(int i = 0; i < cells.length; i += 2)
					{
						highlight.place(cells[i].getPosX(), cells[i].getPosY(), 3);
						highlight.draw(g);
					}
				}
				else
				{
					for(int i = 1; i < cells.length; i += 2)
					{
						highlight.place(cells[i].getPosX(), cells[i].getPosY(), 3);
						highlight.draw(g);
					}
				}
			}
			else
			{
				highlight.place(cells[currentSlot].getPosX(), cells[currentSlot].getPosY(), 3);
				highlight.draw(g);
			}
			if(this.dialog != null)
			{
				this.dialog.draw(g);
			}
			// advance runs after drawing, so the state machine moves one step per drawn frame.
			this.advance();
		}
		
		@Override
		public void release(int x, int y)
		{
			if(this.dialog != null)
			{
				this.dialog.release(x, y);
			}
		}
		
		/**
		 * finish clears roller, so the next showPrize creates a new animation and the main screen
		 * draws its own highlight again.
		 */
		private class RollResultDialog extends TitledPanel
		{

			public RollResultDialog(String text, int x, int y, int align)
			{
				super(text, x, y, align);
			}
			
			@Override
			public void finish()
			{
				GameMain.pushScreen((Component)null);
				roller = null;
			}
			
		}
		
	}
	
	// Handles the server's replies to lottery message 84, keyed by sub-command.
	private class PacketHandler implements MessageHandler {
      @Override
      public String prepare() {
         // Returns the message number this handler answers, 84.
         return String.valueOf(84);
      }

      @Override
      public void handle(ByteArrayInputStream data) {
         try
         {
            ExtendedDataInput dataInput = new ExtendedDataInput(data);
            byte messageType = dataInput.readByte();
            switch(messageType)
            {
               case 9:
                  // Each entry starts with a type byte: types 1 to 5 and 7 carry an int, 6 carries
                  // nothing, and 8 carries a full item description.
                  byte numItems = dataInput.readByte();
                  for(int i = 0; i < numItems; i ++)
                  {
                     switch(dataInput.readByte())
                     {
                        case 1:
                           items.addElement(new BoxItem(dataInput.readInt()));
                           break;

                        case 2:
                           items.addElement(new MoneyItem(dataInput.readInt()));
                           break;

                        case 3:
                           items.addElement(new GemItem(dataInput.readInt()));
                           break;

                        case 4:
                           items.addElement(new RedPotionItem(dataInput.readInt()));
                           break;

                        case 5:
                           items.addElement(new BluePotionItem(dataInput.readInt()));
                           break;

                        case 6:
                           items.addElement(new GrassItem());
                           break;

                        case 7:
                           items.addElement(new BagItem(dataInput.readInt()));
                           break;
                        
                        case 8:
                           BaseStats stats = new BaseStats();
                           // Field order for type 8: rank, sex, icon id as an unsigned byte, the
                           // int stored as maxExp that later shows as the x-count, a UTF name,
                           // base defence as an unsigned byte, and element; loadFont is called
                           // before ItemSlot reads getFont.
                           stats.setRank(dataInput.readByte());
                           stats.setSex(dataInput.readByte());
                           stats.setIconId(dataInput.readByte() & 0xff);
                           stats.setMaxExp(dataInput.readInt());
                           stats.setText(dataInput.readUTF());
                           stats.setBaseDef(dataInput.readByte() & 0xff);
                           stats.setElement(dataInput.readByte());
                           stats.loadFont();
                           items.addElement(new ItemSlot(stats));
                           break;
                     }
                  }
                  // After the entries come the cost per draw and the ticket count; ready is set
                  // only after refreshCells has filled the board.
                  costPerDraw = dataInput.readInt();
                  ticketCount = dataInput.readInt();
                  dataInput.close();
                  refreshCells();
                  ready = true;
               break;

               case 10:
                  int count = dataInput.readByte();
                  // A count of 0 or less swaps the free button for the buy button; otherwise the
                  // free button is removed, added again and given its count.
                  if(count <= 0)
                  {
                     panel.removeItem(freeButton);
                     panel.addItem(buyButton);
                  }
                  else
                  {
                     panel.removeItem(freeButton);
                     panel.addItem(freeButton);
                     freeButton.setCount(count);
                  }
               break;

               case 11:
                  // Status 0 means the free claim worked and carries the new ticket count and the
                  // free draws left, handled like reply 10; any other status shows the
                  // already-claimed message.
                  switch(dataInput.readByte())
                  {
                     case 0:
                        setTicketCount(dataInput.readInt());
                        int remaining = dataInput.readByte();
                        if(remaining <= 0)
                        {
                           panel.removeItem(freeButton);
                           panel.addItem(buyButton);
                        }
                        else
                        {
                           panel.removeItem(freeButton);
                           panel.addItem(freeButton);
                           freeButton.setCount(remaining);
                        }
                     break;

                     default:
                        Fonts.broadcastMessage("您今天已经领过了哦！", 2);
                     break;
                  }
               break;

               case 13:
                  Fonts.hideWaitScreen();
                  // Reply 13 carries a price and opens the purchase confirmation.
                  int minimumCost = dataInput.readInt();
                  GameMain.pushScreen(new BuyConfirmDialog(minimumCost));
               break;

               case 14:
                  Fonts.hideWaitScreen();
                  reloadItems();
                  GameState.sync();
               break;

               case 15:
                  Fonts.hideWaitScreen();
                  // Status 0 carries the new ticket count after a purchase; any other status only
                  // shows the failure message.
                  switch(dataInput.readByte())
                  {
                     case 0:
                        Fonts.broadcastMessage("购买成功", 0);
                        setTicketCount(dataInput.readInt());
                        GameState.sync();
                     break;

                     default:
                        Fonts.broadcastMessage("购买失败", 2);
                     break;
                  }
               break;

               case 16:
                  // A status other than 0 only shows the error message.
                  switch(dataInput.readByte())
                  {
                     case 0:
                        int numResults = dataInput.readInt();
                        // More than one result fills prizes for DrawingDialog; one or fewer is a
                        // single draw animated on the board.
                        if(numResults > 1)
                        {
                           for(int i = 0; i < numResults; i ++)
                           {
                              // Per-entry status: 0 is a prize, while 1 and 2 show an error and
                              // set i to numResults to end the loop.
                              switch(dataInput.readByte())
                              {
                                 case 0:
                                    // The slot byte is read and dropped; the batch path never
                                    // moves the highlight.
                                    dataInput.readByte();
                                    ListItem cell;
                                    switch(dataInput.readByte())
                                    {
                                       case 1:
                                          // Types 1 and 6 add no cell, so the list can be shorter
                                          // than numResults.
                                          cell = null;
                                       break;

                                       case 2:
                                          int moneyAmount       = dataInput.readInt();
                                          ImageLayer moneyIcon  = new ImageLayer(loadImage("icon_money.png", 6));
                                          NumberLabelJ moneyLabel  = new NumberLabelJ(String.valueOf(moneyAmount));
                                          cell                     = new PrizeCell(moneyIcon, moneyLabel);
                                       break;

                                       case 3:
                                          int gemAmount         = dataInput.readInt();
                                          ImageLayer gemIcon    = new ImageLayer(loadImage("icon_gem.png", 6));
                                          NumberLabelJ gemLabel    = new NumberLabelJ(String.valueOf(gemAmount));
                                          cell                     = new PrizeCell(gemIcon, gemLabel);
                                       break;

                                       case 4:
                                          int redAmount = dataInput.readInt();
                                          ImageLayer potionIcon2 = new ImageLayer(loadImage("red_potion.png", 6));
                                          NumberLabelJ potionLabel2 = new NumberLabelJ(String.valueOf(redAmount));
                                          cell            = new PrizeCell(potionIcon2, potionLabel2);
                                       break;

                                       case 5:
                                          int blueAmount = dataInput.readInt();
                                          ImageLayer potionIcon1 = new ImageLayer(loadImage("blue_potion.png", 6));
                                          NumberLabelJ potionLabel1 = new NumberLabelJ(String.valueOf(blueAmount));
                                          cell                 = new PrizeCell(potionIcon1, potionLabel1);
                                       break;

                                       case 6:
                                          cell = null;
                                       break;

                                       case 7:
                                          BaseStats bagStats = new BaseStats();
                                          bagStats.setRank(dataInput.readByte());
                                          bagStats.setSex(dataInput.readByte());
                                          bagStats.setIconId(dataInput.readByte() & 0xff);
                                          bagStats.setMaxExp(dataInput.readInt());
                                          bagStats.setText(dataInput.readUTF());
                                          bagStats.setBaseDef(dataInput.readByte() & 0xff);
                                          bagStats.setElement(dataInput.readByte());
                                          bagStats.loadFont();
                                          // Item types 7 and 8 show as a CharacterSlot holding an
                                          // ItemCard with its badge visible, not as a PrizeCell.
                                          CharacterSlot bagSlot  = new CharacterSlot();
                                          cell                      = bagSlot;
                                          ItemCard bagCard  = new ItemCard(bagStats);
                                          bagCard.setBadgeVisible(true);
                                          bagSlot.setCard(bagCard);
                                       break;

                                       case 8:
                                          BaseStats slotStats = new BaseStats();
                                          slotStats.setRank(dataInput.readByte());
                                          slotStats.setSex(dataInput.readByte());
                                          slotStats.setIconId(dataInput.readByte() & 0xff);
                                          slotStats.setMaxExp(dataInput.readInt());
                                          slotStats.setText(dataInput.readUTF());
                                          slotStats.setBaseDef(dataInput.readByte() & 0xff);
                                          slotStats.setElement(dataInput.readByte());
                                          slotStats.loadFont();
                                          CharacterSlot slotSlot  = new CharacterSlot();
                                          cell                       = slotSlot;
                                          ItemCard slotCard  = new ItemCard(slotStats);
                                          slotCard.setBadgeVisible(true);
                                          slotSlot.setCard(slotCard);
                                       break;

                                       default:
                                          // Unknown types read no payload and add an empty
                                          // PrizeCell.
                                          cell = new PrizeCell(null, null);
                                       break;
                                    }
                                    if(cell != null)
                                    {
                                       prizes.addElement(cell);
                                    }
                                 break;

                                 case 1:
                                    Fonts.broadcastMessage("抽奖出现未知错误，请联系GM", 2);
                                    i = numResults;
                                 break;

                                 case 2:
                                    Fonts.broadcastMessage("您的抽奖券不足哦！", 2);
                                    i = numResults;
                                 break;
                              }
                           }
                           // Set once the entries are parsed. An error entry ends the loop early,
                           // so DrawingDialog still closes.
                           resultsReady = true;
                        }
                        else
                        {
                           Prize prize;
                           switch(dataInput.readByte())
                           {
                              case 0:
                                 // The landing slot comes first and becomes the roll's target
                                 // through showPrize.
                                 byte start = dataInput.readByte();
                                 switch(dataInput.readByte())
                                 {
                                    case 1:
                                       // Type 1 carries fields that this branch reads and discards
                                       // before building its text.
                                       dataInput.readShort();
                                       dataInput.readShort();
                                       dataInput.readByte();
                                       dataInput.readInt();
                                       dataInput.readUTF();
                                       prize              = new PlainTextPrize("啥都没");
                                    break;

                                    case 2:
                                       // Each ¤ is followed by a six-digit hex colour code, the
                                       // same form ColorUtil.getColorHex returns for type 8 below.
                                       String moneyMsg  = "获得 ¤ffd700金币 x" + dataInput.readInt();
                                       // Money and gem results use TextPrize, whose claim syncs
                                       // game state; the other types use PlainTextPrize.
                                       prize            = new TextPrize(moneyMsg);
                                    break;

                                    case 3:
                                       String gemMsg  = "获得 ¤6666cc宝石 x" + dataInput.readInt();
                                       prize          = new TextPrize(gemMsg);
                                    break;

                                    case 4:
                                       String redMsg  = "获得 ¤ff4500生命精华 x" + dataInput.readInt();
                                       prize          = new PlainTextPrize(redMsg);
                                    break;

                                    case 5:
                                       String blueMsg  = "获得 ¤1e90ff魔力精华 x" + dataInput.readInt();
                                       prize           = new PlainTextPrize(blueMsg);
                                    break;

                                    case 6:
                                       prize = new PlainTextPrize("啥都没");
                                    break;

                                    case 7:
                                       String bagMsg  = "获得 ¤ffffff" + dataInput.readUTF() + " x1";
                                       prize          = new PlainTextPrize(bagMsg);
                                    break;

                                    case 8:
                                       BaseStats slotStats = new BaseStats();
                                       slotStats.setRank(dataInput.readByte());
                                       slotStats.setSex(dataInput.readByte());
                                       slotStats.setIconId(dataInput.readByte() & 0xff);
                                       slotStats.setMaxExp(dataInput.readInt());
                                       slotStats.setText(dataInput.readUTF());
                                       slotStats.setBaseDef(dataInput.readByte() & 0xff);
                                       slotStats.setElement(dataInput.readByte());
                                       // Type 8 names the item in a colour chosen from its sex and
                                       // star, followed by x and the maxExp amount.
                                       String slotMsg  = "获得 ¤" + ColorUtil.getColorHex(slotStats.getSex(), slotStats.getStar()) + slotStats.getText() + "¤ffffff x" + slotStats.getMaxExp();
                                       prize                  = new PlainTextPrize(slotMsg);
                                    break;

                                    default:
                                       prize = new PlainTextPrize("啥都没");
                                    break;
                                 }
                                 showPrize(prize, start);
                              break;

                              case 1:
                                 Fonts.broadcastMessage("抽奖出现未知错误，请联系GM", 2);
                              // Errors return at once without starting a roll.
                              return;

                              case 2:
                                 Fonts.broadcastMessage("您的抽奖券不足哦！", 2);
                              return;
                           }
                        }
                     break;

                     default:
                        Fonts.broadcastMessage("抽奖出现未知错误，请联系GM", 2);
                     break;
                  }
                  dataInput.close();
               break;
         }
         dataInput.close();
         }
         catch(Exception e)
         {
            // Any exception while reading is printed, and the wait screen is still hidden below.
            e.printStackTrace();
         }
         // Reached after every sub-command that does not return early, so each request's wait
         // screen is cleared.
         Fonts.hideWaitScreen();
      }
   }
	
	/**
	 * Confirmation for buying one ticket at the price taken from reply 13.
	 */
	private class BuyConfirmDialog extends Component
	{
		
		private NameplateSprite dialog;
		
		public BuyConfirmDialog(int price)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("购买一张抽奖券需");
			buffer.append("¤6666cc宝石 x" + price + "¤ffffff");
			buffer.append("，确定这样做吗？");
			this.dialog  = new NameplateSprite(buffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3)
         {

            @Override
            public void onCancel() {
               // Cancel pushes a null screen, the same call RollResultDialog makes when it
               // finishes.
               GameMain.pushScreen((Component)null);
            }

            @Override
            public void onConfirm() {
               // Confirm removes the dialog first, then sends command 107 with value 4 while a
               // wait screen is shown.
               GameMain.removeScreen(BuyConfirmDialog.this);
               try
               {
                  Fonts.showWaitScreen();
                  GameMain.screenFont.sendCommandWithValue((byte)107, (byte)4);
               }
               catch(Exception e)
               {
                  e.printStackTrace();
               }
            }

         }
         ;
		}
		
		@Override
		public void press(int x, int y)
		{
			// Presses reach the dialog only when they land inside it; release is always forwarded.
			if(this.dialog.isInside(x, y))
			{
				this.dialog.press(x, y);
			}
		}
		
		@Override
		public void draw(Graphics g)
		{
			this.dialog.draw(g);
		}
		
		@Override
		public void release(int x, int y)
		{
			this.dialog.release(x, y);
		}
		
	}
	
}
