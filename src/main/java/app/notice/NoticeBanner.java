/*
 * Banner sprite that draws a frame and a bar centred on the sprite's position, with a title just
 * above the bar's centre and a blinking content line just below.
 */
package app.notice;

import app.battle6.Fonts;
import app.engine.GameCanvas;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.ui.PanelFrame;
import javax.graphics.Graphics;

public class NoticeBanner extends Sprite {
    
    private String title;
    
    private String content;
    
    private PanelFrame bg;
    
    private ModeSprite statusbar;
    
    private int frameCounter;

    
    public NoticeBanner(String title, String content) {
        this.title = title;
        this.content = content;
        bg = new PanelFrame(180);
        statusbar = new ModeSprite(bg.getWidth(), 40, -452984832);
    }

    
    @Override
    public void draw(Graphics g) {
        // The frame and bar are re-centred on every draw, so moving the sprite moves the whole
        // banner.
        bg.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
        bg.draw(g);
        statusbar.place(bg.getPosX(), bg.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
        statusbar.draw(g);
        g.setFont(Fonts.fontSize20Bold);
        g.setRgb(16776960);
        g.drawText(title, statusbar.getPosX(), statusbar.getPosY() - 4, Graphics.BOTTOM | Graphics.HCENTER);
        g.setRgb(16777215);
        // The content shows for 20 draws out of every 40, which makes it blink; the title stays
        // on.
        if (frameCounter % 40 < 20) {
            g.drawText(content, statusbar.getPosX(), statusbar.getPosY() + 4, Graphics.TOP | Graphics.HCENTER);
        }
        // Restores the default font so later drawing does not inherit the bold one.
        g.setFont(GameCanvas.defaultFont);
        ++frameCounter;
    }
}
