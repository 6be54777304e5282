/*
 * Draws a header divider with a title, a backing ModeSprite and three frame buttons, and turns
 * touches on those buttons into the onNormalClick, onGemClick and onCloseClick callbacks that
 * subclasses supply. press marks the first button under the pointer as selected. release calls
 * that button's onClaim only when ButtonBase's own onNormalClick check passes and the pointer is
 * still inside, then deselects all three. Button icons come from getNormalImage, getGemImage and
 * getCloseImage, which a subclass may override.
 */
package app.proto;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.DividerLine;
import app.ui.widget.button.ButtonBase;
import app.sprite.ModeSprite;
import app.sprite.Sprite;

public abstract class MenuPanel extends Sprite {
    private DividerLine header = new DividerLine(168);
    private ButtonBase normalButton = new NormalButton();
    private ButtonBase gemButton = new GemButton();
    private ButtonBase closeButton = new CloseButton();
    private TextLabel titleLabel;
    private ModeSprite progressBar;

    public MenuPanel(String title) {
        // The title gets 14/16 of the header width, so a 160-wide header gives it 140.
        this.titleLabel = new TextLabel(Fonts.fontSize20, title, (this.header.getWidth() * 14) / 16, 4);
        this.titleLabel.setBaseColor(16777215);
        this.progressBar = new ModeSprite(this.header.getWidth(), this.titleLabel.getHeight() + 24, -452984832);
        super.setRect(super.posX, super.posY, this.header.getWidth(), this.header.getHeight(), super.alignment);
    }

    @Override
    public void press(int x, int y) {
        if (this.normalButton.isInside(x, y)) {
            this.normalButton.setSelected(true);
        } else if (this.gemButton.isInside(x, y)) {
            this.gemButton.setSelected(true);
        } else if (this.closeButton.isInside(x, y)) {
            this.closeButton.setSelected(true);
        }
    }

    @Override
    public void draw(javax.graphics.Graphics g) {
        // Order matters: the gem button is placed before finish() is called, because finish reads
        // its top edge; the normal and close buttons are then placed 32 to its left and right.
        this.header.place(getPosX(), getPosY(), 3);
        this.header.draw(g);
        this.gemButton.place(this.header.getPosX(), this.header.getBottom() - 8, 33);
        // Starts the title one sixteenth of the header width in from its left edge, 8 below the
        // midpoint given by finish().
        this.titleLabel.place(this.header.getLeft() + (this.header.getWidth() >> 4), finish() + 8, 6);
        if (this.progressBar != null) {
            this.progressBar.place(this.header.getPosX(), finish(), 3);
            this.progressBar.draw(g);
        }
        this.titleLabel.draw(g);
        this.gemButton.draw(g);
        this.normalButton.place(this.gemButton.getLeft() - 32, this.gemButton.getPosY(), 10);
        this.normalButton.draw(g);
        this.closeButton.place(this.gemButton.getRight() + 32, this.gemButton.getPosY(), 6);
        this.closeButton.draw(g);
    }

    @Override
    public void release(int x, int y) {
        if (this.normalButton.onNormalClick() && this.normalButton.isInside(x, y)) {
            this.normalButton.onClaim();
        } else if (this.gemButton.onNormalClick() && this.gemButton.isInside(x, y)) {
            this.gemButton.onClaim();
        } else if (this.closeButton.onNormalClick() && this.closeButton.isInside(x, y)) {
            this.closeButton.onClaim();
        }
        // All three buttons are deselected on every release, even when none fired.
        this.normalButton.setSelected(false);
        this.gemButton.setSelected(false);
        this.closeButton.setSelected(false);
    }

    public int finish() {
        // Midpoint between the header top and the gem button top: tops 100 and 160 give 130. It
        // depends on where the gem button was last placed.
        return this.header.getTop() + ((this.gemButton.getTop() - this.header.getTop()) >> 1);
    }

    public javax.graphics.Image getNormalImage() {
        return loadImage("word_normal.png", 7);
    }

    public javax.graphics.Image getGemImage() {
        return loadImage("word_gem.png", 7);
    }

    public javax.graphics.Image getCloseImage() {
        return loadImage("word_close.png", 7);
    }

    public abstract void onNormalClick();

    public abstract void onGemClick();

    public abstract void onCloseClick();

    private class CloseButton extends FrameButton {
        @Override
        public javax.graphics.Image loadIcon() {
            return MenuPanel.this.getCloseImage();
        }

        @Override
        public void onClaim() {
            // The close button plays sound 3; the other two buttons play sound 4.
            SoundEffects.playSound((byte) 3, 1);
            MenuPanel.this.onCloseClick();
        }
    }

    private class GemButton extends FrameButton {
        @Override
        public javax.graphics.Image loadIcon() {
            return MenuPanel.this.getGemImage();
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            MenuPanel.this.onGemClick();
        }
    }

    private class NormalButton extends FrameButton {
        @Override
        public javax.graphics.Image loadIcon() {
            return MenuPanel.this.getNormalImage();
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            MenuPanel.this.onNormalClick();
        }
    }
}
