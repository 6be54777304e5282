/*
 * Shows a cumulative recharge reward list. On construction it reads the reward definitions from a
 * bundled data file, then asks the server for the player's recharge progress, and fills a
 * scrolling list once the reply arrives. Until the reply handler sets loaded, a loading animation
 * is drawn over the panel and touch input is ignored; the next draw after that drops the
 * animation. Each reward row shows character figures, the content text, a row of rarity stars and
 * a progress/target counter, and the final reward shows four figures instead of one. Both buttons
 * remove this screen, and the recharge button then opens the recharge screen.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.proto.RoleShadowSprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.digits.CountDigits;
import app.digits.NumberLabelBase;
import app.digits.NumberLabelC;
import app.digits.TimeDigits;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.recharge.RechargeScreen2;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.game2.TimedBar;
import io.data.ExtendedDataInput;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;

public class RechargeRewardScreen extends Component{

	/**
	 * Created in a field initializer, so it already exists when RewardLoader's response handler
	 * calls setRewards on it.
	 */
	private RechargePanel panel = new RechargePanel();
	/**
	 * While this is non-null, press, release and onReleased return early, so the panel gets no
	 * input until the data has loaded.
	 */
	private LoadingAnimation loadingView = new LoadingAnimation();
	/**
	 * Set at the end of the response handler even when parsing the reply fails, so any reply ends
	 * the loading state.
	 */
	private boolean loaded;

	/******************************************************************************
	 * 类初始化。先拉取数据。
	 */
	public RechargeRewardScreen() {
		// The loader's field initializer reads the data file synchronously here, and only then is
		// the request sent. The instance is not stored; the handler it registers is an inner
		// object of it and keeps it reachable.
		new RewardLoader();
	}

	/******************************************************************************
	 * 释放加载动画。
	 */
	private void releaseLoadingView() {
		// Called from draw rather than from the handler, so the animation is dropped on the first
		// frame drawn after loaded becomes true.
		if (loadingView != null && loaded)
			loadingView = null;
	}

	/******************************************************************************
	 * 关闭界面。
	 */
	private void closeScreen() {
		GameMain.removeScreen(this);
	}

	/******************************************************************************
	 * 释放资源。
	 */
	@Override
	public void onRemoved() {
		if (panel != null)
			panel.dispose();
	}

	/******************************************************************************
	 * 调用相应的监听器。
	 */
	@Override
	public void press(int x, int y) {
		if (loadingView != null)
			return;

		// Presses outside the panel are dropped, while both release events below are forwarded
		// without this bounds check.
		if (panel.isInside(x, y))
			panel.press(x, y);
	}

	@Override
	public void draw(Graphics graphics) {
		panel.draw(graphics);
		
		// Runs after the panel is drawn, so while loading the animation is painted on top of the
		// empty panel.
		releaseLoadingView();
		if (loadingView != null)
			loadingView.draw(graphics);
	}

	@Override
	public void release(int x, int y) {
		if (loadingView != null)
			return;

		panel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		if (loadingView != null)
			return;

		panel.onReleased(x, y);
	}

	/******************************************************************************
	 * 界面面板。
	 */
	private class RechargePanel extends ItemPanel {
		private RewardList list;

		public RechargePanel() {
			// x is 8 and the panel is vertically centred at half the screen height, 480 wide and
			// 72 px shorter than the screen; on a 480 px tall screen it is 408 px high.
			super(8, GameCanvas.screenHeight >> 1, 480, GameCanvas.screenHeight - 72, Graphics.LEFT | Graphics.VCENTER);

			// Insets the list by 32 px on each side and 46 px at top and bottom; for a 408 px
			// panel the list is 416 by 316.
			this.list = new RewardList(getWidth() - 32 * 2, getHeight() - 46 * 2);
			super.setBackground(loadImage("rect13.png", 5));
			super.setRightPanel(list);

			TextLabel title = new TextLabel(Fonts.fontSize20Bold, "● 累积充值奖励");
			title.setBaseColor(0xffffff);
			super.addItem(title);

			super.addItem(new CloseButton());
			super.addItem(new RechargeButton());
		}

		/** 进入充值界面 */
		private class RechargeButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_recharge.png", 7);
			}
			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				closeScreen();
				GameMain.pushScreen(new RechargeScreen2());
			}
		}

		/** 关闭按钮 */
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

		/**
		 * Clears first so a repeated call replaces the rows instead of appending duplicates.
		 */
		public void setRewards(Vector rewards) {
			list.clearEntries();
			list.addEntries(rewards);
		}

		/***********************************************************************
		 * 奖励列表。
		 */
		private class RewardList extends Sprite {
			private ScrollItem scrollArea;

			public RewardList(int width, int height) {
				super.setRect(super.posX, super.posY, width, height, super.alignment);
				// The scroll area is 8 px shorter than the list, 4 px at each end; a 316 px list
				// gives 308.
				this.scrollArea = new ScrollItem(width, height - 4 * 2);
			}

			@Override
			public void press(int x, int y) {
				if (scrollArea.isInside(x, y))
					scrollArea.press(x, y);
			}

			/** 加载条目。除最后一条外每条显示一个角色，最后一条显示四个角色。 */
			public void addEntries(Vector entries) {
				// Row i supplies the suit, cloth and hair arguments for entry i. With five rows,
				// at most six entries fit: five here plus the last one, and any more would index
				// past this table.
				int[][] appearances = new int[][] { { 6, 8, 6 }, { 2, 4, 6 }, { 7, 6, 2 }, { 7, 6, 6 }, { 5, 7, 7 } };
				// Stops before the last entry, so a single entry makes this loop run zero times.
				// Inside the loop the divider flag is always true, so every one of these rows gets
				// a divider.
				for (int i = 0 ; i < entries.size() - 1 ; i++) {
					RewardEntry entry = (RewardEntry) entries.elementAt(i);
					scrollArea.addItem(new EntryItem(entry, appearances[i][0], appearances[i][1], appearances[i][2], i != entries.size() - 1));
				}
				
				int[][] appearances2 = new int[][] { { 2, 3, 2 }, { 8, 5, 8 }, { 5, 8, 7 }, { 6, 2, 1 } };
				// lastElement throws on an empty vector. In that case the exception reaches the
				// response handler's catch, the list stays empty and loading still ends.
				RewardEntry entry = (RewardEntry) entries.lastElement();
				// The last row is given no divider.
				scrollArea.addItem(new FinishedEntryItem(entry, appearances2, false));
			}

			@Override
			public void draw(Graphics graphics) {
				// Re-centred on the list every frame, so it follows wherever the panel places the
				// list.
				scrollArea.place(getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
				scrollArea.draw(graphics);
			}

			@Override
			public void release(int x, int y) {
				scrollArea.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				scrollArea.onReleased(x, y);
			}

			public void clearEntries() {
				scrollArea.clear();
			}

			@Override
			protected void onDetach() {
				if (scrollArea != null)
					scrollArea.dispose();
			}

			/*********************************************************************
			 * 带滚动条的滚动面板。
			 */
			private class ScrollItem extends ScrollPanel {
				private TimedBar scrollBar;

				public ScrollItem(int width, int height) {
					super(width, height);
					this.setVGap(8);
					// The bar is 24 px shorter than the scroll area.
					this.scrollBar = new TimedBar(getHeight() - 24);
				}

				@Override
				public void draw(Graphics graphics) {
					super.draw(graphics);
					// The scroll bar is neither positioned nor drawn while the list has no rows.
					if (super.isEmpty() == false) {
						scrollBar.place(getRight() + 8, getPosY(), Graphics.LEFT | Graphics.VCENTER);
						scrollBar.adjust(getTop(), onNormalClick().getTop(), getContentHeight(), getHeight(),
								getScrollOffset());
						scrollBar.draw(graphics);
					}
				}

				@Override
				public void onReleased(int x, int y) {
					super.onReleased(x, y);
					scrollBar.start();
				}
			}
		}
	}

	/******************************************************************************
	 * 奖励加载器。
	 */
	private class RewardLoader {
		/**
		 * A field initializer runs before the constructor body, so rewards is fully parsed before
		 * the request is sent and before any reply can read it.
		 */
		public Vector rewards = loadRewards();

		public RewardLoader() {
			try {
				// The handler is registered before the command is sent, so it is in place when the
				// reply comes. If no reply arrives, loaded stays false and the loading animation
				// keeps blocking input.
				GameMain.screenFont.registerHandler(new ResponseHandler());
				GameMain.screenFont.sendCommandWithValue((byte) -23, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** 加载奖励列表。以#开头的行开始新的条目，以;开头的行忽略。 */
		public Vector loadRewards() {
			// Blank and ';' lines are skipped, and each '#' line starts a new block. Lines before
			// the first '#' become an entry of their own. The '#' line is kept in its block, but
			// it only affects the entry if it contains one of the keys.
			Vector result = new Vector();
			InputStream is = null;
			try {
				is = GameMain.openFileStream("rechargereward.dat");
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line;
				Vector lines = new Vector();
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.equals(""))
						continue;
					else if (line.charAt(0) == '#') {
						// A '#' closes the block collected so far, which is parsed before the new
						// block starts.
						if (lines.isEmpty() == false)
							result.addElement(parseRewardBlock(lines));
						lines.removeAllElements();
						lines.addElement(line);
					} else if (line.charAt(0) == ';') {
						continue;
					} else {
						lines.addElement(line);
					}
				}

				// The last block has no following '#', so it is flushed here.
				if (lines.isEmpty() == false)
					result.addElement(parseRewardBlock(lines));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		private RewardEntry parseRewardBlock(Vector lines) {
			// The keys are checked in this order, so a line that contains several of them sets
			// only the first one matched. A key missing from a block leaves its default: null
			// content, rarity 0 or target 0.
			final String[] tokens = { "内容=", "稀有度=", "完成度=",  };
			RewardEntry entry = new RewardEntry();
			for (int i = 0 ; i < lines.size() ; i++) {
				String line = (String) lines.elementAt(i);
				if (line.indexOf(tokens[0]) != -1) {
					// The value is everything after the key to the end of the line; a line "稀有度=3"
					// yields rarity 3.
					entry.setContent(line.substring(line.indexOf(tokens[0]) + tokens[0].length()));
				} else if (line.indexOf(tokens[1]) != -1) {
					entry.setRarity(Integer.parseInt(line.substring(line.indexOf(tokens[1]) + tokens[1].length())));
				} else if (line.indexOf(tokens[2]) != -1) {
					entry.setTarget(Integer.parseInt(line.substring(line.indexOf(tokens[2]) + tokens[2].length())));
				}
			}
			return entry;
		}

		/** 处理充值进度的回应 */
		private class ResponseHandler implements MessageHandler {
			@Override
			public String prepare() {
				// This key must match the one handle passes to unregisterHandler, so both go
				// through prepare.
				return String.valueOf(233);
			}

			@Override
			public void handle(ByteArrayInputStream in) {
				// Unregisters before parsing, so even a reply that fails to parse leaves no
				// handler registered.
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput is = new ExtendedDataInput(in);
					// A progress value is read only when the first byte is zero. Any other value
					// leaves the list empty but still ends loading below.
					if (is.readByte() == 0) {
						int progress = is.readInt();
						for (int i = 0 ; i < rewards.size() ; i++) {
							RewardEntry entry = (RewardEntry) rewards.elementAt(i);
							// Every entry gets the same progress and clamps it to its own target;
							// progress 500 against targets 100, 300 and 1000 stores 100, 300 and
							// 500.
							entry.setProgress(progress);
						}
						panel.setRewards(rewards);
					}
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				loaded = true;
			}
		}
	}

	/**
	 * Content, rarity and target come from the data file, and progress comes from the server
	 * reply.
	 */
	private class RewardEntry {
		private String content;
		private int rarity;
		private int progress;
		private int target;

		public String getContent() {
			return content;
		}

		public void setRarity(int rarity) {
			this.rarity = rarity;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getRarity() {
			return rarity;
		}

		public void setProgress(int progress) {
			// Clamps to the current target, so the target must be set first, which parsing does
			// before any reply arrives. After clamping, a row counts as finished exactly when
			// progress equals the target.
			this.progress = Math.min(progress, target);
		}

		public int getProgress() {
			return progress;
		}

		public void setTarget(int target) {
			this.target = target;
		}

		public int getTarget() {
			return target;
		}
	}

	/** 条目容器 */
	private class EntryItem extends ListItem {
		private RewardEntry entry;
		private RoleShadowSprite frame;
		private ImageLayer finishedImage;
		private TitleItem[] titleItems;
		private ImageLayer gemIcon;

		/** 添加分割线。 */
		private ImageLayer dividerLine;

		public EntryItem(RewardEntry entry, int suit, int clothID, int hairID, boolean divider) {
			super();

			this.entry = entry;

			this.frame = new RoleShadowSprite(suit, clothID, hairID);

			// The completion badge is added only for entries whose progress has reached the
			// target.
			if (entry.getProgress() >= entry.getTarget()) {
				finishedImage = new ImageLayer(loadImage("word_hasfinish.png", 7));
			}

			titleItems = new TitleItem[3];
			TextLabel content = new TextLabel(Fonts.fontSize20, entry.getContent());
			content.setBaseColor(0xffffff);
			titleItems[0] = new TitleItem(loadImage("word_title_context.png", 7), content);
			titleItems[1] = new TitleItem(loadImage("word_title_rare.png", 7), new StarItem(
					entry.getRarity()));
			titleItems[2] = new TitleItem(loadImage("word_title_completion.png", 7),
					new CompletionItem(entry.getProgress(), entry.getTarget()));

			gemIcon = new ImageLayer(loadImage("icon_gem.png", 6));

			if (divider)
				dividerLine = new ImageLayer(loadImage("line2.png", 5));

			// Every row has a fixed size of 400 by 96; its position is assigned by the scroll
			// panel.
			this.setRect(posX, posY, 400, 96, alignment);
		}

		@Override
		public void draw(Graphics graphics) {
			/** 先绘制分割线 */
			if (dividerLine != null) {
				// The divider sits on the row's bottom edge, so the 8 px gap between rows falls
				// below it.
				dividerLine.place(getPosX(), getBottom(), Graphics.BOTTOM | Graphics.HCENTER);
				dividerLine.draw(graphics);
			}

			/** 画帧和图标 */
			frame.place(getLeft() + 32, getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			frame.draw(graphics);

			if (finishedImage != null) {
				finishedImage.place(frame.getPosX(), frame.getBottom() + 4, Graphics.TOP | Graphics.HCENTER);
				finishedImage.draw(graphics);
			}

			/** 画标题和内容 */
			for (int i = 0 ; i < titleItems.length ; i++) {
				// The three title rows are stacked 28 px apart at 16, 44 and 72 px below the row
				// top.
				titleItems[i].place(getLeft() + 80, getTop() + 16 + i * 28, Graphics.LEFT | Graphics.TOP);
				titleItems[i].draw(graphics);
			}

			/** 画宝石图标 */
			gemIcon.place(titleItems[2].getRight() + 8, titleItems[2].getPosY(), Graphics.LEFT | Graphics.VCENTER);
			gemIcon.draw(graphics);
		}
	}

	/** 最后一条的条目容器，显示四个角色 */
	private class FinishedEntryItem extends ListItem {
		private RewardEntry entry;
		private RoleShadowSprite[] frames;
		private ImageLayer finishedImage;
		private TitleItem[] titleItems;
		private ImageLayer gemIcon;

		/** 添加分割线。 */
		private ImageLayer dividerLine;

		public FinishedEntryItem(RewardEntry entry, int[][] appearances, boolean divider) {
			super();

			this.entry = entry;

			// appearances needs at least four rows of three values each, one row per figure.
			this.frames = new RoleShadowSprite[4];
			for (int i = 0 ; i < frames.length ; i++)
				frames[i] = new RoleShadowSprite(appearances[i][0], appearances[i][1], appearances[i][2]);

			if (entry.getProgress() >= entry.getTarget()) {
				finishedImage = new ImageLayer(loadImage("word_hasfinish.png", 7));
			}

			titleItems = new TitleItem[3];
			TextLabel content = new TextLabel(Fonts.fontSize20, entry.getContent());
			content.setBaseColor(0xffffff);
			titleItems[0] = new TitleItem(loadImage("word_title_context.png", 7), content);
			titleItems[1] = new TitleItem(loadImage("word_title_rare.png", 7), new StarItem(
					entry.getRarity()));
			titleItems[2] = new TitleItem(loadImage("word_title_completion.png", 7),
					new CompletionItem(entry.getProgress(), entry.getTarget()));

			gemIcon = new ImageLayer(loadImage("icon_gem.png", 6));

			if (divider)
				dividerLine = new ImageLayer(loadImage("line2.png", 5));

			this.setRect(posX, posY, 400, 96, alignment);
		}

		@Override
		public void draw(Graphics graphics) {
			/** 先绘制分割线 */
			if (dividerLine != null) {
				dividerLine.place(getPosX(), getBottom(), Graphics.BOTTOM | Graphics.HCENTER);
				dividerLine.draw(graphics);
			}

			/** 画帧和图标 */
			frames[3].place(getLeft() + 32, getPosY() - 16, Graphics.HCENTER | Graphics.VCENTER);
			frames[3].draw(graphics);
			frames[1].place(getLeft() + 48, getPosY() - 8, Graphics.HCENTER | Graphics.VCENTER);
			frames[1].draw(graphics);
			frames[2].place(getLeft() + 16, getPosY() - 8, Graphics.HCENTER | Graphics.VCENTER);
			frames[2].draw(graphics);
			frames[0].place(getLeft() + 32, getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			frames[0].draw(graphics);

			if (finishedImage != null) {
				// The badge hangs under the front figure, the same spot the single-figure row
				// uses.
				finishedImage.place(frames[0].getPosX(), frames[0].getBottom() + 4, Graphics.TOP | Graphics.HCENTER);
				finishedImage.draw(graphics);
			}

			/** 画标题和内容 */
			for (int i = 0 ; i < titleItems.length ; i++) {
				titleItems[i].place(getLeft() + 80, getTop() + 16 + i * 28, Graphics.LEFT | Graphics.TOP);
				titleItems[i].draw(graphics);
			}

			/** 画宝石图标 */
			gemIcon.place(titleItems[2].getRight() + 8, titleItems[2].getPosY(), Graphics.LEFT | Graphics.VCENTER);
			gemIcon.draw(graphics);
		}
	}

	/** 标签，图片+内容 */
	private class TitleItem extends Sprite {
		private Sprite content;
		private ImageLayer imageLayer;

		public TitleItem(Image titleImage, Sprite content) {
			super();

			this.content = content;

			this.imageLayer = new ImageLayer(titleImage);
			// The width is the title image, an 8 px gap and the content; the height is the title
			// image's height only.
			this.setRect(posX, posY, imageLayer.getWidth() + 8 + content.getWidth(), imageLayer.getHeight(),
					super.alignment);
		}

		@Override
		public void draw(Graphics graphics) {
			imageLayer.place(getLeft(), getPosY(), Graphics.LEFT | Graphics.VCENTER);
			imageLayer.draw(graphics);

			if (content != null) {
				// The content starts 8 px after the title image and sits 1 px lower than it.
				content.place(imageLayer.getRight() + 8, imageLayer.getPosY() + 1, Graphics.LEFT | Graphics.VCENTER);
				content.draw(graphics);
			}
		}
	}

	/** 一排星 */
	private class StarItem extends Sprite {
		private int count;
		private Image starIcon;

		public StarItem(int count) {
			super();

			this.count = count;
			this.starIcon = loadImage("icon_star.png", Graphics.LEFT | Graphics.VCENTER);
			// The declared width reserves 4 px per star beyond the icon width; a count of 0 gives
			// zero width and draws nothing.
			this.setRect(posX, posY, (starIcon.getWidth() + 4) * count, starIcon.getHeight(), super.alignment);
		}

		@Override
		public void draw(Graphics graphics) {
			for (int i = 0 ; i < count ; i++) {
				// Each star is drawn one icon width to the right of the previous one.
				graphics.drawImageAligned(starIcon, getLeft() + starIcon.getWidth() * i, getPosY(), Graphics.LEFT | Graphics.VCENTER);
			}
		}
	}

	/** 完成度 */
	private class CompletionItem extends Sprite {
		private NumberLabelBase progressLabel;
		private NumberLabelC totalLabel;

		public CompletionItem(int progress, int target) {
			super();
			// An unfinished counter uses the TimeDigits style and a reached one uses CountDigits.
			// Progress 120 of 300 draws "120" in TimeDigits next to "/300".
			if (progress < target)
				this.progressLabel = new TimeDigits(String.valueOf(progress));
			else
				this.progressLabel = new CountDigits(String.valueOf(progress));

			this.totalLabel = new NumberLabelC("/" + target);
			this.setRect(posX, posY, progressLabel.getWidth() + totalLabel.getWidth(), progressLabel.getHeight(),
					super.alignment);
		}

		@Override
		public void draw(Graphics graphics) {
			progressLabel.place(getLeft(), getPosY(), Graphics.LEFT | Graphics.VCENTER);
			progressLabel.draw(graphics);

			// The total is right-aligned to this item's right edge. Because the width is the sum
			// of both labels, it ends up directly after the progress digits.
			totalLabel.place(getRight(), getPosY(), Graphics.RIGHT | Graphics.VCENTER);
			totalLabel.draw(graphics);
		}
	}
}
