/*
 * Lets the player pick an equipment item to strengthen with the item passed in as hero, then sends
 * that merge to the server. The constructor starts an item-list query that sends command 41. Each
 * draw polls the query through refreshEquips. When the query reports done, the loading animation
 * is dropped and the items whose getSex() is 7 appear in a scrolling card list; if there are none,
 * the window closes with a message. Releasing on a card pushes a confirmation panel, and its
 * confirm button sends op 59; a success reply closes this dialog and fires the listener. Input
 * reaches the list only after loading ends, because a null loader is the flag for that.
 */
package game.ui.panel2;

import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.ui.listener3.Callback;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.PanelFrame;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.dialog.card.LevelCard;
import app.ui.widget.button.ButtonBase;
import game.ui.panel.ItemInfoScreen;
import game.stats.BaseStats;
import app.data2.ColorUtil;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand1;

public class EquipUpgradeDialog extends Component {
	private EquipUpgradeDialog.EquipListPanel equipPanel;
	private Callback listener;
	/**
	 * The merge source item, passed down to the confirmation panel that any card opens.
	 */
	private BaseStats hero;
	/**
	 * Non-null while the list loads; refreshEquips clears it, which both hides the animation and
	 * turns on input forwarding to equipPanel.
	 */
	private LoadingAnimation loader;
	/**
	 * Built in the constructor, so the list request goes out as soon as the dialog exists.
	 */
	private EquipUpgradeDialog.EquipCollector collector;

	public EquipUpgradeDialog(BaseStats hero) {
		this.hero = hero;
		this.loader = new LoadingAnimation();
		this.collector = new EquipUpgradeDialog.EquipCollector();
	}

	private void showEquipList(Vector items) {
		this.equipPanel = new EquipUpgradeDialog.EquipListPanel(this.hero, items);
		this.equipPanel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	// once the equipment list has arrived, the loading animation is replaced by the list
	private void refreshEquips() {
		// onClaim() is polled on every draw, and the loader check limits this block to one run
		// because the block clears loader itself.
		if (this.loader != null && this.collector != null && this.collector.query.onClaim()) {
			this.loader = null;
			Vector allItems = new Vector();

			int i;
			// The panel gets a new Vector filled from the collector's list, not the collector's
			// own Vector.
			for (i = 0; i < this.collector.equips.size(); ++i) {
				allItems.addElement(this.collector.equips.elementAt(i));
			}

			// With nothing to choose from, the dialog removes itself and shows a notice instead of
			// an empty list.
			if (allItems.isEmpty()) {
				this.closeWindow();
				Fonts.broadcastMessage("没有可供选择的装备", 2);
			} else {
				this.showEquipList(allItems);
			}
		}

	}

	private void closeWindow() {
		GameMain.removeScreen(this);
	}

	/**
	 * Only the list panel is disposed here; it is null if no list was ever shown.
	 */
	public void onRemoved() {
		if (this.equipPanel != null) {
			this.equipPanel.dispose();
		}

	}

	public void press(int x, int y) {
		// loader is checked first, so equipPanel is not touched before it exists.
		if (this.loader == null && this.equipPanel.isInside(x, y)) {
			this.equipPanel.press(x, y);
		}

	}

	public void draw(Graphics g) {
		if (this.loader == null) {
			this.equipPanel.draw(g);
		} else {
			this.loader.draw(g);
		}

		// Polled after drawing, so the draw that finishes loading still shows the animation and
		// the list appears from the next draw on.
		this.refreshEquips();
	}

	public void release(int x, int y) {
		if (this.loader == null) {
			this.equipPanel.release(x, y);
		}

	}

	public void onReleased(int x, int y) {
		if (this.loader == null) {
			this.equipPanel.onReleased(x, y);
		}

	}

	/**
	 * Confirmation pushed over the list: a framed question naming both items, with detail, confirm
	 * and cancel buttons in a row along the frame's bottom.
	 */
	private class MergeConfirmPanel extends Component {
		private final int slotWidth = 96;
		private BaseStats source;
		private BaseStats target;
		private PanelFrame frame;
		private ButtonBase[] slots;
		private TextLabel hint;
		private ModeSprite divider;
		/**
		 * Index of the slot hit by the last press, or -1; release reads it and resets it.
		 */
		private int pressedSlot = -1;

		public MergeConfirmPanel(BaseStats source, BaseStats target) {
			this.source = source;
			this.target = target;
			this.frame = new PanelFrame(168);
			this.slots = new ButtonBase[3];
			this.slots[0] = new EquipUpgradeDialog.MergeConfirmPanel.DetailedButton();
			this.slots[1] = new EquipUpgradeDialog.MergeConfirmPanel.ConfirmButton();
			this.slots[2] = new EquipUpgradeDialog.MergeConfirmPanel.CancelButton();
			StringBuffer sb = new StringBuffer();
			// Each item name is preceded by '¤' and the ColorUtil hex for its getSex() and
			// getStar(), and followed by '¤' and ffffff.
			sb.append("是否使用[").append('¤').append(ColorUtil.getColorHex(source.getSex(), source.getStar()))
					.append(source.getText()).append('¤')
					.append("ffffff").append("]来强化[").append('¤').append(ColorUtil.getColorHex(target.getSex(), target.getStar()))
					.append(target.getText()).append('¤').append("ffffff").append("]？");
			// The text wraps at 14/16 of the frame width, and draw starts it 1/16 in from the
			// left, leaving 1/16 on each side.
			this.hint = new TextLabel(Fonts.fontSize20, sb.toString(), this.frame.getWidth() * 14 / 16, 4);
			this.hint.setBaseColor(16777215);
			// A band as wide as the frame and 24 pixels taller than the wrapped hint.
			this.divider = new ModeSprite(this.frame.getWidth(), this.hint.getHeight() + 24, -452984832);
		}

		public void onRemoved() {
			if (this.frame != null) {
				this.frame.dispose();
			}

			if (this.divider != null) {
				this.divider.dispose();
			}

			if (this.slots != null) {
				for (int i = 0; i < this.slots.length; ++i) {
					this.slots[i].dispose();
				}
			}

		}

		public void press(int x, int y) {
			for (int i = 0; i < this.slots.length; ++i) {
				if (this.slots[i].isInside(x, y)) {
					this.slots[i].setSelected(true);
					this.pressedSlot = i;
					break;
				}
			}

		}

		public void draw(Graphics g) {
			// Placed again on every draw, so the layout follows the current screen size.
			this.frame.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.frame.draw(g);

			for (int i = 0; i < this.slots.length; ++i) {
				// Buttons are centred on the frame's x: with 3 slots the offset is -(288 >> 1) +
				// 48 = -96, so the centres fall at posX - 96, posX and posX + 96.
				this.slots[i].place(
						this.frame.getPosX() - (this.slots.length * 96 >> 1) + 48 + i * 96,
						this.frame.getBottom() - 8, 33);
				this.slots[i].draw(g);
			}

			// getSlotX() reads the buttons' top, so the buttons must be placed before this line.
			this.divider.place(this.frame.getPosX(), this.getSlotX(), 3);
			this.divider.draw(g);
			this.hint.place(this.frame.getLeft() + (this.frame.getWidth() >> 4), this.getSlotX() + 8, 6);
			this.hint.draw(g);
		}

		/**
		 * Only the pressed slot, still under the pointer, fires. Every slot is deselected, so a
		 * press that slides off fires nothing.
		 */
		public void release(int x, int y) {
			int pressed = this.pressedSlot;
			this.pressedSlot = -1;
			for (int i = 0; i < this.slots.length; ++i) {
				if (i == pressed && this.slots[i].isInside(x, y)) {
					this.slots[i].onClaim();
				}

				this.slots[i].setSelected(false);
			}

		}

		/**
		 * Returns a y value halfway between the frame top and the first button's top, e.g. top 100
		 * and button top 260 give 100 + (160 >> 1) = 180.
		 */
		public int getSlotX() {
			return this.frame.getTop() + (this.slots[0].getTop() - this.frame.getTop() >> 1);
		}

		/**
		 * Handles the reply keyed "59" and unregisters itself after that one reply, whether or not
		 * parsing succeeded.
		 */
		private class MergeResponseHandler implements MessageHandler {
			public String prepare() {
				return String.valueOf(59);
			}

			public void handle(ByteArrayInputStream resp) {
				Fonts.hideWaitScreen();

				try {
					ExtendedDataInput e = new ExtendedDataInput(resp);
					// A leading 0 plays a sound, removes the whole dialog and notifies the
					// listener; any other value only shows a failure message.
					switch (e.readByte()) {
						case 0:
							SoundEffects.playSound((byte) 10, 1);
							EquipUpgradeDialog.this.closeWindow();
							if (EquipUpgradeDialog.this.listener != null) {
								EquipUpgradeDialog.this.listener.onAction();
							}
							break;
						default:
							Fonts.broadcastMessage("使用失败", 2);
					}

					e.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				GameMain.screenFont.unregisterHandler(this.prepare());
			}
		}

		private class ConfirmButton extends FrameButton {

			public Image loadIcon() {
				return loadImage("word_confirm.png", 7);
			}

			public void onClaim() {
				// Pushes null as CancelButton does, then shows the wait screen that
				// MergeResponseHandler hides.
				GameMain.pushScreen((Component) null);
				SoundEffects.playSound((byte) 4, 1);
				Fonts.showWaitScreen();
				// The handler is registered before the command is sent, so it is in place when the
				// reply arrives.
				GameMain.screenFont.registerHandler(new EquipUpgradeDialog.MergeConfirmPanel.MergeResponseHandler());

				try {
					// the stone goes into the equipment as a gem does (op 59)
					ByteArrayOutputStream e = new ByteArrayOutputStream();
					ExtendedDataOutput buffer = new ExtendedDataOutput(e);
					// The body is two ints: the target's getMp() first, then the source's.
					buffer.writeInt(MergeConfirmPanel.this.target.getMp());
					buffer.writeInt(MergeConfirmPanel.this.source.getMp());
					GameMain.screenFont.sendCommandWithData((byte) 59, e.toByteArray());
					buffer.close();
					e.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		private class CancelButton extends FrameButton {

			public Image loadIcon() {
				return loadImage("word_cancel.png", 7);
			}

			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				GameMain.pushScreen((Component) null);
			}
		}

		private class DetailedButton extends FrameButton {

			public Image loadIcon() {
				return loadImage("word_detailed.png", 7);
			}

			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				// Opens the info screen for the target, identified by its getMp() wrapped in
				// IntCommand1.
				GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(MergeConfirmPanel.this.target.getMp())));
			}
		}
	}

	/**
	 * The constructor registers query and then sends command 41; query fills equips, which
	 * refreshEquips copies once query.onClaim() is true.
	 */
	private class EquipCollector {
		public Vector equips = new Vector();
		public EquipUpgradeDialog.EquipCollector.EquipQueryTask query = new EquipUpgradeDialog.EquipCollector.EquipQueryTask();

		public EquipCollector() {
			GameMain.screenFont.registerHandler(this.query);

			try {
				GameMain.screenFont.sendCommand((byte) 41);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		/**
		 * Takes the list that onIndexChanged(5) returns and keeps only entries whose getSex() is
		 * 7.
		 */
		private class EquipQueryTask extends ItemListPacket {
			protected void getRight() {
				int type = 5;
				Vector items = this.onIndexChanged(type);

				for (int i = 0; i < items.size(); ++i) {
					BaseStats item = (BaseStats) items.elementAt(i);
					if (item.getSex() == 7) {
						EquipCollector.this.equips.addElement(item);
					}
				}

			}
		}
	}

	/**
	 * Frame with a close button, a title row and, as its right panel, the card list sized frame
	 * width minus 48 by 240.
	 */
	private class EquipListPanel extends ItemPanel {
		public EquipListPanel(BaseStats hero, Vector equips) {
			super(368);
			super.addItem(new EquipUpgradeDialog.EquipListPanel.CloseButton());
			super.addItem(new EquipUpgradeDialog.EquipListPanel.TitleRow());
			super.setRightPanel(
					new EquipUpgradeDialog.EquipListPanel.EquipListView(hero, equips, this.getWidth() - 48, 240));
		}

		private class CloseButton extends FrameButton {

			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				EquipUpgradeDialog.this.closeWindow();
			}
		}

		/**
		 * Width is icon + 16 + title; draw anchors the icon at the left edge and the title at the
		 * right, so the 16-pixel gap falls between them.
		 */
		private class TitleRow extends Sprite {
			private ImageLayer thumb = new ImageLayer(loadImage("thumbtack.png", 6));
			private TextLabel title = new TextLabel(Fonts.fontSize24, "星座之魂");

			public TitleRow() {
				this.title.setBaseColor(16777215);
				int x = this.posX;
				int y = this.posY;
				int w = this.thumb.getWidth() + 16;
				this.setRect(x, y, w + this.title.getWidth(), this.title.getHeight(),
						this.alignment);
			}

			public void draw(Graphics g) {
				this.thumb.place(this.getLeft(), this.getPosY() + 4, 36);
				this.thumb.draw(g);
				this.title.place(this.getRight(), this.getPosY(), 10);
				this.title.draw(g);
			}
		}

		/**
		 * Holds the source item and a card list 28 pixels narrower than this view.
		 */
		private class EquipListView extends Sprite {
			private BaseStats source;
			private EquipUpgradeDialog.EquipListPanel.EquipListView.EquipItemList list;

			public EquipListView(BaseStats sourceItem, Vector items, int w, int h) {
				this.setRect(this.posX, this.posY, w, h, this.alignment);
				this.source = sourceItem;
				this.list = new EquipUpgradeDialog.EquipListPanel.EquipListView.EquipItemList(
						this.getWidth() - 28, this.getHeight());

				for (int i = 0; i < items.size(); ++i) {
					this.list.addItem((BaseStats) items.elementAt(i));
				}

			}

			/**
			 * Needs the outer dialog instance because MergeConfirmPanel is an inner class of
			 * EquipUpgradeDialog.
			 */
			private void openMergeWith(BaseStats target) {
				GameMain.pushScreen(EquipUpgradeDialog.this.new MergeConfirmPanel(this.source, target));
			}

			public void press(int x, int y) {
				if (this.list.isInside(x, y)) {
					this.list.press(x, y);
				}

			}

			public void draw(Graphics g) {
				this.list.place(this.getPosX(), this.getPosY(), 3);
				this.list.draw(g);
			}

			public void release(int x, int y) {
				this.list.release(x, y);
			}

			public void onReleased(int x, int y) {
				this.list.onReleased(x, y);
			}

			/**
			 * The card list is disposed when this view is detached.
			 */
			protected void onDetach() {
				this.list.dispose();
			}

			/**
			 * A card is picked on press and confirmed on release only if it is still selectable
			 * and under the pointer; dragging beyond the list drops the pick.
			 */
			private class EquipItemList extends app.sprite.ItemPanel {
				private LevelCard selected;
				private TimedBar scrollBar;

				public EquipItemList(int x, int y) {
					super(x, y);
					super.setHGap(8);
					super.setVGap(16);
					this.scrollBar = new TimedBar(this.getHeight() - 24);
				}

				/**
				 * A card is taken only when isScrolling() holds after the base press;
				 * setEnabled(true) stays on until release or a drag-off sets it false.
				 */
				public void press(int x, int y) {
					super.press(x, y);
					if (this.isScrolling()) {
						this.selected = (LevelCard) this.itemAt(x, y);
						if (this.selected != null) {
							this.selected.setEnabled(true);
						}
					}

				}

				/**
				 * Each item is bound to a new LevelCard, which is added through the base class's
				 * draw(card).
				 */
				public void addItem(BaseStats item) {
					LevelCard card = new LevelCard();
					card.bind(item);
					super.draw(card);
				}

				public void draw(Graphics g) {
					super.draw(g);
					// The bar appears only when there are cards; adjust gets the list top, the top
					// of onGemClick(), the content height, the view height and the scroll offset.
					if (!this.hasNoItems()) {
						this.scrollBar.place(this.getRight(), this.getPosY(), 3);
						this.scrollBar.adjust(this.getTop(), this.onGemClick().getTop(),
								this.getContentHeight(), this.getHeight(), this.getScrollOffset());
						this.scrollBar.draw(g);
					}

				}

				public void release(int x, int y) {
					super.release(x, y);
					// selected is cleared after the panel opens, so a second release cannot open
					// it again.
					if (this.selected != null && this.selected.isSelectable() && this.selected.isInside(x, y)) {
						SoundEffects.playSound((byte) 4, 1);
						this.selected.setEnabled(false);
						EquipListView.this.openMergeWith(this.selected.getSelectedItem());
						this.selected = null;
					}

				}

				public void onReleased(int x, int y) {
					super.onReleased(x, y);
					// A drag past the list, as isDragBeyond(y) reports, cancels the pending card;
					// scrollBar.start() runs whenever isScrolling() still holds.
					if (this.isDragBeyond(y) && this.selected != null) {
						this.selected.setEnabled(false);
						this.selected = null;
					}

					if (this.isScrolling()) {
						this.scrollBar.start();
					}

				}
			}
		}
	}
}
