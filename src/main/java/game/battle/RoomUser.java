/*
 * Models one actor shown in a battle or room scene: `read` fills its identity, stats, colours and
 * name tags from a server stream, and the movement methods carry it tile by tile with per-frame
 * pixel interpolation. Moves either come from `pathQueue`, which `updateQueue` drains one step at
 * a time, or are handed to a group roster when this actor leads one. The `state` byte selects a
 * stance in pairs (1/5, 2/6, 3/7, 4/8); any change to it must be followed by `rebuildFigure` so
 * the sprite matches. A scene is expected to call `setDrawPosition` before `draw`, because every
 * drawing offset is taken from the `drawX`/`drawBaseX` values it sets. `draw` also advances the
 * step in progress, then layers the body, name, badges, gestures, speech and floating texts in a
 * fixed order.
 */
package game.battle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import app.engine.GameCanvas;
import game.autobattle.AutoBattleController;
import af.eating.EatAnimation;
import af.hands.ActionPanel;
import af.hands.HandAnimation;
import af.logs.LogFall;
import af.logs.LogRise;
import af.logs.SelectArrow;
import game.team.TeamRoster;
import game.team.TeamSquad;
import app.data.RoleData;
import app.model.Guide;
import game.effect.ReincarnationLight;
import game.effect.ReincarnationRing;
import app.data2.ClassPalette;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import game.ui.timer.TimedEffect;
import game.effect2.Effect;
import sprite2.Gesture;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import app.map.BattleScene;
import app.map.Bounds;
import app.effect.SpriteHandle;
import app.sprite2.SpritePlayer;
import game.sprite.Renderable;
import app.splash.LightFlash;
import sprite.AnimatedSprite;
import app.dialog.Dialog;

/**
 * Serves as a `RoleData`, a `Renderable` and a `Bounds` at once, and several interface getters map
 * to fields by position rather than by name: `getMp` returns `userId`, `getLeft` returns `tileY`,
 * and `getWidth` returns the negated remaining x offset.
 */
public class RoomUser implements RoleData, Renderable, Bounds {
	/**
	 * Signed pixels still to travel on this axis in the current step. The value counts toward zero
	 * by `stepX`/`stepY`, and when both axes are zero the actor counts as stationary.
	 */
	public int moveX;
	public int moveY;
	public int stepX;
	public int stepY;
	/**
	 * Draw-order key: `read` sets it from `tileY`, and `getDepth` lowers it by one while walking
	 * in state 1.
	 */
	public int zIndex;
	public SpritePlayer badgeIcon;
	public Gesture gesture;
	public int lastDrawX;
	public int lastDrawY;
	public byte iconOffsetX;
	public TeamRoster roomGroup;
	public byte rotation;
	public boolean walking;
	public int previousTileX;
	public int previousTileY;
	/**
	 * Stance to restore when a bubble is cleared through `setBubble(null)`. `setMoveTarget` writes
	 * the stance held before a move into it, and zero means nothing to restore.
	 */
	public byte savedState;
	public SelectArrow tag;
	public GridMover controller;
	public boolean moveCancelled;
	protected Image overlayImage;
	public int drawX;
	public int drawY;
	protected boolean initialized;
	private boolean visible;
	private Vector floatingTexts;
	private short nameWidth;
	private byte shift;
	private Dialog speech;
	private LightFlash emote;
	private NameTag nametag;
	private NameTag labelBar;
	private boolean achievement;
	private boolean highlighted;
	private Vector observers;
	private ActionPanel typing;
	private HandAnimation thinking;
	private boolean showThinking;
	private AutoBattleController movement;
	private byte effectType;
	public TeamSquad secondaryGroup;
	public byte kind;
	byte masterFrame;
	int masterIndex;
	public int trailX;
	public int trailY;
	protected LogFall animation;
	public LogRise effect;
	public Vector texts;
	private Image levelImage;
	public short nameOffset;
	private boolean pendingMove;
	private SpriteHandle mount;
	private EatAnimation animationA;
	private EatAnimation overlayAnimation;
	private game.battle.AnimatedSprite bubble;
	private byte bubbleTimer;
	private Image pkzImage;
	private boolean pkMode;
	private Profile ownerInfo;
	/** The quest this actor offers, or null; the field scene's quest hint reads it. */
	private Guide quest;
	private ReincarnationRing scoreBadge;
	private ReincarnationLight statusIcon;
	private byte blinkTick;
	private boolean blinkUp;
	private byte blinkCount;
	private byte bubbleOffsetY;
	private byte bubbleOffsetX;
	private byte lastColorIndex;
	private Vector messageQueue;
	private boolean nameHighlight;
	public boolean frozen;
	public byte energy;
	public byte level;
	public byte rank;
	public byte points;
	public byte style;
	public int health;
	public short bodyFrame;
	public short energyMax;
	public short actionPoints;
	public short speed;
	public short zone;
	public int drawBaseX;
	public int drawBaseY;
	/**
	 * Appearance values handed to `AnimatedSprite`. `getSecondStat` and `getHp` read indexes 1 and
	 * 2, so shorter arrays make them return 0.
	 */
	private int[] stats = new int[] { 1, 0, 0, 0, 0, 0 };
	public boolean active = true;
	public boolean showName = true;
	public String name = "";
	public boolean selectable = true;
	public byte tileSize = 12;
	public byte defaultTileSize = 12;
	public int userId;
	public int tileY;
	public int tileX;
	/**
	 * Stance code in 1..8: the values 1-4 pair with 5-8 through `activate` (adds 4) and `read`
	 * (subtracts 4), and `getOffsetX`/`getOffsetY` treat each pair alike.
	 */
	public byte state;
	/** Posture code sent with the entity (0 and 1 mean none; others pick the looping gesture). */
	public byte status;
	/**
	 * Each element is an `int[]` holding tileY, tileX and the stance to take for that step, in
	 * that order.
	 */
	public Vector pathQueue;
	public AnimatedSprite figure;
	public int pixelX;
	public int pixelY;
	private byte type;
	public int[] hitBox = new int[] { 0, 0, 0, 0, 0, 0 };
	/**
	 * Gradient start colours, paired by index with `colorsEnd`. Index 0 is for zones below 10000,
	 * 5 for zones below 20000, 4 otherwise or for friends, 1 for levelled actors, and 3 for low
	 * scores.
	 */
	public int[] colorsStart = new int[] { 39168, 13527044, 3381759, 6710886, 13369344, 16766720 };
	public int[] colorsEnd = new int[] { 16777164, 11711411, 15726591, 13421772, 16777215, 16777164 };
	public int colorA;
	public int colorB;
	public byte spacing = 48;
	private byte frameOffset = 6;
	private byte frameOffsetWalk = 2;
	private byte frameOffsetSit = -4;
	private byte frameOffsetStand = -4;
	private byte heightSit = 2;
	private byte heightWalk = 2;
	private byte heightStand = 2;
	private byte heightDefault = 2;
	private byte nameOffsetX = 24;
	private byte nameOffsetY = 24;
	private short alpha = 100;
	private int nameColor = 2003199;
	private byte[] bubbleOffset;
	int[] roleColors;
	byte colorIndex;

	public RoomUser(final int userId, final int tileY, final int tileX, final byte state) {
		this.bubbleOffset = new byte[] { 15, -22 };
		// Name colours cycled for the actor named exactly "Master", one index every fourth
		// `nextNameColor` call.
		this.roleColors = new int[] { 16711680, 16744448, 16776960, 65280, 65535, 255, 8388863 };
		// Starts at -1 and counts up when a gesture is attached to an empty slot, and down when it
		// is cleared; `lastColorIndex` mirrors it.
		this.colorIndex = -1;
		this.userId = userId;
		this.tileY = tileY;
		this.tileX = tileX;
		// A state below 1 is not a valid stance here, so it falls back to 5. This constructor also
		// asks the server about the user straight away.
		this.state = state;
		if (this.state < 1) {
			this.state = 5;
		}
		this.pathQueue = new Vector();
		this.pixelX = this.tileX * 48;
		this.pixelY = this.tileY * 48;
		this.sendRequest(this.userId);
	}

	/**
	 * Same placement as the first constructor, but it keeps `state` exactly as given and sends no
	 * request.
	 */
	public RoomUser(final int userId, final int tileY, final int tileX, final byte state, final boolean b) {
		this.bubbleOffset = new byte[] { 15, -22 };
		this.roleColors = new int[] { 16711680, 16744448, 16776960, 65280, 65535, 255, 8388863 };
		this.colorIndex = -1;
		this.userId = userId;
		this.tileY = tileY;
		this.tileX = tileX;
		this.state = state;
		this.pathQueue = new Vector();
		this.pixelX = this.tileX * 48;
		this.pixelY = this.tileY * 48;
	}

	/**
	 * Builds a ready-to-draw actor of type 9 (so `isBoss` is true) with its sprite created
	 * immediately and the index-1 colour pair.
	 */
	public RoomUser(final int userId, final String name, final byte state, final int tileY, final int tileX, final int[] stats) {
		this.bubbleOffset = new byte[] { 15, -22 };
		this.roleColors = new int[] { 16711680, 16744448, 16776960, 65280, 65535, 255, 8388863 };
		this.colorIndex = -1;
		this.userId = userId;
		this.state = state;
		this.tileY = tileY;
		this.tileX = tileX;
		this.name = name;
		this.stats = stats;
		this.pathQueue = new Vector();
		this.pixelX = tileX * 48;
		this.pixelY = tileY * 48;
		this.colorA = this.colorsStart[1];
		this.colorB = this.colorsEnd[1];
		this.figure = new AnimatedSprite(stats, state);
		this.type = 9;
	}

	/**
	 * Sprite-only actor: no id, no tile and no colours, just a figure built from `stats` and
	 * `state`.
	 */
	public RoomUser(final int[] stats, final byte state) {
		this.bubbleOffset = new byte[] { 15, -22 };
		this.roleColors = new int[] { 16711680, 16744448, 16776960, 65280, 65535, 255, 8388863 };
		this.colorIndex = -1;
		this.stats = stats;
		this.pathQueue = new Vector();
		this.state = state;
		this.figure = new AnimatedSprite(stats, state);
		this.spacing = 48;
	}

	private void drawAnimation(final Graphics graphics, final int n, final int n2, final int n3) {
		// For types 0 and 9, the observer list decides whether the under-body animation exists. It
		// is created when any observer is registered and disposed once the list is empty, on each
		// frame this runs.
		if (this.type == 0 || this.type == 9) {
			if (this.getSkills().isEmpty()) {
				if (this.animationA != null) {
					this.animationA.dispose();
					this.animationA = null;
				}
			}
			else if (this.animationA == null) {
				this.setAnimationA(new EatAnimation(0));
			}
		}
		if (this.animationA != null) {
			this.animationA.draw(graphics, n, n2, n3);
		}
	}

	/**
	 * Frames per step, used as the divisor of the 48-pixel tile distance. The last queued step
	 * uses 48/`tileSize` frames (4 with the default 12). With 2-3 steps queued each takes 3 frames
	 * (16 px per frame). With more queued a step takes 1 frame, so a long backlog catches up
	 * quickly.
	 */
	private int computeSpeed() {
		int n = 1;
		if (this.pathQueue.size() == 1) {
			n = 48 / this.tileSize;
		}
		else if (this.pathQueue.size() <= 3) {
			n = 3;
		}
		return n;
	}

	private void drawOverlay(final Graphics graphics, final int n, final int n2, final int n3) {
		// One-shot overlay: it is drawn until it reports finished, then cleared through the
		// setter, which disposes it.
		if (this.overlayAnimation != null) {
			this.overlayAnimation.draw(graphics, n, n2, n3);
			if (this.overlayAnimation.isFinished()) {
				this.setOverlayAnimation((EatAnimation)null);
			}
		}
	}

	private void ensureAnimation(final Graphics graphics) {
		// Zones 10000-19999 get the under-body animation even without observers. For types 0 and
		// 9, `drawAnimation` on the next frame still applies its observer check.
		if (this.zone >= 10000 && this.zone < 20000 && this.animationA == null) {
			this.setAnimationA(new EatAnimation(0));
		}
	}

	/**
	 * Encodes one int through `ExtendedDataOutput`. On failure the trace is printed, and whatever
	 * bytes were written are still returned.
	 */
	private byte[] serializeInt(final int n) {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
		try {
			extendedDataOutput.writeInt(n);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return byteArrayOutputStream.toByteArray();
	}

	private void setColorsForZone(final int n) {
		// Worked case: zone 15000 fails the first test, passes `n < 20000`, and takes colour pair
		// 5.
		if (n < 10000) {
			this.colorA = this.colorsStart[0];
			this.colorB = this.colorsEnd[0];
		}
		else if (n < 20000) {
			this.colorA = this.colorsStart[5];
			this.colorB = this.colorsEnd[5];
		}
		else {
			this.colorA = this.colorsStart[4];
			this.colorB = this.colorsEnd[4];
		}
	}

	private void drawTyping(final Graphics graphics) {
		if (this.typing != null) {
			// Anchored at the horizontal centre of the figure, 24 px below its top offset. `tick`
			// runs after `draw`, so a panel marked done is drawn once more before disposal.
			this.typing.place(this.drawBaseX + (this.figure.getWidth() >> 1) + this.figure.getOffsetX(), this.drawBaseY + this.figure.getOffsetY() + 24, 17);
			this.typing.draw(graphics);
			this.typing.tick();
			if (this.typing.isDone()) {
				this.clearTyping();
			}
		}
	}

	private void drawBadgeIcon(final Graphics graphics) {
		if (this.badgeIcon != null) {
			// X follows the first `bubbleOffset` entry plus the per-actor `iconOffsetX`; Y sits 15
			// px above the body base.
			this.badgeIcon.setPosition(this.drawBaseX + this.bubbleOffset[0] + this.iconOffsetX, this.drawBaseY - 15);
			this.badgeIcon.update();
			this.badgeIcon.draw(graphics);
		}
	}

	private void drawGesture(final Graphics graphics) {
		if (this.gesture != null) {
			// The gesture type picks the height above the body: 30, 20 or 10 px. Types not listed
			// are not positioned, updated or drawn here, though the finished check below still
			// runs for them.
			switch (this.gesture.getType()) {
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
			case 10:
			case 11:
			case 21:
			case 22: {
				this.gesture.setPosition(this.drawX, this.drawBaseY - 30);
				this.gesture.update();
				this.gesture.drawByType(graphics);
				break;
			}
			case 7:
			case 15: {
				this.gesture.setPosition(this.drawX, this.drawBaseY - 20);
				this.gesture.update();
				this.gesture.drawByType(graphics);
				break;
			}
			case 12:
			case 18: {
				this.gesture.setPosition(this.drawX, this.drawBaseY - 10);
				this.gesture.update();
				this.gesture.drawByType(graphics);
				break;
			}
			}
			if (this.gesture.isFinished()) {
				this.gesture.release();
				// Clearing through `setGesture` also winds `colorIndex` back down.
				this.setGesture((Gesture)null);
			}
		}
	}

	private void drawMount(final Graphics graphics) {
		if (this.mount != null) {
			this.mount.setPosition(this.drawX, this.drawBaseY);
			this.mount.advance();
			this.mount.draw(graphics);
		}
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void hide() {
		// Only a visible actor drops its level image, so repeated calls cost nothing.
		if (this.visible) {
			this.levelImage = null;
			this.setVisible(false);
		}
	}

	public void measureName() {
		// Total width of the name in the size-20 font. `nameOffset` is half of it plus 2, so a 40
		// px name gives an offset of 22, which places the level icon left of the centred name.
		this.nameWidth = 0;
		for (int i = 0; i < this.name.length(); ++i) {
			this.nameWidth = (short)(this.nameWidth + Fonts.fontSize20.charWidth(this.name.charAt(i)));
		}
		this.nameOffset = (short)((this.nameWidth >> 1) + 2);
	}

	@Override
	public void advance() {
		// Per-tick logic, skipped entirely until a figure exists. A finished `LogFall` is dropped
		// on the following tick instead of being updated, and while one is present the `LogRise`
		// effect is not updated.
		if (this.figure != null) {
			this.updateMessages();
			if (this.tag != null) {
				this.tag.advance();
			}
			if (this.animation != null) {
				if (this.animation.finished) {
					this.animation = null;
				}
				else {
					this.animation.update();
				}
			}
			else if (this.effect != null) {
				this.effect.update();
			}
			this.flushAnimation();
		}
	}

	public int nextNameColor() {
		// Also advances the "Master" colour cycle, so calling it more than once per frame speeds
		// the cycle up. Otherwise health 10 or more picks one fixed colour, 1-9 another, and 0 or
		// less a palette colour looked up by `level`.
		int n = 0;
		if (this.name.equals("Master")) {
			// `masterFrame` counts 0,1,2 then resets at 3, so the index moves every fourth call
			// and wraps after the seventh colour.
			if (this.masterFrame < 3) {
				++this.masterFrame;
			}
			else {
				this.masterFrame = 0;
				if (this.masterIndex < this.roleColors.length - 1) {
					++this.masterIndex;
				}
				else {
					this.masterIndex = 0;
				}
			}
			n = this.roleColors[this.masterIndex];
		}
		else {
			n = ((this.health >= 10) ? 16711680 : ((this.health > 0) ? 10066329 : ClassPalette.getColorById(this.level)));
		}
		return n;
	}

	public void loadPkzIcon() {
		// Loads the icon once per actor and only when health is positive. The name is measured
		// first so `nameOffset` is current when the icon is placed.
		if (this.health > 0 && this.pkzImage == null) {
			this.measureName();
			this.pkzImage = ImageLoader.acquireImage("pkz.png", 6);
		}
	}

	@Override
	public int getMaxLevel() {
		return this.points;
	}

	public void enableThinking() {
		if (this.thinking == null) {
			this.thinking = new HandAnimation();
		}
		this.showThinking = true;
	}

	@Override
	public int getMinLevel() {
		// The mask reads the short as unsigned, so a stored -1 is reported as 65535.
		return (this.bodyFrame & 0xFFFF);
	}

	public void disableThinking() {
		this.showThinking = false;
	}

	public void enableTyping() {
		if (this.typing == null) {
			this.typing = new ActionPanel();
		}
	}

	public void finishTyping() {
		if (this.typing != null) {
			this.typing.markDone();
		}
	}

	@Override
	public int getDepth() {
		// A walking actor in state 1 sorts one step behind its tile row.
		return (!this.isStationary() && this.state == 1) ? (this.zIndex - 1) : this.zIndex;
	}

	public void clearTyping() {
		if (this.typing != null) {
			this.typing.dispose();
			this.typing = null;
		}
	}

	@Override
	public int getTimer() {
		return 0;
	}

	public void flushAnimation() {
		if (this.animationA != null) {
			this.animationA.advance();
		}
	}

	public byte getOffsetX() {
		// Horizontal sprite nudge per stance pair. State 0 and any unknown value get no nudge.
		byte frameOffsetStand = 0;
		switch (this.state) {
		case 1:
		case 5: {
			frameOffsetStand = this.frameOffsetStand;
			break;
		}
		case 2:
		case 6: {
			frameOffsetStand = this.frameOffset;
			break;
		}
		case 3:
		case 7: {
			frameOffsetStand = this.frameOffsetWalk;
			break;
		}
		case 4:
		case 8: {
			frameOffsetStand = this.frameOffsetSit;
			break;
		}
		case 0:
		default: {
			frameOffsetStand = 0;
			break;
		}
		}
		return frameOffsetStand;
	}

	@Override
	public byte getKind() {
		return 0;
	}

	public byte getOffsetY() {
		// Vertical sprite nudge per stance pair, using the same pairing as `getOffsetX`.
		byte heightStand = 0;
		switch (this.state) {
		case 1:
		case 5: {
			heightStand = this.heightDefault;
			break;
		}
		case 2:
		case 6: {
			heightStand = this.heightSit;
			break;
		}
		case 3:
		case 7: {
			heightStand = this.heightWalk;
			break;
		}
		case 4:
		case 8: {
			heightStand = this.heightStand;
			break;
		}
		case 0:
		default: {
			heightStand = 0;
			break;
		}
		}
		return heightStand;
	}

	@Override
	public boolean isBoss() {
		return this.type == 9;
	}

	public AutoBattleController getMovement() {
		return this.movement != null ? this.movement : null;
	}

	public boolean isStationary() {
		return this.moveX == 0 && this.moveY == 0;
	}

	public void advanceMove() {
		// An axis whose remaining offset has reached zero stops moving, so diagonal steps finish
		// each axis independently.
		if (this.moveX != 0) {
			this.moveX += this.stepX;
			this.pixelX += this.stepX;
		}
		if (this.moveY != 0) {
			this.moveY += this.stepY;
			this.pixelY += this.stepY;
		}
	}

	public void tickController() {
		if (this.controller != null) {
			this.controller.clearUnit();
		}
	}

	public void updateMovement() {
		// Actors without a `GridMover` follow their own path queue; with one, they only settle the
		// stances of their group.
		if (this.controller == null) {
			this.updateQueue();
		}
		else {
			this.updateGroup();
		}
	}

	public boolean hasGroupA() {
		// True only when this actor is the first member of its roster, i.e. its leader.
		return this.roomGroup != null && this.roomGroup.getMemberCount() > 0 && this.roomGroup.getMemberAt(0).userId == this.userId;
	}

	public boolean hasGroupB() {
		return this.secondaryGroup != null && this.secondaryGroup.getMemberCount() > 0 && this.secondaryGroup.getMemberAt(0).userId == this.userId;
	}

	public void updateGroup() {
		// Runs only once the current step is finished and the actor is not frozen. `activate`
		// ignores stances that are already idle, so repeating this every frame is harmless.
		if (this.isStationary() && !this.frozen) {
			if (!this.initialized) {
				this.activate();
			}
			if (this.hasGroupA()) {
				byte b = 1;
				// Starts at 1 because member 0 is this actor.
				while (b < this.roomGroup.getMemberCount()) {
					this.roomGroup.getMemberAt(b).activate();
					++b;
				}
			}
			else if (this.hasGroupB()) {
				for (byte b2 = 0; b2 < this.secondaryGroup.getMemberCount(); ++b2) {
					this.secondaryGroup.getMemberAt(b2).activate();
				}
			}
		}
	}

	public void updateQueue() {
		// `pendingMove` marks that the head of the queue has been dispatched. Once its pixel step
		// ends, the head is popped here. If more steps remain, the branch below dispatches the
		// next one in the same call, so consecutive steps chain without an idle frame.
		if (this.isStationary() && this.pendingMove) {
			this.pendingMove = false;
			if (!this.pathQueue.isEmpty()) {
				this.pathQueue.removeElementAt(0);
			}
		}
		if (this.pathQueue.isEmpty()) {
			// With nothing left to walk, a lone actor returns to its idle stance. A roster leader
			// does the same for every member, and a grouped non-leader waits for its leader.
			if (this.roomGroup == null) {
				if (this.secondaryGroup == null) {
					this.activate();
				}
			}
			else if (this.hasGroupA()) {
				this.activate();
				final Enumeration<RoomUser> elements = this.roomGroup.getMembers().elements();
				while (elements.hasMoreElements()) {
					elements.nextElement().activate();
				}
			}
		}
		else if (this.isStationary() && !this.pendingMove) {
			this.pendingMove = true;
			final int[] array = (int[])this.pathQueue.elementAt(0);
			// A leader moves the whole roster instead of only itself.
			if (this.hasGroupA()) {
				this.passToGroupA(array[0], array[1], array[2], this.computeSpeed());
			}
			else {
				this.setMoveTarget(array[0], array[1], array[2], this.computeSpeed());
			}
		}
	}

	public void activate() {
		// Only types 0 and 9 switch from a walking stance (1-4) to its idle partner (5-8). For
		// example, state 3 becomes 7 and the sprite is rebuilt for it.
		if (this.state < 5 && (this.type == 0 || this.type == 9)) {
			this.state += 4;
			this.rebuildFigure();
		}
	}

	public int resetSpeed() {
		// Restores the default tile size and returns frames per step: 48/12 = 4.
		this.tileSize = this.defaultTileSize;
		return 48 / this.tileSize;
	}

	public void updateMessages() {
		if (this.messageQueue != null) {
			// Only the head message runs; the next one starts after it reports done. An emptied
			// queue is nulled, and `addMessage` recreates it.
			if (!this.messageQueue.isEmpty()) {
				((UnitEffect)this.messageQueue.elementAt(0)).update();
				if (((UnitEffect)this.messageQueue.elementAt(0)).isDone()) {
					this.messageQueue.removeElementAt(0);
				}
			}
			else {
				this.messageQueue = null;
			}
		}
	}

	public void tickTexts() {
		// Only the oldest floating text advances, so texts play one after another.
		if (this.texts != null && !this.texts.isEmpty()) {
			((FloatingText)this.texts.elementAt(0)).tick();
		}
	}

	@Override
	public String getCharacterName() {
		return this.name;
	}

	// Sends a request packet (opcode -66) carrying the given user id.
	public void sendRequest(final int n) {
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
			extendedDataOutput.writeByte(1);
			extendedDataOutput.writeInt(1);
			extendedDataOutput.writeInt(n);
			final byte[] array = byteArrayOutputStream.toByteArray();
			GameMain.screenFont.sendCommandWithData((byte)(-66), array);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// Every third call shifts the alpha by n, reversing direction after n2 shifts.
	public void tickBlink(final int n, final int n2) {
		boolean blinkUp = false;
		if (this.blinkTick < 2) {
			++this.blinkTick;
		}
		else {
			this.blinkTick = 0;
			if (this.blinkUp) {
				this.alpha += n;
			}
			else {
				this.alpha -= n;
			}
			++this.blinkCount;
			if (this.blinkCount == n2) {
				this.blinkCount = 0;
				if (!this.blinkUp) {
					blinkUp = true;
				}
				this.blinkUp = blinkUp;
			}
		}
	}

	public void moveTo(final int tileY, final int tileX, final byte state, final byte rotation) {
		// Snaps to the tile at once and cancels the pixel step in progress. The queued path is
		// left as it is.
		this.tileY = tileY;
		this.tileX = tileX;
		this.state = state;
		this.rotation = rotation;
		this.pixelX = this.tileX * 48;
		this.pixelY = this.tileY * 48;
		this.moveX = 0;
		this.moveY = 0;
	}

	public void startMove(final int n, final int n2, final int n3) {
		// Only a group leader forwards the move, and the step speed is reset to the default first.
		// Any other actor ignores the call.
		if (this.hasGroupA()) {
			this.passToGroupA(n, n2, n3, this.resetSpeed());
		}
		else if (this.hasGroupB()) {
			this.passToGroupB(n, n2, n3, this.resetSpeed());
		}
	}

	public void setMoveTarget(final int tileY, final int tileX, final int n, final int n2) {
		// Ignored while a step is still in progress. The logical tile jumps to the destination at
		// once, while `pixelX`/`pixelY` start from the old tile and are walked over by
		// `advanceMove`.
		if (this.isStationary()) {
			if (this.figure != null) {
				this.savedState = (byte)this.figure.getKind();
			}
			this.savedState = this.state;
			if (this.state != n) {
				this.state = (byte)n;
				this.rebuildFigure();
			}
			// Worked case: from tileX 5 to 6 with n2 = 4, `moveX` = -48 and `stepX` = 12. Four
			// frames then take `pixelX` from 240 to 288 and `moveX` to 0.
			this.moveX = (this.tileX - tileX) * 48;
			this.moveY = (this.tileY - tileY) * 48;
			this.stepX = -(this.moveX / n2);
			this.stepY = -(this.moveY / n2);
			this.pixelX = this.tileX * 48;
			this.pixelY = this.tileY * 48;
			this.previousTileX = this.tileX;
			this.previousTileY = this.tileY;
			this.tileX = tileX;
			this.tileY = tileY;
		}
	}

	public void setSpeech(final Dialog speech) {
		// Closes any previous bubble before replacing it.
		if (this.speech != null) {
			this.speech.close();
		}
		this.speech = speech;
	}

	public void setMount(final SpriteHandle mount) {
		this.mount = mount;
	}

	public void setMovement(final AutoBattleController movement) {
		if (this.movement != null) {
			this.movement = null;
		}
		this.movement = movement;
	}

	public void setAnimationA(final EatAnimation animationA) {
		// The old animation is disposed only when it is cleared with null; replacing it with
		// another object does not dispose it.
		if (animationA == null && this.animationA != null) {
			this.animationA.dispose();
		}
		this.animationA = animationA;
	}

	public void setController(final GridMover controller) {
		this.controller = controller;
	}

	public void setAnimation(final LogFall animation) {
		if (animation == null && this.animation != null) {
		}
		this.animation = animation;
	}

	public void setEffect(final LogRise effect) {
		if (effect == null && this.effect != null) {
		}
		this.effect = effect;
	}

	public void setTag(final SelectArrow tag) {
		// Disposes the old arrow only when clearing.
		if (tag == null && this.tag != null) {
			this.tag.dispose();
			this.tag = null;
		}
		this.tag = tag;
	}

	public void setBubble(final game.battle.AnimatedSprite bubble) {
		this.bubble = bubble;
		// Resets the countdown that `draw` reads. Clearing the bubble restores the stance saved at
		// the last move, unless none was saved.
		this.bubbleTimer = 0;
		if (bubble == null && this.savedState != 0) {
			this.state = this.savedState;
			this.rebuildFigure();
		}
	}

	public void addMessage(final UnitEffect message) {
		// Passing null drops the head message early instead of adding anything.
		if (message == null) {
			if (this.messageQueue != null && this.messageQueue.size() > 0) {
				this.messageQueue.removeElementAt(0);
			}
		}
		else {
			if (this.messageQueue == null) {
				this.messageQueue = new Vector();
			}
			this.messageQueue.addElement(message);
		}
	}

	public void setRoomGroup(final TeamRoster roomGroup) {
		this.roomGroup = roomGroup;
	}

	public void setSecondaryGroup(final TeamSquad secondaryGroup) {
		this.secondaryGroup = secondaryGroup;
	}

	public void setOwner(final Profile ownerInfo) {
		this.ownerInfo = ownerInfo;
		// Dropping the owner also drops the owner label, so `ensureNametag` rebuilds it from a
		// later owner.
		if (ownerInfo == null) {
			this.labelBar = null;
		}
	}

	/**
	 * Field order must match the server record exactly. That order is: type, zone, name, points,
	 * owner title and description, health, visibility, energy, level, a byte-counted stats list,
	 * rank, four shorts, style and effect type.
	 */
	public void read(final ExtendedDataInput input) {
		try {
			int index = 0;
			this.type = input.readByte();
			this.zone = input.readShort();
			this.name = input.readUTF();
			this.points = input.readByte();
			final String title = input.readUTF();
			final String description = input.readUTF();
			// An empty title means no owner. Otherwise the name colour depends on the local
			// player's owner: if the player has one, `hasTag(title)` decides the final colour; if
			// not, a third colour is used.
			if (!title.equals("")) {
				final Profile profile = new Profile();
				profile.setTitle(title);
				profile.setDescription(description);
				this.setOwner(profile);
				if (BattleScene.player.getOwner() != null) {
					if (!BattleScene.player.getOwner().getTitle().equals(title)) {
						this.nameColor = 8900331;
					}
					if (BattleScene.player.getOwner().hasTag(title)) {
						this.nameColor = 16711680;
					}
					else {
						this.nameColor = 2003199;
					}
				}
				else {
					this.nameColor = 8900331;
				}
			}
			this.health = input.readInt();
			this.setVisible(input.readBoolean());
			this.energy = input.readByte();
			this.level = input.readByte();
			// The stats count is a single signed byte, so at most 127 values are read.
			this.stats = new int[input.readByte()];
			for (; index < this.stats.length; ++index) {
				this.stats[index] = input.readInt();
			}
			this.rank = input.readByte();
			this.bodyFrame = input.readShort();
			this.energyMax = input.readShort();
			this.actionPoints = input.readShort();
			this.speed = input.readShort();
			this.style = input.readByte();
			this.effectType = input.readByte();
			this.measureName();
			// Positive types get a level icon, capped at level 31, or zone colours when the level
			// is 0. They are switched to the walking half of their stance pair and receive a fixed
			// name tag.
			if (this.type > 0) {
				if (this.level != 0) {
					if (this.level >= 31) {
						this.level = 31;
					}
					this.levelImage = ImageLoader.acquireImage((int)this.level + ".png", 28);
					this.nameOffset = (short)((this.nameWidth >> 1) + 2);
					this.colorA = this.colorsStart[1];
					this.colorB = this.colorsEnd[1];
				}
				else {
					this.setColorsForZone(this.zone);
				}
				if (this.state > 4) {
					this.state -= 4;
				}
				this.nametag = new NameTag(this.name, this.levelImage);
			}
			else if (this.type == 0) {
				this.colorB = this.colorsEnd[0];
				this.colorA = this.colorsStart[0];
				this.setFrameByScore(this.health);
			}
			this.zIndex = this.tileY;
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		// Rebuilt even after a read failure, from whatever fields were filled. A second request
		// for the user id is then sent.
		this.figure = new AnimatedSprite(this.stats, this.state);
		try {
			GameMain.screenFont.sendCommandWithData((byte)85, this.serializeInt(this.userId));
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The observers are the same list `getSkills` returns, so adding one also makes
	 * `drawAnimation` create the under-body animation for types 0 and 9.
	 */
	public void addObserver(final TimedEffect observer) {
		if (this.observers == null) {
			this.observers = new Vector();
		}
		this.observers.addElement(observer);
	}

	public void setGesture(Gesture gesture) {
		// A gesture without a sprite is treated as a removal.
		if (gesture != null && gesture.getSprite() == null) {
			gesture = null;
		}
		if (gesture != null) {
			// `colorIndex` only counts transitions between having a gesture and having none; a
			// replacement leaves it unchanged.
			if (this.gesture == null) {
				this.gesture = gesture;
				++this.colorIndex;
				this.lastColorIndex = this.colorIndex;
			}
			else {
				this.gesture = null;
				this.gesture = gesture;
			}
		}
		else if (this.gesture != null) {
			--this.colorIndex;
			this.lastColorIndex = this.colorIndex;
			this.gesture.release();
			this.gesture = null;
		}
	}

	@Override
	public void draw(final Graphics graphics) {
		// The pixel step advances once per drawn frame, so movement speed follows the frame rate.
		this.advanceMove();
		if (this.figure != null) {
			// A `LogFall` animation, or else a `LogRise` effect, takes over the whole body
			// drawing; the name, badges and other decorations are skipped while either runs.
			if (this.animation != null) {
				this.animation.draw(graphics, this);
			}
			else if (this.effect != null) {
				this.effect.draw(graphics, this);
			}
			else {
				this.figure.advance();
				this.drawNameAndBody(graphics);
				this.drawTexts(graphics, this.drawX + 1, this.drawBaseY - (GameCanvas.fontHeight << 1) + 3);
				if (this.overlayImage != null) {
					graphics.drawImageAligned(this.overlayImage, this.drawBaseX + (this.figure.getWidth() >> 1) + this.figure.getOffsetX(), this.drawBaseY + this.figure.getOffsetY() + this.figure.getHeight() - 4, 3);
				}
				// Badge and light objects are created once `points` is positive and are kept
				// afterwards.
				if (this.scoreBadge == null && this.getMaxLevel() > 0) {
					this.scoreBadge = new ReincarnationRing(this.getMaxLevel());
				}
				if (this.scoreBadge != null) {
					this.scoreBadge.place(this.drawBaseX + (this.figure.getWidth() >> 1) + this.figure.getOffsetX(), this.drawBaseY + this.figure.getOffsetY() + this.figure.getHeight() - 12, 3);
					this.scoreBadge.draw(graphics);
				}
				// Effect type 3 draws the body with the blinking alpha, then restores full opacity
				// for later drawing.
				if (this.effectType == 3) {
					this.tickBlink(1, 5);
					graphics.setAlpha(this.alpha);
					if (this.figure.isReady()) {
						this.figure.draw(graphics);
					}
					graphics.setAlpha(255);
				}
				else if (this.figure.isReady()) {
					this.figure.draw(graphics);
				}
				if (this.statusIcon == null && this.getMaxLevel() > 0) {
					this.statusIcon = new ReincarnationLight(this.getMaxLevel());
				}
				if (this.statusIcon != null) {
					this.statusIcon.place(this.drawBaseX + (this.figure.getWidth() >> 1) + this.figure.getOffsetX(), this.drawBaseY + this.figure.getOffsetY() + this.figure.getHeight() + 24, 33);
					this.statusIcon.draw(graphics);
				}
				if (this.messageQueue != null && !this.messageQueue.isEmpty()) {
					((UnitEffect)this.messageQueue.elementAt(0)).draw(graphics, this.drawBaseX, this.drawBaseY, this.figure.getWidth() >> 1, this.figure.getHeight() >> 1);
				}
				this.drawAnimation(graphics, this.drawBaseX + (this.figure.getWidth() >> 1) + this.figure.getOffsetX(), this.drawBaseY + this.figure.getOffsetY() + this.figure.getHeight() + 6, 33);
				this.drawOverlay(graphics, this.drawBaseX + (this.figure.getWidth() >> 1) + this.figure.getOffsetX(), this.drawBaseY + this.figure.getOffsetY() + this.figure.getHeight() + 6, 33);
				this.drawGesture(graphics);
				this.drawMount(graphics);
				this.drawEmote(graphics);
				this.ensureAnimation(graphics);
				this.drawTyping(graphics);
				this.drawThinking(graphics);
				this.drawBadgeIcon(graphics);
				if (this.speech != null) {
					this.speech.render(graphics, this.drawX, this.drawBaseY - 20);
					if (this.speech.isClosed()) {
						this.speech = null;
					}
				}
			}
			// The bubble is drawn even while an animation or effect replaces the body.
			if (this.bubble != null) {
				this.bubble.draw(graphics, this.drawBaseX + 15 + this.bubbleOffsetX, this.drawBaseY - 10 + this.bubbleOffsetY);
				this.bubble.advanceFrame();
				if (this.bubble.finished && this.bubbleTimer > 0) {
					--this.bubbleTimer;
					if (this.bubbleTimer == 1) {
						this.setBubble((game.battle.AnimatedSprite)null);
					}
				}
			}
			this.drawMessages(graphics);
			// Debug overlay with health, zone and tile position.
			if (GameCanvas.debugOutput) {
				graphics.setRgb(0);
				graphics.drawText(this.health + "\u6807\u53f7:" + (int)this.zone, this.drawX, this.drawBaseY - 50, 33);
				graphics.drawText("x:" + this.tileX + " y:" + this.tileY, this.drawX, this.drawBaseY - 90, 33);
			}
		}
	}

	public void drawTexts(final Graphics graphics, final int n, final int n2) {
		// Draws only the oldest text, matching `tickTexts`.
		if (this.texts != null && !this.texts.isEmpty()) {
			((FloatingText)this.texts.elementAt(0)).draw(graphics, n, n2);
		}
	}

	public void setOverlayImage(final Image overlayImage) {
		this.overlayImage = overlayImage;
	}

	public void setBadgeIcon(final SpritePlayer badgeIcon) {
		// In every branch this ends with the field equal to the argument.
		if (badgeIcon != null) {
			if (this.badgeIcon == null) {
				this.badgeIcon = badgeIcon;
			}
			else {
				this.badgeIcon = null;
				this.badgeIcon = badgeIcon;
			}
		}
		else if (this.badgeIcon != null) {
			this.badgeIcon = null;
		}
	}

	public void setStats(final int[] stats) {
		this.stats = stats;
	}

	public void setVisible(final boolean visible) {
		// Becoming visible loads a default icon if none is set and re-measures the name; becoming
		// hidden drops the icon.
		this.visible = visible;
		if (this.visible) {
			if (this.levelImage == null) {
				this.levelImage = ImageLoader.acquireImage("rob.png", 6);
			}
			this.measureName();
			this.nameOffset = (short)((this.nameWidth >> 1) + 2);
		}
		else {
			this.levelImage = null;
		}
	}

	public boolean isPositive(final byte b) {
		boolean b2 = false;
		if (b > 0) {
			b2 = true;
		}
		return b2;
	}

	public void rebuildFigure() {
		// The new sprite gets the current base offsets, so it appears in place before the next
		// `setDrawPosition`.
		this.figure = null;
		this.figure = new AnimatedSprite(this.stats, this.state);
		this.figure.setOffsetX(this.drawBaseX);
		this.figure.setOffsetY(this.drawBaseY);
		this.lastDrawX = this.drawBaseX;
		this.lastDrawY = this.drawBaseY;
	}

	public Gesture getGesture() {
		return this.gesture;
	}

	public SpriteHandle getMount() {
		return this.mount;
	}

	public SpritePlayer getBadge() {
		return this.badgeIcon;
	}

	/**
	 * Precondition: `effect` must be set.
	 */
	public boolean isFlagA() {
		return this.effect.finished;
	}

	public boolean isFlagB() {
		return this.effect.complete;
	}

	public void clearImage() {
		this.pkzImage = null;
	}

	/** Battle (PK) mode as the server last reported it (message 213). */
	public boolean isPkMode() {
		return this.pkMode;
	}

	public void setPkMode(final boolean pkMode) {
		this.pkMode = pkMode;
	}

	public short getType() {
		return (short)this.type;
	}

	public void resetFigureCache() {
		// Clears the cache shared by every `AnimatedSprite`, not only this actor's.
		AnimatedSprite.cache.clear();
	}

	public void clearTexts() {
		// Leaves an empty but non-null list, unlike `releaseTexts`.
		if (this.floatingTexts == null) {
			this.floatingTexts = new Vector();
		}
		this.floatingTexts.removeAllElements();
	}

	public void releaseTexts() {
		if (this.floatingTexts != null) {
			this.floatingTexts.removeAllElements();
			this.floatingTexts = null;
		}
	}

	public Vector getTexts() {
		return this.floatingTexts;
	}

	public void ensureEmote() {
		if (this.emote == null) {
			this.emote = new LightFlash();
		}
	}

	public Dialog getSpeech() {
		return this.speech;
	}

	public boolean hasAchievement() {
		return this.achievement;
	}

	public boolean isHighlighted() {
		return this.highlighted;
	}

	public int getSecondStat() {
		int n = 0;
		try {
			n = this.stats[1];
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return n;
	}

	public int[] getStats() {
		return this.stats;
	}

	public void notifyObservers() {
		// Precondition: the observer list exists, created by `addObserver` or `getSkills`.
		final Enumeration<TimedEffect> elements = this.observers.elements();
		while (elements.hasMoreElements()) {
			elements.nextElement().reloadIcon();
		}
	}

	public void disposeAll() {
		if (this.nametag != null) {
			this.nametag.dispose();
			this.nametag = null;
		}
		if (this.mount != null) {
			this.mount.dispose();
			this.mount = null;
		}
	}

	public void useMaxColors() {
		this.colorA = this.colorsStart[4];
		this.colorB = this.colorsEnd[4];
	}

	public void checkFriend() {
		// Only type 0 actors are checked. An owner title the player allows turns on the name
		// highlight and the index-4 colours; anything else turns the highlight off.
		if (this.getType() == 0) {
			if (this.getOwner() != null) {
				if (BattleScene.player.isAllowed(this.getOwner().getTitle())) {
					this.setNameHighlight(true);
					this.useMaxColors();
				}
				else {
					this.setNameHighlight(false);
				}
			}
			else {
				this.setNameHighlight(false);
			}
		}
	}

	public void setNameColor(final int nameColor) {
		this.nameColor = nameColor;
	}

	/**
	 * `n` and `n2` are the screen origin of the actor's pixel position. Example: with n = 100 and
	 * state 5 (offsets -4 and 2), `drawX` = 124, `drawBaseX` = 102 and `drawBaseY` = n2 - 48.
	 * Nothing is updated before a figure exists.
	 */
	public void setDrawPosition(final int n, final int n2) {
		if (this.figure != null) {
			this.drawX = this.nameOffsetX + n;
			this.drawY = this.nameOffsetY + n2;
			this.drawBaseX = this.getOffsetX() + n + 6;
			this.drawBaseY = this.getOffsetY() + n2 - 50;
			this.figure.setOffsetX(this.drawBaseX);
			this.figure.setOffsetY(this.drawBaseY);
			// Offset between world pixels and the screen origin, which floating texts use to
			// follow the actor.
			this.trailX = this.pixelX - n;
			this.trailY = this.pixelY - n2;
		}
	}

	public void passToGroupA(final int tileY, final int tileX, final int n, final int n2) {
		if (this.roomGroup != null) {
			this.roomGroup.updatePositions(tileY, tileX, n, n2);
		}
	}

	public EatAnimation getOverlayAnimation() {
		return this.overlayAnimation;
	}

	public void setOverlayAnimation(final EatAnimation overlayAnimation) {
		if (overlayAnimation == null && this.overlayAnimation != null) {
			this.overlayAnimation.dispose();
		}
		this.overlayAnimation = overlayAnimation;
	}

	public void drawMessages(final Graphics graphics) {
		if (this.floatingTexts != null) {
			// Walks backwards over texts that must be both `Effect` and `Renderable`. Finished
			// texts are skipped but stay in the list.
			for (int i = this.floatingTexts.size() - 1; i >= 0; --i) {
				if (!((Effect)this.floatingTexts.elementAt(i)).isFinished()) {
					((Renderable)this.floatingTexts.elementAt(i)).setSlot(this.trailX);
					((Renderable)this.floatingTexts.elementAt(i)).setScreenY(this.trailY);
					((Renderable)this.floatingTexts.elementAt(i)).advance();
					((Renderable)this.floatingTexts.elementAt(i)).draw(graphics);
				}
			}
		}
	}

	public void setPendingMove(final boolean pendingMove) {
		this.pendingMove = pendingMove;
	}

	/** Drops the queued path and the step in progress, leaving the unit on its current tile. */
	public void stopMoving() {
		this.pathQueue.removeAllElements();
		this.moveX = 0;
		this.moveY = 0;
	}

	public void queueMove(final int[] array) {
		// With a `GridMover`, each incoming position is checked against the queue instead of being
		// queued.
		if (this.controller == null) {
			this.pathQueue.addElement(array);
		}
		else {
			this.applyMove(array);
		}
	}

	public void setStance(final int n) {
		// The sprite is rebuilt only when the stance actually changes.
		if (this.state != n) {
			this.state = (byte)n;
			this.rebuildFigure();
		}
	}

	public void passToGroupB(final int tileY, final int tileX, final int n, final int n2) {
		if (this.secondaryGroup != null) {
			this.secondaryGroup.updatePositions(tileY, tileX, n, n2);
		}
	}

	public void drawEmote(final Graphics graphics) {
		if (this.emote != null) {
			// Shares the anchor used by the under-body animation. The emote is disposed as soon as
			// it reports done.
			this.emote.place(this.drawBaseX + (this.figure.getWidth() >> 1) + this.figure.getOffsetX(), this.drawBaseY + this.figure.getOffsetY() + this.figure.getHeight() + 6, 33);
			this.emote.draw(graphics);
			if (this.emote.isDone()) {
				this.emote.dispose();
				this.emote = null;
			}
		}
	}

	public void setAchievement(final boolean achievement) {
		this.achievement = achievement;
	}

	public void applyMove(final int[] array) {
		// An incoming position that matches the head of the queue confirms that step and pops it.
		// A mismatch snaps the actor to the incoming tile, drops the whole queue and lets the
		// movement follower step. Once `moveCancelled` is set, every later call snaps as well. An
		// empty queue makes this a no-op.
		if (this.pathQueue.size() != 0) {
			final int[] array2 = (int[])this.pathQueue.elementAt(0);
			if (array[0] != array2[0] || array[1] != array2[1] || this.moveCancelled) {
				this.moveCancelled = true;
				this.tileY = array[0];
				this.tileX = array[1];
				this.pixelX = this.tileX * 48;
				this.pixelY = this.tileY * 48;
				this.moveX = 0;
				this.moveY = 0;
				this.pathQueue.removeAllElements();
				if (this.pathQueue.size() == 0) {}
				if (this.movement != null) {
					this.movement.stepFollower();
				}
			}
			else {
				this.pathQueue.removeElementAt(0);
			}
		}
	}

	@Override
	public int getAttack() {
		// Unsigned read, as in `getMinLevel`.
		return this.energyMax & 0xFFFF;
	}

	public void setFrameByScore(final int n) {
		// A score of 0 leaves the colours unchanged. Anything up to 10, negatives included, takes
		// pair 3 (for example -5 or 7), and above 10 takes pair 4.
		if (n != 0) {
			if (n <= 10) {
				this.colorA = this.colorsStart[3];
				this.colorB = this.colorsEnd[3];
			}
			else {
				this.colorA = this.colorsStart[4];
				this.colorB = this.colorsEnd[4];
			}
		}
	}

	public void drawNameAndBody(final Graphics graphics) {
		int height = 0;
		// A fixed name tag, which `read` builds for positive types, replaces all of the name
		// drawing below. Type 9 without one shows no name.
		if (this.nametag != null) {
			this.nametag.place(this.drawX + 1, this.drawBaseY - 9, 33);
			this.nametag.draw(graphics);
		}
		else if (this.type != 9) {
			this.ensureNametag();
			if (this.labelBar != null) {
				this.labelBar.place(this.drawX, this.drawBaseY - 2, 33);
				this.labelBar.drawBorder(graphics, this.nameColor);
			}
			// A label bar pushes the name up by its height plus 2 px.
			if (this.labelBar != null) {
				height = this.labelBar.getHeight();
			}
			graphics.setFont(Fonts.fontSize20);
			graphics.setRgb(12632256);
			// A shadow pass 1 px right and 1 px down, drawn first, then the coloured name on top.
			graphics.drawText(this.name, this.drawX + 1, this.drawBaseY - GameCanvas.fontHeight - 9 - (height + 2), 17);
			if (this.nameHighlight) {
				graphics.setRgb(13369344);
			}
			else {
				graphics.setRgb(this.nextNameColor());
			}
			graphics.drawText(this.name, this.drawX, this.drawBaseY - GameCanvas.fontHeight - 1 - 9 - (height + 2), 17);
			if (this.levelImage != null) {
				graphics.drawImageAligned(this.levelImage, this.drawX - this.nameOffset, this.drawBaseY - GameCanvas.fontHeight - 13 - (height + 2), 24);
			}
			else if (this.health >= 10) {
				this.loadPkzIcon();
				if (this.pkzImage != null) {
					graphics.drawImageAligned(this.pkzImage, this.drawX - this.nameOffset + 2, this.drawBaseY - GameCanvas.fontHeight - 11, 24);
				}
			}
		}
		if (this.tag != null) {
			this.tag.draw(graphics, this.drawX - 11, this.drawBaseY - GameCanvas.fontHeight - 40);
		}
	}

	public void setHighlighted(final boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void resetFigure(final int[] stats) {
		this.setStats(stats);
		this.figure = null;
		this.figure = new AnimatedSprite(stats, this.state);
		this.figure.setOffsetX(this.drawBaseX);
		this.figure.setOffsetY(this.drawBaseY);
		this.lastDrawX = this.drawBaseX;
		this.lastDrawY = this.drawBaseY;
	}

	@Override
	public int getDefense() {
		return this.actionPoints & 0xFFFF;
	}

	public void setNameHighlight(final boolean nameHighlight) {
		this.nameHighlight = nameHighlight;
		// Same icon and measuring rules as `setVisible`.
		if (this.nameHighlight) {
			if (this.levelImage == null) {
				this.levelImage = ImageLoader.acquireImage("rob.png", 6);
			}
			this.measureName();
			this.nameOffset = (short)((this.nameWidth >> 1) + 2);
		}
		else {
			this.levelImage = null;
		}
	}

	public void drawThinking(final Graphics graphics) {
		// The thinking hand shows only when no speech, achievement or typing panel occupies that
		// spot, and when any mount has type 4 or above.
		if (this.getSpeech() == null && !this.hasAchievement() && this.typing == null && (this.getMount() == null || this.getMount().getType() >= 4) && this.thinking != null && this.showThinking) {
			this.thinking.place(this.drawX, this.drawBaseY - 11, 33);
			this.thinking.draw(graphics);
			this.thinking.advance();
		}
	}

	public void setShift(final int n) {
		this.shift = (byte)n;
	}

	@Override
	public int getSpeed() {
		return this.speed & 0xFFFF;
	}

	@Override
	public byte getRank() {
		return this.rank;
	}

	@Override
	public int getHp() {
		int n = 0;
		try {
			n = this.stats[2];
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return n;
	}

	@Override
	public int getMp() {
		return this.userId;
	}

	@Override
	public int getSlot() {
		return 0;
	}

	@Override
	public void setSlot(final int i) {
	}

	@Override
	public Vector getSkills() {
		if (this.observers == null) {
			this.observers = new Vector();
		}
		return this.observers;
	}

	@Override
	public void setScreenY(final int i) {
	}

	@Override
	public byte getElement() {
		return this.kind;
	}

	@Override
	public byte getFlags() {
		return 0;
	}

	@Override
	public String getName() {
		return this.userId + "";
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
		return -41;
	}

	@Override
	public int getLeft() {
		return this.tileY;
	}

	@Override
	public int getTop() {
		return this.tileX;
	}

	@Override
	public int getRight() {
		return this.pixelX;
	}

	@Override
	public int getBottom() {
		return this.pixelY;
	}

	@Override
	public int getWidth() {
		return -this.moveX;
	}

	@Override
	public int getHeight() {
		return -this.moveY;
	}

	public void ensureNametag() {
		// Built lazily from the owner title and description, and dropped when there is no owner.
		if (this.ownerInfo != null) {
			if (this.labelBar == null) {
				this.labelBar = new NameTag(this.ownerInfo.getTitle(), this.ownerInfo.getDescription(), null);
			}
		}
		else if (this.labelBar != null) {
			this.labelBar = null;
		}
	}

	public void clearNametag() {
		this.labelBar = null;
	}

	public Guide getQuest() {
		return this.quest;
	}

	public Profile getOwner() {
		return this.ownerInfo;
	}

	/**
	 * Text that floats above the actor in three phases and then removes itself from the owner's
	 * `texts` list. `owner` must be set before `tick` runs.
	 */
	public class FloatingText
	{
		RoomUser owner;
		private Image font;
		private String text;
		private byte offsetX;
		private short width;
		private int color;
		private int outlineColor;
		private byte offsetY;
		private boolean visible;
		private byte phase;
		private long startTime;

		public void tick() {
			if (this.visible) {
				// Phase 0 rises 1 px per tick up to 48 px. Phase 1 holds for a second. Phase 2
				// removes the text, and nulls the owner's list when it becomes empty.
				switch (this.phase) {
				case 0: {
					if (this.offsetY > -48) {
						--this.offsetY;
						break;
					}
					this.phase = 1;
					this.startTime = System.currentTimeMillis();
					break;
				}
				case 1: {
					if (System.currentTimeMillis() - this.startTime >= 1000L) {
						this.phase = 2;
						break;
					}
					break;
				}
				case 2: {
					this.owner.texts.removeElement(this);
					if (this.owner.texts.isEmpty()) {
						this.owner.texts = null;
						break;
					}
					break;
				}
				}
			}
		}

		public void draw(final Graphics graphics, final int n, final int n2) {
			if (this.visible) {
				if (this.font != null) {
					// X is the anchor minus the text width, so `n` marks the right side. The
					// outline colour is drawn 1 px down-right, then the main colour on top.
					graphics.drawImageAligned(this.font, n - this.width, this.offsetY + n2, 20);
				}
				graphics.setRgb(this.outlineColor);
				graphics.drawText(this.text, n - this.width + this.offsetX + 1, n2 + 1 + this.offsetY, 20);
				graphics.setRgb(this.color);
				graphics.drawText(this.text, n - this.width + this.offsetX, this.offsetY + n2, 20);
			}
		}
	}
}
