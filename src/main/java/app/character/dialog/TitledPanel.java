/*
 * Base for a one-button panel showing a title. The constructor lays out a frame, a confirm button
 * on its bottom edge, a text label and a filled backing image sized to the label. Subclasses
 * supply finish() as the confirm action. A press selects the button, and a release inside it plays
 * a sound and calls finish(). Drawing goes frame, button, backing, then label, so the text sits on
 * top.
 */
package app.character.dialog;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.DividerLine;
import app.ui.FrameButton;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class TitledPanel extends Sprite {
    private DividerLine frame;
    private ButtonBase confirmButton;
    private TextLabel titleLabel;
    protected ImageLayer titleBacking;

    public TitledPanel(String text, int x, int y, int alignment) {
        this.frame = new DividerLine(176);
        this.frame.place(x, y, alignment);
        int btnX = this.frame.getPosX();
        int btnY = this.frame.getBottom() - 8;
        // The button must exist before the label is placed, because getContentY reads the button's
        // top.
        this.confirmButton = new ConfirmButton(btnX, btnY, 33);
        Font f = Fonts.fontSize20;
        // The label starts a sixteenth of the frame width in from the frame's left and spans three
        // quarters of that width: a 320-wide frame gives left+20 and a width of 240.
        int labelX = this.frame.getLeft() + (this.frame.getWidth() >> 4);
        int labelY = this.getContentY() + 8;
        int labelWidth = this.frame.getWidth() * 3 / 4;
        this.titleLabel = new TextLabel(f, text, labelX, labelY, labelWidth, 6, 4);
        this.titleLabel.setBaseColor(16777215);
        // The backing is as wide as the frame and 24 pixels taller than the label, so it extends
        // beyond the text on both sides and vertically.
        Image img = this.createIcon(this.frame.getWidth(), this.titleLabel.getHeight() + 24);
        int iconX = this.frame.getPosX();
        int iconY = this.titleLabel.getPosY();
        // Placed at the frame's x position and the label's y position, so it stays lined up with
        // the label.
        this.titleBacking = new ImageLayer(img, iconX, iconY, 3);
        this.setRect(x, y, this.frame.getWidth(), this.frame.getHeight(), alignment);
    }

    public Image getConfirmImage() {
        return this.loadImage("word_confirm.png", 7);
    }

    public abstract void finish();

    @Override
    public void press(int pointX, int pointY) {
        if (this.confirmButton.isInside(pointX, pointY)) {
            this.confirmButton.setSelected(true);
        }

    }

    @Override
    public void draw(Graphics graphics) {
        this.frame.draw(graphics);
        this.confirmButton.draw(graphics);
        // The backing is drawn after the button and before the label, so it covers the frame but
        // not the text.
        this.titleBacking.draw(graphics);
        this.titleLabel.draw(graphics);
    }

    // Midpoint between the frame top and the confirm button top.
    public int getContentY() {
        return this.frame.getTop() + (this.confirmButton.getTop() - this.frame.getTop() >> 1);
    }

    private Image createIcon(int width, int height) {
        // Filled with colour 0, then passed through Image.a with 90 before use as the backdrop.
        Image img = Image.createEmpty(width, height);
        Graphics g = img.getGraphics();
        g.setRgb(0);
        g.fillRect(0, 0, width, height);
        img = Image.fadedOf(img, 90);
        return img;
    }

    @Override
    public void release(int pointX, int pointY) {
        // Fires only if onNormalClick() reports true and the release is still inside the button.
        // The selection is cleared either way.
        if (this.confirmButton.onNormalClick() && this.confirmButton.isInside(pointX, pointY)) {
            this.confirmButton.onClaim();
        }

        this.confirmButton.setSelected(false);
    }

    private class ConfirmButton extends FrameButton {
        public ConfirmButton(int buttonX, int buttonY, int anchor) {
            this.place(buttonX, buttonY, anchor);
        }

        @Override
        public Image loadIcon() {
            return TitledPanel.this.getConfirmImage();
        }

        @Override
        public void onClaim() {
            // The sound plays before the subclass's finish() runs.
            SoundEffects.playSound((byte)4, 1);
            TitledPanel.this.finish();
        }
    }
}
