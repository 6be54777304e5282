/*
 * A name ribbon that rises and fades above a map position or a room user. Drawing is gated: badges
 * without a user wait for their smoke effect to finish, for a linked badge to be ready, or for an
 * actor to be both finished and ready, while user badges wait only on a linked badge. Each gated
 * draw places the ribbon, lifts it by progress and calls advance. Advance raises progress, starts
 * the ribbon fade, flags ready for dependents and sets finished once the fade ends. The
 * map-position path also posts a queued status message once.
 */
package app.splash;

import app.map.BattleScene;
import app.sprite.Sprite;
import app.ui.notice.MessageBoard;
import app.ui.team.TeamScreen;
import game.battle.RoomUser;
import game.npc.ActorSprite;
import game.sprite.Renderable;
import game.sprite.SmokeEffect;
import javax.graphics.Graphics;

public class FlagBadge extends Sprite implements Renderable, Effect {
	private Ribbon ribbon;
	private String name;
	private short baseSlot;
	private short timer;
	private byte progress;
	private boolean finished;
	private boolean ready;
	private int slotIndex;
	private int placeY;
	private String label;
	private byte phase;
	private SmokeEffect effect;
	private RoomUser user;
	private int limit;
	private int prevLimit;
	private FlagBadge linked;
	private ActorSprite actor;
	private String text;
	private String title;
	private int amount;
	private byte kind;
	private byte subKind;
	private MessageBoard messageBoard;
	private boolean notified;
	private byte offset;

	public FlagBadge(int iconIndex, String name, int timer, int slot,
			int prevLimit, SmokeEffect effect) {
		label = "";
		this.name = name;
		baseSlot = (short) slot;
		this.timer = (short) timer;
		this.prevLimit = prevLimit;
		limit = 100;
		this.effect = effect;
		ribbon = new Ribbon(name, iconIndex);
		setRect(ribbon.getLeft(), ribbon.getTop(), ribbon.getWidth(),
				ribbon.getHeight(), 20);
	}

	public FlagBadge(RoomUser user, String iconImage, int iconIndex,
			String name, int timer, int slot, int prevLimit) {
		label = "";
		this.name = name;
		baseSlot = (short) slot;
		this.timer = (short) timer;
		this.prevLimit = prevLimit;
		limit = 100;
		this.user = user;
		ribbon = new Ribbon(name, iconImage, iconIndex);
		setRect(ribbon.getLeft(), ribbon.getTop(), ribbon.getWidth(),
				ribbon.getHeight(), 20);
	}

	/**
	 * Takes the player's current tile as slot and row, and adds an offset of -75 to the y it is
	 * placed at; no smoke effect or actor is set, so it draws without waiting.
	 */
	public FlagBadge(String file, int iconIndex, String name, RoomUser user) {
		label = "";
		this.name = name;
		baseSlot = (short) BattleScene.player.tileX;
		timer = (short) BattleScene.player.tileY;
		limit = 100;
		offset = -75;
		ribbon = new Ribbon(name, file, iconIndex);
		this.user = user;
		setRect(ribbon.getLeft(), ribbon.getTop(), ribbon.getWidth(),
				ribbon.getHeight(), 20);
	}

	public FlagBadge(String iconImage, int iconIndex, String name, int timer,
			int slot, int prevLimit, SmokeEffect effect, ActorSprite actor) {
		label = "";
		this.actor = actor;
		this.name = name;
		baseSlot = (short) slot;
		this.timer = (short) timer;
		this.prevLimit = prevLimit;
		limit = 100;
		this.effect = effect;
		ribbon = new Ribbon(name, iconImage, iconIndex);
		setRect(ribbon.getLeft(), ribbon.getTop(), ribbon.getWidth(),
				ribbon.getHeight(), 20);
	}

	private void drawBanner(Graphics g) {
		// Screen position comes from setSlot and setScreenY, with 24 pixels added horizontally.
		ribbon.place(slotIndex + 24, placeY + offset, 33);
		// Lifts the ribbon by the current progress, so it climbs as advance raises that value.
		ribbon.setRawPosY(ribbon.getBottom() - progress);
		ribbon.draw(g);
		advance();
		// report the banner once, the first time it is drawn
		if (messageBoard != null && !notified) {
			notified = true;
			messageBoard.addStatusMessage(text, title, amount, kind, subKind);
			messageBoard = null;
			// The same title, kind and subKind are also passed to the team toolbar's item-gain
			// display.
			TeamScreen.toolbarButton.addItemGain(title, kind, subKind);
		}
	}

	private void drawUser(Graphics g) {
		// Any failure while reading the user's draw position, such as a missing figure, ends the
		// badge instead of throwing.
		try {
			ribbon.place(user.drawX, (user.drawBaseY + user.figure.getOffsetY()) + offset, 33);
			ribbon.setRawPosY(ribbon.getBottom() - progress);
			ribbon.draw(g);
		} catch (Exception ex) {
			finished = true;
		}
		advance();
	}

	/**
	 * Order matters: an attached smoke effect takes precedence over a linked badge, and a linked
	 * badge over the actor check; when none of them is set, the banner draws at once.
	 */
	public void drawWhenReady(Graphics g) {
		if (effect != null) {
			if (effect.isFinished()) {
				drawBanner(g);
			}
		} else if (linked != null) {
			if (linked.isReady()) {
				drawBanner(g);
			}
		} else if (actor == null) {
			drawBanner(g);
		} else if (actor.isFinished() && actor.isReady()) {
			drawBanner(g);
		}
	}

	@Override
	public void draw(Graphics g) {
		// Badges without a user take the map-position path; user badges follow the user's draw
		// position and never post the status message.
		if (user == null) {
			drawWhenReady(g);
		} else if (linked != null) {
			if (linked.isReady()) {
				drawUser(g);
			}
		} else {
			drawUser(g);
		}
	}

	public void setMessageBoard(MessageBoard messageBoard) {
		this.messageBoard = messageBoard;
	}

	/**
	 * Only stores the parts of the status message; drawBanner posts them once a board has been
	 * set.
	 */
	public void setBanner(String name, String title, byte kind, int value,
			byte type) {
		text = name;
		this.title = title;
		amount = value;
		this.kind = kind;
		subKind = type;
	}

	public void setLinked(FlagBadge linked) {
		this.linked = linked;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void release() {
	}

	@Override
	public void advance() {
		// While below limit 100, progress climbs by 3 per call: fading starts at 51 (17th call),
		// ready at 72 (24th), and 102, which still fits in a byte, sends the next call to phase 1.
		// Phases 1 and 2 each last one call, and phase 3 waits for the ribbon's fade to end.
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

	@Override
	public int getDepth() {
		// Depth sorts by the row held in timer, one step after that row.
		return timer + 1;
	}

	@Override
	public int getTimer() {
		return timer;
	}

	@Override
	public byte getKind() {
		return 0;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public int getSlot() {
		return baseSlot;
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
		// Values outside -128..127 wrap when cast to byte.
		offset = (byte) x;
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
