/*
 * Draws one arena opponent entry from a PlayerData. It shows a background frame with a status
 * icon, an optional solo mark, a name strip with the leader name and prestige points, a small
 * money and gem panel, and an OpponentList of the player's units. All text and child sprites are
 * built once in the constructor. draw only positions them, placing each one relative to the frame
 * or to a piece placed just before it. Detaching disposes the stats panel and the unit list.
 */
package game.ui.arena;

import app.engine.GameCanvas;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class LeaderInfo extends ListItem {

    private ImageLayer frame;
    private ImageLayer statusIcon;
    private ImageLayer soloIcon;
    private ImageLayer nameStrip;
    private ImageLayer prestigeLabel;
    private ImageLayer leaderLabel;
    private OpponentList opponentList;
    private StatsPanel stats;
    private PlayerData data;
    private String leaderName;
    private String pointsText;

    /**
     * A 96 by 64 panel with two icons stacked around a short divider and a number drawn to the
     * right of each icon.
     */
    private class StatsPanel extends Sprite {

        private ImageLayer divider;
        private ImageLayer moneyIcon;
        private ImageLayer pointsIcon;
        private String moneyText;
        private String pointsText;

        public StatsPanel(PlayerData data) {
            this.divider = new ImageLayer(loadImage("line3.png", 5));
            this.moneyIcon = new ImageLayer(loadImage("icon_money.png", 6));
            this.pointsIcon = new ImageLayer(loadImage("icon_point.png", 6));

            // moneyText gets money and pointsText gets gems; each is drawn next to its own icon,
            // money beside the money icon.
            this.moneyText = String.valueOf(data.getMoney());
            this.pointsText = String.valueOf(data.getGems());

            setRect(posX, posY, 96, 64, alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The divider is centred 24 pixels right of the panel centre. The money icon sits 4
            // pixels above it and the points icon 4 pixels below, both flush with the panel's left
            // edge.
            this.divider.place(getPosX() + 24, getPosY(),
                    Graphics.HCENTER | Graphics.VCENTER);
            this.divider.draw(g);

            this.moneyIcon.place(getLeft(), divider.getPosY() - 4,
                    Graphics.LEFT | Graphics.BOTTOM);
            this.moneyIcon.draw(g);

            this.pointsIcon.place(getLeft(), divider.getPosY() + 4,
                    Graphics.LEFT | Graphics.TOP);
            this.pointsIcon.draw(g);

            // Colour and font are set once for both numbers, and the default font is restored
            // afterwards so that later drawing does not keep the 18 size.
            g.setRgb(0xffffff);
            g.setFont(Fonts.fontSize18);
            g.drawText(pointsText, pointsIcon.getRight() + 8, pointsIcon.getPosY(),
                    Graphics.LEFT | Graphics.VCENTER);
            g.drawText(moneyText, moneyIcon.getRight() + 8, moneyIcon.getPosY(),
                    Graphics.LEFT | Graphics.VCENTER);
            g.setFont(GameCanvas.defaultFont);
        }
    }

    public LeaderInfo(Image background, PlayerData data) {
        super();
        // Both strings start empty and are overwritten further down from the data.
        leaderName = "";
        pointsText = "";
        this.data = data;
        this.frame = new ImageLayer(background);
        // A status of 0 selects the battle-ready icon; any other value selects the in-battle icon.
        this.statusIcon = new ImageLayer(data.getStatus() == 0 ? loadImage("icon_battle_ready.png", 6)
                : loadImage("icon_inbattle.png", 6));
        this.nameStrip = new ImageLayer(loadImage("strip10.png", 5));
        this.stats = new StatsPanel(data);
        this.leaderLabel = new ImageLayer(loadImage("word_leader.png", 7));
        this.prestigeLabel = new ImageLayer(loadImage("word_prestige.png", 7));

        leaderName = data.getName();
        pointsText = String.valueOf(data.getPoints());

        this.opponentList = new OpponentList();
        // One OpponentCard is created per unit, in array order. getUnits() must be non-null, and
        // an empty array gives an empty list.
        for (int i = 0; i < data.getUnits().length; i++) {
            opponentList.addCard(new OpponentCard(data.getUnits()[i]));
        }

        // soloIcon stays null unless isSolo() is true, and draw checks for that null.
        if (data.isSolo()) {
            soloIcon = new ImageLayer(loadImage("word_solo.png", 7));
        }

        // The item is 16 pixels wider and 5 pixels taller than the background image.
        setRect(posX, posY, background.getWidth() + 16,
                background.getHeight() + 5, alignment);
    }

    @Override
    public void draw(Graphics g) {

        // When highlighted, the frame is drawn one pixel right and one pixel lower. Everything
        // else is placed from the frame, so it all shifts with it.
        if (isHighlighted()) {
            frame.place(getPosX() + 1, getBottom() + 1, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            frame.place(getPosX(), getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
        }
        frame.draw(g);

        statusIcon.place(frame.getLeft() + 2, frame.getPosY(), Graphics.LEFT | Graphics.VCENTER);
        statusIcon.draw(g);

        if (soloIcon != null) {
            // The solo mark is anchored by its bottom-right corner to the status icon's right
            // edge, 4 pixels above that icon's bottom, so it overlaps the icon.
            soloIcon.place(statusIcon.getRight(), statusIcon.getBottom() - 4,
                    Graphics.RIGHT | Graphics.BOTTOM);
            soloIcon.draw(g);
        }

        nameStrip.place(frame.getLeft(), frame.getBottom() - 18, Graphics.BOTTOM | Graphics.LEFT);
        nameStrip.draw(g);

        // The stats panel is vertically centred on the name strip's top edge. The two word labels
        // below are placed 128 pixels to either side of the panel's left edge.
        stats.place(nameStrip.getPosX() - 32, nameStrip.getTop() + 1, Graphics.LEFT | Graphics.VCENTER);
        stats.draw(g);

        leaderLabel.place(stats.getLeft() - 128, nameStrip.getTop(), Graphics.BOTTOM | Graphics.LEFT);
        leaderLabel.draw(g);
        prestigeLabel.place(stats.getLeft() + 128, nameStrip.getTop() - 2, Graphics.BOTTOM | Graphics.LEFT);
        prestigeLabel.draw(g);

        g.setRgb(0xffffff);
        g.setFont(Fonts.fontSize18);
        // Both strings are drawn with the label font and colour set just above. The default font
        // is restored afterwards.
        g.drawText(leaderName, leaderLabel.getPosX() - 12, nameStrip.getPosY(),
                Graphics.LEFT | Graphics.VCENTER);
        g.drawText(pointsText, prestigeLabel.getPosX() - 12, nameStrip.getPosY(),
                Graphics.LEFT | Graphics.VCENTER);
        g.setFont(GameCanvas.defaultFont);

        // The unit list is right-aligned 16 pixels inside the frame's right edge and centred 5
        // pixels above the frame's middle.
        opponentList.place(frame.getRight() - 16, frame.getPosY() - 5,
                Graphics.RIGHT | Graphics.VCENTER);
        opponentList.draw(g);
    }

    public PlayerData getData() {
        return data;
    }

    @Override
    protected void onDetach() {
        if (stats != null) {
            stats.dispose();
        }
        if (opponentList != null) {
            opponentList.dispose();
        }
    }
}
