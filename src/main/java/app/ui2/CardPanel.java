/*
 * Builds a framed, scrollable card panel whose rows are read from a byte stream. Each constructor
 * sizes a FrameSprite, pulls it inside the screen margins, and insets a ScrollPanel in it.
 * OpReader then reads a count byte and that many typed Effect entries. It queues type 6 and type 9
 * entries in the public vectors and passes the array to applyOps. applyOps fills the scroll panel
 * with views and dividers, and it may shrink the frame and replace the scroll panel. Touch input
 * goes to the optional button row and the content, and drawing layers frame, header widget,
 * content, scroll bar and buttons in that order.
 */
package app.ui2;

import app.ui.listener3.Callback;
import app.data2.EntityFactory;
import app.battle6.Fonts;
import app.item.attribute.Effect;
import app.item.attribute.EquipEffect;
import app.item.attribute.SetEffect;
import app.ui.widget.button.ButtonBase;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import io.data.ExtendedDataInput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.FrameSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import java.util.Vector;

public class CardPanel extends Sprite {
	private Sprite extraWidget;
	public static Font font = Fonts.fontSize20;
	private Callback listener;
	private boolean hideBackground;

	private final byte slotZero = 0, slotOne = 1, slotTwo = 2, slotThree = 3,
			slotFour = 4, slotFive = 5, slotSix = 6;
	/**
	 * One flag per divider group, so that each group gets at most one divider. Indexes 0 to 5
	 * stand for types 6, 7, 9, 10, 17 and 14. Index 6 marks the break between plain type 9 entries
	 * and type 9 entries with an extra.
	 */
	private boolean[] slotFilled = new boolean[7];

	/**
	 * OpReader fills these in read order: pendingCards gets type 6 entries and pendingTriggers
	 * gets type 9 entries, including ops[0].
	 */
	public Vector pendingCards = new Vector();
	public Vector pendingTriggers = new Vector();

	/**
	 * The anchor point and anchor value given at construction. applyOps reuses them when it
	 * rebuilds a shorter frame; originW holds an anchor value, not a width.
	 */
	private int originX;
	private int originY;
	private int originW;
	private FrameSprite frame;
	public ScrollPanel content;
	private TimedBar glow;
	private ItemRow itemRow;

	// ============================================================
	// Constructor - dynamic height
	// ============================================================
	public CardPanel(ExtendedDataInput in, int height) {
		super();
		// The two constructors without an anchor take the origin from whatever position the sprite
		// holds after super().
		this.originX = this.posX;
		this.originY = this.posY;
		this.originW = this.alignment;

		frame = new FrameSprite(
				loadImage("rect5.png", 5),
				this.posX, this.posY, 296, height, this.alignment);

		// Clamping has to happen before the content is built, because the content's position and
		// size come from the clamped frame.
		clampFrame();

		// The content sits 56 px below the frame top and is 48 px narrower and 72 px shorter; a
		// 296x420 frame gives a 248x348 content area.
		content = new ScrollPanel(
				frame.getPosX(), frame.getTop() + 56,
				frame.getWidth() - 48, frame.getHeight() - 72,
				Graphics.TOP | Graphics.HCENTER);
		content.setVGap(2);

		// The scroll bar is 24 px shorter than the content, for example 324 for the default 420
		// frame.
		glow = new TimedBar(content.getHeight() - 24);
		this.setRect(frame.getLeft(), frame.getTop(),
				frame.getWidth(), frame.getHeight(),
				Graphics.TOP | Graphics.LEFT);

		// Reading happens inside the OpReader constructor and the object is then dropped. This has
		// to come last, because applyOps needs frame and content.
		new CardPanel.OpReader(in);
	}

	// ============================================================
	// Constructor - with width and height
	// ============================================================
	public CardPanel(ExtendedDataInput in, int width, int height) {
		super();
		this.originX = this.posX;
		this.originY = this.posY;
		this.originW = this.alignment;

		frame = new FrameSprite(
				loadImage("rect5.png", 5),
				this.posX, this.posY, width, height, this.alignment);

		clampFrame();

		content = new ScrollPanel(
				frame.getPosX(), frame.getTop() + 56,
				frame.getWidth() - 48, frame.getHeight() - 72,
				Graphics.TOP | Graphics.HCENTER);
		content.setVGap(2);

		glow = new TimedBar(content.getHeight() - 24);
		this.setRect(frame.getLeft(), frame.getTop(),
				frame.getWidth(), frame.getHeight(),
				Graphics.TOP | Graphics.LEFT);

		new CardPanel.OpReader(in);
	}

	// ============================================================
	// Constructor - anchor only (default height)
	// ============================================================
	public CardPanel(ExtendedDataInput in, int anchorX, int anchorY, int anchor) {
		super();
		this.originX = anchorX;
		this.originY = anchorY;
		this.originW = anchor;

		frame = new FrameSprite(
				loadImage("rect5.png", 5),
				anchorX, anchorY, 296, 420, anchor);

		clampFrame();

		content = new ScrollPanel(
				frame.getPosX(), frame.getTop() + 56,
				frame.getWidth() - 48, frame.getHeight() - 72,
				Graphics.TOP | Graphics.HCENTER);
		content.setVGap(2);

		glow = new TimedBar(content.getHeight() - 24);
		this.setRect(frame.getLeft(), frame.getTop(),
				frame.getWidth(), frame.getHeight(),
				Graphics.TOP | Graphics.LEFT);

		new CardPanel.OpReader(in);
	}

	// ============================================================
	// Constructor - with button row
	// ============================================================
	public CardPanel(ExtendedDataInput in, ButtonBase[] btns, int anchorX,
			int anchorY, int anchor) {
		super();
		this.originX = anchorX;
		this.originY = anchorY;
		this.originW = anchor;

		// The row is built first so that its height (56) can come off the content; a 296x420 frame
		// then gives 248x292.
		itemRow = new ItemRow(btns);

		frame = new FrameSprite(
				loadImage("rect5.png", 5),
				anchorX, anchorY, 296, 420, anchor);

		clampFrame();

		content = new ScrollPanel(
				frame.getPosX(), frame.getTop() + 56,
				frame.getWidth() - 48,
				frame.getHeight() - 72 - itemRow.getHeight(),
				Graphics.TOP | Graphics.HCENTER);
		content.setVGap(2);

		glow = new TimedBar(content.getHeight() - 24);
		this.setRect(frame.getLeft(), frame.getTop(),
				frame.getWidth(), frame.getHeight(),
				Graphics.TOP | Graphics.LEFT);

		new CardPanel.OpReader(in);
	}

	// ============================================================
	// Private - apply parsed ops to content
	// ============================================================
	private void applyOps(Effect[] ops) {
		// With no ops the panel stays empty at its constructor size.
		if (ops == null || ops.length <= 0)
			return;

		// Only ops[0] can become the header widget, and it is built with width 0. The loop starts
		// at 1, so ops[0] never goes into content either way.
		if (ops[0] instanceof SetEffect)
			this.extraWidget = ops[0].createView(0);

		int cardCount = 0;
		for (int i = 1; i < ops.length; i++) {
			// a divider goes in front of the first op of each group
			switch (ops[i].getType()) {
			// Type codes 6, 9, 7, 10, 17 and 14 each own one divider flag; other types add no
			// divider.
			case 6:
				if (!slotFilled[0]) {
					slotFilled[0] = true;
					content.addItem(new Divider(content.getWidth(), 20));
				}
				break;
			case 9:
				if (!slotFilled[2]) {
					slotFilled[2] = true;
					content.addItem(new Divider(content.getWidth(), 20));
				}
				break;
			case 7:
				if (!slotFilled[1]) {
					slotFilled[1] = true;
					content.addItem(new Divider(content.getWidth(), 20));
				}
				break;
			case 10:
				if (!slotFilled[3]) {
					slotFilled[3] = true;
					content.addItem(new Divider(content.getWidth(), 20));
				}
				break;
			case 17:
				if (!slotFilled[4]) {
					slotFilled[4] = true;
					content.addItem(new Divider(content.getWidth(), 20));
				}
				break;
			case 14:
				if (!slotFilled[5]) {
					slotFilled[5] = true;
					content.addItem(new Divider(content.getWidth(), 20));
				}
				break;
			}

			// The group divider above is already added even when this view comes back null.
			Sprite view = ops[i].createView(content.getWidth());
			if (view != null) {
				// Among type 9 entries, plain ones are counted. The first one with an extra that
				// follows at least one plain one gets a divider: for plain, plain, extra, extra
				// the divider goes only before the first extra.
				if (ops[i].getType() == 9) {
					if (((EquipEffect) ops[i]).hasExtra()) {
						if (cardCount > 0 && !slotFilled[6]) {
							slotFilled[6] = true;
							content.addItem(new Divider(content.getWidth(), 20));
						}
					} else {
						cardCount++;
					}
				}
				content.addItem(view);
			}
		}

		// The fitted height is content height plus header height plus 64, plus the button row if
		// there is one. For example, 200 px of content with no header or row gives 264.
		int totalH = content.getContentHeight()
				+ (extraWidget == null ? 0 : extraWidget.getHeight()) + 64;
		if (itemRow != null)
			totalH += itemRow.getHeight();

		// The frame only shrinks. If content is taller, the frame keeps its size and the content
		// scrolls. A fit under 160 is raised to 160, so 80 px of content (144) becomes 160.
		if (totalH < this.getHeight()) {
			if (totalH < 160)
				totalH = 160;
			// The width is read before dispose so the rebuilt frame keeps it.
			int w = frame.getWidth();
			if (frame != null)
				frame.dispose();

			// The frame is rebuilt at the stored origin rather than the clamped position, and then
			// clamped again.
			frame = new FrameSprite(
					loadImage("rect5.png", 5),
					originX, originY, w, totalH, originW);

			clampFrame();

			ScrollPanel resized = new ScrollPanel(
					frame.getPosX(), frame.getTop() + 56,
					frame.getWidth() - 48, frame.getHeight() - 72
							- (itemRow == null ? 0 : itemRow.getHeight()),
					Graphics.TOP | Graphics.HCENTER);
			// carry the existing items over to the resized panel
			int count = content.onCloseClick();
			for (int i = 0; i < count; i++)
				resized.addItem(content.getItem(i));
			content = null;
			content = resized;
			content.setVGap(2);
			setRect(frame.getLeft(), frame.getTop(),
					frame.getWidth(), frame.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
	}

	// ============================================================
	// Private - clamp frame to screen bounds
	// ============================================================
	private void clampFrame() {
		// The frame is kept 8 px inside each screen edge. Left and top are corrected first, then
		// right and bottom; on a 480 px wide screen, a right edge past 472 gets setRight(472).
		int borderLeft = 8;
		int borderTop = 8;
		int borderRight = GameCanvas.screenWidth - 8;
		int borderBottom = GameCanvas.screenHeight - 8;

		if (frame.getLeft() < borderLeft)
			frame.setPosX(borderLeft);
		if (frame.getTop() < borderTop)
			frame.setPosY(borderTop);
		if (frame.getRight() > borderRight)
			frame.setRight(borderRight);
		if (frame.getBottom() > borderBottom)
			frame.setBottom(borderBottom);
	}

	// ============================================================
	// Sprite overrides
	// ============================================================
	@Override
	public void press(int px, int py) {
		// The button row sees the press only when the point is inside it, but the content always
		// gets it.
		if (itemRow != null && itemRow.isInside(px, py))
			itemRow.press(px, py);
		content.press(px, py);
	}

	@Override
	public void place(int px, int py, int anchor) {
		// The frame follows the new position, and the content is re-anchored 56 px below the frame
		// top. The header widget and button row are positioned at draw time instead.
		super.place(px, py, anchor);
		frame.place(px, py, anchor);
		content.place(frame.getPosX(), frame.getTop() + 56,
				Graphics.TOP | Graphics.HCENTER);
	}

	// ============================================================
	// Public methods
	// ============================================================
	public void setListener(Callback cb) {
		listener = cb;
	}

	@Override
	public void draw(Graphics g) {
		if (!hideBackground)
			frame.draw(g);

		// The header widget is re-placed at the frame's top centre on every draw.
		if (extraWidget != null) {
			extraWidget.place(frame.getPosX(), frame.getTop(),
					Graphics.TOP | Graphics.HCENTER);
			extraWidget.draw(g);
		}

		content.draw(g);

		// The scroll bar sits 6 px right of the content and is drawn only when the content
		// overflows. It is driven by the content top, the top of the item returned by
		// onNormalClick, the content height, the visible height and the scroll offset.
		if (content.isOverflowing()) {
			glow.place(content.getRight() + 6, content.getPosY(),
					Graphics.VCENTER | Graphics.LEFT);
			glow.adjust(content.getTop(), content.onNormalClick().getTop(),
					content.getContentHeight(), content.getHeight(),
					content.getScrollOffset());
			glow.draw(g);
		}

		if (itemRow != null) {
			// The row is anchored 8 px above the panel bottom at the panel's horizontal position,
			// using the same anchor value 33 that the buttons use.
			itemRow.place(this.getPosX(), this.getBottom() - 8, 33);
			itemRow.draw(g);
		}
	}

	public void setHideBackground(boolean hide) {
		hideBackground = hide;
	}

	@Override
	public void release(int px, int py) {
		// Release always reaches the row, even outside it, so that every button is deselected.
		if (itemRow != null)
			itemRow.release(px, py);
		content.release(px, py);
	}

	@Override
	public void onReleased(int px, int py) {
		content.onReleased(px, py);
		// The scroll bar animation starts only if the content is still scrolling after the
		// release.
		if (content.isScrolling())
			glow.start();
	}

	// ============================================================
	// Inner class - horizontal button row
	// ============================================================
	private class ItemRow extends Sprite {
		private ButtonBase[] buttons;
		private final int buttonW = 88;

		public ItemRow(ButtonBase[] btns) {
			buttons = btns;
			// The row is always 3 x 88 = 264 px wide and 56 px tall, whatever the number of
			// buttons.
			this.setRect(this.posX, this.posY,
					3 * buttonW, 56, this.alignment);
		}

		@Override
		public void press(int px, int py) {
			for (int i = 0; i < buttons.length; i++) {
				// Only the first button under the point is selected.
				if (buttons[i].isInside(px, py)) {
					buttons[i].setSelected(true);
					break;
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			// The buttons are centred on the row's x. With 3 buttons and posX 148, baseX = 148 -
			// 132 + 44 = 60, giving buttons at 60, 148 and 236.
			int baseX = this.getPosX()
					- ((buttons.length * buttonW) >> 1) + buttonW / 2;
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].place(baseX + i * buttonW, this.getBottom(), 33);
				buttons[i].draw(g);
			}
		}

		@Override
		public void release(int px, int py) {
			for (int i = 0; i < buttons.length; i++) {
				// For each button that reports onNormalClick and is under the point, the listener
				// runs before onClaim. Every button is then deselected.
				if (buttons[i].onNormalClick() && buttons[i].isInside(px, py)) {
					if (CardPanel.this.listener != null)
						CardPanel.this.listener.onAction();
					buttons[i].onClaim();
				}
				buttons[i].setSelected(false);
			}
		}
	}

	// ============================================================
	// Inner class - op reader
	// ============================================================
	private class OpReader {
		public OpReader(ExtendedDataInput in) {
			// applyOps runs inside this try as well. Any exception is printed, and the panel keeps
			// whatever items and queued entries were added before the failure.
			try {
				byte opCount = in.readByte();
				Effect[] ops = new Effect[opCount];
				for (int i = 0; i < opCount; i++) {
					byte opType = in.readByte();
					ops[i] = EntityFactory.createEntity(opType);
					ops[i].read(in);

					if (opType == 9) {
						CardPanel.this.pendingTriggers.addElement(ops[i]);
					} else if (opType == 6) {
						CardPanel.this.pendingCards.addElement(ops[i]);
					}
				}
				applyOps(ops);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ============================================================
	// Inner class - divider line
	// ============================================================
	private class Divider extends Sprite {
		private Image dividerImage;

		public Divider(int width, int height) {
			// The image is drawn centred on the divider's position; width and height only set the
			// space it takes in the list.
			dividerImage = loadImage("line6.png", 5);
			this.setRect(this.posX, this.posY,
					width, height, this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(dividerImage, this.getPosX(), this.getPosY(),
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
