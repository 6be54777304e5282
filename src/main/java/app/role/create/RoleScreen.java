/*
 * Draws one character card for a role-selection screen and turns taps on its buttons into actions
 * or network requests. setRoleData fills nine icon rows and an avatar from an ItemData and
 * replaces the button row: a role whose isEnabled() is true gets a lock icon and an unlock button,
 * any other gets start and delete buttons, and before any data is set only a create button exists.
 * press marks the first button under the touch, and release fires each button that reports a
 * normal click inside the touch. Start sends command 12 with the role title; its reply handler
 * stores a user ID and sends command 70 with the screen size.
 */
package app.role.create;

import android.util.Log;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.data2.ClassPalette;
import app.data2.Constellation;
import app.engine.GameCanvas;
import app.game.GameScreen;
import common.SceneTicker;
import app.game4.GameMain;
import app.map.BattleScene;
import app.model2.ItemData;
import app.proto.RoleShadowSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.MenuButton;
import app.ui.frame.NinePatch;
import app.ui.listener3.Callback;
import app.ui.widget.button.ButtonBase;
import game.effect.WordFireEffect;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class RoleScreen extends Sprite {
    private ImageLayer frame;
    private ImageLayer roleTag;
    private Avatar avatar;
    /**
     * Nine rows whose indexes match slotPositions; the order set in initViews decides which
     * ItemData field each row shows in setRoleData.
     */
    private SlotRow[] rows;
    /**
     * Created only when setRoleData sees isEnabled() true; draw shows it beside nameLabel only
     * when both exist.
     */
    private ImageLayer lockIcon;
    private ItemData roleData;
    /**
     * Buttons in insertion order; the index sets the left-to-right position in draw and the order
     * in which press tests them.
     */
    private Vector slots;
    /**
     * Each listener is optional; its button checks for null and, without a listener, only plays
     * the click sound.
     */
    private Callback unlockListener;
    private Callback createListener;
    private Callback deleteListener;
    /**
     * Row offsets from the frame's top-left, one pair per entry of rows: rows 0 to 2 form a column
     * at x 160, rows 3 to 5 one at x 50 and rows 6 to 8 one at x 228, each column stepping 34
     * down, so row 4 sits at 50,258.
     */
    private final int[][] slotPositions = new int[][]{{160, 104}, {160, 138}, {160, 172}, {50, 224}, {50, 258}, {50, 292}, {228, 224}, {228, 258}, {228, 292}};
    private TextLabel nameLabel;

    /**
     * Sizes the card to the frame image, which initViews has to load first.
     */
    public RoleScreen() {
        initViews();
        setRect(posX, posY, frame.getWidth(), frame.getHeight(), alignment);
    }

    /**
     * Builds the same views, but the card bounds take the given size instead of the frame's.
     */
    public RoleScreen(int width, int height) {
        initViews();
        setRect(posX, posY, width, height, alignment);
    }

    /**
     * Rows 0 to 2 use the two-image SlotRow with line1.png; the others use the one-image form.
     */
    private void initViews() {
        frame = new ImageLayer(loadImage("frame1.png", 36));
        roleTag = new ImageLayer(loadImage("role_tag1.png", 36));
        slots = new Vector();
        avatar = new Avatar();
        rows = new SlotRow[9];
        rows[0] = new SlotRow(loadImage("name.png", 36), loadImage("line1.png", 36));
        rows[1] = new SlotRow(loadImage("level.png", 36), loadImage("line1.png", 36));
        rows[2] = new SlotRow(loadImage("next.png", 36), loadImage("line1.png", 36));
        rows[3] = new SlotRow(loadImage("profess2.png", 36));
        rows[4] = new SlotRow(loadImage("constellation2.png", 36));
        rows[5] = new SlotRow(loadImage("knighthood.png", 36));
        rows[6] = new SlotRow(loadImage("prestige.png", 36));
        rows[7] = new SlotRow(loadImage("xe.png", 36));
        rows[8] = new SlotRow(loadImage("active.png", 36));
        // Before setRoleData the card holds only this button; setRoleData removes it.
        addSlot(new CreateButton());
    }

    @Override
    public void press(int x, int y) {
        // Only the first button containing the point is selected; release clears the selection on
        // every button.
        for (int i = 0; i < slots.size(); i++) {
            ButtonBase button = (ButtonBase) slots.elementAt(i);
            if (button.isInside(x, y)) {
                button.setSelected(true);
                break;
            }
        }
    }

    public void setRoleData(ItemData roleData) {
        this.roleData = roleData;
        // The avatar's shadow sprite is rebuilt from the role's bounds width and height, and its
        // level effect from getFlags().
        avatar.setPosition(roleData.getBoundsWidth(), roleData.getBoundsHeight(), 0);
        avatar.setLevel(roleData.getFlags());
        // A negative spacing swaps row 7 to the two-image form with sl.png before its text is set,
        // and the row shows the absolute value: spacing -5 gives text "5" in the new row, while
        // spacing 5 gives "5" in the original xe.png row.
        if (roleData.getSpacing() < 0) {
            rows[7] = new SlotRow(loadImage("sl.png", 36), loadImage("line2.png", 36));
        }
        rows[0].setNickname(roleData.getTitle());
        rows[1].setNickname(String.valueOf(roleData.getType()));
        rows[2].setNickname(String.valueOf(roleData.getCount()));
        rows[3].setNickname(ClassPalette.getNameById(roleData.getMode()));
        rows[4].setNickname(Constellation.getName(roleData.getTier()));
        rows[5].setNickname(roleData.getDescription());
        rows[6].setNickname(String.valueOf(roleData.getPadding()));
        rows[7].setNickname(String.valueOf(Math.abs(roleData.getSpacing())));
        rows[8].setNickname(String.valueOf(roleData.getLevel()));
        // A label is built only for a non-null, non-empty value; otherwise any earlier nameLabel
        // is kept.
        if (roleData.getLabel() != null && !roleData.getLabel().equals("")) {
            String label = roleData.getLabel();
            this.nameLabel = new TextLabel(Fonts.fontSize16, label);
            this.nameLabel.setBaseColor(65280);
        }
        // Removes the create button or the previous role's buttons, so each call leaves exactly
        // one or two buttons.
        clearSlots();
        // The return keeps start and delete off a role whose isEnabled() is true; such a role gets
        // only the unlock button and the lock icon.
        if (roleData.isEnabled()) {
            lockIcon = new ImageLayer(loadImage("lock.png", 5));
            addSlot(new UnlockButton());
            return;
        }
        addSlot(new StartButton());
        addSlot(new DeleteButton());
    }

    public void setUnlockListener(Callback unlockListener) {
        this.unlockListener = unlockListener;
    }

    /**
     * The unlock, create and delete buttons share this shape: play the click sound, then forward
     * to their listener if one is set; only the listener and icon file differ.
     */
    private class UnlockButton extends MenuButton {
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            if (unlockListener != null) {
                unlockListener.onAction();
            }
        }

        @Override
        public Image createIcon() {
            return loadImage("unlock.png", 36);
        }
    }

    private class CreateButton extends MenuButton {
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            if (createListener != null) {
                createListener.onAction();
            }
        }

        @Override
        public Image createIcon() {
            return loadImage("create.png", 36);
        }
    }

    private class DeleteButton extends MenuButton {
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            if (deleteListener != null) {
                deleteListener.onAction();
            }
        }

        @Override
        public Image createIcon() {
            return loadImage("delete.png", 36);
        }
    }

    private class StartButton extends MenuButton {
        /**
         * Registers the reply handler before sending command 12 with the role's title, so the
         * reply finds it; the handler hides the popup shown here.
         */
        private void reportName() {
            try {
                Fonts.showDefaultPopup();
                GameMain.screenFont.registerHandler(new StartResponseHandler());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExtendedDataOutput dos = new ExtendedDataOutput(baos);
                dos.writeUTF(roleData.getTitle());
                byte[] bt = baos.toByteArray();
                baos.close();
                dos.close();
                GameMain.screenFont.sendCommandWithData((byte) 12, bt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // Creates and starts the shared scene ticker only when none exists; later presses
            // reuse the existing one.
            if (BattleScene.ticker == null) {
                BattleScene.ticker = new SceneTicker();
                BattleScene.ticker.start();
            }
            Log.i("moveber", "start");
            // The GameScreen is not stored; it is built to call setCurrentMap with the role's icon
            // object before the server is sent the role's title.
            new GameScreen(null).setCurrentMap(roleData.getIcon());
            reportName();
        }

        @Override
        public Image createIcon() {
            return loadImage("start.png", 36);
        }

        /**
         * Key 12 pairs with the command byte reportName sends.
         */
        private class StartResponseHandler implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(12);
            }

            @Override
            public void handle(ByteArrayInputStream bais) {
                Fonts.hidePopup();
                try {
                    ExtendedDataInput dais = new ExtendedDataInput(bais);
                    // The reply's first int is stored as userId on the same icon object passed to
                    // setCurrentMap.
                    roleData.getIcon().userId = dais.readInt();
                    dais.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ExtendedDataOutput dos = new ExtendedDataOutput(baos);
                    // Command 70 carries the screen width, then the height, each written as a
                    // short.
                    dos.writeShort(GameCanvas.screenWidth);
                    dos.writeShort(GameCanvas.screenHeight);
                    byte[] bt = baos.toByteArray();
                    baos.close();
                    dos.close();
                    GameMain.screenFont.sendCommandWithData((byte) 70, bt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unregistered after the reply whether or not building and sending command 70
                // threw.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * Elements have to be ButtonBase for press and release and Sprite for draw, since those
     * methods cast every element to them.
     */
    public void addSlot(ButtonBase button) {
        slots.addElement(button);
    }

    private class Avatar extends Sprite {
        private WordFireEffect levelText;
        private RoleShadowSprite bounds;
        private ImageLayer shadowIcon;
        private ImageLayer avatarIcon;

        public Avatar() {
            avatarIcon = new ImageLayer(new NinePatch(ImageLoader.acquireImage("r.png", 5), 89, 112).getImage());
            shadowIcon = new ImageLayer(loadImage("shadow.png", 5));
            // Built with all-zero arguments; setPosition replaces it when role data is set.
            bounds = new RoleShadowSprite(0, 0, 0);
            setRect(posX, posY, avatarIcon.getWidth(), avatarIcon.getHeight(), alignment);
        }

        /**
         * Builds the level effect from the value minus one; setRoleData passes getFlags(), so
         * flags 3 gives an effect built with 2.
         */
        public void setLevel(int position) {
            this.levelText = new WordFireEffect(position - 1);
        }

        @Override
        public void draw(Graphics g) {
            // Draw order puts the avatar image first, then the shadow, then the bounds sprite on
            // top; the shadow sits 2 above the bounds' bottom edge, and refresh runs once per
            // draw.
            avatarIcon.place(getPosX(), getPosY(), 3);
            avatarIcon.draw(g);
            bounds.place(avatarIcon.getPosX(), avatarIcon.getPosY(), 3);
            shadowIcon.place(bounds.getPosX(), bounds.getBottom() - 2, 3);
            shadowIcon.draw(g);
            bounds.draw(g);
            bounds.refresh();
            if (levelText != null) {
                // The level effect is placed 24 left of the avatar image's left edge, at the
                // bottom of the Avatar sprite.
                levelText.place(avatarIcon.getLeft() - 24, getBottom(), 36);
                levelText.draw(g);
            }
        }

        public void setPosition(int layoutType, int count, int labelIndex) {
            this.bounds = new RoleShadowSprite(layoutType, count, labelIndex);
        }
    }

    private class SlotRow extends Sprite {
        private ImageLayer icon;
        private ImageLayer line;
        private boolean hasLine;
        private TextLabel nameLabel;

        /**
         * One-image rows still draw line2.png but leave hasLine false, which moves the text to the
         * line's right end.
         */
        public SlotRow(Image image) {
            this.icon = new ImageLayer(image);
            this.line = new ImageLayer(loadImage("line2.png", 36));
            // Width is icon plus line plus 4, and height is fixed at 32 in both constructors.
            setRect(posX, posY, this.icon.getWidth() + this.line.getWidth() + 4, 32, alignment);
        }

        public SlotRow(Image image, Image lineImage) {
            this.icon = new ImageLayer(image);
            this.line = new ImageLayer(lineImage);
            this.hasLine = true;
            setRect(posX, posY, this.icon.getWidth() + lineImage.getWidth() + 4, 32, alignment);
        }

        /**
         * Each call builds a new white label in fontSize14.
         */
        public void setNickname(String text) {
            this.nameLabel = new TextLabel(Fonts.fontSize14, text);
            this.nameLabel.setBaseColor(0xFFFFFF);
        }

        @Override
        public void draw(Graphics g) {
            // The icon is anchored at the row's left, 2 above its bottom, and the line at the
            // row's right edge.
            this.icon.place(getLeft(), getBottom() - 2, 36);
            this.icon.draw(g);
            this.line.place(getRight(), getBottom(), 40);
            this.line.draw(g);
            if (nameLabel != null) {
                // With hasLine the text starts 24 right of the icon; otherwise it ends 8 before
                // the line's right end.
                if (hasLine) {
                    nameLabel.place(icon.getRight() + 24, icon.getPosY(), 6);
                } else {
                    nameLabel.place(line.getRight() - 8, icon.getPosY(), 10);
                }
                nameLabel.draw(g);
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        // Only the frame is placed on the card's own position; every other element is placed from
        // the frame's edges on each draw, so moving the card moves everything.
        frame.place(getPosX(), getPosY(), 3);
        frame.draw(g);
        roleTag.place(frame.getLeft() + 28, frame.getTop() + 48, 20);
        // cut off the right edge of the role tag
        g.clipRect(roleTag.getLeft(), 0, roleTag.getWidth() - 12, GameCanvas.screenHeight);
        roleTag.draw(g);
        Fonts.drawBackground(g);
        avatar.place(frame.getLeft() + 50, frame.getTop() + 104, 20);
        avatar.draw(g);
        for (int i = 0; i < rows.length; i++) {
            rows[i].place(frame.getLeft() + slotPositions[i][0], frame.getTop() + slotPositions[i][1], 20);
            rows[i].draw(g);
        }
        if (lockIcon != null && nameLabel != null) {
            nameLabel.place(frame.getRight() - 24, roleTag.getPosY() + 2, 10);
            nameLabel.draw(g);
            lockIcon.place(nameLabel.getLeft() - 16, nameLabel.getPosY(), 10);
            lockIcon.draw(g);
        }
        // buttons are laid out in a row, 160 apart, centred below the frame
        for (int i = 0; i < slots.size(); i++) {
            Sprite sprite = (Sprite) slots.elementAt(i);
            // With two buttons the offsets from frame.getPosX() are -4 - 160 + 80 = -84 for the
            // first and +76 for the second; a single button sits at -4.
            sprite.place((frame.getPosX() - 4) - ((slots.size() * 160) >> 1) + 80 + i * 160, frame.getBottom() - 32, 33);
            sprite.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
        for (int i = 0; i < slots.size(); i++) {
            ButtonBase button = (ButtonBase) slots.elementAt(i);
            // A button fires only if onNormalClick() returns true and the release point is inside
            // it; where the press happened is not checked here.
            if (button.onNormalClick() && button.isInside(x, y)) {
                button.onClaim();
            }
            // Every button is deselected after the check, including those that did not fire.
            button.setSelected(false);
        }
    }

    public void setCreateListener(Callback createListener) {
        this.createListener = createListener;
    }

    public ItemData getRoleData() {
        // Null until setRoleData has been called.
        return this.roleData;
    }

    public void setDeleteListener(Callback deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void clearSlots() {
        slots.removeAllElements();
    }
}
