/*
 * Lets the player pick which equipment to repair with the given tool item. Construction builds a
 * CandidateList, which registers a loader and sends request 0x29; until the reply is handled a
 * LoadingAnimation is drawn. The loader filters the reply and calls showDetail() to build a
 * DetailWindow listing the candidates. When overlay becomes null, input goes to the DetailWindow,
 * where tapping a card opens ConfirmDialog. Confirming sends request 0x9d with the target and tool
 * keys, and a handler reports the result; on success it closes this screen and runs the stored
 * callback.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.arena.ItemListPacket;
import app.ui.listener3.Callback;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.ui.PanelFrame;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.dialog.card.LevelCard;
import app.ui.widget.button.ButtonBase;
import app.data2.ColorUtil;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand1;

public class RepairWindow extends Component {

	private BaseStats item;
	/**
	 * Non-null while candidates are loading; draw, press, release and onReleased all test it for
	 * null to decide whether the detail window is live.
	 */
	private LoadingAnimation overlay;
	private CandidateList candidates;
	private DetailWindow detailWindow;
	private Callback callback;
	/**
	 * Set when the tool's getSex() is 25 and getHp() is 70 or 72. It lets items at full durability
	 * into the list and switches the confirm text to the reinforce wording.
	 */
	private boolean specialRepair;

	public RepairWindow (BaseStats item) {
		this.item = item;
		overlay = new LoadingAnimation();
		candidates = new CandidateList();
		specialRepair = item.getSex() == 25
			&& (item.getHp() == 70 || item.getHp() == 72);
		return;
	}

	/**
	 * Called by the loader once filtering is done, even with an empty list.
	 */
	private void showDetail (CandidateList candidates) {
		detailWindow = new DetailWindow(item, candidates.items);
		detailWindow.place(GameCanvas.screenWidth >> 1,
			GameCanvas.screenHeight >> 1, 3);
		return;
	}

	private void checkCandidates () {
		if (overlay != null && candidates != null) {
			// After the loader reports done, an empty list closes the screen and shows a broadcast
			// message; in both cases overlay is dropped.
			if (candidates.loader.onClaim()) {
				if (candidates.items.isEmpty()) {
					close();
					Fonts.broadcastMessage("没有符合需求的装备", 2);
				}
				overlay = null;
			}
		}
		return;
	}

	private void close () {
		GameMain.removeScreen(this);
		return;
	}

	/**
	 * detailWindow stays null if the screen is removed before loading finishes.
	 */
	public void onRemoved () {
		if (detailWindow != null) {
			detailWindow.dispose();
		}
		return;
	}

	public void press (int x, int y) {
		if (overlay == null) {
			if (detailWindow.isInside(x, y)) {
				detailWindow.press(x, y);
			}
		}
		return;
	}

	public void setCallback (Callback callback) {
		this.callback = callback;
		return;
	}

	public void draw (Graphics g) {
		if (overlay == null) {
			detailWindow.draw(g);
		} else {
			overlay.draw(g);
		}
		// Runs after drawing, so the overlay is drawn on that frame and the detail window appears
		// from the next one.
		checkCandidates();
		return;
	}

	public void release (int x, int y) {
		if (overlay == null) {
			detailWindow.release(x, y);
		}
		return;
	}

	public void onReleased (int x, int y) {
		if (overlay == null) {
			detailWindow.onReleased(x, y);
		}
		return;
	}

	/**
	 * Card for one candidate with a durability label beneath it; the cell is 24 pixels taller than
	 * the card to fit the label.
	 */
	private class CandidateCell extends ListItem {

		private LevelCard cardView;
		private TextLabel durabilityLabel;
	
		public CandidateCell (CharacterStats item) {
			cardView = new LevelCard();
			cardView.bind(item);
			// Built from getMagicAttack() and getMagicDefense(), the current and maximum
			// durability the loader filters on.
			durabilityLabel = new TextLabel(Fonts.fontSize18,
				Interpolator.formatProgress(item.getMagicAttack(),
					item.getMagicDefense()));
			durabilityLabel.setBaseColor(0xffffff);
			setRect(posX, posY, cardView.getWidth(),
				cardView.getHeight() + 24, alignment);
			return;
		}
	
		protected void onDetach () {
			cardView.dispose();
			return;
		}

		public void draw (Graphics g) {
			cardView.place(getPosX(), getTop(), 17);
			cardView.draw(g);
			
			durabilityLabel.place(cardView.getPosX(), cardView.getBottom() + 8, 17);
			durabilityLabel.draw(g);
			return;
		}
	
		/**
		 * The item returned becomes the repair target passed to ConfirmDialog.
		 */
		public BaseStats finish () {
			return cardView.getSelectedItem();
		}
	}
	
	private class DetailWindow extends ItemPanel {

		private class RepairNoticePanel extends Sprite {

			private ImageLayer icon;
			private TextLabel heading;
			
			private TextLabel hint;

			public RepairNoticePanel () {
				icon = new ImageLayer(loadImage("thumbtack.png", 6));
				heading = new TextLabel(Fonts.fontSize24, "修理道具");
				heading.setBaseColor(0xffffff);

				hint = new TextLabel(Fonts.fontSize18,
					"(修理可能会降低最大耐久值)");
				hint.setBaseColor(0xcccccc);
				
				// Fixed 200 pixel width, one heading tall; the hint line is placed to the right of
				// the heading, on its bottom edge.
				setRect(posX, posY, 200, heading.getHeight(), alignment);
				return;
			}

			public void draw (Graphics g) {
				icon.place(getLeft(), getPosY() + 4, Graphics.BOTTOM
					| Graphics.LEFT);
				icon.draw(g);
				heading.place(icon.getRight() + 16, getPosY(),
					Graphics.VCENTER | Graphics.LEFT);
				heading.draw(g);
				hint.place(heading.getRight() + 16, getBottom(),
					Graphics.BOTTOM | Graphics.LEFT);
				hint.draw(g);
				return;
			}
		}

		private class ItemListPanel extends Sprite {

			private BaseStats tool;

			private ItemList list;

			public ItemListPanel (BaseStats tool,
				Vector candidates, int width, int height) {
				setRect(posX, posY, width, height, alignment);
				this.tool = tool;
				
				// The list is 28 pixels narrower than the panel to leave room for the scroll bar
				// drawn at its right edge.
				list = new ItemList(getWidth() - 28, getHeight());
				for (int i = 0; i < candidates.size(); i++) {
					// The cast holds because the loader adds only CharacterStats.
					list.addItem((CharacterStats) candidates.elementAt(i));
				}
				return;
			}

			private void openConfirmDialog (BaseStats target) {
				GameMain.pushScreen(new ConfirmDialog(tool, target));
				return;
			}

			public void press (int x, int y) {
				if (list.isInside(x, y)) {
					list.press(x, y);
				}
				return;
			}

			public void draw (Graphics g) {
				list.place(getPosX(), getPosY(), 3);
				list.draw(g);
				return;
			}

			public void release (int x, int y) {
				list.release(x, y);
				return;
			}

			public void onReleased (int x, int y) {
				list.onReleased(x, y);
				return;
			}

			protected void onDetach () {
				list.dispose();
				return;
			}

			private class ItemList extends app.sprite.ItemPanel {

				private TimedBar scrollBar;

				private CandidateCell selected;

				public ItemList (int width, int height) {
					super(width, height);
					super.setHGap(8);
					super.setVGap(24);
					scrollBar = new TimedBar(getHeight() - 24);
					return;
				}

				public void press (int x, int y) {
					super.press(x, y);
					if (isScrolling()) {
						// A cell is remembered only when isScrolling() is true after the base
						// press; release then decides whether it opens the dialog.
						selected = (CandidateCell) itemAt(x, y);
						if (selected != null) {
							selected.setPressed(true);
						}
					}
					return;
				}

				public void addItem (CharacterStats item) {
					// The cell goes to the inherited draw overload that takes a cell, not this
					// class's draw(Graphics).
					draw(new CandidateCell(item));
					return;
				}

				public void draw (Graphics g) {
					super.draw(g);
					// The scroll bar is drawn only when the list has items.
					if (!hasNoItems()) {
						scrollBar.place(getRight(), getPosY(), 3);
						scrollBar.adjust(getTop(), onGemClick().getTop(),
							getContentHeight(), getHeight(), getScrollOffset());
						scrollBar.draw(g);
					}
					return;
				}

				public void release (int x, int y) {
					super.release(x, y);
					if (selected != null) {
						// The dialog opens only if the remembered cell is selectable and the
						// finger lifts inside it, and the selection is then cleared.
						if (selected.isSelectable() &&
							selected.isInside(x, y)) {
							SoundEffects.playSound((byte) 4, 1);
							selected.setPressed(false);
							openConfirmDialog(selected.finish());
							selected = null;
						}
					}
					return;
				}

				public void onReleased (int x, int y) {
					super.onReleased(x, y);
					// Dragging past the limit cancels the pending cell, so scrolling never opens
					// the dialog.
					if (isDragBeyond(y)) {
						if (selected != null) {
							selected.setPressed(false);
							selected = null;
						}
					}
					if (isScrolling()) {
						scrollBar.start();
					}
					return;
				}
			}
		}

		private class ItemTitle extends Sprite {

			private TextLabel label;

			public ItemTitle (BaseStats item) {
				label = new TextLabel(Fonts.fontSize20,
					"¤" + ColorUtil.getColorHex(item.getSex(), item.getStar())
					+ item.getText() + " Lv." + item.getBaseDef());
				label.setBaseColor(0xffffff);
				setRect(posX, posY, label.getWidth(), label.getHeight(),
					alignment);
				return;
			}

			public void draw (Graphics g) {
				label.place(getPosX(), getPosY(), 3);
				label.draw(g);
				return;
			}
		}

		private class CancelButton extends FrameButton {
			public Image loadIcon () {
				return loadImage("word_close.png", 7);

			}

			public void onClaim () {
				SoundEffects.playSound((byte) 3, 1);
				close();
				return;
			}
		}

		public DetailWindow (BaseStats item, Vector candidates) {
			// The right panel is 48 pixels narrower than the 368 wide window and 240 pixels tall;
			// the close button is the window's only added item.
			super(368);
			super.addItem(new CancelButton());
			super.setLeftPanel(new RepairNoticePanel());
			super.setTopPanel(new ItemTitle(item));
			super.setRightPanel(new ItemListPanel(item, candidates,
				getWidth() - 48, 240));
			return;
		}
	}

	/**
	 * Confirmation for one tool/target pair, with detail, confirm and cancel buttons; the message
	 * is built once, using '¤'+hex colour markers.
	 */
	private class ConfirmDialog extends Component {

		/**
		 * Horizontal spacing between button centres.
		 */
		private final int rowWidth = 96;

		private BaseStats tool;
		private BaseStats target;
		private PanelFrame dialogFrame;
		private ButtonBase buttons[];
		private TextLabel messageLabel;
		private ModeSprite separator;
	
		public ConfirmDialog (BaseStats tool, BaseStats target) {
			this.tool = tool;
			this.target = target;
			dialogFrame = new PanelFrame(168);
			buttons = new ButtonBase[3];
			buttons[0] = new DetailButton();
			buttons[1] = new ConfirmButton();
			buttons[2] = new ConfirmCancelButton();
			StringBuffer raw = new StringBuffer();
			// Reinforce wording; getHp() 70 appends the target name and a maximum durability line,
			// 72 appends the never-wear line.
			if (specialRepair) {
				raw.append("是否使用[");
				raw.append('¤');
				raw.append(ColorUtil.getColorHex(tool.getSex(), tool.getStar()));
				raw.append(tool.getText());
				raw.append('¤');
				raw.append("ffffff");
				raw.append("]加固装备[");
				raw.append('¤');
				raw.append(ColorUtil.getColorHex(target.getSex(), target.getStar()));
				raw.append(target.getText());
				raw.append('¤');
				raw.append("ffffff");
				raw.append("]？$");
				raw.append('¤');
				raw.append(ColorUtil.getColorHex(tool.getSex(), tool.getStar()));
				raw.append(tool.getText());
				if (tool.getHp() == 70) {
					raw.append('¤');
					raw.append(ColorUtil.getColorHex(target.getSex(),
						target.getStar()));
					raw.append(target.getText());
					raw.append('¤');
					raw.append("ffffff");
					raw.append("]");
					
					raw.append('¤');
					raw.append("ffff00");
					raw.append("50点耐久值上限");
					raw.append('¤');
					raw.append("ffffff");
				} else if (tool.getHp() == 72) {
					raw.append('¤');
					raw.append("ffffff");
					raw.append("：使装备变成“");
					raw.append('¤');
					raw.append("FFE384");
					raw.append("永不磨损");
					raw.append('¤');
					raw.append("ffffff");
					raw.append("”属性！");
				}
			} else {
				raw.append("是否使用[");
				raw.append('¤');
				raw.append(ColorUtil.getColorHex(tool.getSex(), tool.getStar()));
				raw.append(tool.getText());
				raw.append('¤');
				raw.append("ffffff");
				raw.append("]来修理[");
				raw.append('¤');
				raw.append(ColorUtil.getColorHex(target.getSex(), target.getStar()));
				raw.append(target.getText());
				raw.append('¤');
				raw.append("ffffff");
				raw.append("]？");
	
				// The tip about the other tool is added only when the tool's text differs from
				// that tool's name.
				if (!tool.getText().equals("黄金扳手")) {
					raw.append("使用[");
					raw.append('¤');
					raw.append(ColorUtil.getColorHex(0, 3));
					raw.append("黄金扳手");
					raw.append('¤');
					raw.append("ffffff");
					raw.append("]可以将耐久值立刻修复而且");
					raw.append('¤');
					raw.append("ffff00");
					raw.append("不会损耗最大耐久值");
					raw.append('¤');
					raw.append("ffffff");
					raw.append("！");
				}
			}
			messageLabel = new TextLabel(Fonts.fontSize20,
				raw.toString(), dialogFrame.getWidth() * 14 / 16, 4);
			messageLabel.setBaseColor(0xffffff);
			
			// The strip is 24 pixels taller than the wrapped message, so the text gets 8 pixels
			// above it.
			separator = new ModeSprite(dialogFrame.getWidth(), messageLabel.getHeight()
				+ 24, -452984832);
			return;
		}
	
		public void onRemoved () {
			if (dialogFrame != null) {
				dialogFrame.dispose();
			}
			if (separator != null) {
				separator.dispose();
			}
			if (buttons != null) {
				for (int i = 0; i < buttons.length; i++) {
					buttons[i].dispose();
				}
			}
			return;
		}
	
		public void press (int x, int y) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].isInside(x, y)) {
					buttons[i].setSelected(true);
					break;
				}
			}
			return;
		}
	
		public void draw (Graphics g) {
			dialogFrame.place(GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 3);
			dialogFrame.draw(g);

			for (int i = 0; i < buttons.length; i++) {
				// Buttons are centred on the frame: centre - 3*96/2 + 48 + i*96 puts the three of
				// them at centre-96, centre and centre+96.
				buttons[i].place(dialogFrame.getPosX() - (buttons.length * rowWidth
					>> 1) + (rowWidth >> 1) + i * rowWidth,
					dialogFrame.getBottom() - 8, 33);
				buttons[i].draw(g);
			}

			separator.place(dialogFrame.getPosX(), computeButtonsX(), 3);
			separator.draw(g);

			messageLabel.place(dialogFrame.getLeft() + (dialogFrame.getWidth() >> 4),
				computeButtonsX() + 8, 6);
			messageLabel.draw(g);
			return;
		}
	
		public void release (int x, int y) {
			// Unlike press, every button under the release fires before all highlights are
			// cleared.
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].isInside(x, y)) {
					buttons[i].onClaim();
				}
				buttons[i].setSelected(false);
			}
			return;
		}

		/**
		 * Same midpoint as the chooser: halfway between the frame top and the first button's top,
		 * which draw has already placed.
		 */
		public int computeButtonsX () {
			return dialogFrame.getTop() + (buttons[0].getTop()
				- dialogFrame.getTop() >> 1);
		}

		private class DetailButton extends FrameButton {

			public Image loadIcon () {
				return loadImage("word_detailed.png", 7);

			}

			public void onClaim () {
				SoundEffects.playSound((byte) 4, 1);
				// getMp() is used as the item key here, the same value sent in the repair request.
				GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(target.getMp())));
				return;
			}
		}

		private class ConfirmCancelButton extends FrameButton {

			public Image loadIcon () {
				return loadImage("word_cancel.png", 7);

			}

			public void onClaim () {
				SoundEffects.playSound((byte) 3, 1);
				GameMain.pushScreen((Component) null);
				return;
			}
		}
	
		private class ConfirmButton extends FrameButton {
	
			public Image loadIcon () {
				return loadImage("word_confirm.png", 7);

			}
	
			public void onClaim () {
				GameMain.pushScreen((Component) null);
				SoundEffects.playSound((byte) 4, 1);
				Fonts.showWaitScreen();
				// The handler is registered before the send, so the reply cannot arrive unhandled;
				// the wait screen shown here is hidden in handle().
				GameMain.screenFont.registerHandler(new RepairResultHandler());
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(bos);
			
					// Payload is two ints, target key then tool key, 8 bytes in all.
					dos.writeInt(target.getMp());
					dos.writeInt(tool.getMp());
			
					// The bytes are taken before the streams are closed.
					byte[] raw = bos.toByteArray();

					dos.close();
					bos.close();

					GameMain.screenFont.sendCommandWithData((byte) 0x9d, raw);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return;
			}

			private class RepairResultHandler implements MessageHandler {
			
				public String prepare () {
					// The handler is keyed by the command number as a string, 0x9d = 157; handle()
					// unregisters it with the same key.
					return String.valueOf(157);
				}
			
				public void handle (ByteArrayInputStream bis) {
					Fonts.hideWaitScreen();
					try {
						ExtendedDataInput dis = new ExtendedDataInput(bis);
			
						//0成功；1物品键值错误；2道具不存在；3该物品不是装备；4耐久已达上限
						switch (dis.readByte()) {
						case 0:
							SoundEffects.playSound((byte) 10, 1);
							// ConfirmDialog has no close() of its own, so this removes the
							// enclosing RepairWindow before the callback runs.
							close();
							if (callback != null)
								callback.onAction();
							break;
						case 1:
							Fonts.broadcastMessage("物品键值错误", 2);
							break;
						case 2:
							Fonts.broadcastMessage("道具不存在", 2);
							break;
						case 3:
							Fonts.broadcastMessage("该物品不是装备", 2);
							break;
						case 4:
							Fonts.broadcastMessage("耐久已达上限", 2);
							break;
						// Any code outside 0–4 gets the generic failure message.
						default:
							Fonts.broadcastMessage("修理失败", 2);
							break;
						}

						dis.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Unregistered after every reply, success or not, so the next confirm
					// registers a fresh handler.
					GameMain.screenFont.unregisterHandler(prepare());
					return;
				}
			}
		}
	}

	/**
	 * Building one starts loading: the loader is registered before request 0x29 is sent, and the
	 * loader fills items.
	 */
	private class CandidateList {

		public Vector items;
		public CandidateLoader loader;
	
		public CandidateList () {
			items = new Vector();
			loader = new CandidateLoader();
			GameMain.screenFont.registerHandler(loader);
			try {
				GameMain.screenFont.sendCommand((byte) 0x29);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}

		private class CandidateLoader extends ItemListPacket {

			protected void getRight () {
				// Entries come from onIndexChanged(5) on the received packet.
				Vector items = onIndexChanged(5);
				for (int i = 0; i < items.size(); i++) {
					BaseStats stats = (BaseStats) items.elementAt(i);
					// Only entries with getSex() 7 are considered. In normal mode an item also
					// needs attack < defense, meaning durability below its maximum.
					// A sealed piece is listed without its values and is skipped.
					if (stats.getSex() == 7 && stats instanceof CharacterStats) {
						CharacterStats item = (CharacterStats) stats;
						if ((specialRepair || (item.getMagicAttack()
							< item.getMagicDefense()))) {
							// Only special mode can reach this check, since normal mode already
							// demands current < max: a 10000/10000 item is skipped and a
							// 9000/10000 item is kept.
							if (item.getMagicDefense() == 10000
								&& item.getMagicAttack() == item.getMagicDefense())
								//不能修复的耐久
							{
								continue;
							}
							CandidateList.this.items.addElement(item);
						}
					}
				}
				// The detail window is built even when nothing passed; checkCandidates() then
				// closes the screen.
				showDetail(CandidateList.this);
				return;
			}
		}
	}
}
