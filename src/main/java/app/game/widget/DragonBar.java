/*
 * Builds the low-resolution top bar from a board image, a 960-px tiled bar and animated gears. The
 * tiled bar has dragonBar end caps around a repeated line segment. Its bounds are 960 by 115. setY
 * changes only posY, which BarController uses to slide the bar, and tick advances the gears. draw
 * paints the board first, then the bar 71 px down, then the gears on top.
 */
package app.game.widget;

import app.sprite.Sprite;
import app.widget.Tile;
import app.widget.TiledBar;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class DragonBar extends Sprite implements BarControl {
    private Image board;
    private TiledBar bar;
    private GearDecoration gears;

    public DragonBar(int x, int y) {
        Tile left = new Tile(loadImage("dragonBar.png", 36));
        Tile middle = new Tile(loadImage("line3.png", 36));
        Tile right = new Tile(loadImage("dragonBar.png", 36));
        right.setBlendMode(1);
        bar = new TiledBar(left, middle, right, 960);
        gears = new GearDecoration();
        board = loadImage("board1.png", 36);
        setRect(x, y, 960, 115, 20);
    }

    @Override
    public void setY(int y) {
        posY = y;
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(board, getLeft(), getTop(), 20);
        bar.paint(g, posX, posY + 71);
        gears.drawGears(g, getLeft() + 8, getTop() + 7);
    }

    @Override
    public void tick() {
        gears.tick();
    }

}
