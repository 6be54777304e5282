/*
 * Shows a level-up summary for each record read from an input stream, one at a time. enqueue
 * parses a record into AttrData, which also writes the new level and maxima into the player at
 * once, and then either opens a view for it or queues it in pending. Each view slides in from the
 * right, counts up the total stat gain, then adds a close and a talent button. Close calls
 * showNext, which opens the next queued record or, when none remain, removes the panel. enqueue
 * and showNext are synchronized, so the check of current and the queue update happen together.
 */
package game.ui.panel2;

import app.ImageFilter;
import app.audio.SoundEffects;
import app.career.ui.RunePanel;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TaskRunner;
import app.game4.GameMain;
import app.map.BattleScene;
import app.notice.FeatureUnlock;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import io.data.ExtendedDataInput;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class AttrUpPanel extends Component {
	private AttrUpView current;
	/**
	 * Records waiting behind the one shown, oldest first; showNext takes firstElement.
	 */
	private Vector pending;

	public AttrUpPanel() {
		pending = new Vector();
	}

	/**
	 * Disposes the shown view before choosing the next, so the old window is released before a new
	 * view replaces it.
	 */
	private synchronized void showNext() {
		if (current != null) {
			current.dispose();
		}
		current = null;
		AttrData nextData;
		if (!pending.isEmpty()) {
			SoundEffects.playSound((byte) 12, 1);
			nextData = (AttrData) pending.firstElement();
			current = new AttrUpView(nextData, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			pending.remove(nextData);
			// Views opened here call unlockFeature with the record's starting level; the first
			// view, opened by enqueue, does not.
			FeatureUnlock.unlockFeature(nextData.fromLevel);
		} else {
			// With nothing left, the panel removes itself and clears TaskRunner.current. It calls
			// unlockFeature with the player's level only when getState() returns 0.
			GameMain.removeScreen(this);
			TaskRunner.current = null;
			if (BattleScene.player.getState() == 0)
				FeatureUnlock.unlockFeature(BattleScene.player.level);
		}
	}

	@Override
	public void onRemoved() {
		// Drops queued records so none outlive the panel.
		pending.removeAllElements();
		TaskRunner.current = null;
	}

	@Override
	public void press(int x, int y) {
		if (current != null) {
			current.press(x, y);
		}
	}

	public synchronized void enqueue(ExtendedDataInput dataInput) {
		// The first record is shown at once, centered on the screen; later ones wait until the
		// close button calls showNext.
		if (current == null) {
			SoundEffects.playSound((byte) 12, 1);
			current = new AttrUpView(new AttrData(dataInput),
					GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			pending.addElement(new AttrData(dataInput));
		}
	}

	@Override
	public void draw(Graphics g) {
		if (current != null) {
			current.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (current != null) {
			current.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (current != null) {
			current.onReleased(x, y);
		}
	}

	/**
	 * Goes through three stages: sliding in (ready false, input ignored), counting (ready true,
	 * started false; the first press skips the count), then buttons shown (started true, presses
	 * go to the window).
	 */
	private class AttrUpView extends Sprite {
		private ItemPanel window;
		private int originX;
		private int originY;
		private boolean ready;
		private boolean started;
		private LevelRow statsView;
		private NumberCounter counter;

		public AttrUpView(AttrData data, int x, int y, int anchor) {
			originX = x;
			originY = y;
			// Starts one screen width to the right of its target so draw can slide it in.
			window = new ItemPanel(originX + GameCanvas.screenWidth, originY,
					368, anchor);
			statsView = new LevelRow();
			counter = new NumberCounter();
			window.addItem(new ImageLayer(
					loadImage("word_levelup_title.png", 7)));
			window.setLeftPanel(statsView);
			window.setTopPanel(counter);
			counter.startAnimating();
			// Sizes the view before fillStats, because each StatRow takes its width from this
			// view; filling first would give the rows the width held before setRect.
			setRect(x, y, window.getWidth(), window.getHeight(), anchor);
			fillStats(data);
		}

		private void fillStats(AttrData data) {
			statsView.setLevels(data.fromLevel, data.toLevel);
			// Rows are added only for stats that changed, in the order max HP, max MP, strength,
			// constitution, spirit, wisdom, agility, luck.
			if (data.oldMaxHp != data.newMaxHp) {
				statsView
						.addRow(new StatRow("体力",
								data.oldMaxHp, data.newMaxHp));
			}

			if (data.oldMaxMp != data.newMaxMp) {
				statsView
						.addRow(new StatRow("魔力",
								data.oldMaxMp, data.newMaxMp));
			}

			if (data.oldStrength != data.newStrength) {
				statsView
						.addRow(new StatRow("力量",
								data.oldStrength, data.newStrength));
			}

			if (data.oldConstitution != data.newConstitution) {
				statsView
						.addRow(new StatRow("体质",
								data.oldConstitution, data.newConstitution));
			}

			if (data.oldSpirit != data.newSpirit) {
				statsView
						.addRow(new StatRow("精神",
								data.oldSpirit, data.newSpirit));
			}

			if (data.oldWisdom != data.newWisdom) {
				statsView
						.addRow(new StatRow("睿智",
								data.oldWisdom, data.newWisdom));
			}

			if (data.oldAgility != data.newAgility) {
				statsView
						.addRow(new StatRow("敏捷",
								data.oldAgility, data.newAgility));
			}

			if (data.oldLuck != data.newLuck) {
				statsView
						.addRow(new StatRow("幸运",
								data.oldLuck, data.newLuck));
			}

			// Sum of all eight deltas, drops included. For example, max HP 100→120 and strength
			// 10→12 with the rest unchanged gives 20 + 2 = 22.
			int total = 0 + (data.newMaxHp - data.oldMaxHp)
					+ (data.newMaxMp - data.oldMaxMp)
					+ (data.newStrength - data.oldStrength)
					+ (data.newConstitution - data.oldConstitution)
					+ (data.newSpirit - data.oldSpirit)
					+ (data.newWisdom - data.oldWisdom)
					+ (data.newAgility - data.oldAgility)
					+ (data.newLuck - data.oldLuck);
			counter.setValue(total);
		}

		private void addButtons() {
			// Guard so that calls from both press and draw add the two buttons only once.
			if (!started) {
				started = true;
				window.addItem(new CloseButton());
				window.addItem(new TalentButton());
			}
		}

		@Override
		public void press(int x, int y) {
			// Presses while sliding in are dropped; the first press after that jumps the counter
			// to its final value and shows the buttons.
			if (ready) {
				if (!started) {
					counter.finish();
					addButtons();
				} else {
					window.press(x, y);
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			if (!ready) {
				// Moves the window toward originX each frame; ready is set only when it lands
				// exactly on originX.
				window.place(Interpolator.approachShift(originX, window.getPosX(), 1),
						window.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
				if (window.getPosX() == originX) {
					ready = true;
				}
			}
			window.draw(g);
			// Adds the buttons without a press once the counter finishes.
			if (!started && counter.isFinished()) {
				addButtons();
			}
		}

		@Override
		public void release(int x, int y) {
			if (ready) {
				window.release(x, y);
			}
		}

		@Override
		public void onReleased(int x, int y) {
			if (ready) {
				window.onReleased(x, y);
			}
		}

		@Override
		protected void onDetach() {
			if (window != null) {
				window.dispose();
			}
		}

		/**
		 * Counts up to value one decimal digit at a time, lowest digit first, one step per draw
		 * while animating.
		 */
		private class NumberCounter extends Sprite {
			private NumberLabelC valueText;
			private boolean animating;
			private boolean finished;
			private int shown;
			private byte digitPower;
			private Image icon;
			private int value;
			private char[] digits;

			public NumberCounter() {
				setRect(posX, posY, 240, 28, alignment);
				icon = loadImage("word_combatup.png", 7);
				valueText = new NumberLabelC("0");
			}

			/**
			 * For value 23 (digits "23", length 2): at digitPower 0 the target is 23 % 10 = 3, so
			 * shown goes 1, 2, 3. Then digitPower becomes 1 and the target is 23 % 100 = 23, so
			 * shown goes 13, 23. Then digitPower equals length - 1 and finished is set. For a
			 * negative value the first comparison already fails, so the counter finishes showing
			 * 0.
			 */
			private void advanceDigit() {
				if (!finished) {
					if (shown < value % Math.pow(10.0D,
							(digitPower + 1))) {
						shown = (int) (shown + Math.pow(10.0D, digitPower));
					} else if (digitPower < digits.length - 1) {
						++digitPower;
					} else {
						finished = true;
					}
				}
			}

			public void setValue(int newValue) {
				value = newValue;
				// digits is used only for its length, which bounds how far digitPower climbs; a
				// minus sign counts as one character.
				digits = String.valueOf(value).toCharArray();
			}

			@Override
			public void draw(Graphics g) {
				// The icon sits on the left and the number is right-aligned, so a longer number
				// grows leftward.
				g.drawImageAligned(icon, getLeft(), getPosY(), Graphics.VCENTER | Graphics.LEFT);
				if (animating) {
					advanceDigit();
					valueText.setText(String.valueOf(shown));
				}
				valueText.place(getRight(), getPosY(), Graphics.VCENTER | Graphics.RIGHT);
				valueText.draw(g);
			}

			/**
			 * Also sets animating, so the next draw replaces the text with the final value.
			 */
			public void finish() {
				animating = true;
				finished = true;
				shown = value;
			}

			public void startAnimating() {
				animating = true;
			}

			public boolean isFinished() {
				return finished;
			}
		}

		private class LevelRow extends Sprite {
			private ListSprite bar;
			private TextLabel label;
			private int fromLevel;
			private int toLevel;
			private Image arrowImage;
			private Font font;
			private Image icon;

			/**
			 * Full window width and 240 px tall; the list of stat rows fills the lower 200 px,
			 * leaving 40 px above for the level line.
			 */
			public LevelRow() {
				setRect(this.posX, this.posY, window.getWidth(), 240,
						this.alignment);
				bar = new ListSprite(getWidth(), this.getHeight() - 40);
				font = Fonts.fontSize24;
				arrowImage = loadImage("arrow.png", 5);
				label = new TextLabel(font, "等级");
				label.setBaseColor(16777215);
				// Builds a window-wide, 32 px black strip once and passes it through
				// ImageFilter.adjustColor; draw stamps the result behind the list.
				Image strip = Image.createEmpty(window.getWidth(), 32);
				Graphics stripGraphics = strip.getGraphics();
				stripGraphics.setRgb(0);
				stripGraphics.fillRect(0, 0, strip.getWidth(), strip.getHeight());
				icon = ImageFilter.adjustColor(strip, 76, 0, 0, 0);
			}

			@Override
			public void press(int x, int y) {
				if (bar.isInside(x, y)) {
					bar.press(x, y);
				}
			}

			public void addRow(StatRow row) {
				bar.draw(row);
			}

			@Override
			public void release(int x, int y) {
				bar.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				bar.onReleased(x, y);
			}

			public void setLevels(int fromLevel, int toLevel) {
				this.fromLevel = fromLevel;
				this.toLevel = toLevel;
			}

			@Override
			public void draw(Graphics g) {
				bar.place(getPosX(), getBottom(),
						Graphics.HCENTER | Graphics.BOTTOM);
				for (int i = 0; i < 3; ++i) {
					// Strips start at the list's top and repeat every 64 px (i << 6), at offsets
					// 0, 64 and 128.
					g.drawImageAligned(icon, bar.getPosX(), bar.getTop() + (i << 6),
							Graphics.HCENTER | Graphics.TOP);
				}
				bar.draw(g);
				label.place(bar.getLeft() + 72, bar.getTop() - 8,
						Graphics.LEFT | Graphics.BOTTOM);
				label.draw(g);
				g.setFont(font);
				// Each piece of text is drawn from label.getPosY() minus half the line height with
				// a TOP anchor, which centers it on the label's line. The columns sit 24, 64 and
				// 104 px right of the label.
				g.drawText("(" + fromLevel, label.getRight() + 24,
						label.getPosY() - (font.getLineHeight() >> 1),
						Graphics.HCENTER | Graphics.TOP);
				g.drawImageAligned(arrowImage, label.getRight() + 64, label.getPosY(),
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawText(toLevel + ")", label.getRight() + 104, label.getPosY()
						- (font.getLineHeight() >> 1),
						Graphics.HCENTER | Graphics.TOP);
				// Restores the default font so later drawing does not inherit the 24 px font.
				g.setFont(GameCanvas.defaultFont);
			}

			@Override
			protected void onDetach() {
				if (bar != null) {
					bar.dispose();
				}
			}
		}

		private class StatRow extends Sprite {
			private int oldValue;
			private int newValue;
			private Image arrowImage;
			private TextLabel label;

			public StatRow(String text, int oldVal, int newVal) {
				setRect(posX, posY, AttrUpView.this.getWidth(), 32, alignment);
				oldValue = oldVal;
				newValue = newVal;
				arrowImage = loadImage("arrow.png", 5);
				label = new TextLabel(Fonts.fontSize20, text);
				label.setBaseColor(16777215);
			}

			@Override
			public void draw(Graphics g) {
				label.place(getLeft() + 128, getPosY(),
						Graphics.VCENTER | Graphics.LEFT);
				label.draw(g);
				g.setFont(Fonts.fontSize20);
				g.setRgb(16777215);
				g.drawText(String.valueOf(oldValue), label.getPosX() + 56, getPosY()
						- (Fonts.fontSize20.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
				g.drawImageAligned(arrowImage, label.getPosX() + 104, getPosY(),
						Graphics.VCENTER | Graphics.LEFT);
				g.drawText(String.valueOf(newValue), label.getPosX() + 136,
						getPosY() - (Fonts.fontSize20.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
				g.setFont(Fonts.fontSize18);
				int delta = newValue - oldValue;
				// Rises are drawn in white and drops in red (0xFF0000), with the delta's own minus
				// sign. An unchanged value draws no text, a case fillStats never creates.
				if (delta > 0) {
					g.setRgb(16777215);
					g.drawText("上升  " + delta, getRight() - 256, getPosY()
							- (Fonts.fontSize18.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
				} else if (delta < 0) {
					g.setRgb(16711680);
					g.drawText("下降  " + delta, getRight() - 256, getPosY()
							- (Fonts.fontSize18.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
				}

				g.setFont(GameCanvas.defaultFont);
			}
		}

		private class CloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				// Advances the queue; this view is disposed inside showNext.
				AttrUpPanel.this.showNext();
			}
		}

		private class TalentButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_btn_talent.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				// Pushes the talent screen without closing this panel or advancing the queue.
				GameMain.pushScreen(new RunePanel(2));
			}
		}
	}

	private class AttrData {
		public int fromLevel;
		public int toLevel;
		public int oldMaxHp;
		public int newMaxHp;
		public int oldMaxMp;
		public int newMaxMp;
		public int oldStrength;
		public int newStrength;
		public int oldConstitution;
		public int newConstitution;
		public int oldSpirit;
		public int newSpirit;
		public int oldWisdom;
		public int newWisdom;
		public int oldAgility;
		public int newAgility;
		public int oldLuck;
		public int newLuck;

		/**
		 * Read order: fromLevel, the eight old values, toLevel, then the eight new values in the
		 * same stat order.
		 */
		private AttrData(ExtendedDataInput dataInput) {
			try {
				fromLevel = dataInput.readInt();
				oldMaxHp = dataInput.readInt();
				oldMaxMp = dataInput.readInt();
				oldStrength = dataInput.readInt();
				oldConstitution = dataInput.readInt();
				oldSpirit = dataInput.readInt();
				oldWisdom = dataInput.readInt();
				oldAgility = dataInput.readInt();
				oldLuck = dataInput.readInt();
				toLevel = dataInput.readInt();
				newMaxHp = dataInput.readInt();
				newMaxMp = dataInput.readInt();
				newStrength = dataInput.readInt();
				newConstitution = dataInput.readInt();
				newSpirit = dataInput.readInt();
				newWisdom = dataInput.readInt();
				newAgility = dataInput.readInt();
				newLuck = dataInput.readInt();
				// Updates the player as soon as the record is parsed, even if it is only queued.
				// The casts keep the low 8 or 16 bits, so a level of 130 is stored as -126.
				// newMaxHp goes to both energyMax and bodyFrame, and newMaxMp to both speed and
				// actionPoints.
				BattleScene.player.level = (byte) toLevel;
				BattleScene.player.energyMax = (short) newMaxHp;
				BattleScene.player.speed = (short) newMaxMp;
				BattleScene.player.bodyFrame = (short) newMaxHp;
				BattleScene.player.actionPoints = (short) newMaxMp;
			} catch (Exception e) {
				// On a read failure the remaining fields stay 0 and the player is not updated.
				e.printStackTrace();
			}
		}
	}
}
