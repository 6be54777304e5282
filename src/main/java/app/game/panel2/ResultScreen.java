/*
 * Builds the battle result screen from a framed panel, with a victory icon on the left, a header
 * holding rewards and items on the right, a countdown on top and an optional bonus-time line at
 * the bottom. The header field initializer creates settlement and itemPanel, and because field
 * initializers run before the constructor body, the setExp, setReputation and setGold calls find
 * them in place. The owner steps the timer with tick or setTimer and polls isFinished, isDone and
 * isSettled, while each draw also advances the item stack.
 */
package app.game.panel2;

import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;

import app.engine.GameCanvas;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import game.stats.BaseStats;

import javax.graphics.Graphics;
import javax.graphics.Image;

import java.util.Vector;

public class ResultScreen extends Sprite {

	private SettlementPanel settlement;

	private ItemPanel itemPanel;

	private app.ui.ItemPanel progressBar = new app.ui.ItemPanel(ImageLoader.acquireImage("rect13.png", 5), 500);

	private ImageLayer shengliIcon;

	private ResultHeader header = new ResultHeader();

	private CountdownPanel countdown = new CountdownPanel();

	private Image dragonImage;

	public ResultScreen() {
		this.shengliIcon = new ImageLayer(ImageLoader.acquireImage("r_shengli.png", 12));
		this.progressBar.setLeftPanel(this.shengliIcon);
		this.progressBar.setRightPanel(this.header);
		this.progressBar.setTopPanel(this.countdown);
		this.setExp(0);
		this.setReputation(0);
		this.setGold(0);
		this.dragonImage = loadImage("dragon.png", 18);
	}

	public void setExp(int exp) {
		this.settlement.setExp(exp);
	}

	@Override
	public void press(int eventX, int eventY) {
	}

	public void showBonusTime(long remainingMillis) {
		if (remainingMillis > 0L) {
			// Integer division drops partial minutes, for example 150000 ms / 1000 / 60 = 2
			// minutes. At zero or below, no bottom label is set.
			int minutes = (int) (remainingMillis / 1000L / 60L);
			TextLabel bonusLabel = new TextLabel(Fonts.fontSize18, "额外经验剩余时间：" + minutes + "分钟");
			bonusLabel.setBaseColor(16777215);
			this.progressBar.setBottomPanel(bonusLabel);
		}
	}

	public void addItems(Vector items) {
		if (items != null && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				BaseStats item = (BaseStats) items.elementAt(i);
				// Each item loads its font before it is wrapped; after the loop, the last row is
				// sealed even if it is partly filled. A null or empty vector adds nothing and
				// seals nothing.
				item.loadFont();
				this.itemPanel.addCard(item);
			}

			this.itemPanel.closeStack();
		}
	}

	@Override
	public void draw(Graphics graphics) {
		// The dragon is anchored to the frame's bounds as they stand before the place call on the
		// next line.
		graphics.drawImageAligned(this.dragonImage, this.progressBar.getRight(), this.progressBar.getTop() - 20, 24);
		// Centres the frame on the screen; >> 1 halves the width and height.
		progressBar.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		progressBar.draw(graphics);
		this.advanceItems();
	}

	public void setCountdownFinished(boolean finished) {
		this.countdown.setFinished(finished);
	}

	public void setReputation(int reputation) {
		this.settlement.setReputation(reputation);
	}

	@Override
	public void release(int eventX, int eventY) {
	}

	public void reveal(boolean reveal) {
		this.settlement.reveal(true);
	}

	public void setGold(int gold) {
		this.settlement.setGold(gold);
	}

	@Override
	public void onReleased(int eventX, int eventY) {
	}

	public void tick() {
		this.countdown.tick();
	}

	@Override
	public void onDetach() {
		this.progressBar.dispose();
	}

	public int getSeconds() {
		return this.countdown.getSeconds();
	}

	public void setTimer(int seconds) {
		this.countdown.setSeconds(seconds);
	}

	public boolean isFinished() {
		return this.countdown.isFinished();
	}

	public boolean isDone() {
		return this.countdown.isDone();
	}

	public boolean isSettled() {
		return this.settlement.isAllRevealed();
	}

	public void advanceItems() {
		this.itemPanel.advance();
	}

	private class ResultHeader extends Sprite {
		public ResultHeader() {
			settlement = new SettlementPanel(0, 0, 20);
			ResultScreen.this.itemPanel = new ItemPanel(0, 0, 20);
			// The header is as tall as the reward panel plus the item panel, which ItemPanel fixes
			// at 150.
			int height = ResultScreen.this.settlement.getHeight() + ResultScreen.this.itemPanel.getHeight();
			this.setRect(posX, posY, 500, height, 20);
		}

		@Override
		public void draw(Graphics graphics) {
			settlement.place(getLeft(), getTop(), 20);
			settlement.draw(graphics);
			itemPanel.place(getLeft(), getTop() + settlement.getHeight() + 10, 20);
			itemPanel.draw(graphics);
		}

		@Override
		public void onDetach() {
			settlement.dispose();
			itemPanel.dispose();
		}
	}
}
