/*
 * Draws a titled grid of reward item cards, six per row, and opens an item info screen for a card
 * that is pressed and released on. The constructor builds one slot per item and sizes the panel
 * from the row count. draw lays the cells out every frame; press marks the first cell hit, and
 * release checks and resets every cell.
 */
package app.ui.menu;

import game.stats.BaseStats;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import game.ui.panel.ItemInfoScreen;
import protocol.command.BytePairCommand27;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.game4.GameMain;
import java.util.Vector;
import javax.graphics.Graphics;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class ItemGridPanel extends Sprite {
	private TextLabel title;
	private CharacterSlot[] cells;
	private ImageLayer divider;
	private final byte columns = 6;

	public ItemGridPanel(String type, Vector<BaseStats> item, int width) {
		title = new TextLabel(Fonts.fontSize18, " · " + type + "：");
		title.setAlignment(3);
		title.setColors(6710988, 16777215);
		cells = new CharacterSlot[item.size()];
		for (int i = 0; i < cells.length; ++i) {
			cells[i] = new CharacterSlot();
			ItemCard l = new ItemCard(item.elementAt(i));
			l.setBadgeVisible(false);
			cells[i].setCard(l);
		}
		divider = new ImageLayer(loadImage("line2.png", 5));
		// For more than six items, each row adds 80 px; otherwise a single 72 px row is used, even
		// for zero items. For example, 7 items make 2 rows, giving title + 168, while 6 items give
		// title + 80.
		int h = title.getHeight() + 8 + (cells.length > columns ? 
				((cells.length % columns == 0 ? (cells.length / columns) : (cells.length / columns + 1))
				* (64 + 16)) : (64 + 8));
		setRect(posX, posY, width, h, alignment);
	}
	
	private void purchase(BaseStats item) {
		GameMain.pushScreen(new ItemInfoScreen(new BytePairCommand27(item.getSex(), item.getHp())));
	}

	@Override
	public void press(int x, int y) {
		for (int i = 0; i < cells.length; ++i) {
			if (cells[i].isInside(x, y)) {
				cells[i].setPressed(true);
				break;
			}
		}
	}

	@Override
	public void draw(Graphics canvas) {
		title.place(getLeft(), getTop(), 20);
		title.draw(canvas);
		for (int i = 0; i < cells.length; ++i) {
			// Columns are 70 px apart and rows 80 px apart. For example, cell 7 lands in column 1,
			// row 1, at left + 78 and title bottom + 88.
			cells[i].place(getLeft() + 8 + (i % columns) * (64 + 6), title.getBottom() + 8 + (i / columns) * (64 + 16), 20);
			cells[i].draw(canvas);
		}
		divider.place(getPosX(), getBottom(), 3);
		divider.draw(canvas);
	}

	@Override
	public void release(int x, int y) {
		for (int i = 0; i < cells.length; ++i) {
			// Every selectable cell under the point opens its info screen, and every cell is
			// unpressed.
			if (cells[i].isSelectable() && cells[i].isInside(x, y)) {
				purchase(cells[i].getSelectedItem());
			}
			cells[i].setPressed(false);
		}
	}
	
}
