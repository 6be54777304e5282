/*
 * advance lowers energy by 5 per call, and only in state 1, so it takes 20 calls to go from 100 to
 * 0.
 */
package app.game.scene;

import app.engine.GameCanvas;

import javax.graphics.Graphics;

/**
 * The cover's transition from the title to the menus: once started (state 1) its energy runs down
 * from 100 to 0, darkening the backdrop as it goes; the cover enters the server list when it has
 * started to fall and shows the menus when it is empty.
 */
public class MenuScreen {
    private static final int STEP = 5;

    private int energy = 100;
    private byte state;
    private boolean visible;

    public void advance() {
        if (state == 1 && energy > 0) {
            energy = Math.max(0, energy - STEP);
        }
    }

    public void draw(Graphics g) {
        int shade = visible ? 100 : 100 - energy;
        if (shade > 0) {
            // The shade sets the alpha of a black fill, up to 0x80: shade 50 gives 0x40000000 and
            // shade 100 gives 0x80000000. While visible, the darkening stays full.
            g.setColor((shade * 0x80 / 100) << 24);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public int getEnergy() {
        return energy;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
