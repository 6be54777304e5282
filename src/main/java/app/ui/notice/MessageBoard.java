/*
 * Shows a stack of notice strips, each with text and an optional scaled icon, and retires them one
 * at a time with a slide and a fade. The add methods build colour-coded text and queue a Message2
 * under the last one. draw runs every frame: it slides queued messages into place and moves the
 * front one into activeMessage. While at most maxVisible messages are queued, this happens every
 * fadeIntervalSeconds; when more are queued, it happens as soon as the front one stops sliding.
 * Taps go to the message under the point, and its listener opens a chat window and pauses
 * retiring.
 */
package app.ui.notice;

import android.graphics.Matrix;
import android.graphics.Paint;

import app.game4.GameMain;
import app.map.MapNames;
import app.data2.ClassPalette;
import app.data2.ColorUtil;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.chat.FriendChatWindow;

import javax.graphics.Graphics;
import javax.graphics.Image;

import java.util.Enumeration;
import java.util.Vector;

public class MessageBoard extends Sprite {
	 
	/**
	 * Only this many messages, counted from the front, can be switched to drawn. A longer queue
	 * retires messages without waiting for the timer.
	 */
	private byte maxVisible = 3;
	private byte fadeIntervalSeconds = 10;
	private Vector messages = new Vector();
	/**
	 * Set when a press lands on a message that has a callback, and cleared on every board release.
	 * It is read through isPendingClick.
	 */
	private boolean pendingClick;
	/**
	 * While this is true, activateFirst returns at once, so nothing retires and no slide distances
	 * change until setPaused(false).
	 */
	private boolean paused;
	/**
	 * Time of the last timed retire, or of the first message added to an empty queue. The interval
	 * check in draw counts from here.
	 */
	private long lastShowTime;
	/**
	 * Message removed from the queue that is now fading. It is drawn ahead of the queue and
	 * dropped once its alpha falls below 20.
	 */
	private Message2 activeMessage;
	
	public MessageBoard(int x, int y, int alignment) {
		setRect(x, y, 1, 1, alignment);
	}

	@Override
	public void press(int x, int y){
		// Only the first message under the point receives the press.
		if (!messages.isEmpty()) {
			Enumeration e = messages.elements();
			while (e.hasMoreElements()) {
				Message2 msg = (Message2) e.nextElement();
				if (msg.isInside(x, y)) {
					msg.press(x, y);
					break;
				}
			}
		}
	}
	
	private void addMessage(String iconPathKey, String messageStr, int imageType, float scaleX, float scaleY, ClickListener link) {
		int lastBottom;
		Message2 newMsg = new Message2(iconPathKey, messageStr, imageType, scaleX, scaleY, link);
		// An empty queue anchors the new message at the board's own position and starts the retire
		// timer from now.
		if (messages.isEmpty()) {
			newMsg.place(getLeft(), getTop(), this.alignment);
			messages.addElement(newMsg);
			lastShowTime = System.currentTimeMillis();
		} else {
			// Otherwise the new message is stacked directly under the last one and copies its
			// remaining slide distance, so the two move up together and stay touching.
			Message2 m = (Message2) messages.lastElement();
			lastBottom = m.getTop() + m.getHeight();
			newMsg.place(m.getLeft(), lastBottom, 20);
			newMsg.fadeStep = m.fadeStep;
			messages.addElement(newMsg);
		}
	}
	
	private void drawActive(Graphics g){
		if(this.activeMessage != null){
			this.activeMessage.draw(g);
			
			// Alpha drops by 20 per draw from 255, so it reads 15 after the twelfth draw, and the
			// message is discarded then.
			if(this.activeMessage.getAlpha() < 20){
				this.activeMessage = null;
			}
		}
	}
	
	private void activateFirst() {
		if(paused){
			return;
		}
		
		// Walking backwards lets index 0 be removed last without shifting indices still to be
		// visited. Every message gets a slide distance of one strip height, so the others move up
		// one slot, while the front one is rasterized and becomes the fading message.
		for (int i = this.messages.size() - 1; i >= 0; --i) {
			Message2 m = (Message2) this.messages.elementAt(i);
			if (i == 0) {
				this.activeMessage = m;
				activeMessage.rasterize();
				m.saveYPosition();
				this.messages.removeElement(m);
			} else {
				m.saveYPosition();
			}
		}
	}

	/**
	 * Types 0 and 1 wrap the map name looked up for fortId in colour code 1E90FF, followed by
	 * white text. The message uses image type 6 and opens a chat with playerName when tapped;
	 * level is not read.
	 */
	public void addResourceMessage(String name, String playerName, byte resourceType, byte fortId, byte level) {
		String mapName = null;
		StringBuffer messageStr = new StringBuffer();
		
		switch (resourceType) {
			case 0:
				mapName = MapNames.lookupName(fortId);
				messageStr.append("¤1E90FF");
				messageStr.append(mapName);
				messageStr.append("¤FFFFFF");
				messageStr.append("资源流失");
				break;
			case 1:
				mapName = MapNames.lookupName(fortId);
				messageStr.append("¤1E90FF");
				messageStr.append(mapName);
				messageStr.append("¤FFFFFF");
				messageStr.append("遭到袭击");
				break;
			default:
				break;
		}
		addMessage(name, messageStr.toString(), 6, 1.0f, 1.0f, new ChatLinkListener(playerName));
	}

	/**
	 * type picks the text, image type, scale and link. Type 5 shows message in the ColorUtil
	 * colour for level, with resourceId as the count, at 0.75 scale. Types 2, 3, 4, 6 and 7 use
	 * image type 29 at full scale, and type 8 uses image type 24 at 0.6 scale. Only types 8 and 9
	 * attach a listener, and any other value adds nothing.
	 */
	public void addStatusMessage(String name, String message, int type, int resourceId, int level) {
		StringBuffer messageStr = new StringBuffer();

		switch (type) {
			case 5: 
				messageStr.append("获得 ¤ffffff[¤");
				messageStr.append(ColorUtil.getColorHex(0, level));
				messageStr.append(message);
				messageStr.append("¤ffffff]×");
				messageStr.append(resourceId);
				addMessage(name, messageStr.toString(), 2, .75f, .75f, null);
				break;
			case 3:
				messageStr.append("人物等级上升为");
				messageStr.append(message);
				messageStr.append("级");
				addMessage(name, messageStr.toString(), 29, 1.0f, 1.0f, null);
				break;
			case 7:
				messageStr.append("习得技能：");
				messageStr.append("¤ffcc33");
				messageStr.append(message);
				addMessage(name, messageStr.toString(), 29, 1.0f, 1.0f, null);
				break;
			case 4:
				messageStr.append("¤ffcc33");
				messageStr.append(message);
				messageStr.append("¤ffffff技能升级");
				addMessage(name, messageStr.toString(), 29, 1.0f, 1.0f, null);
				break;
			case 6:
				messageStr.append("雇佣兵");
				messageStr.append("¤ffcc33");
				messageStr.append(message);
				messageStr.append("加入");
				addMessage(name, messageStr.toString(), 29, 1.0f, 1.0f, null);
				break;
			case 2:
				messageStr.append("职业等级上升为").append(message).append("级");
				addMessage(name, messageStr.toString(), 29, 1.0f, 1.0f, null);
				break;
			case 8:
				addMessage(name, "\u00a4ffcc33" + message + "\u00a4ffffff上线了", 24, 0.6f, 0.6f, new NameLinkListener(message));
				break;
			case 9:
				messageStr = new StringBuffer();
				switch (type) {
					case 0:
						messageStr.append("\u00a4" + ClassPalette.getColorHexById(level));
						messageStr.append(message);
						messageStr.append("¤FFFFFF");
						messageStr.append("正在");
						messageStr.append("¤D2B48C");
						messageStr.append(MapNames.lookupName(resourceId));
						messageStr.append("¤FFFFFF");
						messageStr.append("偷取资源！");
						break;
					case 1:
						messageStr.append("¤D2B48C");
						messageStr.append(MapNames.lookupName(resourceId));
						messageStr.append("¤FFFFFF");
						messageStr.append("正遭受");
						messageStr.append("\u00a4" + ClassPalette.getColorHexById(level));
						messageStr.append(message);
						messageStr.append("¤FFFFFF");
						messageStr.append("的袭击！");
						break;
					default:
						break;
				}
				
				addMessage(name, messageStr.toString(), 6, 1.0f, 1.0f, new NameLinkListener(message));
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public void draw(Graphics g) {
		drawActive(g);
		for (int i = 0; i < this.messages.size(); ++i) {
			Message2 m = (Message2) this.messages.elementAt(i);
			// A message becomes drawn once it is among the first maxVisible and its top has risen
			// to within maxVisible - 1 heights of the board top. For example, with 40-pixel strips
			// a message at board top + 80 qualifies, while one at + 120 stays hidden.
			if (i < maxVisible && m.getTop() <= getTop() + m.getHeight() * (maxVisible - 1)) {
				m.setFadingOut(true);
			}
			m.draw(g);
		}		
		// At most maxVisible queued: the front is retired once per interval. Elapsed milliseconds
		// are divided by 1000, so 9,999 ms does not yet count as 10 seconds.
		if (this.messages.size() <= maxVisible) {
			if ((System.currentTimeMillis() - lastShowTime) / 1000 >= fadeIntervalSeconds) {
				activateFirst();	
				lastShowTime = System.currentTimeMillis();
			}
		} else if (((Message2) this.messages.firstElement()).getFadeStep() == 0) {
			activateFirst();
			
			if (this.messages.size() == maxVisible) {
				lastShowTime = System.currentTimeMillis();
			}
		}
	}

	public void setPaused(boolean pause) {
		this.paused = pause;
	}

	@Override
	public void release(int x, final int y ) {
		if (!this.messages.isEmpty()) {
			Enumeration e = this.messages.elements();
			while (e.hasMoreElements()) {
				Message2 msg = (Message2) e.nextElement();
				// Every hovered message under the point gets the release; only messages whose
				// press registered because they have a callback can be hovered.
				if (msg.isHovered() && msg.isInside(x, y)) {
					msg.release(x, y);
				}
			}
		}
		this.pendingClick = false;
	}

	@Override
	public void onDetach() {
		this.activeMessage = null;
		
		if (this.messages != null) {
			// Disposes and removes from the back so the remaining indices stay valid.
			for (int i = this.messages.size() - 1; i >= 0; --i) {
				Message2 m = (Message2) this.messages.elementAt(i);
				m.dispose();
				this.messages.removeElement(m);
			}
		}
	}

	public boolean isPendingClick() {
		return this.pendingClick;
	}
	
	/**
	 * One notice strip. It first draws live, sliding up fadeSpeed pixels per frame while fadeStep
	 * remains. After rasterize it draws only the baked image, rising 5 pixels and losing 20 alpha
	 * per frame.
	 */
	private class Message2 extends Sprite {
		private TextLabel textImage;
		private ImageLayer background;
		private ImageLayer iconSprite;
		private ClickListener callback;
		private boolean hovered;
		private boolean fadingOut;
		/**
		 * Pixels still to slide up. saveYPosition sets it to the strip height, and slideUp counts
		 * it down.
		 */
		private byte fadeStep;
		private int alpha = 255;
		private byte fadeSpeed = 3;
		private Matrix transform;
		private int rasterHeight;
		/**
		 * Null until rasterize runs; once it is set, draw switches from the live slide to the
		 * fade.
		 */
		private ImageLayer fadeSprite;
		
		public Message2(String iconPathKey, String messageStr, int imageType, float scaleX, float scaleY, ClickListener link) {
			int width;
			int height;
			Image tmpImage;
			// 把一个字符串转换成文本字符串（TextImage），设置显示的颜色
			this.textImage = new TextLabel(Fonts.fontSize20, messageStr);
			this.textImage.setBaseColor(0xffffff);
			background = new ImageLayer(loadImage("strip7.png", 34));
			// 读取图片keyId为icon的图片
			Image image = loadImage(iconPathKey, imageType);
			// The height is the strip height plus 2, and that height later becomes the slide
			// distance.
			setRect(posX, posY, background.getWidth(), background.getHeight() + 2, this.alignment);
			width = 1;
			height = 1;
			if (image != null) {
				// Scaled size: for example, a 40x40 icon at 0.75 becomes 30x30. With no icon, a
				// 1x1 image is still made but iconSprite stays null.
				width = (int) ((float)image.getWidth() * scaleX);
				height = (int) ((float)image.getHeight() * scaleY);
			}
			// rasterHeight is the taller of the strip and the scaled icon, so rasterize does not clip a
			// tall icon.
			this.rasterHeight = getHeight();
			if (height > this.rasterHeight) {
				this.rasterHeight = height;
			}
			// 建立一个新的空图片tmpImage，尺寸为icon缩放后的大小
			tmpImage = GameMain.createImage(width, height);
			transform = new Matrix();
			transform.postScale(scaleX, scaleY);
			Graphics g = tmpImage.getGraphics();
			if (image != null) {
				// icon按缩放矩阵输出到tmpImage中
				g.drawImageMatrix(image, transform);
				// 转成icon图层
				this.iconSprite = new ImageLayer(tmpImage);
			}
			this.callback = link;
		}

		/**
		 * Uses the same arrangement as slideUp but anchored at the origin, so rasterize can paint
		 * it into an offscreen image.
		 */
		private void drawStatic(Graphics g) {
			// 把back放在左上方的位置
			this.background.place(0, 0, 20);
			if (this.iconSprite == null) {
				 // 把文字放在距背景右边30的位置，文字的图片右对齐
				this.textImage.place(this.background.getRight() - 30, this.background.getPosY(), 10);
				this.background.draw(g);
				this.textImage.draw(g);
			} else {
				// 把icon居中放在距背景右边30的位置
				this.iconSprite.place(this.background.getRight() - 30, this.background.getPosY(), 3);
				
				// 把文字右对齐放在icon左边，偏移-15
				this.textImage.place(this.iconSprite.getLeft() - 15, this.background.getPosY(), 10);
				
				this.background.draw(g);
				this.iconSprite.draw(g);
				this.textImage.draw(g);
			}
		}

		private void slideUp(Graphics g) {
			// Moves 3 pixels per frame, and on the last step moves only the remainder, so the
			// total equals the slot height. For example, 40 goes 37, 34, ... 1; then 1 - 3 gives
			// -2, 3 is added back, the strip moves 1, and fadeStep ends at 0.
			if (this.fadeStep > 0) {
				this.fadeStep -= this.fadeSpeed;
				if(this.fadeStep < 0){
					this.fadeStep += this.fadeSpeed;
					setPosY(getTop() - this.fadeStep);
					this.fadeStep = 0;
				}else{
					setPosY(getTop() - this.fadeSpeed);
				}
			}
			// The layout updates every frame, but nothing is drawn until the board marks the
			// message visible.
			this.background.place(getLeft(), getPosY(), 6);
			if (this.iconSprite == null) {
				this.textImage.place(this.background.getRight() - 30, this.background.getPosY(), 10);
				if (this.fadingOut) {
					this.background.draw(g);
					this.textImage.draw(g);
				}
			} else {
				this.iconSprite.place(this.background.getRight() - 30, this.background.getPosY(), 3);
				this.textImage.place(this.iconSprite.getLeft() - 15, this.background.getPosY(), 10);
				if (this.fadingOut) {
					this.background.draw(g);
					this.iconSprite.draw(g);
					this.textImage.draw(g);
				}
			}
		}

		private void setFadingOut(boolean flag) {
			this.fadingOut = flag;
		}

		public void setHovered(boolean flag) {
			this.hovered = flag;
		}

		@Override
		public void draw(Graphics g) {
			if (this.fadeSprite == null) {
				slideUp(g);
			} else {
				this.alpha -= 20;
				// Alpha never goes below 10.
				if (this.alpha <= 10) {
					this.alpha = 10;
				}
				Paint paint = g.getPaint();
				paint.setAlpha(this.alpha);
				
				this.setPosY(this.getTop() - (this.fadeSpeed + 2));
				this.fadeSprite.place(this.getLeft(), this.getPosY(), 6);
				this.fadeSprite.draw(g);
				// The shared Paint alpha is reset to 255 so that later drawing is opaque.
				paint.setAlpha(255);	
			}
		}

		@Override
		public void press(int x, int y) {
			// Only messages with a callback become hovered and set the board's pendingClick.
			if (isInside(x, y) && this.callback != null) {
				setHovered(true);
				pendingClick = true;
			}
		}

		@Override
		public void release(int x, int y) {
			if (isHovered() && isInside(x, y) && this.callback != null) {
				this.callback.onClick(x, y);
			}
			// Hover is cleared on every release, whether or not the callback fired.
			setHovered(false);
		}

		public void rasterize() {
			// Bakes the current layout into one image of full width and rasterHeight, so the fade needs
			// only one layer per frame.
			Image image = GameMain.createImage(getWidth(), rasterHeight);
			this.drawStatic(image.getGraphics());
			fadeSprite = new ImageLayer(image);
		}

		public void saveYPosition() {
			// The next slide covers one full strip height, so the message ends where the one above
			// it was.
			this.fadeStep = (byte)this.getHeight();
		}

		public int getAlpha() {
			return this.alpha;
		}
		
		public boolean isHovered(){
			return hovered;
		}
		
		private int getFadeStep(){
			return fadeStep;
		}
	}

	/**
	 * Pauses the board, which stops retiring until setPaused(false), then pushes a chat window for
	 * the stored name. It differs from NameLinkListener only by the final true argument.
	 */
	private class ChatLinkListener implements ClickListener {
		private String targetName = "";

		public ChatLinkListener(String s) {
			this.targetName = s;
		}

		@Override
		public void onClick(int x, int y) {
			setPaused(true);
			
			// The window sits 96 pixels right of and 20 pixels below the release point.
			FriendChatWindow chat = new FriendChatWindow(null, this.targetName,
					x + 96, y + 20, 24,
					0, true);
			GameMain.pushScreen(chat);
		}
	}

	private class NameLinkListener implements ClickListener {
		private String targetName = "";

		public NameLinkListener(String s) {
			this.targetName = s;
		}

		@Override
		public void onClick(int x, int y) {
			setPaused(true);
			
			FriendChatWindow chat = new FriendChatWindow(null, this.targetName,
					x + 96, y + 20, 24,
					0);
			GameMain.pushScreen(chat);
		}
	}
}
