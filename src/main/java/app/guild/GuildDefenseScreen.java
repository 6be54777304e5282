/*
 * Shows a menu of three guild-defense function buttons plus a return button, and each function
 * button opens another screen built with the stored guild level. GuildDefenseScreen passes touch
 * events to its DefenseMenuPanel. On press, the panel's grid sprite selects a button; on draw, it
 * lays the buttons out five per row; on release, it claims whichever button holds the release
 * point. The return button removes this screen through close. The function buttons push their
 * screen without closing this one.
 */
package app.guild;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.ItemPanel;
import app.ui.FrameButton;
import app.ui.MenuButton;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.util.Vector;

public class GuildDefenseScreen extends Component {
    private GuildDefenseScreen.DefenseMenuPanel menuPanel;
    /**
     * Passed unchanged into each of the three screens that the function buttons open.
     */
    private int guildLevel;

    public GuildDefenseScreen(int guildLevel) {
        this.guildLevel = guildLevel;
        // The panel height is a fixed 192 and does not depend on the button count. Shifting right
        // by one halves each screen dimension, so a screen 800 wide gives 400.
        this.menuPanel = new GuildDefenseScreen.DefenseMenuPanel(192);
        // The return button is added to the panel itself, while DefenseMenuGrid holds the function
        // buttons in its own Vector.
        this.menuPanel.addItem(new GuildDefenseScreen.DefenseReturnMenuItem());
    }

    private void close() {
        GameMain.removeScreen(this);
    }

    @Override
    public void press(int x, int y) {
        // Presses outside the panel are dropped. release and onReleased below are forwarded
        // whether or not the point is inside.
        if (this.menuPanel.isInside(x, y)) {
            this.menuPanel.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        menuPanel.draw(g);
    }

    @Override
    public void release(int x, int y) {
        this.menuPanel.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        this.menuPanel.onReleased(x, y);
    }

    private class InjuriesMenuItem extends MenuButton {
        private InjuriesMenuItem() {
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // Unlike the return button, this does not call close, so this screen is not removed
            // when the guard screen opens.
            GameMain.pushScreen(new GuardRebornView(GuildDefenseScreen.this.guildLevel));
        }

        @Override
        public Image createIcon() {
            return loadImage("function_icon_injuries.png", 5);
        }
    }

    private class GuardTeamMenuItem extends MenuButton {
        private GuardTeamMenuItem() {
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            GameMain.pushScreen(new GuildBuildScreen(GuildDefenseScreen.this.guildLevel));
        }

        @Override
        public Image createIcon() {
            return loadImage("function_icon_guarderteam.png", 5);
        }
    }

    private class AllocateMenuItem extends MenuButton {
        private AllocateMenuItem() {
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            GameMain.pushScreen(new GuildWindow(GuildDefenseScreen.this.guildLevel));
        }

        @Override
        public Image createIcon() {
            return loadImage("function_icon_allocate.png", 5);
        }
    }

    private class DefenseReturnMenuItem extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_return.png", 7);
        }

        private DefenseReturnMenuItem() {
        }

        @Override
        public void onClaim() {
            // The return button plays sound 3, while the function buttons play sound 4.
            SoundEffects.playSound((byte) 3, 1);
            GuildDefenseScreen.this.close();
        }
    }

    private class DefenseMenuPanel extends ItemPanel {
        public DefenseMenuPanel(int height) {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, height, 3);
            this.setTopPanel(new DefenseMenuPanel.DefenseMenuTitle());
            this.setRightPanel(new DefenseMenuPanel.DefenseMenuGrid());
        }

        private class DefenseMenuTitle extends Sprite {
            private TextLabel title = new TextLabel(Fonts.fontSize24, " \u25cf \u516c\u4f1a\u5e03\u9632\u529f\u80fd\u5217\u8868");

            public DefenseMenuTitle() {
                // 16777215 is 0xFFFFFF, full intensity in every RGB channel.
                this.title.setBaseColor(16777215);
                this.setRect(posX, posY, 240, 32, alignment);
            }

            @Override
            public void draw(Graphics g) {
                this.title.place(this.getLeft(), this.getPosY(), 6);
                this.title.draw(g);
            }
        }

        private class DefenseMenuGrid extends Sprite {
            private Vector items = new Vector();

            public DefenseMenuGrid() {
                this.items.addElement(new GuildDefenseScreen.AllocateMenuItem());
                this.items.addElement(new GuildDefenseScreen.GuardTeamMenuItem());
                this.items.addElement(new GuildDefenseScreen.InjuriesMenuItem());
                // Rows are the button count divided by five, rounded up; each row takes 80 pixels,
                // minus 16 once. With the three buttons added here: 3 % 5 is not 0, so 3 / 5 + 1 =
                // 1 row, giving a height of 80 - 16 = 64.
                this.setRect(posX, posY, 600,
                        (this.items.size() % 5 == 0 ? this.items.size() / 5 : this.items.size() / 5 + 1) * 80 - 16,
                        alignment);
            }

            @Override
            public void press(int x, int y) {
                // Only the first button containing the point is selected, because of the break.
                for (int i = 0; i < this.items.size(); ++i) {
                    ButtonBase button = (ButtonBase) this.items.elementAt(i);
                    if (button.isInside(x, y)) {
                        button.setSelected(true);
                        break;
                    }
                }

            }

            @Override
            public void draw(Graphics g) {
                // five buttons per row
                for (int i = 0; i < this.items.size(); ++i) {
                    ButtonBase button = (ButtonBase) this.items.elementAt(i);
                    // Button i goes to column i % 5 at 120-pixel steps and row i / 5 at 80-pixel
                    // steps. For example, i = 6 lands at left + 120, top + 80.
                    button.place(this.getLeft() + i % 5 * 120, this.getTop() + i / 5 * 80, 20);
                    button.draw(g);
                }

            }

            @Override
            public void release(int x, int y) {
                for (int i = 0; i < this.items.size(); ++i) {
                    ButtonBase button = (ButtonBase) this.items.elementAt(i);
                    if (button.isInside(x, y)) {
                        // A button is claimed whenever the release point is inside it, even if the
                        // press began on another button or nowhere.
                        button.onClaim();
                    }

                    // Every button is deselected, including one just claimed, so no selection
                    // outlives a release.
                    button.setSelected(false);
                }

            }
        }
    }
}
