/*
 * Moves a creature on each tick by speed along angle, using AngleMath's scaled cosine and sine for
 * the x and y steps. Once the creature's box no longer overlaps the screen rectangle, the creature
 * is removed from the sprite and collision lists and the action removes itself from its list.
 */
package game.action;

import java.util.Vector;

import app.engine.GameCanvas;
import app.math.AngleMath;
import game.MathUtil;
import game.battle2.Creature;

public class MoveAction extends Action {
    private Vector list;
    private Creature sprite;
    private int speed;
    private int angle;
    private Vector sprites;
    private Vector collisionList;

    public MoveAction(Vector list, Creature sprite, int speed, int angle,
            Vector sprites, Vector collisionList) {
        this.list = list;
        this.sprite = sprite;
        this.speed = speed;
        this.angle = angle;
        this.sprites = sprites;
        this.collisionList = collisionList;
    }

    @Override
    public void advance() {
        sprite.setPosX(sprite.getX() + AngleMath.cosScaled(speed, angle));
        sprite.setPosY(sprite.getY() + AngleMath.sinScaled(speed, angle));
        // once the sprite has left the screen it is dropped together with this action
        if (!MathUtil.rectsOverlap(sprite.getX(), sprite.getY(), sprite.getX() + sprite.getWidth3(), sprite.getY() + sprite.getHeight3(), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
            sprites.removeElement(sprite);
            collisionList.removeElement(sprite);
            // Removing itself from list means the action runs no more ticks after the sprite
            // leaves. A sprite that starts off-screen is dropped on its first tick.
            list.removeElement(this);
        }
    }
}
