/*
 * Lets the player choose an equipment piece to receive a given gem, then confirms the inlay with
 * the server. Building the screen registers a list handler and sends command 41. Until the reply
 * arrives, the loading animation is drawn and touches are ignored. When the list arrives, the
 * handler filters it and builds the picker. Each draw then calls finishIfEmpty, which drops the
 * animation once the loader's onClaim returns true, and closes the screen if nothing qualified.
 * Picking a card pushes a confirmation dialog. For a locked gem a warning dialog is added, and
 * then command 59 is sent. The result handler closes the screen and runs onDone on success.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.data2.ColorUtil;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import app.ui.listener3.Callback;
import app.loading.LoadingAnimation;
import app.arena.ItemListPacket;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.ui.FrameButton;
import app.ui.PanelFrame;
import app.ui.ItemPanel;
import app.ui.dialog.card.LevelCard;
import game.ui.panel.ItemInfoScreen;
import protocol.command.IntCommand1;
import app.ui.widget.button.ButtonBase;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.game2.TimedBar;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;

/**
 * 镶嵌宝石屏幕
 */
public class InlayScreen extends Component {
	/**
	 * Stays null until the loader's reply calls openSession. Input and drawing reach it only after
	 * confirmDialog has been cleared.
	 */
	private GemPickerScreen session;//选择装备面板
	private Callback onDone;//宝石镶嵌完回调
	private BaseStats player;//要镶嵌的宝石
	/**
	 * Also acts as the loading flag: while it is non-null, draw shows the animation and every
	 * input handler skips the picker.
	 */
	private LoadingAnimation confirmDialog;//加载动画
	private InlayRequest gemSource;
	
	/**
	 * 镶嵌宝石构造函数
	 */
	public InlayScreen(BaseStats player) {
		this.player = player;
		confirmDialog = new LoadingAnimation();
		gemSource = new InlayRequest();
	}
		
	/**
	 * 打开镶嵌宝石页面
	 */
	private void openSession(InlayRequest request) {
		session = new GemPickerScreen(player, request.gems);
		session.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	/**
	 * Polled from every draw. The confirmDialog check means the work runs at most once, because
	 * the branch sets confirmDialog to null whether or not the list was empty. After that, draw
	 * switches to the picker.
	 */
	private void finishIfEmpty() {
		if (confirmDialog != null && gemSource != null 
			&& gemSource.loader.onClaim()) {
			if (gemSource.gems.isEmpty()) {
				close();
				Fonts.broadcastMessage("没有可以镶嵌的装备", 2);
			}
			confirmDialog = null;
		}
	}

	private void close() {
		GameMain.removeScreen(this);
	}

	/**
	 * session may still be null if the screen is removed before the list reply arrived, hence the
	 * check.
	 */
	@Override
	public void onRemoved() {
		if (session != null)
			session.dispose();
	}
	
	@Override
	public void press(int x, int y) {
		//加载中时点击无效
		if (confirmDialog == null && session.isInside(x, y)) {
			session.press(x, y);
		}
	}

	public void setOnDone(Callback callback) {
		this.onDone = callback;
	}

	@Override
	public void draw(Graphics g) {
		if (confirmDialog == null) {
			session.draw(g);
		}else {
			confirmDialog.draw(g);
		}
		// Called after drawing, so the switch from animation to picker shows on the next frame.
		finishIfEmpty();
	}
	
	@Override
	public void release(int x, int y) {
		//加载中时点击无效
		if (confirmDialog == null) {
			session.release(x, y);
		}
	}
	
	@Override
	public void onReleased(int x, int y) {
		if (confirmDialog == null) {
			session.onReleased(x, y);
		}
	}
	
	private class InlayRequest {
		public Vector gems;
		public GemLoader loader;
		
		/**
		 * The handler is registered before the command is sent, so it is already in place when the
		 * reply is dispatched. A failed send is only printed.
		 */
		public InlayRequest() {
			this.gems = new Vector();
			this.loader = new GemLoader();
			GameMain.screenFont.registerHandler(loader);
			try {
				GameMain.screenFont.sendCommand((byte) 41);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private class GemLoader extends ItemListPacket {			
			@Override
			protected void getRight() {
				// The loaded entries are read from onIndexChanged(5), and only the ones that pass
				// the checks below are appended to gems.
				Vector vector = onIndexChanged(5);
				for (int i = 0; i < vector.size(); i++) {
					BaseStats stats = (BaseStats) vector.elementAt(i);
					// Only entries of kind 7 that have stars and a base level at least that of the
					// gem are offered as targets.
					// A sealed piece is listed without its values and is skipped.
					if (stats.getSex() == 7 && stats instanceof CharacterStats) {
						CharacterStats cs = (CharacterStats) stats;
						if (cs.getStars() > 0 && cs.getBaseDef() >= player.getBaseDef()) {
							gems.addElement(cs);
						}
					}
				}
				// InlayRequest.this is passed so the picker is built from the same gems vector
				// that was just filled.
				openSession(InlayRequest.this);
			}
		}
	}
	
	/**
	 * 选择装备面板
	 */
	private class GemPickerScreen extends ItemPanel {
		public GemPickerScreen(BaseStats player, Vector gems) {
			super(368);
			super.addItem(new GemCloseButton());
			super.addItem(new TitleLabel());
			super.setTopPanel(new GemHeader(player));
			// The list panel is 48 px narrower than the 368-wide picker and 240 px tall.
			super.setRightPanel(new GemListPanel(player, gems, getWidth() - 48, 240));
		}
		
		private class TitleLabel extends Sprite {
			private ImageLayer icon;
			private TextLabel text;
			
			public TitleLabel() {
				this.icon = new ImageLayer(loadImage("thumbtack.png", 6));
				this.text = new TextLabel(Fonts.fontSize24, "镶嵌宝石");
				this.text.setBaseColor(0x00FFFFFF);
				// The width adds a 16 px gap between the icon and the text. The height comes from
				// the text alone.
				setRect(this.posX, this.posY, this.icon.getWidth() + 16 + this.text.getWidth(), this.text.getHeight(), alignment);
			}
			
			@Override
			public void draw(Graphics g) {
				// The icon is aligned to the left edge and the text to the right edge, so the 16
				// px gap reserved in the constructor falls between them.
				this.icon.place(getLeft(), getPosY() + 4, Graphics.LEFT | Graphics.BOTTOM);
				this.icon.draw(g);
				this.text.place(getRight(), getPosY(), Graphics.RIGHT | Graphics.VCENTER);
				this.text.draw(g);
			}
		}
		
		private class GemCloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				InlayScreen.this.close();
			}
		}
		
		
		private class GemHeader extends Sprite {
			private TextLabel nameLabel;//装备名称
			
			public GemHeader(BaseStats stats) {
				// The header text is the marker character, then the color hex chosen by ColorUtil
				// for the gem's kind and star, then the gem's name and " Lv." with its base level.
				nameLabel = new TextLabel(Fonts.fontSize20, "\u00A4" + ColorUtil.getColorHex(stats.getSex(), stats.getStar()) + stats.getText() + " Lv." + stats.getBaseDef()); //$NON-NLS-1$ //$NON-NLS-2$
				nameLabel.setBaseColor(0x00FFFFFF);
				setRect(posX, posY, nameLabel.getWidth(), nameLabel.getHeight(), alignment);
			}
			
			@Override
			public void draw(Graphics g) {
				nameLabel.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
				nameLabel.draw(g);
			}
		}
		
		
		/**
		 *  展示可镶嵌的装备列表
		 */
		private class GemListPanel extends Sprite {
			private GemScrollList gemList;
			/**
			 * Holds the gem being inlaid, not a piece of equipment. openConfirm passes it as the
			 * source.
			 */
			private BaseStats gemSource;
			
			public GemListPanel(BaseStats source, Vector gems, int width, int height) {
				setRect(posX, posY, width, height, alignment);
				this.gemSource = source;
				// The scroll list is 28 px narrower than this panel. Its scroll bar is drawn
				// centered on the list's right edge.
				this.gemList = new GemScrollList(getWidth() - 28, getHeight());
				for (int i = 0; i < gems.size(); i++)
					gemList.addStats((BaseStats) gems.elementAt(i));
			}
			
			/**
			 * Pushes the confirmation above the picker, pairing the gem with the chosen piece.
			 */
			private void openConfirm(BaseStats stats) {
				GameMain.pushScreen(new InlayConfirm(gemSource, stats));
			}
			
			@Override
			public void press(int x, int y) {
				if (gemList.isInside(x, y)) {
					gemList.press(x, y);
				}
			}
			
			@Override
			public void draw(Graphics g) {
				gemList.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
				gemList.draw(g);
			}
			
			@Override
			public void release(int x, int y) {
				gemList.release(x, y);
			}
			
			@Override
			public void onReleased(int x, int y) {
				gemList.onReleased(x, y);
			}
			
			@Override
			protected void onDetach() {
				gemList.dispose();
			}
			
			private class GemScrollList extends app.sprite.ItemPanel {
				private LevelCard selectedGem;
				private TimedBar rowList;
				
				public GemScrollList(int width, int height) {
					super(width, height);
					super.setHGap(8);
					super.setVGap(24);
					rowList = new TimedBar(getHeight() - 24);
				}

				/**
				 * The card is bound to its stats entry before being handed to the list, so release
				 * can read the choice back through getSelectedItem.
				 */
				public void addStats(BaseStats stats) {
					LevelCard card = new LevelCard();
					card.bind(stats);
					draw(card);
				}
				
				@Override
				public void press(int x, int y) {
					// super.press runs first so the list state is updated before isScrolling is
					// checked. Only then is the card under the touch taken as the selection and
					// highlighted.
					super.press(x, y);
					if (isScrolling()) {
						selectedGem = (LevelCard) itemAt(x, y);
						if (selectedGem != null)
							selectedGem.setHighlighted(true);
					}
				}
				
				@Override
				public void draw(Graphics g) {
					super.draw(g);
					// The scroll bar is only drawn when the list has items. adjust receives the
					// list geometry and current scroll offset on every frame so the bar follows
					// the content.
					if (!hasNoItems()) {
						rowList.place(getRight(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
						rowList.adjust(getTop(), onGemClick().getTop(), getContentHeight(), getHeight(), getScrollOffset());
						rowList.draw(g);
					}
				}

				@Override
				public void release(int x, int y) {
					super.release(x, y);
					// The confirmation opens only if the card is enabled and the release is still
					// inside it. The selection is then cleared, so one press opens at most one
					// dialog.
					if (selectedGem != null && selectedGem.isEnabled() 
						&& selectedGem.isInside(x, y)) {
						SoundEffects.playSound((byte) 4, 1);
						selectedGem.setHighlighted(false);
						openConfirm(selectedGem.getSelectedItem());
						selectedGem = null;
					}
				}
				
				@Override
				public void onReleased(int x, int y) {
					super.onReleased(x, y);
					// A drag past isDragBeyond's limit cancels the pending selection, so scrolling
					// the list never opens a confirmation.
					if (isDragBeyond(y) && selectedGem != null) {
						selectedGem.setHighlighted(false);
						selectedGem = null;
					}
					if (isScrolling()) {
						rowList.start();
					}
				}

			}
		}
	}
	
	private class InlayConfirm extends Component {
		private final int rowWidth = 96;
		
		private BaseStats gem;//宝石源
		private BaseStats target;//目标装备 
		
		private PanelFrame panel;
		private ButtonBase[] buttons;
		private TextLabel message;
		private ModeSprite messageShadow;
		
		public InlayConfirm(BaseStats gem, BaseStats target) {
			this.gem = gem;
			this.target = target;
			this.panel = new PanelFrame(168);
			// The array order sets the left-to-right order of the buttons in draw: detail,
			// confirm, cancel.
			buttons = new ButtonBase[3];
			buttons[0] = new DetailButton();
			buttons[1] = new ConfirmButton();
			buttons[2] = new CancelButton();
			// Each name is wrapped in its own color code and followed by a reset to ffffff, so the
			// surrounding question text stays white.
			StringBuffer buffer = new StringBuffer().append("是否将[").append('\u00A4').append(ColorUtil.getColorHex(gem.getSex(), gem.getStar())).append(gem.getText())
									.append('\u00A4').append("ffffff")
									.append("]镶嵌到[").append('\u00A4').append(ColorUtil.getColorHex(target.getSex(), target.getStar())).append(target.getText()).append('\u00A4').append("ffffff")
									.append("]的凹槽中？");
			// The text wraps at 14/16 of the panel width and is drawn from panel left plus
			// width/16. This leaves 1/16 of the width as a margin on each side: 1 + 14 + 1 = 16
			// sixteenths.
			message = new TextLabel(Fonts.fontSize20, buffer.toString(), panel.getWidth() * 14 / 16, 4);
			message.setBaseColor(0x00FFFFFF);
			messageShadow = new ModeSprite(panel.getWidth(), message.getHeight() + 24, 0xE5000000);
		}
		
		@Override
		public void onRemoved() {
			if (panel != null)
				panel.dispose();
			if (messageShadow != null)
				messageShadow.dispose();
			if (buttons != null) {
				for (int i = 0; i < buttons.length; i++) 
					buttons[i].dispose();
			}
		}
		
		@Override
		public void press(int x, int y) {
			// Only the first button containing the point is selected. The loop stops there.
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].isInside(x, y)) {
					buttons[i].setSelected(true);
					break;
				}
			}
		}
		
		@Override
		public void draw(Graphics g) {
			panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			panel.draw(g);
			for (int i = 0; i < buttons.length; i++) {
				// The buttons are centered as a row of 96 px cells. With 3 buttons, the offsets
				// from the panel center are -144 + 48 + i*96, which gives -96, 0 and +96.
				buttons[i].place(panel.getPosX() - ((buttons.length * rowWidth) >> 1) + (rowWidth >> 1) + i * rowWidth, panel.getBottom() - 8, Graphics.BOTTOM | Graphics.HCENTER);
				buttons[i].draw(g);
			}
			// getMessageTop reads buttons[0].getTop, so the buttons must already be placed this
			// frame, as they are in the loop above.
			messageShadow.place(panel.getPosX(), getMessageTop(), Graphics.HCENTER | Graphics.VCENTER);
			messageShadow.draw(g);
			message.place(panel.getLeft() + (panel.getWidth() >> 4), getMessageTop() + 8, Graphics.LEFT | Graphics.VCENTER);
			message.draw(g);
		}
		
		@Override
		public void release(int x, int y) {
			// Every button is deselected on release, but onClaim fires only for the button under
			// the pointer.
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].isInside(x, y))
					buttons[i].onClaim();
				buttons[i].setSelected(false);
			}
		}
		
		// 面板顶部与按钮顶部之间的中点
		public int getMessageTop() {
			// The message centre is the midpoint between the panel top and the button tops. For
			// example, top 100 and buttons at 260 give 100 + (160 >> 1) = 180.
			return panel.getTop() + ((buttons[0].getTop() - panel.getTop()) >> 1);
		}
		
		/**
		 * Shows the wait screen, which the result handler hides, and registers that handler before
		 * sending. The payload is two ints: target.getMp first, then gem.getMp.
		 */
		public void sendInlay() {
			Fonts.showWaitScreen();
			GameMain.screenFont.registerHandler(new InlayResultHandler());
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				ExtendedDataOutput out = new ExtendedDataOutput(stream);
				out.writeInt(target.getMp());
				out.writeInt(gem.getMp());
				byte[] bs = stream.toByteArray();
				out.close();
				stream.close();
				GameMain.screenFont.sendCommandWithData((byte) 59, bs);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private class CancelButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_cancel.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				// Pushing null dismisses this confirmation, just as in ConfirmButton. It does not
				// close the picker.
				GameMain.pushScreen((Component) null);
			}
		}
		
		private class ConfirmButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_confirm.png", 7);
			}
			
			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				GameMain.pushScreen((Component) null);//清除之前确认对话框
				// A locked gem goes through BindWarningDialog, whose confirm action removes the
				// warning and calls sendInlay. Other gems are sent at once.
				if (gem.isLocked())
					GameMain.pushScreen(new BindWarningDialog());
				else
					sendInlay();
			}
			
			private class BindWarningDialog extends BaseQuestScreen {
				
				public BindWarningDialog() {
					super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				
				@Override
				protected String getTitle() {
					return new StringBuffer().append("\u00A4ffff00").append("镶嵌绑定状态的宝石，装备也会变为绑定状态")
							.append('$').append("\u00A4ffffff")
							.append("确定要镶嵌宝石吗？").toString();
				}
				
				@Override
				protected void getRight() {
					GameMain.removeScreen(this);
					InlayConfirm.this.sendInlay();
				}
				
				@Override
				protected void onDetach() {
					// Dismissing the warning removes only itself. No inlay is sent and the picker
					// stays open.
					GameMain.removeScreen(this);
				}
			}
		}
		
		private class DetailButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_detailed.png", 7);
			}
			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				// Opens item details for the target piece, keyed by its getMp value wrapped in
				// IntCommand1.
				GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(target.getMp())));
			}
		}
		
		private class InlayResultHandler implements MessageHandler {
			@Override
			public String prepare() {
				// The key matches the command byte sent in sendInlay. The same key is passed to
				// unregisterHandler after handling, so each handler serves one reply.
				return String.valueOf(59);
			}
			
			@Override
			public void handle(ByteArrayInputStream stream) {
				// The wait screen is hidden before parsing, so it disappears even if reading the
				// reply throws.
				Fonts.hideWaitScreen();
				try {
					ExtendedDataInput in = new ExtendedDataInput(stream);
					// The first byte is the result. 0 closes the whole inlay screen and runs
					// onDone if one is set. Any other value only shows the failure message and
					// leaves the picker open.
					switch(in.readByte()) {
						case 0://镶嵌成功
							SoundEffects.playSound((byte) 6, 1);
							InlayScreen.this.close();
							if (InlayScreen.this.onDone != null) {
								InlayScreen.this.onDone.onAction();
							}
						break;
						default://镶嵌失败
							Fonts.broadcastMessage("镶嵌宝石失败", 2);
					}
					in.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
		
	}
	
}
