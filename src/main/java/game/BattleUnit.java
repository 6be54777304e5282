/*
 * Holds one combatant on the battle field: its position, energy and move-step counters, a
 * per-animation sprite cache, and everything painted around it such as badges, name, level, health
 * bar and attached effects. The constructor builds two frame sets from the part ids. playAnimation
 * then looks up, or loads through loadSprite, the sprite for each animation id. advance steps the
 * sprite, the effect manager, the boss effect and any attached animation. draw paints either
 * straight to the screen (drawFull) or into an 80x80 offscreen buffer scaled by a matrix
 * (drawRotated); the buffer comes from initRenderBuffer, which playAnimation calls when
 * useRenderer is set. Damage enters through drawWithCombatants, which can spread it over linked
 * units found in the shared unitsById table.
 */
package game;

import android.graphics.Matrix;
import game.effect.ReincarnationLight;
import game.effect.ReincarnationRing;
import app.data.RoleData;
import app.effect2.EffectManager;
import app.effect.anim.SpecialEffectOne;
import app.effect.anim.SpecialEffectTwo;
import app.data2.BossData;
import app.data2.ClassPalette;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import game.battle2.Creature;
import game.effect2.Effect;
import game.effects.StarMeter;
import sprite2.Gesture;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import sprite.AnimatedSprite;
import af.logs.SelectArrow;
import java.util.Hashtable;
import java.util.Vector;

public class BattleUnit implements RoleData, Creature, Tickable, Sprite
{
  public AnimatedSprite sprite;
  protected int width = 16;
  protected int height = 39;
  protected String name = "";
  protected String title;
  protected int posX;
  protected int posY;
  /**
   * Value 1 lets canPassOver turn on damage sharing. Value 2 makes the unit a follower:
   * isFollower, refreshTitle and the name layout all check for it.
   */
  protected byte state = 0;
  protected Image image;
  protected int alpha = 255;
  protected byte pulseTick;
  protected byte role;
  protected boolean pulseUp;
  public Gesture label;
  protected boolean busy;
  protected int tileX;
  protected int tileY;
  protected int homeX;
  protected int homeY;
  protected byte facing;
  protected byte animMode;
  protected Effect animation;
  protected int offsetX;
  protected int offsetY;
  protected boolean inactive;
  protected byte colorIndex;
  protected byte paletteMode;
  protected byte terrain;
  protected byte status;
  protected int energy;
  protected int maxEnergy;
  protected int moveRange;
  protected Vector buffs;
  protected SelectArrow healthBar;
  /**
   * Alpha used to paint the sprite when role is 3; the alpha is restored to 255 right after.
   */
  protected int fadeAlpha = 100;
  protected byte priority;
  protected int stunTicks;
  protected int unitId;
  protected boolean blinkUp;
  protected byte tickCounter;
  protected int blinkAlpha;
  protected int blinkColor;
  protected byte blinkCount;
  protected int stageId;
  protected int colorFlag;
  protected BossEffect effect;
  protected boolean interactive;
  public EffectManager renderer;
  /**
   * Shared table of units keyed by String.valueOf(id); drawWithCombatants and refreshTitle resolve
   * skillIds through it.
   */
  protected Hashtable unitsById;
  protected int moveSteps;
  protected boolean visible;
  protected short[] buffTypes;
  protected byte displayLevel;
  private int targetLevel;
  private String roleName = "";
  private ReincarnationRing auraBadge;
  private ReincarnationLight glowBadge;
  protected byte level;
  private SpecialEffectOne shadowEffect;
  private SpecialEffectTwo glowEffect;
  protected int[] skillIds;
  protected int unitClass;
  protected int attackBonus;
  protected int defenseBonus;
  private byte faction;
  protected byte animState;
  protected PlayerStatusBar menu;
  protected boolean shadowOn;
  private StarMeter floatText;
  protected Matrix matrix;
  protected Graphics canvasImage;
  protected Image renderImage;
  protected float scaleX;
  protected float scaleY;
  protected int imageWidth;
  protected int imageHeight;
  protected int nameColor;
  /**
   * Colours stepped through by nextPaletteColor, only for the unit named "Master".
   */
  int[] palette = new int[] { 16711680, 16744448, 16776960, 65280, 65535, 255, 8388863 };
  int paletteIndex;
  byte paletteTick;
  protected boolean useRenderer;
  protected short baseWidth;
  protected short baseHeight;
  protected int[] frameSetA;
  protected int[] frameSetB;
  /**
   * Sprites keyed by String.valueOf(animation id). Filled lazily by loadSprite and replaced as a
   * whole by loadSpriteFrames.
   */
  protected Hashtable spriteCache;
  /**
   * Extra lift of the health bar. While a bar is shown it drops by 2 each frame, from 15 down to
   * -1 (15, 13, ..., 1, -1), so the bar slides down into place. It is set back to 15 whenever no
   * bar exists.
   */
  protected byte barOffset;

  /**
   * parts must hold at least six entries, because loadSpriteFrames reads parts[0] to parts[5]. No
   * sprite is loaded yet, so sprite stays null until playAnimation runs.
   */
  public BattleUnit(int[] parts, int unitClass, byte facing, int x, int y, byte terrain, Image image, String name, String title, Hashtable unitsById, short[] buffTypes, byte priority)
  {
    loadSpriteFrames(parts);
    this.unitClass = unitClass;
    colorIndex = (byte)(parts[3] & 0xFF);
    this.facing = facing;

    // (x, y) is the foot point, and the default 16x39 box is used because no sprite has set width
    // or height yet. Example: x=100, y=200 gives posX=homeX=92 and posY=homeY=161.
    posX = (this.homeX = (x - (this.width >> 1)));

    posY = (this.homeY = (y - this.height));
    this.terrain = terrain;
    this.image = image;
    this.name = name;
    this.title = title;
    this.unitsById = unitsById;
    this.buffTypes = buffTypes;
    renderer = new EffectManager(this);
    this.priority = priority;
  }

  /**
   * Facing 1 to 10 places the meter left of the sprite and 11 to 20 to its right. Any other facing
   * draws nothing.
   */
  private void drawFloatText(Graphics g, int x, int y)
  {
    if (floatText != null)
    {
      if ((facing > 0) && (facing <= 10))
      {
        floatText.place(x - (sprite.getWidth() >> 1) - 13, y, 20);
        floatText.draw(g);
      }
      else if ((facing > 10) && (facing <= 20))
      {
        floatText.place((sprite.getWidth() >> 1) + x + 4, y + 1, 20);
        floatText.draw(g);
      }
    }
  }

  @Override
  public int getHeroTile()
  {
    // animState picks between the two frame sets. In loadSprite, ids 9, 25 and 21 load from
    // frameSetA, and 14, 26 and 22 load from frameSetB.
    return animState == 0 ? 9 : 14;
  }

  @Override
  public int getAttackAnim()
  {
    return animState == 0 ? 25 : 26;
  }

  @Override
  public int getHurtAnim()
  {
    return animState == 0 ? 21 : 22;
  }

  public boolean hasAura()
  {
    return (getMaxLevel() > 0) || (Fonts.getRankLevel(stageId) > 0);
  }

  public int getAuraLevel()
  {
    // priority (returned by getMaxLevel) wins over the stage rank. Example: priority 0 and rank 3
    // gives 3; priority 2 and rank 3 gives 2.
    return getMaxLevel() > 0 ? getMaxLevel() : Fonts.getRankLevel(stageId) > 0 ? Fonts.getRankLevel(stageId) : 0;
  }

  /**
   * For the unit named "Master" the colour advances on every fourth call. paletteTick counts 0 to
   * 3, and the call that finds it at 3 resets it and moves the index, wrapping after the seventh
   * colour. Every other unit gets a colour by level from ClassPalette.
   */
  public int nextPaletteColor()
  {
    int i;
    if (name.equals("Master"))
    {
      if (paletteTick < 3)
      {
        paletteTick = ((byte)(paletteTick + 1));
      }
      else
      {
        paletteTick = 0;
        if (paletteIndex < this.palette.length - 1)
        {
          paletteIndex += 1;
        }
        else
        {
          paletteIndex = 0;
        }
      }
      i = this.palette[paletteIndex];
    }
    else
    {
      i = ClassPalette.getColorById(level);
    }
    return i;
  }

  @Override
  public int getWidth()
  {
    return posX + (this.width >> 1);
  }

  @Override
  public byte getAnimMode()
  {
    return this.animMode;
  }

  @Override
  public void setAnimMode(byte mode)
  {
    // Mode 1 advances the animation with no end, mode 2 clears it when it finishes, and mode 3
    // keeps it pinned to the unit (see advance). Mode 3 expects an animation to be set already.
    animMode = mode;
    if (mode == 0)
    {
      animation = null;
    }
    if (mode == 3)
    {
      animation.setX(posX + offsetX + sprite.getOffsetX());
      animation.setY(posY + offsetY + sprite.getOffsetY());
    }
  }

  @Override
  public void setAnimation(Effect anim) {
    this.animation = anim;
  }

  @Override
  public void setAnimationWithMode(Effect anim, byte mode)
  {
    animation = anim;
    animMode = mode;
    if (mode == 3)
    {
      anim.setX(posX + offsetX + sprite.getOffsetX());
      anim.setY(posY + offsetY + sprite.getOffsetY());
    }
  }

  public Effect getAnimation()
  {
    return animation;
  }

  public boolean isVisible()
  {
    return visible;
  }

  @Override
  public void setVisible(boolean value)
  {
    visible = value;
  }

  public void setInteractive(boolean value)
  {
    interactive = value;
  }

  public boolean isInteractive()
  {
    return interactive;
  }

  public void setDisplayLevel(byte value)
  {
    displayLevel = value;
  }

  public int getMp()
  {
    return unitId;
  }

  @Override
  public int getId()
  {
    return unitId;
  }

  public void setUnitId(int id)
  {
    unitId = id;
  }

  public void setLevel(int value) {
    // Sets level and displayLevel together, truncated to a byte.
    level = displayLevel = ((byte)value);
  }

  public int getLevel() {
    return level;
  }

  public void setSkillIds(int[] ids) {
    skillIds = ids;
  }

  public int[] getSkillIds() {
    return skillIds;
  }

  @Override
  public String getCharacterName()
  {
    return name;
  }

  public String getTitle()
  {
    return title;
  }

  @Override
  public int getSpriteX()
  {
    return homeX;
  }

  @Override
  public int getSpriteY()
  {
    return homeY;
  }

  @Override
  public void setSpriteX(int spriteX)
  {
    homeX = spriteX;
  }

  @Override
  public void setSpriteY(int spriteY)
  {
    homeY = spriteY;
  }

  @Override
  public int getSpriteWidth()
  {
    return sprite.getKind();
  }

  @Override
  public byte getFacing()
  {
    return animState;
  }

  @Override
  public void setPosX(int x)
  {
    posX = x;
  }

  @Override
  public int getX()
  {
    return posX;
  }

  @Override
  public int getY()
  {
    return posY;
  }

  @Override
  public void setPosY(int y)
  {
    posY = y;
  }

  @Override
  public int getZOrder()
  {
    // Sort key from the bottom edge plus stunTicks. Example: posY 161 and height 39 give 200.
    // After an animation in the 28 to 31 range sets stunTicks to -20, the key becomes 180, so the
    // unit sorts as if it stood higher.
    return posY + this.height + stunTicks;
  }

  public int getTileX()
  {
    return this.tileX;
  }

  public int getTileY()
  {
    return this.tileY;
  }

  @Override
  public int getWidth3()
  {
    return this.width;
  }

  @Override
  public int getHeight3()
  {
    return this.height;
  }

  @Override
  public byte getRank()
  {
    return displayLevel;
  }

  /**
   * Uses tileX, the screen position stored by the last draw, rather than the world position.
   */
  public int getCenterX()
  {
    return this.tileX + (this.width >> 1);
  }

  @Override
  public int getEnergy()
  {
    return energy;
  }

  @Override
  public byte getSpriteOffsetX()
  {
    return sprite.getOffsetX();
  }

  @Override
  public byte getSpriteOffsetY()
  {
    return sprite.getOffsetY();
  }

  @Override
  public byte getState()
  {
    return terrain;
  }

  @Override
  public byte getColorIndex()
  {
    return colorIndex;
  }

  public void setState(byte value)
  {
    state = value;
  }

  @Override
  public boolean isFollower()
  {
    return state == 2;
  }

  @Override
  public byte getElement()
  {
    return faction;
  }

  public void setFaction(byte value)
  {
    faction = value;
  }

  public int getAttackBonus()
  {
    return attackBonus;
  }

  public int getDefenseBonus()
  {
    return defenseBonus;
  }

  @Override
  public int getHp()
  {
    return sprite.getHairId();
  }

  @Override
  public int getMaxLevel()
  {
    return priority;
  }

  @Override
  public int getMinLevel()
  {
    return moveSteps;
  }

  public byte getFormationSlot()
  {
    return facing;
  }

  public byte getState2()
  {
    return state;
  }

  public byte getStatus()
  {
    return status;
  }

  @Override
  public void setStatus(byte value)
  {
    status = value;
  }

  public int getUnitClass()
  {
    return unitClass;
  }

  public void setColorFlag(int value)
  {
    colorFlag = value;
  }

  @Override
  public void reset()
  {
    animMode = 0;
    animation = null;
  }

  @Override
  public void setInactive(boolean value)
  {
    inactive = value;
  }

  public boolean isFinished()
  {
    return (this.inactive) || (status == 1);
  }

  @Override
  public int getAttack()
  {
    return this.moveRange;
  }

  @Override
  public int getDefense()
  {
    return this.maxEnergy;
  }

  /**
   * getDefense() and getSpeed() carry a unit's points pair (RoomUser: current action points and
   * speed). Here getDefense() is the maximum energy, so getSpeed() is the current energy, the
   * value the battle callers read as the unit's speed.
   */
  @Override
  public int getSpeed()
  {
    return this.energy;
  }

  /**
   * A unit is a boss on a boss stage, the stages that run the boss effect.
   */
  @Override
  public boolean isBoss()
  {
    return Fonts.isSpecialZone(stageId);
  }

  public void setEnergy(int value)
  {
    energy = value;
  }

  public void setMoveRange(int value)
  {
    moveRange = value;
  }

  public void setMaxEnergy(int value)
  {
    maxEnergy = value;
  }

  @Override
  public void setMoveSteps(int value)
  {
    moveSteps = value;
  }

  @Override
  public void setStunTicks(int value)
  {
    stunTicks = value;
  }

  public PlayerStatusBar getMenu()
  {
    return menu;
  }

  @Override
  public int getHeight()
  {
    return posY + (this.height >> 1);
  }

  @Override
  public void addEnergy(int amount)
  {
    // Clamps to 0..maxEnergy. Example: energy 8, max 10, add 5 gives 10; add -20 gives 0.
    energy += amount;
    if (energy < 0)
    {
      energy = 0;
    }
    if (energy > maxEnergy)
    {
      energy = maxEnergy;
    }
  }

  @Override
  public void addMoveSteps(int amount)
  {
    // Clamps to 0..moveRange. Damage lowers moveSteps through this method, and getMinLevel reads
    // it back.
    moveSteps += amount;
    if (moveSteps < 0)
    {
      moveSteps = 0;
    }
    if (moveSteps > moveRange)
    {
      moveSteps = moveRange;
    }
  }

  @Override
  public Vector getSkills()
  {
    // Creates the list on first use, so callers never receive null.
    if (buffs == null)
    {
      buffs = new Vector();
    }
    return buffs;
  }

  public void setBuffs(Vector list)
  {
    buffs = list;
  }

  @Override
  public int getTileId()
  {
    return 0;
  }

  public void setStageId(int id)
  {
    stageId = id;
  }

  @Override
  public void draw(Graphics g, int camX, int camY)
  {
    // useRenderer chooses the offscreen, scaled path. That path needs the buffer that
    // playAnimation creates.
    if (useRenderer)
    {
      drawRotated(g, camX, camY);
    }
    else
    {
      drawFull(g, camX, camY);
    }
  }

  public void drawFull(Graphics g, int camX, int camY)
  {
    // The sprite is positioned in screen space. tileX and tileY keep that position for hitTest and
    // getCenterX between frames.
    sprite.setOffsetX(posX - camX);
    sprite.setOffsetY(posY - camY);
    tileX = (posX - camX);
    tileY = (posY - camY);
    // Foot anchor: the sprite's horizontal centre, three pixels above its bottom edge. The ground
    // image, badges and front and back effects are placed from it.
    int footX = posX + (sprite.getWidth() >> 1) + sprite.getOffsetX() - camX;
    int footY = posY + sprite.getOffsetY() + sprite.getHeight() - 3 - camY;
    if (!inactive)
    {
      g.drawImageAligned(image, footX, footY, 3);
    }

    // The badge is built on the first draw that finds an aura level, shrunk to 0.65, and reused on
    // later frames.
    if ((this.auraBadge == null) && (hasAura()))
    {
      int auraLevel = getAuraLevel();
      if (auraLevel > 0)
      {
        auraBadge = new ReincarnationRing(auraLevel);
        Matrix scale = new Matrix();
        scale.setScale(0.65F, 0.65F);
        auraBadge.transform(scale);
      }
    }
    if (auraBadge != null)
    {
      auraBadge.place(footX + 12, footY + 4, 3);
      auraBadge.draw(g);
    }

    // Back effects are drawn before the sprite so they appear beneath it. Front effects come after
    // it.
    renderer.drawFirst(g, footX, footY);

    // The alpha is restored after the faded sprite so later drawing this frame is not faded.
    if (role == 3)
    {
      g.setAlpha(fadeAlpha);
      sprite.draw(g);
      g.setAlpha(255);
    }
    else
    {
      sprite.draw(g);
    }

    if (healthBar != null)
    {
      healthBar.draw(g, footX - (sprite.getWidth() >> 1), footY - sprite.getHeight() - 25 - this.barOffset);
      if (barOffset > 0)
      {
        barOffset = ((byte)(barOffset - 2));
      }
    }
    else
    {
      barOffset = 15;
    }

    drawOverheadInfo(g, posX + (sprite.getWidth() >> 1) - camX, posY - camY - 4);

    if (label != null)
    {
      label.setPosition(posX - camX + 12, posY - camY - 30);
      label.draw(g);
    }

    // The attached animation takes the camera offsets, so it is placed in world coordinates.
    if (animMode > 0)
    {
      animation.draw(g, camX, camY);
    }

    if ((this.glowBadge == null) && (hasAura()))
    {
      int auraLevel = getAuraLevel();
      if (auraLevel > 0)
      {
        glowBadge = new ReincarnationLight(auraLevel);
        Matrix scale = new Matrix();
        scale.setScale(0.65F, 0.65F);
        glowBadge.transform(scale);
      }
    }
    if (glowBadge != null)
    {
      glowBadge.place(footX + 20, footY + 52, 33);
      glowBadge.draw(g);
    }
    renderer.drawFront(g, footX, footY);
    // Runs every frame so boss effects attach or detach as soon as inactive changes.
    updateEffects();
    drawFloatText(g, footX, footY);
  }

  /**
   * The sprite, ground image and boss effect are painted into the 80x80 buffer and then drawn
   * through the matrix at 1.5 scale. The bar, label and overhead text go straight to the screen
   * unscaled.
   */
  public void drawRotated(Graphics g, int camX, int camY)
  {
    tileX = (posX - camX);
    tileY = (posY - camY);

    // Centres the base sprite inside the buffer. Example: baseWidth 40 in an 80-wide buffer gives
    // padX 20.
    int padX = (this.imageWidth - this.baseWidth) / 2;

    int padY = ((this.imageHeight + 0) - this.baseHeight) / 2;
    sprite.setOffsetX(padX);
    sprite.setOffsetY(padY);

    // Subtracts the growth the 1.5 scale adds to half the buffer (40 * 1.5 - 40 = 20), plus the
    // padding. This shifts the enlarged image left and up, so it does not grow only to the right
    // and down.
    matrix.setTranslate(tileX - (this.imageWidth / 2 * this.scaleX - this.imageWidth / 2 + padX), tileY - (((this.imageHeight + 0) / 2 + 0) * this.scaleY - (this.imageHeight + 0) / 2 + padY));

    // preScale applies the scale before the translation, so the scale works in buffer pixels.
    matrix.preScale(this.scaleX, this.scaleY);

    int footX = posX + (sprite.getWidth() >> 1) + sprite.getOffsetX() - camX;
    int footY = posY + sprite.getOffsetY() + sprite.getHeight() - 3 - camY;
    if (!inactive)
    {
      // Drawn in buffer coordinates, relative to the padded sprite, not to the camera.
      canvasImage.drawImageAligned(image, (sprite.getWidth() >> 1) + padX + sprite.getOffsetX(), sprite.getOffsetY() + padY + sprite.getHeight(), 3);
    }

    // Back and front effects still use screen coordinates and the screen graphics.
    renderer.drawFirst(g, footX, footY);

    if (role == 3)
    {
      canvasImage.setAlpha(fadeAlpha);
      sprite.draw(canvasImage);
      canvasImage.setAlpha(255);
    }
    else
    {
      sprite.draw(canvasImage);
    }

    if (healthBar != null)
    {
      healthBar.draw(g, footX - (sprite.getWidth() >> 1), footY - sprite.getHeight() - 25 - this.barOffset);
      if (barOffset > 0)
      {
        barOffset = ((byte)(barOffset - 2));
      }
    }
    else
    {
      barOffset = 15;
    }

    if (label != null)
    {
      label.setPosition(posX - camX + 20, posY - camY - 30);
      label.draw(g);
    }

    renderer.drawFront(g, footX, footY);
    // The boss effect goes into the buffer below the base sprite's feet, so it is scaled together
    // with the sprite.
    drawEffect(canvasImage, (this.baseWidth >> 1) + padX, this.baseHeight + padY + 8);
    g.drawImageMatrix(renderImage, matrix);
    // Clearing the buffer after the blit makes the next frame start empty.
    canvasImage.clear();
    // Puts the sprite back at its screen position once the buffered pass is done.
    sprite.setOffsetX(tileX);
    sprite.setOffsetY(tileY);
    matrix.setTranslate(-(tileX - (padX + (this.imageWidth / 2 * this.scaleX - this.imageWidth / 2))), -(tileY - (padY + ((this.imageHeight / 2 + 0) * this.scaleY - (this.imageHeight / 2 + 0)))));

    if (animMode > 0)
    {
      animation.draw(g, camX, camY);
    }

    // Lifts the overhead text 11 pixels, compared with 4 in drawFull, to clear the enlarged
    // sprite.
    int lift = -4;
    lift -= 7;
    drawOverheadInfo(g, posX + (sprite.getWidth() >> 1) - camX, posY - camY + lift);
    drawFloatText(g, footX, footY);
  }

  /**
   * Changes alpha on every third call. It falls by step while above 100, then rises while below
   * 255. Example with step 35 from 255: 220, 185, 150, 115, 80, then back up 115, ..., 255.
   */
  public void pulseAlpha(int step, int period)
  {
    if (pulseTick < 2)
    {
      pulseTick = ((byte)(pulseTick + 1));
    }
    else
    {
      pulseTick = 0;
      if (pulseUp)
      {
        if (alpha > 100)
          alpha -= step;
        else
          pulseUp = false;
      }
      else
      {
        if (alpha < 255)
          alpha += step;
        else
          pulseUp = true;
      }
    }
  }

  // When sharing applies, the damage is split evenly between this unit and its living linked units.
  @Override
  public void drawWithCombatants(DamageTextManager damageText, int damage, int style)
  {
    // Without sharing, the full damage is shown at this unit's centre and taken from its move
    // steps.
    if (!canPassOver(damage))
    {
      damageText.addStyledNumber(damage, getX() + (getWidth3() >> 1), getY() + (getHeight3() >> 1), MathUtil.randomRange(0, 1), -MathUtil.randomRange(6, 8), style);

      addMoveSteps(-damage);
    }
    else
    {
      // Linked units are the ids in skillIds that resolve in unitsById and are not finished.
      Vector linked = new Vector();
      int[] ids = getSkillIds();
      for (int i = 0; i < ids.length; i++)
      {
        BattleUnit unit = (BattleUnit)unitsById.get(String.valueOf(ids[i]));
        if ((unit != null) && (!unit.isFinished()))
          linked.addElement(unit);
      }
      if (!linked.isEmpty())
      {
        // Integer division drops the remainder. Example: 100 damage with two linked units gives a
        // share of 33 each, and this unit starts with 33.
        int share = damage / (linked.size() + 1);
        damage = share;
        for (int i = 0; i < linked.size(); i++)
        {
          Creature creature = (Creature)linked.elementAt(i);
          if (creature.getMinLevel() > share)
          {
            damageText.addStyledNumber(share, creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1), MathUtil.randomRange(0, 1), -MathUtil.randomRange(6, 8), style);

            creature.addMoveSteps(-share);
          }
          else
          {
            // A linked unit that cannot take the full share is left at 1. Example: share 33,
            // linked unit at 20: it takes 19, and the other 14 go back onto this unit.
            int dealt = creature.getMinLevel() - 1;
            damageText.addStyledNumber(dealt, creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1), MathUtil.randomRange(0, 1), -MathUtil.randomRange(6, 8), style);

            creature.addMoveSteps(-dealt);
            damage += share - dealt;
          }
        }
      }
      // Shows and takes the accumulated share. If no linked unit qualified, this is the full
      // damage.
      damageText.addStyledNumber(damage, getX() + (getWidth3() >> 1), getY() + (getHeight3() >> 1), MathUtil.randomRange(0, 1), -MathUtil.randomRange(6, 8), style);

      addMoveSteps(-damage);
    }
  }

  public void setMenu(PlayerStatusBar newMenu)
  {
    // The old menu is disposed only when the menu is cleared with null. Replacing it with another
    // menu does not dispose it.
    if ((newMenu == null) && (menu != null))
    {
      menu.dispose();
    }
    menu = newMenu;
  }

  @Override
  public void playAnimation(int anim)
  {
    // Ignored once the unit is inactive, until setInactive(false) is called.
    if (!inactive)
    {
      // A group-23 animation that is playing is cancelled when an attack or hurt animation starts.
      if ((animMode > 0) && (animation.getGroup() == 23) && (
        (anim == getAttackAnim()) || (anim == getHurtAnim())))
      {
        setAnimMode((byte)0);
      }

      // The cache is tried first. loadSprite only adds ids it knows, so an unknown id leaves
      // sprite null and the sizing below is skipped.
      sprite = ((AnimatedSprite)spriteCache.get(String.valueOf(anim)));
      if (sprite == null)
      {
        loadSprite(anim);
        sprite = ((AnimatedSprite)spriteCache.get(String.valueOf(anim)));
      }
      if (sprite != null)
      {
        // width and height follow the current sprite, which changes getZOrder, hitTest and the
        // name placement.
        width = sprite.getWidth();
        height = sprite.getHeight();
        sprite.reset();
        sprite.setOffsetX(posX);
        sprite.setOffsetY(posY);

        // Ids 28 to 31, the range getIdleAnim picks from, make the unit inactive. They drop its
        // animation and lower its sort key by 20, and the inactive guard then blocks later
        // playAnimation calls.
        if ((anim >= 28) && (anim <= 31))
        {
          animMode = 0;
          animation = null;
          inactive = true;
          stunTicks = -20;
        }
        if (useRenderer)
        {
          // The base size is taken from the first sprite only, so the buffer padding stays the
          // same when later sprites differ in size.
          if ((baseWidth == 0) && (baseHeight == 0))
          {
            baseWidth = ((short)width);
            baseHeight = ((short)height);
          }
          initRenderBuffer();
        }
      }
    }
  }

  @Override
  public int getDeadAnim()
  {
    return 27;
  }

  @Override
  public int getIdleAnim()
  {
    return MathUtil.randomRange(28, 31);
  }

  @Override
  public int getCastAnim()
  {
    return this.animState == 0 ? 13 : 18;
  }

  @Override
  public void advance()
  {
    // Order per step: sprite frame, effect manager, boss effect (boss stages only), attached
    // animation, then health bar.
    this.sprite.advance();
    renderer.update();

    if ((effect != null) && (Fonts.isSpecialZone(stageId)))
    {
      effect.update();
    }
    if (animMode > 0)
    {
      switch (animMode)
      {
      case 1:
        this.animation.advance();
        break;
      case 2:
        this.animation.advance();
        if (this.animation.isFinished())
        {
          this.animMode = 0;
          this.animation = null;
        }
        break;
      case 3:
        this.animation.advance();
        this.animation.setX(this.posX + this.offsetX + this.sprite.getOffsetX());
        this.animation.setY(this.posY + this.offsetY + this.sprite.getOffsetY());
        break;
      default:
        break;
      }

    }

    if (this.healthBar != null)
      this.healthBar.advance();
  }

  @Override
  public void setAnimState(byte value)
  {
    this.animState = value;
  }

  @Override
  public void loadSprite(int anim)
  {
    // Each listed id builds its sprite from frameSetA or frameSetB, depending on the group it
    // falls in. A sprite is built only once per id.
    switch (anim)
    {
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
      if (!this.spriteCache.containsKey(String.valueOf(anim)))
      {
        this.spriteCache.put(String.valueOf(anim), new AnimatedSprite(this.frameSetA, anim));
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
      if (!this.spriteCache.containsKey(String.valueOf(anim)))
      {
        this.spriteCache.put(String.valueOf(anim), new AnimatedSprite(this.frameSetB, anim));
      }
      break;
    default:
      break;
    }
  }

  public void setUseRenderer(boolean value)
  {
    useRenderer = value;
  }

  public void loadSpriteFrames(int[] parts)
  {
    // Replaces the cache, so sprites loaded for earlier parts are dropped.
    spriteCache = new Hashtable();
    int part0 = parts[0];
    int part1 = parts[1];
    int part2 = parts[2];
    int part3 = parts[3];
    int part4 = parts[4];
    int part5 = parts[5];

    // Each part id maps through two lookups. The first result goes into frameSetA and the second
    // into frameSetB, in slot order parts 0, 1, 2, 3, 4, 5.
    int hiA = Fonts.mapBodyId1(part0);
    int hiD = Fonts.mapBodyId2(part0);
    int midA = Fonts.mapClothId1(part1);
    int midD = Fonts.mapClothId2(part1);
    int loA = Fonts.mapHairId1(part2);
    int loD = Fonts.mapHairId2(part2);
    int tailA = Fonts.mapWeaponId1(part3);
    int tailD = Fonts.mapWeaponId2(part3);
    int bonusA = Fonts.mapHeadwearId1(part5);
    int bonusD = Fonts.mapHeadwearId2(part5);
    int sideA = Fonts.mapWingId1(part4);
    int sideD = Fonts.mapWingId2(part4);

    frameSetA = new int[6];
    frameSetA[0] = hiA;
    frameSetA[1] = midA;
    frameSetA[2] = loA;
    frameSetA[3] = tailA;
    frameSetA[4] = sideA;
    frameSetA[5] = bonusA;

    frameSetB = new int[6];
    frameSetB[0] = hiD;
    frameSetB[1] = midD;
    frameSetB[2] = loD;
    frameSetB[3] = tailD;
    frameSetB[4] = sideD;
    frameSetB[5] = bonusD;
  }

  public void refreshTitle()
  {
    // A follower takes the name and level of the unit whose id is first in skillIds. drawName
    // shows that name in brackets.
    if ((state == 2) && (skillIds != null))
    {
      BattleUnit owner = (BattleUnit)unitsById.get(String.valueOf(skillIds[0]));
      if (owner != null)
      {
        roleName = owner.getCharacterName();
        targetLevel = owner.getLevel();
      }
    }
  }

  public void markOffline()
  {
    // Appends the suffix on every call, so two calls append it twice.
    name += "(离线)";
  }

  // Checks whether a point lies on this unit for the given origin and scale.
  public boolean hitTest(int px, int py, int originX, int originY, float zoomX, float zoomY)
  {
    // The box reaches 5 pixels left of tileX and 10 past the right edge. It relies on tileX and
    // tileY from the last draw.
    return (px >= (getTileX() - 5) * zoomX + originX) && (px <= (getTileX() + getWidth3() + 10) * zoomX + originX)
        && (py >= getTileY() * zoomY + originY) && (py <= (getTileY() + getHeight3()) * zoomY + originY);
  }

  public void initEffect()
  {
    if (Fonts.isSpecialZone(stageId))
    {
      if (effect == null)
      {
        // The effect is created once and kept on later calls.
        effect = new BossEffect();
      }
      // On boss stages the blink starts from the stage title colour, with the second colour at -1.
      blinkAlpha = BossData.getInstance().getTitleColor(stageId);
      blinkColor = -1;
    }
  }

  /**
   * Moves both blink values by step on every third call. The direction flips after period moves;
   * with period 12 that means 12 moves one way, then 12 back.
   */
  public void updateBlink(int step, int period)
  {
    if (tickCounter < 2)
    {
      tickCounter = ((byte)(tickCounter + 1));
    }
    else
    {
      tickCounter = 0;
      if (blinkUp)
      {
        blinkAlpha += step;
        blinkColor += step;
      }
      else
      {
        blinkAlpha -= step;
        blinkColor -= step;
      }
      blinkCount = ((byte)(blinkCount + 1));

      if ((int)blinkCount == period)
      {
        blinkCount = 0;
        blinkUp = (!blinkUp);
      }
    }
  }

  protected void drawLabel(Graphics g, Font font, String text, int x, int y, int anchor)
  {
    // Draws nothing off boss stages. On boss stages it draws a one-pixel offset copy in
    // blinkColor, then the text in blinkAlpha, both with pulseAlpha's alpha in the top byte.
    if (Fonts.isSpecialZone(stageId))
    {
      pulseAlpha(35, 5);
      g.setColor(alpha << 24 | blinkColor & 0xFFFFFF);
      Interpolator.drawText(g, font, text, x + 1, y + 1, anchor);

      Interpolator.drawText(g, Fonts.fontSize20, "Lv:" + displayLevel, x + 1, y - font.getLineHeight() - 1, anchor);

      g.setColor(alpha << 24 | blinkAlpha & 0xFFFFFF);
      Interpolator.drawText(g, font, text, x, y, anchor);

      Interpolator.drawText(g, Fonts.fontSize20, "Lv:" + displayLevel, x, y - font.getLineHeight() - 2, anchor);

      g.setAlpha(255);
      g.setAlpha(255);
    }
  }

  @Override
  public void setOffsetX(int value)
  {
    offsetX = value;
  }

  @Override
  public void setOffsetY(int value)
  {
    offsetY = value;
  }

  @Override
  public void setAttackBonus(int value)
  {
    attackBonus = value;
  }

  @Override
  public void setDefenseBonus(int value)
  {
    defenseBonus = value;
  }

  public void setRole(int value)
  {
    role = (byte)value;
  }

  public void initOverlay(int kind)
  {
    if ((kind > 0) && (floatText == null))
      floatText = new StarMeter((byte)kind);
  }

  protected void initRenderBuffer()
  {
    // Runs its body once. Later calls keep the existing 80x80 buffer and its 1.5 scale.
    if (matrix == null)
    {
      scaleX = 1.5F;
      scaleY = 1.5F;
      imageWidth = 80;
      imageHeight = 80;
      matrix = new Matrix();
      renderImage = GameMain.createImage(imageWidth, imageHeight);
      canvasImage = renderImage.getGraphics();
    }
  }

  protected void drawEffect(Graphics g, int x, int y)
  {
    if ((Fonts.isSpecialZone(stageId)) && (!inactive) && (this.effect != null))
    {
      this.effect.paintAt(g, x, y);
    }
  }

  // Damage of 10 or more is shared with linked units when state is 1 and buff 1002 is present.
  protected boolean canPassOver(int damage)
  {
    if (state == 1)
    {
      // Duplicate entries in buffTypes make no difference, since the first match returns.
      for (int i = 0; i < buffTypes.length; i++)
      {
        if ((buffTypes[i] == 1002) && (damage >= 10))
          return true;
      }
      return false;
    }
    return false;
  }

  protected void updateEffects()
  {
    if (Fonts.isSpecialZone(stageId))
    {
      // Special-title stages use a bottom and a top special effect: each is added once while the
      // unit is active and removed when it becomes inactive. Other boss stages add the boss effect
      // on top, and shadowOn records whether it is attached so it is added or removed only once.
      if (BossData.getInstance().isSpecialTitle(stageId))
      {
        if (inactive)
        {
          if (shadowEffect != null)
          {
            renderer.removeBottom(shadowEffect);
            shadowEffect = null;
          }

          if (glowEffect != null)
          {
            renderer.removeTop(glowEffect);
            glowEffect = null;
          }
        }
        else
        {
          if (shadowEffect == null)
          {
            shadowEffect = new SpecialEffectOne();
            renderer.addBottom(shadowEffect);
          }

          if (glowEffect == null)
          {
            glowEffect = new SpecialEffectTwo();
            renderer.addTop(glowEffect);
          }
        }

      }
      else if (inactive)
      {
        if ((effect != null) && (shadowOn))
        {
          shadowOn = false;
          renderer.removeTop(effect);
        }
      }
      else if ((effect != null) && (!shadowOn))
      {
        shadowOn = true;
        renderer.addTop(effect);
      }
    }
  }

  protected void drawOverheadInfo(Graphics g, int x, int y)
  {
    // Followers keep the -12 lift so their name sits 12 pixels higher, leaving room for the
    // bracketed owner line drawn below it.
    int i = -12;
    if (!inactive)
    {
      if (menu != null)
      {
        // The status menu is placed below the name anchor before the name and level are drawn.
        menu.place(x + 8, y + 30 + 5, 33);
        menu.draw(g);
        if (state != 2)
          i = 0;
        drawName(g, x, i + y);
        drawLevel(g, x, i + y);
      }
      else
      {
        if (state != 2)
          i = 0;
        drawName(g, x, i + y);
        drawLevel(g, x, i + y);
      }
    }
    else if (isInteractive())
    {
      // An inactive unit shows only its name, and only when it is interactive.
      drawNameShadow(g, x, y + 2);
    }
  }

  protected void drawName(Graphics g, int x, int y)
  {
    if (!Fonts.isSpecialZone(stageId))
    {
      // Off boss stages the name is drawn twice: a grey copy one pixel right, then the coloured
      // text. The colour cycles when colorFlag is set or unitClass is 0, and otherwise uses
      // nameColor.
      g.setRgb(12632256);
      Interpolator.drawText(g, Fonts.fontSize20, name, x + 1, y - 2, 33);
      if (colorFlag != 0)
        g.setRgb(nextPaletteColor());
      else if (unitClass == 0)
        g.setRgb(nextPaletteColor());
      else
        g.setRgb(nameColor);
      Interpolator.drawText(g, Fonts.fontSize20, name, x, y - 3, 33);
    }
    else
    {
      // Boss stages show the stage title joined to the name, with blink and pulse colouring
      // through drawLabel.
      updateBlink(67108864, 12);
      String bossTitle = BossData.getInstance().getTitle(stageId);
      drawLabel(g, Fonts.fontSize20, bossTitle + " \u00b7 " + name, x, y, 33);
    }
    if (state == 2)
    {
      g.setRgb(16766720);
      Interpolator.drawText(g, Fonts.fontSize24, "< " + roleName + " >", x, y + 2, 17);
    }
  }

  protected void drawLevel(Graphics g, int x, int y)
  {
    // On boss stages the level is drawn by drawLabel instead, so nothing is drawn here.
    if (!Fonts.isSpecialZone(stageId))
    {
      g.setRgb(16777215);
      Interpolator.drawText(g, Fonts.fontSize20, "Lv:" + displayLevel, x + 1, y - 1 - Fonts.fontSize20.getLineHeight(), 33);

      g.setRgb(nameColor);
      Interpolator.drawText(g, Fonts.fontSize20, "Lv:" + displayLevel, x, y - 2 - Fonts.fontSize20.getLineHeight(), 33);
    }
  }

  protected void drawNameShadow(Graphics g, int x, int y)
  {
    g.setRgb(16777215);
    // Drawn lower than the normal name, by half the sprite height plus one line, as a white copy
    // behind dark text.
    Interpolator.drawText(g, Fonts.fontSize20, name, x + 1, y - 2 + (sprite.getHeight() >> 1) + Fonts.fontSize20.getLineHeight(), 33);

    g.setRgb(986895);
    Interpolator.drawText(g, Fonts.fontSize20, name, x, y - 3 + (sprite.getHeight() >> 1) + Fonts.fontSize20.getLineHeight(), 33);
  }
}
