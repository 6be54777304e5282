/*
 * Shows a framed, scrollable text page for the map the player was on when the panel was built,
 * with the map's name as its title. Construction sends a request to the server through a
 * registered reply handler. When the reply arrives, the handler reads an optional guild name,
 * loads the map's text block from a bundled data file, adds it to the list and sets a flag. Each
 * draw checks that flag and drops the loading animation once it is set; until then every press and
 * release is ignored. Pressing outside the frame closes the panel.
 */
package game.ui.panel2;

import app.engine.Component;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.map.BattleScene;
import app.map.MapNames;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

/**
 * Displays information about the current area.
 */
public class AreaInfoPanel extends Component {
    /**
     * Read once when the panel is created, so later changes to the player's originX do not affect
     * this panel.
     */
    private int mapId = BattleScene.player.originX;
    private FrameSprite panel;
    private AreaTitleRow header;
    private ScrollPanel list;
    private TimedBar scroll;
    /**
     * Non-null while the server reply is pending; dismissDialog nulls it, and that is what unlocks
     * input.
     */
    private LoadingAnimation dialog;
    private AreaInfoLoader infoLoader;

    public AreaInfoPanel(int x, int y, int align) {
        // With a 480×264 frame the list is 416×184, and the TimedBar gets 184 * 6 / 7 = 157
        // (integer division).
        panel = new FrameSprite(ImageLoader.acquireImage("rect5.png", 5), x, y,
                480, 264, align);
        header = new AreaTitleRow(MapNames.lookupName(mapId));
        list = new ScrollPanel(panel.getWidth() - 64, panel.getHeight() - 80);
        scroll = new TimedBar(list.getHeight() * 6 / 7);
        dialog = new LoadingAnimation();
        // Created last: its constructor sends the request at once, and the reply handler adds to
        // list, so list must already exist.
        infoLoader = new AreaInfoLoader();
    }

    /**
     * Reads the current map name's "[name]" block, its line breaks turned into '$'. The
     * full-width colon and '$' get color codes added, so labels and line starts are highlighted.
     * The guild line is appended only when the server sent a non-empty name.
     */
    private void loadAreaInfo(AreaInfoLoader infoLoader) {
        try {
            ScriptReader ini = new ScriptReader(GameMain
                    .openFileStream("areainfo.dat"));
            String skill = ini.replaceLineBreaks(ini.extractBracketed(MapNames.lookupName(mapId)),
                    String.valueOf('$'));
            // If the lookup yields null, nothing is added and the list stays empty; the handler
            // still marks loading as done.
            if (skill != null) {
                System.out.println(skill);
                // Example: a block read as "A：1$B：2" becomes "A：¤FFFFFF1$¤FFFF00B：¤FFFFFF2".
                skill = skill.replaceAll("：", "：¤FFFFFF").replace(String.valueOf('$'),
                        "$¤FFFF00");
                StringBuffer buffer = new StringBuffer();
                buffer.append(skill);
                if (infoLoader.guildName != null
                        && !infoLoader.guildName.equals("")) {
                    // Appended after the color replacement, so this '$' gets no added code; the
                    // guild line sets its own color instead.
                    buffer.append('$');
                    buffer.append("¤ff6103所属公会：" + infoLoader.guildName);
                }
                // The label wraps to the list's width; setColors receives 0xFFFF00 and 0xC0C0C0
                // written in decimal.
                TextLabel text = new TextLabel(Fonts.fontSize20, buffer.toString(), list
                        .getWidth(), 6);
                text.setSpacing(3);
                text.setColors(16776960, 12632256);
                list.addItem(text);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        // Needs both a loader and its loaded flag. loaded is set only after loadAreaInfo returns,
        // so the animation stays up until the text is in the list.
        if (dialog != null && infoLoader != null && infoLoader.loaded) {
            dialog = null;
        }
    }

    private void exit() {
        GameMain.removeScreen(this);
    }

    @Override
    public void press(int x, int y) {
        if (dialog == null) {
            // Presses inside the frame but outside the list are ignored; any press outside the
            // frame closes the panel.
            if (panel.isInside(x, y)) {
                if (list.isInside(x, y)) {
                    list.press(x, y);
                }
            } else {
                exit();
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        panel.draw(g);
        // Positions are recomputed every frame from the frame's location: the title 16 px below
        // its top, the list 8 px below the title.
        header.place(panel.getPosX(), panel.getTop() + 16, Graphics.TOP
                | Graphics.HCENTER);
        header.draw(g);
        list.place(header.getPosX(), header.getBottom() + 8, Graphics.HCENTER
                | Graphics.TOP);
        list.draw(g);
        // The scroll bar appears only when the content is taller than the list. It is centered on
        // the list's right edge and fed the list's top, content height, visible height and scroll
        // offset.
        if (list.isOverflowing()) {
            scroll.place(list.getRight(), list.getPosY(), Graphics.HCENTER
                    | Graphics.VCENTER);
            scroll.adjust(list.getTop(), list.onNormalClick().getTop(), list
                    .getContentHeight(), list.getHeight(), list
                    .getScrollOffset());
            scroll.draw(g);
        }
        dismissDialog();
        if (dialog != null) {
            dialog.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
        if (dialog == null) {
            list.release(x, y);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (dialog == null) {
            list.onReleased(x, y);
            if (list.isScrolling()) {
                scroll.start();
            }
        }
    }

    /**
     * Registers the reply handler before sending command -25, so the handler is in place before
     * the request goes out.
     */
    private class AreaInfoLoader {
        public boolean loaded;
        /**
         * Stays null unless the reply's first byte is 1; a null or empty name means loadAreaInfo
         * adds no guild line.
         */
        public String guildName;

        public AreaInfoLoader() {
            try {
                GameMain.screenFont
                        .registerHandler(new AreaInfoPacketHandler());
                GameMain.screenFont.sendCommand((byte) -25);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class AreaInfoPacketHandler implements
                MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(231);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                try {
                    ExtendedDataInput dataInput = new ExtendedDataInput(stream);
                    // Only a first byte of 1 carries a guild name; any other value goes straight
                    // to loading the text without one.
                    switch (dataInput.readByte()) {
                        case 1:
                            guildName = dataInput.readUTF();
                            break;
                        default:
                            break;
                    }

                    dataInput.close();
                    // Passes the loader itself rather than reading the outer infoLoader field,
                    // which is assigned only after this loader's constructor returns.
                    loadAreaInfo(AreaInfoLoader.this);
                    // Set after loadAreaInfo; if anything above throws, the catch skips this and
                    // loaded stays false.
                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Title row as wide as the line2.png strip and 32 px tall; the real position comes from
     * place() in the panel's draw.
     */
    private class AreaTitleRow extends Sprite {
        private TextLabel label;
        private ImageLayer icon;

        public AreaTitleRow(String title) {
            icon = new ImageLayer(loadImage("line2.png", 5));
            label = new TextLabel(Fonts.fontSize24, title);
            label.setBaseColor(16777215);
            setRect(posX, posY, icon.getWidth(), 32, alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The strip sits on the row's bottom edge, and the title is bottom-aligned 2 px above
            // the strip's top, both centered on the row.
            icon.place(getPosX(), getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
            icon.draw(g);
            label.place(icon.getPosX(), icon.getTop() - 2, Graphics.HCENTER
                    | Graphics.BOTTOM);
            label.draw(g);
        }
    }
}
