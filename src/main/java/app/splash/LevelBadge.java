/*
 * A badge over a room user that works in one of two modes. Mode 0, set by the ribbon constructor,
 * draws a text ribbon and runs advance, the same rise-and-fade schedule FlagBadge uses. Mode 1
 * draws a level-up image that fades through FadingImage, together with a LevelUpEffect animation.
 * It runs updateFade instead, which keeps the same timing but drives the image's fade and waits
 * for that fade to finish. Both modes follow the user's draw position every frame, and any failure
 * while reading it marks the badge finished.
 */
package app.splash;

import app.sprite.Sprite;
import game.battle.LevelUpEffect;
import game.battle.RoomUser;
import game.sprite.Renderable;
import javax.graphics.Graphics;

public class LevelBadge extends Sprite implements Renderable, Effect {
	private LevelUpEffect levelUp;
	private boolean finished;
	private boolean ready;
	private int slotIndex;
	private int placeY;
	private short slot;
	private short timer;
	private String label;
	private FadingImage fadingIcon;
	private Ribbon ribbon;

	private byte progress;
	private byte phase;

	private int limit;
	private int prevLimit;

	private byte mode;

	private RoomUser user;
	private byte offset;

	/**
	 * Only mode 1 builds the level-up image and animation, and the bounds are taken from that
	 * image.
	 */
	public LevelBadge(RoomUser user, int mode) {
		super();
		label = "";
		this.user = user;
		prevLimit = limit;
		limit = 100;
		this.mode = (byte) mode;
		if (this.mode == 1) {
			levelUp = new LevelUpEffect();
			fadingIcon = new FadingImage("levelup.png", 29);
		}
		setRect(fadingIcon.getLeft(), fadingIcon.getTop(),
				fadingIcon.getWidth(), fadingIcon.getHeight(), 20);
	}

	public LevelBadge(String iconImage, int iconIndex, String text, int timer,
			int slot, int prevLimit, RoomUser user) {
		label = "";
		this.user = user;
		this.slot = (short) slot;
		this.timer = (short) timer;
		this.prevLimit = prevLimit;
		limit = 100;
		// The ribbon is built with an offset of 2, which shifts its caps, strip and label
		// vertically.
		ribbon = new Ribbon(text, iconImage, iconIndex, 2);
		setRect(ribbon.getLeft(), ribbon.getTop(), ribbon.getWidth(),
				ribbon.getHeight(), 20);
	}

	private void drawRibbon(Graphics g) {
		try {
			ribbon.place(user.drawX, (user.drawBaseY + user.figure.getOffsetY())
					+ offset, 33);
			ribbon.setRawPosY(ribbon.getBottom() - progress);
			ribbon.draw(g);
		} catch (Exception ex) {
			finished = true;
		}
		advance();
	}

	private void drawLevelUp(Graphics g) {
		try {
			fadingIcon.place(user.drawX, (user.drawBaseY + user.figure
					.getOffsetY()) + offset, 33);
			fadingIcon.setRawPosY(fadingIcon.getBottom() - progress);
			fadingIcon.draw(g);
			// The animation is anchored at the user's base y plus 25 rather than plus offset; once
			// it finishes it is disposed and nulled so it is not drawn again.
			if (levelUp != null) {
				if (levelUp.isFinished()) {
					levelUp.dispose();
					levelUp = null;
				} else {
					levelUp.place(user.drawX, (user.drawBaseY + user.figure
							.getOffsetY()) + 25, 33);
					levelUp.draw(g);
				}
			}
		} catch (Exception ex) {
			finished = true;
		}
		// updateFade runs even when drawing failed, so the fade schedule keeps moving.
		updateFade();
	}

	@Override
	public void advance() {
		switch (phase) {
		case 0:
			if (progress < limit) {
				progress = (byte) (progress + 3);
				if (progress >= 50) {
					ribbon.setFadingIn(true);
				} else {
					ribbon.setFadingIn(false);
				}
				if (progress >= 70) {
					ready = true;
				}
			} else {
				phase = 1;
			}
			break;

		case 1:
			phase = 2;
			break;

		case 2:
			phase = 3;
			break;

		case 3:
			if (ribbon.hasFinished()) {
				finished = true;
				phase = 4;
			}
			break;
		}
	}

	public void updateFade() {
		switch (phase) {
		case 0:
			// Uses the same step numbers as advance: at 51 the image starts fading, at 72 the
			// badge is ready, and phase 3 waits for FadingImage.isDone.
			if (progress < limit) {
				progress = (byte) (progress + 3);
				if (progress >= 50) {
					fadingIcon.setVisible(true);
				} else {
					fadingIcon.setVisible(false);
				}
				if (progress >= 70) {
					ready = true;
				}
			} else {
				phase = 1;
			}
			break;

		case 1:
			phase = 2;
			break;

		case 2:
			phase = 3;
			break;

		case 3:
			if (fadingIcon.isDone()) {
				finished = true;
				phase = 4;
			}
			break;
		}
	}

	@Override
	public int getDepth() {
		// With a user, depth and row follow the user's left coordinate; otherwise they use the
		// stored timer.
		return user != null ? user.getLeft() + 1 : timer + 1;
	}

	@Override
	public int getTimer() {
		return user != null ? user.getLeft() : timer;
	}

	@Override
	public byte getKind() {
		return 0;
	}

	@Override
	public void draw(Graphics g) {
		if (mode == 0) {
			drawRibbon(g);
		} else if (mode == 1) {
			drawLevelUp(g);
		}
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void release() {
		// Disposes whichever of the ribbon and the fading image this mode built.
		if (ribbon != null) {
			ribbon.dispose();
		}
		if (fadingIcon != null) {
			fadingIcon.dispose();
		}
	}
	
	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public int getSlot() {
		// With a user, the slot is the user's top coordinate; otherwise it is the stored slot.
		return user != null ? user.getTop() : slot;
	}

	@Override
	public void setSlot(int x) {
		slotIndex = x;
	}

	@Override
	public void setScreenY(int x) {
		placeY = x;
	}
	
	public void setOffset(int x) {
		offset = (byte)x;
	}

	@Override
	public byte getFlags() {
		return 0;
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public short getEndCol() {
		return 0;
	}

	@Override
	public short getEndRow() {
		return 0;
	}

	@Override
	public byte getGroup() {
		return 0;
	}
}
