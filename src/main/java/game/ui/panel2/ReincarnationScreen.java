/*
 * Runs the reincarnation screen. It asks the server for before and after stats and costs, lets the
 * player pick an element crystal and optionally pay gems to raise the element chance, then sends
 * the reincarnation request and acts on the result code. Both requests use command 74 and register
 * a MessageHandler keyed "74" that unregisters itself on its first reply. A loading overlay covers
 * the panel and blocks input until the data reply sets loaded; prepare() then removes it and
 * copies the data into the content sprites. The elementBoosted flag is shared: the upgrade button
 * toggles it, the material panel reads it, and sendReincarnate writes it.
 */
package game.ui.panel2;

import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.character.dialog.TitledPanel;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.GameManager;
import app.game4.GameMain;
import app.ui.listener3.Clickable;
import app.loading.LoadingAnimation;
import app.model.BaseConfig;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.MenuButton;
import app.ui.frame.NinePatch;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.ui2.SlotView;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import game.effect.ScienceEffect;
import game.effect.WordFireEffect;
import game.lottery.ProgressBar;
import game.lottery.StateItem;
import game.state.GameState;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import ui.panel.GemLabel;

/**
 * Screen component that owns the panel, the loading overlay and the loaded reply, and forwards
 * input to the panel only once loading is done.
 */
public class ReincarnationScreen extends Component {
	/**
	 * Set true only after the gem check in UpgradeConfirmDialog passes, and set false again by
	 * pressing the upgrade button a second time. It is sent as the last byte of the reincarnate
	 * request.
	 */
	private boolean elementBoosted;
	private ReincarnationPanel panel = new ReincarnationPanel();
	/**
	 * Non-null means still loading: draw paints it over the panel, and press, release and
	 * onReleased ignore input. prepare() nulls it, so the data is handed to the content a single
	 * time.
	 */
	private LoadingAnimation overlay = new LoadingAnimation();
	private ReincarnationData reincarnationData;

	public ReincarnationScreen() {
		// The sync runs before the data request is sent from the ReincarnationData constructor.
		GameState.sync();
		reincarnationData = new ReincarnationData();
	}

	private void close() {
		GameMain.removeScreen(this);
	}

	/**
	 * Shows the wait screen and registers the result handler before sending, so the reply has a
	 * receiver; that handler hides the wait screen again. The payload is the sub-command byte, an
	 * int and a flag byte.
	 */
	private void sendReincarnate() {
		Fonts.showWaitScreen();
		GameMain.screenFont.registerHandler(new ReincarnateResultHandler());
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ExtendedDataOutput out = new ExtendedDataOutput(stream);
			// sub-command 1: perform the reincarnation
			out.writeByte(1);
			// The int is the chosen crystal's getMp(), or 0 when no crystal is chosen; the last
			// byte is 1 when the gem boost is confirmed and 0 otherwise.
			BaseStats selected = panel.content.material.getSelected();
			if (selected != null) {
				out.writeInt(selected.getMp());
			} else {
				out.writeInt(0);
			}
			out.writeByte(!elementBoosted ? 0 : 1);
			byte[] payload = stream.toByteArray();
			stream.close();
			out.close();
			GameMain.screenFont.sendCommandWithData((byte) 74, payload);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void prepare() {
		if (overlay != null && reincarnationData != null && reincarnationData.loaded) {
			overlay = null;
			panel.content.setData(reincarnationData);
		}
	}

	@Override
	public void press(int x, int y) {
		if (overlay == null) {
			panel.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		panel.draw(g);
		if (overlay != null) {
			overlay.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (overlay == null) {
			panel.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay == null) {
			panel.onReleased(x, y);
		}
	}

	/**
	 * Holds the reply to sub-command 0. Constructing it sends the request, so every field keeps
	 * its default until the handler fills it and sets loaded.
	 */
	private class ReincarnationData {
		public boolean loaded;
		public BaseConfig statsBefore = new BaseConfig();
		public BaseConfig statsAfter = new BaseConfig();
		public int goldCost;
		public int reputationCost;
		public int elementRate;
		public int pageSize;
		public int itemCount;

		public ReincarnationData() {
			try {
				GameMain.screenFont.registerHandler(new ReincarnationDataHandler());
				// sub-command 0: request the reincarnation data
				GameMain.screenFont.sendCommandWithValue((byte) 74, (byte) 0);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Ceiling of itemCount / pageSize. For example, itemCount 7 and pageSize 3 give 2 + 1 = 3,
		 * and itemCount 6 gives 2. ElementSlot uses it for its count label. A pageSize of 0 throws
		 * ArithmeticException, so it needs a reply with a non-zero page size.
		 */
		public int prepare() {
			return itemCount % pageSize == 0 ? itemCount / pageSize : itemCount / pageSize + 1;
		}

		private class ReincarnationDataHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(74);
			}

			@Override
			public void handle(ByteArrayInputStream stream) {
				// Unregistering first makes this a one-shot handler, so the later reincarnate
				// reply on the same key goes to ReincarnateResultHandler.
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput in = new ExtendedDataInput(stream);
					// Any status other than 0 closes the screen and returns before loaded is set.
					if (in.readByte() != 0) {
						ReincarnationScreen.this.close();
						return;
					}

					int[] ints = new int[in.readByte()];

					for (int i = 0; i < ints.length; ++i) {
						ints[i] = in.readInt();
					}

					// Only statsBefore receives the int list; statsAfter never gets one.
					statsBefore.setEqualizer(ints);
					statsBefore.setLineCount((int) in.readByte());
					statsBefore.setVideoMode(in.readByte());
					statsBefore.setPortNumber(in.readInt());
					statsBefore.setRetryInterval(in.readInt());
					statsBefore.setContrast((int) in.readShort());
					statsBefore.setSaturation((int) in.readShort());
					statsBefore.setSharpness((int) in.readShort());
					statsBefore.setGamma((int) in.readShort());
					statsBefore.setHue((int) in.readShort());
					statsBefore.setVolume((int) in.readShort());
					statsBefore.setTempo(in.readInt());
					statsBefore.setDelay(in.readInt());
					statsBefore.setBufferSize(in.readInt());
					statsBefore.setCacheSize(in.readInt());
					statsAfter.setLineCount((int) in.readByte());
					statsAfter.setVideoMode(in.readByte());
					statsAfter.setPortNumber(in.readInt());
					statsAfter.setRetryInterval(in.readInt());
					statsAfter.setContrast((int) in.readShort());
					statsAfter.setSaturation((int) in.readShort());
					statsAfter.setSharpness((int) in.readShort());
					statsAfter.setGamma((int) in.readShort());
					statsAfter.setHue((int) in.readShort());
					statsAfter.setVolume((int) in.readShort());
					statsAfter.setTempo(in.readInt());
					statsAfter.setDelay(in.readInt());
					statsAfter.setBufferSize(in.readInt());
					statsAfter.setCacheSize(in.readInt());
					// The three trailing bytes are widened to int. elementRate and itemCount feed
					// MaterialPanel.setData, and pageSize feeds prepare() and the crystal total.
					goldCost = in.readInt();
					reputationCost = in.readInt();
					elementRate = in.readByte();
					pageSize = in.readByte();
					itemCount = in.readByte();
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Setting this lets ReincarnationScreen.prepare() remove the overlay. A non-zero
				// status returns before this point and closes the screen instead.
				loaded = true;
			}
		}
	}

	/**
	 * Handles the reply to sub-command 1. Only a first byte of 1 leads to the result-code switch,
	 * and codes outside 0 to 6 do nothing. On every path the wait screen is hidden at the end.
	 */
	private class ReincarnateResultHandler implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(74);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			GameMain.screenFont.unregisterHandler(prepare());
			try {
				ExtendedDataInput in = new ExtendedDataInput(stream);
				if (in.readByte() == 1) {
					switch (in.readByte()) {
					case 0:
						// Success reads one more byte. Only when it is 0 is the element line added
						// between the success line and the re-login line.
						byte elementUpgraded = in.readByte();
						StringBuffer buffer = new StringBuffer();
						buffer.append("¤ffff00");
						buffer.append("转生成功！！！");
						if (elementUpgraded == 0) {
							buffer.append('$');
							buffer.append("¤A020F0");
							buffer.append("元素属性提升成功！！！");
						}

						StringBuffer message = buffer.append('$').append("¤ffffff").append("请重新登录游戏以完成转生。");
						// This dialog forces a restart, because closing it runs
						// ResultWindow.finish.
						GameMain.pushScreen(new ResultDialog(message.toString()));
						break;
					case 1:
						Fonts.broadcastMessage("转生次数已达上限", 2);
						break;
					case 2:
						// Codes 2 and 4 open the recharge screen with arguments 0 and 1; codes 1,
						// 3, 5 and 6 only broadcast a message.
						GameMain.pushScreen(new RechargeScreen(0));
						break;
					case 3:
						Fonts.broadcastMessage("您的声望不足", 2);
						break;
					case 4:
						GameMain.pushScreen(new RechargeScreen(1));
						break;
					case 5:
						Fonts.broadcastMessage("星座之魂不足，请检查背包是否有足够的星座之魂", 2);
						break;
					case 6:
						Fonts.broadcastMessage("您的背包剩余空间不足,无法卸下身上的装备", 2);
						break;
					}
				}

				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Fonts.hideWaitScreen();
		}

		/**
		 * Wrapper that forwards all input and drawing to a TitledPanel centred on screen.
		 */
		private class ResultDialog extends Component {
			private ResultWindow window;

			public ResultDialog(String text) {
				window = new ResultWindow(text);
			}

			@Override
			public void press(int x, int y) {
				window.press(x, y);
			}

			@Override
			public void draw(Graphics g) {
				window.draw(g);
			}

			@Override
			public void release(int x, int y) {
				window.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				window.onReleased(x, y);
			}

			private class ResultWindow extends TitledPanel {
				public ResultWindow(String text) {
					super(text, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				}

				@Override
				public void finish() {
					SoundEffects.playSound((byte) 4, 1);
					app.game2.GameManager.resetGame();
					GameManager.started = false;
					GameMain.replaceAll(new GameManager());
				}
			}
		}
	}

	/**
	 * Confirmation opened by ReincarnateButton. gemCost, successChance and selectedItem are the
	 * MaterialPanel values taken at the moment of the click, so later changes in the panel do not
	 * reach an open dialog.
	 */
	private class ConfirmReincarnateDialog extends BaseQuestScreen {
		private ReincarnationData data;
		private int gemCost;
		private int successChance;
		private BaseStats selectedItem;

		public ConfirmReincarnateDialog(ReincarnationData data, int gemCost, int successChance, BaseStats selectedItem) {
			this.data = data;
			this.gemCost = gemCost;
			this.successChance = successChance;
			this.selectedItem = selectedItem;
			place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		/**
		 * Maps the crystal's getHp() code to a coloured element name. Codes 66 to 69 match the
		 * codes ItemListHandler accepts; anything else gets the grey fallback.
		 */
		private String elementColor(int type) {
			String color;
			switch (type) {
			case 66:
				color = "¤873324土";
				break;
			case 67:
				color = "¤32CD32风";
				break;
			case 68:
				color = "¤E3170D火";
				break;
			case 69:
				color = "¤87CEEB水";
				break;
			default:
				color = "¤c0c0c0无";
			}

			return color;
		}

		@Override
		protected String getTitle() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("当前转生次数为");
			buffer.append("¤ffff00");
			// statsBefore.getVideoMode() is shown as the current reincarnation count.
			// statsAfter.getVideoMode() below is shown as the number of each of the twelve souls
			// required.
			buffer.append(data.statsBefore.getVideoMode());
			buffer.append("¤ffffff");
			buffer.append("次");
			buffer.append("¤ffff00");
			buffer.append("（转生将重置职业，详见说明）");
			buffer.append('$');
			buffer.append("¤ffff00");
			buffer.append("消耗：");
			buffer.append("¤00ff00");
			buffer.append("十二星座之魂x" + (int) data.statsAfter.getVideoMode());
			buffer.append("¤ffff00");
			buffer.append("，");
			buffer.append("¤FFD700");
			buffer.append("金币x" + data.goldCost);
			buffer.append("¤ffff00");
			buffer.append("，");
			buffer.append("¤dda0dd");
			buffer.append("声望x" + data.reputationCost);
			// The element line is added only for a positive chance, and the gem price only when
			// gemCost is positive too, which happens only after the boost is confirmed.
			if (successChance > 0) {
				buffer.append('$');
				buffer.append("¤ffff00");
				buffer.append("元素提升几率：");
				buffer.append("¤ffffff");
				buffer.append(successChance + "%");
				buffer.append("¤ffff00");
				buffer.append("，提升属性：" + elementColor(selectedItem.getHp()));
				if (gemCost > 0) {
					buffer.append("¤ffff00");
					buffer.append("，价格：");
					buffer.append("¤6666cc");
					buffer.append("宝石x" + gemCost);
				}
			}

			return buffer.toString();
		}

		@Override
		protected void getRight() {
			GameMain.removeScreen(this);
			if (successChance > 0) {
				ReincarnationScreen.this.sendReincarnate();
			} else {
				GameMain.pushScreen(new ConfirmWithoutUpgradeDialog());
			}

		}

		@Override
		protected void onDetach() {
			GameMain.removeScreen(this);
		}

		/**
		 * Second confirmation for a reincarnation with no element upgrade. Confirming sends the
		 * request with whatever crystal and boost state are current.
		 */
		private class ConfirmWithoutUpgradeDialog extends BaseQuestScreen {
			public ConfirmWithoutUpgradeDialog() {
				super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			protected String getTitle() {
				return new StringBuffer().append("本次转生未选择提升元素属性，是否继续转生？").append('$').append("¤ffff00").append("提示：提升元素属性，每次转生只可进行一次")
						.toString();
			}

			@Override
			protected void getRight() {
				GameMain.removeScreen(this);
				ReincarnationScreen.this.sendReincarnate();

			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}
		}
	}

	/**
	 * Main 880 by 520 frame, centred, with close and detail buttons and the content sprite as its
	 * right panel. content is public so the outer screen can push data into it and read the
	 * selected crystal.
	 */
	private class ReincarnationPanel extends ItemPanel {
		public ReincarnationContent content = new ReincarnationContent();

		public ReincarnationPanel() {
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 880, 520, 3);
			addItem(new CloseButton());
			addItem(new DetailedButton());
			TextLabel label = new TextLabel(Fonts.fontSize24, " ● 转世重生");
			label.setBaseColor(16777215);
			setTopPanel(label);
			setRightPanel(content);
		}

		/**
		 * Takes the reincarnation screen's place for a while. It keeps that screen instance as
		 * parent and pushes it back when closed, so the loaded data and choices survive the
		 * detour.
		 */
		private class ExplainLayer extends Component {
			private Component parent;
			private ExplainPanel panel;

			public ExplainLayer(Component parent) {
				this.parent = parent;
				panel = new ExplainPanel();
			}

			@Override
			public void press(int x, int y) {
				panel.press(x, y);
			}

			@Override
			public void draw(Graphics g) {
				panel.draw(g);
			}

			@Override
			public void release(int x, int y) {
				panel.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				panel.onReleased(x, y);
			}

			private class ExplainPanel extends ItemPanel {
				private ScrollPanel scroll;

				public ExplainPanel() {
					super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 640, 360, 3);
					TextLabel label = new TextLabel(Fonts.fontSize24, " ● 转生说明简介");
					label.setBaseColor(16777215);
					setTopPanel(label);
					// The scroll area is the panel size minus 80 by 104, and the explanation text
					// wraps to that width.
					scroll = new ScrollPanel(getWidth() - 80, getHeight() - 104);
					TextLabel text = new TextLabel(Fonts.fontSize20, buildText(), scroll.getWidth(), 2);
					text.setBaseColor(16777215);
					scroll.addItem(text);
					setRightPanel(scroll);
					addItem(new ExplainCloseButton());
				}

				private String buildText() {
					return new StringBuffer().append("¤0000ff").append(" · 转生说明").append('$').append("¤ffffff").append("人物达到99级之后就可进行转生。").append('$')
							.append("¤ffffff").append("转生之后会将人物身上的所有装备卸下，请预留足够的背包空间。").append('$').append("转生需要收取一定的").append("¤ffff00").append("金币和声望")
							.append("¤ffffff").append("，如果想要提升元素属性还必须放入相应的").append("¤ffff00").append("元素水晶").append("¤ffffff").append("。每次转生只可提升一次元素属性，提升成功后，相应的元素属性会")
							.append("¤ffff00").append("增加10点").append("¤ffffff").append("。").append('$').append("每次转生成功之后都会").append("¤ffff00").append("奖励额外的20点属性点")
							.append("¤ffffff").append("。").append('$').append("转生完成之后将").append("¤ffff00").append("只保留当前职业，其他职业全部重置").append("¤ffffff").append("。").append('$')
							.append(" $").append("¤7FFF00").append("注意：转生时，六属性个位数之和越小越趋近于完美转生。").append('$').append(" $").append("¤0000ff")
							.append(" · 提升元素说明").append(" $").append("¤ffffff").append("提升元素属性需要放入相应的元素水晶：").append('$').append("¤873324").append("土之水晶 -> 土").append('$').append("¤32CD32")
							.append("风之水晶 -> 风").append('$').append("¤E3170D").append("火之水晶 -> 火").append('$').append("¤87CEEB").append("水之水晶 -> 水").append('$').append("¤ffff00")
							.append("每个元素水晶都会提升一些成功率，使用元素水晶提升成功率并不能达到100%的成功率，而且转生的等级越高，元素水晶提升的成功率越低。").toString();
				}

				private class ExplainCloseButton extends FrameButton {
					@Override
					public Image loadIcon() {
						return loadImage("word_close.png", 7);
					}

					@Override
					public void onClaim() {
						SoundEffects.playSound((byte) 3, 1);
						GameMain.removeScreen(ExplainLayer.this);
						GameMain.pushScreen(ExplainLayer.this.parent);
					}
				}
			}
		}

		private class DetailedButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_detailed.png", 7);
			}

			@Override
			public void onClaim() {
				// The explain layer is pushed before this screen is removed; ExplainCloseButton
				// undoes both steps.
				SoundEffects.playSound((byte) 3, 1);
				GameMain.pushScreen(new ExplainLayer(ReincarnationScreen.this));
				GameMain.removeScreen(ReincarnationScreen.this);
			}

		}

		private class CloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				ReincarnationScreen.this.close();
			}
		}

		/**
		 * Lays out the two stat panels, the soul and cost panel, the material panel, the slot view
		 * with its effect, and the two buttons. Positions are recomputed on every draw from the
		 * content bounds.
		 */
		private class ReincarnationContent extends Sprite {
			private StatsPanel beforePanel;
			private StatsPanel afterPanel;
			private SoulInfoPanel soulPanel;
			private SlotView slotView;
			private ScienceEffect effect;
			private ReincarnateButton reincarnateButton;
			private ArtifactButton artifactButton;
			private MaterialPanel material;

			public ReincarnationContent() {
				setRect(posX, posY, 800, 408, alignment);
				beforePanel = new StatsPanel(loadImage("word_title_reincarnation_later_glance.png", 7));
				afterPanel = new StatsPanel(loadImage("word_title_reincarnation_before_glance.png", 7));
				soulPanel = new SoulInfoPanel();
				slotView = new SlotView();
				effect = new ScienceEffect();
				reincarnateButton = new ReincarnateButton();
				artifactButton = new ArtifactButton();
				material = new MaterialPanel();
			}

			@Override
			public void press(int x, int y) {
				// A press only marks a button as selected and the action fires on release.
				// material gets the press whether or not a button was hit.
				if (reincarnateButton.isInside(x, y)) {
					reincarnateButton.setSelected(true);
				} else if (artifactButton.isInside(x, y)) {
					artifactButton.setSelected(true);
				}

				material.press(x, y);
			}

			/**
			 * Called once from ReincarnationScreen.prepare after loading. The slot view takes its
			 * cloth, hair and weapon ids and its icon count from statsBefore.
			 */
			public void setData(ReincarnationData data) {
				beforePanel.setStats(data.statsBefore);
				afterPanel.setStats(data.statsAfter);
				soulPanel.setData(data);
				slotView.setColor(data.statsBefore.getClothId(), data.statsBefore.getHairId(), data.statsBefore.getWeaponId());
				slotView.ensureIcons(data.statsBefore.getVideoMode());
				material.setData(data);
			}

			@Override
			public void draw(Graphics g) {
				// Order matters. slotView is placed before the effect reads its position,
				// afterPanel before the reincarnate button uses its bottom, and the reincarnate
				// button before the artifact button uses its top. The effect is drawn first so the
				// slot view covers it.
				beforePanel.place(getLeft(), getTop(), 20);
				beforePanel.draw(g);
				afterPanel.place(getRight(), getTop(), 24);
				afterPanel.draw(g);
				soulPanel.place(getLeft(), getBottom(), 36);
				soulPanel.draw(g);
				material.place(getRight(), getBottom(), 40);
				material.draw(g);
				slotView.place(getPosX(), getTop() + 32, 17);
				effect.place(slotView.getPosX(), slotView.getPosY(), 3);
				effect.draw(g);
				slotView.draw(g);
				reincarnateButton.place(slotView.getPosX(), afterPanel.getBottom() - 24, 33);
				reincarnateButton.draw(g);
				artifactButton.place(slotView.getPosX(), reincarnateButton.getTop(), 33);
				artifactButton.draw(g);
			}

			@Override
			public void release(int x, int y) {
				// A button acts only if onNormalClick() is true and the release is inside it. Both
				// marks are cleared afterwards in every case, so releasing away from a button
				// cancels it.
				if (reincarnateButton.onNormalClick() && reincarnateButton.isInside(x, y)) {
					reincarnateButton.onClaim();
				} else if (artifactButton.onNormalClick() && artifactButton.isInside(x, y)) {
					artifactButton.onClaim();
				}

				reincarnateButton.setSelected(false);
				artifactButton.setSelected(false);
				material.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				material.onReleased(x, y);
			}

			/**
			 * Shows the soul requirement and the gold and reputation costs as two yellow labels
			 * under a title and a divider. setData sets the text once.
			 */
			private class SoulInfoPanel extends Sprite {
				private ImageLayer frame;
				private ImageLayer titleLayer;
				private ImageLayer lineLayer;
				private TextLabel infoLabel;
				private TextLabel costLabel;

				public SoulInfoPanel() {
					setRect(posX, posY, 480, 96, alignment);
					// The frame is 24 px shorter than the panel and is placed at its bottom, which
					// leaves room above it for the title and line.
					Image frameImage = new NinePatch(loadImage("rect13.png", 5), getWidth(), getHeight() - 24).getImage();
					frame = new ImageLayer(frameImage);
					titleLayer = new ImageLayer(loadImage("word_title_reincarnation_glance.png", 7));
					lineLayer = new ImageLayer(loadImage("line5.png", 5));
					infoLabel = new TextLabel(Fonts.fontSize20Bold, "", 640);
					infoLabel.setBaseColor(16776960);
					costLabel = new TextLabel(Fonts.fontSize20Bold, "");
					costLabel.setBaseColor(16776960);
				}

				public void setData(ReincarnationData data) {
					StringBuffer buffer = new StringBuffer().append("星座之魂：").append("¤00ff00").append("十二星座之魂各需").append("¤ffff00").append(data.statsAfter.getVideoMode())
							.append("¤00ff00").append("个");
					infoLabel.setText(buffer.toString());
					StringBuffer costText = new StringBuffer().append("所需资源：").append("¤FFD700").append("金币x" + data.goldCost).append("¤ffffff").append("，")
							.append("¤dda0dd").append("声望x" + data.reputationCost);
					costLabel.setText(costText.toString());
				}

				@Override
				public void draw(Graphics g) {
					frame.place(getPosX(), this.getBottom(), 33);
					frame.draw(g);
					titleLayer.place(this.getLeft() + 12, this.getTop() + 4, 20);
					titleLayer.draw(g);
					lineLayer.place(this.getLeft() + 4, this.titleLayer.getBottom() + 2, 20);
					lineLayer.draw(g);
					infoLabel.place(this.getLeft() + 8, this.lineLayer.getBottom() + 12, 20);
					infoLabel.draw(g);
					costLabel.place(this.getLeft() + 8, this.infoLabel.getBottom() + 8, 20);
					costLabel.draw(g);
				}
			}

			/**
			 * Level bar plus twelve StateItems in two columns; the same class shows both the
			 * before and the after stats.
			 */
			private class StatsPanel extends Sprite {
				private ImageLayer frame;
				private ImageLayer titleLayer;
				private ImageLayer lineLayer;
				private ProgressBar levelBar;
				private Vector stateItems;
				private WordFireEffect elementEffect;

				public StatsPanel(Image title) {
					setRect(posX, posY, 304, 304, alignment);
					Image frameImage = new NinePatch(loadImage("rect13.png", 5), getWidth(), getHeight() - 24).getImage();
					frame = new ImageLayer(frameImage);
					titleLayer = new ImageLayer(title);
					lineLayer = new ImageLayer(loadImage("line5.png", 5));
					levelBar = new ProgressBar(loadImage("status_lv.png", 5), loadImage("status_level_strip.png", 5));
					stateItems = new Vector();
					// Insertion order fixes the indices setStats writes: 0 and 1 for max HP and
					// MP, 2 to 5 for wind, fire, water and soil, and 6 to 11 for the six
					// attributes. Any reordering must be mirrored there.
					StateItem maxHp = new StateItem(null, loadImage("word_state_maxhp.png", 7));
					maxHp.setWordOffset(-26);
					StateItem maxMp = new StateItem(null, loadImage("word_state_maxmp.png", 7));
					maxMp.setWordOffset(-26);
					stateItems.addElement(maxHp);
					stateItems.addElement(maxMp);
					stateItems.addElement(new StateItem(loadImage("icon_state_wind.png", 6), loadImage("word_state_wind.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_fire.png", 6), loadImage("word_state_fire.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_water.png", 6), loadImage("word_state_water.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_soil.png", 6), loadImage("word_state_soil.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_str.png", 6), loadImage("word_state_str.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_con.png", 6), loadImage("word_state_con.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_spi.png", 6), loadImage("word_state_spi.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_wis.png", 6), loadImage("word_state_wis.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_agi.png", 6), loadImage("word_state_agi.png", 7)));
					stateItems.addElement(new StateItem(loadImage("icon_state_luk.png", 6), loadImage("word_state_luk.png", 7)));
				}

				public void setStats(BaseConfig s) {
					// Each value comes from a BaseConfig getter by position. For example, index 2
					// (wind) takes getCacheSize() and index 6 (str) takes getContrast(), in the
					// same pairing the data handler used to fill them.
					levelBar.setFull(s.getLineCount());
					((StateItem) stateItems.elementAt(0)).setValue(String.valueOf(s.getPortNumber()));
					((StateItem) stateItems.elementAt(1)).setValue(String.valueOf(s.getRetryInterval()));
					((StateItem) stateItems.elementAt(2)).setValue(String.valueOf(s.getCacheSize()));
					((StateItem) stateItems.elementAt(3)).setValue(String.valueOf(s.getBufferSize()));
					((StateItem) stateItems.elementAt(4)).setValue(String.valueOf(s.getDelay()));
					((StateItem) stateItems.elementAt(5)).setValue(String.valueOf(s.getTempo()));
					((StateItem) stateItems.elementAt(6)).setValue(String.valueOf(s.getContrast()));
					((StateItem) stateItems.elementAt(7)).setValue(String.valueOf(s.getSaturation()));
					((StateItem) stateItems.elementAt(8)).setValue(String.valueOf(s.getSharpness()));
					((StateItem) stateItems.elementAt(9)).setValue(String.valueOf(s.getGamma()));
					((StateItem) stateItems.elementAt(10)).setValue(String.valueOf(s.getHue()));
					((StateItem) stateItems.elementAt(11)).setValue(String.valueOf(s.getVolume()));
					// The effect is created only for a positive getVideoMode() and gets that value
					// minus one; with 0 the field keeps its previous value.
					if (s.getVideoMode() > 0) {
						elementEffect = new WordFireEffect(s.getVideoMode() - 1);
					}
				}

				@Override
				public void draw(Graphics g) {
					titleLayer.place(this.getLeft() + 8, this.getTop(), 20);
					titleLayer.draw(g);
					lineLayer.place(this.getLeft(), this.titleLayer.getBottom() + 2, 20);
					lineLayer.draw(g);
					frame.place(this.getPosX(), getBottom(), 33);
					frame.draw(g);
					levelBar.place(this.getLeft() + 24, this.frame.getTop() + 8, 20);
					levelBar.draw(g);
					int size = stateItems.size();

					// first six entries in the left column, the rest right-aligned in the right column
					for (int i = 0; i < size; ++i) {
						StateItem item = (StateItem) stateItems.elementAt(i);
						// Example: i = 7 goes to the right column, row 1, at frame top + 48 + 1 *
						// 36 = 84 px.
						if (i < 6) {
							item.place(this.frame.getLeft() + 16, this.frame.getTop() + 48 + i * 36, 20);
						} else {
							item.place(this.frame.getRight() - 20, this.frame.getTop() + 48 + (i - 6) * 36, 24);
						}

						item.draw(g);
					}

					if (elementEffect != null) {
						elementEffect.place(this.getRight() - 8, levelBar.getBottom(), 40);
						elementEffect.draw(g);
					}
				}
			}

			private class ReincarnateButton extends MenuButton {
				@Override
				public Image createIcon() {
					return loadImage("function_icon_reincarnation.png", 5);
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					// When statsBefore.getVideoMode() is 5 or more, no dialog opens and the limit
					// message used for server code 1 is shown instead.
					if (ReincarnationScreen.this.reincarnationData.statsBefore.getVideoMode() < 5) {
						GameMain.pushScreen(new ConfirmReincarnateDialog(ReincarnationScreen.this.reincarnationData, ReincarnationContent.this.material.getBoostRate(),
								ReincarnationContent.this.material.getPercentValue(), ReincarnationContent.this.material.getSelected()));
					} else {
						Fonts.broadcastMessage("转生次数已达上限", 2);
					}

				}
			}

			private class ArtifactButton extends MenuButton {
				@Override
				public Image createIcon() {
					return loadImage("function_icon_artifact.png", 5);
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					// The artifact dialog gets this screen as its argument, and the screen then
					// removes itself.
					GameMain.pushScreen(new ArtifactDialog(ReincarnationScreen.this));
					ReincarnationScreen.this.close();
				}
			}

			/**
			 * Turns the crystal slot and the gem boost into the success chance and the gem price.
			 * percent is the reply's itemCount, boostRate is the boost price, and totalExp is the
			 * chance the chosen crystal gives (0 until one is picked).
			 */
			private class MaterialPanel extends Sprite {
				private int totalExp;
				private int boostRate;
				private int percent;
				private ElementSlot slot;
				private UpgradeButton upgradeButton;
				private ImageLayer settlementLayer;
				private GemLabel gemLabel;
				private ImageLayer successLayer;
				private TextLabel percentLabel;

				public MaterialPanel() {
					setRect(posX, posY, 300, 96, alignment);
					slot = new ElementSlot();
					upgradeButton = new UpgradeButton();
					settlementLayer = new ImageLayer(loadImage("word_settlement.png", 7));
					gemLabel = new GemLabel(0);
					successLayer = new ImageLayer(loadImage("word_title_success.png", 7));
					percentLabel = new TextLabel(Fonts.fontSize18, "0");
					percentLabel.setBaseColor(16777215);
				}

				private void updateDisplay() {
					// Example: itemCount 30 gives percent 30 and remaining 70, and a crystal with
					// getMaxExp 4 and pageSize 5 gives totalExp 20. Unboosted, the label reads
					// 20%. Boosted, it reads 90 (+70)% and the gem label shows boostRate.
					int remaining = 100 - percent;
					if (ReincarnationScreen.this.elementBoosted) {
						gemLabel.setValue(boostRate);
						StringBuffer buffer = new StringBuffer().append(Math.min(totalExp, percent) + remaining).append("¤00ff00").append("(+" + remaining + ")")
								.append("¤ffffff").append("%");
						percentLabel.setText(buffer.toString());
					} else {
						gemLabel.setValue(0);
						percentLabel.setText(Math.min(totalExp, percent) + "%");
					}
				}

				@Override
				public void press(int x, int y) {
					if (upgradeButton.isInside(x, y)) {
						upgradeButton.setSelected(true);
					} else if (slot.isInside(x, y)) {
						slot.setSelected(true);
					}

				}

				public void setData(ReincarnationData data) {
					// Example: itemCount 30 and elementRate 2 give a boost price of (100 - 30) * 2
					// = 140 gems.
					boostRate = (100 - data.itemCount) * data.elementRate;
					percent = data.itemCount;
				}

				@Override
				public void draw(Graphics g) {
					slot.place(getLeft(), getTop(), 20);
					slot.draw(g);
					upgradeButton.place(slot.getRight() + 16, slot.getTop(), 20);
					upgradeButton.draw(g);
					settlementLayer.place(upgradeButton.getLeft() + 16, upgradeButton.getBottom() + 12, 20);
					settlementLayer.draw(g);
					gemLabel.place(this.getRight() - 24, settlementLayer.getPosY(), 10);
					gemLabel.draw(g);
					successLayer.place(settlementLayer.getRight(), getBottom() - 2, 40);
					successLayer.draw(g);
					percentLabel.place(this.getRight() - 24, successLayer.getPosY(), 10);
					percentLabel.draw(g);
				}

				@Override
				public void release(int x, int y) {
					if (upgradeButton.onNormalClick() && upgradeButton.isInside(x, y)) {
						upgradeButton.onClaim();
					} else if (slot.onNormalClick() && slot.isInside(x, y)) {
						slot.onClaim();
					}

					slot.setSelected(false);
					upgradeButton.setSelected(false);
				}

				@Override
				public void onReleased(int x, int y) {
				}

				/**
				 * Gives the same number updateDisplay shows: the crystal chance capped at percent,
				 * plus 100 - percent when boosted. With the values above it returns 20, or 20 +
				 * 100 - 30 = 90.
				 */
				public int getPercentValue() {
					int min = Math.min(percent, totalExp);
					if (ReincarnationScreen.this.elementBoosted) {
						min += 100;
						min -= percent;
					}

					return min;
				}

				public BaseStats getSelected() {
					return slot.getItem();
				}

				public int getBoostRate() {
					// Zero unless the boost is confirmed, so the confirm dialog leaves out the
					// price line.
					return ReincarnationScreen.this.elementBoosted ? boostRate : 0;
				}

				/**
				 * Crystal slot button. It starts with a greyed icon; setItem swaps in the
				 * crystal's icon and builds the level and count labels.
				 */
				private class ElementSlot extends ButtonBase {
					private NumberLabelC levelLabel;
					private NumberLabelC countLabel;
					private BaseStats selectedItem;
					private ImageLayer iconLayer;
					private ImageLayer blockLayer;
					private ImageLayer shadowLayer;
					private ImageLayer makeWordLayer;

					public ElementSlot() {
						Image iconImage = javax.graphics.Image.grayscaleOf(loadImage("252.png", 2));
						iconLayer = new ImageLayer(iconImage);
						blockLayer = new ImageLayer(loadImage("block.png", 5));
						shadowLayer = new ImageLayer(loadImage("shadow.png", 5));
						makeWordLayer = new ImageLayer(loadImage("make_word_material.png", 7));
						setRect(posX, posY, blockLayer.getWidth(), blockLayer.getHeight(), alignment);
					}

					/**
					 * item must be non-null. The level label is built only when getMaxExp() is
					 * above 1. The count label shows getMaxExp() over ReincarnationData.prepare(),
					 * for example 4/3.
					 */
					public void setItem(BaseStats item) {
						selectedItem = item;
						iconLayer = new ImageLayer(item.getFont());
						if (item.getMaxExp() > 1) {
							levelLabel = new NumberLabelC(String.valueOf(item.getMaxExp()));
						}

						countLabel = new NumberLabelC(String.valueOf(item.getMaxExp() + "/" + ReincarnationScreen.this.reincarnationData.prepare()));
					}

					public BaseStats getItem() {
						return selectedItem;
					}

					@Override
					public void draw(Graphics g) {
						// When onNormalClick() is true, the block is drawn 1 px right and down;
						// the icon and shadow follow the block's position.
						if (onNormalClick()) {
							blockLayer.place(this.getLeft() + 1, this.getTop() + 1, 20);
						} else {
							blockLayer.place(this.getLeft(), this.getTop(), 20);
						}

						blockLayer.draw(g);
						iconLayer.place(this.blockLayer.getPosX(), this.blockLayer.getPosY(), 3);
						iconLayer.draw(g);
						shadowLayer.place(this.blockLayer.getPosX(), this.blockLayer.getBottom() - 16, 3);
						shadowLayer.draw(g);
						if (levelLabel != null) {
							levelLabel.place(this.blockLayer.getRight() - 2, this.blockLayer.getBottom() - 8, 40);
							levelLabel.draw(g);
						}

						if (countLabel != null) {
							countLabel.place(this.blockLayer.getPosX(), this.blockLayer.getBottom() + 12, 17);
							countLabel.draw(g);
						}

						this.makeWordLayer.place(this.blockLayer.getPosX(), this.blockLayer.getBottom(), 3);
						this.makeWordLayer.draw(g);
					}

					@Override
					public void onClaim() {
						// Requests the item list with command 41 behind the wait screen;
						// ItemListHandler hides it and opens the picker.
						Fonts.showWaitScreen();
						GameMain.screenFont.registerHandler(new ItemListHandler());
						try {
							GameMain.screenFont.sendCommand((byte) 41);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					private class ItemListHandler extends ItemListPacket {
						@Override
						protected void getRight() {
							// Keeps entries from onIndexChanged(3) whose getSex() is 9 and whose
							// getHp() is 66 to 69, the same codes elementColor names. An empty
							// result still opens the picker, which then shows its empty label.
							Vector vector = new Vector();
							Vector candidates = onIndexChanged(3);
							// keep only element crystals (type 9, elements 66..69)
							for (int i = 0; i < candidates.size(); ++i) {
								BaseStats stats = (BaseStats) candidates.elementAt(i);
								if (stats.getSex() == 9 && stats.getHp() >= 66 && stats.getHp() <= 69) {
									vector.addElement(stats);
								}
							}

							Fonts.hideWaitScreen();
							GameMain.pushScreen(new ElementListPanel(ElementSlot.this, vector));
						}
					}
				}

				private class UpgradeButton extends TextButton {
					public UpgradeButton() {
						setText("提升");
					}

					@Override
					public void onClaim() {
						SoundEffects.playSound((byte) 4, 1);
						if (MaterialPanel.this.slot.getItem() == null) {
							Fonts.broadcastMessage("提升元素需添加相应的水晶", 2);
						} else if (!ReincarnationScreen.this.elementBoosted) {
							GameMain.pushScreen(new UpgradeConfirmDialog(MaterialPanel.this.boostRate));
						} else {
							ReincarnationScreen.this.elementBoosted = false;
							setText("提升");
							MaterialPanel.this.updateDisplay();
						}

					}

					private class UpgradeConfirmDialog extends BaseQuestScreen {
						private int cost;

						public UpgradeConfirmDialog(int cost) {
							this.cost = cost;
							super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
						}

						@Override
						protected String getTitle() {
							// cost is the price captured when the dialog opened, while the gem
							// check in getRight reads boostRate again.
							return new StringBuffer().append("提升元素成功率需要消耗").append("¤6666cc").append(cost + "宝石").append('$').append("¤FFFF00")
									.append("提示：宝石会于转生完成之后扣除").toString();
						}

						@Override
						protected void getRight() {
							// With fewer gems than boostRate it opens the recharge screen with
							// argument 1, the same one server code 4 uses. Otherwise it marks the
							// boost, refreshes the display and relabels the button as confirmed.
							GameMain.removeScreen(this);
							if (GameState.getGems() < MaterialPanel.this.boostRate) {
								GameMain.pushScreen(new RechargeScreen(1));
							} else {
								ReincarnationScreen.this.elementBoosted = true;
								MaterialPanel.this.updateDisplay();
								UpgradeButton.this.setText("提升（已确认）");
							}

						}

						@Override
						protected void onDetach() {
							GameMain.removeScreen(this);
						}
					}
				}

				/**
				 * Popup list of eligible crystals placed at the slot. Choosing one fills the slot,
				 * updates the chance and closes the popup.
				 */
				private class ElementListPanel extends Component {
					private ElementSlot slot;
					private ImageLayer frame;
					private SlotPicker picker;
					private TextLabel emptyLabel;

					public ElementListPanel(ElementSlot slot, Vector items) {
						this.slot = slot;
						// The 272 by 251 frame is placed only here, at the slot's position at the
						// moment the popup opens.
						frame = new ImageLayer(new NinePatch(MaterialPanel.this.loadImage("rect5.png", 5), MaterialPanel.this.posX, MaterialPanel.this.posY, 272, 251,
								MaterialPanel.this.alignment).getImage());
						frame.place(slot.getPosX(), slot.getPosY(), 40);
						picker = new SlotPicker(frame.getWidth() - 32, frame.getHeight() - 32);

						for (int i = 0; i < items.size(); ++i) {
							CharacterSlot characterSlot = new CharacterSlot();
							characterSlot.setCard(new ItemCard((BaseStats) items.elementAt(i)));
							picker.draw((Sprite) characterSlot);
						}

						emptyLabel = new TextLabel(Fonts.fontSize20Bold, "没有可使用的元素水晶");
						emptyLabel.setBaseColor(16777215);
					}

					private void close() {
						GameMain.removeScreen(this);
					}

					@Override
					public void press(int x, int y) {
						// A press inside the picker goes to it, and a press outside the frame
						// closes the popup. A press on the frame outside the picker is ignored.
						if (picker.isInside(x, y)) {
							picker.press(x, y);
						} else if (!frame.isInside(x, y)) {
							this.close();
						}

					}

					@Override
					public void draw(Graphics g) {
						frame.draw(g);
						if (picker.hasNoItems()) {
							emptyLabel.place(frame.getPosX(), frame.getPosY(), 3);
							emptyLabel.draw(g);
						} else {
							picker.place(frame.getPosX(), frame.getPosY(), 3);
							picker.draw(g);
						}

					}

					@Override
					public void release(int x, int y) {
						picker.release(x, y);
					}

					@Override
					public void onReleased(int x, int y) {
						picker.onReleased(x, y);
					}

					private class SlotPicker extends ItemSelectPanel {
						public SlotPicker(int width, int height) {
							super(width, height);
							super.setVGap(8);
							super.setHGap(12);
						}

						@Override
						protected void rebuildFrame(Clickable clickable) {
							BaseStats stats = clickable.getSelectedItem();
							if (stats != null) {
								ElementListPanel.this.slot.setItem(stats);
								MaterialPanel.this.totalExp = stats.getMaxExp() * ReincarnationScreen.this.reincarnationData.pageSize;
								MaterialPanel.this.updateDisplay();
								GameMain.removeScreen(ElementListPanel.this);
							}

						}
					}
				}
			}
		}

	}
}
