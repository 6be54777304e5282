/*
 * Plays an intro caption sequence as a state machine advanced at the end of each render. Two bar
 * images slide in from the top and bottom, queued lines are typed into the bottom bar, and a tap
 * on a finished line moves it to the top subtitle and loads the next. After the last line the bars
 * slide out and the step removes itself. TeamScreen updating is switched off from start until the
 * slide-out ends.
 */
package app.task.intro;

import java.util.Vector;

import app.battle6.Fonts;

import app.battle6.TextLabel;

import app.tutorial.TutorialStep;

import app.ui.team.TeamScreen;

import app.engine.GameCanvas;

import app.ImageFilter;

import javax.graphics.Graphics;

import javax.graphics.Image;

import app.sprite.ImageLayer;

import app.sprite.Sprite;

/** 模拟CG播放过程 */
public class IntroScene implements TutorialStep {

	private ImageLayer sceneTop, sceneBottom;
	private TextLabel subtitle;//字幕
	private TypingBox typingBox;//打字机效果
	private Vector textQueue; //等待打印的字符串
	private boolean skipRequested; //是否已请求跳转
	private IntroPanel panel;
	private int scrollOffset;
	
	private final int panelHeight = 72;
	private final int scrollStep = 8; // 移动速度
	
	private final byte stateIdle = 0, stateScroll = 1,stateHide=2;
	private byte state = stateIdle;
	private boolean finished;//是否已启动
	
	public IntroScene(IntroPanel panel){
		this.panel=panel;
	}
	
	//调用状态机
	private void updateState() {
		switch (state) {
		case stateIdle:
			if (typingBox.isDone() && textQueue.isEmpty()) {
				//这种情况说明是要结束了
				if (skipRequested) {
					releaseWidgets();
					// The state changes in the same call because the idle branch would otherwise
					// use the typingBox that releaseWidgets just cleared.
					state = stateHide;
				}
			} else {
				if (typingBox.isDone()) {
					if (skipRequested) {
						//把当前行移到上方字幕
						subtitle.setTextWrapped( typingBox.getText(), subtitle.getWidth() );
						
						// 下一部分
						typingBox.setText( nextLine() );
						skipRequested = false;
					}
				} else {
					typingBox.typeNext();
				}

				typingBox.checkTimeout();
			}
			break;
		case stateScroll:
			// Starting from 0, the offset reads 8, 16 … 64 over eight frames. On the ninth, 64 + 8
			// is not below 72, so it snaps to 72 and the first line is loaded.
			if (scrollOffset + scrollStep < panelHeight) {
				//不要让y的值超过panelHeight
				scrollOffset += scrollStep;
			} else {
				typingBox.setText( nextLine() );
				
				//一次性完成滚动
				scrollOffset = panelHeight;
				state = stateIdle;
			}
			break;
		// This mirrors the slide-in: 72 drops to 8 over eight frames, then the ninth sets 0,
		// re-enables TeamScreen updating and removes this step.
		case stateHide:
			// 滚动高度
			if (scrollOffset - scrollStep>0) {
				scrollOffset -= scrollStep;
				
			}else{
				//归零
				scrollOffset = 0;
				//解锁
				TeamScreen.setUpdating(true);
				panel.removeStep(this);
			}
			break;
		default:
		}
	}

	/** 将待处理的字符串按顺序拿出来 */
	private String nextLine() {
		String s;
		if (textQueue.isEmpty()) {
			s = "";
		} else {
			s = (String) textQueue.firstElement();
			textQueue.remove(s);
		}
		return s;
	}
	
	private void releaseWidgets() {
		subtitle = null;
		typingBox = null;
	}


	@Override
	public void start() {
		
		Image blackBg = Image.createEmpty( GameCanvas.screenWidth, panelHeight );
		Graphics g = blackBg.getGraphics();
		g.setRgb( 0x000000 );
		g.fillRect( 0, 0, blackBg.getWidth(), blackBg.getHeight() );
		blackBg = ImageFilter.adjustColor( blackBg, 216, 0, 0, 0 );
		sceneTop = new ImageLayer( blackBg );
		sceneBottom = new ImageLayer( blackBg );
		subtitle = new TextLabel( Fonts.fontSize18, ("" ), blackBg.getWidth() - 80, 8 );
		subtitle.setBaseColor( 0xcccccc );
		typingBox = new TypingBox( blackBg.getWidth() - 80);
		textQueue = new Vector();
		String[] str = {"欢迎您！穿越时空的冒险者，感谢您跨越遥远的时空来帮助我们抵抗魔物的入侵！这里是整个大陆唯一的天空神殿——众神之殿！","请根据屏幕上的提示来熟悉我们这个世界的操作！","如果您想自己摸索，可以点击右上角的“退出新手引导”按钮来跳过此次新手指导。"};
		for (int i = 0; i < str.length; i++){
			queueLine(str[i]);
		}
		
		TeamScreen.setUpdating(false);
		
		startScroll();
		finished = true;
	}

	/** 请求画面跳转 */
	@Override
	public void onTouchDown(int x, int y) {
		if (typingBox != null) {
			// A tap on a line still typing shows it whole and starts the wait. A tap on a done
			// line asks updateState to advance.
			if (typingBox.isDone()) {
				//判断完成就可以跳转了
				skipRequested = true;
			} else {
				typingBox.startTyping();
			}
		}
	}

	/** 给TextPanel添加要处理的字体 */
	public void queueLine(String s) {
		textQueue.addElement(s);
	}

	/** 对象返回值，true为active */
	@Override
	public boolean isActive() {
		return finished;
	}

	@Override
	public void onTouchUp(int x, int y) {}

	@Override
	public void onTouchMove(int x, int y) {}

	@Override
	public void render(Graphics g) {
		sceneTop.place( GameCanvas.screenWidth >> 1, scrollOffset,
				33 );
		sceneTop.draw( g );

		sceneBottom.place(
				GameCanvas.screenWidth >> 1, 
				GameCanvas.screenHeight - scrollOffset,
				17);
		sceneBottom.draw(g);

		if (typingBox != null) {
			typingBox.place( sceneBottom.getPosX(), sceneBottom.getPosY(), 3 );
			typingBox.draw(g);
		}

		if (subtitle != null) {
			subtitle.place( sceneTop.getPosX(), sceneTop.getPosY(),
					3 );
			//进行最后的渲染
			subtitle.draw(g);
		}
		
		// 进行状态机更新
		updateState();
	}

	// 开始滚动
	public void startScroll() {
		state = stateScroll;
	}

	@Override
	public void stop() {
		
	}

	//打字盒，继承自Sprite，逐字显示文字
	private class TypingBox extends Sprite {

		private char[] chars;
		private TextLabel textBox;
		private boolean done;
		private int charIndex;
		private byte tick;
		/**
		 * With tick counting 0, 1, 2, typeNext reveals one character on every third call.
		 */
		private final byte interval = 2;
		private int originY;
		private boolean waiting;
		private long waitStart;
		private int color = 0xffffff;

		/**
		 * originY is passed as the wrap width to each TextLabel and setTextWrapped call;
		 * IntroScene gives it the bar width minus 80.
		 */
		public TypingBox(int y) {
			originY = y;
		}

		public void setText(String s) {

			chars = s.toCharArray();
			textBox = new TextLabel( Fonts.fontSize18, s, originY, 8);
			// The box is sized to the whole line first and the label is then emptied, so the
			// bounds stay fixed while characters appear.
			setRect( posX, posY, textBox.getWidth(), textBox.getHeight(), alignment );
			color = 0xffffff;
			textBox.setTextWrapped( "", originY );
			textBox.setBaseColor(  color);
			charIndex = 0;
			done = false;
			waiting = false;

		}

		@Override
		public void draw(Graphics g) {

			if (textBox != null) {
				textBox.place( getLeft(), getTop(), 20 );
				textBox.setBaseColor( color);
				textBox.draw( g );
			}

		}

		public String getText() {
			return new String(chars);
		}

		/**
		 * typeNext reaching the end only starts the wait; done turns true through startTyping or
		 * when the fade in checkTimeout ends.
		 */
		public boolean isDone() {
			return done;
		}

		public void startTyping() {
			if (chars != null) {

				textBox.setTextWrapped(new String(chars), originY );
				done = true;

				waiting = true;
				waitStart = System.currentTimeMillis();

			}

		}

		public void checkTimeout() {

			if (waiting) {
				// After 3000 ms, each call subtracts 0x101010 from 0xffffff. Fourteen steps reach
				// 0x1f1f1f, and the next call ends the line and sets the outer skipRequested, so
				// the line advances without a tap.
				if (System.currentTimeMillis() - waitStart > 3000) {
					if (color == 0x1f1f1f) {
						done = true;
						waiting = false;
						skipRequested = true;
					} else {
						color -= 0x101010;
					}

				}

			}

		}

		public void typeNext() {
			if (!done) {
				if (tick < interval) {
					tick++;
				} else {
					tick = 0;
					if (charIndex < chars.length) {
						// buff holds the first charIndex + 1 characters, so a three-character line
						// shows one, then two, then all three.
						char[] buff = new char[charIndex + 1];
						System.arraycopy(chars, 0, buff, 0, buff.length);
						textBox.setTextWrapped( new String(buff),originY);
						charIndex++;
					} else if (!waiting) {

						waiting = true;
						waitStart = System.currentTimeMillis();
					}
				}
			}
		}

	}

}
