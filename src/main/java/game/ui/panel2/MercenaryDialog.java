/*
 * Reads one mercenary offer from a byte stream into a MercenaryData record, then shows it in a
 * centred BattleScreen panel with abandon, hire, expand and recharge buttons and, when the offer
 * has a price, a price tag. Every inner class works from that one shared record: the expand
 * callback raises its soldierLimit, and the hire path checks it. Hiring either opens a
 * confirmation dialog or sends command 45 at once, and a HireResultHandler registered just before
 * the send reads the reply byte. On success the handler adds the unit to the player's active list
 * or to the reserve. The dialog itself only forwards drawing and touch events to the panel and
 * disposes it when removed.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.chat.ChatMessage;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.data2.BossData;
import app.data2.ClassPalette;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.quest.BaseQuestScreen;
import app.recharge.RechargeScreen2;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.team.TeamScreen;
import app.ui.widget.CheckBox2;
import game.battle3.BattleScreen;
import game.battle.SceneController;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class MercenaryDialog extends Component {

	/**
	 * Parsed once in the constructor and shared by every inner class; ExpandResultHandler changes
	 * soldierLimit in place, so later hire checks see the raised limit.
	 */
	private MercenaryData data;

	/**
	 * Holds all child widgets of the dialog, which get their input only through the forwarding
	 * methods below; onRemoved disposes it.
	 */
	private BattleScreen panel;

	public MercenaryDialog(ByteArrayInputStream byteArrayInputStream) {
		super();
		data = new MercenaryData(byteArrayInputStream);
		panel = new BattleScreen(data.hero, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		panel.addItem(new ImageLayer(ImageLoader.acquireImage("title_mercenary_enjoy.png", 5)));
		panel.addItem(new AbandonButton());
		panel.addItem(new HireButton());
		panel.addItem(new ExpandButton());
		panel.addItem(new RechargeButton());
		// The price tag appears only when cost is positive, the same test HireButton uses to
		// decide whether to ask for confirmation.
		if (data.cost > 0) {
			panel.setTopPanel(new HirePriceTag(data.cost));
		}
	}

	private class AbandonButton extends FrameButton {

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			GameMain.pushScreen(new AbandonConfirmDialog());
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_cancel.png", 7);
		}

		private class AbandonConfirmDialog extends BaseQuestScreen {
			public AbandonConfirmDialog() {
				super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			protected String getTitle() {
				return "是否放弃该佣兵？";
			}

			@Override
			protected void getRight() {
				// The confirmation removes itself first; if sendCommand throws, closeWindow is
				// skipped and the mercenary dialog stays open.
				GameMain.removeScreen(this);
				try {
					GameMain.screenFont.sendCommand((byte) 48);
					closeWindow();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}

		}

	}

	private class ExpandButton extends FrameButton {

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			ShopDialog batchProg = new ShopDialog(3);
			batchProg.setListener(new ExpandResultHandler());
			GameMain.pushScreen(batchProg);
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_expand.png", 7);
		}

		private class ExpandResultHandler implements Callback {

			@Override
			public void onAction() {
				// Only the local limit is raised, not re-read from the stream, so each successful
				// expansion allows exactly one more hire under the check in HireButton.
				data.soldierLimit++;
			}

		}

	}

	private class HireButton extends FrameButton {

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// For example, with 5 soldiers and a limit of 5 the full-queue message is shown; after
			// one expansion the limit is 6 and the hire goes ahead.
			if (data.soldierCount < data.soldierLimit) {
				if (data.cost > 0) {
					GameMain.pushScreen(new HireConfirmDialog(data));
				} else {
					closeWindow();
					try {
						Fonts.hideWaitScreen();
						// The handler is registered before the command is sent, and it unregisters
						// itself under the key from prepare once a reply has been handled; the
						// value 0 here matches an unticked checkbox in the confirmation dialog.
						GameMain.screenFont.registerHandler(new HireResultHandler());
						GameMain.screenFont.sendCommandWithValue((byte) 45, (byte) 0);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				Fonts.broadcastMessage("您的佣兵已经满了，请扩充您的佣兵队列！", 2);
			}

		}

		@Override
		public Image loadIcon() {
			return loadImage("word_confirm.png", 7);
		}

		private class HireConfirmDialog extends BaseQuestScreen {
			private MercenaryData data;

			private CheckBox2 checkBox;

			private TextLabel tipLabel;

			public HireConfirmDialog(MercenaryData mercData) {
				this.data = mercData;
				// The checkbox and its label are created together, and only for flagged heroes, so
				// every later use checks checkBox for null and assumes tipLabel exists when it
				// does.
				if (Fonts.isSpecialZone(mercData.hero.getFlags())) {
					checkBox = new CheckBox2(32, 32);
					tipLabel = new TextLabel(Fonts.fontSize20, "使用招募令");
					tipLabel.setBaseColor(0xffff00);
				}
				super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			public void press(int x, int y) {
				// Press only marks the checkbox; release toggles it, and only if it is enabled and
				// the touch is still inside it.
				super.press(x, y);
				if (checkBox != null && checkBox.isInside(x, y)) {
					checkBox.setPressed(true);
				}

			}

			@Override
			protected String getTitle() {
				// Builds a single marked-up line: locked heroes show the cost in gems plus a rank
				// colour and a BossData title before the name, others show it in gold; a rank
				// outside 1 to 3 leaves color empty, so the title keeps the previous colour.
				StringBuffer buffer = new StringBuffer();
				buffer.append("\u00A4ffffff");
				buffer.append("消耗<");
				if (data.hero.getLocked()) {
					buffer.append("\u00A46666cc");
					buffer.append(data.cost);
					buffer.append("宝石");
				} else {
					buffer.append("\u00A4ffd700");
					buffer.append(data.cost);
					buffer.append("金币");
				}

				buffer.append("\u00A4ffffff");
				buffer.append(">雇佣");
				if (data.hero.getLocked()) {
					String color = "";
					switch (data.rank) {
						case 1:
							color = "\u00A466FF66";
							break;
						case 2:
							color = "\u00A41E90FF";
							break;
						case 3:
							color = "\u00A4A020F0";
							break;
					}
					buffer.append(color + "『" + BossData.getInstance().getText(data.hero.getFlags()) + "』");
				} else {
					buffer.append("\u00A4FAFFF0");
				}
				buffer.append(data.hero.getName());
				buffer.append("\u00A4ffffff");
				buffer.append("，确定这样做吗？");
				if (data.hero.getLocked()) {
					// The recruit tip is appended only for locked heroes, the same case that shows
					// the gem cost.
					buffer.append('$');
					buffer.append("\u00A400C957");
					buffer.append("提示：首领级以上佣兵可使用招募令招募哦！");
				}

				return buffer.toString();
			}

			@Override
			public void draw(Graphics graphics) {
				super.draw(graphics);
				if (checkBox != null) {
					// Positions are recomputed on every draw from the inherited panel2 bounds,
					// placing the checkbox 168 px left of its right edge and 36 px above its
					// bottom, and the label 16 px right of the checkbox.
					checkBox.place(panel2.getRight() - 168, panel2.getBottom() - 36, 6);
					checkBox.draw(graphics);
					tipLabel.place(checkBox.getRight() + 16, checkBox.getPosY(), 6);
					tipLabel.draw(graphics);
				}

			}

			@Override
			public void release(int x, int y) {
				super.release(x, y);
				if (checkBox != null) {
					if (checkBox.isEnabled() && checkBox.isInside(x, y)) {
						checkBox.setChecked(!checkBox.isChecked());
					}

					// Cleared whether or not the toggle happened, so a press that slid off the box
					// does not leave it stuck pressed.
					checkBox.setPressed(false);
				}

			}

			@Override
			protected void getRight() {
				GameMain.removeScreen(this);

				try {
					Fonts.hideWaitScreen();
					MessageHandler e = new HireResultHandler();
					GameMain.screenFont.registerHandler(e);
					// Sends 1 only when the checkbox exists and is ticked, otherwise 0.
					GameMain.screenFont.sendCommandWithValue((byte) 45, (byte) (checkBox != null && checkBox.isChecked() ? 1 : 0));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}

		}

		private class HireResultHandler implements MessageHandler {
			/**
			 * Captured when the handler is built, so the reply is applied to the hero that was
			 * offered at send time.
			 */
			private ExtendedConfig hero;

			public HireResultHandler() {
				this.hero = data.hero;
			}

			@Override
			public String prepare() {
				return "45";
			}

			@Override
			public void handle(ByteArrayInputStream buffer) {
				// Reverses the hideWaitScreen call made before the command was sent.
				Fonts.showWaitScreen();

				try {
					ExtendedDataInput binaryInput = new ExtendedDataInput(buffer);
					byte result = binaryInput.readByte();
					// Codes 0 to 5 each have a case; any other code shows nothing but still
					// reaches the unregister below.
					switch (result) {
						case 0:
							closeWindow();
							ChatMessage message = new ChatMessage(64, "", "\u00A4ffffff佣兵\u00A4ffcc33"
									+ this.hero.getName() + "\u00A4ffffff受到你强大气场的影响，决定追随你。");
							TeamScreen.toolbarButton.addMessage(message);
							SceneController.messageBoard.addStatusMessage("mer.png", this.hero.getName(), 6, 0, 0);
							// For example, with 3 owned of a limit of 4 the unit joins the active
							// list with its stats and command -103 carries its quality as one int;
							// at 4 of 4 it only goes to the reserve.
							if (data.ownedCount < data.ownedLimit) {
								BattleScene.player.addUnit(hero.getQuality(), hero.getName(), hero.getEqualizer());
								BattleScene.player.setUnitValue(hero.getQuality(), hero.getCodecLevel());
								BattleScene.player.setUnitMax(hero.getQuality(), hero.getPortNumber());
								BattleScene.player.setUnitMoves(hero.getQuality(), hero.getPollInterval());
								BattleScene.player.setUnitMaxMoves(hero.getQuality(), hero.getRetryInterval());
								BattleScene.player.setUnitMode(hero.getQuality(), hero.getLineCount());
								ByteArrayOutputStream bout = null;
								ExtendedDataOutput out = null;
								try {
									bout = new ByteArrayOutputStream();
									out = new ExtendedDataOutput(bout);
									out.writeInt(hero.getQuality());
									// This local array shadows the outer data field only inside
									// this block.
									byte[] data = bout.toByteArray();
									bout.close();
									out.close();
									GameMain.screenFont.sendCommandWithData((byte) -103, data);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								BattleScene.player.addReserve(hero.getQuality(), hero.getName(), hero.getEqualizer());
							}
							break;
						case 1:
							Fonts.broadcastMessage("佣兵创建失败", 1);
							break;
						case 2:
							SoundEffects.playSound((byte) 0, 1);
							Fonts.broadcastMessage("您的宝石不足，充值就能获得宝石哟！", 2);
							break;
						case 3:
							SoundEffects.playSound((byte) 0, 1);
							Fonts.broadcastMessage("您的金钱不足！", 2);
							break;
						case 4:
							Fonts.broadcastMessage("佣兵队列已满，不能再收编佣兵了！", 2);
							break;
						case 5:
							Fonts.broadcastMessage("道具不足", 2);
					}

					binaryInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Runs after an IOException too, so a failed read never leaves the handler
				// registered.
				GameMain.screenFont.unregisterHandler(this.prepare());
			}

		}

	}

	private class RechargeButton extends FrameButton {

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new RechargeScreen2());
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_recharge.png", 7);
		}

	}

	private class HirePriceTag extends Sprite {
		private NumberLabelC priceText;
		private Image hireLabel = loadImage("word_hireprice.png", 7);
		private Image iconLabel;

		/**
		 * Width is the label plus a 16 px gap, the icon plus a 4 px gap, and the price text; for
		 * example an 80 px label, 24 px icon and 40 px price give 164 px by 24 px.
		 */
		public HirePriceTag(int price) {
			int x;
			if (data.hero.getLocked()) {
				iconLabel = loadImage("icon_gem.png", 6);
			} else {
				iconLabel = loadImage("icon_money.png", 6);
			}

			priceText = new NumberLabelC(String.valueOf(price));
			x = this.posX;
			int y = this.posY;
			int labelWidth = hireLabel.getWidth() + 16 + iconLabel.getWidth() + 4;
			setRect(x, y, priceText.getWidth() + labelWidth, 24, this.alignment);
		}

		@Override
		public void draw(Graphics drawGraphics) {
			// The label is drawn at the left edge and the price right-aligned at the right edge,
			// with the icon placed 4 px left of wherever the price ends up.
			drawGraphics.drawImageAligned(this.hireLabel, this.getLeft(), this.getPosY(), 6);
			priceText.place(this.getRight(), getPosY(), 10);
			priceText.draw(drawGraphics);
			drawGraphics.drawImageAligned(this.iconLabel, priceText.getLeft() - 4, getPosY(), 10);
		}

		@Override
		protected void onDetach() {
			if (priceText != null) {
				priceText.dispose();
			}

		}
	}

	private void closeWindow() {
		GameMain.removeScreen(this);
	}

	@Override
	public void onRemoved() {
		// Disposing the panel releases its child widgets when the dialog leaves the screen.
		panel.dispose();
	}

	@Override
	public void press(int x, int y) {
		// Presses outside the panel are dropped, but release and onReleased are forwarded
		// unconditionally so the panel can clear any pressed state.
		if (panel.isInside(x, y)) {
			panel.press(x, y);
		}

	}

	@Override
	public void draw(Graphics graphics) {
		panel.draw(graphics);
	}

	@Override
	public void release(int x, int y) {
		panel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		panel.onReleased(x, y);
	}

	/**
	 * Field values follow the stream's byte layout exactly; adding, removing or reordering a read
	 * shifts every later field. Any exception is printed, and fields not yet reached keep their
	 * defaults of 0, false or null.
	 */
	private class MercenaryData {
		public ExtendedConfig hero;

		public int cost;

		public byte ownedCount;

		public byte ownedLimit;

		public byte soldierCount;

		public byte soldierLimit;

		public byte rank;

		public boolean recruitEnabled;

		public MercenaryData(ByteArrayInputStream byteArrayInputStream) {
			super();
			hero = new ExtendedConfig();

			try {
				ExtendedDataInput input = new ExtendedDataInput(byteArrayInputStream);
				hero.setLocked(input.readByte() == 1);
				cost = input.readInt();
				hero.setQuality(input.readInt());
				hero.setName(input.readUTF());
				// A byte count comes first, followed by that many ints.
				int[] cannon = new int[input.readByte()];

				for (int index = 0; index < cannon.length; ++index) {
					cannon[index] = input.readInt();
				}

				hero.setEqualizer(cannon);
				hero.setContrast(input.readShort());
				hero.setSaturation(input.readShort());
				hero.setSharpness(input.readShort());
				hero.setGamma(input.readShort());
				hero.setHue(input.readShort());
				hero.setVolume(input.readShort());
				hero.setLanguage(input.readUTF());
				// The class arrives as its name and is stored as the class id.
				hero.setFormat(ClassPalette.getIdByName(input.readUTF()));
				hero.setAudioMode(input.readByte());
				hero.setLineCount(input.readByte());
				hero.setMaxConnections(input.readInt());
				hero.setMinBufferMs(input.readInt());
				hero.setCodecLevel(input.readShort());
				hero.setPortNumber(input.readShort());
				hero.setPollInterval(input.readShort());
				hero.setRetryInterval(input.readShort());
				hero.setGainLevel(input.readShort());
				hero.setSliceWidth(input.readShort());
				hero.setSliceCount(input.readShort());
				hero.setSliceHeight(input.readShort());
				hero.setTileOffset(input.readShort());
				hero.setTileSpacing(input.readShort());
				hero.setBrightness(input.readShort());
				// These values arrive as ints but are narrowed to short, keeping only the low 16
				// bits; for example 70000 becomes 4464.
				hero.setTileMargin((short) input.readInt());
				hero.setBass((short) input.readInt());
				hero.setTreble((short) input.readInt());
				hero.setBalance((short) input.readInt());
				hero.setFade((short) input.readInt());
				hero.setReverb((short) input.readInt());
				hero.setEcho((short) input.readInt());
				hero.setChorus((short) input.readInt());
				hero.setPitch((short) input.readInt());
				// Each channel record is a short, a UTF string, a byte, a short and a byte; the
				// height is not in the stream and is always set to 1.
				byte channelCount = input.readByte();

				for (int index = 0; index < channelCount; ++index) {
					Channel channel = new Channel();
					channel.setNumber(input.readShort());
					channel.setName(input.readUTF());
					channel.setType(input.readByte());
					channel.setWidth(input.readShort());
					channel.setStatus(input.readByte());
					channel.setHeight((short) 1);
					hero.addChannel(channel);
				}

				hero.setOffsetX(input.readShort());
				hero.setOffsetY(input.readShort());
				hero.setWidth(input.readShort());
				hero.setHeight(input.readShort());
				hero.setMarginLeft(input.readShort());
				hero.setMarginTop(input.readShort());
				hero.setLevel(input.readByte());
				hero.setDelay(input.readInt());
				hero.setBufferSize(input.readInt());
				hero.setCacheSize(input.readInt());
				hero.setTempo(input.readInt());
				// These four counts drive the limit check in HireButton and the choice between
				// active list and reserve in HireResultHandler.
				ownedCount = input.readByte();
				ownedLimit = input.readByte();
				soldierCount = input.readByte();
				soldierLimit = input.readByte();
				// Flags select the checkbox in HireConfirmDialog and the BossData title in its
				// heading.
				hero.setFlags(input.readInt());
				rank = input.readByte();
				recruitEnabled = input.readBoolean();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
