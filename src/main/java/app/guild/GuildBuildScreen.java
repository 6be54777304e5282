/*
 * Shows a guild's building list as a scrollable set of team cards, fetched from the server by
 * guild id. Construction creates the panel, a loading overlay and a BuildDataLoader whose
 * constructor sends the list request. The reply handler parses each build, passes the array to the
 * panel and sets loaded. The next draw then drops the overlay, which until then blocks all touch
 * input. The shared editing flag switches the panel's button row and each card's layout, exposing
 * per-team edit and delete buttons. Delete goes through a confirmation dialog that sends its own
 * request, and a successful reply calls reset to clear the list and fetch it again.
 */
package app.guild;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.Countdown;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.model.BaseConfig;
import app.proto.RoleShadowSprite;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ScaledButton;
import app.ui.frame.ProgressBar;
import app.ui.widget.button.ButtonBase;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

/**
 * [屏幕-公会建筑]
 *
 */
public class GuildBuildScreen extends Component {

    private GuildBuildPanel content;
    /**
     * Replaced on every reset; its loaded flag is the only thing that lets the overlay be dropped.
     */
    private BuildDataLoader loader;
    private int guildId;
    /**
     * Shared with every team card: while true, cards show their edit and delete buttons and accept
     * presses on them. Set by the edit button, cleared by cancel.
     */
    private boolean editing;
    /**
     * Non-null while waiting for the list reply; any non-null value makes press, release and
     * onReleased return before reaching the panel.
     */
    private LoadingAnimation overlay;

    /**
     * The panel is built before the loader, so it already exists when the loader's reply calls
     * setBuilds; the loader's constructor sends the request at once.
     */
    public GuildBuildScreen(int guildId) {
        this.guildId = guildId;
        this.content = new GuildBuildPanel();
        this.overlay = new LoadingAnimation();
        this.loader = new BuildDataLoader();
    }

    /**
     * Runs after every draw, so the frame after loading finishes is the first drawn without the
     * overlay and the first that takes input. If parsing the reply threw, loaded stays false and
     * the overlay stays up.
     */
    private void clearOverlayIfLoaded() {
        if (overlay != null && loader != null && loader.loaded) {
            overlay = null;
        }
    }

    private void closeScreen() {
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        if (content != null) {
            content.dispose();
        }
    }

    /**
     * Presses reach the panel only when inside its bounds, whereas release and onReleased forward
     * without a bounds check.
     */
    @Override
    public void press(int x, int y) {
        if (overlay != null) {
            return;
        }
        if (content.isInside(x, y)) {
            content.press(x, y);
        }
    }

    /**
     * The overlay is drawn over the panel, and the check that removes it runs only after both have
     * been drawn for this frame.
     */
    @Override
    public void draw(Graphics g) {
        content.draw(g);
        if (overlay != null) {
            overlay.draw(g);
        }
        clearOverlayIfLoaded();
    }

    @Override
    public void release(int x, int y) {
        if (overlay != null) {
            return;
        }
        content.release(x, y);
    }

    @Override
    public void onReleased(int arg0, int arg1) {
        if (overlay != null) {
            return;
        }
        content.onReleased(arg0, arg1);
    }

    /**
     * Panel centred on screen and 480 wide, holding the top button row and the team list as its
     * right panel. The edit and cancel buttons rebuild the button row.
     */
    private class GuildBuildPanel extends ItemPanel {

        private ButtonBase closeButton = new CloseButton();
        private ButtonBase editButton = new EditButton();
        private ButtonBase addButton = new AddButton();
        private ButtonBase cancelButton = new CancelButton();
        private TeamListPanel teamList;

        /**
         * Appends one card per build without clearing existing ones, so reset has to run first
         * when the list already holds cards.
         */
        public void setBuilds(BuildInfo[] buildInfos) {
            teamList.setTeams(buildInfos);
        }

        public void reset() {
            teamList.clearItems();
        }

        /**
         * Starts in view mode with close, edit and add buttons. Cancel is created as a field but
         * is only added while editing.
         */
        public GuildBuildPanel() {
            super(GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1,
                    480, 3);
            addItem(closeButton);
            addItem(editButton);
            this.addItem(addButton);
            ImageLayer title = new ImageLayer(loadImage("word_title_guarderteam_list.png", 7));
            this.addItem(title);
            teamList = new TeamListPanel();
            this.setRightPanel(teamList);
        }

        private class CancelButton extends FrameButton {

            @Override
            public Image loadIcon() {
                return loadImage("word_cancel.png", 7);
            }

            /**
             * Leaves edit mode and rebuilds the button row in the same order the constructor adds
             * it.
             */
            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                editing = false;
                clearItems();
                addItem(closeButton);
                addItem(editButton);
                addItem(addButton);
            }
        }

        private class AddButton extends FrameButton {

            @Override
            public Image loadIcon() {
                return loadImage("word_add.png", 7);
            }

            /**
             * Closes this screen before pushing the building screen with only the guild id, unlike
             * the per-team edit button, which also passes the team name.
             */
            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                closeScreen();
                GameMain.pushScreen(new GuildBuildingScreen(guildId));
            }
        }

        private class EditButton extends FrameButton {

            @Override
            public Image loadIcon() {
                return loadImage("word_editor.png", 7);
            }

            /**
             * Enters edit mode and replaces the whole button row with the single cancel button, so
             * close and add are unavailable until cancel is pressed.
             */
            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                editing = true;
                clearItems();
                addItem(cancelButton);
            }
        }

        private class CloseButton extends FrameButton {

            @Override
            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                closeScreen();
            }
        }

        /**
         * Wraps a ScrollPanel the size of this sprite, plus a TimedBar that is drawn and started
         * only when the list content overflows.
         */
        private class TeamListPanel extends Sprite {

            private ScrollPanel list;
            private TimedBar scrollBar;

            public TeamListPanel() {
                // Width is the panel width less 24; height is fixed at 356.
                this.setRect(posX, posY, GuildBuildPanel.this.getWidth() - 24, 356, alignment);
                list = new ScrollPanel(this.getWidth(),
                        this.getHeight());
                list.setVGap(8);
                // The bar is six sevenths of the list height: with the 356-tall list that is 2136
                // / 7, truncated to 305.
                scrollBar = new TimedBar(list.getHeight() * 6 / 7);
            }

            @Override
            public void press(int x, int y) {
                if (list.isInside(x, y)) {
                    list.press(x, y);
                }
            }

            @Override
            public void draw(Graphics g) {
                // The list is re-placed every frame from this sprite's current position, so moving
                // the sprite moves the list with it.
                list.place(getPosX(), getTop(), 17);
                list.draw(g);
                if (list.isOverflowing()) {
                    // The bar sits 8 pixels right of the list and is given the list's top, the top
                    // from onNormalClick(), the content height, the visible height and the scroll
                    // offset to compute its position.
                    scrollBar.place(list.getRight() + 8, list.getPosY(), 3);
                    scrollBar.adjust(list.getTop(),
                            list.onNormalClick().getTop(),
                            list.getContentHeight(),
                            list.getHeight(),
                            list.getScrollOffset());
                    scrollBar.draw(g);
                }
            }

            /**
             * Builds one background image, 64 narrower than the list, and shares it among all
             * cards made in this call; an empty array adds nothing.
             */
            public void setTeams(BuildInfo[] teams) {
                Image background = new ProgressBar(loadImage("rect7.png", 5),
                        this.getWidth() - 64).getImage();
                for (int i = 0; i < teams.length; i++) {
                    TeamItemPanel item = new TeamItemPanel(background, teams[i]);
                    list.addItem(item);
                }

            }

            /**
             * One card per build: a frame, a separator line, labels, one portrait per entry in the
             * build's teams vector with a number under each, and edit and delete buttons drawn
             * only in edit mode.
             */
            private class TeamItemPanel extends Sprite {

                private ImageLayer frame;
                private Font font;
                private BuildInfo team;
                private ImageLayer nameImage;
                private ImageLayer levelIcon;
                private ImageLayer lineImage;
                private Vector members;
                private TextLabel nameText;
                private ImageLayer teamImage;
                private ButtonBase deleteButton;
                private ButtonBase editButton;
                private TextLabel statusText;

                public TeamItemPanel(Image background, BuildInfo team) {
                    // Card width is the full list width, and its height is the shared background's
                    // height plus 16.
                    this.setRect(posX, posY, TeamListPanel.this.getWidth(), background.getHeight() + 16, this.alignment);
                    this.team = team;
                    members = new Vector();
                    this.frame = new ImageLayer(background);
                    font = Font.createFont(0, 3, 18);
                    nameImage = new ImageLayer(this.loadImage("eg_word_guarder.png", 7));
                    levelIcon = new ImageLayer(this.loadImage("word_lv.png", 7));
                    lineImage = new ImageLayer(loadImage("line9.png", 5));
                    nameText = new TextLabel(Fonts.fontSize18, team.name);
                    nameText.setBaseColor(0xFFFFFF);
                    // Each entry of the build's teams vector is cast to BaseConfig, so any other
                    // type stored there would throw ClassCastException here.
                    for (int i = 0; i < team.teams.size(); i++) {
                        BaseConfig entry = (BaseConfig) team.teams.elementAt(i);
                        members.add(new MemberRow(entry));
                    }
                    teamImage = new ImageLayer(loadImage("word_team.png", 7));
                    deleteButton = new DeleteTeamButton();
                    editButton = new EditTeamButton();
                    // A build with level 1 gets a red status label; for any other level statusText
                    // stays null and draw skips it.
                    if (team.level == 1) {
                        statusText = new TextLabel(Fonts.fontSize20, "战斗中");
                        statusText.setBaseColor(0xFF0000);

                    }
                }

                @Override
                public void press(int x, int y) {
                    // Outside edit mode presses are ignored, so the buttons can become selected
                    // only while editing.
                    if (!GuildBuildScreen.this.editing) {
                        return;
                    }
                    if (deleteButton.isInside(x, y)) {
                        deleteButton.setSelected(true);
                    } else if (editButton.isInside(x, y)) {
                        editButton.setSelected(true);
                    }
                }

                @Override
                public void draw(Graphics g) {
                    // In view mode the frame is placed by its x position. In edit mode it is
                    // placed by its left edge, and both buttons are drawn at the card's right edge
                    // less 4, the edit button 8 pixels below the delete button.
                    if (!GuildBuildScreen.this.editing) {
                        frame.place(this.getPosX(), this.getBottom(), 33);
                    } else {
                        frame.place(this.getLeft(), this.getBottom(), 36);
                        deleteButton.place(this.getRight() - 4, this.getPosY(), 40);
                        deleteButton.draw(g);
                        editButton.place(this.getRight() - 4, this.getPosY() + 8, 24);
                        editButton.draw(g);
                    }
                    frame.draw(g);
                    lineImage.place(frame.getPosX(), frame.getBottom() - 32, 3);
                    lineImage.draw(g);
                    nameImage.place(lineImage.getLeft() + 72, lineImage.getPosY() - 6, 40);
                    nameImage.draw(g);
                    levelIcon.place(nameImage.getRight(), lineImage.getPosY() + 6, 24);
                    levelIcon.draw(g);
                    // The card's own font and white colour apply only to the member numbers; the
                    // default font is restored after the loop for the labels drawn later.
                    g.setFont(font);
                    g.setRgb(0xFFFFFF);
                    int size = members.size();
                    for (int i = 0; i < size; i++) {
                        MemberRow row = (MemberRow) members.elementAt(i);
                        // Portraits step 44 pixels apart starting 104 right of the line's left
                        // edge, so the third member (i = 2) lands at left + 192.
                        row.place(lineImage.getLeft() + 104 + i * 44, lineImage.getPosY(), 33);
                        row.draw(g);
                        // A null member draws an empty string; otherwise the value from
                        // getLineCount, stored by the loader from the unsigned byte, is drawn at
                        // the level icon's height.
                        if (row.getMember() == null) {
                            g.drawText("", row.getPosX(), levelIcon.getPosY(), 3);
                        } else {
                            g.drawText(String.valueOf(row.getMember().getLineCount()), row.getPosX(), levelIcon.getPosY(), 3);
                        }
                    }
                    g.setFont(GameCanvas.defaultFont);
                    teamImage.place(frame.getLeft() + 16, frame.getTop(), 6);
                    teamImage.draw(g);
                    nameText.place(teamImage.getRight() + 8, teamImage.getPosY(), 6);
                    nameText.draw(g);
                    if (statusText != null) {
                        statusText.place(nameImage.getLeft(), levelIcon.getPosY(), 6);
                        statusText.draw(g);
                    }
                }

                @Override
                public void release(int x, int y) {
                    // A button fires only if it reports onNormalClick() and the release point is
                    // inside it. Delete is checked first, so at most one fires per release.
                    if (deleteButton.onNormalClick() && deleteButton.isInside(x, y)) {
                        deleteButton.onClaim();
                    } else if (editButton.onNormalClick() && editButton.isInside(x, y)) {
                        editButton.onClaim();
                    }
                    // Both buttons are deselected on every release, whether or not one fired.
                    deleteButton.setSelected(false);
                    editButton.setSelected(false);
                }

                @Override
                public void onReleased(int arg0, int arg1) {
                }

                /**
                 * Sprite sized to a RoleShadowSprite built from the entry's cloth, hair and weapon
                 * ids; draw places that portrait at this sprite's position.
                 */
                private class MemberRow extends Sprite {

                    private BaseConfig member;
                    private RoleShadowSprite portrait;

                    public MemberRow(BaseConfig member) {
                        this.member = member;
                        portrait = new RoleShadowSprite(member.getClothId(), member.getHairId(), member.getWeaponId());
                        this.setRect(posX, posY, portrait.getWidth(), portrait.getHeight(), this.alignment);
                    }

                    @Override
                    public void draw(Graphics g) {
                        portrait.place(this.getPosX(), this.getPosY(), 3);
                        portrait.draw(g);
                    }

                    public BaseConfig getMember() {
                        return member;
                    }
                }

                private class EditTeamButton extends ScaledButton {

                    @Override
                    public Image finish() {
                        return loadImage("word_little_editor.png", 7);
                    }

                    /**
                     * Closes this screen and opens the building screen for this guild with this
                     * card's team name.
                     */
                    @Override
                    public void onClaim() {
                        SoundEffects.playSound((byte) 4, 1);
                        closeScreen();
                        GameMain.pushScreen(new GuildBuildingScreen(guildId, team.name));
                    }
                }

                private class DeleteTeamButton extends ScaledButton {

                    @Override
                    public Image finish() {
                        return loadImage("word_little_delete.png", 7);
                    }

                    /**
                     * Only opens the confirmation; nothing is sent to the server until the
                     * dialog's confirm action runs.
                     */
                    @Override
                    public void onClaim() {
                        SoundEffects.playSound((byte) 4, 1);
                        GameMain.pushScreen(new ConfirmDeleteDialog(team.name));
                    }

                    private class ConfirmDeleteDialog extends BaseQuestScreen {

                        private String teamName;

                        /**
                         * The dialog is placed at the centre of the screen.
                         */
                        public ConfirmDeleteDialog(String teamName) {
                            this.teamName = teamName;
                            super.place(GameCanvas.screenWidth >> 1,
                                    GameCanvas.screenHeight >> 1,
                                    3);
                        }

                        @Override
                        protected String getTitle() {
                            return new StringBuffer().append("移除")
                                    .append("\u00a487CEEB")
                                    .append("[队伍：" + teamName + "]")
                                    .append("\u00a4FFFFFF")
                                    .append("，确定吗？").toString();
                        }

                        /**
                         * Confirm action: closes the dialog and registers the reply handler before
                         * the request goes out. It then sends kind byte 7, the guild id and the
                         * team name under command byte -24.
                         */
                        @Override
                        protected void getRight() {
                            GameMain.removeScreen(this);
                            GameMain.screenFont.registerHandler(new DeleteResponseHandler());
                            ByteArrayOutputStream bos;
                            try {
                                GameMain.screenFont.registerHandler(new DeleteResponseHandler());
                                bos = new ByteArrayOutputStream();
                                ExtendedDataOutput dos = new ExtendedDataOutput(bos);
                                dos.writeByte(7);
                                dos.writeInt(guildId);
                                dos.writeUTF(team.name);
                                // The bytes are copied out before either stream is closed.
                                byte[] data = bos.toByteArray();
                                bos.close();
                                dos.close();
                                GameMain.screenFont.sendCommandWithData((byte) -24, data);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }

                        }

                        /**
                         * Dismissing the dialog only removes it; no request is sent.
                         */
                        @Override
                        protected void onDetach() {
                            GameMain.removeScreen(this);
                        }
                    }

                    /**
                     * Handles the reply to the delete request; only replies whose first byte is 7
                     * are acted on, and others are read and ignored.
                     */
                    private class DeleteResponseHandler implements MessageHandler {

                        public DeleteResponseHandler() {
                        }

                        @Override
                        public String prepare() {
                            // 232 is the unsigned value of the command byte -24 (256 - 24), the
                            // same key the list reply handler returns.
                            return String.valueOf(232);
                        }

                        @Override
                        public void handle(ByteArrayInputStream bais) {
                            try {
                                ExtendedDataInput dis = new ExtendedDataInput(bais);
                                byte msgType = dis.readByte();
                                byte subType = dis.readByte();
                                if (msgType == 7) {
                                    switch (subType) {
                                        // Success: reset installs a new overlay and loader and
                                        // clears the cards, and the new loader fetches the list
                                        // again.
                                        case 0: {
                                            SoundEffects.playSound((byte) 6, 1);
                                            Fonts.broadcastMessage("操作成功", 2);
                                            GuildBuildScreen.this.reset();
                                            break;
                                        }
                                        case 1: {
                                            Fonts.broadcastMessage("没有公会建筑", 2);
                                            break;
                                        }
                                        case 2: {
                                            Fonts.broadcastMessage("建筑物没有该功能", 2);
                                            break;
                                        }
                                        case 3: {
                                            Fonts.broadcastMessage("不是自己公会的建筑", 2);
                                            break;
                                        }
                                        case 4: {
                                            Fonts.broadcastMessage("您还没有没有公会", 2);
                                            break;
                                        }
                                        case 5: {
                                            Fonts.broadcastMessage("您的权限不足", 2);
                                            break;
                                        }
                                        case 6: {
                                            Fonts.broadcastMessage("该队伍正在战斗中，请稍后再试", 2);
                                            break;
                                        }
                                        default: {
                                            Fonts.broadcastMessage("未知错误", 2);
                                            break;
                                        }
                                    }
                                }
                                dis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void release(int x, int y) {
                list.release(x, y);
            }

            /**
             * After the list handles the release, the scroll bar is started only when the content
             * overflows.
             */
            @Override
            public void onReleased(int arg0, int arg1) {
                list.onReleased(arg0, arg1);
                if (list.isOverflowing()) {
                    scrollBar.start();
                }
            }

            public void clearItems() {
                list.clear();
            }
        }
    }

    /**
     * Order matters: the overlay is restored as the new loader sends its request, so input stays
     * blocked until that reply. The old cards are cleared so that setTeams on the reply does not
     * append to them.
     */
    public void reset() {
        overlay = new LoadingAnimation();
        loader = new BuildDataLoader();
        content.reset();
    }

    /**
     * Each instance sends one list request from its constructor and owns the reply handler that
     * fills buildInfos and passes it to the panel.
     */
    private class BuildDataLoader {

        /**
         * Set after any reply is read without an exception, including error replies and replies
         * whose first byte is not 8, so the overlay clears in those cases too.
         */
        public boolean loaded;
        private BuildInfo[] buildInfos;

        public BuildDataLoader() {
            GameMain.screenFont.registerHandler(new BuildResponseHandler());
            ByteArrayOutputStream bos;
            try {
                GameMain.screenFont.registerHandler(new BuildResponseHandler());
                bos = new ByteArrayOutputStream();
                ExtendedDataOutput dos = new ExtendedDataOutput(bos);
                // Kind byte 8 asks for the building list, and the reply handler checks for the
                // same 8 in the reply's first byte.
                dos.writeByte(8);
                dos.writeInt(guildId);
                byte[] data = bos.toByteArray();
                bos.close();
                dos.close();
                GameMain.screenFont.sendCommandWithData((byte) -24, data);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        private class BuildResponseHandler implements MessageHandler {

            protected BuildResponseHandler() {
            }

            @Override
            public String prepare() {
                return String.valueOf(232);
            }

            @Override
            public void handle(ByteArrayInputStream bais) {
                try {
                    ExtendedDataInput dis = new ExtendedDataInput(bais);
                    byte msgType = dis.readByte();
                    byte subType = dis.readByte();
                    // The first byte echoes the request kind; anything other than 8 is skipped,
                    // but the reply still counts as loaded.
                    if (msgType == 8) {
                        switch (subType) {
                            case 0: {
                                // The build count is a single byte. For each build the reply then
                                // carries its name, level and member count, followed by that many
                                // member records.
                                buildInfos = new BuildInfo[dis.readByte()];
                                for (int i = 0; i < buildInfos.length; i++) {
                                    BuildInfo info = new BuildInfo();
                                    info.name = dis.readUTF();
                                    info.level = dis.readByte();
                                    byte teamCount = dis.readByte();
                                    Countdown team = null;
                                    int[] ids = null;
                                    // Fields must be read in exactly this order: id, name, rank,
                                    // label, id list, level, remaining time. Any change has
                                    // to match the byte layout the response carries.
                                    for (int j = 0; j < teamCount; j++) {
                                        team = new Countdown();
                                        team.setQuality(dis.readInt());
                                        team.setName(dis.readUTF());
                                        team.setVideoMode(dis.readByte());
                                        team.setLabel(dis.readUTF());
                                        ids = new int[dis.readByte()];
                                        for (int k = 0; k < ids.length; k++) {
                                            ids[k] = dis.readInt();
                                        }
                                        team.setEqualizer(ids);
                                        // The level is masked with 0xFF so it is read as
                                        // unsigned, giving a range of 0 to 255 rather than -128 to
                                        // 127.
                                        team.setLineCount(dis.readByte() & 0xFF);
                                        team.setRemaining(dis.readLong());
                                        info.teams.addElement(team);
                                    }
                                    buildInfos[i] = info;
                                }
                                // The panel receives the array only on success; the error cases
                                // leave the list as it was.
                                content.setBuilds(buildInfos);
                                break;
                            }
                            case 1: {
                                Fonts.broadcastMessage("没有公会建筑", 2);
                                break;
                            }
                            case 2: {
                                Fonts.broadcastMessage("建筑物没有该功能", 2);
                                break;
                            }
                            case 3: {
                                Fonts.broadcastMessage("不是自己公会的建筑", 2);
                                break;
                            }
                            case 4: {
                                Fonts.broadcastMessage("您还没有没有公会", 2);
                                break;
                            }
                            default: {
                                Fonts.broadcastMessage("未知错误", 2);
                                break;
                            }
                        }
                    }
                    dis.close();
                    // Reached only if nothing above threw; otherwise the overlay stays up.
                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One building entry: its name (empty until read), the level byte tested against 1 for the
     * status label, and teams, a Vector of the Countdown records read for it.
     */
    private class BuildInfo {

        public byte level;
        public String name;
        public Vector teams;

        public BuildInfo() {
            this.name = "";
            teams = new Vector();
        }
    }
}
