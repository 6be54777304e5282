/*
 * Builds the default top bar: one bar2 tile repeated across the full screen width, drawn 25 px
 * down, with gears over it. Its bounds stay 960 by 115 even though the tiled bar spans
 * screenWidth. setY moves only posY, for BarController's slide.
 */
package app.game.widget;

import app.engine.GameCanvas;
import app.sprite.Sprite;
import app.widget.Tile;
import app.widget.TiledBar;

import javax.graphics.Graphics;

public class PlainBar extends Sprite implements BarControl {
    private TiledBar bar;
    private GearDecoration gears;

    public PlainBar(int x, int y) {
        Tile segment = new Tile(loadImage("bar2.png", 36));
        bar = new TiledBar(segment, segment, segment, GameCanvas.screenWidth);
        gears = new GearDecoration();
        setRect(x, y, 960, 115, 20);
    }

    @Override
    public void setY(int y) {
        this.posY = y;
    }

    @Override
    public void draw(Graphics g) {
        bar.paint(g, posX, posY + 25);
        gears.drawGears(g, getLeft() + 8, getTop() + 1);
    }

    @Override
    public void tick() {
        gears.tick();
    }
}
