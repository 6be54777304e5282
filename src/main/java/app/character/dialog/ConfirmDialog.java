/*
 * Base for a two-button modal sprite. It lays out a background with confirm and cancel buttons on
 * its bottom edge, routes pointer press and release to whichever button is hit, and leaves the
 * outcomes to subclasses through onConfirm and onCancel. A press only marks a button selected. A
 * release inside a button whose onNormalClick() reports true plays a sound and fires that button.
 * An optional overlay, made by createOverlay, is drawn last. Button images come from overridable
 * getters, and onDetach frees the background and buttons.
 */
package app.character.dialog;

import app.audio.SoundEffects;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.ui.DividerLine;
import app.ui.FrameButton;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class ConfirmDialog extends Sprite {

    /**
     * Sizes and positions the whole dialog: the buttons sit on its bottom edge, and the dialog's
     * own rectangle copies its width and height.
     */
    protected DividerLine background;
    protected ButtonBase confirmButton;
    protected ButtonBase cancelButton;
    /**
     * Stays null until a subclass calls createOverlay, and draw skips it until then.
     */
    protected ModeSprite overlay;

    public ConfirmDialog(int x, int y, int anchor) {
        this.background = new DividerLine(168);
        this.background.place(x, y, anchor);
        // Both buttons sit 8 pixels above the background's bottom. Confirm's anchor point is 16
        // pixels left of the background's x position and cancel's is 16 pixels right of it.
        this.confirmButton = new ConfirmButton(this.background.getPosX() - 16, this.background.getBottom() - 8, 40);
        this.cancelButton = new CancelButton(this.background.getPosX() + 16, this.background.getBottom() - 8, 36);
        this.setRect(x, y, this.background.getWidth(), this.background.getHeight(), anchor);
    }

    public Image getConfirmImage() {
        return this.loadImage("word_confirm.png", 7);
    }

    public abstract void onConfirm();

    public Image getCancelImage() {
        return this.loadImage("word_cancel.png", 7);
    }

    public abstract void onCancel();

    @Override
    public void press(int pointX, int pointY) {
        // Confirm is tested first, so where the two buttons overlap only confirm is selected.
        if (this.confirmButton.isInside(pointX, pointY)) {
            this.confirmButton.setSelected(true);
        } else if (this.cancelButton.isInside(pointX, pointY)) {
            this.cancelButton.setSelected(true);
        }

    }

    protected void createOverlay(int targetX, int targetY, int cardWidth, int cardHeight) {
        this.overlay = new ModeSprite(this.background.getWidth(), cardWidth, -452984832);
    }

    @Override
    public void draw(Graphics graphics) {
        this.background.draw(graphics);
        this.confirmButton.draw(graphics);
        this.cancelButton.draw(graphics);
        if (this.overlay != null) {
            // Placed again on every draw, so it follows the background. Drawn last, it covers the
            // background and both buttons.
            this.overlay.place(this.background.getPosX(), this.getButtonY(), 3);
            this.overlay.draw(graphics);
        }

    }

    public int getButtonY() {
        // Shift binds looser than subtraction, so this is the top plus half the gap down to the
        // confirm button: a top of 100 and a button top of 180 give 140.
        return this.getTop() + (this.confirmButton.getTop() - this.getTop() >> 1);
    }

    @Override
    public void release(int pointX, int pointY) {
        // A button fires only when onNormalClick() reports true and the release point is still
        // inside it, and at most one fires per release.
        if (this.confirmButton.onNormalClick() && this.confirmButton.isInside(pointX, pointY)) {
            this.confirmButton.onClaim();
        } else if (this.cancelButton.onNormalClick() && this.cancelButton.isInside(pointX, pointY)) {
            this.cancelButton.onClaim();
        }

        // Both selections are cleared on every release, even when nothing fired, so a press moved
        // off a button leaves no selection behind.
        this.confirmButton.setSelected(false);
        this.cancelButton.setSelected(false);
    }

    @Override
    protected void onDetach() {
        if (this.background != null) {
            this.background.dispose();
        }

        if (this.confirmButton != null) {
            this.confirmButton.dispose();
        }

        if (this.cancelButton != null) {
            this.cancelButton.dispose();
        }

    }

    private class CancelButton extends FrameButton {
        public CancelButton(int x, int y, int anchor) {
            this.place(x, y, anchor);
        }

        @Override
        public Image loadIcon() {
            return ConfirmDialog.this.getCancelImage();
        }

        @Override
        public void onClaim() {
            // The sound plays before control passes to the subclass's onCancel.
            SoundEffects.playSound((byte)3, 1);
            ConfirmDialog.this.onCancel();
        }
    }

    private class ConfirmButton extends FrameButton {
        public ConfirmButton(int x, int y, int anchor) {
            this.place(x, y, anchor);
        }

        @Override
        public Image loadIcon() {
            return ConfirmDialog.this.getConfirmImage();
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte)4, 1);
            ConfirmDialog.this.onConfirm();
        }
    }
}
