/*
 * Builds one row of the arena ranking list from an ArenaData. The row has a rank badge, an info
 * panel with the row's hero and points, a reward strip and a row of three hero slots. The
 * constructor builds all four parts once, and draw places them on each call relative to the
 * background frame and to each other. Touch input goes only to the slot row. Clicking a slot opens
 * an ItemInfoScreen built from the row's rank and the slot's index.
 */
package game.ui.arena;

import app.game4.GameMain;
import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.proto.RoleShadowSprite;
import app.ui3.ListItem;
import app.data2.ColorUtil;
import app.model.BaseConfig;
import game.stats.BaseStats;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import game.ui.panel.ItemInfoScreen;
import protocol.command.IntByteCommand12;
import ui.panel.AnimationList;
import app.ui.widget.button.ButtonBase;
import app.digits.NumberLabelC;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class RankRow extends ListItem {

    private ImageLayer frame;
    private Sprite rankIcon;
    private InfoPanel infoPanel;
    private RewardPanel rewardPanel;
    private SlotRow slotRow;
    /**
     * Kept so that a slot click can read the rank when building the info screen command.
     */
    private ArenaData data;

    /**
     * Shows the row's hero figure, name, level text and points next to two word labels. Everything
     * is placed relative to a divider whose width also sets the panel width.
     */
    private class InfoPanel extends Sprite {

        private ImageLayer divider;
        private RoleShadowSprite box;
        private ImageLayer characterLabel;
        private ImageLayer pointLabel;
        private TextLabel nameLabel;
        private String levelText;
        private NumberLabelC pointsText;

        /**
         * data.getHero() must be non-null, since its outfit ids and name are read directly.
         */
        public InfoPanel(ArenaData data) {
            BaseConfig hero = data.getHero();
            this.box = new RoleShadowSprite(hero.getClothId(),
                    hero.getHairId(), hero.getWeaponId());
            this.characterLabel = new ImageLayer(loadImage("eg_word_character.png", 7));
            this.pointLabel = new ImageLayer(loadImage("eg_word_point.png", 7));
            this.nameLabel = new TextLabel(Fonts.fontSize18, hero.getName());
            nameLabel.setBaseColor(0xffffff);
            // For example, getLineCount() of 12 gives the text "Lv.12".
            this.levelText = "Lv." + hero.getLineCount();
            this.pointsText = new NumberLabelC(String.valueOf(data.getPoints()));
            this.divider = new ImageLayer(loadImage("line2.png", 5));
            setRect(posX, posY, divider.getWidth(), 72, alignment);
        }

        @Override
        public void draw(Graphics g) {
            // Each later piece is positioned from the divider or from an item placed just before
            // it, so the order of these steps matters.
            divider.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
            divider.draw(g);

            characterLabel.place(divider.getLeft() + 112, divider.getPosY() - 6,
                    Graphics.RIGHT | Graphics.BOTTOM);
            characterLabel.draw(g);

            pointLabel.place(divider.getLeft() + 112, divider.getPosY() + 6,
                    Graphics.RIGHT | Graphics.TOP);
            pointLabel.draw(g);

            box.place(divider.getLeft() + 160, divider.getPosY(),
                    Graphics.HCENTER | Graphics.BOTTOM);
            box.draw(g);

            nameLabel.place(box.getRight() + 24, characterLabel.getBottom(),
                    Graphics.BOTTOM | Graphics.LEFT);
            nameLabel.draw(g);

            // The points number sits just left of the hero figure, bottom-aligned with the point
            // label.
            pointsText.place(box.getLeft() - 4, pointLabel.getBottom(),
                    Graphics.BOTTOM | Graphics.LEFT);
            pointsText.draw(g);

            // The 24-size font is used only for the level text, and the default font is restored
            // afterwards.
            g.setFont(Fonts.fontSize24);
            g.setRgb(0xffffff);
            g.drawText(levelText, divider.getRight() - 72, nameLabel.getBottom(),
                    Graphics.BOTTOM | Graphics.LEFT);
            g.setFont(GameCanvas.defaultFont);
        }

        @Override
        protected void onDetach() {

            if (box != null) {
                box.dispose();
            }
        }
    }

    /**
     * A reward strip showing the reward word above it, one currency icon, and an amount chosen
     * once from the data.
     */
    private class RewardPanel extends Sprite {

        private ImageLayer background;
        private Image rewardIcon;
        private Image currencyIcon;
        private NumberLabelC amountText;

        public RewardPanel(ArenaData data) {
            background = new ImageLayer(loadImage("strip11.png", 5));
            rewardIcon = loadImage("word_reward.png", 7);

            // Money is used when it is positive, and gems only when money is not. If neither is
            // positive, the money icon is shown with 0. For example, money 0 and gems 50 shows the
            // gem icon with 50.
            if (data.getMoney() > 0) {
                currencyIcon = loadImage("icon_money.png", 6);
                amountText = new NumberLabelC(String.valueOf(data.getMoney()));
            } else if (data.getGems() > 0) {
                currencyIcon = loadImage("icon_gem.png", 6);
                amountText = new NumberLabelC(String.valueOf(data.getGems()));
            } else {
                currencyIcon = loadImage("icon_money.png", 6);
                amountText = new NumberLabelC("0");
            }

            // The extra 26 pixels of height leave room for the reward word, which draw anchors by
            // its bottom to the strip's top.
            setRect(posX, posY, background.getWidth(),
                    background.getHeight() + 26, alignment);
        }

        @Override
        public void draw(Graphics g) {
            this.background.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
            this.background.draw(g);

            g.drawImageAligned(rewardIcon, background.getLeft() + 72, background.getTop(),
                    Graphics.HCENTER | Graphics.BOTTOM);

            g.drawImageAligned(currencyIcon, background.getLeft() + 80, background.getPosY(),
                    Graphics.HCENTER | Graphics.VCENTER);

            amountText.place(getRight() - 72, background.getPosY(),
                    Graphics.VCENTER | Graphics.RIGHT);
            amountText.draw(g);
        }

        @Override
        protected void onDetach() {

            if (background != null) {
                background.dispose();
            }
            if (amountText != null) {
                amountText.dispose();
            }
        }
    }

    /**
     * A row of three hero slots, each slotWidth wide. Like a button, it remembers which slot was
     * pressed so that release can decide whether that slot was clicked.
     */
    private class SlotRow extends Sprite {

        private final byte slotWidth = 60;
        private HeroSlot selected;
        private HeroSlot[] slots;

        public SlotRow(ArenaData data) {
            slots = new HeroSlot[3];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new HeroSlot();
                // If getHeroes() is null, every slot stays unbound; otherwise the slots past its
                // length do. Unbound slots draw only their frame.
                if (data.getHeroes() != null && i < data.getHeroes().length) {
                    slots[i].bind(data.getHeroes()[i]);
                }
            }
            setRect(posX, posY, slots.length * slotWidth, 74, alignment);
        }

        @Override
        public void press(int x, int y) {
            // The first slot containing the point becomes selected. A press outside every slot
            // leaves selected as it was.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].isInside(x, y)) {
                    slots[i].setSelected(true);
                    this.selected = slots[i];
                    break;
                }
            }
        }

        @Override
        public void draw(Graphics g) {
            for (int i = 0; i < slots.length; i++) {
                // This centres the row on posX. With 3 slots of 60, the offset is -90 + 30, so the
                // slots sit at posX - 60, posX and posX + 60.
                slots[i].place(getPosX() - ((slots.length * slotWidth) >> 1) + (slotWidth >> 1) + i * slotWidth,
                        getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                slots[i].draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            // A click fires only if the slot's onNormalClick() is true and the release point is
            // still inside the pressed slot. The selection is cleared in either case.
            if (selected != null) {
                if (selected.onNormalClick() && selected.isInside(x, y)) {
                    selected.onClaim();
                }
                selected.setSelected(false);
                selected = null;
            }
        }

        @Override
        protected void onDetach() {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    slots[i].dispose();
                }
            }
        }

        /**
         * A button showing one hero's portrait, a row of stars or a crown, and a number inside a
         * frame. Until bind runs, portrait is null and draw shows only the frame.
         */
        private class HeroSlot extends ButtonBase {

            private BaseStats hero;
            private ImageLayer frame;
            private AnimationList portrait;
            private Image starImage;
            private ImageLayer shadow;
            private NumberLabelC levelText;

            public HeroSlot() {
                frame = new ImageLayer(loadImage("rect6.png", 5));
                setRect(posX, posY, frame.getWidth(), frame.getHeight(), alignment);
            }

            public void bind(BaseStats stats) {
                hero = stats;
                // The portrait animation is built from stats.getFont().
                portrait = new AnimationList(stats.getFont());

                // Values below 6 use the star image, repeated once per star in draw. Otherwise a
                // single crown image is drawn.
                if (ColorUtil.capAtSix(hero.getStar()) < 6) {
                    starImage = loadImage("star.png", 5);
                } else {
                    starImage = loadImage("icon_imperialcrown.png", 6);
                }
                shadow = new ImageLayer(loadImage("title_shadow.png", 5));

                // The getMaxExp() number is created only when it is above 1; otherwise levelText
                // stays null and draw skips it.
                if (stats.getMaxExp() > 1) {
                    levelText = new NumberLabelC(String.valueOf(stats.getMaxExp()));
                }
            }

            @Override
            public void draw(Graphics g) {
                frame.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                frame.draw(g);

                if (portrait != null) {
                    portrait.place(frame.getPosX(), frame.getPosY(),
                            Graphics.HCENTER | Graphics.VCENTER);
                    portrait.draw(g);

                    int count = ColorUtil.capAtSix(hero.getStar());
                    // A count of 0 draws no shadow and no stars. Counts 1 to 5 draw that many
                    // stars 10 pixels apart, so 3 stars land at the shadow's left +0, +10 and +20.
                    if (count > 0) {
                        shadow.place(frame.getLeft() + 6, frame.getTop() + 6,
                                Graphics.TOP | Graphics.LEFT);
                        shadow.draw(g);

                        if (count < 6) {
                            for (int i = 0; i < count; i++) {
                                g.drawImageAligned(starImage, shadow.getLeft()
                                        + i * 10, shadow.getPosY(), Graphics.VCENTER | Graphics.LEFT);
                            }
                        } else {
                            g.drawImageAligned(starImage, shadow.getLeft(),
                                    shadow.getPosY(), Graphics.VCENTER | Graphics.LEFT);
                        }
                    }

                    if (levelText != null) {
                        levelText.place(frame.getRight() - 4, frame.getBottom() - 4,
                                Graphics.RIGHT | Graphics.BOTTOM);
                        levelText.draw(g);
                    }
                }
            }

            @Override
            public void onClaim() {
                if (slots != null) {
                    SoundEffects.playSound((byte) 4, 1);
                    // index of this slot in the row, first slot if not found
                    int index = 0;
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i] == this) {
                            index = i;
                            break;
                        }
                    }
                    // The info screen command takes the row's zero-based rank and this slot's
                    // index. For example, rank 4 and the third slot send 4 and 2.
                    ItemInfoScreen dialog = new ItemInfoScreen(new IntByteCommand12(data.getRank(), index));
                    // The dialog is anchored by its top-right corner, 8 pixels left of and 8
                    // pixels below this slot's centre.
                    dialog.setLayout(getPosX() - 8, getPosY() + 8,
                            Graphics.TOP | Graphics.RIGHT);
                    GameMain.pushScreen(dialog);
                }
            }

            @Override
            protected void onDetach() {

                // Disposes the frame and the number label when the slot is detached.
                if (frame != null) {
                    frame.dispose();
                }
                if (levelText != null) {
                    levelText.dispose();
                }
            }
        }
    }

    public RankRow(Image backgroundImg, ArenaData data) {
        super();
        this.data = data;
        frame = new ImageLayer(backgroundImg);

        // Rank is zero-based. Ranks 0 to 2 load icon_rank_1 to icon_rank_3, and higher ranks show
        // text instead, so rank 5 shows "No.6".
        if (data.getRank() + 1 > 3) {
            rankIcon = new TextLabel(Fonts.fontSize18, "No." + (data.getRank() + 1));
            ((TextLabel) rankIcon).setBaseColor(0xffffff);
        } else {
            rankIcon = new ImageLayer(loadImage("icon_rank_" + (data.getRank() + 1) + ".png", 6));
        }

        infoPanel = new InfoPanel(data);
        rewardPanel = new RewardPanel(data);
        slotRow = new SlotRow(data);

        // The item is 16 pixels wider and 5 pixels taller than the background image.
        setRect(posX, posY, backgroundImg.getWidth() + 16,
                backgroundImg.getHeight() + 5, alignment);
    }

    @Override
    public void press(int x, int y) {
        // Presses outside the slot row are ignored, so no slot becomes selected.
        if (slotRow.isInside(x, y)) {
            slotRow.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        // The frame is bottom-aligned to the item, and the other parts are placed from it.
        frame.place(getPosX(), getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
        frame.draw(g);

        rankIcon.place(getLeft() + 24, getPosY(), Graphics.LEFT | Graphics.VCENTER);
        rankIcon.draw(g);

        // This reads slotRow's left edge before slotRow is placed further down in this call, so it
        // uses the position slotRow held from its previous placement.
        rewardPanel.place(slotRow.getLeft() - 72, frame.getPosY() + 8, Graphics.HCENTER | Graphics.VCENTER);
        rewardPanel.draw(g);

        infoPanel.place(rankIcon.getLeft() + 80, frame.getPosY() + 6,
                Graphics.LEFT | Graphics.VCENTER);
        infoPanel.draw(g);

        slotRow.place(frame.getRight() - 32, frame.getPosY(),
                Graphics.RIGHT | Graphics.VCENTER);
        slotRow.draw(g);
    }

    @Override
    public void release(int x, int y) {
        // Release is forwarded even when the point is outside the slot row, so that a slot pressed
        // earlier is always cleared.
        slotRow.release(x, y);
    }
}
