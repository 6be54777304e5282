/*
 * Role selection screen: two role panels sit around a central backdrop, and a corner button plays
 * a sound and resets the game. Each panel shows an avatar, text strips, a create or login button
 * and a delete button. Login sends the role name as command 12, and the reply handler stores the
 * user id and answers with the screen size as command 70. MapDataHandler, registered in the
 * constructor for message 27, reads map parameters into currentMap, sets the squad up and replaces
 * the screen stack with a BattleScene. Deleting goes through a pushed confirmation dialog that
 * sends command 11 and reads back a result code.
 */
package app.game;

import sprite.AnimatedSprite;
import app.widget.ItemInfo;
import app.audio.SoundEffects;
import game.battle.Squad;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.engine.Component;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.map.BattleScene;
import app.map.TransitionState;
import net.prinono.MessageHandler;
import app.proto.DualButtonPanel;
import app.proto.NameplateSprite;
import app.loading.LoadingAnimation;
import app.data2.ClassPalette;
import app.ui.chat.FriendCache;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.PlainButton;
import app.ui.widget.button.themed.ProgressButton;
import app.ui.frame.ProgressBar;
import app.hud.BackdropPanel;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.battle6.PacketBuilder;
import app.sprite.Sprite;
import app.stats.FileStorage;
import ysj.main.GameActivity;

public class GameScreen extends Component {

    private final StartButton startButton;
    private final ClickButton clickButton;

    private final RolePanel rolePanelLeft;
    private final RolePanel rolePanelRight;
    private LoadingAnimation loadingOverlay;
    private Squad currentMap;

    public GameScreen(DualButtonPanel panel) {
        loadingOverlay = new LoadingAnimation();

        // Centred horizontally and 24 px below the vertical centre; on an 800x480 screen that is
        // (400, 264). The other widgets and the delete dialog are placed relative to this button.
        startButton = new StartButton(GameCanvas.screenWidth >> 1, 24 + (GameCanvas.screenHeight >> 1), 3);
        // Placed 24 px left of the backdrop's right edge, level with its top.
        clickButton = new ClickButton(startButton.getRight() - 24, startButton.getTop(), 3);
        // The left panel sits 252 px right of the backdrop's left edge and the right panel 252 px
        // left of its right edge, both 88 px below its top.
        rolePanelLeft = new RolePanel(startButton.getLeft() + 252, startButton.getTop() + 88, 17);
        rolePanelRight = new RolePanel(startButton.getRight() - 252, startButton.getTop() + 88, 17);

        // The handler reads into currentMap when message 27 arrives, so a role must have been
        // chosen (LoginButton or setCurrentMap) before then. If it is null, the resulting
        // exception is caught and printed, and the screen does not change.
        MessageHandler msg = new MapDataHandler();
        GameMain.screenFont.registerHandler(msg);

        new PlaceholderState();

        Fonts.load();
        loadingOverlay = null;
    }

    @Override
    public void press(int x, int y) {
        // While loadingOverlay is non-null all touches are ignored; it is set in the constructor
        // and cleared once loading there has finished.
        if (loadingOverlay == null) {
            // Only the first hit gets the press, checked in this order: corner button, left panel,
            // right panel.
            if (clickButton.isInside(x, y)) {
                clickButton.setSelected(true);
            } else if (rolePanelLeft.isInside(x, y)) {
                rolePanelLeft.press(x, y);
            } else if (rolePanelRight.isInside(x, y)) {
                rolePanelRight.press(x, y);
            }
        }
    }

    public void setCurrentMap(Squad map) {
        currentMap = map;
    }

    @Override
    public void draw(Graphics g) {
        startButton.draw(g);
        clickButton.draw(g);
        rolePanelLeft.draw(g);
        rolePanelRight.draw(g);
        if (loadingOverlay != null) {
            loadingOverlay.draw(g);
        }
    }

    /**
     * Index 0 fills the left panel and every later index overwrites the right one, so with three
     * roles the right panel ends up showing the third. infos must be at least as long as roles or
     * the loop throws.
     */
    public void setRoles(Squad[] roles, ItemInfo[] infos) {
        for (int i = 0; i < roles.length; i++) {
            if (i == 0) {
                rolePanelLeft.setRole(roles[i], infos[i]);
            } else {
                rolePanelRight.setRole(roles[i], infos[i]);
            }
        }
    }

    @Override
    public void release(int x, int y) {
        if (loadingOverlay == null) {
            // The claim fires only when onNormalClick() holds and the release point is inside the
            // button. Selection is cleared and both panels get the release wherever it landed, so
            // they can reset their own buttons.
            if (clickButton.onNormalClick() && clickButton.isInside(x, y)) {
                clickButton.onClaim();
            }
            clickButton.setSelected(false);
            rolePanelLeft.release(x, y);
            rolePanelRight.release(x, y);
        }
    }

    /**
     * Corner button on the backdrop; claiming it plays sound 3 and calls
     * app.game2.GameManager.resetGame().
     */
    private class ClickButton extends PlainButton {
        public ClickButton(int x, int y, int alignment) {
            super(x, y, alignment);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte)3, 1);
            app.game2.GameManager.resetGame();
        }
    }

    /**
     * Backdrop that only draws itself; its position and edges are the anchor for the other
     * widgets.
     */
    private class StartButton extends BackdropPanel {
        public StartButton(int x, int y, int alignment) {
            super(x, y, alignment);
        }

        @Override
        public void draw(Graphics g) {
            super.draw(g);
        }
    }

    private class PlaceholderState {
        public PlaceholderState() { }
    }

    /**
     * One 300x312 role card. Until setRole runs it has no role: the avatar draws only its frame,
     * the primary button is a create button, and the delete button ignores claims.
     */
    private class RolePanel extends Sprite {
        private final AvatarPanel avatar;

        private final TextStrip constellationStrip;
        private final TextStrip jobStrip;
        private final TextLabel jobLabel;
        private final TextStrip titleStrip;
        private final TextStrip prestigeStrip;
        private final TextStrip pkStrip;
        private final TextStrip activeStrip;

        private ButtonBase primaryButton;
        private ButtonBase secondaryButton;
        private Squad role;

        public RolePanel(int x, int y, int alignment) {
            setRect(x, y, 300, 312, alignment);
            avatar = new AvatarPanel(getLeft(), getTop(), 20);

            // Replaced by a LoginButton in setRole, so a filled panel offers login instead of
            // create.
            primaryButton = new CreateRoleButton();
            secondaryButton = new DeleteRoleButton();

            // The strips are chained off the avatar. Constellation sits 16 px right of it, and job
            // and jobLabel share the constellation strip's x and top. Title sits under the avatar,
            // prestige to the right of title, pk under title, and active to the right of pk.
            constellationStrip = new TextStrip(loadImage("word_strip_constellation.png", 7), avatar.getRight() + 16, avatar.getBottom() - 2, 168, 40, 36);
            jobStrip = new TextStrip(loadImage("word_strip_job.png", 7), constellationStrip.getPosX(), constellationStrip.getTop(), 168, 40, 33);
            jobLabel = new TextLabel(jobStrip.getPosX(), jobStrip.getTop(), 168, 40, 33);

            titleStrip = new TextStrip(loadImage("word_strip_title.png", 7), avatar.getLeft(), avatar.getBottom(), 145, 56, 20);
            prestigeStrip = new TextStrip(loadImage("word_strip_prestige.png", 7), titleStrip.getRight(), titleStrip.getBottom(), 145, 56, 36);
            pkStrip = new TextStrip(loadImage("word_strip_pk.png", 7), titleStrip.getLeft(), titleStrip.getBottom(), 145, 56, 20);
            activeStrip = new TextStrip(loadImage("word_strip_active.png", 7), pkStrip.getRight(), pkStrip.getBottom(), 145, 56, 36);
        }

        @Override
        public void press(int x, int y) {
            if (avatar.isInside(x, y)) {
                avatar.setSelected(true);
            } else if (primaryButton.isInside(x, y)) {
                primaryButton.setSelected(true);
            } else if (secondaryButton.isInside(x, y)) {
                secondaryButton.setSelected(true);
            }
        }

        public void setRole(Squad role, ItemInfo info) {
            this.role = role;
            avatar.setRole(role);
            // A fresh LoginButton is made on each call. It needs no position here because draw
            // places it every frame.
            primaryButton = new LoginButton();


            jobLabel.setText(role.name);
            // jobLabel shows the role's name, while jobStrip gets the class name that ClassPalette
            // returns for role.level.
            jobStrip.setText(ClassPalette.getNameById(role.level));

            String[] constellations = {
                "牧羊座", "金牛座", "双子座", "巨蟹座", 
                "狮子座", "室女座", "天秤座", "天蝎座", 
                "射手座", "摩羯座", "宝瓶座", "双鱼座"
            };
            // role.energy indexes these 12 names, so it must be 0 to 11. Any other value throws
            // ArrayIndexOutOfBoundsException before the title and counters below are set.
            constellationStrip.setText(constellations[role.energy]);

            // ItemInfo fields are reused as display values: text is the title, and x, y and width
            // are the prestige, pk and active numbers.
            titleStrip.setText(info.text);
            prestigeStrip.setText(String.valueOf(info.x));
            pkStrip.setText(String.valueOf(info.y));
            activeStrip.setText(String.valueOf(info.width));
        }

        @Override
        public void draw(Graphics g) {
            avatar.draw(g);
            // Buttons are placed on every frame relative to the panel's bottom edge, which is how
            // a button swapped in by setRole gets its place.
            primaryButton.place(getLeft() + 16, getBottom(), 36);
            primaryButton.draw(g);
            secondaryButton.place(getRight() - 20, getBottom(), 40);
            secondaryButton.draw(g);

            jobLabel.draw(g);
            jobStrip.draw(g);
            constellationStrip.draw(g);
            titleStrip.draw(g);
            prestigeStrip.draw(g);
            pkStrip.draw(g);
            activeStrip.draw(g);
        }

        @Override
        public void release(int x, int y) {
            // At most one of the three is claimed, checked in this order. All three are deselected
            // afterwards, so a press that drifts off its target just cancels.
            if (avatar.onNormalClick() && avatar.isInside(x, y)) {
                avatar.onClaim();
            } else if (primaryButton.onNormalClick() && primaryButton.isInside(x, y)) {
                primaryButton.onClaim();
            } else if (secondaryButton.onNormalClick() && secondaryButton.isInside(x, y)) {
                secondaryButton.onClaim();
            }
            avatar.setSelected(false);
            primaryButton.setSelected(false);
            secondaryButton.setSelected(false);
        }

        @Override
        public void onReleased(int x, int y) { }

        /**
         * 104x128 avatar button that draws the role's animated figure over a shadow, with a level
         * label in the bottom left. Each claim steps the figure to the next entry of frameOrder.
         */
        private class AvatarPanel extends ProgressButton {
            private final Image shadowImage;
            private Squad role;

            private byte frameIndex;
            /**
             * frameIndex picks one of these four values, which goes as the second argument to the
             * AnimatedSprite constructor.
             */
            private final byte[] frameOrder = new byte[]{1, 3, 4, 2};

            public AvatarPanel(int x, int y, int alignment) {
                super(x, y, 104, 128, alignment);
                shadowImage = loadImage("shadow.png", 5);
            }

            public void setRole(Squad role) {
                this.role = role;
                // Builds a new figure on every call, replacing any earlier one on the role. It is
                // centred on posX with its bottom 24 px above the panel's bottom; a 60 px wide
                // figure with posX 200 gets offsetX 170.
                this.role.figure = new AnimatedSprite(this.role.getStats(), frameOrder[frameIndex]);
                this.role.figure.setOffsetX(getPosX() - (this.role.figure.getWidth() >> 1));
                this.role.figure.setOffsetY(getBottom() - 24 - this.role.figure.getHeight());
            }

            @Override
            public void draw(Graphics g) {
                super.draw(g);

                if (role != null) {
                    g.drawImageAligned(shadowImage, getPosX(), getBottom() - 28, 3);
                    // The figure is advanced once per draw, so its animation speed follows the
                    // frame rate.
                    role.figure.advance();
                    role.figure.draw(g);

                    // rank is cast to int so the label reads as a whole number, such as "Lv.12".
                    Interpolator.drawTextWithFrame(g, Fonts.fontSize18, "Lv." + (int) role.rank, getLeft() + 8, getBottom() - 6, 36, 6831911, 16777215);
                }
            }

            @Override
            public Image getImage() {
                return loadImage("linear.png", 5);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte)3, 1);
                // frameIndex cycles 0, 1, 2, 3, then back to 0.
                if (frameIndex < frameOrder.length - 1) {
                    ++frameIndex;
                } else {
                    frameIndex = 0;
                }
                if (role != null) {
                    // Rebuilds the figure so the new frameOrder entry takes effect at once.
                    setRole(role);
                }
            }
        }

        private class LoginButton extends ProgressButton {
            private final Image loginImage;

            public LoginButton() {
                super(190, 40);
                loginImage = loadImage("word_button_login.png", 7);
            }

            @Override
            public void draw(Graphics g) {
                super.draw(g);
                // With onNormalClick() true the label is drawn one pixel right and one pixel lower
                // (posY - 1 against posY - 2) than otherwise.
                if (onNormalClick()) {
                    g.drawImageAligned(loginImage, getPosX() + 1, getPosY() - 1, 3);
                } else {
                    g.drawImageAligned(loginImage, getPosX(), getPosY() - 2, 3);
                }
            }

            @Override
            public Image getImage() {
                return loadImage("linear.png", 5);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte)4, 1);
                // Points the outer currentMap at this panel's role, so the later message 27 fills
                // in the chosen role.
                currentMap = role;
                Fonts.hideWaitScreen();
                try {
                    // The reply handler is registered before command 12 goes out, so a fast reply
                    // still finds it.
                    GameMain.screenFont.registerHandler(new RoleInfoHandler());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ExtendedDataOutput dos = new ExtendedDataOutput(baos);
                    dos.writeUTF(role.getName());
                    // The payload is just the role name in writeUTF form, taken from the buffer
                    // before the streams are closed.
                    byte[] data = baos.toByteArray();
                    baos.close();
                    dos.close();
                    GameMain.screenFont.sendCommandWithData((byte)12, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Handles the reply to command 12; prepare's value "12" is the key used to register and
         * remove it.
         */
        private class RoleInfoHandler implements MessageHandler {
            public RoleInfoHandler() { }

            @Override
            public String prepare() {
                return String.valueOf(12);
            }

            @Override
            public void handle(ByteArrayInputStream data) {
                Fonts.showWaitScreen();
                try {
                    ExtendedDataInput reader = new ExtendedDataInput(data);
                    // The reply carries one int, stored as the role's userId. The answer sent as
                    // command 70 holds screen width and height as two shorts.
                    role.userId = reader.readInt();
                    reader.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ExtendedDataOutput writer = new ExtendedDataOutput(baos);
                    writer.writeShort(GameCanvas.screenWidth);
                    writer.writeShort(GameCanvas.screenHeight);
                    byte[] payload = baos.toByteArray();
                    baos.close();
                    writer.close();
                    GameMain.screenFont.sendCommandWithData((byte)70, payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unregisters itself after every reply, even when parsing failed, so each login
                // handles one response; the next login registers a new handler.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }

        /**
         * Drawn like LoginButton, with the create label and the same one-pixel shift.
         */
        private class CreateRoleButton extends ProgressButton {
            private final Image createImage;

            public CreateRoleButton() {
                super(190, 40);
                createImage = loadImage("word_button_create.png", 7);
            }

            @Override
            public void draw(Graphics g) {
                super.draw(g);
                if (onNormalClick()) {
                    g.drawImageAligned(createImage, getPosX() + 1, getPosY() - 1, 3);
                } else {
                    g.drawImageAligned(createImage, getPosX(), getPosY() - 2, 3);
                }
            }

            @Override
            public Image getImage() {
                return loadImage("linear.png", 5);
            }

            @Override
            public void onClaim() { }
        }

        private class DeleteRoleButton extends ButtonBase {
            private final Image xOffImage;
            private final Image xOnImage;

            public DeleteRoleButton() {
                xOnImage = loadImage("x_on.png", 5);
                xOffImage = loadImage("x_off.png", 5);
                // The button's size comes from the x_off image.
                setRect(posX, posY, xOffImage.getWidth(), xOffImage.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                if (onNormalClick()) {
                    g.drawImageAligned(xOnImage, getPosX(), getPosY(), 3);
                } else {
                    g.drawImageAligned(xOffImage, getPosX(), getPosY(), 3);
                }
            }

            @Override
            public void onClaim() {
                // While the panel has no role nothing happens; otherwise a confirmation dialog for
                // that role is pushed.
                if (role != null) {
                    SoundEffects.playSound((byte)4, 1);
                    ScreenStack.pushScreen(new DeleteDialog(role));
                }
            }

            /**
             * Screen pushed for one deletion, holding the role it was built for and a dialog box
             * centred on the backdrop's position.
             */
            private class DeleteDialog extends Component{
                private final DeleteDialogBox dialogBox;
                private Squad role;

                public DeleteDialog(Squad role) {
                    this.role = role;
                    // The ¤ segments of the prompt are kept exactly as given, and the role name is
                    // appended at the end.
                    String message = "¤000000是否删除人物¤1e90ff" + role.getName();
                    dialogBox = new DeleteDialogBox(message, 
                        GameScreen.this.startButton.getPosX(), 
                        GameScreen.this.startButton.getPosY(), 3);
                }

                private class DeleteDialogBox extends NameplateSprite {
                    public DeleteDialogBox(String msg, int x, int y, int alignment) {
                        super(msg, x, y, alignment);
                    }

                    @Override
                    public void onCancel() {
                        SoundEffects.playSound((byte)3, 1);
                        ScreenStack.pushScreen(null);
                    }

                    @Override
                    public void onConfirm() {
                        // Both cancel and confirm call pushScreen(null) first; confirm then sends
                        // the request.
                        ScreenStack.pushScreen(null);
                        Fonts.hideWaitScreen();
                        SoundEffects.playSound((byte)4, 1);
                        try {
                            // Registered before command 11 is sent. The payload is the role name
                            // followed by an empty second UTF string.
                            GameMain.screenFont.registerHandler(new DeleteConfirmHandler());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ExtendedDataOutput dos = new ExtendedDataOutput(baos);
                            dos.writeUTF(role.getName());
                            dos.writeUTF("");
                            byte[] data = baos.toByteArray();
                            dos.close();
                            baos.close();
                            GameMain.screenFont.sendCommandWithData((byte)11, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void press(int x, int y) {
                    // Presses only reach the box when they land inside it, while every release is
                    // passed on so it can clear its pressed state.
                    if (dialogBox.isInside(x, y)) {
                        dialogBox.press(x, y);
                    }
                }

                @Override
                public void draw(Graphics g) {
                    dialogBox.draw(g);
                }

                @Override
                public void release(int x, int y) {
                    dialogBox.release(x, y);
                }
            }

            /**
             * Handles the reply to command 11 under key "11".
             */
            private class DeleteConfirmHandler implements MessageHandler {
                public DeleteConfirmHandler() { }

                @Override
                public String prepare() {
                    return String.valueOf(11);
                }

                @Override
                public void handle(ByteArrayInputStream data) {
                    Fonts.showWaitScreen();
                    try {
                        // The reply is one result byte. Code 1 shows a fixed message with
                        // Fonts.broadcastMessage, every other code is ignored, and the handler
                        // then removes itself.
                        int code = new ExtendedDataInput(data).readByte();
                        switch(code) {
                            case 1: {
                                Fonts.broadcastMessage("密码错误", 1);
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameMain.screenFont.unregisterHandler(prepare());
                }
            }
        }

        /**
         * Text over a line drawn by a ProgressBar built from line.png at the label's width. The
         * text sits 4 px above the bottom edge; with null text only the line is drawn.
         */
        private class TextLabel extends Sprite {
            private final ProgressBar lineRenderer;
            private String text;

            public TextLabel(int x, int y, int width, int height, int alignment) {
                setRect(x, y, width, height, alignment);
                lineRenderer = new ProgressBar(loadImage("line.png", 5), width);
            }

            public void setText(String txt) {
                text = txt;
            }

            @Override
            public void draw(Graphics g) {
                lineRenderer.place(getPosX(), getBottom(), 33);
                lineRenderer.draw(g);

                if (text != null) {
                    Interpolator.drawTextWithFrame(g, Fonts.fontSize18, text, getPosX(), getBottom() - 4, 33, 6831911, 16777215);
                }
            }
        }

        /**
         * Holds a layout rect and a string; its draw paints nothing, so the strips here give
         * positions to the widgets placed from them.
         */
        private class TextStrip extends Sprite {
            private String text;

            public TextStrip(Image img, int x, int y, int width, int height, int alignment) {
                setRect(x, y, width, height, alignment);
            }

            public void setText(String txt) {
                text = txt;
            }

            @Override
            public void draw(Graphics g) { }
        }
    }

    /**
     * Handles message 27: reads map setup values into currentMap, prepares it and switches to the
     * battle scene.
     */
    private class MapDataHandler implements MessageHandler {
        private byte maxRows;
        private byte maxCols;

        public MapDataHandler() { }

        @Override
        public String prepare() {
            return String.valueOf(27);
        }

        @Override
        public void handle(ByteArrayInputStream data) {
            try {
                ExtendedDataInput reader = new ExtendedDataInput(data);

                Squad squad = GameScreen.this.currentMap;
                // Fields are read in a fixed order: a byte, an int, then five bytes. The & 255
                // masks make those bytes unsigned, so a byte of -1 becomes 255.
                squad.lastDir = reader.readByte();
                squad.originX = reader.readInt();
                System.out.println("地图类型previe2：" + (int) squad.lastDir + " 地图编号：" + squad.originX);
                squad.originY = reader.readByte() & 255;
                squad.tileSize2 = reader.readByte() & 255;
                squad.nextDir = reader.readByte();
                squad.maxDamage = (short)(reader.readByte() & 255);
                squad.minDamage = (short)(reader.readByte() & 255);

                // Setup runs on the same squad in this order: defaults, grid-derived fields, zone
                // 0 colours and pausing, then phase 1 once ImageLoader.loadAll returns.
                squad.loadDefaults();
                applyGridOffsets(squad);
                squad.setColorsForZone(0);
                squad.setPaused(true);
                squad.viewMode = 0;

                ImageLoader.loadAll();
                squad.phase = 1;

                FriendCache.load();

                // Removes the stored RadMap and TowerMap entries before the new map starts.
                FileStorage.delete("RadMap");
                FileStorage.delete("TowerMap");

                GameActivity.getInstance().onCreateRole(GameManager.serverAddress, squad, GameActivity.instance);

                PacketBuilder pb = new PacketBuilder();
                ExtendedDataOutput writer = pb.getWriter();
                // A byte 7 and an int 1 are written and sent as packet -42 through PacketBuilder.
                writer.writeByte(7);
                writer.writeInt(1);
                pb.send((byte)-42);

                TransitionState transitionState = new TransitionState();
                BattleScene mapNavigator = new BattleScene(squad, transitionState);
                // The whole screen stack is replaced by the battle scene. If anything above
                // throws, the exception is printed and this screen stays.
                ScreenStack.replaceAll(mapNavigator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Derives the squad's bounds from the grid size. On 800x480, maxCols is 14 and maxRows 11,
         * which gives level2 13, rank2 10, armor 9, tier 12, defense 7, attack 10, speed2 4 and
         * range 7.
         */
        private void applyGridOffsets(Squad squad) {
            computeGridSize();
            squad.level2 = (byte) (maxCols - 1);
            squad.rank2 = (byte) (maxRows - 1);
            squad.armor = (byte) (squad.rank2 - 1);
            squad.tier = (byte) (squad.level2 - 1);
            squad.defense = (byte) (squad.armor - 2);
            squad.attack = (byte) (squad.tier - 2);
            squad.speed2 = (byte) (maxRows - 7);
            squad.range = (byte) (maxCols - 7);
        }

        // Number of 48 px tiles covering the screen on each axis, halved plus a margin of 6
        private void computeGridSize() {
            maxCols = (byte) (GameCanvas.screenWidth / 48);
            // A partial tile counts as a whole one: 800 / 48 is 16 with 32 left over, giving 17.
            if (GameCanvas.screenWidth % 48 != 0) {
                ++maxCols;
            }

            maxRows = (byte) (GameCanvas.screenHeight / 48);
            if (GameCanvas.screenHeight % 48 != 0) {
                ++maxRows;
            }
            // With 480 px height, 10 tiles halve to 5 and the margin makes 11; 17 columns halve to
            // 8, making 14.
            maxRows = (byte) ((maxRows >> 1) + 3 + 2 + 1);
            maxCols = (byte) ((maxCols >> 1) + 3 + 2 + 1);
        }
    }
}
