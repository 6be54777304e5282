/*
 * A button that shows the current game speed and steps to the next one when claimed. The
 * constructor copies a mirrored name strip into a new image and loads the speed word image. draw
 * lays out the strip, the word image and an "x" label of speedIndex + 1 from left to right,
 * rebuilding the label text each time so a speed change appears on the next frame. Claiming does
 * nothing while BattleScene.player is null.
 */
package app.battle3;

import app.digits.NumberLabelK;
import app.game4.GameMain;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class BattleScreen extends ButtonBase {
    private ImageLayer leftBadge;
    private ImageLayer rightBadge;
    private NumberLabelK speedLabel;

    public BattleScreen() {
        Image backdrop = loadImage("name_strip.png", 5);
        // The buffer has the strip's size, so the mirrored copy fills it exactly.
        Image buffer = GameMain.createImage(backdrop.getWidth(), backdrop.getHeight());
        // transform 2 draws the strip mirrored
        buffer.getGraphics().drawImageRegion(backdrop, 0, 0, backdrop.getWidth(), backdrop.getHeight(), 2, 0, 0, 20);
        this.leftBadge = new ImageLayer(buffer);
        this.rightBadge = new ImageLayer(loadImage("word_gamespeed.png", 7));
        this.speedLabel = new NumberLabelK("x" + (SceneTransition.settings.speedIndex + 1));
        // The width follows the strip and the height is fixed at 32.
        setRect(this.posX, this.posY, this.leftBadge.getWidth(), 32, this.alignment);
    }

    @Override
    public void draw(Graphics graphics) {
        this.leftBadge.place(getLeft(), getTop(), 20);
        this.leftBadge.draw(graphics);
        // The word image starts 88 pixels right of the strip's left edge, and the label starts 8
        // pixels after the word image's right edge; speedIndex 0 reads x1 and 1 reads x2.
        this.rightBadge.place(this.leftBadge.getLeft() + 88, this.leftBadge.getPosY(), 6);
        this.rightBadge.draw(graphics);
        this.speedLabel.layout("x" + (SceneTransition.settings.speedIndex + 1), this.rightBadge.getRight() + 8, this.leftBadge.getPosY(), 6);
        this.speedLabel.draw(graphics);
    }

    @Override
    public void onClaim() {
        if (BattleScene.player != null) {
            SceneTransition.settings.nextSpeed();
        }
    }
}
