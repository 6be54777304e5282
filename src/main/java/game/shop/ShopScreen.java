/*
 * Opens a centered member-function panel whose grid draws button tiles six per row, and sends a
 * request packet when built. A press selects the first tile hit. A release on an enabled tile
 * closes the screen and then runs that tile's onClaim. BankButton is the only tile added.
 */
package game.shop;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import ui.panel.BattleSkillFrame;

import java.util.Vector;

public class ShopScreen extends Component {

	private class PagedList extends ItemPanel {
		private int pageCount;

		/**
		 * Width grows 144 px per page count plus 80, so one page gives 224 px. The grid then gets
		 * the panel's size less 80 px of width and 104 px of height.
		 */
		public PagedList(int count) {
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, count * 144 + 80, Graphics.HCENTER |
					Graphics.VCENTER);
			pageCount = count;

			addItem(new CloseButton());
			setLeftPanel(new TitleBar());
			setRightPanel(new ItemGrid(getWidth() - 80, getHeight() - 104));
		}

		private class CloseButton extends FrameButton {

			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				closeScreen();
			}
		}

		private class ItemGrid extends Sprite {

			public ItemGrid(int x, int y) {
				// 这里的 x,y是当前ItemGrid自身面板的宽和高
				setRect(posX, posY, x, y, alignment);
			}

			@Override
			public void press(int x, int y) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					BattleSkillFrame item = (BattleSkillFrame) items.elementAt(i);
					if (item.isInside(x, y)) {
						item.setSelected(true);
						break;
					}
				}
			}

			@Override
			public void draw(Graphics g) {
				for (int i = 0; i < items.size(); i++) {
					BattleSkillFrame item = (BattleSkillFrame) items.elementAt(i);
					// Tile i goes to column i % 6 and row i / 6, so index 7 lands 96 px right of
					// and 144 px below the grid's top-left corner.
					item.place(getLeft() + (i % 6) * cellWidth, getTop() + (i / 6) * cellHeight, Graphics.TOP |
							Graphics.LEFT);
					item.draw(g);
				}
			}

			@Override
			public void release(int x, int y) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					BattleSkillFrame item = (BattleSkillFrame) items.elementAt(i);

					// The screen is removed before the tile's action runs. Tiles before the hit
					// are deselected and the loop stops at the hit, so later tiles keep their
					// state.
					if (item.isEnabled() && item.isInside(x, y)) {
						closeScreen();
						item.onClaim();
						break;
					} else
						item.setSelected(false);
				}
			}
		}

		private class TitleBar extends Sprite {
			private TextLabel title;

			public TitleBar() {
				title = new TextLabel(Fonts.fontSize20, " ● 会员功能列表");
				title.setBaseColor(0xFFFFFF);

				setRect(posX, posY, title.getWidth(), title.getHeight(), alignment);
			}

			@Override
			public void draw(Graphics g) {
				title.place(getLeft(), getPosY(), Graphics.VCENTER | Graphics.LEFT);
				title.draw(g);
			}
		}
	}

	private final byte itemsPerRow = 6;
	private final int cellWidth = 96;
	private final int cellHeight = 144;

	private Vector items;
	private PagedList pages;

	public ShopScreen() {
		items = new Vector();
		addItems();

		// Rounds up: 1 tile gives 1 page, 6 tiles give 1, and 7 give 2.
		int pageCount = items.size() % itemsPerRow == 0 ? items.size() / itemsPerRow : items.size() / itemsPerRow +
				1;

		pages = new PagedList(pageCount);

		try {
			PacketBuilder produce = new PacketBuilder();

			ExtendedDataOutput outPut = produce.getWriter();

			// Writes a byte and a short and sends them with code -52. A failure is printed, and
			// construction still completes.
			outPut.writeByte(1);
			outPut.writeShort(22);

			produce.send((byte) -52);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addItems() {
		items.add(new BankButton());
	}

	private void closeScreen() {
		GameMain.removeScreen(this);
	}

	@Override
	public void press(int x, int y) {
		// Presses reach the panel only when they land inside it, while releases are always
		// forwarded.
		if (pages.isInside(x, y))
			pages.press(x, y);
	}

	@Override
	public void draw(Graphics g) {
		pages.draw(g);
	}

	@Override
	public void release(int x, int y) {
		pages.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		pages.onReleased(x, y);
	}
}
