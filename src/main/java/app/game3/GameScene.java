/*
 * Draws a one-row status bar holding a counter box, the word-change value, money, prestige and, in
 * stage 1, points, and toggles it with a ProgressScreen side panel. press records which half of
 * the bar was touched and release acts on it: the left half opens a MainScene, the right half
 * switches to the side panel, and a tap on the side panel switches back. Setter methods push
 * values into the labels, and updateLayout re-derives the bar width from the label widths, which
 * change with their values and with the stage. The spawn*Bonus methods create rising "+n" popups
 * that drawMain moves one step per frame and disposes once their fade ends.
 */
package app.game3;

import app.audio.SoundEffects;
import app.digits.NumberLabelC;
import app.game4.GameMain;
import app.level.Level3Badge;
import app.ui3.ListItem;
import app.shop.tournament.MainScene;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;

public class GameScene extends ListItem {

	private FlyingPlus pointBonus;
	private FlyingPlus moneyBonus;
	private FlyingPlus prestigeBonus;
	private boolean leftTouched;
	private boolean rightTouched;
	private byte stage;
	/**
	 * A popup starts fading once its offset goes past this value, and it rises by bonusStep each
	 * frame; drawMain shows the frame count.
	 */
	private byte bonusLimit = 10;
	private byte bonusStep = 1;
	/**
	 * True shows the bar and false shows the side panel; press, release, draw, getWidth and
	 * isInside all branch on it.
	 */
	private boolean normalMode = true;
	private GameScreen context;
	private TitlePanel counterBox;
	private WordChangeLabel wordLabel; // 词变数字
	private ImageLayer wordIcon;
	private PointLabel pointLabel;
	private MoneyLabel moneyLabel;
	private PrestigeLabel prestigeLabel;
	private ProgressPanel progressBar;
	private ProgressScreen sideScene;

	public GameScene(GameScreen context) {
		this.context = context;
		counterBox = new TitlePanel();
		wordLabel = new WordChangeLabel();
		wordIcon = new ImageLayer(loadImage("wordlei.png", 9));
		pointLabel = new PointLabel();
		moneyLabel = new MoneyLabel();
		prestigeLabel = new PrestigeLabel();
		int n = computeWidth();
		progressBar = new ProgressPanel(n - 5);
		setRect(posX, posY, n, progressBar.getHeight(), alignment);
		sideScene = new ProgressScreen();
	}

	/**
	 * Stage 0 leaves out the point label, and 15 is extra padding. The constructor and
	 * updateLayout make the progress bar 5 narrower than this sum.
	 */
	private int computeWidth() {
		return stage == 0
				? counterBox.getWidth() + wordLabel.getWidth()
						+ moneyLabel.getWidth()
						+ prestigeLabel.getWidth() + 15
				: counterBox.getWidth() + wordLabel.getWidth()
						+ pointLabel.getWidth() + moneyLabel.getWidth()
						+ prestigeLabel.getWidth() + 15;
	}

	@Override
	public void press(int x, int y) {
		if (normalMode) {
			if (isInside(x, y)) {
				// The word icon's left edge splits the bar into the two tap zones that release
				// acts on.
				if (x < wordIcon.getLeft()) {
					leftTouched = true;
				} else {
					rightTouched = true;
				}
				setPressed(true);
			}
		} else {
			if (sideScene.isInside(x, y)) {
				sideScene.setPressed(true);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		if (normalMode) {
			drawMain(g);
		} else {
			// Any popups are discarded while the side panel shows, so none pick up again when the
			// bar returns.
			drawSide(g);
			if (pointBonus != null) {
				pointBonus.dispose();
				pointBonus = null;
			}
			if (moneyBonus != null) {
				moneyBonus.dispose();
				moneyBonus = null;
			}
			if (prestigeBonus != null) {
				prestigeBonus.dispose();
				prestigeBonus = null;
			}
		}
	}

	@Override
	public void release(int x, int y) {
		if (normalMode) {
			if (leftTouched && isInside(x, y)) {
				// Level 1 opens MainScene(3); any other level opens MainScene(2).
				if (context.level == 1) {
					GameMain.pushScreen(new MainScene(3));
				} else {
					GameMain.pushScreen(new MainScene(2));
				}
			} else if (rightTouched && isInside(x, y)) {
				normalMode = !normalMode;
				SoundEffects.playSound((byte) 4, 1);
			}
		} else {
			// Switching back needs getNormalImage() to be true on the side panel as well as a
			// release inside it.
			if (sideScene.getNormalImage() && sideScene.isInside(x, y)) {
				normalMode = !normalMode;
				SoundEffects.playSound((byte) 4, 1);
			}
		}
		// Touch state is cleared on every release, whether or not anything fired.
		setPressed(false);
		sideScene.setPressed(false);
		leftTouched = false;
		rightTouched = false;
	}

	public void drawSide(Graphics g) {
		sideScene.place(getLeft(), getTop(), 20);
		sideScene.draw(g);
	}

	@Override
	public int getWidth() {
		// Width and hit testing follow whichever view is showing, so layout and touches match what
		// draw paints.
		return normalMode ? super.getWidth() : sideScene.getWidth();
	}

	public void drawMain(Graphics g) {
		// The progress bar moves one pixel right and one down when getNormalImage() is true, so
		// its position changes with that state.
		if (getNormalImage()) {
			progressBar.place(getLeft() + 24, getPosY() + 1, 6);
		} else {
			progressBar.place(getLeft() + 23, getPosY(), 6);
		}
		// The counter box sits 8 above the bar. It is drawn here and again after the bar, so the
		// second draw paints over the bar.
		counterBox.place(getLeft(), progressBar.getPosY() - 8, 6);
		counterBox.draw(g);
		wordLabel.place(getLeft() + counterBox.getWidth() + 13,
				progressBar.getPosY(), 6);
		if (stage == 0) {
			moneyLabel.place(wordLabel.getRight(),
					progressBar.getPosY() + 2, 6);
			prestigeLabel.place(moneyLabel.getRight(),
					progressBar.getPosY() + 2, 6);
		} else if (stage == 1) {
			moneyLabel.place(wordLabel.getRight(),
					progressBar.getPosY() + 2, 6);
			prestigeLabel.place(moneyLabel.getRight(),
					progressBar.getPosY() + 2, 6);
			// In stage 1 the point label goes rightmost, after prestige, which matches the extra
			// width computeWidth adds for that stage.
			pointLabel.place(prestigeLabel.getRight(),
					progressBar.getPosY() + 2, 6);
		}
		// The word icon hangs 13 to the right of the money label's left edge, and press uses its
		// left edge as the tap split.
		wordIcon.place(moneyLabel.getLeft() + 13, progressBar.getTop() + 2, 3);
		progressBar.draw(g);
		counterBox.draw(g);
		wordLabel.draw(g);
		if (stage == 0) {
			moneyLabel.draw(g);
			prestigeLabel.draw(g);
		} else {
			pointLabel.draw(g);
			moneyLabel.draw(g);
			prestigeLabel.draw(g);
		}
		wordIcon.draw(g);

		// Each popup is anchored 5 left of its label's text right edge and rises one step per
		// frame. With bonusLimit 10 and bonusStep 1, fading is set after the twelfth frame (offset
		// 11), the next nine draws fade it out, and it is disposed after the 21st frame. The point
		// popup only advances while the stage is 1.
		if (stage == 1 && pointBonus != null) {
			pointBonus.place(pointLabel.getValue() - 5, pointLabel.getTop(), 6);
			pointBonus.draw(g);
			if (pointBonus.getOffsetY() > bonusLimit) {
				pointBonus.setFading(true);
			}
			pointBonus.setOffsetY(pointBonus.getOffsetY() + bonusStep);
			if (pointBonus.isFinished()) {
				pointBonus.dispose();
				pointBonus = null;
			}
		}
		if (moneyBonus != null) {
			moneyBonus.place(moneyLabel.getValue() - 5, moneyLabel.getTop(), 6);
			moneyBonus.draw(g);
			if (moneyBonus.getOffsetY() > bonusLimit) {
				moneyBonus.setFading(true);
			}
			moneyBonus.setOffsetY(moneyBonus.getOffsetY() + bonusStep);
			if (moneyBonus.isFinished()) {
				moneyBonus.dispose();
				moneyBonus = null;
			}
		}
		if (prestigeBonus != null) {
			prestigeBonus.place(prestigeLabel.getValue() - 5, prestigeLabel.getTop(), 6);
			prestigeBonus.draw(g);
			if (prestigeBonus.getOffsetY() > bonusLimit) {
				prestigeBonus.setFading(true);
			}
			prestigeBonus.setOffsetY(prestigeBonus.getOffsetY() + bonusStep);
			if (prestigeBonus.isFinished()) {
				prestigeBonus.dispose();
				prestigeBonus = null;
			}
		}
	}

	@Override
	public boolean isInside(int x, int y) {
		return normalMode ? super.isInside(x, y) : sideScene.isInside(x, y);
	}

	public void updateLayout() {
		// In side mode getWidth gives the side panel's width, so at that time the comparison is
		// made against that width.
		if (computeWidth() != getWidth()) {
			int n = computeWidth();
			progressBar.setWidth(n - 5);
			setRect(posX, posY, n, progressBar.getHeight(), alignment);
		}
	}

	public void setStage(int value) {
		stage = (byte) value;
	}

	public void spawnPointBonus(int amount) {
		// Popups are created only in bar mode and only one of each kind at a time; an amount that
		// arrives while one is still rising is dropped.
		if (normalMode) {
			if (pointBonus == null) {
				pointBonus = new FlyingPlus(amount);
			}
		}
	}

	public void spawnMoneyBonus(int amount) {
		if (normalMode) {
			if (moneyBonus == null) {
				moneyBonus = new FlyingPlus(amount);
			}
		}
	}

	public void spawnPrestigeBonus(int amount) {
		if (normalMode) {
			if (prestigeBonus == null) {
				prestigeBonus = new FlyingPlus(amount);
			}
		}
	}

	public void setWordValue(int n) {
		wordLabel.setValue(n);
		// The word value also drives the side panel's progress.
		sideScene.setProgress(n);
	}

	public void setPointValue(int n) {
		pointLabel.setValue(n);
	}

	public void setMoneyValue(int n) {
		moneyLabel.setValue(n);
	}

	public void setPrestigeValue(int n) {
		prestigeLabel.setValue(n);
	}

	/**
	 * Shows an icon with a number to its right, 10 wider than both together. getValue returns the
	 * text's right edge, which serves as the popup's x anchor, not the number itself.
	 */
	private class PointLabel extends Sprite {

		private ImageLayer icon = new ImageLayer(loadImage("icon_point.png", 6));
		private NumberLabelC pointText = new NumberLabelC("0");

		public PointLabel() {
			setRect(posX, posY, icon.getWidth() + pointText.getWidth() + 10,
					icon.getHeight(), 6);
		}

		@Override
		public void draw(Graphics g) {
			icon.place(getLeft(), getPosY(), 6);
			pointText.place(icon.getRight() + 6, icon.getPosY(), 6);
			icon.draw(g);
			pointText.draw(g);
		}

		public int getValue() {
			return pointText.getRight();
		}

		public void setValue(int n) {
			pointText.setText(String.valueOf(n));
			// Resizes only when the text width changed, for example when the value goes from 9 to
			// 10.
			if (icon.getWidth() + pointText.getWidth() + 10 != getWidth()) {
				setRect(posX, posY,
						icon.getWidth() + pointText.getWidth() + 10,
						icon.getHeight(), 6);
			}
		}
	}

	/**
	 * Shows a badge number followed by the word-change icon, with 30 of padding.
	 */
	private class WordChangeLabel extends Sprite {

		private Level3Badge changeText;
		private ImageLayer changeIcon;

		public WordChangeLabel() {
			changeText = new Level3Badge();
			changeText.setText(String.valueOf(1));
			changeIcon = new ImageLayer(loadImage("wordchang.png", 9));
			setRect(posX, posY,
					changeText.getWidth() + changeIcon.getWidth() + 30,
					changeIcon.getHeight(), 6);
		}

		@Override
		public void draw(Graphics g) {
			changeText.place(getLeft(), getPosY(), 6);
			changeIcon.place(changeText.getRight() + 2, changeText.getPosY(), 6);
			changeText.draw(g);
			changeIcon.draw(g);
		}

		public void setValue(int n) {
			changeText.setText(String.valueOf(n));
			if (changeText.getWidth() + changeIcon.getWidth() + 30 != getWidth()) {
				setRect(posX, posY,
						changeText.getWidth() + changeIcon.getWidth() + 30,
						changeIcon.getHeight(), 6);
			}
		}
	}

	private class MoneyLabel extends Sprite {

		private ImageLayer moneyIcon = new ImageLayer(
				loadImage("icon_money.png", 6));
		private NumberLabelC moneyText = new NumberLabelC("0");
		private ImageLayer divider = new ImageLayer(loadImage("fenline.png", 9));

		public MoneyLabel() {
			setRect(posX, posY,
					moneyIcon.getWidth() + moneyText.getWidth() + 30,
					moneyIcon.getHeight(), 20);
		}

		@Override
		public void draw(Graphics g) {
			moneyIcon.place(getLeft(), getPosY(), 6);
			moneyText.place(moneyIcon.getRight() + 6, moneyIcon.getPosY(), 6);
			moneyIcon.draw(g);
			moneyText.draw(g);
			// Centres the divider in the gap after the text; minus binds tighter than the shift,
			// so a text right edge of 100 and a label right edge of 130 give 100 + 15 = 115.
			divider.place(moneyText.getRight() + (getRight() - moneyText.getRight() >> 1),
					getPosY() - 2, 6);
			divider.draw(g);
		}

		public int getValue() {
			return moneyText.getRight();
		}

		public void setValue(int n) {
			moneyText.setText(String.valueOf(n));
			if (moneyIcon.getWidth() + moneyText.getWidth() + 30 != getWidth()) {
				setRect(posX, posY,
						moneyIcon.getWidth() + moneyText.getWidth() + 30,
						moneyIcon.getHeight(), 6);
			}
		}
	}

	private class PrestigeLabel extends Sprite {

		private ImageLayer prestigeIcon = new ImageLayer(
				loadImage("prestige.png", 9));
		private NumberLabelC prestigeText = new NumberLabelC("0");
		private ImageLayer divider = new ImageLayer(loadImage("fenline.png", 9));

		public PrestigeLabel() {
			setRect(posX, posY,
					prestigeIcon.getWidth() + prestigeText.getWidth() + 30,
					prestigeIcon.getHeight(), 6);
		}

		@Override
		public void draw(Graphics g) {
			prestigeIcon.place(getLeft(), getPosY(), 6);
			prestigeText.place(prestigeIcon.getRight() + 6, prestigeIcon.getPosY(), 6);
			prestigeIcon.draw(g);
			prestigeText.draw(g);
			// Only stage 1 has a label after prestige, so the divider shows only then, and
			// setValue likewise pads by 30 in stage 1 but by 10 in stage 0.
			if (stage == 1) {
				divider.place(prestigeText.getRight() + (getRight() - prestigeText.getRight() >> 1), getPosY() - 2, 6);
				divider.draw(g);
			}
		}

		public int getValue() {
			return prestigeText.getRight();
		}

		public void setValue(int n) {
			prestigeText.setText(String.valueOf(n));
			if (stage == 0) {
				if (prestigeIcon.getWidth() + prestigeText.getWidth() + 10 != getWidth()) {
					setRect(posX, posY,
							prestigeIcon.getWidth() + prestigeText.getWidth() + 10,
							prestigeIcon.getHeight(), 6);
				}
			} else if (stage == 1) {
				if (prestigeIcon.getWidth() + prestigeText.getWidth() + 30 != getWidth()) {
					setRect(posX, posY,
							prestigeIcon.getWidth() + prestigeText.getWidth() + 30,
							prestigeIcon.getHeight(), 6);
				}
			}
		}
	}
}
