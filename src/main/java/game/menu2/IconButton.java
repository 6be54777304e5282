/*
 * Sprite that shows one image loaded by name; its rectangle takes the image size and the given
 * alignment, while drawing always uses anchor 3.
 */
package game.menu2;

import game.battle.ui.BattleSprite;

public class IconButton extends BattleSprite {
    public IconButton(String imageName, String text, int x, int y, int align) {
        image = loadImage(imageName, 20);
        setRect(x, y, image.getWidth(), image.getHeight(), align);
    }

    @Override
    public void draw(javax.graphics.Graphics g) {
        g.drawImageAligned(image, getPosX(), getPosY(), 3);
    }

    @Override
    public void onDetach() {
    }
}
