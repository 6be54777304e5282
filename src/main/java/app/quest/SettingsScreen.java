/*
 * Settings screen drawn on top of a MainMenuScreen that keeps receiving input. Its SettingsPanel,
 * built in the constructor, assigns the outer menuPanel field and fills it with a system options
 * row (a GearMenu and a label) and a close button that hands the exit to the background. It also
 * loads a title strip and an avatar image from the app's private file "a.png". Press and release
 * go to both the background and menuPanel without a hit test, while onReleased reaches only the
 * background. Each frame the panel is centred on screen, and the title and avatar are drawn
 * relative to it.
 */
package app.quest;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import game.menu2.MainMenuScreen;
import game.ui.gear.GearMenu;
import javax.graphics.Graphics;
import javax.graphics.Image;
import ysj.main.GameActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SettingsScreen extends Component {

    // 系统选项的菜单面板。
    private ItemPanel menuPanel;
    // 系统选项界面的总面板。
    private SettingsPanel settingsPanel;
    // 系统选项页面的背景页面。
    private MainMenuScreen background;
    /**
     * Stays null when the file is missing or cannot be read, and draw then skips it.
     */
    private Image avatar;
    private Image titleImage;

    /**
     * 游戏设置页面。
     *
     * @param background 系统选项页面的背景页面。
     */
    public SettingsScreen(MainMenuScreen background) {
        // The background must be set before SettingsPanel is built, because the panel passes it to
        // menuPanel and the close button calls it.
        this.background = background;

        // 呈现系统选项页面的总面板。
        settingsPanel = new SettingsPanel();
    }

    @Override
    public void prepare() {

    }

    @Override
    public void onRemoved() {
        settingsPanel.dispose();
    }

    @Override
    public void press(int x, int y) {
        // 背景页面同样接收按下事件。
        background.press(x, y);

        // 菜单面板不用判断位置。
        menuPanel.press(x, y);
    }

    @Override
    public void draw(Graphics g) {
        settingsPanel.draw(g);
    }

    @Override
    public void release(int x, int y) {

        // 背景页面同样接收释放事件。
        background.release(x, y);
        // 释放面板。
        menuPanel.release(x, y);

    }

    @Override
    public void onReleased(int x, int y) {
        // 背景页面随时可以点击。
        background.onReleased(x, y);
    }

    @Override
    public void init() {
    }

    /**
     * 系统选项的总面板。
     */
    public class SettingsPanel extends Sprite {

        // 系统选项部分。
        private SystemOptions systemOptions;

        // 系统选项的标题文字。
        private TextLabel titleLabel;

        /**
         * 创建总面板及其中的选项和关闭按钮。
         */
        public SettingsPanel() {
            // 将设置选项页面作为最外层的面板。
            menuPanel = new ItemPanel(loadImage("rect13.png", 5), 440);

            // 添加系统选项的部分。
            systemOptions = new SystemOptions();
            menuPanel.setRightPanel(systemOptions);
            menuPanel.addItem(new SettingsCloseButton());

            // 设置面板的背景页面。
            menuPanel.setRightPanel(background);

            // 添加系统选项提示文字。
            titleLabel = new TextLabel(Fonts.fontSize20, "游戏设置");
            titleLabel.setBaseColor(0xffffff);

            // 添加标题的底端图框。
            titleImage = loadImage("name_strip.png", 5);

            // 读取保存在本地的图片。
            try {
                // openFileInput opens a file in the app's internal storage and throws
                // FileNotFoundException if that file has never been written.
                FileInputStream fis = GameActivity.instance.openFileInput("a.png");
                avatar = Image.fromStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void draw(Graphics g) {

            // 放置并绘制最外层的面板。
            menuPanel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                    3);
            // The title strip starts at the panel's left edge, 38 below its posY, while the title
            // text is offset 15 from the background's left edge instead.
            menuPanel.draw(g);

            // 呈现面板的标题。
            // 标题的图框
            g.drawImageAligned(titleImage, menuPanel.getLeft(), menuPanel.getPosY() + 38,
                    6);
            // 标题的文字内容
            titleLabel.place(background.getLeft() + 15, menuPanel.getPosY() + 38, 6);
            titleLabel.draw(g);

            if (avatar != null) {
                g.drawImageAligned(avatar, menuPanel.getRight() - 21, menuPanel.getBottom() - 30,
                        40);
            }

        }

        @Override
        protected void onDetach() {
            menuPanel.dispose();
        }

        /**
         * 系统选项面板的关闭按钮。
         */
        public class SettingsCloseButton extends FrameButton {

            @Override
            public void onClaim() {
                // The click sound plays before the background handles the exit.
                SoundEffects.playSound((byte) 3, 1);

                // 交给背景页面处理退出。
                background.handleExit();
            }

            @Override
            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }
        }

        /**
         * 系统选项的摘要。
         */
        public class SystemOptions extends Sprite {

            private TextLabel label;
            private GearMenu gearMenu;

            public SystemOptions() {
                label = new TextLabel(Fonts.fontSize20, "系统选项");
                label.setBaseColor(0xFFFFFF);

                // 添加系统选项菜单。
                gearMenu = new GearMenu();
                // The row's width is the sum of the label and gear widths, and its height is the
                // gear's.
                setRect(
                        posX,
                        posY,
                        label.getWidth() + gearMenu.getWidth(),
                        gearMenu.getHeight(),
                        alignment
                        );
            }

            @Override
            public void draw(Graphics g) {
                // The gear sits at the left edge and the label 15 pixels right of it, both placed
                // at the row's posY.
                gearMenu.place(getLeft(), getPosY(), 6);
                label.place(gearMenu.getRight() + 15, getPosY(), 6);

                gearMenu.draw(g);
                label.draw(g);
            }

            @Override
            protected void onDetach() {
                gearMenu.dispose();
            }
        }
    }
}
