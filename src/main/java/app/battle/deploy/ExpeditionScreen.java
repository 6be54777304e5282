/*
 * Builds a panel whose rows come from the server's team list. The constructor creates TeamLoader,
 * which registers for the reply and sends the request; the reply handler parses the teams into its
 * own vector and sets ready. The next draw turns that vector into rows once and drops the loading
 * overlay, and dropping it is also what lets touches through. A released row calls open, which
 * closes this screen and pushes the matching scene. If the screen is removed before the reply,
 * onRemoved unregisters the handler so no reply reaches it later.
 */
package app.battle.deploy;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.model.ExtendedConfig;
import app.sprite.Sprite;
import app.ui.ItemPanel;
import app.ui.listener3.Callback;
import io.data.ExtendedDataInput;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * 远征主界面: the expedition teams (message 219 sub 0) and the entries to the special-skill list
 * (SkillScreen) and the specialty shop (ShopScreen). Tapping a team opens DeployScene with that
 * team's current unit and card slots; DeployScene, SkillScreen and ShopScreen return here.
 * Touch input is ignored until the team list has arrived.
 */
public class ExpeditionScreen extends Component {
    /**
     * Height in pixels of each row, used both for drawing and for mapping a touch y to a row
     * index.
     */
    private static final int ROW_HEIGHT = 56;

    private ItemPanel frame;
    private RowList rows;
    private TeamLoader loader;
    private LoadingAnimation overlay;

    public ExpeditionScreen() {
        rows = new RowList();
        // Panel centred on the screen, 560 wide, with the row list on the right and the title on
        // the left.
        frame = new ItemPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 560, 3);
        frame.setRightPanel(rows);
        TextLabel title = new TextLabel(Fonts.fontSize24, "● 远征");
        title.setBaseColor(0xFFFFFF);
        frame.setLeftPanel(title);
        // The panel's listener closes this screen without opening another.
        frame.setListener(new Callback() {
            @Override
            public void onAction() {
                GameMain.removeScreen(ExpeditionScreen.this);
            }
        });
        loader = new TeamLoader();
        // Non-null until the team data has been applied; press, release, onReleased and draw all
        // test it.
        overlay = new LoadingAnimation();
    }

    // Runs from draw, so rows are built on the UI thread once the handler has set ready.
    private void applyPendingData() {
        // The overlay test makes this run once: setting the overlay to null afterwards stops the
        // rows from being added again on every frame.
        if (overlay != null && loader.ready) {
            for (int i = 0; i < loader.teams.size(); i++) {
                Team team = (Team) loader.teams.elementAt(i);
                // Example: two teams, the second away, give the rows 第1队 and 第2队（远征中）, followed by
                // the two entry rows.
                rows.add("第" + (i + 1) + "队" + (team.away ? "（远征中）" : ""), team);
            }
            // These two entries always come last, even when the reply failed and no team rows were
            // added; open relies on that order.
            rows.add("特技一览", null);
            rows.add("特产", null);
            overlay = null;
        }
    }

    private void open(Row row) {
        SoundEffects.playSound((byte) 4, 1);
        GameMain.removeScreen(this);
        // Team rows carry their Team; the two entry rows have none and are told apart by position.
        if (row.team != null) {
            GameMain.pushScreen(new DeployScene(row.team.id, row.team.units, row.team.cards));
        } else if (rows.items.indexOf(row) == rows.items.size() - 2) {
            GameMain.pushScreen(new SkillScreen());
        } else {
            GameMain.pushScreen(new ShopScreen());
        }
    }

    @Override
    public void press(int x, int y) {
        // Touches are dropped while the overlay is up, so no row can be pressed before the list
        // exists.
        if (overlay == null) {
            frame.press(x, y);
        }
    }

    @Override
    public void release(int x, int y) {
        if (overlay == null) {
            frame.release(x, y);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (overlay == null) {
            frame.onReleased(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        // Pending data is applied before drawing, so the first frame after the reply already shows
        // the rows.
        applyPendingData();
        frame.draw(g);
        if (overlay != null) {
            overlay.draw(g);
        }
    }

    @Override
    public void onRemoved() {
        // Before the reply arrives the loader is still registered; unregistering here keeps a late
        // reply from reaching a removed screen. Once handle has run, it has already unregistered
        // itself.
        if (!loader.ready) {
            GameMain.screenFont.unregisterHandler(loader.prepare());
        }
        frame.dispose();
    }

    private static class Team {
        int id;
        boolean away;
        SkillItem[] units;
        SkillSlot[] cards;
    }

    private static class Row {
        TextLabel label;
        Team team;
    }

    // One text row per team, then the two entries; a row fires when released where it was pressed.
    private class RowList extends Sprite {
        /**
         * Rows in display order; index i is drawn at top + i * ROW_HEIGHT, and open uses indices
         * to tell the two entry rows apart.
         */
        Vector items = new Vector();
        /**
         * Row under the last press, or null; release opens it only if the release lands on the
         * same row.
         */
        private Row pressed;

        RowList() {
            // Starts with room for five rows, so the list has a fixed minimum height.
            setRect(posX, posY, 520, 5 * ROW_HEIGHT, alignment);
        }

        void add(String text, Team team) {
            Row row = new Row();
            row.label = new TextLabel(Fonts.fontSize24, text);
            row.label.setBaseColor(team != null && team.away ? 0xC0C0C0 : 0xFFFFFF);
            row.team = team;
            items.addElement(row);
            // Height grows with the rows but never drops below five of them: four rows give 5 * 56
            // = 280, seven give 392.
            setRect(posX, posY, getWidth(), Math.max(5, items.size()) * ROW_HEIGHT, alignment);
        }

        private Row rowAt(int x, int y) {
            // Integer division maps y to a row, so a touch 130 pixels below the top gives row 2.
            // isInside and the range check turn touches outside the list, or below the last row,
            // into null.
            int i = (y - getTop()) / ROW_HEIGHT;
            return isInside(x, y) && i >= 0 && i < items.size() ? (Row) items.elementAt(i) : null;
        }

        @Override
        public void press(int x, int y) {
            pressed = rowAt(x, y);
        }

        @Override
        public void release(int x, int y) {
            // A press that slid to another row, or off the list, opens nothing.
            if (pressed != null && pressed == rowAt(x, y)) {
                open(pressed);
            }
            pressed = null;
        }

        @Override
        public void draw(Graphics g) {
            for (int i = 0; i < items.size(); i++) {
                Row row = (Row) items.elementAt(i);
                int top = getTop() + i * ROW_HEIGHT;
                // The pressed row is drawn lighter as touch feedback.
                g.setColor(row == pressed ? 0xFF5A4630 : 0xFF3A2C1E);
                g.fillRect(getLeft() + 4, top + 4, getWidth() - 8, ROW_HEIGHT - 8);
                row.label.place(getLeft() + 24, top + (ROW_HEIGHT >> 1), 6);
                row.label.draw(g);
            }
        }
    }

    /**
     * Reply to 219 sub 0: head byte, result byte, then for result 0 the team count and per team its
     * id, whether it is away, and its unit and card slots. Each slot is a locked flag and a filled
     * flag followed, when filled, by the same unit or card record as the sub 1 deploy data.
     */
    private class TeamLoader implements MessageHandler {
        Vector teams = new Vector();
        boolean ready;

        TeamLoader() {
            try {
                // Registration comes before the send, so the reply cannot arrive unhandled.
                GameMain.screenFont.registerHandler(this);
                GameMain.screenFont.sendCommandWithValue((byte) 0xDB, (byte) 0x00);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String prepare() {
            // 0xDB is 219, the message number; the same string is the key used to register and to
            // unregister.
            return Short.toString((short) 0xDB);
        }

        @Override
        public void handle(ByteArrayInputStream bis) {
            // The handler removes itself first, so only the first reply is parsed.
            GameMain.screenFont.unregisterHandler(prepare());
            try {
                ExtendedDataInput in = new ExtendedDataInput(bis);
                in.readByte();
                // Any result other than 0 leaves the team list empty.
                if (in.readByte() == 0) {
                    int count = in.readByte();
                    for (int i = 0; i < count; i++) {
                        Team team = new Team();
                        team.id = in.readByte();
                        team.away = in.readBoolean();
                        // Slot counts are single bytes: the unit count comes before the unit
                        // slots, and the card count before the card slots.
                        team.units = new SkillItem[in.readByte()];
                        for (int j = 0; j < team.units.length; j++) {
                            team.units[j] = new SkillItem();
                            // The locked flag goes to setSelected; the filled flag then decides
                            // whether a unit record follows.
                            team.units[j].setSelected(in.readBoolean());
                            if (in.readBoolean()) {
                                team.units[j].bindSkill(readUnit(in));
                            }
                        }
                        team.cards = new SkillSlot[in.readByte()];
                        for (int j = 0; j < team.cards.length; j++) {
                            team.cards[j] = new SkillSlot();
                            team.cards[j].setSelected(in.readBoolean());
                            if (in.readBoolean()) {
                                team.cards[j].bindSkill(readCard(in));
                            }
                        }
                        teams.addElement(team);
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ready is set even after a failed parse, so the screen always leaves the loading
            // state; teams parsed before an exception are kept.
            ready = true;
        }

        /**
         * Reads one unit record in field order; the skill list is a byte count followed by that
         * many ints.
         */
        private ExtendedConfig readUnit(ExtendedDataInput in) throws java.io.IOException {
            ExtendedConfig unit = new ExtendedConfig();
            unit.setExpiry(in.readLong());
            unit.setFlags(in.readInt());
            unit.setKind(in.readByte());
            unit.setName(in.readUTF());
            int[] skills = new int[in.readByte()];
            for (int k = 0; k < skills.length; k++) {
                skills[k] = in.readInt();
            }
            unit.setEqualizer(skills);
            unit.setLineCount(in.readByte());
            unit.setWeight(in.readInt());
            return unit;
        }

        private SkillData readCard(ExtendedDataInput in) throws java.io.IOException {
            SkillData card = new SkillData();
            card.setSkillId(in.readLong());
            card.setName(in.readUTF());
            card.setCooldown(in.readLong());
            card.setTier(in.readShort());
            card.setType(in.readByte());
            card.setVisible(false);
            card.loadImages();
            return card;
        }
    }
}
