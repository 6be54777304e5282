/*
 * Builds and runs the music settings panel. init creates a panel frame, an on/off music slider, a
 * volume icon and one cancel item, and restores the slider from the stored ConfigMusic byte. Press
 * and release send the pointer to the slider and to every item. A release outside the panel pushes
 * a null screen, and a release over an item calls its onClaim. init must run before any other
 * method, because it creates every field they use.
 */
package app.game.screen;

import app.engine.Component;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import app.stats.FileStorage;
import app.ui.FrameButton;
import app.ui.PanelFrame;

import java.util.Vector;

import javax.graphics.Graphics;

public class MainScreen extends Component {
    private PanelFrame title;
    private MusicSwitch slider;
    /**
     * Set by press; release does nothing until a press has happened.
     */
    private boolean active;
    private Vector items;
    private VolumeIcon volume;

    @Override
    public void press(int x, int y) {
        active = true;
        if (slider.isInside(x, y))
            slider.press(x, y);
        for (int i = 0; i < items.size(); i++)
            ((FrameButton) items.elementAt(i)).press(x, y);
    }

    @Override
    public void draw(Graphics g) {
        title.draw(g);
        slider.draw(g);
        volume.draw(g);
        for (int i = 0; i < items.size(); i++) {
            FrameButton item = (FrameButton) items.elementAt(i);
            // Each item sits 200 px right of centre plus 150 px per index, so on a 960-wide screen
            // items 0 and 1 land at x = 680 and 830. The minus binds before the shift, so y is
            // (height - itemHeight) / 2, which centres the item vertically.
            item.place((GameCanvas.screenWidth >> 1) + 200 + i * 150,
                    GameCanvas.screenHeight - item.getHeight() >> 1, 20);
            item.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
        if (active) {
            active = true;
            if (title.isInside(x, y)) {
                if (slider.isInside(x, y))
                    slider.release(x, y);
            } else {
                // releasing outside the panel closes the screen
                ScreenStack.pushScreen(null);
            }
            for (int i = 0; i < items.size(); i++) {
                FrameButton item = (FrameButton) items.elementAt(i);
                item.release(x, y);
                if (item.isInside(x, y))
                    item.onClaim();
            }
        }
    }

    @Override
    public void init() {
        title = new PanelFrame();
        title.setAlignment(17);
        title.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - title.getHeight() >> 1,
                17);
        slider = new MusicSwitch(0, 100);
        slider.setAlignment(20);
        slider.setPosX((GameCanvas.screenWidth >> 1) - 290);
        // Places the slider 38 px above the panel's bottom edge.
        slider.setPosY(title.getTop() + title.getHeight() - slider.getHeight() - 38);
        volume = new VolumeIcon(slider, title.getTop() + 38);
        items = new Vector();
        CancelItem cancel = new CancelItem();
        items.addElement(cancel);
        // A stored byte of 1 means on (slider 100) and any other byte means off (slider 1); with
        // no stored record the switch starts on.
        if (FileStorage.exists("ConfigMusic")) {
            if (FileStorage.readByte("ConfigMusic", (byte) 0, 1) == 1)
                slider.setValue(100);
            else
                slider.setValue(1);
        } else {
            slider.setValue(100);
        }
    }
}
