/*
 * Draws the volume label image and, 85 px to its right, an on or off image that is chosen from the
 * slider's value on every draw. Its position is fixed at construction: 225 px right of the
 * slider's left edge, at the given y.
 */
package app.game.screen;

import app.sprite.Sprite;

import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class VolumeIcon extends Sprite {
    private MusicSwitch slider;
    private int rightEdge;
    private Image offIcon;
    private Font marker;
    private Image icon;
    private Image onIcon;

    public VolumeIcon(MusicSwitch slider, int y) {
        this.slider = slider;
        icon = loadImage("volume1.png", 36);
        setRect(slider.getLeft() + 225, y, icon.getWidth(),
                icon.getHeight(), 20);
        marker = Font.createFont(0, 3, 26);
        onIcon = loadImage("on.png", 36);
        offIcon = loadImage("off.png", 36);
        rightEdge = slider.getLeft() + slider.getWidth();
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(icon, posX, posY, alignment);
        Image icon = onIcon;
        // Uses the same 50 threshold as MusicSwitch.onSliderMoved, so the icon agrees with the
        // stored on/off state.
        if (slider.getValue() < 50)
            icon = offIcon;
        g.drawImageAligned(icon, posX + 85, posY,
                alignment);
    }
}
