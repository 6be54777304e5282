/*
 * Overlays in-game notices on top of other screens: scrolling announcement and speaker banners,
 * centred fading messages, a two-slot rumour ticker, splash messages and a shutdown countdown
 * bubble. Each show method creates its panel lazily and queues text into it. update advances the
 * banners, and paint draws everything. Each banner and queue panel sets its own field in this
 * manager back to null once its queue drains, so the next show call builds a fresh one. The
 * constructor also starts a background thread that sends a command over GameMain.screenFont every
 * 10 seconds.
 */
package app.game4;

import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.engine.GameCanvas;
import app.engine.Screen;
import app.widget.SplashScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.team.TeamScreen;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import java.util.Enumeration;
import java.util.Vector;
import ysj.main.GameActivity;
import ysj.sdk.GameScreen;

/**
 * 游戏内通知管理器
 * 管理游戏中各种通知显示，包括公告、传闻、喇叭等消息
 */
public class NoticeManager implements Screen
{
	/**
	 * 构造通知管理器
	 * 启动定时器线程，每10秒向服务器发送一次命令
	 */
	public NoticeManager()
	{
		// The loop sleeps first, so the first command goes out 10 seconds after construction;
		// exceptions are printed and the loop keeps running.
		new Thread()
		{
			@Override
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(10000L);
						if (GameMain.screenFont != null)
							GameMain.screenFont.sendCommandWithValue((byte)-42, (byte)6);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 更新方法，刷新各种通知面板状态
	 */
	@Override
	public void update()
	{
		// Banner scrolling advances here, and marqueeQueue.refresh only drops an empty queue; the
		// marquee fade, the ticker scroll and splash messages advance inside their draw calls.
		if (megaphonePanel != null)
			megaphonePanel.refresh();
		if (speakerPanel != null)
			speakerPanel.refresh();
		if (marqueeQueue != null)
			marqueeQueue.refresh();
		// isPause is cleared before the push, so the GameScreen is pushed once rather than on
		// every update while the logo connection exists.
		if (GameMain.isPause && GameActivity.getInstance().getLogoConnect() != null)
		{
			GameMain.isPause = false;
			GameMain.pushScreen(new GameScreen(GameActivity.getInstance().getLogoConnect()));
		}
	}
	
	
	/**
	 * 键盘按下事件
	 * @param keyCode 按键码
	 */
	@Override
	public void onKeyPressed(int keyCode)
	{
	}
	
	/**
	 * 触摸按下事件
	 * @param x X坐标
	 * @param y Y坐标
	 */
	@Override
	public void onPointerPressed(int x, int y)
	{
	}
	
	
	
	
	/**
	 * 添加消息
	 * @param message 消息内容
	 */
	public void addMessage(String message)
	{
		if (messages == null)
			messages = new Vector();
		messages.addElement(new SplashScreen(message));
	}
	
	
	/**
	 * 绘制方法
	 * @param g 图形上下文
	 */
	@Override
	public void paint(Graphics g)
	{
		// Draw order sets the stacking: the speaker banner is drawn first, at the bottom, and the
		// countdown bubble last, on top.
		if (speakerPanel != null)
			speakerPanel.draw(g);
		if (megaphonePanel != null)
			megaphonePanel.draw(g);
		if (marqueeQueue != null)
			marqueeQueue.draw(g);
		if (notifyQueue != null)
			notifyQueue.draw(g);
		if (messages != null && !messages.isEmpty())
		{
			for (Enumeration e = messages.elements(); e.hasMoreElements();)
			{
				SplashScreen msg = (SplashScreen)e.nextElement();
				msg.draw(g);
				if (msg.isFinished())
					messages.remove(msg);
			}
			
		}
		if (bubble != null)
		{
			// The bubble is re-placed every frame 48 pixels above screen centre and dropped once
			// expired, after which showBubble creates a new one.
			bubble.place(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 48, 3);
			bubble.draw(g);
			if (bubble.isExpired())
				bubble = null;
		}
	}

	@Override
	public void onRender()
	{
	}

	@Override
	public void onKeyReleased(int keyCode)
	{
	}
	
	
	
	
	
	@Override
	public void onPointerReleased(int x, int y)
	{
	}

	
	
	
	/**
	 * 显示公告
	 * @param message 公告内容
	 */
	public void showAnnouncement(String message)
	{
		if (megaphonePanel == null)
			megaphonePanel = new MegaphonePanel();
		// The text is prefixed with the ¤ffff00 marker and the 【公告】 tag before it joins the
		// banner's queue.
		megaphonePanel.addMessage("¤ffff00【公告】" + message);
	}
	
	
	
	/**
	 * 显示关闭气泡
	 * @param remainingSeconds 剩余秒数
	 */
	public void showBubble(int remainingSeconds)
	{
		// An existing bubble only has its seconds updated, so repeated calls reuse one bubble.
		if (bubble == null)
			bubble = new ShutdownCountdown(remainingSeconds);
		else
			bubble.setSecondsLeft(remainingSeconds);
	}
	
	/**
	 * 拖拽事件
	 * @param x X坐标
	 * @param y Y坐标
	 */
	@Override
	public void onPointerDragged(int x, int y)
	{
	}

	/**
	 * 显示喇叭消息
	 * @param message 消息内容
	 */
	public void showSpeaker(String message)
	{
		if (speakerPanel == null)
			speakerPanel = new SpeakerPanel();
		speakerPanel.addMessage(message);
	}

	/**
	 * 显示淡入淡出消息
	 * @param message 消息内容
	 */
	public void showMarquee(String message)
	{
		if (marqueeQueue == null)
			marqueeQueue = new MarqueeQueue();
		marqueeQueue.enqueue(message);
	}

	/**
	 * 显示通知
	 * @param message 通知内容
	 */
	public void showNotify(String message)
	{
		if (notifyQueue == null)
			notifyQueue = new NotifyQueue();
		notifyQueue.enqueue(message);
	}
	
	private Vector messages;
	private MegaphonePanel megaphonePanel;
	private SpeakerPanel speakerPanel;
	private MarqueeQueue marqueeQueue;
	private NotifyQueue notifyQueue;
	private ShutdownCountdown bubble;
	private final Font font = Fonts.fontSize20;

	
	
	
	/**
	 * 公告面板
	 * 显示公告消息
	 */
	private class MegaphonePanel extends Sprite
	{
		/**
		 * 构造公告面板
		 */
		public MegaphonePanel()
		{
			try
			{
				// The banner spans the full screen width and is the image height minus 8; the
				// background tiles the image across that width.
				Image background = loadImage("megaphone_rect.png", 21);
				width = GameCanvas.screenWidth;
				height = background.getHeight() - 8;
				messages = new Vector();
				this.background = new MegaphoneBackground(background, width, height);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Anchored at the top centre of the screen with the tiled background's size.
			setRect(GameCanvas.screenWidth >> 1, 0, this.background.getWidth(), this.background.getHeight(), 17);
		}

		/**
		 * 添加公告消息
		 * @param message 消息内容
		 */
		public void addMessage(String message)
		{
			TextLabel label = new TextLabel(font, message);
			label.setBaseColor(0xffffff);
			messages.addElement(label);
		}

		
		
		/**
		 * 绘制公告面板
		 * @param g 图形上下文
		 */
		@Override
		public void draw(Graphics g)
		{
			if (!messages.isEmpty())
			{
				// The first label is placed at the centre plus half the width minus scrollOffset,
				// so it enters at the right edge and slides left as refresh grows the offset.
				background.place(getPosX(), getPosY(), 3);
				background.draw(g);
				((TextLabel)messages.firstElement()).place(background.getPosX() + (width >> 1) - scrollOffset, background.getPosY() - (font.getLineHeight() >> 1), 20);
				((TextLabel)messages.firstElement()).draw(g);
			}
		}

		/**
		 * 刷新公告面板状态
		 */
		@Override
		public void refresh()
		{
			// Each refresh moves the text 2 pixels. For example, width 480 and a 200-pixel label
			// take 340 refreshes before the label is removed, and the next one restarts at offset
			// 0; when none remain, megaphonePanel is cleared.
			if (!messages.isEmpty())
				if (scrollOffset < width + ((TextLabel)messages.firstElement()).getWidth())
					scrollOffset += 2;
				else
				{
					messages.removeElement(messages.firstElement());
					if (messages.isEmpty())
						megaphonePanel = null;
					else
						scrollOffset = 0;
				}
		}

		private Vector messages;
		private MegaphoneBackground background;
		private int scrollOffset;
		private int width;
		private int height;
	}
	
	
	/**
	 * 公告背景
	 * 横向平铺的公告面板背景图
	 */
	private class MegaphoneBackground extends Sprite
	{
		/**
		 * 构造公告背景
		 * @param background 背景图片
		 * @param width 宽度
		 * @param height 高度
		 */
		public MegaphoneBackground(Image background, int width, int height)
		{
			setRect(posX, posY, width, height, alignment);
			image = background;
			tileWidth = background.getWidth();
			// tileCount rounds up: width 480 with a 100-pixel tile gives 5 tiles, so the last tile
			// may overhang the right edge.
			tileCount = width % tileWidth == 0 ? width / tileWidth : width / tileWidth + 1;
		}

		@Override
		public void draw(Graphics g)
		{
			for (int i = 0; i < tileCount; i++)
				g.drawImageAligned(image, getLeft() + tileWidth * i, getBottom(), 36);

		}
		
		private Image image;
		private int tileWidth;
		private int tileCount;
	}
	
	/**
	 * 喇叭面板
	 * 显示喇叭消息
	 */
	private class SpeakerPanel extends Sprite
	{
		
		
		/**
		 * 构造喇叭面板
		 */
		public SpeakerPanel()
		{
			try
			{
				// The text area is 48 pixels narrower than the frame; draw clips to it, centred on
				// the frame, leaving 24 pixels on each side.
				textAreaWidth = frame.getWidth() - 48;
				textAreaHeight = frame.getHeight();
				background = new ImageLayer(frame);
				messages = new Vector();
				icon = new ImageLayer(app.battle6.ImageLoader.acquireImage("speaker.png", 53));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			setRect(GameCanvas.screenWidth >> 1, 96, background.getWidth(), background.getHeight(), 3);
		}
		
		/**
		 * 添加喇叭消息
		 * @param message 消息内容
		 */
		public void addMessage(String message)
		{
			TextLabel label = new TextLabel(font, message);
			label.setBaseColor(0xffffff);
			messages.addElement(label);
		}

		/**
		 * 绘制喇叭面板
		 * @param g 图形上下文
		 */
		@Override
		public void draw(Graphics g)
		{
			if (!messages.isEmpty())
			{
				background.place(getPosX(), getPosY(), 3);
				background.draw(g);
				icon.place(background.getLeft() + 8, background.getPosY() - 8, 3);
				icon.draw(g);
				g.clipRect(background.getPosX() - (textAreaWidth >> 1), 0, textAreaWidth, GameCanvas.screenHeight);
				((TextLabel)messages.firstElement()).place(background.getPosX() + (textAreaWidth >> 1) - scrollOffset, background.getPosY() - (font.getLineHeight() >> 1), 20);
				((TextLabel)messages.firstElement()).draw(g);
				Fonts.drawBackground(g);
			}
		}

		/**
		 * 刷新喇叭面板状态
		 */
		@Override
		public void refresh()
		{
			// Uses the same 2-pixel scroll as the announcement banner, but measured against
			// textAreaWidth; speakerPanel is cleared when the queue empties.
			if (!messages.isEmpty())
				if (scrollOffset < textAreaWidth + ((TextLabel)messages.firstElement()).getWidth())
					scrollOffset += 2;
				else
				{
					messages.removeElement(messages.firstElement());
					if (messages.isEmpty())
						speakerPanel = null;
					else
						scrollOffset = 0;
				}
		}

		private int textAreaWidth;
		private int textAreaHeight;
		private ImageLayer background;
		private Vector messages;
		private ImageLayer icon;
		/**
		 * Field initialisers run before the constructor body, so frame is already loaded when
		 * textAreaWidth is computed.
		 */
		private Image frame = app.battle6.ImageLoader.acquireImage("notiefy_frame.png", 21);
		private int scrollOffset;
	}

	
	/**
	 * 淡入淡出消息队列
	 * 管理屏幕中央依次显示的消息
	 */
	private class MarqueeQueue extends Sprite
	{
		/**
		 * 消息项
		 * 表示队列中淡入、停留、淡出的单条消息
		 */
		private class MarqueeItem extends Sprite
		{
			/**
			 * 构造消息项
			 * @param message 消息内容
			 */
			public MarqueeItem(String message)
			{
				// This font field holds the j_frame3 image, not a Font. Its width minus 32 sets
				// the label's wrap width, and the sprite is two image heights tall.
				font = loadImage("j_frame3.png", 5);
				frame = new ImageLayer(loadImage("line13.png", 5));
				text = new TextLabel(Fonts.fontSize20, message, font.getWidth() - 32, 4);
				text.setBaseColor(0xffff00);
				setRect(posX, posY, font.getWidth(), font.getHeight() * 2, alignment);
			}

			private void updateFade()
			{
				// State 0 fades in and resets startTime every frame, so the 3000 ms hold in state
				// 1 counts from when alpha reaches 255. State 2 fades out, and state -1 does
				// nothing.
				switch (state)
				{
				case 0: // '\0'
					alpha = Interpolator.approachShift(255, alpha, 2);
					if (alpha >= 255)
						state = 1;
					startTime = System.currentTimeMillis();
					break;
				case 1: // '\001'
					if (System.currentTimeMillis() - startTime > 3000L)
						state = 2;
					break;
				case 2: // '\002'
					alpha = Interpolator.approachShift(0, alpha, 2);
					if (alpha <= 0)
					{
						finished = true;
						state = -1;
					}
					break;
				}
			}

			/**
			 * 绘制消息项
			 * @param g 图形上下文
			 */
			@Override
			public void draw(Graphics g)
			{
				g.setAlpha(alpha);
				
				// The frame image is stacked twice, 47 pixels apart, and the line image is placed
				// on the top and bottom edges.
				for (int i = 0; i < 2; i++)
					g.drawImageAligned(font, getPosX(), getTop() + i * 47, 17);

				frame.place(getPosX(), getTop(), 17);
				frame.draw(g);
				frame.place(getPosX(), getBottom(), 33);
				frame.draw(g);
				if (text != null)
				{
					text.setAlpha(alpha);
					text.place(getPosX(), getPosY(), 3);
					text.draw(g);
				}
				// Alpha returns to 255 so later drawing is opaque; updateFade runs after drawing,
				// so the fade advances once per draw call.
				g.setAlpha(255);
				updateFade();
			}

			public boolean isFinished()
			{
				return finished;
			}
			
			private boolean finished;
			private int alpha;
			private int state;
			private long startTime;
			private Image font;
			private ImageLayer frame;
			private TextLabel text;
		}

		/**
		 * 构造消息队列
		 */
		public MarqueeQueue()
		{
			pending = new Vector();
			waiting = new Vector();
			// lastShift starts at construction, so the first queued message appears only after 2
			// seconds.
			lastShift = System.currentTimeMillis();
		}

		/**
		 * 将消息加入队列
		 * @param message 消息内容
		 */
		public void enqueue(String message)
		{
			waiting.addElement(new MarqueeItem(message));
		}

		@Override
		public void draw(Graphics g)
		{
			for (Enumeration e = pending.elements(); e.hasMoreElements();)
			{
				MarqueeItem item = (MarqueeItem)e.nextElement();
				// All shown items share one spot 40 pixels above screen middle. Newer items are
				// inserted at index 0, so they are drawn beneath older ones that are still fading.
				item.place(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 40, 3);
				item.draw(g);
				if (item.isFinished())
					pending.remove(item);
			}

			// At most one item moves from waiting to pending every 2000 ms, which spaces the
			// messages out.
			if (System.currentTimeMillis() - lastShift > 2000L && !waiting.isEmpty())
			{
				Object obj = waiting.firstElement();
				pending.insertElementAt(obj, 0);
				waiting.remove(obj);
				lastShift = System.currentTimeMillis();
			}
		}

		/**
		 * 刷新消息队列状态
		 */
		@Override
		public void refresh()
		{
			// Clearing marqueeQueue once both lists are empty lets showMarquee start a fresh
			// queue.
			if (waiting.isEmpty() && pending.isEmpty())
				marqueeQueue = null;
		}

		private Vector pending;
		private Vector waiting;
		private long lastShift;
	}

	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * 通知队列
	 * 管理通知消息队列
	 */
	private class NotifyQueue extends Sprite
	{
		/**
		 * 通知项
		 * 表示通知队列中的单个通知
		 */
		private class NotifyItem extends Sprite
		{
			/**
			 * 构造通知项
			 * @param message 消息内容
			 */
			public NotifyItem(String message)
			{
				// Each item uses the same frame as the speaker banner, and its width is the text
				// area, 48 pixels narrower than the frame.
				frame = app.battle6.ImageLoader.acquireImage("notiefy_frame.png", 21);
				width = frame.getWidth() - 48;
				height = frame.getHeight();
				icon = new ImageLayer(frame);
				text = new TextLabel(font, message);
				text.setBaseColor(0xffff00);
				setRect(GameCanvas.screenWidth >> 1, 96, icon.getWidth(), icon.getHeight(), 3);
			}

			/**
			 * 绘制通知项
			 * @param g 图形上下文
			 */
			@Override
			public void draw(Graphics g)
			{
				icon.place(getPosX(), getPosY(), 3);
				icon.draw(g);
				// The label is clipped to the text area and scrolls left 4 pixels per draw. Once
				// the offset passes width plus the label width, the item removes itself, which may
				// promote a waiting item.
				g.clipRect(icon.getPosX() - (width >> 1), 0, width, GameCanvas.screenHeight);
				text.place(icon.getPosX() + (width >> 1) - offset, icon.getPosY() - (font.getLineHeight() >> 1), 20);
				text.draw(g);
				Fonts.drawBackground(g);
				if (offset < width + text.getWidth())
					offset += 4;
				else
					removeItem(this);
			}
			
			private int offset;
			private Image frame;
			private int width;
			private int height;
			private ImageLayer icon;
			private TextLabel text;
		}

		/**
		 * 构造通知队列
		 */
		public NotifyQueue()
		{
			// This font shadows the manager's font for the inner items, but it holds the same
			// Fonts.fontSize20.
			font = Fonts.fontSize20;
			spacing = 2;
			active = new Vector();
			waiting = new Vector();
		}

		private synchronized void removeItem(NotifyItem item)
		{
			active.remove(item);
			// A waiting item is promoted only while fewer than two are active, which keeps at most
			// two tickers on screen.
			if (!waiting.isEmpty() && active.size() < 2)
			{
				Object obj = waiting.firstElement();
				active.add(obj);
				waiting.remove(obj);
			}
			if (active.isEmpty() && waiting.isEmpty())
				notifyQueue = null;
		}

		/**
		 * 将通知加入队列
		 * @param message 通知内容
		 */
		public synchronized void enqueue(String message)
		{
			// Each message gets the ¤ marker, the F5DEB3 code and the [传闻] tag in front. It goes
			// straight to active while that list holds fewer than two items, otherwise to waiting.
			StringBuffer buf = new StringBuffer();
			buf.append('¤');
			buf.append("F5DEB3");
			buf.append("[传闻]");
			buf.append(message);
			if (active.size() < 2)
				active.add(new NotifyItem(buf.toString()));
			else
				waiting.add(new NotifyItem(buf.toString()));
		}

		/**
		 * 绘制通知队列
		 * @param g 图形上下文
		 */
		@Override
		public void draw(Graphics g)
		{
			// Nothing is drawn or scrolled while TeamScreen.toolbarButton is null, because items
			// are positioned from its content Y.
			if (!active.isEmpty() && TeamScreen.toolbarButton != null)
			{
				int index = 0;
				NotifyItem item;
				for (Enumeration e = active.elements(); e.hasMoreElements(); item.draw(g))
				{
					item = (NotifyItem)e.nextElement();
					// Items stack upward from the toolbar's content Y: index 0 sits on it with
					// anchor 33, and index 1 sits one item height higher. The loop's update clause
					// draws each item after it is placed.
					item.place(GameCanvas.screenWidth >> 1, TeamScreen.toolbarButton.getContentY() - item.getHeight() * index, 33);
					index++;
				}
			}
		}

		private final Font font;
		private final byte spacing;
		private Vector active;
		private Vector waiting;
	}
	
	
}
