/*
 * Lists bag equipment and lets the player pick one piece and strengthen it through two server
 * requests. The constructor registers both handlers, asks for the bag list and preselects any item
 * it was given; EquipListLoader fills the scroll list when the bag reply comes. Selecting sends
 * sub-op 1, whose reply fills in the price and the two cards. The button sends sub-op 2 for the
 * selected item, and a successful reply syncs state and selects the item again so the next level's
 * cards load. Every send raises the wait screen and every reply hides it.
 */
package app.forge.scene;

import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.data2.ColorUtil;
import app.game4.GameMain;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.MenuButton;
import app.ui.listener.ViewListener;
import app.ui2.CardPanel;
import app.ui3.ListItem;
import game.state.GameState;
import game.stats.CharacterStats;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import ui.panel.MoneyLabel;

/**
 * Strengthen tab of ForgeScreen2, the tab it opens by default. Built like the sibling tabs
 * (UpgradeScreen, ForgeScreen): one handler for message 124, each request led by a sub-op byte.
 * The siblings use sub-ops 4-6 (advance) and 7-10 (quench), StoneDismantlePage 11, so strengthen,
 * the first menu entry, is assumed to hold the first two, in advance's pattern:
 * - out 1, equipment id (int); reply 1, status byte; status 0 is followed by the price (int) and
 *   the equipment before and after strengthening as two CardPanel records (as advance's sub-op 5).
 * - out 2, equipment id (int); reply 2, status byte; status 0 syncs the money and asks sub-op 1
 *   again for the next level; status 4 opens recharge, as in the siblings.
 * The equipment list is the bag list (message 41), filtered as BagWindow's strengthen button:
 * equipment (category 7) whose fire-resist value is not 20 to 23.
 */
public class EnhanceScreen extends Sprite implements ViewListener {
	private Image titleImage;
	private ScrollPanel equipList;
	/**
	 * Row under the current press, highlighted until release or a long drag.
	 */
	private EquipRow pressedRow;
	private FrameSprite cardFrame;
	private CardPanel beforeCard;
	private CardPanel afterCard;
	private MoneyLabel priceLabel;
	private StrengthenButton strengthenButton;
	/**
	 * The chosen equipment, or null until one is picked; the button refuses to send without it.
	 */
	private CharacterStats selected;

	/** item is the equipment to preselect (from the bag's strengthen button), or null. */
	public EnhanceScreen(CharacterStats item, ForgeScreen2 parent, int x, int y, int width, int height, int anchor) {
		setRect(x, y, width, height, anchor);
		titleImage = loadImage("screen_title_strengthen_larger.png", 5);
		equipList = new ScrollPanel(240, 320);
		equipList.setVGap(8);
		cardFrame = new FrameSprite(loadImage("rect14.png", 5), 264, 208);
		priceLabel = new MoneyLabel(0);
		strengthenButton = new StrengthenButton();
		// Both handlers are registered before the bag request is sent, so its reply is caught.
		GameMain.screenFont.registerHandler(new EnhanceRequests());
		GameMain.screenFont.registerHandler(new EquipListLoader());
		try {
			GameMain.screenFont.sendCommand((byte) 41);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item != null)
			select(item);
	}

	/** Shows the equipment and asks the server for its price and before/after cards. */
	private void select(CharacterStats item) {
		selected = item;
		// Old cards and price are cleared so nothing stale shows while the new reply is awaited.
		beforeCard = afterCard = null;
		priceLabel.setValue(0);
		// getMp() is the value this screen sends as the equipment id, here and in the strengthen
		// request.
		send(1, item.getMp());
	}

	private void send(int subOp, int itemId) {
		// The wait screen stays up until EnhanceRequests handles a reply.
		Fonts.showWaitScreen();
		try {
			PacketBuilder packet = new PacketBuilder();
			ExtendedDataOutput output = packet.getWriter();
			// Packet layout: the sub-op byte, then the id as an int, sent as message 124.
			output.writeByte(subOp);
			output.writeInt(itemId);
			packet.send((byte) 124);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void press(int x, int y) {
		if (equipList.isInside(x, y)) {
			equipList.press(x, y);
			// A row is taken as pressed only when the list reports isScrolling after the press.
			if (equipList.isScrolling()) {
				pressedRow = (EquipRow) equipList.itemAt(x, y);
				if (pressedRow != null)
					pressedRow.setPressed(true);
			}
		} else if (strengthenButton.isInside(x, y)) {
			strengthenButton.setSelected(true);
		}
	}

	public void release(int x, int y) {
		equipList.release(x, y);
		if (pressedRow != null) {
			// A row is selected only when getNormalImage reports true and the release is still
			// inside it, so a drag off the row selects nothing.
			if (pressedRow.getNormalImage() && pressedRow.isInside(x, y)) {
				SoundEffects.playSound((byte) 4, 1);
				select(pressedRow.item);
			}
			pressedRow.setPressed(false);
			pressedRow = null;
		}
		// The button follows the same rule: it fires on a release inside it, and its pressed look
		// is cleared either way.
		if (strengthenButton.onNormalClick() && strengthenButton.isInside(x, y))
			strengthenButton.onClaim();
		strengthenButton.setSelected(false);
	}

	public void onReleased(int x, int y) {
		equipList.onReleased(x, y);
		// A drag past the list's limit only clears the row's highlight; pressedRow stays set until
		// release decides.
		if (equipList.isDragBeyond(y) && pressedRow != null)
			pressedRow.setPressed(false);
	}

	public boolean isModal() {
		return true;
	}

	public void draw(Graphics g) {
		g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
		equipList.place(getLeft() + 16, getTop() + 96, 20);
		equipList.draw(g);
		// One frame sprite is drawn twice: first to the right of the list, for the before card.
		cardFrame.place(equipList.getRight() + 16, equipList.getTop(), 20);
		cardFrame.draw(g);
		if (beforeCard != null) {
			beforeCard.place(cardFrame.getPosX(), cardFrame.getPosY(), 3);
			beforeCard.draw(g);
		}
		// It is then moved to the right edge for the after card; the button and the price below
		// are placed from this second position.
		cardFrame.place(getRight() - 16, equipList.getTop(), 24);
		cardFrame.draw(g);
		if (afterCard != null) {
			afterCard.place(cardFrame.getPosX(), cardFrame.getPosY(), 3);
			afterCard.draw(g);
		}
		strengthenButton.place(cardFrame.getPosX(), equipList.getBottom(), 40);
		strengthenButton.draw(g);
		priceLabel.place(strengthenButton.getRight() + 16, strengthenButton.getPosY(), 6);
		priceLabel.draw(g);
	}

	private class StrengthenButton extends MenuButton {
		public Image createIcon() {
			return loadImage("function_icon_strengthen.png", 5);
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			if (selected == null)
				Fonts.broadcastMessage("请先确定需强化的装备！", 2);
			else
				send(2, selected.getMp());
		}
	}

	/** One bag equipment: its icon and coloured name; tapping it selects it. */
	private class EquipRow extends ListItem {
		private CharacterStats item;
		private ImageLayer icon;
		private TextLabel nameLabel;

		public EquipRow(CharacterStats item) {
			this.item = item;
			icon = new ImageLayer(item.getFont());
			// The name text carries a "¤" colour prefix that ColorUtil builds from the item's
			// getSex and getStar values.
			nameLabel = new TextLabel(Fonts.fontSize18, "¤" + ColorUtil.getColorHex(item.getSex(), item.getStar()) + item.getText());
			// Rows are 224 wide to fit the 240-wide list, and as tall as the icon.
			setRect(posX, posY, 224, icon.getHeight(), alignment);
		}

		public void draw(Graphics g) {
			icon.place(getLeft(), getPosY(), 6);
			icon.draw(g);
			nameLabel.place(icon.getRight() + 8, getPosY(), 6);
			nameLabel.draw(g);
		}
	}

	private class EquipListLoader extends ItemListPacket {
		protected void getRight() {
			// Both bag lists, 0 and 1, are scanned.
			for (int list = 0; list < 2; list++) {
				Vector cards = onIndexChanged(list);
				for (int i = 0; i < cards.size(); i++) {
					CharacterStats card = (CharacterStats) cards.elementAt(i);
					int kind = card.getFireResist();
					// Example: an item with getSex 7 and fire-resist 19 gets a row; the same item
					// with 21 is skipped, and so is any other category.
					if (card.getSex() == 7 && (kind < 20 || kind > 23))
						equipList.addItem(new EquipRow(card));
				}
			}
		}
	}

	private class EnhanceRequests implements MessageHandler {
		public String prepare() {
			return String.valueOf(124);
		}

		public void handle(ByteArrayInputStream stream) {
			// The reply ends its request's wait; a strengthen's follow-up (select) shows its own.
			Fonts.hideWaitScreen();
			try {
				ExtendedDataInput input = new ExtendedDataInput(stream);
				byte subOp = input.readByte();
				byte status = input.readByte();
				// On sub-op 1 success the price comes first, then the before and after cards, read
				// one after the other from the same stream.
				if (status == 0 && subOp == 1) {
					priceLabel.setValue(input.readInt());
					// CardPanel reads its font from a static field while it is built, so the field
					// is set to size 18 for these two cards and set back to size 20 afterwards.
					CardPanel.font = Fonts.fontSize18;
					// Each card is 16 pixels smaller than the frame in both directions.
					beforeCard = new CardPanel(input, cardFrame.getWidth() - 16, cardFrame.getHeight() - 16);
					beforeCard.setHideBackground(true);
					afterCard = new CardPanel(input, cardFrame.getWidth() - 16, cardFrame.getHeight() - 16);
					afterCard.setHideBackground(true);
					CardPanel.font = Fonts.fontSize20;
				} else if (status == 0 && subOp == 2) {
					// After a successful strengthen the state is synced and the same item is
					// requested again, which shows the new price and the next level's cards.
					GameState.sync();
					select(selected);
				} else if (status == 1) {
					Fonts.broadcastMessage("道具不存在", 2);
				} else if (status == 2) {
					Fonts.broadcastMessage("只有装备可以强化", 2);
				} else if (status == 3) {
					Fonts.broadcastMessage("该物品不可强化", 2);
				} else if (status == 4) {
					GameMain.pushScreen(new RechargeScreen(1));
				} else if (status != 0) {
					Fonts.broadcastMessage("未知错误", 2);
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
