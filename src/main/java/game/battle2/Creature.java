package game.battle2;

import game.DamageTextManager;
import game.effect2.Effect;
import javax.graphics.Graphics;

/**
 * Shared view of a battle unit, used both as the acting unit and as its target. Facing 0 and 1
 * choose separate layouts and pixel offsets in the painters below.
 */
public interface Creature {

    int getHeroTile();

    int getAttackTile();

    int getCounter();

    int getAltFrame();

    int getSavedValue();

    int getSlot();

    int getSlotCount();

    byte getState();

    byte getLevel();

    byte getPhase();

    byte getMode();

    int getTimer();

    void setMode(byte mode);

    void setFrame(int frame);

    void draw(Graphics g, int x, int y);

    void attach(Effect effect);

    void attach(Effect effect, byte type);

    void drawNumbers(DamageTextManager eft, int x, int y);

    void setActive(boolean active);

    int getTileId();

    void setState(byte state);

    void setTile(int tileId);

    void setHidden(boolean hidden);

    void setSpriteX(int spriteX);

    void setSpriteY(int spriteY);

    void setLayer(byte layer);

    void setDepth(int y);

    void setAlpha(int alpha);

    void setScale(int scale);

    void setCount(int soil);

    void setSlot(int idleBack);

    void setOffset(int offset);

    /**
     * Position used for placement. The get/setSprite pair is a separate drawn position that the
     * painters move and restore on their own.
     */
    int getX();

    void setX(int x);

    int getY();

    void setY(int y);

    byte getFacing();

    byte getDirection();

    int getSpriteX();

    int getSpriteY();

    /**
     * Half of these values is used below to find the unit's centre.
     */
    int getWidth3();

    int getHeight3();

    void reset();


}
