/*
 * Contract for a battle unit: position and size, facing, animation ids and playback, sprite
 * offsets, state and status bytes, energy, hit points, move steps and combat bonuses.
 */
package game.battle2;

import game.DamageTextManager;
import game.effect2.Effect;
import javax.graphics.Graphics;

public interface Creature {

    int getHeroTile();

    int getAttackAnim();

    int getHurtAnim();

    int getDeadAnim();

    int getCastAnim();

    int getIdleAnim();

    /**
     * Id of the animation now playing (the one playAnimation last set).
     */
    int getSpriteWidth();

    /**
     * CombatActor branches on 0 and 1 here to pick the extra-strike effect, and writes 0 back
     * through setState after a state-0 strike.
     */
    byte getState();

    byte getColorIndex();

    byte getSpriteOffsetX();

    byte getAnimMode();

    int getEnergy();

    void setAnimMode(byte mode);

    void loadSprite(int anim);

    void draw(Graphics g, int x, int y);

    void setAnimation(Effect effect);

    void setAnimationWithMode(Effect effect, byte mode);

    void drawWithCombatants(DamageTextManager eft, int damage, int style);

    void setInactive(boolean inactive);

    /**
     * HeroPiece masks this with 0xFF and compares the low byte against 27 to 58.
     */
    int getTileId();

    void setState(byte state);

    void playAnimation(int anim);

    void setVisible(boolean visible);

    void setSpriteX(int spriteX);

    void setSpriteY(int spriteY);

    void setAnimState(byte state);

    void setStunTicks(int ticks);

    void addEnergy(int amount);

    void addMoveSteps(int amount);

    void setMoveSteps(int steps);

    void setOffsetX(int offsetX);

    void setOffsetY(int offsetY);

    int getX();

    void setPosX(int x);

    int getY();

    void setPosY(int y);

    /**
     * The shown battle code branches on 0 and 1 and takes no facing-specific step for other
     * values.
     */
    byte getFacing();

    byte getSpriteOffsetY();

    int getSpriteX();

    int getSpriteY();

    int getWidth3();

    int getHeight3();

    void reset();

    /**
     * Remaining hit points: the pool that addMoveSteps lowers with a negative amount.
     */
    int getMinLevel();

    byte getStatus();

    int getUnitClass();

    int getId();

    /**
     * Status 1 marks the unit finished.
     */
    void setStatus(byte status);

    boolean isFollower();

    void setAttackBonus(int bonus);

    void setDefenseBonus(int bonus);


}
