/*
 * Shows lines spoken by a RoomUser in a bar that slides in from the bottom of the screen, types
 * each line out, and slides away once the queue is empty. Each render call draws the bar and then
 * advances a three-state machine: scroll in, show text, scroll out. Team screen updates are off
 * from construction until the bar has left. Lines must be queued with addMessage before scroll-in
 * ends, or the first line shown is empty.
 */
package app.quest.ui;

import game.battle.RoomUser;

import app.sprite.ModeSprite;
import app.sprite.Sprite;

import app.engine.GameCanvas;

import app.ui.listener3.Callback;

import app.battle6.Fonts;
import app.battle6.TextLabel;

import app.ui.team.TeamScreen;

import javax.graphics.Graphics;

import java.util.Vector;

public class MessageBox {

	private final int panelHeight = 72;
	private final int scrollStep = 8;

	private final byte stateIdle = 0;
	private final byte stateScrollUp = 1;
	private final byte stateScrollDown = 2;
	private byte state = stateIdle;

	private RoomUser owner;
	private ModeSprite topStrip;
	private ModeSprite bottomStrip;
	private TextLabel textBox;
	private TypewriterText typewriter;
	private Vector messages;
	private int scrollOffset;
	private long lastTickTime;
	private boolean pendingAdvance;
	private Callback finishListener;
	private boolean finished;

	public MessageBox(RoomUser owner) {
		this.owner = owner;
		topStrip = new ModeSprite(GameCanvas.screenWidth, 72, -671088640);
		bottomStrip = new ModeSprite(GameCanvas.screenWidth, 72, -671088640);
		textBox = new TextLabel(Fonts.fontSize20, "", GameCanvas.screenWidth - 80, 8);
		textBox.setBaseColor(13421772);
		typewriter = new TypewriterText(GameCanvas.screenWidth - 80);
		messages = new Vector();
		TeamScreen.setUpdating(false);
		start();
	}

	public void onPress(int x, int y) {
		// A tap on a line that is still typing shows it whole, and a tap on a finished line asks
		// the next frame to move on. The typewriter is null once scroll-out has begun, which is
		// why it is checked here.
		if (typewriter != null) {
			if (typewriter.isDone()) {
				pendingAdvance = true;
			} else {
				typewriter.startTyping();
			}
		}
	}

	public void render(Graphics graphics) {
		topStrip.place(GameCanvas.screenWidth >> 1, scrollOffset, 33);
		topStrip.draw(graphics);
		bottomStrip.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - scrollOffset, 17);
		bottomStrip.draw(graphics);
		if (typewriter != null) {
			typewriter.place(bottomStrip.getPosX(), bottomStrip.getPosY(), 3);
			typewriter.draw(graphics);
		}
		updateState();
	}

	private void updateState() {
		switch (state) {
		case 0:
			// The break in this branch skips checkPause, which would otherwise run on the
			// typewriter that has just been set to null.
			if (typewriter.isDone() && messages.isEmpty()) {
				if (pendingAdvance) {
					clearWidgets();
					state = 2;
				}
				break;
			} else if (typewriter.isDone()) {
				if (pendingAdvance) {
					textBox.setTextWrapped(typewriter.getText(), textBox.getWidth());
					typewriter.setText(owner.name + "：" + nextMessage());
					pendingAdvance = false;
				}
			} else {
				typewriter.revealNext();
				lastTickTime = System.currentTimeMillis();
			}
			// Runs once per frame in this state, so the fade after a full line moves one step per
			// render call.
			typewriter.checkPause();
			break;
		case 1:
			// Offsets 8 through 64 take eight frames; the ninth frame clamps the offset to 72 and
			// loads the first queued line.
			if (scrollOffset + 8 < 72) {
				scrollOffset += 8;
			} else {
				typewriter.setText(owner.name + "：" + nextMessage());
				scrollOffset = 72;
				state = 0;
				lastTickTime = System.currentTimeMillis();
			}
			break;
		case 2:
			// On reaching 0 the box reports itself finished and team screen updates resume.
			if (scrollOffset - 8 > 0) {
				scrollOffset -= 8;
			} else {
				scrollOffset = 0;
				finished = true;
				TeamScreen.setUpdating(true);
				if (finishListener != null) {
					finishListener.onAction();
				}
			}
			break;
		}
	}

	private void clearWidgets() {
		textBox = null;
		typewriter = null;
	}

	/**
	 * Lines leave in the order they were added, and an empty queue yields an empty string.
	 */
	private String nextMessage() {
		String msg;
		if (messages.isEmpty()) {
			msg = "";
		} else {
			msg = (String) messages.firstElement();
			messages.remove(msg);
		}
		return msg;
	}

	/**
	 * Reveals its text one character at a time. Once the full text has stood for three seconds, it
	 * fades the text and sets the outer pendingAdvance itself, so lines move on without a tap.
	 */
	private class TypewriterText extends Sprite {

		private final byte blinkLimit = 2;

		private byte tickCount;
		private TextLabel textBox;
		private char[] fullText;
		private int revealed;
		private boolean done;
		private boolean pausing;
		private long pauseStart;
		// text colour, darkened step by step once the pause has run out
		private int countdown = 16777215;
		private int boxWidth;

		public TypewriterText(int width) {
			boxWidth = width;
		}

		public void setText(String text) {
			fullText = text.toCharArray();
			textBox = new TextLabel(Fonts.fontSize20, text, boxWidth, 8);
			setRect(posX, posY, textBox.getWidth(), textBox.getHeight(), alignment);
			countdown = 16777215;
			// The label is built with the full text first so setRect gets the final size, and only
			// then emptied for the reveal.
			textBox.setTextWrapped("", boxWidth);
			textBox.setBaseColor(countdown);
			revealed = 0;
			done = false;
			pausing = false;
		}

		@Override
		public void draw(Graphics graphics) {
			if (textBox != null) {
				textBox.place(getLeft(), getTop(), 20);
				textBox.setBaseColor(countdown);
				textBox.draw(graphics);
			}
		}

		public String getText() {
			return new String(fullText);
		}

		public boolean isDone() {
			return done;
		}

		/**
		 * Also starts the three-second pause, so a line shown early still fades and moves on by
		 * itself.
		 */
		public void startTyping() {
			if (fullText != null) {
				textBox.setTextWrapped(new String(fullText), boxWidth);
				done = true;
				pausing = true;
				pauseStart = System.currentTimeMillis();
			}
		}

		public void checkPause() {
			if (pausing && System.currentTimeMillis() - pauseStart > 3000L) {
				// Starting from 16777215 and subtracting 1052688 per frame, the value reaches
				// 2039583 after exactly 14 steps, which ends the fade.
				if (countdown == 2039583) {
					done = true;
					pausing = false;
					pendingAdvance = true;
				} else {
					countdown -= 1052688;
				}
			}
		}

		public void revealNext() {
			if (!done) {
				// one more character every third tick
				if (tickCount < 2) {
					tickCount++;
				} else {
					tickCount = 0;
					if (revealed < fullText.length) {
						// Copies the first revealed + 1 characters into a new string, so the label
						// grows by one character per reveal.
						char[] buf = new char[revealed + 1];
						System.arraycopy(fullText, 0, buf, 0, buf.length);
						textBox.setTextWrapped(new String(buf), boxWidth);
						revealed++;
					} else if (!pausing) {
						pausing = true;
						pauseStart = System.currentTimeMillis();
					}
				}
			}
		}
	}

	public void onRelease(int x, int y) {
	}

	public void addMessage(String text) {
		messages.addElement(text);
	}

	public boolean isFinished() {
		return finished;
	}

	public void start() {
		state = 1;
	}
}
