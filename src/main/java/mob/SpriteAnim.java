/*
 * Holds one monster's position and delegates drawing, updating, sizing, resetting and completion
 * to a MobAction chosen once at construction. The lazily created static image cache must exist
 * before that choice is made, because the action constructors load their sheets through
 * SpriteAnim.imageCache. mobInfo[0] picks the action class; mobId is passed to it as its mobType.
 */
package mob;

import javax.graphics.Graphics;
import game.monster.ChargeAction;
import game.monster.DoubleStrikeAction;
import game.monster.MobAction;
import game.monster.MonsterAnimation;
import game.monster.MonsterEffectAnimation;
import game.monster.MonsterEyeAnimation;
import game.monster.MonsterSprite;
import game.monster.StanceAction;
import game.monster.WeibaSprite;

public class SpriteAnim {

    /**
     * Shared by all instances and every action class. It is created by the first constructor call
     * and never replaced here.
     */
    public static ImageCache imageCache;
    private int posX;
    private int posY;
    public MobAction action;
    private int[] mobInfo;
    private int mobId;

    public SpriteAnim(int[] mobInfo, int mobId) {
        this.mobInfo = mobInfo;
        this.mobId = mobId;

        // Must run before createAction, whose action constructors call loadImage on this field.
        if (imageCache == null) {
            imageCache = new ImageCache();
        }

        action = createAction();
    }

    public MobAction createAction() {
        MobAction act = null;
        // Only the low byte counts. For example, 272 becomes 16 and builds a ChargeAction.
        int type = getMobType() & 0xFF;

        switch (type) {
            case 7:
            case 8:
            case 9:
            case 10:
                act = new StanceAction(mobId, mobInfo);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                act = new MonsterEyeAnimation(mobId, mobInfo);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                act = new ChargeAction(mobId, mobInfo);
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                act = new MonsterAnimation(mobId, mobInfo);
                break;
            case 23:
            case 24:
            case 25:
            case 26:
                act = new MonsterEffectAnimation(mobId, mobInfo);
                break;
            case 27:
            case 28:
            case 29:
            case 30:
                act = new WeibaSprite(mobId, mobInfo);
                break;
            case 31:
            case 32:
            case 33:
            case 34:
                act = new DoubleStrikeAction(mobId, mobInfo);
                break;
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                // Types 35 to 58 all map to this one class.
                act = new MonsterSprite(mobId, mobInfo);
                break;
            default:
                // Any type outside 7 to 58, including 0 to 6, falls back to the stance animation.
                act = new StanceAction(mobId, mobInfo);
        }

        return act;
    }

    public void setPosX(int x) {
        posX = x;
    }

    public void draw(Graphics g) {
        action.draw(g, posX, posY);
    }

    public void update() {
        action.update();
    }

    public void setPosY(int y) {
        posY = y;
    }

    public byte getFlagA() {
        return 0;
    }

    public byte getFlagB() {
        return 0;
    }

    public int getWidth() {
        return action.getWidth();
    }

    public int getHeight() {
        return action.getHeight();
    }

    public void reset() {
        action.reset();
    }

    public int getMobId() {
        return mobId;
    }

    public int getMobType() {
        return mobInfo[0];
    }

    /**
     * Reads the third element, so mobInfo needs at least three entries.
     */
    public int getMobGroup() {
        return mobInfo[2];
    }

    public boolean isFinished() {
        return action.isFinished();
    }
}
