/*
 * Base class for a 416-wide arena dialog. It has a header with the title, a content panel supplied
 * by the subclass, a fixed text banner on top, and give-up and confirm buttons. Each button plays
 * its own sound and then calls the matching abstract callback. The constructor calls
 * createContent, so that method runs before any subclass constructor body and cannot depend on
 * subclass fields assigned there.
 */
package game.ui.arena;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class ConfirmDialog extends ItemPanel {

    /**
     * A 240-tall header as wide as the dialog. A fixed label sits on a name strip, and the title
     * text is wrapped to the header width minus 64 below the strip.
     */
    private class HeaderPanel extends Sprite {

        private ImageLayer titleStrip;
        private TextLabel rulesLabel;
        private TextLabel titleLabel;

        public HeaderPanel(String title) {
            setRect(posX, posY, ConfirmDialog.this.getWidth(), 240, alignment);

            this.titleStrip = new ImageLayer(loadImage("name_strip.png", 5));

            this.rulesLabel = new TextLabel(Fonts.fontSize24, "规则说明");
            this.rulesLabel.setBaseColor(0xffffff);

            this.titleLabel = new TextLabel(Fonts.fontSize20, title, getWidth() - 64, 8);
            this.titleLabel.setBaseColor(0xffffff);
        }

        @Override
        public void draw(Graphics g) {
            // The strip is anchored to the header's top-left corner, and both labels are
            // positioned from the strip, so it must be placed first.
            this.titleStrip.place(getLeft(), getTop(), Graphics.TOP | Graphics.LEFT);
            this.titleStrip.draw(g);

            this.rulesLabel.place(titleStrip.getLeft() + 36, titleStrip.getPosY(),
                    Graphics.LEFT | Graphics.VCENTER);
            this.rulesLabel.draw(g);

            this.titleLabel.place(getLeft() + 32, titleStrip.getBottom() + 8,
                    Graphics.TOP | Graphics.LEFT);
            this.titleLabel.draw(g);
        }
    }

    private class GiveUpButton extends FrameButton {

        @Override
        public Image loadIcon() {
            return loadImage("word_giveup.png", 7);
        }

        @Override
        public void onClaim() {
            // The give-up button plays sound 3 and the confirm button plays sound 4 before their
            // callbacks run.
            SoundEffects.playSound((byte) 3, 1);
            onGiveUp();
        }
    }

    private class ConfirmButton extends FrameButton {

        @Override
        public Image loadIcon() {
            return loadImage("word_confirm.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            onConfirm();
        }
    }

    public ConfirmDialog(String title, int posX, int posY, int height) {
        super(posX, posY, 416, height);
        super.setBackground(loadImage("rect13.png", 5));
        // Called from the superclass constructor path, before subclass field initialisers have
        // run.
        super.setLeftPanel(createContent());
        super.setRightPanel(new HeaderPanel(title));

        TextLabel banner = new TextLabel(Fonts.fontSize24, "竞技场管理委员会");
        banner.setBaseColor(0xffffff);
        super.setTopPanel(banner);

        // Give-up is added before confirm, and this sets their order among the dialog items.
        super.addItem(new GiveUpButton());
        super.addItem(new ConfirmButton());
    }

    protected abstract Sprite createContent();

    public abstract void onGiveUp();

    public abstract void onConfirm();
}
