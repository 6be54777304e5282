/*
 * Renders an 84 by 90 card for one RoleData. A nine-patch frame 63 px tall holds a head panel
 * centred 44 px across and 38 px down from the frame's top-left. The head panel draws its frame, a
 * face built from getHp, a name bar with the character name in white, a rank badge when the rank
 * is positive, and a word image when isBoss is true. Detaching the card releases the frame and the
 * head panel.
 */
package af.roster;

import app.data.RoleData;
import app.level.Level6Badge;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.frame.NinePatch;
import app.ui.widget.AnimatedFace;

import javax.graphics.Graphics;

public class PlayerCard
extends Sprite {
    private NinePatch portraitFrame;
    private PlayerHead playerPanel;
    private RoleData player;

    public PlayerCard(RoleData roleData) {
        // Default placement at 0,0 with anchor 20.
        this(roleData, 0, 0, 20);
    }

    public PlayerCard(RoleData roleData, int x, int y, int anchor) {
        this.player = roleData;
        this.setRect(x, y, 84, 90, anchor);
        // The frame uses the card's 84 px width but only 63 px of height.
        this.portraitFrame = new NinePatch(this.loadImage("r.png", 5), this.getWidth(), 63);
        this.playerPanel = new PlayerHead();
    }

    @Override
    public void draw(Graphics g) {
        this.portraitFrame.place(this.getPosX(), this.getPosY(), 3);
        this.portraitFrame.draw(g);
        // Offsets are measured from the frame's top-left, so the head follows wherever the frame
        // is placed.
        this.playerPanel.place(this.portraitFrame.getLeft() + 44, this.portraitFrame.getTop() + 38, 3);
        this.playerPanel.draw(g);
    }

    @Override
    public void onDetach() {
        this.portraitFrame.dispose();
        this.playerPanel.dispose();
    }

    private class PlayerHead
    extends Sprite {
        private ImageLayer headFrame;
        private AnimatedFace portrait;
        private ImageLayer nameBar;
        private TextLabel title;
        private ImageLayer mercIcon;
        private Level6Badge levelLabel;

        public PlayerHead() {
            this.headFrame = new ImageLayer(this.loadImage("headframe.png", 12));
            this.portrait = new AnimatedFace(PlayerCard.this.player.getHp());
            this.nameBar = new ImageLayer(this.loadImage("name_bar.png", 5));
            this.title = new TextLabel(Fonts.fontSize14, PlayerCard.this.player.getCharacterName());
            this.title.setStyle(1);
            this.title.setColors(0xFFFFFF, 0);
            this.levelLabel = new Level6Badge();
            // Text is also refreshed on every draw where the rank is positive.
            this.levelLabel.setText(String.valueOf(PlayerCard.this.player.getRank()));
            this.setRect(this.posX, this.posY, this.headFrame.getWidth(), this.headFrame.getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            // If the frame or the face is null, it is rebuilt here before use.
            if (this.headFrame == null) {
                this.headFrame = new ImageLayer(this.loadImage("headframe.png", 12));
            }
            this.headFrame.place(this.getPosX(), this.getPosY(), 3);
            this.headFrame.draw(g);
            if (this.portrait == null) {
                this.portrait = new AnimatedFace(PlayerCard.this.player.getHp());
            }
            this.portrait.place(this.headFrame.getPosX(), this.headFrame.getPosY() - 14, 3);
            this.portrait.draw(g);
            // The name bar's bottom sits 18 px above the frame's bottom, and the title is centred
            // on the bar.
            this.nameBar.place(this.headFrame.getPosX(), this.headFrame.getBottom() - 18, 33);
            this.nameBar.draw(g);
            this.title.place(this.nameBar.getPosX(), this.nameBar.getPosY(), 3);
            this.title.draw(g);
            if (PlayerCard.this.player.getRank() > 0) {
                // Resetting the text each draw shows rank changes without rebuilding the badge.
                this.levelLabel.setText(String.valueOf(PlayerCard.this.player.getRank()));
                // The badge sits at the face's top edge, 6 px in from its left.
                this.levelLabel.place(this.portrait.getLeft() + 6, this.portrait.getTop(), 17);
                this.levelLabel.draw(g);
            }
            if (PlayerCard.this.player.isBoss()) {
                if (this.mercIcon == null) {
                    // Loaded on first need, so cards for non-boss roles never load this image.
                    this.mercIcon = new ImageLayer(this.loadImage("word_mercenary.png", 7));
                }
                // Uses the badge's current bottom, which is only updated on draws where the rank
                // is positive.
                this.mercIcon.place(this.headFrame.getRight() - 3, this.levelLabel.getBottom() + 3, 36);
                this.mercIcon.draw(g);
            }
        }

        @Override
        public void onDetach() {
            if (this.headFrame != null) {
                this.headFrame.dispose();
            }
            if (this.portrait != null) {
                this.portrait.dispose();
            }
            if (this.nameBar != null) {
                this.nameBar.dispose();
            }
            if (this.mercIcon != null) {
                this.mercIcon.dispose();
            }
        }
    }
}
