/*
 * Draws a one-row stat line, with a name label pinned to the sprite's left edge and a description
 * label pinned to its right edge. Both labels use the same font, style 3 and border color 0. Every
 * position, anchor and alignment setter calls the Sprite version first and then re-places both
 * labels from the new bounds, and draw re-places them as well, so the labels follow the sprite
 * however it is moved.
 */
package app.battle6;

import app.engine.GameCanvas;
import app.sprite.Sprite;
import javax.graphics.Font;
import javax.graphics.Graphics;

public class StatLabel extends Sprite {
    private TextLabel nameLabel;
    private TextLabel descLabel;

    public StatLabel(Font font1, String str1, String str2, int w) {

        // Width is the given w and height is GameCanvas.fontHeight, while position and alignment
        // come from the inherited field values at construction.
        this.setRect(this.posX, this.posY, w, GameCanvas.fontHeight, this.alignment);
        this.nameLabel = new TextLabel(font1, str1);
        this.nameLabel.setStyle(3);
        this.nameLabel.setBaseColor(16777215);
        this.nameLabel.setBorderColor(0);
        this.descLabel = new TextLabel(font1, str2);
        this.descLabel.setStyle(3);
        this.descLabel.setBaseColor(16777215);
        this.descLabel.setBorderColor(0);
    }

    @Override
    public void draw(Graphics graphics) {
        // Anchor 6 at the left edge and anchor 10 at the right edge, both at posY, so a small w
        // can make the two labels overlap.
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.nameLabel.draw(graphics);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
        this.descLabel.draw(graphics);
    }

    @Override
    public void setPosX(int value) {
        // The super call comes first so that getLeft and getRight already reflect the new position
        // when the labels are placed.
        super.setPosX(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }

    @Override
    public void setPosY(int value) {
        super.setPosY(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }

    @Override
    public void setRight(int value) {
        super.setRight(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }

    @Override
    public void setHorizontalAnchor(int value) {
        super.setHorizontalAnchor(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }

    @Override
    public void setVerticalAnchor(int value) {
        super.setVerticalAnchor(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }

    @Override
    public void setBottom(int value) {
        super.setBottom(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }

    @Override
    public void setAlignment(int value) {
        super.setAlignment(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }

    @Override
    public void setRawPosX(int value) {
        super.setRawPosX(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }

    @Override
    public void setRawPosY(int value) {
        super.setRawPosY(value);
        this.nameLabel.place(this.getLeft(), this.getPosY(), 6);
        this.descLabel.place(this.getRight(), this.getPosY(), 10);
    }
}
