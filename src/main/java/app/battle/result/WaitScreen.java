/*
 * Builds and animates a two-sided versus screen from an ActionSet. init first splits the set's
 * frames by their width value into a left and a right OpponentList and turns each side's summed
 * attr2 into a left percentage. It then builds a VersusView, whose constructor reads those lists
 * and that percentage, so that order is required. Each draw centres the view, which tiles a bar
 * across the screen, draws lines, borders and the vs image, and slides the two UnitCards in from
 * opposite edges; isDone turns true once both cards are in place.
 */
package app.battle.result;

import app.battle2.ActionSet;
import app.battle2.Frame;
import app.digits.SymbolDigits;
import app.engine.Component;
import app.engine.GameCanvas;
import app.model.BaseConfig;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import game.ui.arena.OpponentCard;
import game.ui.arena.OpponentList;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class WaitScreen extends Component {
    /**
     * Index 0 holds the left side's cards and index 1 the right side's; filled by buildOpponents.
     */
    private OpponentList[] opponentLists;
    /**
     * Left side's share of the two attr2 sums, 0 to 100; the right card shows 100 minus this.
     */
    private int leftPercent;
    private ActionSet actionSet;
    private VersusView versusView;

    private int percentOf(int x, int y) {
        // Integer division truncates: (1, 2) gives 33 and (30, 70) gives 30. (0, 0) gives 50.
        return x + y == 0 ? 50 : x * 100 / (x + y);
    }

    /**
     * One side's OpponentList with an HpProgressBar beside it, moved a step each draw until it
     * reaches its target edge.
     */
    private class UnitCard extends Sprite {
        private OpponentList list;
        private byte step;
        private byte side;
        private boolean done;
        private HpProgressBar hpBar;
        /**
         * Pixels moved per frame while sliding.
         */
        private byte offset = 80;
        /**
         * The left card stops when its left edge is at 50; the right card stops when its right
         * edge is 70 pixels short of the screen width.
         */
        private int targetLeft = 50;
        private int targetRight = GameCanvas.screenWidth - 70;

        public boolean isDone() {
            return done;
        }

        /**
         * The card's width covers the list, the bar and a 30-pixel gap, and its height is the
         * list's; type is the percentage the bar shows.
         */
        public UnitCard(OpponentList list, int side, int x, int y, int anchor, int type) {
            this.list = list;
            this.side = (byte) side;
            this.hpBar = new HpProgressBar(type);
            setRect(x, y, list.getWidth() + hpBar.getWidth() + 30, list
                    .getHeight(), anchor);
        }

        @Override
        public void draw(Graphics g) {
            if (side == 0) {
                // The left edge moves right by offset and clamps at targetLeft: a left edge at
                // -200 goes to -120, -40 and 40, then clamps to 50 because 40 + 80 is not below
                // 50.
                if (getLeft() + offset < targetLeft) {
                    place(getLeft() + offset, getTop(), 20);
                } else {
                    place(targetLeft, getTop(), 20);
                }
                // List and bar are re-placed from the card's new position every frame, so they
                // move with it; on this side the bar follows the card's right edge.
                list.place(getLeft(), getTop(), 20);
                hpBar.place(getRight(), list
                        .getPosY(), 10);
                if (getLeft() == targetLeft) {
                    done = true;
                }
            } else if (side == 1) {
                // the right card waits two frames before sliding in
                if (step < 2) {
                    step++;
                } else {
                    // The right edge moves left by offset and clamps at targetRight: with a
                    // 480-wide screen the target is 410, so a right edge at 600 goes to 520 and
                    // 440, then clamps to 410.
                    if (getRight() - offset > targetRight) {
                        place(getRight() - offset, getTop(), 24);
                    } else {
                        place(targetRight, getTop(), 24);
                    }
                    list.place(getRight(), getTop(), 24);
                    // Here the bar follows the card's left edge, mirroring the left card.
                    hpBar.place(getLeft(), list.getPosY(), 6);
                }
                // This check also runs during the waiting frames; once set, done is never cleared.
                if (targetRight == getRight()) {
                    done = true;
                }
            }
            list.draw(g);
            hpBar.draw(g);
        }

        @Override
        public void onDetach() {
            list.dispose();
            hpBar.dispose();
        }
    }

    /**
     * The whole versus composition: a screen-wide bar centred on screen, line images on its top
     * and bottom edges, two border images, the vs image and the two cards.
     */
    private class VersusView extends Sprite {
        private RepeatingBar bar = new RepeatingBar(GameCanvas.screenWidth
                >> 1, GameCanvas.screenHeight >> 1, 3);
        private UnitCard cards[];
        private ImageLayer vsLayer;
        private Image line, border;

        /**
         * i picks the vs image: 7 or 3 give vs2.png, 13 or 4 give vs3.png, and any other value
         * gives vs.png. The cards are placed from the bar's edges, which works because field
         * initializers, including bar, run before this body.
         */
        public VersusView(int i) {
            System.out.println("typetypetypetypetypetypetypetypetype "+ i);
            if (i == 7 || i == 3) {
                this.vsLayer = new ImageLayer(loadImage("vs2.png", 42));
            } else if (i == 13 || i == 4) {
                this.vsLayer = new ImageLayer(loadImage("vs3.png", 42));
            } else {
                this.vsLayer = new ImageLayer(loadImage("vs.png", 42));
            }

            cards = new UnitCard[2];
            // The left card starts at x 0, 62 pixels below the bar's top, and shows leftPercent;
            // the right card starts at the screen width, 62 pixels above the bar's bottom, and
            // shows the rest, so 30 gives 30% and 70%.
            cards[0] = new UnitCard(opponentLists[0], 0, 0, bar.getTop() + 62, 10, leftPercent);
            cards[1] = new UnitCard(opponentLists[1], 1, GameCanvas.screenWidth, bar.getBottom() - 62, 6, 100 - leftPercent);
            line = loadImage("line10.png", 5);
            border = loadImage("jinshu.png", 42);
            setRect(this.posX, this.posY, this.bar.getWidth(), this.bar.getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The bar is re-centred before anything else is placed from its position or edges.
            this.bar.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.vsLayer.place(this.bar.getPosX(), this.bar.getPosY() + 1, 3);
            this.bar.draw(g);
            g.drawImageAligned(this.line, this.bar.getPosX(), this.bar.getTop(), 17);
            g.drawImageAligned(this.line, this.bar.getPosX(), this.bar.getBottom(), 33);
            // The borders sit 125 pixels inside the bar: one at the screen's left edge below the
            // top, one at the bar's right edge above the bottom.
            g.drawImageAligned(this.border, 0, this.bar.getTop() + 125, 20);
            g.drawImageAligned(this.border, this.bar.getRight(), this.bar.getBottom() - 125, 24);
            this.vsLayer.draw(g);
            // The cards are drawn last, so they paint over the bar, lines, borders and vs image.
            this.cards[0].draw(g);
            this.cards[1].draw(g);
        }

        public boolean isDone() {
            return this.cards[0].isDone() && this.cards[1].isDone();
        }

        @Override
        public void onDetach() {
            this.bar.dispose();
            this.cards[0].dispose();
            this.cards[1].dispose();
        }
    }

    /**
     * Shows the zhan.png image followed by the percentage text.
     */
    private class HpProgressBar extends Sprite {
        private ImageLayer bar;
        private SymbolDigits digits;

        public HpProgressBar(int i) {
            // i of 30 gives the text 30%.
            this.digits = new SymbolDigits(String.valueOf(i + "%"));
            this.bar = new ImageLayer(loadImage("zhan.png", 42));
            // The width is image plus digits plus 5 pixels, and the height is the taller of the
            // two.
            setRect(this.posX, this.posY, this.bar.getWidth() + this.digits.getWidth() + 5, this.digits.getHeight() > this.bar.getHeight() ? this.digits.getHeight() : this.bar.getHeight(), i);
        }

        @Override
        public void draw(Graphics g) {
            // The image sits 5 pixels above posY, and the digits start 3 pixels before its right
            // edge; the digits are drawn first, so the image paints over that overlap.
            this.bar.place(getLeft(), getPosY() - 5, 6);
            this.digits.place(this.bar.getRight() - 3, getPosY(), 6);
            this.digits.draw(g);
            this.bar.draw(g);
        }

        @Override
        public void onDetach() {
            this.bar.dispose();
            this.digits.dispose();
        }
    }

    private class RepeatingBar extends Sprite {
        private Image tile;
        private byte count;

        public RepeatingBar(int i, int i2, int i3) {
            this.tile = loadImage("slinear.png", 42);
            // Rounds up so the tiles cover the full width: a 480-wide screen with 100-wide tiles
            // gives 4, then 5 for the remainder.
            this.count = (byte) (GameCanvas.screenWidth / this.tile.getWidth());
            if (GameCanvas.screenWidth % this.tile.getWidth() != 0) {
                this.count++;
            }
            setRect(i, i2, GameCanvas.screenWidth, this.tile.getHeight(), i3);
        }

        @Override
        public void draw(Graphics g) {
            for (int i = 0; i < this.count; i++) {
                // Tiles are laid left to right from the bar's left edge with no gap.
                g.drawImageAligned(this.tile, getLeft() + (this.tile.getWidth() * i), getTop(), 20);
            }
        }
    }

    private void buildOpponents() {
        opponentLists = new OpponentList[2];
        opponentLists[0] = new OpponentList();
        opponentLists[1] = new OpponentList();
        Frame[] l = actionSet.getFrames();

        int p1 = 0;
        int p2 = 0;
        // Frames with width 0 belong to the left side and width 1 to the right; any other width is
        // skipped. Only group-0 frames become cards, but every frame on a side adds its attr2 to
        // that side's sum, so left values 10 and 20 against a right 70 give 30.
        for (byte q = 0; q < l.length; q++) {
            if (l[q].getWidth() == 0) {
                if (l[q].getGroup() == 0) {
                    opponentLists[0].addCard(new OpponentCard(toConfig(l[q])));
                }
                p1 += l[q].getAttr2();
            } else if (l[q].getWidth() == 1) {
                if (l[q].getGroup() == 0) {
                    opponentLists[1].addCard(new OpponentCard(toConfig(l[q])));
                }

                p2 += l[q].getAttr2();
            }
        }
        // If both sides sum to 0, the sides get 50 each.
        leftPercent = percentOf(p1, p2);
    }

    /**
     * Only stores the set; the opponent lists and view are built in init.
     */
    public WaitScreen(ActionSet actionSet) {
        this.actionSet = actionSet;
    }

    @Override
    public void init() {
        // Must run first, because the VersusView constructor reads opponentLists and leftPercent.
        buildOpponents();
        versusView = new VersusView(actionSet.getType());
    }

    /**
     * Copies the frame's params and attr2 into a new BaseConfig for one opponent card.
     */
    public BaseConfig toConfig(Frame frame) {
        BaseConfig config = new BaseConfig();
        config.setEqualizer(frame.getParams());
        config.setLineCount(frame.getAttr2());
        return config;
    }

    @Override
    public void onRemoved() {
        // versusView is null if init never ran.
        if (versusView != null) {
            versusView.dispose();
        }
    }

    @Override
    public void press(int x, int y) {
    }

    @Override
    public void draw(Graphics g) {
        // Assumes init has run, since versusView is otherwise null.
        versusView.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        versusView.draw(g);
    }

    public boolean isDone() {
        // False before init and until both cards have reached their targets.
        return versusView != null && versusView.isDone();
    }
}
