/*
 * Shows an integer in a badge and resizes this sprite to match the badge every time the text
 * changes.
 */
package app.ui.skill;

import app.level.Level1Badge;
import app.sprite.Sprite;

import javax.graphics.Graphics;

/**
 * 数字标签
 * 使用Level1Badge显示数字
 */
public class NumberLabel extends Sprite {

    private Level1Badge valueLabel;
    private int value;

    public NumberLabel(int value) {
        this.value = value;
        this.valueLabel = new Level1Badge();
        // A value of 0 is shown as empty text rather than "0".
        if (value == 0) {
            valueLabel.setText("");
        } else {
            valueLabel.setText(String.valueOf(value));
        }
        // The bounds are read after setText so they match the badge as it is with the new text.
        setRect(posX, posY, valueLabel.getWidth(), valueLabel.getHeight(), alignment);
    }

    public void setValue(int value) {
        this.value = value;
        if (value == 0) {
            valueLabel.setText("");
        } else {
            valueLabel.setText(String.valueOf(value));
        }
        // Repeats the constructor's zero rule and resize, so the two must be kept in step.
        setRect(posX, posY, valueLabel.getWidth(), valueLabel.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        valueLabel.place(getPosX(), getPosY(), 3);
        valueLabel.draw(g);
    }

    @Override
    public void onDetach() {
        if (valueLabel != null) valueLabel.dispose();
    }
}
