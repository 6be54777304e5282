/*
 * Item section of the result screen: an icon above a CardStack of 100-pixel-wide slots. Each
 * BaseStats is wrapped in a ShopCell and stacked, touch events and advance are passed through to
 * the stack, and closeStack seals the last row so that a partly filled row is laid out.
 */
package app.game.panel2;

import app.game.panel.widget.CardStack;
import app.game.panel.widget.ShopCell;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import game.stats.BaseStats;

import javax.graphics.Graphics;

/**
 * 战斗结算界面里的道具面板
 *
 */
public class ItemPanel extends Sprite {
	private ImageLayer itemIcon = new ImageLayer(loadImage("r_daoju.png", 12));
	private app.game.panel.widget.CardStack stack;

	public ItemPanel(int posX, int posY, int alignment) {
		this.stack = new CardStack(100, posX + 50, posY + itemIcon.getHeight() + 10, 20);
		setRect(posX, posY, 600, 150, alignment);// 硬设编码了600*150矩形绘制区
	}

	@Override
	public void press(int eventX, int eventY) {
		this.stack.press(eventX, eventY);
	}

	public void addCard(BaseStats card) {
		ShopCell cell = new ShopCell(getRight(), getPosY(), 6);
		cell.addCard(card);
		this.stack.addCard(cell);
	}

	@Override
	public void draw(Graphics graphics) {
		this.itemIcon.place(getLeft(), getTop(), 20);
		this.itemIcon.draw(graphics);
		// Uses the same offsets as the constructor, so the stack follows the panel whenever the
		// panel is re-placed.
		this.stack.place(getLeft() + 50, getTop() + this.itemIcon.getHeight() + 10, 20);
		this.stack.draw(graphics);
	}

	@Override
	public void release(int eventX, int eventY) {
		this.stack.release(eventX, eventY);
	}

	@Override
	public void onReleased(int eventX, int eventY) {
		this.stack.onReleased(eventX, eventY);
	}

	public void advance() {
		this.stack.advance();
	}

	public void closeStack() {
		this.stack.seal();
	}
}
