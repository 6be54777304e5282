/*
 * Holds the shared fonts built once in the static initializer, plus static helpers used across
 * screens. The helpers test numeric ranges on map ids, bucket a level against the current player,
 * remap the low byte of equipment ids, and push or remove popup, wait and purchase screens. The
 * popup methods share one popupScreen slot, so while one popup is open the other show methods do
 * nothing until hidePopup clears it. The wait screen keeps its own slot and is removed by a
 * background timer or by hideWaitScreen. load must be called to register the chat receiver created
 * in the static block.
 */
package app.battle6;

import app.audio.SoundEffects;
import app.chat.ChatMessage;
import app.chat.ChatReceiver;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.quest.OptionalScreen;
import app.sprite.ModeSprite;
import app.ui.DividerLine;
import app.ui.FrameButton;
import app.ui.functionmenu.battle.BattlePanel;
import app.ui.team.TeamScreen;
import app.ui.widget.button.ButtonBase;
import app.widget.IntroManager;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Fonts {

    public static final Font fontSize10;
    public static final Font fontSize12;
    public static final Font fontSize14;
    public static final Font fontSize15;
    public static final Font fontSize16;
    public static final Font fontSize18Italic;
    public static final Font fontSize18;
    public static final Font fontSize18Bold;
    public static final Font fontSize20BoldItalic;
    public static final Font fontSize21;
    public static final Font fontSize16BoldItalic;
    public static final Font fontSize20Italic;
    public static final Font font22;
    public static final Font fontSize22Italic;
    public static final Font fontSize22BoldItalic;
    public static final Font fontSize26;
    public static final Font fontSize20;
    public static final Font fontSize20Bold;
    public static final Font fontSize24;
    public static final Font fontSize24BoldItalic;
    public static final Font fontSize28;
    public static final Font fontSize28BoldItalic;
    public static final Font fontSize30;
    /**
     * Horizontal spacing between PurchaseDialog button centres; the +48 offset in draw is half of
     * it.
     */
    private static final int slotWidth = 96;
    /**
     * Created in the static block and handed to the screen font by load.
     */
    public static ChatReceiver messageSender;
    /**
     * Built on the first drawOverlay call and reused after that, so its size follows the screen
     * size at that first call.
     */
    private static ModeSprite overlay;
    /**
     * Set by showWaitScreen and cleared by hideWaitScreen, including when the timer thread calls
     * it.
     */
    static Component waitScreen;
    /**
     * Single slot shared by showTextPopup, showFlagPopup and showDefaultPopup; non-null means a
     * popup has been pushed and not yet removed by hidePopup.
     */
    private static Component popupScreen;
    /**
     * skipTips starts false and showTips starts true in the static block.
     */
    public static boolean skipTips;
    public static boolean showTips;
    public static boolean battleFlagOn;
    public static boolean battleFlagPaused;
    /**
     * Starts as an empty table in the static block.
     */
    public static Hashtable tableCache;

    public Fonts() {
    }

    /**
     * Half-open range: 14500 to 14549 pass and 14550 fails, unlike the inclusive 14550 bound in
     * isSpecialZone.
     */
    public static boolean isEventRange(int mapId) {
        return mapId >= 14500 && mapId < 14550;
    }

    /**
     * Union of ranges. The strict test excludes 14300, so only 14301 to 14306 pass there, and
     * 14498 passes only through its own equality test because it lies outside every range; for
     * example 10050 gives true and 10051 gives false.
     */
    public static boolean isSpecialZone(int mapID) {
        return mapID > 14300 && mapID < 14307 || mapID >= 10000 && mapID <= 10050 || mapID >= 14000 && mapID <= 14100
                || mapID >= 14500 && mapID <= 14550 || mapID >= 16100 && mapID < 16600 || mapID == 14512 || mapID == 14498;
    }

    /**
     * Bands 100 wide from 16100 give ranks 1 to 4, the 16500 to 16599 band splits into halves for
     * 5 and 6, and the switch handles only three single ids. For example 16275 gives 2, 16560
     * gives 6, 16600 gives 5 and 15052 gives 0.
     */
    public static int getRankLevel(int mapType) {
        int rank = 0;
        if (mapType >= 16100 && mapType < 16200) {
            rank = 1;
        } else if (mapType >= 16200 && mapType < 16300) {
            rank = 2;
        } else if (mapType >= 16300 && mapType < 16400) {
            rank = 3;
        } else if (mapType >= 16400 && mapType < 16500) {
            rank = 4;
        } else if (mapType >= 16500 && mapType < 16550) {
            rank = 5;
        } else if (mapType >= 16550 && mapType < 16600) {
            rank = 6;
        } else {
            switch (mapType) {
                case 15050:
                    rank = 1;
                    break;
                case 16600:
                    rank = 5;
                    break;
                case 15051:
                    rank = 2;
                    break;
                default:
                    break;
            }
        }

        return rank;
    }

    /**
     * Buckets targetLevel relative to BattleScene.player.level, which must be set. With player
     * level 30, 28 to 32 gives the first string, 21 to 27 the second, 33 to 34 the third, 35 and
     * above the fourth, and anything below 21 gives "9d9d9d".
     */
    public static String getLevelColor(int targetLevel) {
        if (targetLevel >= BattleScene.player.level - 2 && targetLevel <= BattleScene.player.level + 2) {
            return "ffd100";
        } else if (targetLevel >= BattleScene.player.level - 9 && targetLevel <= BattleScene.player.level - 3) {
            return "1eff00";
        } else if (BattleScene.player.level + 3 <= targetLevel && BattleScene.player.level + 4 >= targetLevel) {
            return "f58cba";
        } else if (BattleScene.player.level + 5 <= targetLevel) {
            return "c41e3b";
        } else {
            return targetLevel < BattleScene.player.level - 9 ? "9d9d9d" : "ffffff";
        }
    }

    /**
     * Keeps every bit above the low byte (-256 clears bits 0 to 7) and ORs in
     * EquipmentMapping.convertId(0, 1, old low byte); for example 0x1234 becomes 0x1200 OR
     * convertId(0, 1, 0x34). The methods below repeat this with other first and second arguments.
     */
    public static int mapBodyId1(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(0, 1, skillId & 255);
    }

    public static int mapBodyId2(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(0, 2, skillId & 255);
    }

    /**
     * First argument 1 here, with second arguments 1, 2 and 0 across the three cloth methods.
     */
    public static int mapClothId1(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(1, 1, skillId & 255);
    }

    public static int mapClothId2(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(1, 2, skillId & 255);
    }

    public static int mapClothId0(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(1, 0, skillId & 255);
    }

    /**
     * First argument 2 for the hair methods; the weapon methods use 3, wing 4 and headwear 5.
     */
    public static int mapHairId1(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(2, 1, skillId & 255);
    }

    public static int mapHairId0(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(2, 0, skillId & 255);
    }

    public static int mapHairId2(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(2, 2, skillId & 255);
    }

    public static int mapWeaponId1(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(3, 1, skillId & 255);
    }

    public static int mapWeaponId2(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(3, 2, skillId & 255);
    }

    public static int mapHeadwearId1(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(5, 1, skillId & 255);
    }

    public static int mapHeadwearId2(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(5, 2, skillId & 255);
    }

    public static int mapWingId1(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(4, 1, skillId & 255);
    }

    public static int mapWingId2(int skillId) {
        return skillId & -256 | EquipmentMapping.getInstance().convertId(4, 2, skillId & 255);
    }

    /**
     * Does nothing while any popup occupies the shared slot, so the text is dropped rather than
     * queued.
     */
    public static void showTextPopup(String text) {
        if (popupScreen == null) {
            popupScreen = new OptionalScreen(text);
            GameMain.pushScreen(popupScreen);
        }

    }

    /**
     * The chat gets a ChatMessage with type 64 and an empty second field only when the toolbar
     * exists. channelType 2 also starts IntroManager with the same text, and other values reach
     * the chat only.
     */
    public static void broadcastMessage(String msg, int channelType) {
        if (TeamScreen.toolbarButton != null) {
            TeamScreen.toolbarButton.addNonEmptyMessage(new ChatMessage(64, "", msg));
        }
        if (channelType == 2) {
            IntroManager.start(msg);
        }
    }

    /**
     * The sprite is 200 pixels larger than the screen in each dimension and is placed at the
     * screen centre with anchor 3; on a 480 by 800 screen it is 680 by 1000, centred at (240,
     * 400).
     */
    public static void drawOverlay(Graphics gc) {
        if (overlay == null) {
            overlay = new ModeSprite(GameCanvas.screenWidth + 200, GameCanvas.screenHeight + 200, 1275068416);
        }

        overlay.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        overlay.draw(gc);
    }

    /**
     * Uses the same single-slot guard as showTextPopup.
     */
    public static void showFlagPopup(boolean flag) {
        if (popupScreen == null) {
            popupScreen = new OptionalScreen(flag);
            GameMain.pushScreen(popupScreen);
        }

    }

    /**
     * Can be called with no popup open; clearing the slot lets the next show method push again.
     */
    public static void hidePopup() {
        if (popupScreen != null) {
            GameMain.removeScreen(popupScreen);
            popupScreen = null;
        }

    }

    /**
     * The clip rectangle starts at the origin and has the same size as the overlay sprite in
     * drawOverlay.
     */
    public static void drawBackground(Graphics graphics) {
        graphics.clipRect(0, 0, GameCanvas.screenWidth + 200, GameCanvas.screenHeight + 200);
    }

    public static void showDefaultPopup() {
        if (popupScreen == null) {
            popupScreen = new OptionalScreen();
            GameMain.pushScreen(popupScreen);
        }

    }

    /**
     * Formats the VIP expiry millis with the java.util.Calendar fields YEAR (1), MONTH (2,
     * zero-based, hence +1), DAY_OF_MONTH (5), HOUR_OF_DAY (11) and MINUTE (12), each padded to
     * two digits. Month index 2, day 5, hour 9 and minute 7 render as "03-05 09:07". Unlike
     * broadcastMessage, this needs TeamScreen.toolbarButton to be non-null already.
     */
    public static void showVipExpiry() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(BattleScene.player.getVipExpiry()));
        StringBuffer dialogsb = new StringBuffer();
        dialogsb.append("\u00a4ffff00").append("\u4f1a\u5458\u4f7f\u7528\u6743\u9650\u81f3").append(calendar.get(1)).append("-");
        int month = calendar.get(2) + 1;
        dialogsb.append(month < 10 ? "0" + month : month + "").append("-");
        int day = calendar.get(5);
        dialogsb.append(day < 10 ? "0" + day : day + "").append(" ");
        int hour = calendar.get(11);
        dialogsb.append(hour < 10 ? "0" + hour : hour + "").append(":");
        int minute = calendar.get(12);
        dialogsb.append(minute < 10 ? "0" + minute : minute + "").append("\u6b62");
        TeamScreen.toolbarButton.addSystemNotice(64, "", dialogsb.toString());
    }

    /**
     * No slot guard here: each call pushes a new dialog.
     */
    public static void showPurchaseDialog(String name) {
        GameMain.pushScreen(new PurchaseDialog(name));
    }

    /**
     * Registers the chat receiver made in the static block with the game connection, so chat
     * messages (155) reach the chat panels.
     */
    public static void load() {
        GameMain.screenFont.registerHandler(messageSender);
    }

    /**
     * Clearing the slot lets the next showWaitScreen build a new component and timer.
     */
    public static void hideWaitScreen() {
        if (waitScreen != null) {
            GameMain.removeScreen(waitScreen);
            waitScreen = null;
        }

    }

    /**
     * A new empty component and a thread that sleeps 5000 ms are made only when the slot is empty,
     * and the thread then calls hideWaitScreen from the background. pushScreen runs on every call,
     * even when the component already exists.
     */
    public static void showWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new Component() {
            };
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Fonts.hideWaitScreen();
                }
            };
            thread.start();
        }

        GameMain.pushScreen(waitScreen);
    }

    static {
        // The second createFont argument is 0 for the plainly named fonts, 1 for the Bold names, 2
        // for the Italic names and 3 for the BoldItalic names; the third argument is the size.
        fontSize10 = Font.createFont(0, 0, 10);
        fontSize12 = Font.createFont(0, 0, 12);
        fontSize14 = Font.createFont(0, 0, 14);
        fontSize15 = Font.createFont(0, 0, 15);
        fontSize16 = Font.createFont(0, 0, 16);
        fontSize18Italic = Font.createFont(0, 2, 18);
        fontSize18 = Font.createFont(0, 0, 18);
        fontSize18Bold = Font.createFont(0, 1, 18);
        fontSize20BoldItalic = Font.createFont(0, 3, 20);
        fontSize21 = Font.createFont(0, 0, 21);
        fontSize16BoldItalic = Font.createFont(0, 3, 16);
        fontSize20Italic = Font.createFont(0, 2, 20);
        font22 = Font.createFont(0, 0, 22);
        fontSize22Italic = Font.createFont(0, 2, 22);
        fontSize22BoldItalic = Font.createFont(0, 3, 22);
        fontSize26 = Font.createFont(0, 0, 26);
        fontSize20 = Font.createFont(0, 0, 20);
        fontSize20Bold = Font.createFont(0, 1, 20);
        fontSize24 = Font.createFont(0, 0, 24);
        fontSize24BoldItalic = Font.createFont(0, 3, 24);
        fontSize28 = Font.createFont(0, 0, 28);
        fontSize28BoldItalic = Font.createFont(0, 3, 28);
        fontSize30 = Font.createFont(0, 0, 30);
        messageSender = new ChatReceiver();
        skipTips = false;
        showTips = true;
        tableCache = new Hashtable();
    }

    /**
     * Screen with a divider, a mall button, a cancel button and a wrapped message label; draw
     * positions everything relative to the divider on every frame.
     */
    private static class PurchaseDialog extends Component {
        private DividerLine divider = new DividerLine(168);
        private ButtonBase[] buttons;
        private TextLabel label;
        private ModeSprite titleBar;

        /**
         * The label wraps at 14/16 of the divider width, which is 147 for a divider 168 wide, and
         * the title bar is 24 pixels taller than the wrapped label.
         */
        public PurchaseDialog(String itemName) {
            this.buttons = new ButtonBase[2];
            this.buttons[0] = this.new MallButton();
            this.buttons[1] = this.new CancelButton();
            StringBuffer text = new StringBuffer();
            text.append("\u300e").append("\u00a4ba55d8").append(itemName).append("\u00a4ffffff").append("\u300f\u4e0d\u8db3\u4e86\uff0c\u5feb\u53bb\u5546\u57ce\u8d2d\u4e70\u5427\uff01");
            this.label = new TextLabel(Fonts.font22, text.toString(), this.divider.getWidth() * 14 / 16, 4);
            this.label.setBaseColor(16777215);
            this.titleBar = new ModeSprite(this.divider.getWidth(), this.label.getHeight() + 24, -452984832);
        }

        @Override
        public void onRemoved() {
            // Runs when the dialog leaves the screen stack, disposing the divider, the title bar
            // and each button.
            if (this.divider != null) {
                this.divider.dispose();
            }

            if (this.titleBar != null) {
                this.titleBar.dispose();
            }

            if (this.buttons != null) {
                for (int i = 0; i < this.buttons.length; ++i) {
                    this.buttons[i].dispose();
                }
            }

        }

        /**
         * Order matters here: the buttons must be placed before getButtonY reads
         * buttons[0].getTop(), so the title bar and label are drawn after them.
         */
        @Override
        public void draw(Graphics g) {
            this.divider.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.divider.draw(g);

            for (int i = 0; i < this.buttons.length; ++i) {
                // With two buttons the x is posX - 96 + 48 + i*96, which puts them at posX - 48
                // and posX + 48, symmetric about the divider centre and 8 pixels above its bottom.
                this.buttons[i].place(this.divider.getPosX() - (this.buttons.length * slotWidth >> 1) + 48 + i * slotWidth,
                        this.divider.getBottom() - 8, 33);
                this.buttons[i].draw(g);
            }

            this.titleBar.place(this.divider.getPosX(), this.getButtonY(), 3);
            this.titleBar.draw(g);
            // A left offset of one sixteenth of the divider width matches the 14/16 wrap width,
            // leaving equal margins on both sides.
            this.label.place(this.divider.getLeft() + (this.divider.getWidth() >> 4), this.getButtonY() + 8, 6);
            this.label.draw(g);
        }

        /**
         * Only the first button under the point is highlighted.
         */
        @Override
        public void press(int x, int y) {
            for (int i = 0; i < this.buttons.length; ++i) {
                if (this.buttons[i].isInside(x, y)) {
                    this.buttons[i].setSelected(true);
                    break;
                }
            }

        }

        /**
         * onClaim fires for any button under the release point, whether or not it was pressed.
         * Every button is then deselected, so releasing elsewhere just clears the highlight.
         */
        @Override
        public void release(int x, int y) {
            for (int i = 0; i < this.buttons.length; ++i) {
                if (this.buttons[i].isInside(x, y)) {
                    this.buttons[i].onClaim();
                }

                this.buttons[i].setSelected(false);
            }

        }

        /**
         * Midpoint between the divider top and the first button's top; tops of 100 and 180 give
         * 140.
         */
        public int getButtonY() {
            return this.divider.getTop() + (this.buttons[0].getTop() - this.divider.getTop() >> 1);
        }

        /**
         * Plays sound 3 and removes only this dialog from the screen stack.
         */
        private class CancelButton extends FrameButton {
            private CancelButton() {
            }

            @Override
            public Image loadIcon() {
                // Type 7 matches the "7" entry (word.img) in ImageLoader's path table.
                return loadImage("word_cancel.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                GameMain.removeScreen(PurchaseDialog.this);
            }
        }

        /**
         * Plays sound 4, calls pushScreen with null four times and then pushes BattlePanel(3);
         * this button does not remove the dialog.
         */
        private class MallButton extends FrameButton {
            private MallButton() {
            }

            @Override
            public Image loadIcon() {
                return loadImage("word_mall.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);

                for (int i = 0; i < 4; ++i) {
                    GameMain.pushScreen((Component) null);
                }

                GameMain.pushScreen(new BattlePanel(3));
            }
        }
    }
}
