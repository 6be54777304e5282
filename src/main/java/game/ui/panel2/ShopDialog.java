/*
 * Runs the buy flow for one shop item chosen by mode. The constructor requests the shop list with
 * command -108 and value 0. The reply handler turns each entry into a BaseStats or CharacterStats,
 * and selectMatching picks the entry whose keys match the mode. Once the handler sets ready, draw
 * removes this screen and either pushes a TradeDialog for the item or shows a limit message. The
 * trade dialog's PurchaseListener sends the buy request, and its reply handler reports the result
 * and fires callback on success.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.ui.listener3.Callback;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.battle6.Fonts;
import app.ui.TradeDialog;
import app.ui.listener.IndexedListener;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

public class ShopDialog extends Component {
	/**
	 * Set by the list handler; draw checks it on every frame and removes the screen as soon as it
	 * is true.
	 */
	private boolean ready;
	private BaseStats selected;
	private Callback callback;
	// per-mode key pair, matched against an item's getSex() and getHp()
	private final byte[][] itemKeys = new byte[][]{{25, 5}, {25, 16}, {25, 17}, {25, 6}, {25, 52}, {25, 53}, {25, 63}, {25, 64}, {25, 71}, {25, 110}};
	/**
	 * Indexes itemKeys, and also picks the limit message and whether large counts are split.
	 */
	private int mode;
	private LoadingAnimation effects;

	public ShopDialog(int which) {
		this.mode = which;
		this.effects = new LoadingAnimation();

		try {
			GameMain.screenFont.registerHandler(new ShopDialog.ItemListResponseHandler());
			GameMain.screenFont.sendCommandWithValue((byte) -108, (byte) 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Leaves selected null when mode is out of range or nothing matches, and then draw only
	 * removes the screen. Example: mode 1 selects the first item with getSex() 25 and getHp() 16.
	 */
	private void selectMatching(BaseStats[] items) {
		if (this.mode < this.itemKeys.length) {
			byte[] key = this.itemKeys[this.mode];

			for (int i = 0; i < items.length; ++i) {
				if (items[i].getSex() == key[0] && items[i].getHp() == key[1]) {
					this.selected = items[i];
					return;
				}
			}
		}

	}

	public void setListener(Callback callback) {
		this.callback = callback;
	}

	public void draw(Graphics g) {
		if (this.effects != null) {
			this.effects.draw(g);
		}

		// A positive getBaseAtk(), which holds the growth byte from the list reply, opens the
		// trade; currency 1 is used for getType() 1 and 0 for any other type.
		if (this.ready) {
			GameMain.removeScreen(this);
			if (this.selected != null) {
				if (this.selected.getBaseAtk() > 0) {
					TradeDialog dialog = new TradeDialog(this.selected, GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, 368, 3);
					switch (this.selected.getType()) {
						case 1:
							dialog.setCurrencyType((byte) 1);
							break;
						default:
							dialog.setCurrencyType((byte) 0);
					}

					// The listener gets getMp(), which holds the effectId byte from the list
					// reply, and writes it as the int in each buy request.
					dialog.setListener(new ShopDialog.PurchaseListener(this.selected.getMp()));
					GameMain.pushScreen(dialog);
				} else if (this.mode != 0 && this.mode != 3 && this.mode != 5) {
					if (this.mode != 8) {
						Fonts.broadcastMessage("数量已达上限", 2);
					}
				} else {
					Fonts.broadcastMessage("扩充容量已达上限", 2);
				}
			}
		}

	}

	/**
	 * Keyed "148", which is the command byte -108 read as unsigned (256 - 108); the purchase
	 * handler uses the same key.
	 */
	private class ItemListResponseHandler implements MessageHandler {
		public String prepare() {
			return String.valueOf(148);
		}

		public void handle(ByteArrayInputStream resp) {
			try {
				ExtendedDataInput e = new ExtendedDataInput(resp);
				// Only status 0 is parsed; any other reply leaves ready false, so the loading
				// animation keeps drawing.
				switch (e.readByte()) {
					case 0:
						// A leading string is read and discarded before the entry count.
						e.readUTF();
						BaseStats[] items = new BaseStats[e.readByte()];

						for (int i = 0; i < items.length; ++i) {
							int icon = e.readInt();
							String name = e.readUTF();
							byte type = e.readByte();
							// Bytes masked with 255 read as 0 to 255; the unmasked bytes stay
							// signed.
							int effectId = e.readByte() & 255;
							int quality = e.readByte() & 255;
							int min = e.readInt();
							byte max = e.readByte();
							byte baseAtk = e.readByte();
							int growth = e.readByte() & 255;
							byte extraAtk = e.readByte();
							String extraDef = e.readUTF();
							byte stats = e.readByte();
							int start = e.readInt();
							String end = e.readUTF();
							Object item = null;
							// type 7 entries carry an extra block of character attributes
							if (type == 7) {
								// These reads sit between an entry's common fields and the next
								// entry, because the extra block follows the common fields in the
								// stream.
								item = new CharacterStats();
								((CharacterStats) item).setIceResist(e.readByte());
								((CharacterStats) item).setStars(e.readByte());
								((CharacterStats) item).setMoveSpeed(e.readShort());
								((CharacterStats) item).setAttackSpeed(e.readShort());
								((CharacterStats) item).setHitRate(e.readShort());
								((CharacterStats) item).setDodgeRate(e.readShort());
								((CharacterStats) item).setMinAttack(e.readShort());
								((CharacterStats) item).setMaxAttack(e.readShort());
								((CharacterStats) item).setDefense(e.readShort());
								((CharacterStats) item).setAccuracy(e.readShort());
								((CharacterStats) item).setEvasion(e.readShort());
								((CharacterStats) item).setCritRate(e.readShort());
								((CharacterStats) item).setCritDamage(e.readShort());
								((CharacterStats) item).setSpeed(e.readShort());
								((CharacterStats) item).setLuck(e.readShort());
								((CharacterStats) item).setResistance(e.readShort());
								((CharacterStats) item).setFireResist(e.readByte());
							}

							// Both kinds then get the common fields, several of them through
							// unrelated setters: for example the byte read as baseAtk goes to
							// setSex, growth to setBaseAtk, and effectId to setMp.
							if (item == null) {
								item = new BaseStats();
							}

							((BaseStats) item).setIconId(icon);
							((BaseStats) item).setText(name);
							((BaseStats) item).setRank(type);
							((BaseStats) item).setMp(effectId);
							((BaseStats) item).setMaxExp(quality);
							((BaseStats) item).setHp(min);
							((BaseStats) item).setStar(max);
							((BaseStats) item).setSex(baseAtk);
							((BaseStats) item).setBaseAtk(growth);
							((BaseStats) item).setSp(stats);
							((BaseStats) item).setType((byte) start);
							((BaseStats) item).setDescription(end);
							((BaseStats) item).setMaxSp(extraAtk);
							((BaseStats) item).setName(extraDef);
							((BaseStats) item).loadFont();
							items[i] = (BaseStats) item;
						}

						// Two ints and a short after the entries are read and discarded.
						e.readInt();
						e.readInt();
						e.readShort();
						ShopDialog.this.selectMatching(items);
						ShopDialog.this.ready = true;
				}

				e.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Unregistered after every reply, including failed ones, so each registration serves
			// one response.
			GameMain.screenFont.unregisterHandler(this.prepare());
		}
	}

	/**
	 * Gets the chosen count from the trade dialog through onIndexChanged; amount is the item's
	 * getMp() value sent in each request.
	 */
	private class PurchaseListener implements IndexedListener {
		private int amount;

		public PurchaseListener(int amount) {
			this.amount = amount;
		}

		/**
		 * Each call registers its own reply handler, then sends byte 1, the int amount and the
		 * count as a byte under command -108.
		 */
		private void sendPurchase(int count) {
			try {
				GameMain.screenFont.registerHandler(new ShopDialog.PurchaseListener.PurchaseResponseHandler());
				ByteArrayOutputStream e = new ByteArrayOutputStream();
				ExtendedDataOutput buffer = new ExtendedDataOutput(e);
				buffer.writeByte(1);
				buffer.writeInt(this.amount);
				buffer.writeByte(count);
				byte[] body = e.toByteArray();
				e.close();
				buffer.close();
				GameMain.screenFont.sendCommandWithData((byte) -108, body);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		public void onItemChanged(BaseStats item) {
		}

		/**
		 * The wait screen shown here is hidden by the reply handler.
		 */
		public void onIndexChanged(int index) {
			Fonts.showWaitScreen();
			switch (ShopDialog.this.mode) {
				case 0:
				case 5:
					// counts above 99 are sent as two requests
					if (index > 99) {
						// Example: 150 sends 99 and then 51, and each request registers its own
						// handler.
						this.sendPurchase(99);
						this.sendPurchase(index - 99);
					} else {
						this.sendPurchase(index);
					}
					break;
				default:
					this.sendPurchase(index);
			}

		}

		private class PurchaseResponseHandler implements MessageHandler {
			public String prepare() {
				return String.valueOf(148);
			}

			public void handle(ByteArrayInputStream resp) {
				Fonts.hideWaitScreen();

				try {
					ExtendedDataInput e = new ExtendedDataInput(resp);
					// Only a reply whose first byte is 1 is handled; its second byte gives the
					// result, 0 for success and 1 to 4 for the failure messages.
					switch (e.readByte()) {
						case 1:
							switch (e.readByte()) {
								case 0:
									SoundEffects.playSound((byte) 6, 1);
									GameState.sync();
									// On success, two ints after the result are read and
									// discarded, and mode 8 also shows an extra message.
									e.readInt();
									e.readInt();
									if (ShopDialog.this.callback != null) {
										ShopDialog.this.callback.onAction();
									}

									if (ShopDialog.this.mode == 8) {
										Fonts.broadcastMessage("你的邪恶值降低了！", 2);
									}
									break;
								case 1:
									SoundEffects.playSound((byte) 0, 1);
									Fonts.broadcastMessage("商品不存在", 2);
									break;
								case 2:
									SoundEffects.playSound((byte) 0, 1);
									Fonts.broadcastMessage("索要商品数量错误", 2);
									break;
								case 3:
									SoundEffects.playSound((byte) 0, 1);
									Fonts.broadcastMessage("您的宝石不够了，充值送宝石哦！", 2);
									break;
								case 4:
									SoundEffects.playSound((byte) 0, 1);
									Fonts.broadcastMessage("您的金币不足！", 2);
							}
					}

					e.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				GameMain.screenFont.unregisterHandler(this.prepare());
			}
		}
	}
}
