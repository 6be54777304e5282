/*
 * Runs a lottery board: a ring of sixteen prize cells around a central area, filled from a server
 * prize list, with a draw button and a ticket count. Requests go out through GameMain.screenFont
 * or PacketBuilder, and every reply is parsed by ServerMessageHandler, which switches on a leading
 * byte to fill the cells, update free-draw and ticket counts, offer ticket purchases or report
 * draw results. A single draw pushes a SpinAnimator screen that steps a highlight round the ring
 * to the server's chosen cell, then shows the result. A batch draw goes through DrawDialog (pick a
 * count after a bag query), DrawingDialog (wait) and DrawResultDialog (prize grid). The outer
 * selectedIndex, spinner, lastIndex, prizeItems and hasPrizes are shared between the handler and
 * these screens, and several screens poll them from draw.
 */
package game.lottery;

import app.audio.SoundEffects;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.proto.NameplateSprite;
import app.arena.ItemListPacket;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import game.effect.BlockFlashEffect;
import app.effects2.TextEffect;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.data2.ColorUtil;
import game.stats.BaseStats;
import app.ui3.ListItem;
import game.state.GameState;
import game.ui.panel2.LuckyDrawWindow;
import game.ui.panel2.ShopDialog;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.Pager;
import app.ui.PanelFrame;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.level.Level4Badge;
import app.ui.widget.button.ButtonBase;
import app.digits.NumberLabelJ;
import app.digits.NumberLabelC;
import app.digits.NumberLabelK;
import app.digits.MultiplierDigits;
import app.digits.NumberLabelF;
import app.character.dialog.TitledPanel;
import ui.panel.AnimationList;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.engine.Component;
import app.engine.GameCanvas;

import java.io.ByteArrayInputStream;
import java.util.Vector;

//抽奖界面
public class LotteryScreen2 extends Sprite{
	/**
	 * Non-null while a spin screen exists; showMessage restarts a live one instead of pushing
	 * another, and SpinEndDialog.finish clears it.
	 */
	private SpinAnimator spinner;
	/**
	 * Set only after the first prize list has filled the cells; until then draw shows the cells
	 * but not the button or ticket count.
	 */
	private boolean loaded;
	private LuckyDrawWindow closeListener;
	//拥有的免费次数
	private int freeTickets;
	//拥有的付费次数
	private int ticketTotal;
	//批量抽奖结果是否已收到
	private boolean hasPrizes;
	//奖励物品
	private Vector prizeItems;
	//布局描述，-1对应背景包裹区，其它的对应格子排号
	private final byte[][] layoutGrid = 
	{
			{15,0,1,2,3,4,5},
			{14, -1, -1, -1, -1, -1,6},
			{13,12,11,10,9,8,7}
	};
	/**
	 * Each grid slot is 70 by 70, so the board is 7*70=490 wide and 3*70=210 high; ring numbers
	 * run clockwise from the top row's second column (0) to the top-left corner (15), and
	 * selectedIndex starts on 14, the left-middle cell.
	 */
	private final byte cellWidth = 70;
	private final byte cellHeight = 70;
	//当前位置
	private int selectedIndex = 14;
	//上一次位置
	private int lastIndex = -1;
	private ItemPanel screenManager;
	private Vector items;
	/**
	 * Indexed by ring number, not grid position; SpinAnimator walks it in index order and wraps
	 * from the last cell back to 0.
	 */
	private BlockSlot[] cells;
	private DrawButton drawButton;
	private ChanceItem chanceItem;
	/**
	 * One highlight sprite shared by the board and the spinner; only the constructor places it
	 * here, so after a spin the board draws it wherever the spinner last put it.
	 */
	private BlockFlashEffect pathLayer;
	private FreeDrawItem freeDrawItem;
	private BuyTicketItem buyItem;

	public LotteryScreen2(ItemPanel host)
	{
		this.screenManager = host;
		items = new Vector();
		setRect(host.getPosX(), host.getTop()+96, 
				layoutGrid[0].length*cellWidth, layoutGrid.length*cellHeight,  17);
		// Centre point of every grid slot, e.g. row 0 column 1 (ring 0) sits at left+105, top+35;
		// the third value is the anchor handed on to BlockSlot.
		int[][][] positions=new int[layoutGrid.length][layoutGrid[0].length][];
		for(int i=0;i<layoutGrid.length;i++){
			for(int j=0;j<layoutGrid[i].length;j++){
				positions[i][j]=new int[]{getLeft()+cellWidth/2+j*cellWidth, getTop()+cellHeight/2+i*cellHeight, 3};
			}
		}
		// Ring size is every slot minus the inner (rows-2)*(cols-2) block: 21-5=16, matching the
		// sixteen non-negative numbers in layoutGrid.
		cells = new BlockSlot[layoutGrid.length*layoutGrid[0].length - (layoutGrid.length-2)*(layoutGrid[0].length-2)];
		for (int col = 0; col < layoutGrid.length; col++)
		{
			for (int j=0;j<layoutGrid[col].length;j++)
			{
				// -1 marks the centre area, which gets no cell.
				if (layoutGrid[col][j] != -1){
					cells[layoutGrid[col][j]] = new BlockSlot(positions[col][j][0], positions[col][j][1], positions[col][j][2]);				
				}
			}
		}
		drawButton = new DrawButton(getPosX(), getPosY()+12, 3);
		chanceItem = new ChanceItem(getRight()-68, getTop()+cellHeight, 24);
		pathLayer = new BlockFlashEffect();
		pathLayer.place(cells[selectedIndex].getPosX(), cells[selectedIndex].getPosY(), 3);
		freeDrawItem = new FreeDrawItem();
		buyItem = new BuyTicketItem();
		// The free-draw button starts in the host panel; server replies later swap it for the buy
		// button once free draws run out.
		host.addItem(freeDrawItem);

		// The handler is registered before the two requests below so their replies are parsed;
		// requestInit raises the wait screen that handle hides at its end, and clearItems asks for
		// the list that fills the cells.
		GameMain.screenFont.registerHandler(new ServerMessageHandler());
		requestInit();
		clearItems();
	}
	
	//接收到物品列表后调用
	private void refreshItems()
	{
		// Entry i of the list goes into cell i, so the server's list order follows ring numbering.
		for(int i=0, count = items.size(); i < count; i++)
		{
			Sprite item = (Sprite)items.elementAt(i);
			cells[i].setContent(item);
		}
		chanceItem.setCount(ticketTotal);
		// lastIndex is set only by selectPrize after a flashing spin; it is reset before useTicket
		// so later list refreshes do not chain again, and the new draw reuses the live spinner.
		if (lastIndex != -1 && spinner!=null)
		{
			lastIndex = -1;
			useTicket();//更新抽奖券数量后继续抽奖
		}
	}
	
	//发送抽奖命令
	private void useTicket() {
		// The count is lowered locally as soon as the request goes out; setChance or the next
		// prize list later overwrite it with the server's number.
		if(chanceItem.getCount()>=1){//减一
			sendUseTicket(1);
			chanceItem.setCount(chanceItem.getCount()-1);
		}else{
			Fonts.broadcastMessage("您的抽奖券不足哦！", 2);
			// A chained draw that cannot be sent releases the spinner it would have run on.
			if (spinner != null)
			{
				GameMain.removeScreen(spinner);
				spinner = null;
			}
		}
	}

	/**
	 * The body is sub-code byte 8 then the draw count, the same sub-code ServerMessageHandler
	 * parses as a draw result, where counts above 1 are read as a batch.
	 */
	private void sendUseTicket(int arg) {
		try
		{
			// The wait screen stays up until a reply is handled or an error status hides it.
			Fonts.showWaitScreen();
			PacketBuilder nc=new PacketBuilder();
			ExtendedDataOutput req = nc.getWriter();
			req.writeByte(8);
			req.writeInt(arg);
			nc.send((byte) 84);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//抽中某个奖品
	public void selectPrize(int index) {
		clearItems();
		lastIndex=index;
	}

	/**
	 * Ends a failed batch: hides the wait screen that handle's early return skips, and re-enables
	 * the window's close control that DrawButton disabled.
	 */
	private void endBatchDraw()
	{
		Fonts.hideWaitScreen();
		if (closeListener != null)
		{
			closeListener.setEnabled(true);
		}
		GameMain.pushScreen((Component) null);
	}
	
	@Override
	public void press(int x, int y)
	{
		// Only marks the button pressed; the draw itself fires on release.
		if (drawButton.isInside(x,y)){
			drawButton.setSelected(true);
		}
	}
	
	public void showMessage(DisplayItem display, int lastIndex)//滚轮
	{
		// The spin always starts from the current highlight cell and ends on the server's cell; a
		// chained draw restarts the existing animator rather than pushing a second screen.
		if (spinner == null)
		{
			//开始抽奖动画
			spinner = new SpinAnimator(display, selectedIndex, lastIndex);
			GameMain.pushScreen(spinner);
		}
		else
		{
			spinner.start(display, selectedIndex, lastIndex);
		}
	}
	
	public void setCloseListener(LuckyDrawWindow closeListener)
	{
		this.closeListener = closeListener;
	}
	
	@Override
	public void draw(Graphics g)
	{
		for (int i = 0; i < cells.length; i++)
		{
			cells[i].draw(g);
		}
		// The button and ticket count appear only after the first list; the board's own highlight
		// is hidden while the spinner screen draws its own.
		if (isLoaded())
		{
			//绘制按钮和计次
			drawButton.draw(g);
			chanceItem.draw(g);
			if (spinner == null)
			{
				//覆盖选中格子
				pathLayer.draw(g);
			}
		}
		
	}

	public void setChance(int count)
	{
		this.chanceItem.setCount(count);
	}

	@Override
	public void release(int x, int y)
	{
		// Fires only when onNormalClick() holds and the release lands on the button, so sliding
		// off cancels; the selected flag is cleared either way.
		if (drawButton.onNormalClick() && drawButton.isInside(x, y))
		{
			drawButton.onClaim();
		}
		drawButton.setSelected(false);
	}

	public void requestInit()
	{
		// Raises the wait screen before sending sub-code 2; handle hides it once any reply is
		// processed.
		Fonts.showWaitScreen();
		try
		{
			GameMain.screenFont.sendCommandWithValue((byte) 84, (byte) 2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void clearItems()
	{
		// Emptied before the sub-code 1 request so entries appended by handler case 1 start at
		// index 0; cells keep their old sprites until refreshItems overwrites them.
		items.removeAllElements();
		try
		{
			GameMain.screenFont.sendCommandWithValue((byte) 84, (byte) 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}
	
	//抽奖券购买确认
	private class BuyTicketDialog extends Component
	{
		/**
		 * Confirmation popup pushed when the server sends a price (handler case 5).
		 */
		private NameplateSprite dialog;

		public BuyTicketDialog(int chance)
		{
			//构建弹窗
			StringBuffer windowText = new StringBuffer().append("购买一张抽奖券需")
					.append("¤6666cc宝石 x" + chance + "¤ffffff")
					.append("，确定这样做吗？");
			// Centred on screen, with the price from the reply inserted into the prompt.
			dialog = new NameplateSprite(windowText.toString(), GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3)
			{
				//取消
				@Override
				public void onCancel()
				{
					GameMain.pushScreen((Component) null);
				}
				//确定
				@Override
				public void onConfirm()
				{
					//发送购买请求
					GameMain.removeScreen(BuyTicketDialog.this);
					try
					{
						Fonts.showWaitScreen();
						GameMain.screenFont.sendCommandWithValue((byte) 107, (byte) 4);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}	
				}
			};
		}
		
		@Override
		public void press(int x, int y)
		{
			// Press is forwarded only inside the dialog, while release is always forwarded so a
			// press that ends outside still reaches it.
			if (dialog.isInside(x,y)){
				dialog.press(x, y);
			}
		}
		@Override
		public void draw(Graphics g)
		{
			dialog.draw(g);
			
		}
		@Override
		public void release(int x, int y)
		{
			dialog.release(x, y);
		}
		
	}
	
	//自由抽取次数
	private class FreeDrawItem extends FrameButton
	{
		//显示剩余免费次数
		private TextLabel freeLabel;
		private ImageLayer freeIcon = new ImageLayer(loadImage("roundtip.png", 5));
		public FreeDrawItem(){}

		/**
		 * A new label is built on every update; while freeLabel is null the button draws no badge
		 * and claiming opens the shop instead of a free draw.
		 */
		public void setFreeCount(int freeCount)
		{
			this.freeLabel = new TextLabel(Fonts.fontSize20, String.valueOf(freeCount));
			this.freeLabel.setBaseColor(0xffffff);
		}

		@Override
		public void draw(Graphics g)
		{
			super.draw(g);
			if (freeLabel != null)
			{
				// The badge sits at the button's top-right corner, with the count centred on it.
				freeIcon.place(getRight()-8, getTop(), 10);
				freeIcon.draw(g);
				freeLabel.place(freeIcon.getPosX(), freeIcon.getPosY()+1, 3);
				freeLabel.draw(g);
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
			
			SoundEffects.playSound((byte) 4, 1);
			// freeLabel doubles as the flag that free draws remain.
			if (freeLabel != null)
			{
				//免费抽取
				try
				{
					Fonts.showWaitScreen();
					GameMain.screenFont.sendCommandWithValue((byte) 84, (byte) 3);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}	
			}
			else
			{
				//购买次数
				ShopDialog panel = new ShopDialog(1);
				// After a shop purchase the prize list is requested again, which also refreshes
				// the ticket count.
				panel.setListener(new FreeDrawListener());
				GameMain.pushScreen(panel);
			}
		}
		
		private class FreeDrawListener implements Callback
		{
			//购买完成后
			@Override
			public void onAction()
			{
				clearItems();
			}
			
		}
		
	}
	
	//购买抽奖券
	private class BuyTicketItem extends FrameButton
	{
		@Override
		public Image loadIcon()
		{
		    return loadImage("word_buy.png", 7);
		}
		
		@Override
		public void onClaim()
		{
			SoundEffects.playSound((byte) 4, 1);
			// Same shop flow as the free button once free draws are gone: a completed purchase
			// re-requests the list.
			ShopDialog panel = new ShopDialog(1);
			panel.setListener(new BuyConfirmListener());
			GameMain.pushScreen(panel);
		}
		
		private class BuyConfirmListener implements Callback
		{
			//购买完成后
			@Override
			public void onAction()
			{
				clearItems();
			}
			
		}
		
	}
	
	//抽取信息回调
	private class ServerMessageHandler implements MessageHandler{
		@Override
		public String prepare(){
			// Returns the code 84 that the list, init, free-draw and ticket-use requests are sent
			// with.
			return String.valueOf(84);
		}

		@Override
		public void handle(ByteArrayInputStream input)
		{
			// Set only by a successful single draw and handed to showMessage.
			DisplayItem display=null;
			ExtendedDataInput nc = null;
			try
			{				
				nc = new ExtendedDataInput(input);
				// The first byte selects the reply kind; each case must read exactly its own
				// fields in order, since they share one stream.
				byte res=nc.readByte();
				switch (res)
				{
					case 1://奖品列表
					{
						byte type = 0;
						// Each prize is a type byte plus a type-specific payload: types 1-5 and 7
						// carry an int, 6 nothing, 8 a stats record; an unknown type adds no item
						// and reads nothing.
						for (int i = 0, count = nc.readByte(); i < count; i++)//奖品信息
						{
							type=nc.readByte();
							switch(type){
								case 1:
									items.addElement(new BoxItem(nc.readInt()));
									break;
								case 2:
									items.addElement(new MoneyItem(nc.readInt()));
									break;
								case 3:
									items.addElement(new GemItem(nc.readInt()));
									break;
								case 4:
									items.addElement(new RedPotionItem(nc.readInt()));
									break;				
								case 5:
									items.addElement(new BluePotionItem(nc.readInt()));
									break;										
								case 6:
									items.addElement(new GrassItem());
									break;
								case 7:
									items.addElement(new BagItem(nc.readInt()));
									break;
								case 8:
								{
									// The seven stats fields are read in this wire order, the same
									// sequence used in the draw-result cases; & 0xff reads the
									// icon and base bytes as 0 to 255 instead of -128 to 127.
									BaseStats stats = new BaseStats();
									stats.setRank(nc.readByte());
									stats.setSex(nc.readByte());
									stats.setIconId(nc.readByte()&0xff);
									stats.setMaxExp(nc.readInt());
									stats.setText(nc.readUTF());
									stats.setBaseDef(nc.readByte()&0xff);
									stats.setElement(nc.readByte());
									stats.loadFont();			
									items.addElement(new ResultBox(stats));
									break;
								}
								default:
									break;
							}						
						}
						// The two counters follow the list; refreshItems shows ticketTotal, and
						// loaded is set only after the cells are filled so the button never
						// appears over empty cells.
						freeTickets = nc.readInt();//免费次数
						ticketTotal = nc.readInt();//总数 
						nc.close();
						refreshItems();		
						loaded = true;
						break;
					}
					case 2:
					{
						//通知更新剩余免费次数
						byte freeCount = nc.readByte();
						// A count of 0 or less swaps the free button for the buy button; otherwise
						// the free button is put back and its badge updated.
						if (freeCount <= 0)//次数已用完
						{
							screenManager.removeItem(freeDrawItem);
							screenManager.addItem(buyItem);
							break;
						}
						screenManager.removeItem(freeDrawItem);
						screenManager.addItem(freeDrawItem);
						freeDrawItem.setFreeCount(freeCount);
						break;
					}
					case 3:
						switch (nc.readByte())
						{
							// Status 0 carries the new ticket count and remaining free draws; any
							// other status means the free draw was refused.
							case 0:
							{
								setChance(nc.readInt());
								byte freeCount = nc.readByte();
								if (freeCount <= 0)//次数已用完
								{
									screenManager.removeItem(freeDrawItem);
									screenManager.addItem(buyItem);
									break;
								}
								screenManager.removeItem(freeDrawItem);
								screenManager.addItem(freeDrawItem);
								freeDrawItem.setFreeCount(freeCount);
								break;
							}
							default:
								Fonts.broadcastMessage("您今天已经领过了哦！", 2);
								break;
						}
						break;

					case 5:
					{
						// The wait screen is hidden here because the purchase dialog now waits on
						// the user.
						Fonts.hideWaitScreen();
						int price = nc.readInt();
						GameMain.pushScreen(new BuyTicketDialog(price));
						break;
					}
					case 6:
						// Drops the board list, re-requests it and re-syncs game state.
						Fonts.hideWaitScreen();
						clearItems();//清空数据
						GameState.sync();
						break;
					case 7:
						Fonts.hideWaitScreen();
						// Only status 0 carries the new ticket count.
						switch (nc.readByte())
						{
							case 0:
								Fonts.broadcastMessage("购买成功", 0);		
								setChance(nc.readInt());
								GameState.sync();
								break;
							default:
								Fonts.broadcastMessage("购买失败", 2);
								break;
						}
						break;
					case 8://抽奖结果
						switch (nc.readByte())
						{
							case 0:
							{
								// drawCount decides the rest of the layout: above 1, one
								// status-prefixed record per draw follows; 0 or 1 is followed by a
								// single status and result.
								int drawCount = nc.readInt();//抽奖的次数
								if (drawCount > 1)//抽奖次数大于1，进行批量抽取
								{
									for (int i = 0; i < drawCount; i++)//根据抽奖次数收取信息
									{
										switch (nc.readByte())
										{
											case 0:
											{
												// This byte is read and discarded; the batch view
												// does not place prizes on the ring.
												nc.readByte();
												ListItem prize;
												switch (nc.readByte())
												{
													// Types 1 and 6 add no entry, so prizeItems can be
													// shorter than drawCount; 2 to 5 become an icon with
													// an amount, 7 and 8 a character card, unknown types
													// an empty box.
													case 1:
														prize = null;
														break;
													case 2:
														prize = new ResultItem(new ImageLayer(loadImage("icon_money.png", 6)), new NumberLabelJ(String.valueOf(nc.readInt())));
														break;
													case 3:
														prize = new ResultItem(new ImageLayer(loadImage("icon_gem.png", 6)), new NumberLabelJ(String.valueOf(nc.readInt())));
														break;
													case 4:
														prize = new ResultItem(new ImageLayer(loadImage("red_potion.png", 6)), new NumberLabelJ(String.valueOf(nc.readInt())));
														break;
													case 5:
														prize = new ResultItem(new ImageLayer(loadImage("blue_potion.png", 6)), new NumberLabelJ(String.valueOf(nc.readInt())));
														break;
													case 6:
														prize = null;
														break;
													case 7:
													{
														BaseStats stats = new BaseStats();
														stats.setRank(nc.readByte());
														stats.setSex(nc.readByte());
														stats.setIconId(nc.readByte()&0xff);
														stats.setMaxExp(nc.readInt());
														stats.setText(nc.readUTF());
														stats.setBaseDef(nc.readByte()&0xff);
														stats.setElement(nc.readByte());
														stats.loadFont();
														CharacterSlot slot = new CharacterSlot();
														prize = slot;
														ItemCard card = new ItemCard(stats);
														card.setBadgeVisible(true);
														slot.setCard(card);
														break;
													}
													case 8:
													{
														BaseStats stats = new BaseStats();
														stats.setRank(nc.readByte());
														stats.setSex(nc.readByte());
														stats.setIconId(nc.readByte()&0xff);
														stats.setMaxExp(nc.readInt());
														stats.setText(nc.readUTF());
														stats.setBaseDef(nc.readByte()&0xff);
														stats.setElement(nc.readByte());
														stats.loadFont();
														CharacterSlot slot = new CharacterSlot();
														prize = slot;
														ItemCard card = new ItemCard(stats);
														card.setBadgeVisible(true);
														slot.setCard(card);
														break;
													}
													default:
														prize = new ResultItem(null, null);
														break;
												}
												if (prize != null)
												{
													// Appended to the vector DrawingDialog created just
													// before sending.
													prizeItems.addElement(prize);
												}
												break;
											}
											case 1:
												Fonts.broadcastMessage("抽奖出现未知错误，请联系GM", 2);
												// A failure status stops reading mid-batch; the
												// return skips the hide after the try, so
												// endBatchDraw hides the wait screen.
												endBatchDraw();
												return;
											case 2:
												Fonts.broadcastMessage("您的抽奖券不足哦！", 2);
												endBatchDraw();
												return;
											default:
												break;
										}
									}
									// DrawingDialog polls this flag in draw and swaps itself for
									// the result window.
									hasPrizes = true;
									break;
								}
								//单次抽取
								switch (nc.readByte())
								{
									case 0:
									{
										// Ring index the spin must stop on.
										byte targetIndex = nc.readByte();//奖品所在格子
										switch (nc.readByte())
										{
											case 1:
												// Type 1 reads its payload only to keep the stream
												// aligned, and shows an empty text.
												nc.readShort();
												nc.readShort();
												nc.readByte();
												nc.readInt();
												nc.readUTF();
												display = new TextItem("");
												break;
											case 2:
												// Types 2 and 3 use MessageItem, whose onClaim
												// re-syncs game state once the spin lands; the
												// others use TextItem, which does nothing on claim.
												display = new MessageItem("获得 ¤ffd700金币 x" +  nc.readInt());
												break;
											case 3:
												display = new MessageItem("获得 ¤6666cc宝石 x" +  nc.readInt());
												break;
											case 4:
												display = new TextItem("获得 ¤ff4500生命精华 x" +  nc.readInt());
												break;
											case 5:
												display = new TextItem("获得 ¤1e90ff魔力精华 x" +  nc.readInt());
												break;
											case 6:
												display = new TextItem("啥都没");
												break;
											case 7:
												display = new TextItem("获得 ¤ffffff" +  nc.readUTF() + " x1");	
												break;
											case 8:
											{
												BaseStats stats = new BaseStats();
												stats.setRank(nc.readByte());
												stats.setSex(nc.readByte());
												stats.setIconId(nc.readByte()&0xff);
												stats.setMaxExp(nc.readInt());
												stats.setText(nc.readUTF());
												stats.setBaseDef(nc.readByte()&0xff);
												stats.setElement(nc.readByte());
												// getMaxExp() is shown as the quantity, and the name
												// colour comes from ColorUtil.getColorHex with sex
												// and star.
												display = new TextItem("获得 ¤" + ColorUtil.getColorHex(stats.getSex(), stats.getStar()) + stats.getText() + "¤ffffff x" +  stats.getMaxExp());
												break;
											}
											default:
												display = new TextItem("啥都没");
												break;
										}
										// The spin runs from the current highlight to targetIndex,
										// and the result shows once it lands.
										showMessage(display, targetIndex);//滚轮
										break;
									}
									case 1:
										// Error statuses hide the wait screen themselves because
										// return skips the hide after the try.
										Fonts.broadcastMessage("抽奖出现未知错误，请联系GM", 2);
										Fonts.hideWaitScreen();
										return;
									case 2:
										Fonts.broadcastMessage("您的抽奖券不足哦！", 2);
										Fonts.hideWaitScreen();
										return;
									default:
										break;
								}
								break;
							}
							default:
								Fonts.broadcastMessage("抽奖出现未知错误，请联系GM", 2);
								break;
						}
						nc.close();
						break;
					default:
						break;
				}
				nc.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Reached after every case that breaks out and after any exception in parsing.
			Fonts.hideWaitScreen();
		}
	}
	//抽取滚轮
	private class SpinAnimator extends Component
	{
		//抽奖结果弹窗
		private SpinEndDialog endDialog;
		/**
		 * Result text and follow-up action for the current spin, used once it lands.
		 */
		private DisplayItem currentItem;
		/**
		 * stateNone leaves advanceFrame idle; a spin runs start, fast, slow, then hold, and ends
		 * with the result dialog or, on a grass cell, flashes in stateStop.
		 */
		private final byte stateNone = -1;
		//停在奖品格子上
		private final byte stateHold = 0;
		//滚轮开始
		private final byte stateStart = 1;
		//快速滚轮
		private final byte stateFast = 2;
		//滚轮速度减慢
		private final byte stateSlow = 3;
		//全盘闪烁
		private final byte stateStop = 4;
		private byte state = stateNone;
		//帧计数
		private int tick;
		//滚轮快慢
		private int stepDelay;
		//开始减速时距终点的格数
		private int targetSteps;
		//停止位置
		private int stopIndex;
		/**
		 * Chooses which half of the ring lights in stateStop: even indices when true, odd when
		 * false.
		 */
		private boolean flip;
		
		public SpinAnimator(DisplayItem display, int beginIndex, int stopIndex)
		{
			start(display, beginIndex, stopIndex);
		}
		
		/**
		 * Resets every counter so one animator can run again for a chained draw; it also moves the
		 * outer selectedIndex, which the board highlight follows.
		 */
		private void start(DisplayItem display, int fomIdx, int toIdx)
		{
			currentItem = display;
			state = stateStart;
			stepDelay = 8;
			tick = 0;
			targetSteps = Interpolator.randomBetween(5, 3);
			stopIndex = toIdx;
			selectedIndex = fomIdx;
		}
		
		/**
		 * Called once per draw, so every delay below is counted in frames.
		 */
		private void advanceFrame()
		{
			int passed;

			switch (state)
			{
				case stateStart:
					// Acceleration: each step waits half as long as the one before, 8, 4, 2, 1,
					// then 0 frames; the step taken at delay 0 is the fifth and moves to the fast
					// state with a new random frame count.
					if (tick >= stepDelay)
					{
						SoundEffects.playSound((byte) 11, 1);
						tick = 0;
						if (selectedIndex < cells.length-1)
						{
							selectedIndex++;
						}
						else
						{
							selectedIndex = 0;
						}
						if (stepDelay == 0)
						{
							//进入常速滚轮
							tick = 0; 
							stepDelay = Interpolator.randomBetween(32, 16);
							state = stateFast;
						}
						else
						{
							stepDelay = stepDelay >> 1;
						}
					}
					tick++;
					break;
				case stateFast:
					// Moves one cell every frame; stepDelay here is the number of frames to spin
					// before the stop check begins.
					SoundEffects.playSound((byte) 11, 1);
					// 常速滚轮
					if (selectedIndex < cells.length-1)
					{
						selectedIndex++;
					}
					else
					{
						selectedIndex = 0;
					}
					if (stepDelay == 0)
					{
						// passed is the forward distance to the stop cell round the 16-cell ring,
						// e.g. at 10 heading for 3 it is 16-10+3=9; one cell per frame visits
						// every distance each lap, so targetSteps is always hit.
						if (selectedIndex > stopIndex)
					    	passed = cells.length-selectedIndex+stopIndex;
						else
						    passed = stopIndex-selectedIndex;
						if (passed == targetSteps)
						{
							state = stateSlow;
						}
					}
					else
					{
						stepDelay--;
					}

					break;
				case stateSlow:
					// Slowdown begins with stepDelay at 0, so the first step is immediate; each
					// later wait is 1.5 times the last and at least 2: 2, 3, 4, 6, 9 frames.
					if (tick >= stepDelay)//逐格减速
					{
						SoundEffects.playSound((byte) 11, 1);
						tick = 0;
						if (selectedIndex < cells.length-1)
						{
							selectedIndex++;
						}
						else
						{
							selectedIndex = 0;
						}
						// Landing switches to hold; the tick++ below leaves tick at 1.
						if (selectedIndex == stopIndex)
						{
							//到达终点
							tick = 0;
							state = stateHold;
						}
						stepDelay = Math.max(2, (stepDelay*3)>>1);
					}
					tick++;
					break;
				case stateStop:
					// stepDelay now counts flashing frames up to 40 while flip toggles every few
					// frames; then selectPrize records the cell and re-requests the list, which
					// chains another draw.
					if (stepDelay < 40)
					{
						stepDelay++;
						
						if (tick > 2)
						{
							tick = 0;
							flip = !flip;
						}
						tick++;
					}
					else
					{
						state = stateNone;
						selectPrize(selectedIndex);
					}
					break;
				case stateHold:
					// Stays on the landing cell a few frames before deciding what happens next.
					if (tick < 4)
					{
						tick++;
					}
					else
					{
						//抽中幸运草则全盘闪烁
						if (cells[selectedIndex].getContent() instanceof GrassItem)
						{
							stepDelay = 0;
							tick = 0;
							state = stateStop;
							SoundEffects.playSound((byte) 8, 1);
						}
						else
						{
							// The result dialog shows the DisplayItem text, clearItems refreshes
							// the board, and onClaim runs the item's follow-up.
							endDialog = new SpinEndDialog(currentItem.getText(), GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
							clearItems();
						
							currentItem.onClaim();
							state = stateNone;
						}
					}
					break;
			}
		}
		
		@Override
		public void onRemoved()
		{
			if (endDialog != null)
			{
				// Disposes the result dialog along with this screen.
				endDialog.dispose();
			}
		}
		
		@Override
		public void press(int x, int y)
		{
			// Input reaches only the result dialog; during the spin it is null and presses are
			// ignored.
			if (endDialog != null && endDialog.isInside(x, y))
			{
				endDialog.press(x, y);
			} 
		}
		
		@Override
		public void release(int x, int y)
		{
			if (endDialog != null)
			{
				endDialog.release(x, y);
			}
		}

		@Override
		public void draw(Graphics g)
		{
			// The highlight is drawn before advanceFrame, so each frame shows the position reached
			// on the previous frame.
			if (state == stateStop)
			{
				if (flip)
				{
					for (int idx = 0; idx < cells.length; idx += 2)
					{
						pathLayer.place(cells[idx].getPosX(), cells[idx].getPosY(), 3);
						pathLayer.draw(g);
					}
				}
				else
				{
					for (int idx = 1; idx < cells.length; idx += 2)
					{
						pathLayer.place(cells[idx].getPosX(), cells[idx].getPosY(), 3);
						pathLayer.draw(g);
					}
				}
			}
			else
			{
				pathLayer.place(cells[selectedIndex].getPosX(), cells[selectedIndex].getPosY(), 3);
				pathLayer.draw(g);
			}

			if (endDialog != null)
			{
				endDialog.draw(g);
			}
			advanceFrame();
		}
		
		private class SpinEndDialog extends TitledPanel
		{
			public SpinEndDialog(String text, int x, int y, int anchor) 
			{
				super(text, x, y, anchor);
			}
		
			@Override
			public void finish()//领取
			{
				// Clearing spinner lets the next single draw build a fresh animator through
				// showMessage and lets the board draw its own highlight again.
				GameMain.pushScreen((Component) null);
				spinner = null;
			}
		}
		
	};
	
	//占位符，奖品图标
	private class BlockSlot extends Sprite
	{
		private Sprite content;
		private Image blockImage = loadImage("block.png", 5);
		public BlockSlot(int x,int y,int anchor) 
		{
			// Size comes from the block image, and any content is centred on it when drawn.
			setRect(x, y, blockImage.getWidth(), blockImage.getHeight(), anchor);
		}
		
		public void setContent(Sprite content)
		{
			this.content = content;
		}
		
		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(blockImage, getPosX(), getPosY(), 3);
			if (content != null)
			{
				content.place(getPosX(), getPosY(), 3);
				content.draw(g);
			}
		}

		public Sprite getContent()
		{
			return content;
		}
		
		@Override
		public void onDetach()
		{
			// Disposes the held prize sprite along with the slot.
			if (this.content != null)
			{
				this.content.dispose();
			}
		}
	}

	//抽奖券数量
	private class ChanceItem extends Sprite 
	{
		/**
		 * Kept apart from the label so useTicket, DrawButton and DrawDialog can read the number.
		 */
		private int count;
		private Image stripImage = loadImage("strip6.png", 5);
		private Image chanceImage = loadImage("chance.png", 6);
		private TextLabel countLabel = new TextLabel(Fonts.fontSize24, "抽奖券  x0");

		public ChanceItem(int x,int y,int anchor) 
		{
			countLabel.setBaseColor(0xffffff);//白色
			
			setRect(x, y, stripImage.getWidth(), stripImage.getHeight(), anchor);
		}

		public void setCount(int count)
		{
			this.count = count;
			countLabel.setText("抽奖券  x"+count);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(stripImage, getPosX(), getPosY(), 3);
			// The label is right-aligned inside the strip and the ticket icon is placed just left
			// of it.
			countLabel.place(getRight()-10, getPosY(), 10);
			countLabel.draw(g);
			g.drawImageAligned(chanceImage, countLabel.getLeft()-8, countLabel.getPosY(), 10);
		}

		public int getCount()
		{
			return count;
		}

		@Override
		public void onDetach(){}
	}

	//抽奖虚拟键
	private class DrawButton extends ButtonBase
	{
		private Image useButton = loadImage("lucky_draw.png", 6);
		private Image onImage = loadImage("black_button_on.png", 5);
		private Image offImage = loadImage("black_button_off.png", 5);

		public DrawButton(int x,int y,int anchor) 
		{
			setRect(x, y, onImage.getWidth(), onImage.getHeight(), anchor);
		}

		@Override
		public void draw(Graphics g)
		{
			//绘制底板
			g.drawImageAligned(onNormalClick() ? offImage : onImage, getPosX(), getPosY(), 3);
			//绘制标志
			g.drawImageAligned(useButton, getPosX(), getPosY()-2, 3);
		}

		@Override
		public void onClaim()
		{
			SoundEffects.playSound((byte) 4, 1);
			// More than one ticket opens the count picker and disables the window's close control
			// until the batch ends or is cancelled; one or none goes through useTicket, which
			// draws once or reports the shortage.
			if (chanceItem.getCount() > 1)
			{
				if (closeListener != null)
				{
					closeListener.setEnabled(false);
				}
				GameMain.pushScreen(new DrawDialog());
			}
			else
			{
				useTicket();
			}
		}
	
	}

	//选择抽奖次数窗口
	private class DrawDialog extends Component
	{
		//抽奖次数滚动条
		private Pager countSelector;
		//抽奖最大值
		private int maxCount;
		private PanelFrame panel = new PanelFrame(184);
		private TextLabel promptLabel = new TextLabel(Fonts.fontSize18, "选择需要抽奖的次数");
		private TextEffect loadingText;
		private NumberLabelF countText;
		private ButtonBase confirmButton;
		private ButtonBase cancelButton;
		private LoadingBar loadingBar;
		
		/**
		 * An ItemListPacket whose getRight hook does nothing; it is registered as a message
		 * handler and polled by update.
		 */
		private class LoadingBar extends ItemListPacket
		{
			@Override
			protected void getRight(){}
		}

		public DrawDialog()
		{
			promptLabel.setBaseColor(0xffffff);
			loadingText = new TextEffect(Fonts.fontSize18, "加载中，请稍后...", 0xffffff);
			countText =  new NumberLabelF();
			confirmButton = new ConfirmButton();
			cancelButton = new CancelButton();
			loadingBar = new LoadingBar();
			try
			{
				GameMain.screenFont.registerHandler(loadingBar);
				// The reply to command 41 goes to loadingBar; update reads the result from it.
				GameMain.screenFont.sendCommand((byte) 41);//背包 可用格子
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}

		//背包信息返回后计算可抽取次数
		private void update()
		{
			// Polled every frame until loadingBar.onClaim() is true, then runs once: maxCount is
			// the smaller of getLowerImage() minus finish() and the ticket count, e.g. 10-7=3
			// against 5 tickets gives 3.
			if (loadingBar != null)
			{
				if (loadingBar.onClaim())
				{
					loadingText = null;
					maxCount = Math.min(loadingBar.getLowerImage()-loadingBar.finish(), chanceItem.getCount());
					if (maxCount > 1)
					{
						countSelector = new Pager(2, maxCount);
					}
					else
					{
						// At most one draw possible: the close control is re-enabled, the dialog
						// closes and the full-bag message is shown.
						if (closeListener != null)
						{
							closeListener.setEnabled(true);
						}
						GameMain.removeScreen(DrawDialog.this);
						Fonts.broadcastMessage("您的背包满了，请先清理背包", 2);
					}
					loadingBar = null;
				}
			}
			
		}
		
		@Override
		public void press(int x, int y)
		{
			// Input is ignored until the selector exists, that is while loading or after the
			// dialog closed itself.
			if (countSelector == null)
			{
				return;
			}
			if (countSelector.isInside(x, y))
			{
				countSelector.press(x, y);
			}
			else if(confirmButton.isInside(x,y))
			{
				confirmButton.setSelected(true);
			}
			else if(cancelButton.isInside(x, y))
			{
				cancelButton.setSelected(true);
			}
		}
		
		@Override
		public void draw(Graphics g)
		{
			panel.place(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
			panel.draw(g);
			if (loadingText != null)
			{
				loadingText.place(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
				loadingText.draw(g);
			}
			else if (countSelector != null)
			{
				promptLabel.place(panel.getLeft()+48, panel.getTop()+24, 20);
				promptLabel.draw(g);
				countSelector.place(panel.getPosX(), panel.getPosY()+8, 17);
				countSelector.draw(g);
				//绘制已选数量/最大数量
				countText.layout(countSelector.getValue()+"/"+maxCount, countSelector.getPosX()+96, countSelector.getTop()+8, 40);
				countText.draw(g);
				
				cancelButton.place(panel.getRight()-24, promptLabel.getPosY(), 10);
				cancelButton.draw(g);
				confirmButton.place(cancelButton.getLeft(), cancelButton.getPosY(), 10);
				confirmButton.draw(g);
			}
			// update runs after drawing, so the loading text shows for at least one frame.
			update();
			
		}

		@Override
		public void release(int x, int y)
		{
			if (countSelector != null)
			{
				countSelector.release(x, y);
			}
			// Only one button can fire per release, and both selected flags are cleared
			// afterwards.
			if(confirmButton.onNormalClick() && confirmButton.isInside(x, y))
			{
				confirmButton.onClaim();
			}
			else if (cancelButton.onNormalClick() && cancelButton.isInside(x, y)) 
			{
				cancelButton.onClaim();
			}
			confirmButton.setSelected(false);
			cancelButton.setSelected(false);
		}

		@Override
		public void onReleased(int x, int y)
		{
			if (countSelector != null)
			{
				countSelector.onReleased(x, y);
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
				SoundEffects.playSound((byte) 4, 1);
				// Cancelling re-enables the close control that DrawButton disabled.
				if (closeListener != null)
				{
					closeListener.setEnabled(true);
				}
				GameMain.removeScreen(DrawDialog.this);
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
				SoundEffects.playSound((byte) 4, 1);
				// The chosen count goes to DrawingDialog, which sends the batch request; the close
				// control stays disabled until the result window is dismissed or the batch fails.
				GameMain.removeScreen(DrawDialog.this);
				GameMain.pushScreen(new DrawingDialog(countSelector.getValue()));
			}
		}
	
	}

	//抽奖中
	private class DrawingDialog extends Component
	{
		private PanelFrame progressBar = new PanelFrame(120);
		private TextEffect progressLabel = new TextEffect(Fonts.fontSize24, "抽奖中...", 0xffffff);
		public DrawingDialog(int count)
		{
			progressLabel.refresh();	
			
			// Reset before sending so the handler appends to a fresh vector and draw cannot act on
			// a previous batch's flag.
			prizeItems = new Vector();
			hasPrizes = false;
			sendUseTicket(count);//抽取
		}
		
		@Override
		public void draw(Graphics g)
		{
			progressBar.place(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
			progressBar.draw(g);
			progressLabel.place(progressBar.getPosX(), progressBar.getPosY(), 3);
			progressLabel.draw(g);
			// Polled every frame; once the handler sets the flag this screen is replaced by the
			// prize grid.
			if (hasPrizes)//有物品
			{
				GameMain.removeScreen(this);
				GameMain.pushScreen(new DrawResultDialog(prizeItems));
			}
		}
		
	}

	//复合物品格子
	private class ResultItem extends ListItem implements Clickable
	{
		private Sprite content;
		private ImageLayer block;
		private Sprite extra;

		/**
		 * content is centred in the block and extra sits on its bottom edge; either may be null,
		 * as for unknown prize types.
		 */
		public ResultItem(Sprite content, Sprite extra)
		{
			this.content = content;
			this.block = new ImageLayer(loadImage("block.png", 5));
			this.extra = extra;
			// posX, posY and alignment are the inherited current values, so only the size changes
			// here.
			setRect(posX, posY, block.getWidth(), block.getHeight(), alignment);
		}
		
		@Override
		public void close(){}

		@Override
		public void draw(Graphics g)
		{
			// When getNormalImage() is true the block shifts one pixel down and right.
			if (getNormalImage())
			{
				block.place(getPosX()+1, getPosY()+1, 3);
			}
			else
			{
				block.place(getPosX(), getPosY(), 3);
			}
			block.draw(g);
			
			if (content != null) 
			{
				content.place(block.getPosX(), block.getPosY(), 3);
				content.draw(g);
			}
			
			if (extra != null)
			{
				extra.place(block.getPosX(), block.getBottom()-4, 33);
				extra.draw(g);
			}
			
		}
		
		@Override
		public void setEnabled(boolean selected){}
		@Override
		public void open(){}
		@Override
		public boolean isReady()
		{
			return false;
		}
		
		@Override
		public BaseStats getSelectedItem()
		{
			return null;
		}

	}

	//抽奖结果窗口
	private class DrawResultDialog extends Component
	{
		//每行格子数
		private final int columns = 9;
		private ItemPanel panel;
		
		public DrawResultDialog(Vector items)
		{	
			// Rows of nine, rounded up, at 80 each plus 96: 10 prizes take 2 rows, 256; 30 take 4
			// rows, 416, which the next line caps at 320.
			int theHeight=(((items.size())%columns == 0) ? items.size()/columns : items.size()/columns+1)*80+96;//高度
			int height = Math.min(theHeight, 320);
			panel = new ItemPanel(height);
			TextLabel title = new TextLabel(Fonts.fontSize20Bold, " ● 抽奖结果");
			title.setBaseColor(0xffffff);
			panel.setLeftPanel(title);
			// The list area is the panel height minus 112, never under 80; for 256 that is 144.
			ItemSelectPanel rightPanel = new ItemSelectPanel(panel.getWidth()-64, Math.max(80, height-112))//高度限制
			{
				@Override
				protected void rebuildFrame(Clickable selectedItem){}
			};
			//奖品添加
			for(int i = 0; i < items.size(); i++)
			{
				// Each prize is handed to rightPanel.draw in list order.
				rightPanel.draw((ListItem)items.elementAt(i));
			}
			panel.setRightPanel(rightPanel);
			// Closing re-enables the window's close control, removes this screen, refreshes the
			// board and re-syncs game state.
			panel.setListener(new Callback()
			{
				//点击完成
				@Override
				public void onAction()
				{
					SoundEffects.playSound((byte) 4, 1);
					if (closeListener != null)
					{
						closeListener.setEnabled(true);
					}
					GameMain.removeScreen(DrawResultDialog.this);
					clearItems();
					//拉取数据
    				GameState.sync();
				}
			});
		}

		@Override
		public void press(int x, int y)
		{
			if (panel.isInside(x, y)) 
			{
				panel.press(x, y);
			}
		}
		
		@Override
		public void draw(Graphics g)
		{
			panel.place(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
			panel.draw(g);
		}

		@Override
		public void release(int x, int y)
		{
			panel.release(x, y);
		}

		@Override
		public void onReleased(int x, int y)
		{
			panel.onReleased(x, y);
		}

	}

	//抽奖消息提示
	private interface DisplayItem
	{
		/**
		 * getText fills the spin result dialog, and onClaim runs once the spin lands.
		 */
		public String getText();
		public void onClaim();
	}

	//奖励文字信息
	private class TextItem implements DisplayItem
	{
		private String text;

		public TextItem(String text)
		{
			this.text = text;
		}

		@Override
		public String getText()
		{
			return text;
		}

		@Override
		public void onClaim()
		{
		}
	}
	
	//奖励物资信息
	private class MessageItem implements DisplayItem
	{
		private String text;

		public MessageItem(String text)
		{
			this.text = text;
		}

		@Override
		public String getText()
		{
			return text;
		}

		@Override
		public void onClaim()
		{
			// Used for types 2 and 3, so landing on them re-syncs game state.
			GameState.sync();
		}
	}

	private class ResultBox extends Sprite
	{
		private AnimationList title;
		private TextLabel amountLabel;
		private ImageLayer badge;
		private NumberLabelC badgeCount;
		
		public ResultBox(BaseStats stats)
		{
			title = new AnimationList(stats.getFont());
			// Names under 10 by Interpolator.byteLength use the size 20 font, longer ones size 18.
			if (Interpolator.byteLength(stats.getText()) < 10)
			{
				amountLabel = new TextLabel(Fonts.fontSize20, stats.getText());//名称
			}
			else
			{
				amountLabel = new TextLabel(Fonts.fontSize18, stats.getText());
			}
			amountLabel.setBaseColor(ColorUtil.getColorValue(stats.getSex(), stats.getStar()));
			// The quantity badge exists only for amounts above one; draw checks badgeCount for
			// that.
			if (stats.getMaxExp() > 1)//大于1显示数量
			{
				badge = new ImageLayer(loadImage("rect10.png", 5));
				badgeCount = new NumberLabelC(String.valueOf(stats.getMaxExp()));
			}
			setRect(posX, posY, 64, 64, alignment);
		}
		
		@Override
		public void draw(Graphics g)
		{
			title.place(getPosX(), getPosY(), 3);
			title.draw(g);

			amountLabel.place(getPosX(), getBottom()-4, 33);
			amountLabel.draw(g);
			
			if (badgeCount != null)
			{
				badge.place(getRight(), getBottom()-20, 40);
				badge.draw(g);
				//绘制大于一的值
				badgeCount.place(badge.getPosX(),badge.getPosY(), 3);
				badgeCount.draw(g);
			}

		}
	}
	
	private class BagItem extends Sprite
	{
		private Image image = loadImage("bag.png", 6);
		private Level4Badge badge = new Level4Badge();
		private TextLabel label;

		public BagItem(int sections)
		{
			badge.setText(String.valueOf(sections));
			label = new TextLabel(Fonts.fontSize20, "材料袋");
			label.setBaseColor(0xffffff);

			// Fixed 64 by 64 box; the label is drawn along its bottom edge.
			setRect(posX, posY, 64, 64, alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(image, getPosX(), getPosY(), 3);
			label.place(getPosX(), getBottom()-4, 33);
			label.draw(g);
		}
	}

	//宝箱
	private class BoxItem extends Sprite
	{
		private Image image;

		public BoxItem(int type)
		{
			// Types 1 to 4 each pick one box image.
			switch (type)
			{
				case 1:
					image = loadImage("box_wood.png", 6);
					break;
				case 2:
					image = loadImage("box_copper.png", 6);
					break;
				case 3:
					image = loadImage("box_silver.png", 6);
					break;
				case 4:
					image = loadImage("box_gold.png", 6);
					break;
				default:
					break;
			}
			
			setRect(posX, posY, image.getWidth(), image.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(image, getPosX(), getPosY(), 3);
		}
	}

	//金币
	private class MoneyItem extends Sprite
	{
		private Image image = loadImage("icon_money.png", 6);
		private NumberLabelJ label;

		public MoneyItem(int count)
		{
			label = new NumberLabelJ(String.valueOf(count));
			// Height covers the icon, the label and a 4-pixel gap; draw pins the icon to the top
			// and the label to the bottom.
			setRect(posX, posY, image.getWidth(), image.getHeight()+label.getHeight()+4, alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(image, getPosX(), getTop(), 17);
			label.place(getPosX(), getBottom(), 33);
			label.draw(g);
		}
	}
	
	//宝石
	private class GemItem extends Sprite
	{
		private Image image = loadImage("icon_gem.png", 6);
		private NumberLabelK label;

		public GemItem(int count)
		{
			label = new NumberLabelK("x"+String.valueOf(count));
			// Same layout as MoneyItem, with an x before the amount.
			setRect(posX, posY, image.getWidth(), image.getHeight()+label.getHeight()+4, alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(image, getPosX(), getTop(), 17);
			label.place(getPosX(), getBottom(), 33);
			label.draw(g);
		}
	}

	//红药
	private class RedPotionItem extends Sprite
	{
		private Image image = loadImage("red_potion.png", 6);
		private MultiplierDigits count;

		public RedPotionItem(int amount)
		{
			count = new MultiplierDigits("x"+amount);
			// The rect is 8 pixels larger each way to leave room for the count at the bottom-right
			// corner.
			setRect(posX, posY, image.getWidth()+8, image.getHeight()+8, alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(image, getPosX(), getPosY(), 3);
			count.place(getRight(), getBottom(), 40);
			count.draw(g);
		}
	}

	//蓝药
	private class BluePotionItem extends Sprite 
	{
		private Image image = loadImage("blue_potion.png", 6);
		private MultiplierDigits count;

		public BluePotionItem(int amount)
		{
			count = new MultiplierDigits("x"+amount);
			setRect(posX, posY, image.getWidth()+8, image.getHeight()+8, alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(image, getPosX(), getPosY(), 3);
			count.place(getRight(), getBottom(), 40);
			count.draw(g);
		}
	}

	//草
	private class GrassItem extends Sprite
	{
		private Image grass = loadImage("grass.png", 6);
		private Image luck = loadImage("luck.png", 6);

		public GrassItem()
		{
			// The two images are stacked; landing on this sprite is what starts the flash and the
			// chained draw in SpinAnimator.
			setRect(posX, posY, grass.getWidth(), grass.getHeight()+luck.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			g.drawImageAligned(grass, getPosX(), getTop(), 17);
			g.drawImageAligned(luck, getPosX()+4, getBottom()+4, 33);
		}
	}
	
}
