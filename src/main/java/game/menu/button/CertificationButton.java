/*
 * Main-menu button with a certification icon and label; activating it plays sound 4 and sends
 * command -42 with value 2 through GameMain.screenFont, printing any IOException instead of
 * passing it on.
 */
package game.menu.button;

import app.audio.SoundEffects;
import app.game4.GameMain;
import game.menu2.IconButton;

import java.io.IOException;

public class CertificationButton extends MenuButton {
    public CertificationButton(int x, int y, int alignment) {
        super(x, y, alignment);

        badge = new IconButton("icon_certification.png", "", getPosX(), getTop() + 55, 3);

        label = loadImage("word_certification.png", 20);
    }

    @Override
    public void activate() {
        SoundEffects.playSound((byte) 4, 1);
        try {
            GameMain.screenFont.sendCommandWithValue((byte) -42, (byte) 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
