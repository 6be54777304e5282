/*
 * Holds a CharacterSprite with a public position, forwarding advance and type queries to it and
 * drawing it at posX, posY.
 */
package app.effect;

import javax.graphics.Graphics;

public class SpriteHandle {
    private CharacterSprite sprite;
    public int posX;
    public int posY;

    public SpriteHandle(CharacterSprite sprite) {
        this.sprite = sprite;
    }

    public void advance() {
        this.sprite.advance();
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public void draw(Graphics g) {
        this.sprite.drawAt(g, this.posX, this.posY);
    }

    public byte getType() {
        return this.sprite.getType();
    }

    /**
     * Disposes only once; later calls find the sprite null and do nothing.
     */
    public void dispose() {
        if (this.sprite != null) {
            this.sprite.dispose();
            this.sprite = null;
        }

    }
}
