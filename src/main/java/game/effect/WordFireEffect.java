/*
 * Shows one of five word images over a looping six-image fire animation. Both are anchored on the
 * rectangle's bottom edge, with the word placed 18 pixels higher. wordIndex picks the word, and
 * setVisible only pauses or resumes the fire animation; it does not hide anything.
 */
package game.effect;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.ImageLoader;

import javax.graphics.Graphics;

public class WordFireEffect extends Sprite {

    private int tick;
    private int frameIndex;
    private final String[] wordNames = {"word_one.png", "word_two.png", "word_three.png", "word_four.png", "word_five.png"};
    private boolean visible = true;
    private ImageLayer[] fireFrames = new ImageLayer[6];
    private ImageLayer wordImage;

    public WordFireEffect(int wordIndex) {
        for (int i = 0; i < fireFrames.length; i++) {
            fireFrames[i] = new ImageLayer(ImageLoader.acquireImage("fire" + i + ".png", 52));
        }
        // An index outside 0 to 4 leaves wordImage null; the fire images are still loaded, but
        // draw then paints nothing at all.
        if (wordIndex >= 0 && wordIndex < wordNames.length) {
            wordImage = new ImageLayer(ImageLoader.acquireImage(wordNames[wordIndex], 52));
        }
        setRect(posX, posY, fireFrames[0].getWidth(), fireFrames[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        if (wordImage != null) {
            fireFrames[frameIndex].place(getPosX(), getBottom(), 33);
            fireFrames[frameIndex].draw(g);
            wordImage.place(getPosX(), getBottom() - 18, 3);
            wordImage.draw(g);

            if (visible) {
                // Each fire image holds for three calls, so one loop takes 18 calls.
                if (tick < 2) {
                    tick++;
                } else {
                    tick = 0;
                    if (frameIndex < fireFrames.length - 1) {
                        frameIndex++;
                    } else {
                        frameIndex = 0;
                    }
                }
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
