/*
 * A buy or sell dialog for one item, shown on a fixed-width ItemPanel with a hint row, a quantity
 * picker and a price row. The picker's Pager holds the chosen count. The price row multiplies that
 * count by the item's unit price for the current mode every frame. Confirm removes the dialog and
 * then reports the count to the listener. Callers set mode, currency type and listener after
 * construction. Until setPriceMode is called the mode is buy, and the max button's ceiling is
 * getBaseAtk.
 */
package app.ui;

import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import app.data2.ColorUtil;
import game.stats.BaseStats;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.ui.listener.IndexedListener;
import ui.panel.AnimationList;
import app.ui.widget.button.ButtonBase;
import app.digits.DecimalDigits;
import app.digits.NumberLabelC;
import app.digits.NumberLabelBase;
import javax.graphics.Graphics;
import javax.graphics.Image;
import ysj.main.GameActivity;

/**
 * 交易弹出框。<br>
 */
public class TradeDialog extends Component {

	/** 弹出框的面板 */
	private ItemPanel panel;

	/** 提示面板 */
	private HintPanel hintPanel;

	/** 数量面板 */
	private QuantityPanel quantityPanel;

	/** 价格面板 */
	private PriceRow pricePanel;

	/** 货币类型 */
	private byte currencyType;

	/** 交易模式，0 为购买，1 为出售 */
	private byte priceMode;

	/** 商品 */
	private BaseStats item;

	/** 监听器 */
	private IndexedListener listener;

	/** 详细物品按钮 */
	private DetailButton detailButton;

	/**
	 * 创建一个交易弹出框。<br>
	 * 
	 * @param stats
	 *            交易的商品。
	 * @param left
	 *            创建框的左边的坐标。
	 * @param top
	 *            创建框的顶部的坐标。
	 * @param width
	 *            未使用，框的宽度固定为 368。
	 * @param height
	 *            创建框的高度。
	 */
	public TradeDialog(BaseStats stats, int left, int top, int width,
			int height) {
		// Builds its own BaseStats from the given one; the subpanels and the detail button all use
		// this instance.
		this.item = new BaseStats(stats);
		// The panel must exist before QuantityPanel is built, because that panel takes its width
		// from it.
		this.panel = new ItemPanel(left, top, 368, height);

		this.hintPanel = new HintPanel();
		this.quantityPanel = new QuantityPanel(item);
		this.pricePanel = new PriceRow(item);

		this.panel.setTopPanel(hintPanel);
		this.panel.setRightPanel(quantityPanel);
		this.panel.setBottomPanel(pricePanel);

		detailButton = new DetailButton();
		this.panel.addItem(new CancelButton());
		this.panel.addItem(new ConfirmButton());
		this.panel.addItem(detailButton);
	}

	/** 关闭弹出框 */
	private void closeDialog() {
		GameMain.removeScreen(this);
	}

	public void setCurrencyType(byte currencyType) {
		this.currencyType = currencyType;
		this.pricePanel.setIconType(currencyType);
	}

	@Override
	public void press(int x, int y) {
		// Presses outside the panel are ignored. Release and onReleased are always forwarded, so a
		// gesture can end anywhere.
		if (this.panel.isInside(x, y)) {
			this.panel.press(x, y);
		}
	}

	public void setListener(IndexedListener listener) {
		this.listener = listener;
	}

	@Override
	public void draw(Graphics g) {
		this.panel.draw(g);
	}

	/**
	 * 设置交易的模式。<br>
	 * 
	 * @param priceMode
	 *            0 为购买，1 为出售。
	 */
	public void setPriceMode(byte priceMode) {
		// Both subpanels are updated so the hint text and the quantity ceiling match the mode.
		this.priceMode = priceMode;
		this.hintPanel.setHintType(priceMode);
		this.quantityPanel.selectMode(priceMode);
	}

	@Override
	public void release(int x, int y) {
		this.panel.release(x, y);
	}

	/**
	 * 设置显示的物品数量。<br>
	 * 
	 * @param amount
	 */
	public void setAmount(int amount) {
		this.quantityPanel.showAmount(amount);
	}

	@Override
	public void onReleased(int x, int y) {
		this.panel.onReleased(x, y);
	}

	/** 移除详细按钮 */
	public void removeDetailButton() {
		// A second call does nothing, because the field is cleared.
		if (detailButton != null) {
			panel.removeItem(detailButton);
			detailButton = null;
		}
	}

	/**
	 * 价格面板。<br>
	 * 显示售价。
	 */
	private class PriceRow extends Sprite {

		private BaseStats item;

		private Image frameImage;

		private NumberLabelBase valueText;

		private Sprite icon;

		public PriceRow(BaseStats category) {
			this.item = category;

			// Type 2 replaces valueText with a DecimalDigits, disposing the old NumberLabelC
			// first.
			frameImage = loadImage("word_settlement.png", 7);

			valueText = new NumberLabelC();

			// The first icon comes from the item's own type, and setCurrencyType may replace it
			// later. The number format in draw comes from currencyType.
			setIconType(item.getType());

			setRect(
					posX,
					posY,
					200,
					24,
					alignment);
		}

		public void setIconType(int type) {
			switch (type) {
			case 0:
				icon = new ImageLayer(loadImage(
						"icon_money.png",
						6));
				break;

			case 1:
				icon = new ImageLayer(loadImage(
						"icon_gem.png",
						6));
				break;
			case 2:
				if (GameActivity.getInstance() != null
						&& GameActivity.getInstance().isTraditional()) {
					icon = new ImageLayer(loadImage(
							"nts.png",
							8));
				} else {
					icon = new ImageLayer(loadImage(
							"rmb.png",
							8));
				}
				if (valueText != null) {
					valueText.dispose();
					valueText = null;
					System.gc();
				}
				valueText = new DecimalDigits();
				break;

			case 3:
				icon = new ImageLayer(loadImage(
						"icon_honor.png",
						6));
				break;

			case 4:
				icon = new ImageLayer(loadImage(
						"icon_point.png",
						6));
				break;
			case 5:
				// Type 5 uses a 24 by 24 ModeSprite instead of an image; any other type keeps the
				// current icon.
				icon = new ModeSprite(24, 24, 0);
				break;

			default:
				break;
			}
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(frameImage, getLeft(), getPosY(), 3);

			if (icon != null) {
				// The icon sits 132 pixels left of the row's right edge, and the amount starts 4
				// pixels right of the icon.
				icon.place(getRight() - 132, getPosY(), 10);

				icon.draw(g);
			}

			if (priceMode == 0) {
				int value = quantityPanel.getCount() * item.getSp();
				// For currency type 2 the value is shown as hundredths, with the remainder padded
				// to two digits: 1205 becomes 12.05 and 7 becomes 0.07. When buying, this applies
				// only if GameActivity is absent or not in traditional mode; otherwise the raw
				// integer is shown. Selling always uses it for type 2.
				if (currencyType == 2
						&& (GameActivity.getInstance() == null || !GameActivity.getInstance()
								.isTraditional())) {
					valueText
							.layout(
									value / 100 + "."
											+ (value % 100 > 9 ? value % 100
													+ "" : "0" + value % 100),
									icon.getRight() + 4,
									icon.getPosY(),
									6);
				} else {
					valueText.layout(
							String.valueOf(value),
							icon.getRight() + 4,
							icon.getPosY(),
							6);
				}
			} else {
				int value = quantityPanel.getCount() * item.getMaxSp();
				if (currencyType == 2) {
					valueText
							.layout(
									value / 100 + "."
											+ (value % 100 > 9 ? value % 100
													+ "" : "0" + value % 100),
									icon.getRight() + 4,
									icon.getPosY(),
									6);
				} else {
					valueText.layout(
							String.valueOf(value),
							icon.getRight() + 4,
							icon.getPosY(),
							6);
				}

			}

			valueText.draw(g);
		}

	}

	/**
	 * 交易框架的提示面板。<br>
	 */
	private class HintPanel extends Sprite {

		private Image hintImage;

		private TextLabel hintText;

		public HintPanel() {
			hintImage = loadImage(
					"icon_shop.png",
					6);
			hintText = new TextLabel(Fonts.fontSize20, " ● 输入购买数量");
			hintText.setBaseColor(0xffffff);

			setRect(
					posX,
					posY,
					hintImage.getWidth() + hintText.getWidth() + 16,
					hintImage.getHeight(),
					alignment);
		}

		/**
		 * 设置提示显示类型。<br>
		 * 
		 * @param type
		 *            ，0为购买，1为出售。
		 */
		public void setHintType(int type) {
			// Each mode rebuilds the label and recomputes the width, since the width includes the
			// text; other values leave both unchanged.
			switch (type) {
			case 0:
				hintText = new TextLabel(Fonts.fontSize20, " ● 输入购买数量");
				hintText.setBaseColor(0xffffff);
				setRect(
						posX,
						posY,
						hintImage.getWidth() + hintText.getWidth() + 16,
						hintImage.getHeight(),
						alignment);
				break;

			case 1:
				hintText = new TextLabel(Fonts.fontSize20, " ● 输入出售数量");
				hintText.setBaseColor(0xffffff);
				setRect(
						posX,
						posY,
						hintImage.getWidth() + hintText.getWidth() + 16,
						hintImage.getHeight(),
						alignment);
				break;

			default:
				break;
			}
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(
					hintImage,
					getLeft(),
					getPosY(),
					6);

			hintText.place(getRight(), getPosY(),
					10);

			hintText.draw(g);
		}

	}

	/** 数量面板 */
	private class QuantityPanel extends Sprite {

		/** 基础项目 */
		private BaseStats item;

		private int selectedValue;

		/** 状态框 */
		private ImageLayer icon;

		private AnimationList priceText;

		private TextLabel label;

		/** 总价的显示条 */
		private NumberLabelC totalText;

		/** 批量购买按钮 */
		private ButtonBase[] amountButtons;

		/** 数量选择框 */
		public Pager amountPanel;

		public QuantityPanel(BaseStats category) {
			super.setRect(
					posX,
					posY,
					panel.getWidth(),
					200,
					alignment);

			this.item = category;
			// selectedValue is the ceiling used by the max button and shown after the slash. It
			// starts at getBaseAtk, and selectMode replaces it.
			selectedValue = item.getBaseAtk();

			icon = new ImageLayer(loadImage(
					"name_strip.png",
					5));

			priceText = new AnimationList(item.getFont());

			String text = "";
			text += "\u00A4"
					+ ColorUtil.getColorHex(item.getSex(), item.getStar());

			text += item.getText();

			label = new TextLabel(Fonts.fontSize24, text);
			label.setBaseColor(0xffffff);

			amountPanel = new Pager(1, selectedValue);
			totalText = new NumberLabelC();

			// Each label also names the button's image file and picks its action in
			// AmountButton.onClaim, so these strings must match there.
			String[] amounts = { "min", "5", "10", "100", "max" };

			amountButtons = new ButtonBase[amounts.length];
			for (int i = 0; i < amountButtons.length; i++) {
				amountButtons[i] = new AmountButton(amounts[i]);
			}

		}

		/**
		 * 显示物品的数量。<br>
		 * 
		 * @param amount
		 */
		public void showAmount(int amount) {
			// An amount of 1 or less keeps the label from the constructor, with no count suffix.
			if (amount > 1) {
				String text = "";
				text += "\u00A4"
						+ ColorUtil.getColorHex(item.getSex(), item.getStar());

				text += item.getText();
				text += "\u00A4ffffff  x" + amount;
				label.setText(text);
			}
		}

		@Override
		public void press(int x, int y) {
			// A press inside the pager goes to the pager; otherwise the first amount button under
			// the point is selected.
			if (!amountPanel.isInside(x, y)) {
				for (int i = 0; i < amountButtons.length; i++) {
					if (amountButtons[i].isInside(x, y)) {
						amountButtons[i].setSelected(true);
						break;
					}
				}
			} else {
				amountPanel.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g) {
			icon.place(getLeft(), getTop(),
					20);
			icon.draw(g);

			priceText.place(
					icon.getLeft() + 40,
					icon.getPosY(),
					6);
			priceText.draw(g);

			label.place(
					priceText.getRight() + 4,
					priceText.getPosY(),
					6);

			label.draw(g);

			// 计算数量位置
			amountPanel.place(
					getPosX(),
					getPosY(),
					3);
			amountPanel.draw(g);

			// Shows the count against the ceiling, never below 1: a count of 0 with a ceiling of
			// 20 reads 1/20.
			totalText.layout(
					Math.max(1, this.getCount())
							+ "/"
							+ selectedValue,
					amountPanel.getRight() - 96,
					amountPanel.getTop() - 8,
					40);
			totalText.draw(g);

			for (int i = 0; i < amountButtons.length; i++) {
				// Five 84 pixel slots centred on posX: the first centre is posX - 210 + 42 = posX
				// - 168, then -84, 0, 84 and 168.
				amountButtons[i].place(
						getPosX()
								- (amountButtons.length * 84 >> 1)
								+ 42 + i * 84,
						getBottom(),
						33);
				amountButtons[i].draw(g);
			}

		}

		public void selectMode(int mode) {
			switch (mode) {
			case 0:
				amountPanel.setMinValue(1);
				// Buying is capped by getBaseAtk and selling by getMaxExp; the minimum is 1 in
				// both.
				amountPanel.setMaxValue(item.getBaseAtk());
				selectedValue = item.getBaseAtk();
				break;
			case 1:
				amountPanel.setMinValue(1);
				amountPanel.setMaxValue(item.getMaxExp());
				selectedValue = item.getMaxExp();
				break;
			default:
				break;
			}
		}

		@Override
		public void release(int x, int y) {
			amountPanel.release(x, y);

			for (int i = 0; i < amountButtons.length; i++) {
				// A button fires only if onNormalClick holds and it contains the release point;
				// every button is then unselected.
				if (amountButtons[i].onNormalClick()
						&& amountButtons[i].isInside(x, y)) {
					amountButtons[i].onClaim();
				}

				amountButtons[i].setSelected(false);
			}

		}

		@Override
		public void onReleased(int x, int y) {
			amountPanel.onReleased(x, y);
		}

		public int getCount() {
			return amountPanel.getValue();
		}

		@Override
		protected void onDetach() {
			// Releases the pager and every amount button when the panel is detached.
			if (amountPanel != null) {
				amountPanel.dispose();
			}

			if (amountButtons != null) {
				for (int i = 0; i < amountButtons.length; i++) {
					amountButtons[i].dispose();
				}
			}
		}

		private class AmountButton extends ButtonBase {

			private String amountText;

			private Image frameImage;

			private Image lightImage;

			private Image amountImage;

			public AmountButton(String text) {
				setRect(
						posX,
						posY,
						64,
						30,
						alignment);

				this.amountText = text;

				frameImage = loadImage(
						"frame_button3.png",
						5);

				lightImage = loadImage(
						"frame_button3_light.png",
						5);

				// The file name comes from the label, for example amount_word_max.png for the max
				// button.
				amountImage = loadImage(
						"amount_word_" + text
								+ ".png",
						7);
			}

			@Override
			public void draw(Graphics g) {

				if (onNormalClick()) {
					g.drawImageAligned(lightImage, getPosX() + 1,
							getPosY() + 1, 3);

					g.drawImageAligned(frameImage, getPosX() + 1,
							getPosY() + 1, 3);

					g.drawImageAligned(amountImage,
							getPosX() + 1,
							getPosY() + 1, 3);
				} else {
					g.drawImageAligned(frameImage, getPosX(),
							getPosY(), 3);

					g.drawImageAligned(amountImage, getPosX(),
							getPosY(), 3);
				}

			}

			@Override
			public void onClaim() {
				if (amountText.equals("min")) {
					// min and max set the value outright, with max using selectedValue; the
					// numeric buttons add to the current value.
					amountPanel.setValue(1);
				} else if (
						amountText.equals("5")) {
					amountPanel.addValue(5);
				} else if (
						amountText.equals("10")) {
					amountPanel.addValue(10);
				} else if (
						amountText.equals("100")) {
					amountPanel.addValue(100);
				} else if (
						amountText.equals("max")) {
					amountPanel.setValue(selectedValue);
				}

			}
		}

	}

	/**
	 * 返回按钮。<br>
	 */
	private class CancelButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return loadImage(
					"word_cancel.png",
					7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound(
					(byte) 3,
					1);
			closeDialog();
		}

	}

	/**
	 * 购买或出售按钮。<br>
	 */
	private class ConfirmButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return loadImage(
					"word_confirm.png",
					7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound(
					(byte) 4,
					1);

			// The dialog is removed before the listener is told the chosen count.
			closeDialog();

			if (listener != null) {
				listener.onIndexChanged(quantityPanel.getCount());
			}
		}
	}

	/** 详细按钮 */
	private class DetailButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return loadImage(
					"word_detailed.png",
					7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound(
					(byte) 4,
					1);

			if (listener != null) {
				// Reports this dialog's own BaseStats instance, not the object passed to the
				// constructor.
				listener.onItemChanged(item);
			}

		}

	}

}
