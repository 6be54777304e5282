/*
 * Shows a mercenary offer and lets the player hire it through a two-step exchange with the server,
 * both on command 68. Construction sends an info request with a leading 0 and the player's MP. The
 * reply fills HireState and sets its loaded flag. Each draw polls initPanel, which swaps the
 * loading animation for a panel of buttons, or closes the page if no mercenary came back.
 * Confirming sends a hire request with a leading 1, or a bare command when the cost is zero.
 * HireResponseHandler then closes the page and reports the result.
 */
package game.ui.panel2;

import app.proto.NameplateSprite;
import app.ui.listener3.Callback;
import game.battle3.BattleScreen;
import app.chat.ChatMessage;
import app.ui.team.TeamScreen;
import app.digits.NumberLabelC;
import app.loading.LoadingAnimation;
import app.data2.ClassPalette;
import game.stats.BaseStats;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import game.state.GameState;
import app.recharge.RechargeScreen2;
import app.ui.FrameButton;
import app.audio.SoundEffects;
import game.battle.SceneController;
import app.engine.Component;
import app.engine.GameCanvas;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class MercenaryHirePage extends Component {
	/**
	 * Stays null until the info reply has loaded with a mercenary; all touch input goes to it once
	 * it exists.
	 */
	private BattleScreen panel;
	/**
	 * Fired only when the hire reply reports success (code 0).
	 */
	private Callback onHired;
	private BaseStats playerData;
	/**
	 * Also acts as the loading flag: while it is non-null, input is ignored and the animation is
	 * drawn, and initPanel clears it once.
	 */
	private LoadingAnimation inputDispatcher;
	private HireState hireState;

	public MercenaryHirePage(BaseStats data) {
		this.playerData = data;
		this.inputDispatcher = new LoadingAnimation();
		// playerData must be assigned before this line, because the HireState constructor reads
		// playerData.getMp() to build its request.
		this.hireState = new HireState();
	}

	/**
	 * Registers the reply handler for hireState.mercenary and then sends the hire request; any
	 * exception is only printed, so no reply is awaited and the wait screen stays up.
	 */
	private void sendHire(ExtendedConfig config) {
		try {
			// The handler is registered before sending so that a fast reply is not dropped.
			GameMain.screenFont.registerHandler(new HireResponseHandler(hireState.mercenary));

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ExtendedDataOutput out = new ExtendedDataOutput(stream);
			// The leading 1 marks a hire request; the info request on the same command 68 starts
			// with 0.
			out.writeByte(1);
			out.writeInt(playerData.getMp());
			byte[] bytes = stream.toByteArray();
			stream.close();
			out.close();

			GameMain.screenFont.sendCommandWithData((byte) 68, bytes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called on every draw, but its body runs only once: the first time loaded is true, after
	 * which inputDispatcher is null.
	 */
	private void initPanel() {
		// 数据加载完毕且面板尚未创建时,创建面板
		if (inputDispatcher != null && hireState != null
				&& hireState.loaded) {
			inputDispatcher = null;
			// The mercenary stays null when the info reply carried a failure status, so the page
			// closes instead of showing an empty panel.
			if (hireState.mercenary != null) {
				// Centred on screen with a shift halving; for example, a 480x320 screen gives
				// 240,160.
				this.panel = new BattleScreen(hireState.mercenary,
						GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1, 3);
				this.panel.addItem(new ImageLayer(ImageLoader.acquireImage(
						"title_mercenary_enjoy.png", 5)));
				this.panel.addItem(new CancelHireButton());
				this.panel.addItem(new ConfirmHireButton());
				this.panel.addItem(new ExpandButton());
				this.panel.addItem(new RechargeButton());
				// A zero cost means a free hire, so no price row is shown.
				if (hireState.cost > 0) {
					this.panel.setTopPanel(new HirePriceLabel(hireState.cost));
				}
			} else {
				closeScreen();
			}
		}
	}

	private void closeScreen() {
		GameMain.removeScreen(this);
	}


	@Override
	public void onRemoved() {
		if (panel != null) {
			panel.dispose();
		}
	}

	@Override
	public void press(int x, int y) {
		if (inputDispatcher != null)
			return;
		if (panel != null && panel.isInside(x, y)) {
			this.panel.press(x, y);
		}
	}
	
	public void setOnHired(Callback callback) {
		onHired = callback;
	}

	@Override
	public void draw(Graphics g) {
		if (panel != null) {
			panel.draw(g);
		}
		if (inputDispatcher != null) {
			inputDispatcher.draw(g);
		}
		// Runs after drawing, so on the frame loading finishes the animation is still drawn and
		// the panel first appears on the next frame.
		initPanel();
	}

	@Override
	public void release(int x, int y) {
		if (inputDispatcher != null)
			return;
		if (panel != null) {
			this.panel.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (inputDispatcher != null)
			return;
		if (panel != null) {
			this.panel.onReleased(x, y);
		}
	}

	private class HireState {
		public boolean loaded;
		public ExtendedConfig mercenary;
		public int cost;
		public byte rank;
		public byte tier;
		/**
		 * count and capacity are compared by ConfirmHireButton; ExpandCallback raises capacity
		 * locally.
		 */
		public byte count;
		public byte capacity;

		public HireState() {
			try {
				// The handler is registered first so the reply to this request is not missed.
				GameMain.screenFont.registerHandler(new HireInfoHandler());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				ExtendedDataOutput out = new ExtendedDataOutput(stream);
				out.writeByte(0);
				out.writeInt(playerData.getMp());
				byte[] bytes = stream.toByteArray();
				stream.close();
				out.close();

				GameMain.screenFont.sendCommandWithData((byte) 68, bytes);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private class HireInfoHandler implements MessageHandler {


			@Override
			public String prepare() {
				return String.valueOf(68);
			}

			@Override
			public void handle(ByteArrayInputStream stream) {
				// Unregisters itself before parsing, so it handles a single reply.
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput in = new ExtendedDataInput(stream);
					// The first byte is skipped; the status is the second byte.
					in.readByte();
					byte status = in.readByte();

					switch (status) {
					case 0:
						// Only status 0 builds a mercenary; it is marked locked, which later
						// selects the gem icon and gem wording.
						mercenary = new ExtendedConfig();
						mercenary.setLocked(true);
						cost = in.readInt();
						mercenary.setName(in.readUTF());
						// The equalizer array is prefixed with a one-byte length, then that many
						// ints follow.
						int[] equalizer = new int[in.readByte()];
						for (int i = 0; i < equalizer.length; i++) {
							equalizer[i] = in.readInt();
						}
						mercenary.setEqualizer(equalizer);
						mercenary.setContrast(in.readShort());
						mercenary.setSaturation(in.readShort());
						mercenary.setSharpness(in.readShort());
						mercenary.setGamma(in.readShort());
						mercenary.setHue(in.readShort());
						mercenary.setVolume(in.readShort());
						mercenary.setLanguage(in.readUTF());
						mercenary.setFormat(ClassPalette.getIdByName(in.readUTF()));
						mercenary.setAudioMode(in.readByte());
						mercenary.setLineCount(in.readByte());
						mercenary.setMaxConnections(in.readInt());
						mercenary.setMinBufferMs(in.readInt());
						mercenary.setCodecLevel(in.readShort());
						mercenary.setPortNumber(in.readShort());
						mercenary.setPollInterval(in.readShort());
						mercenary.setRetryInterval(in.readShort());
						mercenary.setGainLevel(in.readShort());
						mercenary.setSliceWidth(in.readShort());
						mercenary.setSliceCount(in.readShort());
						mercenary.setSliceHeight(in.readShort());
						mercenary.setTileOffset(in.readShort());
						mercenary.setTileSpacing(in.readShort());
						mercenary.setBrightness(in.readShort());
						// These ints are narrowed to 16 bits; for example, 70000 becomes 4464.
						mercenary.setTileMargin((short) in.readInt());
						mercenary.setBass((short) in.readInt());
						mercenary.setTreble((short) in.readInt());
						mercenary.setBalance((short) in.readInt());
						mercenary.setFade((short) in.readInt());
						mercenary.setReverb((short) in.readInt());
						mercenary.setEcho((short) in.readInt());
						mercenary.setChorus((short) in.readInt());
						mercenary.setPitch((short) in.readInt());

						// Each channel record is short, UTF, byte, short, byte, in that order, and
						// the order must match the stream.
						byte channelsCount = in.readByte();
						for (int i = 0; i < channelsCount; i++) {
							Channel channel = new Channel();
							channel.setNumber(in.readShort());
							channel.setName(in.readUTF());
							channel.setType(in.readByte());
							channel.setWidth(in.readShort());
							channel.setStatus(in.readByte());
							channel.setHeight((short) 1);
							mercenary.addChannel(channel);
						}

						mercenary.setOffsetX(in.readShort());
						mercenary.setOffsetY(in.readShort());
						mercenary.setWidth(in.readShort());
						mercenary.setHeight(in.readShort());
						mercenary.setMarginLeft(in.readShort());
						mercenary.setMarginTop(in.readShort());
						mercenary.setLevel(in.readByte());
						mercenary.setDelay(in.readByte());
						mercenary.setBufferSize(in.readByte());
						mercenary.setCacheSize(in.readByte());
						mercenary.setTempo(in.readByte());

						rank = in.readByte();
						tier = in.readByte();
						count = in.readByte();
						capacity = in.readByte();
						break;
					case 1:
						Fonts.broadcastMessage("魂石数量不足", 2);
						break;
					case 2:
						Fonts.broadcastMessage("魂石合成失败", 2);
						break;
					default:
						Fonts.broadcastMessage("操作失败", 2);
						break;
					}
					in.close();
					// This is set for every status, but not when an exception is thrown first; in
					// that case the loading animation stays up.
					loaded = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	/**
	 * Tells the server the offer was declined and closes the page.
	 */
	private class CancelHireButton extends FrameButton {
		public CancelHireButton() {
			super();
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_cancel.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			try {
				// If this send throws, closeScreen is skipped and the page stays open.
				GameMain.screenFont.sendCommand((byte) 48);
				closeScreen();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private class RechargeButton extends FrameButton {
		public RechargeButton() {
			super();
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_recharge.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// Pushed on top, so this page stays underneath and is still there when the recharge
			// screen is removed.
			GameMain.pushScreen(new RechargeScreen2());
		}
	}

	/**
	 * Price row: title on the left, and on the right the amount with the currency icon before it.
	 */
	private class HirePriceLabel extends Sprite {
		private Image priceTitle;
		private Image currencyIcon;
		private NumberLabelC priceText;

		public HirePriceLabel(int price) {
			this.priceTitle = loadImage("word_hireprice.png", 7);
			if (hireState.mercenary.getLocked()) {
				this.currencyIcon = loadImage("icon_gem.png", 6);
			} else {
				this.currencyIcon = loadImage("icon_money.png", 6);
			}
			this.priceText = new NumberLabelC(String.valueOf(price));
			// For example, a title 60 wide, an icon 20 wide and a price 30 wide give 16+60+4+20+30
			// = 130 by 24.
			this.setRect(
					this.posX,
					this.posY,
					16 + priceTitle.getWidth() + 4
							+ currencyIcon.getWidth() + priceText.getWidth(), 24,
					this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(priceTitle, getLeft(), getPosY(), 6);
			// The price is placed first so that its left edge is known, and the icon is drawn 4 px
			// left of it.
			priceText.place(getRight(), getPosY(), 10);
			priceText.draw(g);
			g.drawImageAligned(currencyIcon,
					priceText.getLeft() - 4, getPosY(),
					10);
		}

		@Override
		protected void onDetach() {
			if (priceText != null) {
				priceText.dispose();
			}
		}
	}

	private class ExpandButton extends FrameButton {
		public ExpandButton() {
			super();
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_expand.png", 7);
		}

		private class ExpandCallback implements Callback {
			@Override
			public void onAction() {
				// This raises only the local capacity; for example, with count 5 and capacity 5
				// one expansion makes hiring possible.
				hireState.capacity++;
			}
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			ShopDialog batch = new ShopDialog(3);
			batch.setListener(new ExpandCallback());
			GameMain.pushScreen(batch);
		}
	}

	/**
	 * Handles the hire reply for the mercenary it was given, whose name it uses in the success
	 * notices.
	 */
	private class HireResponseHandler implements MessageHandler {
		private ExtendedConfig mercenary;

		public HireResponseHandler(ExtendedConfig mercenary) {
			this.mercenary = mercenary;
		}

		@Override
		public String prepare() {
			return String.valueOf(68);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			// Hides the wait screen that both confirm paths show before sending.
			Fonts.hideWaitScreen();
			try {
				ExtendedDataInput in = new ExtendedDataInput(stream);
				in.readByte();
				byte code = in.readByte();
				switch (code) {
				case 0:
					// On success the page closes first, then a chat line and a status entry
					// announce the new mercenary.
					closeScreen();
					ChatMessage message = new ChatMessage(64,
							"",
							"¤ffffff佣兵¤ffcc33"
									+ mercenary.getName()
									+ "¤ffffff受到你强大气场的影响，决定追随你。");
					TeamScreen.toolbarButton.addMessage(message);
					SceneController.messageBoard.addStatusMessage("mer.png", mercenary.getName(),
							6, 0, 0);
					if (onHired != null) {
						onHired.onAction();
					}
					// Runs after onHired, so the callback sees the state from before the sync.
					GameState.sync();
					break;
				case 1:
					Fonts.broadcastMessage("魂石数量不足", 1);
					break;
				case 2:
					Fonts.broadcastMessage("操作失败", 1);
					break;
				case 3:
					Fonts.broadcastMessage("佣兵队列已满，不能再收编佣兵了！", 2);
					break;
				case 4:
					Fonts.broadcastMessage("您的宝石不足，充值就能获得宝石哟！", 2);
					break;
				}
				// Codes other than 0 to 4 reach here without any message.
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// This sits outside the try, so the handler is removed even after an IOException.
			GameMain.screenFont.unregisterHandler(prepare());
		}
	}

	private class ConfirmHireButton extends FrameButton {
		public ConfirmHireButton() {
			super();
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_confirm.png", 7);
		}

		/**
		 * Modal confirmation for a paid hire; it forwards input to a NameplateSprite and disposes
		 * it on removal.
		 */
		private class HireConfirmDialog extends Component {
			private NameplateSprite dialog;

			public HireConfirmDialog(ExtendedConfig m) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("¤ffffff");
				buffer.append("花费『");
				// The currency wording and colour depend on the locked flag, which also adds the
				// leader tag before the name.
				if (m.getLocked()) {
					buffer.append("¤6666cc");
					buffer.append(hireState.cost);
					buffer.append("宝石");
				} else {
					buffer.append("¤ffd700");
					buffer.append(hireState.cost);
					buffer.append("金币");
				}
				buffer.append("¤ffffff");
				buffer.append("』雇佣『");
				if (m.getLocked()) {
					buffer.append("¤A020F0");
					buffer.append("(首领)");
				} else {
					buffer.append("¤FAFFF0");
				}
				buffer.append(m.getName()).append("¤ffffff").append("』，确定这样做吗？");
				
				// Placed at the panel's position; panel is non-null here because this button only
				// exists inside it.
				dialog = new NameplateSprite(buffer.toString(),panel.getPosX(),panel.getPosY(),3){

					@Override
					public void onCancel() {
						GameMain.removeScreen(HireConfirmDialog.this);
					}

					@Override
					public void onConfirm() {
						// The dialog removes itself before sending, so its disposal does not wait
						// on the reply.
						GameMain.removeScreen(HireConfirmDialog.this);
						Fonts.showWaitScreen();
						sendHire(hireState.mercenary);
					}
					
				};
			}

			@Override
			public void onRemoved() {
				if (dialog != null) {
					dialog.dispose();
				}
			}

			@Override
			public void press(int x, int y) {
				if (dialog.isInside(x, y)) {
					dialog.press(x, y);
				}
			}

			@Override
			public void draw(Graphics g) {
				dialog.draw(g);
			}

			@Override
			public void release(int x, int y) {
				dialog.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				dialog.onReleased(x, y);
			}
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// For example, count 3 and capacity 4 allow a hire, while count 4 and capacity 4 show
			// the queue-full message.
			if (hireState.count < hireState.capacity) {
				if (hireState.cost > 0) {
					GameMain
							.pushScreen(new HireConfirmDialog(hireState.mercenary));
				} else {
					// On the free path the page closes before sending, and a bare command 68 with
					// no payload is sent; the registered response handler still reports the
					// result.
					closeScreen();
					try {
						Fonts.showWaitScreen();
						GameMain.screenFont.registerHandler(new HireResponseHandler(
								hireState.mercenary));
						GameMain.screenFont.sendCommand((byte) 68);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				Fonts.broadcastMessage("您的佣兵已经满了，请扩充您的佣兵队列！", 2);
			}
		}
	}

}
