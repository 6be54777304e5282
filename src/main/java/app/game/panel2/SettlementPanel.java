/*
 * Shows reward rows under a title; each drawn row counts its displayed number up by one per frame
 * until it reaches the value that was set. reveal jumps every row straight to its value, and
 * isAllRevealed reports whether every row has caught up. For VIP players, setExp also builds a
 * bonus label worth 5% of the experience.
 */
package app.game.panel2;

import app.digits.SymbolDigits;

import app.map.BattleScene;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 战斗结算界面中的结算面板
 *
 */
public class SettlementPanel extends Sprite {
	private ImageLayer titleIcon;

	private RewardRow[] rows;

	private BonusLabel bonus;

	public SettlementPanel(int x, int y, int alignment) {
		this.titleIcon = new ImageLayer(app.battle6.ImageLoader.acquireImage("r_jiesuan.png", 12));
		this.rows = new RewardRow[3];
		this.rows[0] = new RewardRow("r_exp.png");
		this.rows[1] = new RewardRow("r_jinbi.png");
		this.rows[2] = new RewardRow("r_shengwang.png");
		// Each RewardRow is 40 high, so the height comes to title + 10 + 120.
		int height = this.titleIcon.getHeight() + 10 + this.rows[0].getHeight() + this.rows[1].getHeight()
				+ this.rows[2].getHeight();
		setRect(x, y, this.rows[0].getWidth(), height, alignment);
	}

	public void setExp(int exp) {
		this.rows[0].setValue(exp);
		if (BattleScene.player.isVip()) {
			// Integer arithmetic: exp 250 gives 250 * 5 / 100 = 12.
			this.bonus = new BonusLabel(exp * 5 / 100);
		}

	}

	@Override
	public void draw(Graphics graphics) {
		this.titleIcon.place(getLeft(), getTop(), 20);
		this.rows[0].place(getLeft(), this.titleIcon.getBottom() + 10, 20);
		// The reputation row sits directly below the experience row.
		this.rows[2].place(getLeft(), rows[0].getBottom(), 20);
		if (this.bonus != null) {
			this.bonus.place(this.rows[0].valueText.getRight() + 16, this.rows[0].valueText.getPosY(), 6);
			this.bonus.draw(graphics);
		}

		this.titleIcon.draw(graphics);
		rows[0].draw(graphics);
		rows[2].draw(graphics);
	}

	public void reveal(boolean reveal) {
		for (int i = 0; i < this.rows.length; i++) {
			this.rows[i].setRevealed(reveal);
		}

	}

	public void setGold(int gold) {
		this.rows[1].setValue(gold);
	}

	public void setReputation(int reputation) {
		this.rows[2].setValue(reputation);
	}

	public boolean isAllRevealed() {
		boolean allRevealed = false;
		for (int i = 0; i < this.rows.length; i++) {
			// Returns false at the first row whose shown value has not yet reached its target.
			if (!this.rows[i].isComplete())
				return allRevealed;
		}

		allRevealed = true;
		return allRevealed;
	}

	private class RewardRow extends Sprite {
		public SymbolDigits valueText;

		private int value;

		private int shown;

		private Image icon;

		private ImageLayer divider;

		public RewardRow(String path) {
			this.icon = app.battle6.ImageLoader.acquireImage(path, 12);
			this.divider = new ImageLayer(app.battle6.ImageLoader.acquireImage("r_midline.png", 12));
			// Displays 0 until counting or reveal updates it.
			this.valueText = new SymbolDigits(String.valueOf(0));
			setRect(0, 0, this.divider.getWidth(), 40, 20);
		}

		public void setValue(int value) {
			// Negative values become 0 so the count-up, which starts at 0 and only increases, can
			// still finish.
			this.value = value < 0 ? 0 : value;
		}

		@Override
		public void draw(Graphics graphics) {
			this.divider.place(SettlementPanel.this.getLeft(), getBottom(), 36);
			this.divider.draw(graphics);
			graphics.drawImageAligned(this.icon, SettlementPanel.this.getLeft() + 50, getBottom() - 7, 36);
			this.valueText.place(getLeft() + 255, getBottom() - 7, 40);
			this.valueText.draw(graphics);
			// Example: with value 3, successive frames show 1, 2, 3, and isComplete becomes true
			// once shown equals 3.
			if (this.shown < this.value) {
				this.shown++;
				this.valueText.setText(String.valueOf(this.shown));
			}

		}

		public void setRevealed(boolean reveal) {
			if (reveal) {
				this.shown = this.value;
				this.valueText.setText(String.valueOf(this.shown));
			}

		}

		public boolean isComplete() {
			return this.shown == this.value;
		}
	}

	private class BonusLabel extends Sprite {
		private ImageLayer openParen;
		private ImageLayer closeParen;
		private ImageLayer vipWord;
		private SymbolDigits amountText;

		public BonusLabel(int amount) {
			this.openParen = new ImageLayer(app.battle6.ImageLoader.acquireImage("number_o_(.png", 8));
			this.closeParen = new ImageLayer(app.battle6.ImageLoader.acquireImage("number_o_).png", 8));
			this.vipWord = new ImageLayer(app.battle6.ImageLoader.acquireImage("word_vip.png", 12));
			this.amountText = new SymbolDigits("+" + amount);
			// Sums the four parts plus 8 pixels of spacing.
			int width = openParen.getWidth() + closeParen.getWidth() + vipWord.getWidth() + amountText.getWidth() + 8;
			setRect(posX, posY, width, amountText.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics graphics) {
			// The parentheses anchor at the two ends, the VIP word follows the opening one, and
			// the amount sits just before the closing one.
			this.openParen.place(getLeft(), getPosY(), 6);
			this.openParen.draw(graphics);
			this.closeParen.place(getRight(), getPosY(), 10);
			this.closeParen.draw(graphics);
			this.vipWord.place(this.openParen.getRight(), getPosY(), 6);
			this.vipWord.draw(graphics);
			this.amountText.place(this.closeParen.getLeft(), getPosY(), 10);
			this.amountText.draw(graphics);
		}
	}
}
