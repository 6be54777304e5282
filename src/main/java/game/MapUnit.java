/*
 * Turns four packed frame codes into two side-specific frame sets, caches one SpriteAnim per
 * action id, and draws the current action, either straight to the screen or into an off-screen
 * buffer that is then scaled with a matrix. loadSpriteFrames fills frameSetA and frameSetB,
 * loadSprite builds cached animations from them, and playAnimation picks one into actionSprite,
 * which advance, the draw paths and several getters then read. draw chooses drawFull or
 * drawRotated from useRenderer. Both paths record the on-screen tile position that hitTest and
 * getCenterX use later. Incoming amounts reach drawWithCombatants, which shows them as floating
 * numbers and subtracts them from moveSteps, sometimes splitting them with assisting units.
 */
package game;

import app.engine.GameCanvas;
import game.battle2.Creature;
import game.effect2.Effect;
import java.util.Hashtable;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import mob.SpriteAnim;
import game.monster.StatusBar;
import app.battle6.Fonts;
import app.battle6.Interpolator;

/**
 * Map-side unit: builds per-action sprite animations from packed frame codes, draws either
 * directly or through a scaled render buffer, and tracks move steps clamped to [0, moveRange].
 */
public class MapUnit extends BattleUnit {
	
	/**
	 * Set once in the constructor to the unit's first bottom edge; getZOrder uses it for frame
	 * codes 27–34, so those units keep their first sort depth while they move.
	 */
	private int bottomY;
	/**
	 * Icon drawn under units whose frame code is 27–34: frame 1 once the current action has
	 * finished, otherwise frame 0.
	 */
	private StatusBar statusIcon;
	/**
	 * Last action id passed to playAnimation; id 11 hides the status icon in both draw paths.
	 */
	private int actionId;
	/**
	 * Current animation, taken from spriteCache by playAnimation; advance and both draw paths
	 * dereference it, so an action must be played before the first tick or draw.
	 */
	public SpriteAnim actionSprite;
	
	public MapUnit(int[] frames, int animId, byte role, int x, int y, byte state, Image image, String name, String title, Hashtable attributeA, short[] attributeB, byte stance)
	{
		super(frames, animId, role, x, y, state, image, name, title, attributeA, attributeB, stance);
		// Rebuilds spriteCache and both frame sets from the same codes that were handed to the
		// superclass.
		loadSpriteFrames(frames);
		// A whole frames[0] value of 15–18 lowers the unit by 20; for example y=100, height=40,
		// frames[0]=16 gives posY=homeY=80, otherwise 60.
		posY = homeY = (frames[0] >= 15 && frames[0] <= 18 ? 20 : 0) + (y - height);
		bottomY = posY + height;
		statusIcon = new StatusBar();
	}

	@Override
	protected void updateEffects() {
		if (Fonts.isSpecialZone(stageId)) {
			if (inactive) {
				if (effect != null && shadowOn) {
					shadowOn = false;
					renderer.removeTop(effect);
				}
			} else if (effect != null && !shadowOn) {
				shadowOn = true;
				renderer.addTop(effect);
			}
		}
	}

	@Override
	public void advance() {		
		actionSprite.update();
		renderer.update();
		if (effect != null && Fonts.isSpecialZone(stageId)) {
			effect.update();
		}
		if (animMode > 0) {
			switch (animMode) {
			case 1:
				animation.advance();
				break;
			case 2:
				animation.advance();
				if (animation.isFinished()) {
					animMode = 0;
					animation = null;
				}
				break;
			case 3:
				animation.advance();
				animation.setX(posX + offsetX + actionSprite.getFlagA());
				animation.setY(posY + offsetY + actionSprite.getFlagB());
				break;
			}
		}
		if (healthBar != null) {
			healthBar.advance();
		}
	}
	
	@Override
	public void loadSpriteFrames(int[] frames) {
		spriteCache = new Hashtable();
		int r0 = frames[0];
		int r1 = frames[1];
		int r2 = frames[2];
		int r3 = frames[3];
		
		int sideB0;
		int sideA0;
		
		switch (r0 & 0xff) {
		case 1:
			sideB0 = (r0 & 0xffffff00) | 0x03;
			sideA0 = (r0 & 0xffffff00) | 0x02;
			break;
		case 4:
			sideB0 = (r0 & 0xffffff00) | 0x05;
			sideA0 = (r0 & 0xffffff00) | 0x04;
			break;
		default:
			// Unlike the mapped cases, this keeps only the low byte and drops the upper bits of
			// r0.
			sideB0 = r0 & 0xff;
			sideA0 = r0 & 0xff;
			break;
		}
		
		int sideB1;
		int sideA1;
		
		switch (r1 & 0xff) {
		case 1:
			sideB1 = (r1 & 0xffffff00) | 0x01;
			sideA1 = (r1 & 0xffffff00) | 0x01;
			break;
		case 2:
			sideB1 = (r1 & 0xffffff00) | 0x02;
			sideA1 = (r1 & 0xffffff00) | 0x02;
			break;
		case 3:
			sideB1 = (r1 & 0xffffff00) | 0x12;
			sideA1 = (r1 & 0xffffff00) | 0x11;
			break;
		case 4:
			sideB1 = (r1 & 0xffffff00) | 0x10;
			sideA1 = (r1 & 0xffffff00) | 0x0F;
			break;
		case 5:
			sideB1 = (r1 & 0xffffff00) | 0x0A;
			sideA1 = (r1 & 0xffffff00) | 0x09;
			break;
		case 6:
			sideB1 = (r1 & 0xffffff00) | 0x14;
			sideA1 = (r1 & 0xffffff00) | 0x13;
			break;
		case 7:
			sideB1 = (r1 & 0xffffff00) | 0x16;
			sideA1 = (r1 & 0xffffff00) | 0x15;
			break;
		case 8:
			sideB1 = (r1 & 0xffffff00) | 0x18;
			sideA1 = (r1 & 0xffffff00) | 0x17;
			break;
		default:
			// Unlisted codes give 0 for both sides, upper bits included.
			sideB1 = 0x00;
			sideA1 = 0x00;
			break;
		}
		
		int sideB2;
		int sideA2;
		
		switch (r2 & 0xff) {
		case 1:
			sideB2 = (r2 & 0xffffff00) | 0x01;
			sideA2 = (r2 & 0xffffff00) | 0x01;
			break;
		case 2:
			sideB2 = (r2 & 0xffffff00) | 0x02;
			sideA2 = (r2 & 0xffffff00) | 0x02;
			break;
		case 3:
			sideB2 = (r2 & 0xffffff00) | 0x10;
			sideA2 = (r2 & 0xffffff00) | 0x0F;
			break;
		case 4:
			sideB2 = (r2 & 0xffffff00) | 0x12;
			sideA2 = (r2 & 0xffffff00) | 0x11;
			break;
		case 5:
			sideB2 = (r2 & 0xffffff00) | 0x0A;
			sideA2 = (r2 & 0xffffff00) | 0x09;
			break;
		case 6:
			sideB2 = (r2 & 0xffffff00) | 0x14;
			sideA2 = (r2 & 0xffffff00) | 0x13;
			break;
		case 7:
			sideB2 = (r2 & 0xffffff00) | 0x16;
			sideA2 = (r2 & 0xffffff00) | 0x15;
			break;
		case 8:
			sideB2 = (r2 & 0xffffff00) | 0x18;
			sideA2 = (r2 & 0xffffff00) | 0x17;
			break;
		case 25:
			sideB2 = (r2 & 0xffffff00) | 0x1A;
			sideA2 = (r2 & 0xffffff00) | 0x19;
			break;
		case 27:
			sideB2 = (r2 & 0xffffff00) | 0x1C;
			sideA2 = (r2 & 0xffffff00) | 0x1B;
			break;
		case 29:
			sideB2 = (r2 & 0xffffff00) | 0x1E;
			sideA2 = (r2 & 0xffffff00) | 0x1D;
			break;
		default:
			sideB2 = 0x00;
			sideA2 = 0x00;
			break;
		}
		
		int sideB3;
		int sideA3;
		
		// Here side A keeps the low byte and side B gets the low byte plus 9; for example, code 4
		// gives 0x04 and 0x0D.
		switch (r3 & 0xff) {
		case 1:
			sideA3 = (r3 & 0xffffff00) | 0x01;
			sideB3 = (r3 & 0xffffff00) | 0x0A;
			break;
		case 2:
			sideA3 = (r3 & 0xffffff00) | 0x02;
			sideB3 = (r3 & 0xffffff00) | 0x0B;
			break;
		case 3:
			sideA3 = (r3 & 0xffffff00) | 0x03;
			sideB3 = (r3 & 0xffffff00) | 0x0C;
			break;
		case 4:
			sideA3 = (r3 & 0xffffff00) | 0x04;
			sideB3 = (r3 & 0xffffff00) | 0x0D;
			break;
		case 5:
			sideA3 = (r3 & 0xffffff00) | 0x05;
			sideB3 = (r3 & 0xffffff00) | 0x0E;
			break;
		case 6:
			sideA3 = (r3 & 0xffffff00) | 0x06;
			sideB3 = (r3 & 0xffffff00) | 0x0F;
			break;
		case 7:
			sideA3 = (r3 & 0xffffff00) | 0x07;
			sideB3 = (r3 & 0xffffff00) | 0x10;
			break;
		case 8:
			sideA3 = (r3 & 0xffffff00) | 0x08;
			sideB3 = (r3 & 0xffffff00) | 0x11;
			break;
		case 9:
			sideA3 = (r3 & 0xffffff00) | 0x09;
			sideB3 = (r3 & 0xffffff00) | 0x12;
			break;
		default:
			sideB3 = 0x00;
			sideA3 = 0x00;
			break;
		}
		// Side A feeds action ids such as 9, 13, 21, 25 and 27 in loadSprite; side B feeds 14, 18,
		// 22 and 26.
		frameSetA = new int[4];
		frameSetA[0] = sideA0;
		frameSetA[1] = sideA1;
		frameSetA[2] = sideA2;
		frameSetA[3] = sideA3;
		
		frameSetB = new int[4];
		frameSetB[0] = sideB0;
		frameSetB[1] = sideB1;
		frameSetB[2] = sideB2;
		frameSetB[3] = sideB3;
	}

	@Override
	protected void drawLabel(Graphics g, Font font, String text, int x, int y, int anchor) {
		if (Fonts.isSpecialZone(stageId)) {
			g.setAlphaFraction((float) alpha);
			g.setColor(blinkColor);
			Interpolator.drawText(g, font, text, x + 1, y - 2, anchor);
			// y - 4 - fontHeight + 8 - 2 puts the level line fontHeight - 4 pixels above the
			// shadowed name at y - 2.
			Interpolator.drawText(g, Fonts.fontSize20, "Lv:" + displayLevel, x + 1, y - 4 - GameCanvas.fontHeight + 8 - 2, anchor); 
			g.setColor(blinkAlpha);
			Interpolator.drawText(g, font, text, x, y - 3, anchor);
			Interpolator.drawText(g, Fonts.fontSize20, "Lv:" + displayLevel, x, y - 4 - GameCanvas.fontHeight + 8 - 3, anchor); 
			g.setColor(0xffffffff);
		}
	}
	
	protected void drawStatus(Graphics g, int x, int y)
	{
		if (Fonts.isSpecialZone(stageId)) {
			// 0x09000000 changes only the top byte of both colours; over 6 steps that byte moves
			// by 0x36 before the direction flips.
			updateBlink(0x09000000, 6);
			StringBuilder sb = new StringBuilder();
			sb.append(Fonts.isEventRange(stageId) ? "神" : "首领")
			.append(" ·").append(name);
			drawLabel(g, Fonts.fontSize20, sb.toString(), x, y, 0x21);
		}
	}
	
	@Override
	public int getDeadAnim() {
		// Action ids come in pairs: animState 0 picks the id that loadSprite builds from
		// frameSetA, any other value picks its frameSetB partner (25/26, 21/22, 13/18, 9/14).
		return 27;
	}
	
	@Override
	public int getIdleAnim() {
		// The range 28–31 given here is the same range that playAnimation treats as deactivating
		// the unit.
		return MathUtil.randomRange(28, 31); 
	}
	
	@Override
	public int getAttackAnim() {
		return animState == 0 ? 25 : 26; 
	}
	
	@Override
	public int getHurtAnim() {
		return animState == 0 ? 21 : 22; 
	}
	
	@Override
	public int getCastAnim() {
		return animState == 0 ? 13 : 18; 
	}
	
	@Override
	public int getZOrder() {
		// Units with codes 27–34 sort by their fixed first bottom edge. Others sort by their
		// current bottom edge plus stunTicks, which playAnimation sets to -20 for actions 28–31,
		// so those draw earlier.
		if ((frameSetA[0] & 0xff) >= 27 && (frameSetA[0] & 0xff) <= 34) {
			return bottomY;
		}
		return posY + height + stunTicks;
	}
	
	@Override
	public int getHeroTile() {
		return animState == 0 ? 9 : 14;
	}
	
	@Override
	public int getMinLevel() {
		// Returns moveSteps, the pool that drawWithCombatants reduces; it also reads this value on
		// assisting units to cap their share.
		return moveSteps;
	}
	
	@Override
	public byte getState() {
		return 1;
	}
	
	@Override
	public byte getColorIndex() {
		return colorIndex;
	}
	
	@Override
	public byte getSpriteOffsetX() {
		return actionSprite.getFlagA();
	}
	
	@Override
	public byte getSpriteOffsetY() {
		return actionSprite.getFlagB();
	}
	
	@Override
	public int getSpriteWidth() {
		return actionSprite.getMobId();
	}
	
	@Override
	public byte getFormationSlot() {
		return facing;
	}
	
	@Override
	public int getMp() {
		// Returns unitId, the same value as getId.
		return unitId;
	}
	
	@Override
	public int getId() {
		return unitId;
	}
	
	@Override
	public int getLevel() {
		return level;
	}
	
	@Override
	public boolean isBoss() {
		return state == 2;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public byte getState2() {
		return state;
	}
	
	@Override
	public int[] getSkillIds() {
		return skillIds;
	}
	
	@Override
	public PlayerStatusBar getMenu() {
		return menu;
	}
	
	@Override
	public int getTileX() {
		return tileX;
	}
	
	@Override
	public int getTileY() {
		return tileY;
	}
	
	@Override
	public int getCenterX() {
		// Uses tileX, the screen x recorded by the last draw, so the value is stale until the unit
		// has been drawn.
		return tileX + (width >> 1);
	}
	
	@Override
	public int getAttackBonus() {
		return attackBonus;
	}
	
	@Override
	public int getDefenseBonus() {
		return defenseBonus;
	}
	
	@Override
	public byte getStatus() {
		return status;
	}
	
	@Override
	public boolean isInteractive() {
		return interactive;
	}
	
	@Override
	public boolean isVisible() {
		return visible;
	}
	
	@Override
	public String getCharacterName() {
		return name;
	}
	
	@Override
	public void setAnimState(byte state) {
		animState = state;
	}
	
	@Override
	public void reset() {
		animMode = 0;
		animation = null;
	}
	
	@Override
	public void loadSprite(int resId) {
		switch (resId) {
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 19:
		case 21:
		case 23:
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 34:
		case 36:
			if (!spriteCache.containsKey(String.valueOf(resId))) {
				SpriteAnim sa = new SpriteAnim(frameSetA, resId);
				spriteCache.put(String.valueOf(resId), sa);
			}
			break;
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 20:
		case 22:
		case 24:
		case 26:
		case 33:
		case 35:
		case 37:
			if (!spriteCache.containsKey(String.valueOf(resId))) {
				SpriteAnim sa = new SpriteAnim(frameSetB, resId);
				spriteCache.put(String.valueOf(resId), sa);
			}
			break;
		}
	}
	
	@Override
	public void pulseAlpha(int change, int maxStep) {
		if (pulseTick < 2) {
			pulseTick++;
		} else {
			pulseTick = 0;
			if (busy) {
				alpha = alpha + change;
			} else {
				alpha = alpha - change;
			}
			paletteMode++;
			if (paletteMode == maxStep) {
				paletteMode = 0;
				busy = !busy ? true : false;
			}
		}
	}
	
	@Override
	public void updateBlink(int change, int maxStep) {
		if (tickCounter < 2) {
			tickCounter++;
		} else {
			tickCounter = 0;
			if (blinkUp) {
				blinkAlpha = blinkAlpha + change;
				blinkColor = blinkColor + change;
			} else {
				blinkAlpha = blinkAlpha - change;
				blinkColor = blinkColor - change;
			}
			blinkCount++;
			if (blinkCount == maxStep) {
				blinkCount = 0;
				blinkUp = !blinkUp ? true : false;
			}
		}
	}
	
	@Override
	protected boolean canPassOver(int walkdistance) {
		boolean ret = false;
		if (state == 1) {
			for (int i = 0; i < buffTypes.length; i++) {
				if (buffTypes[i] == 1002 && walkdistance >= 10) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public void setBuffs(Vector buffs) {
		this.buffs = buffs;
	}

	@Override
	public Vector getSkills() {
		if (buffs == null) {
			buffs = new Vector();
		}
		return buffs;
	}

	@Override
	public void draw(Graphics g, int cameraX, int cameraY) {
		if (useRenderer) {
			drawRotated(g, cameraX, cameraY);
		} else {
			drawFull(g, cameraX, cameraY);
		}
	}

	@Override
	public void drawFull(Graphics g, int cameraX, int cameraY) {
		actionSprite.setPosX(posX - cameraX);
		actionSprite.setPosY(posY - cameraY);
		tileX = posX - cameraX;
		tileY = posY - cameraY;
		// speed is the sprite's on-screen horizontal centre shifted by flagA; baseY is its bottom
		// edge shifted by flagB, less 3.
		int speed = posX + (actionSprite.getWidth() >> 1) + actionSprite.getFlagA() - cameraX;
		int baseY = posY + actionSprite.getFlagB() + actionSprite.getHeight() - 3 - cameraY;
		
		
		// Inactive units and codes 7–14 get no base marker.
		if (!inactive && ((frameSetA[0] & 0xff) < 7 || (frameSetA[0] & 0xff) > 14)) {
			if ((frameSetA[0] & 0xff) >= 15 && (frameSetA[0] & 0xff) <= 18 ) {
				g.drawImageAligned(image, speed, baseY, 3);
			} else if ((frameSetA[0] & 0xff) >= 27 && (frameSetA[0] & 0xff) <= 30 ) {
				if (actionId != 11) {
					if (actionSprite.isFinished()) {
						statusIcon.setFrame(0x01);
					} else {
						statusIcon.setFrame(0x00);
					}
					statusIcon.draw(g,
							posX + (getWidth3() >> 1) - 2 - cameraX,
							posY + 38 - cameraY);
				}
			} else if ((frameSetA[0] & 0xff) >= 31 && (frameSetA[0] & 0xff) <= 34 ) {
				if (actionId != 11) {
					if (actionSprite.isFinished()) {
						statusIcon.setFrame(0x01);
					} else {
						statusIcon.setFrame(0x00);
					}
					statusIcon.draw(g,
							posX + (getWidth3() >> 1) - 3 - cameraX,
							posY + 40 - cameraY);
				}
			} else if ((frameSetA[0] & 0xff) >= 35 && (frameSetA[0] & 0xff) <= 58 ) {
				g.drawImageAligned(image, speed - 3, baseY + 2, 3);
			}			
		}
		renderer.drawFirst(g, speed, baseY);
		// Role 3 is drawn with fadeAlpha, and the alpha is restored to 255 so later drawing is not
		// faded.
		if (role == 3) {
			pulseAlpha(1, 5);
			g.setAlpha(fadeAlpha);
			actionSprite.draw(g);
			g.setAlpha(255);
		} else {
			actionSprite.draw(g);
		}
		if (healthBar != null) {
			// barOffset resets to 15 while no bar exists and then drops by 2 per draw (15, 13, …
			// 1, -1), so a new bar slides down into place over eight frames.
			healthBar.draw(g, speed - (actionSprite.getWidth() >> 1), baseY - actionSprite.getHeight()
					- 25 - barOffset);
			if (barOffset > 0) {
				barOffset -= 2;
			}
		} else {
			barOffset = 15;
		}

		drawOverheadInfo(g, posX + (actionSprite.getWidth() >> 1) - cameraX, posY - cameraY - 4);
		if (label != null) {
			label.setPosition(posX - cameraX + 20, posY - cameraY - 30);
			label.draw(g);
		}
		if (animMode > 0) {
			animation.draw(g, cameraX, cameraY);
		}
		renderer.drawFront(g, speed, baseY);
		updateEffects();
		// drawEmpty is an empty hook in this class.
		drawEmpty(g, posX - cameraX + 10, posY - cameraY + 8);
	}
	
	@Override
	protected void drawNameShadow(Graphics g, int x, int y) {
		g.setRgb(0x00ffffff);
		Interpolator.drawText(g, Fonts.fontSize20, name, x + 1, y - 2 + (actionSprite.getHeight() >> 1)
				+ Fonts.fontSize20.getLineHeight(), 33);
		g.setRgb(0x000f0f0f);
		Interpolator.drawText(g, Fonts.fontSize20, name, x, y - 3 + (actionSprite.getHeight() >> 1)
				+ Fonts.fontSize20.getLineHeight(), 33);
	}

	@Override
	protected void drawName(Graphics g, int x, int y) {
		if (!Fonts.isSpecialZone(stageId)) {
			g.setRgb(0x00c0c0c0);
			Interpolator.drawText(g, Fonts.fontSize20, name, x + 1, y - 2, 33);
			if (colorFlag != 0) {
				g.setRgb(nextPaletteColor());
			} else if (unitClass == 0) {
				g.setRgb(nextPaletteColor());
			} else {
				g.setRgb(nameColor);
			}
			Interpolator.drawText(g, Fonts.fontSize20, name, x, y - 3, 33);
		}
	}

	@Override
	protected void drawLevel(Graphics g, int x, int y) {
		if (!Fonts.isSpecialZone(stageId)) {
			g.setRgb(0x00ffffff);
			Interpolator.drawText(g, Fonts.fontSize20, "Lv:" + displayLevel, x + 1, y - 4 - GameCanvas.fontHeight, 33);
			g.setRgb(nameColor);
			Interpolator.drawText(g, Fonts.fontSize20, "Lv:" + displayLevel, x, y - 5 - GameCanvas.fontHeight, 33);
		}
	}
	
	@Override
	public void initEffect() {
		if (Fonts.isSpecialZone(stageId)) {
			if (effect == null) {
				effect = new BossEffect();
			}
			blinkAlpha = (Fonts.isEventRange(stageId) ? 0xff9933fa : 0xffff9912);
			blinkColor = 0xFFFFFFFF;
		}
	}

	@Override
	protected void drawOverheadInfo(Graphics g, int x, int y) {
		if (!inactive) {
			if (menu != null) {
				menu.place(x + 8, y + 30 + 5, 33);
				menu.draw(g);
				
				drawName(g, x, y);
				drawLevel(g, x, y + 8);
				drawStatus(g, x, y);
			} else {
				drawName(g, x, y);
				drawLevel(g, x, y + 8);
				drawStatus(g, x, y);
			}
		} else {
			if (isVisible()) {
				drawNameShadow(g, x, y + 2);
			}
		}
	}
	
	@Override
	public void setAnimation(Effect effect) {
		animation = effect;
	}
	
	@Override
	public void setAnimationWithMode(Effect effect, byte playMode) {
		animation = effect;
		animMode = playMode;
		if (playMode == 3) {
			animation.setX(posX + offsetX + actionSprite.getFlagA());
			animation.setY(posY + offsetY + actionSprite.getFlagB());
		}
	}
	
	@Override
	public Effect getAnimation() {
		return animation;
	}
	
	@Override
	public byte getAnimMode() {
		return animMode;
	}
	
	@Override
	public int getTileId() {
		return actionSprite.getMobId();
	}
	
	@Override
	public int getHp() {
		return actionSprite.getMobType();
	}
	
	@Override
	public void setAnimMode(byte mode) {
		animMode = mode;
		if (animMode == 0) {
			animation = null;
		}
		if (mode == 3) {
			animation.setX(posX + offsetX + actionSprite.getFlagA());
			animation.setY(posY + offsetY + actionSprite.getFlagB());
		}
	}
	
	public void drawEmpty(Graphics g, int x, int y) {}
	
	@Override
	public void drawWithCombatants(DamageTextManager textdraw, int value, int color) {
		if (!canPassOver(value)) {
			textdraw.addStyledNumber(value, getX() + (getWidth3() >> 1),
					getY() + (getHeight3() >> 1), MathUtil.randomRange(0, 1), -MathUtil.randomRange(6, 8), color);
			addMoveSteps(-value);
		} else {
			// damage is shared with the assisting units that are still active
			Vector assits = new Vector();
			int[] assistIds = getSkillIds();
			for (int c = 0; c < assistIds.length; c++) {
				MapUnit assiter = (MapUnit) unitsById.get(String.valueOf(assistIds[c]));
				if (assiter != null && !assiter.isFinished()) {
					assits.addElement(assiter);
				}
			}
			if (!assits.isEmpty()) {
				// Integer division drops the remainder; 31 shared three ways still gives 10 each.
				int shareValue = value / (assits.size() + 1);
				value = shareValue;
				for (int c = 0; c < assits.size(); c++) {
					Creature assiter = (Creature) assits.elementAt(c);
					// A pool equal to the share goes to the else branch; a pool of 10 against a
					// share of 10 gives up 9.
					if (assiter.getMinLevel() > shareValue) {
						textdraw.addStyledNumber(shareValue,
								assiter.getX() + (assiter.getWidth3() >> 1),
								assiter.getY() + (assiter.getHeight3() >> 1),
								MathUtil.randomRange(0, 1),
								-MathUtil.randomRange(6, 8), color);
						assiter.addMoveSteps(-shareValue);
					} else {
						int distance = assiter.getMinLevel() - 1;
						textdraw.addStyledNumber(distance,
								assiter.getX() + (assiter.getWidth3() >> 1),
								assiter.getY() + (assiter.getHeight3() >> 1),
								MathUtil.randomRange(0, 1),
								-MathUtil.randomRange(6, 8), color);
						assiter.addMoveSteps(-distance);
						value = value + (shareValue - distance);
					}
				}
			}
			textdraw
					.addStyledNumber(value, getX() + (getWidth3() >> 1), getY()
							+ (getHeight3() >> 1), MathUtil.randomRange(0, 1),
							-MathUtil.randomRange(6, 8), color);
			addMoveSteps(-value);
		}
	}
	
	@Override
	public int getWidth() {
		return posX + (width >> 1);
	}
	
	@Override
	public int getHeight() {
		// Returns the world-space vertical centre, not a height.
		return posY + (height >> 1);
	}
	
	@Override
	public void setMenu(PlayerStatusBar menu) {
		if (menu == null && this.menu != null) {
			this.menu.dispose();
		}
		this.menu = menu;
	}
	
	@Override
	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}
	
	@Override
	public boolean hitTest(int fieldX, int fieldY, int baseX, int baseY, float scaleX, float scaleY) {
		if (fieldX >= (getTileX() - 5) * scaleX + baseX 
				&& fieldX <= (getTileX() + getWidth3() + 10) * scaleX + baseX 
				&& fieldY >= getTileY() * scaleY + baseY
				&& fieldY <= (getTileY() + getHeight3()) * scaleY + baseY) {
			return true;
		}
		return false;
	}
	
	@Override
	public void markOffline() {
		name = name + "(离线)";
	}
	
	@Override
	public void playAnimation(int actionId) {
		if (!inactive) {
			this.actionId = actionId;
			// An overlay in group 23 is removed when an attack or hurt action starts.
			if (animMode > 0 && animation.getGroup() == 23 && (actionId == getAttackAnim() || actionId == getHurtAnim())) {
				setAnimMode((byte) 0);
			}
			// The action must have been loaded through loadSprite first; otherwise actionSprite becomes
			// null and the next line fails.
			actionSprite = ((SpriteAnim) spriteCache.get(String.valueOf(actionId)));
			width = actionSprite.getWidth();
			height = actionSprite.getHeight();
			actionSprite.reset();
			actionSprite.setPosX(posX);
			actionSprite.setPosY(posY);
			if (actionId >= 28 && actionId <= 31) {
				animMode = 0;
				animation = null;
				inactive = true;
				stunTicks = -20;
			}
			if (useRenderer) {
				// The buffer's base size is taken only from the first action played; later actions
				// keep that size so the scaling stays consistent.
				if (baseWidth == 0 && baseHeight == 0) {
					baseWidth = (short) width;
					baseHeight = (short) height;
				}
				initRenderBuffer();
			}
		}
	}
	
	@Override
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}
	
	@Override
	public void setSkillIds(int[] skillIds) {
		this.skillIds = skillIds;
	}
	
	@Override
	public void setDisplayLevel(byte displayLevel) {
		this.displayLevel = displayLevel;
	}
	
	@Override
	public byte getRank() {
		return displayLevel;
	}
	
	@Override
	public void setPosX(int posX) {
		this.posX = posX;
	}
	
	@Override
	public void setPosY(int posY) {
		this.posY = posY;
	}
	
	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	@Override
	public int getAttack() {
		return moveRange;
	}
	
	@Override
	public void setMoveRange(int moveRange) {
		this.moveRange = moveRange;
	}
	
	@Override
	public void setMoveSteps(int moveSteps) {
		this.moveSteps = moveSteps;
	}
	
	@Override
	public void addMoveSteps(int change) {
		moveSteps += change;
		// Kept within [0, moveRange]; a negative change therefore never goes below 0.
		if (moveSteps < 0) {
			moveSteps = 0;
		}
		if (moveSteps > moveRange) {
			moveSteps = moveRange;
		}
	}
	
	@Override
	public int getEnergy() {
		return energy;
	}
	
	@Override
	public void setEnergy(int energy) {
		this.energy = energy;
	}
	
	@Override
	public int getDefense() {
		return maxEnergy;
	}
	
	@Override
	public void setMaxEnergy(int maxEnergy) {
		this.maxEnergy = maxEnergy;
	}
	
	@Override
	public void addEnergy(int change) {
		// Clamped to [0, maxEnergy] in the same way addMoveSteps clamps its pool.
		energy += change;
		if (energy < 0) {
			energy = 0;
		}
		if (energy > maxEnergy) {
			energy = maxEnergy;
		}
	}
	
	@Override
	public void setState(byte state) {
		this.state = state;
	}
	
	@Override
	public void setStatus(byte status) {
		this.status = status;
	}
	
	@Override
	public void setStunTicks(int stunTicks) {
		this.stunTicks = stunTicks;
	}
	
	@Override
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}
	
	@Override
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
	
	@Override
	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}
	
	@Override
	public void setLevel(int level) {
		this.level = (byte) level;
	}
	
	@Override
	public boolean isFinished() {
		// Units counted as finished are left out of damage sharing in drawWithCombatants.
		return inactive || status == 1;
	}
	
	@Override
	public int getX() {
		return posX;
	}
	
	@Override
	public int getY() {
		return posY;
	}
	
	@Override
	public void setAttackBonus(int attackBonus) {
		this.attackBonus = attackBonus;
	}
	
	@Override
	public void setDefenseBonus(int defenseBonus) {
		this.defenseBonus = defenseBonus;
	}
	
	@Override
	public byte getFacing() {
		// Returns animState, which also picks the frame set side through the anim getters.
		return animState;
	}
	
	@Override
	public void setColorFlag(int highlight) {
		this.colorFlag = highlight;
	}
	
	@Override
	public int getUnitClass() {
		return unitClass;
	}
	
	@Override
	public void setStageId(int stageId) {
		this.stageId = stageId;
	}
	
	@Override
	public void setRole(int role) {
		this.role = (byte) role;
	}
	
	@Override
	public int getSpriteX() {
		return homeX;
	}
	
	@Override
	public int getSpriteY() {
		return homeY;
	}
	
	@Override
	public int getWidth3() {
		return width;
	}
	
	@Override
	public int getHeight3() {
		return height;
	}
	
	@Override
	public void drawRotated(Graphics g, int cameraX, int cameraY) {
		tileX = posX - cameraX;
		tileY = posY - cameraY;
		int xRate = (imageWidth - baseWidth) / 2;
		int yRate = (imageHeight - baseHeight) / 2;
		actionSprite.setPosX(0 + xRate);
		actionSprite.setPosY(0 + yRate);
		matrix
				.setTranslate(
						tileX
								- ((imageWidth / 2 * scaleX) - imageWidth / 2 + xRate),
						tileY
								- ((imageHeight / 2 * scaleY)
										- imageHeight / 2 + yRate));
		matrix.preScale(scaleX, scaleY);
		int speed = posX + (actionSprite.getWidth() >> 1) + actionSprite.getFlagA() - cameraX;
		int baseY = posY + actionSprite.getFlagB() + actionSprite.getHeight() - 3 - cameraY;
		
		if (!inactive) {
			if ((frameSetA[0] & 0xff) < 7 || (frameSetA[0] & 0xff) > 14) {
				if ((frameSetA[0] & 0xff) >= 15 && (frameSetA[0] & 0xff) <= 18 ) {
					canvasImage.drawImageAligned(image, (actionSprite.getWidth() >> 1) + xRate + actionSprite.getFlagA(),
							actionSprite.getFlagB() + yRate + actionSprite.getHeight(), 3);
				} else if ((frameSetA[0] & 0xff) >= 27 && (frameSetA[0] & 0xff) <= 30 ) {
					if (actionId != 11) {
						if (actionSprite.isFinished()) {
							statusIcon.setFrame(1);
						} else {
							statusIcon.setFrame(0);
						}
						statusIcon.draw(canvasImage, (getWidth3() >> 1)
								+ xRate - 2, yRate + 38);
					}
				} else if ((frameSetA[0] & 0xff) >= 31 && (frameSetA[0] & 0xff) <= 34 ) {
					if (actionId != 11) {
						if (actionSprite.isFinished()) {
							statusIcon.setFrame(1);
						} else {
							statusIcon.setFrame(0);
						}
						statusIcon.draw(canvasImage, (getWidth3() >> 1)
								+ xRate - 3, yRate + 40);
					}
				} else if ((frameSetA[0] & 0xff) >= 35 && (frameSetA[0] & 0xff) <= 58 ) {
					canvasImage.drawImageAligned(image, (actionSprite.getWidth() >> 1) + xRate + actionSprite.getFlagA(),
							actionSprite.getFlagB() + yRate + actionSprite.getHeight(), 3);
				}				
			}
			// In this path drawEmpty runs only for tile ids 23–26, and it draws into the buffer.
			if (getTileId() >= 23 && getTileId() <= 26) {
				drawEmpty(canvasImage, posX - cameraX + 10, posY - cameraY + 8);
			}
		}

		// The renderer layers, health bar, label and overlay go straight to g before the buffer is
		// composited, so the scaled sprite lands on top of them.
		renderer.drawFirst(g, speed, baseY);
		if (role == 3) {
			pulseAlpha(1, 5);
			canvasImage.setAlpha(fadeAlpha);
			actionSprite.draw(canvasImage);
			canvasImage.setAlpha(255);
		} else {
			actionSprite.draw(canvasImage);
		}
		if (healthBar != null) {
			healthBar.draw(g, speed - (actionSprite.getWidth() >> 1), baseY - actionSprite.getHeight()
					- 25 - barOffset);
			if (barOffset > 0) {
				barOffset -= 2;
			}
		} else {
			barOffset = 15;
		}
		
		if (label != null) {
			label.setPosition(posX - cameraX + 20, posY - cameraY - 30);
			label.draw(g);
		}
		if (animMode > 0) {
			animation.draw(g, cameraX, cameraY);
		}
		renderer.drawFront(g, speed, baseY);
		updateEffects();
		
		g.drawImageMatrix(renderImage, matrix);
		// Clearing the buffer after compositing stops this frame from showing through the next
		// one; the sprite is then moved back to screen coordinates for code that reads its
		// position.
		canvasImage.clear();
		actionSprite.setPosX(tileX);
		actionSprite.setPosY(tileY);
		matrix
				.setTranslate(
						-(tileX - (0 + xRate + ((imageWidth / 2 * scaleX) - imageWidth / 2))),
						-(tileY - (0 + yRate + ((imageHeight / 2 * scaleY) - imageHeight / 2))));
		// Overhead text is placed at the top of the scaled image, which is tileY moved up by the
		// growth above the centre.
		drawOverheadInfo(g, posX + (actionSprite.getWidth() >> 1) - cameraX,
				(int) (tileY - ((imageHeight / 2 * scaleY) - imageHeight / 2)));
	}
	
}
