/*
 * Menu button drawn as two rotating gear sprites; pressing it plays a sound and opens an
 * ItemWindow. Each frame, draw places both gears relative to the button's position, and each Gear
 * then places and draws its own RotatingSprite.
 */
package game.ui.gear;

import app.game4.GameMain;
import app.audio.SoundEffects;
import app.ui.widget.button.ButtonBase;
import app.ui.equip.ItemWindow;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.RotatingSprite;
import app.sprite.Sprite;

public class GearMenu extends ButtonBase {
    private Gear[] gears = new Gear[2];

    public GearMenu() {
        gears[0] = new Gear(loadImage("gear1.png", 24), 2, 10);
        gears[1] = new Gear(loadImage("gear2.png", 24), 2, -10);
        // The button's bounds use the summed widths and heights of the two gear images.
        setRect(posX, posY, gears[0].getWidth() + gears[1].getWidth(), gears[0].getHeight() + gears[1].getHeight(), 20);
    }

    @Override
    public void draw(Graphics canvas) {
        gears[1].place(getPosX() + 2, getPosY() + 8, 40);
        gears[0].place(getPosX() - 10, getPosY() - 9, 20);
        // Gears draw in index order, so gears[1] paints over gears[0] wherever they overlap.
        gears[0].draw(canvas);
        gears[1].draw(canvas);
    }

    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new ItemWindow());
    }

    private class Gear extends Sprite {
        private RotatingSprite rotor;

        public Gear(Image img, int speed, int angle) {
            // The rotor receives half the image's width and height as its last two arguments; for
            // example, a 96×48 image gives 48 and 24, with >> 1 truncating odd sizes.
            rotor = new RotatingSprite(img, speed, angle, img.getWidth() >> 1, img.getHeight() >> 1);
            this.setRect(0, 0, img.getWidth(), img.getHeight(), 20);
        }

        @Override
        public void draw(Graphics canvas) {
            rotor.place(this.getPosX() + 1, this.getPosY(), 3);
            rotor.draw(canvas);
        }
    }

}
