/*
 * Loads a shop item list from the server and shows it as a grid of priced entries, with buttons to
 * close the shop or pay to reset the list. Replies reach ServerResponseHandler.handle, registered
 * under key 192, which dispatches on a leading sub-code: 0 item list, 1 reset cost, 2 reset count,
 * 3 reset result, 4 purchase result. While loader is non-null, input is ignored and the loading
 * animation is drawn. Each draw calls buildWindowIfReady, which builds the window once the handler
 * marks the data loaded and then clears loader. A purchase runs from grid selection to
 * ItemInfoScreen with a confirm button, then to ItemTooltip, then to a purchase request whose
 * reply may reload the list.
 */
package game.ui.panel2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.quest.BaseQuestScreen;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.dialog.card.LevelCard;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.listener3.Clickable;
import app.ui.widget.button.ButtonBase;
import app.data2.ColorUtil;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import protocol.command.IntCommand18;
import ui.panel.GemLabel;
import ui.panel.MoneyLabel;
import ui.panel.PrestigeLabel;

/**
 * 商店界面实现类
 */
public class ShopScreen extends Component {
	/**
	 * 商店窗口
	 */
	private ShopWindow shopWindow;
	/**
	 * 商店数据
	 */
	private ShopData shopData;
	/**
	 * While this is non-null, a list request is outstanding: press, release and onReleased do
	 * nothing, and draw shows the animation.
	 */
	private LoadingAnimation loader;
	/**
	 * Replaced on every reload. ItemTooltip stores the item being bought on it so that a shortage
	 * reply can choose a recharge prompt.
	 */
	private ServerResponseHandler responseHandler;
	/**
	 * Created once and reused; the cost and count replies update it before it is pushed.
	 */
	private ResetDialog resetDialog = new ResetDialog( );

	public ShopScreen( ) {
		reload( );
	}

	private void buildWindowIfReady( ) {
		if ( this.loader != null ) {
			if ( this.shopData != null ) {
				if ( this.shopData.loaded ) {
					// More than five items gets the taller window: six items give 456, and five
					// give 280.
					int shopHeight = this.shopData.items.size( ) > 5 ? 456 : 280;
					this.shopWindow = new ShopWindow( shopHeight );
					// The window is built once per load, because clearing loader stops later calls
					// from reaching here until reload sets a new one.
					this.shopWindow.goodsList.addItems( this.shopData.items );
					this.loader = null;
				}
			}
		}
	}

	private void popScreen( ) {
		GameMain.removeScreen( this );
	}

	private void reload( ) {
		// A fresh ShopData starts with loaded false, so the loader stays up until the new list
		// reply arrives.
		this.shopData = new ShopData( );
		this.loader = new LoadingAnimation( );
		if ( this.shopWindow != null ) {
			this.shopWindow.goodsList.dispose( );
		}
		try {
			this.responseHandler = new ServerResponseHandler( );
			// -64 read as an unsigned byte is 192, the same key that prepare returns and onRemoved
			// unregisters.
			GameMain.screenFont.registerHandler( this.responseHandler );
			// 请求商品列表
			GameMain.screenFont.sendCommandWithValue( ( byte ) -64, ( byte ) 0 );
		} catch ( Exception e ) {
			e.printStackTrace( );
		}
	}

	@Override
	public void onRemoved( ) {
		GameMain.screenFont.unregisterHandler( String.valueOf( 192 ) );
	}

	@Override
	public void press( int tx, int ty ) {
		if ( this.loader == null ) {
			if ( this.shopWindow != null ) {
				if ( this.shopWindow.isInside( tx, ty ) ) {
					this.shopWindow.press( tx, ty );
				}
			}
		}
	}

	@Override
	public void draw( Graphics g ) {
		buildWindowIfReady( );
		if ( this.loader != null ) {
			this.loader.draw( g );
		} else if ( this.shopWindow != null ) {
			this.shopWindow.draw( g );
		}
	}

	@Override
	public void release( int index, int count ) {
		if ( this.loader == null ) {
			if ( this.shopWindow != null ) {
				// Releases go to the window even outside it, so pressed states inside it are
				// cleared.
				this.shopWindow.release( index, count );
			}
		}
	}

	@Override
	public void onReleased( int clk, int tableWidth ) {
		if ( this.loader == null ) {
			if ( this.shopWindow != null ) {
				this.shopWindow.onReleased( clk, tableWidth );
			}
		}
	}

	private class ServerResponseHandler implements MessageHandler {
		private ServerResponseHandler( ) {
		}

		private BaseStats target;

		@Override
		public String prepare( ) {
			return String.valueOf( 192 );
		}

		public void setTarget( BaseStats target ) {
			this.target = target;
		}

		@Override
		public void handle( ByteArrayInputStream data ) {
			// Every reply first hides the wait screen that the reset, purchase and reset-dialog
			// senders show.
			Fonts.hideWaitScreen( );
			try {
				ExtendedDataInput message_in = new ExtendedDataInput( data );
				switch ( message_in.readByte( ) ) {
				case 0: {
					byte status = message_in.readByte( );
					// Status 0 carries the list. Any other status removes the shop and broadcasts
					// the server's text, or a fallback for statuses 1 and 2 when that text is
					// empty.
					if ( status == 0 ) {
						// The count is read as unsigned, so 0 to 255 records follow; a byte of -56
						// means 200.
						int itemCount = message_in.readByte( ) & 255;
						// Each record's fields must be read in exactly this order, because one
						// misread shifts every later field and record.
						for ( int i = 0; i < itemCount; i++ ) {
							int id = message_in.readInt( );
							String itemName = message_in.readUTF( );
							String description = message_in.readUTF( );
							byte itemType = message_in.readByte( );
							int itemId = message_in.readByte( ) & 255;
							int iconId = message_in.readInt( );
							int baseLevel = message_in.readByte( ) & 255;
							int gender = message_in.readInt( );
							byte season = message_in.readByte( );
							byte multiplier = message_in.readByte( );
							message_in.readShort( );
							int maxStars = message_in.readByte( ) & 255;
							byte currencyType = message_in.readByte( );
							String visualEffect = message_in.readUTF( );
							byte levelBonus = message_in.readByte( );
							BaseStats itemStats = null;
							// 类型 7 带有额外的角色属性
							switch ( itemType ) {
							case 7: {
								CharacterStats stats = new CharacterStats( );
								itemStats = stats;
								stats.setIceResist( message_in.readByte( ) );
								stats.setStars( message_in.readByte( ) );
								stats.setMoveSpeed( message_in.readShort( ) );
								stats.setAttackSpeed( message_in.readShort( ) );
								stats.setHitRate( message_in.readShort( ) );
								stats.setDodgeRate( message_in.readShort( ) );
								stats.setMinAttack( message_in.readShort( ) );
								stats.setMaxAttack( message_in.readShort( ) );
								stats.setDefense( message_in.readShort( ) );
								stats.setAccuracy( message_in.readShort( ) );
								stats.setEvasion( message_in.readShort( ) );
								stats.setCritRate( message_in.readShort( ) );
								stats.setCritDamage( message_in.readShort( ) );
								stats.setSpeed( message_in.readShort( ) );
								stats.setLuck( message_in.readShort( ) );
								stats.setResistance( message_in.readShort( ) );
								stats.setFireResist( message_in.readByte( ) );
								stats.setMagicAttack( message_in.readShort( ) );
								stats.setMagicDefense( message_in.readShort( ) );
								break;
							}
							}
							byte expBonus = message_in.readByte( );
							int displayOrder = message_in.readInt( );
							if ( itemStats == null ) {
								itemStats = new BaseStats( );
							}
							// Other code reads these values back: getMp is the item id sent with a
							// purchase, getType the currency type behind price labels and recharge
							// prompts, and getSp the price shown.
							itemStats.setWidth( id );
							itemStats.setText( itemName );
							itemStats.setDescription( description );
							itemStats.setType( currencyType );
							itemStats.setMp( itemId );
							itemStats.setIconId( iconId );
							itemStats.setRank( (byte) baseLevel );
							itemStats.setHp( gender );
							itemStats.setStar( season );
							itemStats.setSex( multiplier );
							itemStats.setMaxExp( displayOrder );
							itemStats.setSp( maxStars );
							itemStats.setElement( itemType );
							itemStats.setName( visualEffect );
							itemStats.setBaseAtk( levelBonus );
							itemStats.setMaxSp( expBonus );
							itemStats.loadFont( );
							ShopScreen.this.shopData.items.addElement( itemStats );
						}
					} else {
						String message = null;
						ShopScreen.this.popScreen( );
						message = message_in.readUTF( );
						if ( message == null || message.equals( "" ) ) {
							switch ( status ) {
							case 1: {
								message = "您的等级不足，该功能尚未解锁";
								break;
							}
							case 2: {
								message = "该功能尚未开启";
							}
								break;
							}
						}
						Fonts.broadcastMessage( message, 2 );
					}
					// Set after either branch, so buildWindowIfReady sees a finished load even for
					// an empty list, which gives the 280-high window.
					ShopScreen.this.shopData.loaded = true;
					break;
				}
				case 3: {
					switch ( message_in.readByte( ) ) {
					// Reset result: 0 plays a sound and reloads, 1 reports no refreshes left, 2
					// opens the gem recharge prompt, and anything else reports failure.
					case 0: {
						SoundEffects.playSound( ( byte ) 6, 1 );
						ShopScreen.this.reload( );
						break;
					}
					case 1: {
						Fonts.broadcastMessage( "您今日的刷新次数已耗尽", 2 );
						break;
					}
					case 2: {
						GameMain.pushScreen( new RechargeScreen( 1 ) );
						break;
					}

					default: {
						Fonts.broadcastMessage( "刷新失败！", 2 );
					}
					}
					break;
				}
				case 1: {
					// The reset cost answers request 1; ResetDialog shows whatever value was last
					// stored when the reply to request 2 pushes it.
					int oreHammer = message_in.readInt( );
					ShopScreen.this.resetDialog.setGemCost( oreHammer );
					break;
				}
				case 2: {
					// Read as unsigned, so the count ranges from 0 to 255.
					int key = message_in.readByte( ) & 255;
					ShopScreen.this.resetDialog.setResetCount( key );
					ShopScreen.this.resetDialog.place( GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3 );
					GameMain.pushScreen( ShopScreen.this.resetDialog );
					break;
				}
				case 4: {
					switch ( message_in.readByte( ) ) {
					case 0: {
						SoundEffects.playSound( ( byte ) 6, 1 );
						Fonts.broadcastMessage( "购买成功！", 2 );
						ShopScreen.this.reload( );
						break;
					}
					case 1: {
						Fonts.broadcastMessage( "该物品不存在，请刷新列表", 2 );
						break;
					}
					case 2: {
						// ItemTooltip sets target before sending a purchase; with no target, the
						// generic shortage message is shown.
						if ( this.target != null ) {
							// Currency type 0 opens the coin recharge prompt, 1 the gem prompt,
							// and 2 only reports that prestige is lacking.
							switch ( this.target.getType( ) ) {
							case 0: {
								GameMain.pushScreen( new RechargeScreen( 0 ) );
								break;
							}
							case 1: {
								GameMain.pushScreen( new RechargeScreen( 1 ) );
								break;
							}
							case 2: {
								Fonts.broadcastMessage( "您的声望不足", 2 );
							}
								break;
							}
						} else {
							Fonts.broadcastMessage( "资源不足无法购买该物品", 2 );
						}
						break;
					}
					case 3: {
						Fonts.broadcastMessage( "您的背包满了", 2 );
					}
						break;
					}
					break;
				}
				}
				message_in.close( );
			} catch ( Exception ex ) {
				ex.printStackTrace( );
			}
		}
	}

	private class ShopData {
		/**
		 * 加载状态
		 */
		public boolean loaded;
		/**
		 * 商品列表
		 */
		public Vector items = new Vector( );

		public ShopData( ) {
		}
	}

	private class ShopWindow extends ItemPanel {
		/**
		 * 商品列表
		 */
		public ItemList goodsList = new ItemList( );

		public ShopWindow( int height ) {
			// goodsList is a field initializer that runs after this super call, so ItemList sizes
			// itself from the height passed here.
			super( GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, height, 3 );
			this.addItem( new MerchantTitle( ) );
			this.setRightPanel( this.goodsList );
			this.addItem( new ShopCloseButton( ) );
			this.addItem( new ResetButton( ) );
		}

		private class ShopCloseButton extends FrameButton {
			public ShopCloseButton( ) {
			}

			@Override
			public Image loadIcon( ) {
				return loadImage( "word_close.png", 7 );
			}

			@Override
			public void onClaim( ) {
				SoundEffects.playSound( ( byte ) 3, 1 );
				ShopScreen.this.popScreen( );
			}
		}

		private class ResetButton extends FrameButton {
			public ResetButton( ) {
			}

			@Override
			public Image loadIcon( ) {
				return loadImage( "word_reset.png", 7 );
			}

			@Override
			public void onClaim( ) {
				SoundEffects.playSound( ( byte ) 4, 1 );
				try {
					Fonts.showWaitScreen( );
					// Request 1 returns the reset cost and request 2 the remaining count; the
					// count reply is what opens ResetDialog.
					GameMain.screenFont.sendCommandWithValue( ( byte ) -64, ( byte ) 1 );
					GameMain.screenFont.sendCommandWithValue( ( byte ) -64, ( byte ) 2 );
				} catch ( Exception e ) {
					e.printStackTrace( );
				}
			}
		}

		private class MerchantTitle extends Sprite {
			private TextLabel title = new TextLabel( Fonts.fontSize24, "● 神秘商人" );
			{
				this.title.setBaseColor( 16777215 );
				// This runs before the empty constructor body and sizes the sprite to the title
				// text.
				this.setRect( posX, posY, this.title.getWidth( ), this.title.getHeight( ), alignment );
			}

			public MerchantTitle( ) {
			}

			@Override
			public void draw( Graphics g ) {
				this.title.place( this.getPosX( ), this.getPosY( ), 3 );
				this.title.draw( g );
			}
		}

		private class ItemList extends Sprite {
			public ItemList( ) {
				// The list is the window's width minus 48 and height minus 120; in the 456-high
				// window that makes it 336 high.
				this.setRect( posX, posY, ShopWindow.this.getWidth( ) - 48, ShopWindow.this.getHeight( ) - 120, alignment );
				this.grid = new ItemGrid( this.getWidth( ), this.getHeight( ) );
			}

			private ItemGrid grid;

			@Override
			public void press( int index, int bgExtend ) {
				if ( this.grid.isInside( index, bgExtend ) ) {
					this.grid.press( index, bgExtend );
				}
			}

			/**
			 * Every element must be a BaseStats or the cast throws; each one is wrapped in a
			 * ShopItemEntry and handed to the grid.
			 */
			public void addItems( Vector stationStatus ) {
				for ( int i = 0; i < stationStatus.size( ); i++ ) {
					BaseStats en = ( BaseStats ) stationStatus.elementAt( i );
					this.grid.draw( ( Sprite ) new ShopScreen.ShopItemEntry( en ) );
				}
			}

			@Override
			public void draw( Graphics g ) {
				this.grid.place( this.getPosX( ), this.getTop( ) + 4, 17 );
				this.grid.draw( g );
			}

			@Override
			public void release( int c, int i ) {
				this.grid.release( c, i );
			}

			@Override
			public void onReleased( int npc, int l ) {
				this.grid.onReleased( npc, l );
			}

			public void onDetach( ) {
				this.grid.clear( );
			}

			private class ItemGrid extends ItemSelectPanel {
				public ItemGrid( int w, int h ) {
					super( w, h );
					this.setHGap( 8 );
					this.setVGap( 24 );
				}

				@Override
				protected void rebuildFrame( Clickable view ) {
					// A selection opens ItemInfoScreen for the item id from getMp, with one
					// confirm button that leads to the purchase tooltip; with no selection nothing
					// happens.
					if ( view.getSelectedItem( ) != null ) {
						ButtonBase[] buttons = new ButtonBase[ 1 ];
						buttons[ 0 ] = new ConfirmButton( view.getSelectedItem( ) );
						GameMain.pushScreen( new ItemInfoScreen( new IntCommand18( view.getSelectedItem( ).getMp( ) ), buttons ) );
					}
				}
			}

			private class ItemTooltip extends BaseQuestScreen {
				private BaseStats item;

				public ItemTooltip( BaseStats item ) {
					this.item = item;
					super.place( GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3 );
				}

				/**
				 * Picks the price color by currency type; types other than 0, 1 and 2 stay ffffff.
				 */
				private String qualityColorCode( int id ) {
					String c = "ffffff";
					switch ( id ) {
					case 0: {
						c = "FFD700";
						break;
					}
					case 1: {
						c = "6666cc";
						break;
					}
					case 2: {
						c = "dda0dd";
						break;
					}

					default:
						break;
					}
					return c;
				}

				private String currencyLabel( int id ) {
					String a = "";
					switch ( id ) {
					case 0: {
						a = "金币";
						break;
					}
					case 1: {
						a = "宝石";
						break;
					}
					case 2: {
						a = "声望";
						break;
					}
					default:
						break;
					}
					return a;
				}

				@Override
				protected String getTitle( ) {
					// Each '¤' is followed by a six-digit hex color, and '$' separates the name
					// part from the price part.
					StringBuffer text = new StringBuffer( );
					text.append( "商品名称：" );
					text.append( "¤" + ColorUtil.getColorHex( this.item.getSex( ), this.item.getStar( ) ) );
					text.append( item.getText( ) );
					text.append( '$' );
					text.append( "商品价格：" );
					text.append( "¤" + qualityColorCode( this.item.getType( ) ) );
					text.append( this.item.getSp( ) + currencyLabel( this.item.getType( ) ) );
					return text.toString( );
				}

				@Override
				protected void getRight( ) {
					// The tooltip closes first, then the item is recorded on the current handler
					// before sending, so a shortage reply can pick a recharge prompt.
					GameMain.removeScreen( this );
					try {
						Fonts.showWaitScreen( );
						ShopScreen.this.responseHandler.setTarget( this.item );
						ByteArrayOutputStream dat = new ByteArrayOutputStream( );
						ExtendedDataOutput os = new ExtendedDataOutput( dat );
						// The payload is sub-code 4 followed by the item id as a 4-byte int, 5
						// bytes in all.
						os.writeByte( 4 );
						os.writeInt( this.item.getMp( ) );
						byte[ ] out = dat.toByteArray( );
						dat.close( );
						os.close( );
						GameMain.screenFont.sendCommandWithData( ( byte ) -64, out );
					} catch ( Exception e ) {
						e.printStackTrace( );
					}
				}

				@Override
				protected void onDetach( ) {
					GameMain.removeScreen( this );
				}
			}

			private class ConfirmButton extends FrameButton {
				private BaseStats stats;

				public ConfirmButton( BaseStats stats ) {
					this.stats = stats;
				}

				@Override
				public Image loadIcon( ) {
					return loadImage( "word_confirm.png", 7 );
				}

				@Override
				public void onClaim( ) {
					SoundEffects.playSound( ( byte ) 4, 1 );
					GameMain.pushScreen( new ItemTooltip( stats ) );
				}
			}
		}
	}

	private class ResetDialog extends BaseQuestScreen {
		public void setGemCost( int gem ) {
			this.gemCost = gem;
		}

		private int gemCost;
		private int resetCount;

		@Override
		protected String getTitle( ) {
			StringBuffer content = new StringBuffer( );
			content.append( "重置需" );
			content.append( "¤" + "6666cc" ).append( gemCost + "宝石" );
			content.append( "¤" + "ffffff" ).append( "，需要重置吗？" );
			content.append( '$' );
			content.append( "今日还可重置" ).append( "¤" + "ffff00" ).append( resetCount );
			content.append( "¤" + "ffffff" ).append( "次！" );
			return content.toString( );
		}

		public void setResetCount( int resetCount ) {
			this.resetCount = resetCount;
		}

		@Override
		protected void getRight( ) {
			GameMain.removeScreen( this );

			try {

				Fonts.showWaitScreen( );

				// Sub-code 3 asks for the reset, and its reply is handled by case 3 in handle.
				GameMain.screenFont.sendCommandWithValue( ( byte ) -64, ( byte ) 3 );
			} catch ( Exception ex ) {
				ex.printStackTrace( );
			}
		}

		@Override
		protected void onDetach( ) {
			GameMain.removeScreen( this );
		}
	}

	private class ShopItemEntry extends Sprite implements Clickable {
		private LevelCard itemView = new LevelCard( );
		private Sprite contentPanel;

		ShopItemEntry( BaseStats item ) {
			this.itemView.bind( item );
			// 按货币类型显示价格标签：1 宝石，2 声望，其余金币
			switch ( item.getType( ) ) {
			case 1: {
				this.contentPanel = new GemLabel( item.getSp( ) );
				break;
			}
			case 2: {
				this.contentPanel = new PrestigeLabel( item.getSp( ) );
				break;
			}
			default: {
				this.contentPanel = new MoneyLabel( item.getSp( ) );
			}
			}

			// The entry is 25 pixels wider than the card, and as tall as the card plus the price
			// label plus 12.
			this.setRect( posX, posY, this.itemView.getWidth( ) + 25, this.itemView.getHeight( ) + this.contentPanel.getHeight( ) + 12, alignment );
		}

		/**
		 * Each Clickable method delegates to the card, so selection, highlight and enabled state
		 * live on it.
		 */
		@Override
		public void open( ) {
			this.itemView.open( );
		}

		@Override
		public void draw( Graphics g ) {
			// The card is placed at the entry's top and the price label at its bottom, both on the
			// card's x.
			this.itemView.place( getPosX( ), getTop( ), 17 );
			this.itemView.draw( g );
			this.contentPanel.place( this.itemView.getPosX( ), getBottom( ), 33 );
			this.contentPanel.draw( g );
		}

		@Override
		public void setHighlighted( boolean s ) {
			this.itemView.setPressed( s );
		}

		@Override
		public void close( ) {
			this.itemView.close( );
		}

		@Override
		public void setEnabled( boolean enabled ) {
			this.itemView.setEnabled( enabled );
		}

		@Override
		public boolean isReady( ) {
			return this.itemView.getNormalImage( );
		}

		@Override
		public BaseStats getSelectedItem( ) {
			return this.itemView.getSelectedItem( );
		}

		@Override
		public boolean isEnabled( ) {
			return this.itemView.isEnabled( );
		}
	}

}
