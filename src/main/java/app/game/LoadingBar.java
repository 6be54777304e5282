package app.game;

import app.widget.BarImage;
import app.widget.BarView;
import app.engine.GameCanvas;
import app.sprite.Sprite;

import javax.graphics.Graphics;

public class LoadingBar extends Sprite {

    private BarView topBar;
    private int barHeight;
    private BarView bottomBar;

    public LoadingBar() {
        BarImage topImage = new BarImage(this.loadImage("bar.png", 0x24));
        topImage.setTransform(5);
        this.topBar = new BarView(topImage, topImage, topImage, GameCanvas.screenWidth);
        BarImage bottomImage = new BarImage(this.loadImage("bar.png", 0x24));
        this.barHeight = bottomImage.getHeight();
        this.bottomBar = new BarView(bottomImage, bottomImage, bottomImage, GameCanvas.screenWidth);
    }

    @Override
    public void draw(Graphics g) {
        this.topBar.draw(g, 0, 0);
        this.bottomBar.draw(g, 0, GameCanvas.screenHeight - this.barHeight);
    }

    @Override
    public int getHeight() {
        return this.barHeight;
    }
}
