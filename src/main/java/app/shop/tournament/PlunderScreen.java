/*
 * Runs the plunder tournament screen: on creation it either shows a locked-feature banner or asks
 * the server whether the event is open, then builds a scrolling team list or a countdown that
 * switches to the list at zero. PlunderState sends a list request carrying the teamCount offset.
 * When the reply arrives, it replaces, appends or prepends rows in TeamList, and pulling the list
 * past either end starts such a request. The outer class shares teamCount, status, ready,
 * teamPanel and joinLeaveButton with its inner classes. Each network exchange registers a
 * MessageHandler before sending and unregisters it once the reply is handled, and joining, leaving
 * and challenging go through dialogs that send their own commands.
 */
package app.shop.tournament;

import app.quest.BaseQuestScreen;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.proto.NameplateSprite;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.model.BaseConfig;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.ui.ButtonList;
import app.ui.PanelFrame;
import app.ui.listener.ViewListener;
import app.ui.team.TeamScreen;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.ui.frame.ProgressBar;
import app.ui.widget.button.themed.TextButton;
import app.map.BattleScene;
import game.ui.arena.ConfirmDialog;
import game.ui.arena.LeaderInfo;
import game.ui.arena.PlayerData;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public class PlunderScreen extends Sprite implements ViewListener
{

    /**
     * Written as one byte into every list request built by PlunderState; it has no other use in
     * this class.
     */
    private final byte mode = (byte) 10;
    // 队伍列表控件
    private TeamList teamPanel;
    /**
     * Holds the return, join/leave and refresh buttons in that order; draw places the group again
     * on every frame.
     */
    private ButtonList widgets;
    // 已加载的队伍数，请求列表时作为偏移发送
    private int teamCount;

    /**
     * The list request in flight or last finished; resetState and the pull gestures in
     * TeamList.release replace it, and checkStateAndNotify polls its done flag.
     */
    private PlunderState status;

    private boolean inPlunder;					// 掠夺赛是否已开放
    private Image titleImage;
    private TextButton joinLeaveButton;			// 加入退出挑战赛按钮
    private RejectedPanel rejectedPanel;		// 非队长无法参赛提示板
    private CooldownPanel cooldownPanel;
    /**
     * Its beginTransition is called before each list request is created.
     */
    private MainScene controller;
    /**
     * Makes the automatic rules dialog a once-per-screen event.
     */
    private boolean rulesShown;
    /**
     * Non-null only when the feature is locked; while set, draw shows just this banner and every
     * input method returns at once.
     */
    private NoticeBanner notice;
    /**
     * Raised when the locked banner or the countdown is shown, or once a list reply has been
     * applied; resetState lowers it, and isModal reports it.
     */
    private boolean ready;


    /**
     * Either starts the open/closed status request or, if the feature is locked, shows the banner
     * and nothing else is built.
     */
    public PlunderScreen(MainScene scene, int x, int y, int width, int height, int align)
    {
        super();
        setRect(x, y, width, height, align);
        titleImage = loadImage("screen_title_plunder_larger.png", 5);
        controller = scene;
        if (FeatureUnlock.canUnlock(12))
        {
            requestStatus();
            return;
        }
        // With the banner set, inPlunder stays false and no status request is sent, so the screen
        // never leaves this state.
        notice = new NoticeBanner("\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f\uff01", FeatureUnlock.describeUnlock(12));
        ready = true;
    }

    /**
     * Builds the list and the buttons, then loads the first page; called when the status reply
     * says the event is open and when the countdown reaches zero.
     */
    private void buildUi()
    {
        // The list starts 98 px below the screen top, leaving room for the title image drawn at 54
        // px.
        teamPanel = new TeamList(getPosX(), getTop() + 98, 876, 356, 17);
        joinLeaveButton = new JoinLeaveButton();
        widgets = new ButtonList();

        widgets.add(new MapReturnButton());
        widgets.add(joinLeaveButton);
        widgets.add(new RefreshButton());

        // A player in a room group whose first member has a different character name gets the
        // rejection overlay; without a group there is no rejection. While the overlay exists, all
        // touch input is ignored.
        if (BattleScene.player.roomGroup != null && !BattleScene.player.roomGroup.getMemberAt(0).getCharacterName().equals(BattleScene.player.getCharacterName()))
        {
            rejectedPanel = new RejectedPanel();
        }
        TeamScreen.overlay.registerHandlers();
        // Runs last because the reply to the list request it sends calls teamPanel methods, so
        // teamPanel must already exist.
        resetState();
    }

    private void requestStatus()
    {
        try
        {
            // The handler is registered before the command is sent so that a fast reply still
            // finds it.
            GameMain.screenFont.registerHandler(new MessageHandler()
            {

                @Override
                public String prepare()
                {
                    // The key "238" is the decimal form of the command byte 0xEE sent below;
                    // unregisterHandler uses the same key.
                    return Integer.toString(238);
                }


                @Override
                public void handle(ByteArrayInputStream stream)
                {
                    // Unregistered before parsing, so later replies under this key reach the
                    // handler PlunderState registers instead.
                    GameMain.screenFont.unregisterHandler(prepare());
                    try
                    {
                        ExtendedDataInput input = new ExtendedDataInput(stream);
                        // The two leading bytes of the reply are skipped; only the long that
                        // follows is used.
                        input.readByte();
                        input.readByte();
                        long startTime = input.readLong();

                        // A non-positive value means the event is open; a positive one is handed
                        // to CooldownPanel as milliseconds left, e.g. 5000 shows 00:00:00:05.
                        inPlunder = startTime <= 0 ? true : false;

                        if (inPlunder)
                        {
                            // buildUi lowers ready through resetState; it rises again once the
                            // first list reply has been applied.
                            buildUi();
                        }
                        else
                        {
                            cooldownPanel = new CooldownPanel(startTime);
                            ready = true;
                        }

                        input.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(out);
            // The payload is two 0x01 bytes; PlunderState sends under the same command, but its
            // payload starts with 0x00.
            dataOut.writeByte(0x01);
            dataOut.writeByte(0x01);
            byte[] messageBytes = out.toByteArray();
            dataOut.close();
            out.close();
            GameMain.screenFont.sendCommandWithData((byte) 0xEE, messageBytes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called on every frame from draw while the event is open.
     */
    private void checkStateAndNotify()
    {
        // Only a request whose reply was fully applied sets done, so if parsing throws, ready
        // stays false until the next request succeeds.
        if (!ready && status != null && status.done)
        {
            ready = true;
        }
        if (rulesShown)
        {
            return;
        }
        // 首次显示时弹出规则说明
        rulesShown = true;
        if (TeamScreen.overlay.level == 1 || rejectedPanel != null)
        {
            return;
        }
        // false selects the rules-and-join variant of the dialog rather than the leave
        // confirmation.
        GameMain.pushScreen(new PlunderRulesDialog(false));
    }

    /**
     * Reloads the whole list from the start; used on first build, by the refresh button and after
     * a successful join or leave.
     */
    private void resetState()
    {
        ready = false;
        controller.beginTransition();
        // teamCount must be zeroed before PlunderState is constructed, because its constructor
        // writes teamCount as the request offset; action 0 then makes the reply replace every row.
        teamCount = 0;
        status = new PlunderState(0);
    }

    @Override
    public void press(int x, int y)
    {
        // Input is dropped while the locked banner is up, before the list exists, or while the
        // rejection overlay covers the list.
        if (notice != null || !inPlunder || rejectedPanel != null)
            return;

        // The list is tested first, so it wins where it overlaps the buttons.
        if (teamPanel.isInside(x, y))
        {
            teamPanel.press(x, y);
        }
        else if (widgets.isInside(x, y))
        {
            widgets.press(x, y);
        }
    }

    @Override
    public boolean isModal()
    {
        return ready;
    }

    @Override
    public void draw(Graphics gc)
    {
        gc.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
        if (notice != null)
        {
            notice.place(getPosX(), getPosY(), 3);
            notice.draw(gc);
        }
        else if (inPlunder)
        {
            teamPanel.draw(gc);
            // The button group is anchored 16 px in from the right edge and 96 px below the top,
            // level with the list.
            widgets.place(getRight() - 16, getTop() + 96, 40);
            widgets.draw(gc);
            if (rejectedPanel != null)
            {
                rejectedPanel.place(getPosX(), getPosY(), 3);
                rejectedPanel.draw(gc);
            }
            // Called only in the open branch, so the rules dialog and the ready polling wait until
            // the list has been built.
            checkStateAndNotify();
        }
        else if (cooldownPanel != null)
        {
            cooldownPanel.place(getPosX(), getPosY(), 3);
            cooldownPanel.draw(gc);
        }
    }

    @Override
    public void release(int x, int y)
    {
        if (notice != null || !inPlunder || rejectedPanel != null)
            return;

        // Both children get the release whatever its position, so a press that slides off its
        // widget is still ended.
        teamPanel.release(x, y);
        widgets.release(x, y);
    }

    @Override
    public void onReleased(int x, int y)
    {
        if (notice != null || !inPlunder || rejectedPanel != null)
            return;

        teamPanel.onReleased(x, y);
    }

    /**
     * Counts down to the next opening and, at zero, opens the list itself by setting inPlunder and
     * calling buildUi.
     */
    private class CooldownPanel extends Sprite
    {
        /**
         * Counted down by tick and never below zero.
         */
        private long remainingMillis;
        private Font font;
        /**
         * Wall-clock time of the last subtraction, not of the last frame.
         */
        private long lastTick;


        public CooldownPanel(long millis)
        {
            super();
            setRect(posX, posY, 640, 128, alignment);
            remainingMillis = millis;
            font = Font.createFont(0, 0, 40);
            lastTick = System.currentTimeMillis();
        }

        /**
         * Splits whole seconds into days, hours, minutes and seconds: 90061000 ms is 90061 s,
         * which gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 1 second, so
         * "01:01:01:01".
         */
        private String formatTime(long millis)
        {

            String text = null;

            if (millis > 0)
            {
                long time = millis / 1000;
                // 剩余天
                int day = (int) (time / (60 * 60 * 24));
                // 剩余 时
                int hour = (int) (time / (60 * 60)) % 24;
                // 剩余 分
                int minute = (int) (time / (60)) % 60;
                // 剩余 秒
                int second = (int) (time % 60);

                // Each field is padded to two digits only when under 10, so 100 days or more print
                // in full.
                text = (day < 10 ? "0" + day : day + "") + ":"
                        + (hour < 10 ? "0" + hour : hour + "") + ":"
                        + (minute < 10 ? "0" + minute : minute + "") + ":"
                        + (second < 10 ? "0" + second : second + "");
            }
            else
                text = "00:00:00:00";
            return text;
        }

        private void tick()
        {

            // Measured from lastTick, so short frames add up instead of being lost.
            long ellapes = System.currentTimeMillis() - lastTick;
            if (remainingMillis > 0)
            {
                // Time is taken off only once more than 500 ms have built up, e.g. 32 frames of 16
                // ms subtract 512 ms at once, so the display moves in steps of about half a
                // second.
                if (ellapes > 500)
                {
                    remainingMillis = Math.max(0, remainingMillis - ellapes);
                    lastTick = System.currentTimeMillis();
                }
            }
            else
            {
                // Reached on the draw after the one that showed zero; from then on draw takes the
                // open branch, so this panel is no longer drawn or ticked.
                inPlunder = true;
                buildUi();
            }

        }


        @Override
        public void draw(Graphics gc)
        {

            gc.setFont(font);
            gc.setRgb(0xFFFF00);
            gc.drawText("\u8ddd\u79bb\u4e0b\u6b21\u5f00\u542f\u65f6\u95f4\u5269\u4f59", getPosX(), getTop(), 0x11);
            gc.setFont(Fonts.fontSize20);
            gc.setRgb(0xFFFFFF);
            gc.drawText(formatTime(remainingMillis), getPosX(), getBottom(), 0x21);
            gc.setFont(GameCanvas.defaultFont);
            // Runs after the text is drawn, so each frame shows the value from the previous tick.
            tick();
        }
    }


    private class RejectedPanel extends Sprite
    {
        private PanelFrame panel;
        private ModeSprite banner;
        /**
         * Counts draws to drive the blinking text.
         */
        private int tick;


        public RejectedPanel()
        {
            super();
            panel = new PanelFrame(180);
            banner = new ModeSprite(panel.getWidth(), 40, 0xE5000000);
        }


        @Override
        public void draw(Graphics gc)
        {
            panel.place(getPosX(), getPosY(), 3);
            panel.draw(gc);
            banner.place(panel.getPosX(), panel.getPosY(), 3);
            banner.draw(gc);
            // The message is visible for 20 frames and hidden for the next 20, repeating.
            if (tick % 40 < 20)
            {
                gc.setFont(Fonts.fontSize20);
                gc.setRgb(0xFFFFFF);
                // Centred on the banner and raised by half a line height so the text sits in its
                // middle.
                gc.drawText("\u60a8\u4e0d\u662f\u961f\u957f\u65e0\u6cd5\u52a0\u5165\u6bd4\u8d5b\uff01", banner.getPosX(), banner.getPosY() - (Fonts.fontSize20.getLineHeight() >> 1), 17);
                gc.setFont(GameCanvas.defaultFont);
            }
            tick++;
        }
    }

    private class MapReturnButton extends TextButton
    {

        public MapReturnButton()
        {
            super();
            setText("\u8fd4\u56de\u5730\u56fe");
        }


        /**
         * Plays a sound, then makes the same pushScreen(null) call that the dialogs here use to
         * close.
         */
        @Override
        public void onClaim()
        {
            SoundEffects.playSound((byte) 3, 1);
            GameMain.pushScreen((Component) null);
        }
    }

    private class TeamList extends ListSprite
    {

        /** 挑战列表队伍最大数量 */
        private final byte maxTeams = 30;

        /**
         * Set on press while the list reports scrolling and cleared when the row is opened or when
         * onReleased sees setHGap(y) true.
         */
        private LeaderInfo selectedTeam;
        private TimedBar scrollBar;
        private Image rowBackground;
        /**
         * Maps team name to PlayerData so that a team already shown is not added twice across
         * batches; names leave the map when their rows are trimmed.
         */
        private Hashtable teamsById;
        private ImageLayer icon;
        /**
         * The same text is made twice so one copy can sit above the first row and the other below
         * the last.
         */
        private TextLabel hintLabel;
        private TextLabel hintLabelShadow;


        public TeamList(int x, int y, int width, int height, int align)
        {
            super(x, y, width, height, align);
            // The bar is 24 px shorter than the list.
            scrollBar = new TimedBar(getHeight() - 24);
            // One background image shared by every LeaderInfo row built by the three add methods.
            rowBackground = new ProgressBar(loadImage("rect7.png", 5), 860).getImage();
            teamsById = new Hashtable();
            icon = new ImageLayer(ImageLoader.acquireImage("strip11.png", 5));
            hintLabel = new TextLabel(Fonts.fontSize18, "\u677e\u5f00\u624b\u6307\u5373\u66f4\u65b0");
            hintLabel.setBaseColor(0xFFFFFF);
            hintLabelShadow = new TextLabel(Fonts.fontSize18, "\u677e\u5f00\u624b\u6307\u5373\u66f4\u65b0");
            hintLabelShadow.setBaseColor(0xFFFFFF);
        }

        private void openChallenge(LeaderInfo team)
        {
            GameMain.pushScreen(new ChallengeDialog(team));
        }

        @Override
        public void press(int x, int y)
        {
            super.press(x, y);
            if (isScrolling())
            {
                // The result of setCount(x, y) is taken as the touched row; a null result leaves
                // nothing selected.
                selectedTeam = (LeaderInfo) setCount(x, y);
                if (selectedTeam != null)
                {
                    selectedTeam.setPressed(true);
                }
            }
        }

        @Override
        public void draw(Graphics gc)
        {
            super.draw(gc);
            // 绘制滚动条
            if (!getScrollOffset())
            {
                scrollBar.place(getRight(), getPosY(), 3);
                scrollBar.adjust(getTop(), getHeadItem().getTop(),
                        getOffset(), getHeight(), getContentHeight());
                scrollBar.draw(gc);
            }

            // While relayout() is true, an icon with a hint is drawn 64 px above the first row and
            // another 64 px below the last, clipped to the list, and the same 64 px is the pull
            // distance release tests.
            if (relayout())
            {
                gc.clipRect(getLeft(), getTop(), getWidth(), getHeight());
                Sprite item = getHeadItem();
                icon.place(getPosX(), item.getTop() - 64, 3);
                icon.draw(gc);
                hintLabel.place(icon.getPosX(), icon.getPosY(), 3);
                hintLabel.draw(gc);
                item = getItems();
                icon.place(getPosX(), item.getBottom() + 64, 3);
                icon.draw(gc);
                hintLabelShadow.place(icon.getPosX(), icon.getPosY(), 3);
                hintLabelShadow.draw(gc);
                Fonts.drawBackground(gc);
            }
        }

        // 添加队伍
        public void addTeams(PlayerData[] teams)
        {

            // Grows by the full batch, counting names skipped as duplicates, so the next request's
            // offset moves on by what the server sent: 30 after a first page, 40 after appending
            // 10.
            teamCount += teams.length;
            for (int i = 0; i < teams.length; i++)
            {
                if (!teamsById.containsKey(teams[i].getName()))
                {
                    teamsById.put(teams[i].getName(), teams[i]);
                    draw(new LeaderInfo(rowBackground, teams[i]));
                }
                // Checked after each team, so during a long batch the rows at the top give way one
                // at a time to the new rows at the bottom.
                if (isScrollable() > maxTeams)
                {
                    LeaderInfo oldLeader = (LeaderInfo) getHeadItem();
                    if (oldLeader != null && oldLeader.getData() != null)
                    {
                        setTopPanel(oldLeader);
                        teamsById.remove(oldLeader.getData().getName());
                    }
                }
            }
        }

        @Override
        public void release(int x, int y)
        {
            super.release(x, y);

            if (relayout())
            {

                // A first row dragged more than 64 px below the list top asks for earlier teams;
                // returning here keeps the same release from also opening a challenge.
                if (teamPanel.getHeadItem().getTop() > teamPanel.getTop() + 64)
                {
                    // 列表顶部被拉下，在前面插入队伍
                    controller.beginTransition();
                    status = new PlunderState(2);
                    return;
                }

                // A last row pushed more than 64 px above the list bottom asks for later teams
                // through the same path with action 1.
                if (teamPanel.getItems().getBottom() < teamPanel.getBottom() - 64)
                {
                    // 列表底部被拉上，在后面追加队伍
                    controller.beginTransition();
                    status = new PlunderState(1);
                    return;
                }
            }
            // A challenge opens only when the release lands on the row that was pressed and that
            // row's getNormalImage() is true.
            if (selectedTeam != null && selectedTeam.getNormalImage() && selectedTeam.isInside(x, y))
            {
                selectedTeam.setPressed(false);
                openChallenge(selectedTeam);
                selectedTeam = null;
            }
        }

        public void prependTeams(PlayerData[] teams)
        {
            // Moves the offset back by the batch size but not below zero: 25 with a batch of 10
            // gives 15, and with a batch of 30 gives 0.
            teamCount = Math.max(0, teamCount - teams.length);
            for (int i = 0; i < teams.length; i++)
            {
                if (!teamsById.containsKey(teams[i].getName()))
                {
                    teamsById.put(teams[i].getName(), teams[i]);
                    // Inserting at index i keeps the batch in server order at the top, with the
                    // first team at row 0.
                    draw(new LeaderInfo(rowBackground, teams[i]), i);
                }
                // Unlike addTeams, this trims from the bottom, so the rows just inserted are kept.
                if (isScrollable() > maxTeams)
                {
                    // getItems() is the same row that draw places the lower hint under, i.e. the
                    // last row.
                    LeaderInfo oldLeader = (LeaderInfo) getItems();
                    if (oldLeader != null && oldLeader.getData() != null)
                    {
                        setTopPanel(oldLeader);
                        teamsById.remove(oldLeader.getData().getName());
                    }
                }
            }
        }

        @Override
        public void onReleased(int x, int y)
        {
            super.onReleased(x, y);
            // Scrolling after the press clears the pressed look, so a drag does not leave a row
            // highlighted.
            if (setHGap(y) && selectedTeam != null)
            {
                selectedTeam.setPressed(false);
                selectedTeam = null;
            }
            if (isScrolling())
            {
                scrollBar.start();
            }
        }

        /**
         * Replaces all rows and names. It also sets teamCount to the batch size, so the next
         * append starts after this batch.
         */
        public void setTeams(PlayerData[] teams)
        {
            teamCount = teams.length;
            super.dispose();
            // Clearing the map together with the rows lets names from the previous list appear
            // again.
            teamsById.clear();
            for (int i = 0; i < teams.length; i++)
            {
                if (!teamsById.containsKey(teams[i].getName()))
                {
                    teamsById.put(teams[i].getName(), teams[i]);
                    draw(new LeaderInfo(rowBackground, teams[i]));
                }
                if (isScrollable() > maxTeams)
                {
                    LeaderInfo oldLeader = (LeaderInfo) getHeadItem();
                    if (oldLeader != null && oldLeader.getData() != null)
                    {
                        setTopPanel(oldLeader);
                        teamsById.remove(oldLeader.getData().getName());
                    }
                }
            }
        }

        private class ChallengeDialog extends BaseQuestScreen
        {
            private LeaderInfo team;


            public ChallengeDialog(LeaderInfo info)
            {
                team = info;
                // Centred on the plunder screen's own position.
                place(PlunderScreen.this.getPosX(), PlunderScreen.this.getPosY(), 3);
            }


            @Override
            protected String getTitle()
            {
                return "\u662f\u5426\u6311\u6218\u00a4ffff00" + team.getData().getName() + "\u00a4ffffff\u5c0f\u961f\uff1f";
            }


            @Override
            protected void getRight()
            {
                GameMain.removeScreen(this);
                if (team.getData() == null)
                {
                    return;
                }
                // Hidden again as the first step of ChallengeResponse.handle.
                Fonts.showWaitScreen();
                try
                {

                    GameMain.screenFont.registerHandler(new ChallengeResponse());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ExtendedDataOutput dataOut = new ExtendedDataOutput(out);
                    // The target is named by rank, not name, followed by a 0x01 byte; command 0xEF
                    // matches the handler key "239".
                    dataOut.writeInt(team.getData().getRank());
                    dataOut.writeByte(0x01);
                    byte[] messageBytes = out.toByteArray();
                    dataOut.close();
                    out.close();
                    GameMain.screenFont.sendCommandWithData((byte) 0xEF, messageBytes);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }


            @Override
            protected void onDetach()
            {
                GameMain.removeScreen(this);
            }

            private class ChallengeResponse implements MessageHandler
            {

                public ChallengeResponse()
                {
                }


                @Override
                public String prepare()
                {
                    return Integer.toString(239);
                }


                @Override
                public void handle(ByteArrayInputStream stream)
                {
                    // Hidden before parsing, so a failed read still removes the wait screen.
                    Fonts.hideWaitScreen();
                    try
                    {
                        ExtendedDataInput input = new ExtendedDataInput(stream);
                        byte state = input.readByte();
                        // Codes 1 to 8 each broadcast their own message with type 0x02; any other
                        // code, 0 included, shows nothing.
                        switch (state)
                        {
                            case 0x01:
                                Fonts.broadcastMessage("\u53d1\u751f\u672a\u77e5\u9519\u8bef", 0x02);
                                break;

                            case 0x02:
                                Fonts.broadcastMessage("\u8be5\u961f\u4f0d\u6b63\u5fd9\uff0c\u6682\u65f6\u4e0d\u80fd\u63a5\u53d7\u6311\u6218", 0x02);
                                break;

                            case 0x03:
                                Fonts.broadcastMessage("\u8be5\u961f\u4f0d\u5df2\u7ecf\u4e0d\u5b58\u5728", 0x02);
                                break;

                            case 0x04:
                                Fonts.broadcastMessage("\u8be5\u961f\u4f0d\u6b63\u5728\u6218\u6597\u4e2d", 0x02);
                                break;
                            case 0x05:
                                Fonts.broadcastMessage("\u7ade\u6280\u623f\u95f4\u4e0d\u63a5\u53d7\u6311\u6218", 0x02);
                                break;
                            case 0x06:
                                Fonts.broadcastMessage("\u4e0d\u80fd\u8ddf\u81ea\u5df1\u6218\u6597", 0x02);
                                break;
                            case 0x07:
                                Fonts.broadcastMessage("\u60a8\u8fd8\u6ca1\u6709\u52a0\u5165\u6bd4\u8d5b", 0x02);
                                break;
                            case 0x08:
                                Fonts.broadcastMessage("\u4e0d\u80fd\u6311\u6218\u4e0d\u540c\u8d5b\u573a\u7684\u73a9\u5bb6", 0x02);
                                break;

                            default:
                                break;
                        }
                        input.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Placed after the try block so the handler is removed even when reading the
                    // reply throws.
                    GameMain.screenFont.unregisterHandler(prepare());

                }
            }
        }
    }

    private class PlunderRulesDialog extends Component
    {
        private Sprite content;


        /**
         * true builds the leave confirmation; false builds the rules text whose confirm joins the
         * event.
         */
        public PlunderRulesDialog(boolean leaving)
        {
            if (leaving)
            {
                content = new NameplateSprite("\u786e\u5b9a\u9000\u51fa\u8d5b\u573a\u5417\uff1f", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3)
                {

                    @Override
                    public void onCancel()
                    {
                        GameMain.pushScreen((Component) null);
                    }


                    @Override
                    public void onConfirm()
                    {
                        // Closes the dialog, then sends command 0xF0 with no payload;
                        // LeaveResponse listens under the matching key "240".
                        GameMain.pushScreen((Component) null);

                        try
                        {
                            GameMain.screenFont.registerHandler(new LeaveResponse());
                            GameMain.screenFont.sendCommand((byte) 0xF0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                };
            }
            else
            {
                // Each numbered rule ends with '$' except the last one.
                StringBuffer buffer = new StringBuffer();
                buffer.append("1\u3001\u6bcf\u6b21\u6218\u6597\u80dc\u5229\u7ade\u6280\u7b49\u7ea7+1\uff0c\u5e76\u83b7\u5f97\u9000\u51fa\u8d5b\u573a\u540e\u6e05\u96f6\u3002$")
                        .append("2\u3001\u8fdb\u5165\u8d5b\u573a\u540e\uff0c\u5373\u5141\u8bb8\u5176\u4ed6\u53c2\u8d5b\u8005\u968f\u65f6\u6311\u6218\u3002$")
                        .append("3\u3001\u5728\u201cReady\u201d\u72b6\u6001\u4e0b\uff0c\u7cfb\u7edf\u6bcf5\u79d2\u4f1a\u7ed9\u53c2\u8d5b\u8005\u00a40000ff\u7ade\u6280\u70b9\u00a4ffffff\u548c\u58f0\u671b\u5956\u52b1\uff0c\u9000\u51fa\u6311\u6218\u8d5b\u540e\u7ed3\u7b97\u5956\u52b1\u3002$")
                        .append("4\u3001\u00a4c70000\u6b7b\u4ea1\u540e\u88c5\u5907\u53ef\u80fd\u4f1a\u88ab\u5bf9\u624b\u63a0\u593a\uff0c\u4e14\u6218\u540e\u4f53\u529b\u548c\u9b54\u529b\u4e0d\u4f1a\u81ea\u52a8\u6062\u590d\u3002\u8bf7\u4e00\u5b9a\u8c28\u614e\u53c2\u52a0\u3002$")
                        .append("\u00a4ffffff5\u3001\u00a4ffff00\u63a0\u593a\u573a\u5bf9\u6218\u961f\u4f0d\u4e4b\u95f4\u6ca1\u6709\u4efb\u4f55\u7b49\u7ea7\u9650\u5236\u3002");
                content = new ConfirmDialog(buffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3)
                {

                    @Override
                    protected Sprite createContent()
                    {
                        return new ImageLayer(loadImage("word_plunder_explain_title.png", 7));
                    }

                    // 确认加入挑战赛
                    @Override
                    public void onConfirm()
                    {
                        GameMain.pushScreen((Component) null);
                        // At overlay level 0 a leave is sent before the join; the two replies use
                        // different keys, 240 and 237, so both handlers can wait at once.
                        if (TeamScreen.overlay.level == 0)
                        {
                            try
                            {
                                GameMain.screenFont.registerHandler(new LeaveResponse());
                                GameMain.screenFont.sendCommand((byte) 0xF0);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        try
                        {
                            GameMain.screenFont.registerHandler(new JoinResponse());

                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            ExtendedDataOutput dataOut = new ExtendedDataOutput(out);
                            // Two 0x01 bytes sent as command 0xED, whose decimal form 237 is
                            // JoinResponse's key.
                            dataOut.writeByte(0x01);
                            dataOut.writeByte(0x01);
                            byte[] messageBytes = out.toByteArray();
                            dataOut.close();
                            out.close();
                            GameMain.screenFont.sendCommandWithData((byte) 0xED, messageBytes);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // 取消参赛
                    @Override
                    public void onGiveUp()
                    {
                        GameMain.pushScreen((Component) null);
                    }
                };
            }
        }


        @Override
        public void press(int x, int y)
        {
            // Presses are forwarded only when inside the content, while releases below are always
            // forwarded.
            if (content.isInside(x, y))
            {
                content.press(x, y);
            }
        }


        @Override
        public void draw(Graphics gc)
        {
            content.draw(gc);
        }


        @Override
        public void release(int x, int y)
        {
            content.release(x, y);
        }

        private class LeaveResponse implements MessageHandler
        {

            public LeaveResponse()
            {
            }


            @Override
            public String prepare()
            {
                return Integer.toString(240);
            }


            @Override
            public void handle(ByteArrayInputStream stream)
            {
                try
                {
                    ExtendedDataInput input = new ExtendedDataInput(stream);
                    byte result = input.readByte();
                    switch (result)
                    {
                        // successful
                        case 0x00:

                            // On success the button label changes to the join text, the list
                            // reloads from offset 0 and the overlay is reset.
                            joinLeaveButton.setText("\u52a0\u5165\u63a0\u593a\u8d5b");
                            Fonts.broadcastMessage("\u60a8\u5df2\u9000\u51fa\u6bd4\u8d5b\uff0c\u6bd4\u8d5b\u5956\u52b1\u5df2\u7ed3\u7b97\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536\uff01", 0);
                            resetState();
                            TeamScreen.overlay.reset();
                            break;

                        // failed, not in plunder list
                        default:
                            // Every non-zero code produces the same message.
                            Fonts.broadcastMessage("\u60a8\u6ca1\u6709\u5728\u63a0\u593a\u8d5b\u961f\u5217\u4e2d", 0x02);
                            break;
                    }
                    input.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }

        private class JoinResponse implements MessageHandler
        {

            public JoinResponse()
            {
            }


            @Override
            public String prepare()
            {
                return Integer.toString(237);
            }


            @Override
            public void handle(ByteArrayInputStream stream)
            {
                try
                {
                    ExtendedDataInput input = new ExtendedDataInput(stream);
                    byte result = input.readByte();
                    switch (result)
                    {

                        // successful
                        case 0x00:

                            // On success the label changes to the leave text and the list reloads;
                            // the overlay is reset before its handlers are registered again.
                            joinLeaveButton.setText("\u9000\u51fa\u8d5b\u573a");
                            Fonts.broadcastMessage("\u60a8\u73b0\u5728\u5df2\u52a0\u5165\u6b7b\u4ea1\u63a0\u593a\u8d5b\uff0c\u8be5\u6a21\u5f0f\u6218\u6597\u540e\u4e0d\u4f1a\u81ea\u52a8\u6062\u590d\uff01\u8bf7\u4e00\u5b9a\u8981\u6ce8\u610fHP\u548cMP\u6062\u590d\uff01", 0);
                            resetState();
                            TeamScreen.overlay.reset();
                            TeamScreen.overlay.registerHandlers();
                            break;

                        // failed, already in plunder
                        case 0x01:
                            Fonts.broadcastMessage("\u60a8\u5df2\u7ecf\u5728\u63a0\u593a\u573a\u4e2d", 0x02);
                            break;

                        // failed, not captain
                        case 0x02:
                            Fonts.broadcastMessage("\u60a8\u4e0d\u662f\u961f\u957f", 0x02);
                            break;

                    }
                    input.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * One list request: constructing it sends the request at once, and the stored action decides
     * how StateResponse applies the reply.
     */
    private class PlunderState
    {
        /** 0：刷新列表 1：追加到末尾 2：插入到开头 */
        private byte action;
        /**
         * Set only after the reply has been parsed and applied to teamPanel; read by
         * checkStateAndNotify.
         */
        public boolean done;


        public PlunderState(int action)
        {
            this.action = (byte) action;
            try
            {
                GameMain.screenFont.registerHandler(new StateResponse());

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ExtendedDataOutput dataOut = new ExtendedDataOutput(out);

                // Payload: 0x00, the teamCount offset as an int, the mode byte, then 0x01.
                dataOut.writeByte(0x00);
                // Read when the object is built, so callers must set teamCount first, as
                // resetState does.
                dataOut.writeInt(teamCount);
                dataOut.writeByte(mode);
                dataOut.writeByte(0x01);

                byte[] messageBytes = out.toByteArray();
                dataOut.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte) 0xEE, messageBytes);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private class StateResponse implements MessageHandler
        {

            public StateResponse()
            {
            }


            @Override
            public String prepare()
            {
                return Integer.toString(238);
            }


            @Override
            public void handle(ByteArrayInputStream stream)
            {
                try
                {
                    ExtendedDataInput input = new ExtendedDataInput(stream);
                    // The first reply byte is skipped; the next one gives the number of teams.
                    input.readByte();

                    PlayerData[] teams = new PlayerData[input.readByte()];
                    for (int i = 0; i < teams.length; i++)
                    {
                        PlayerData team = new PlayerData();
                        // Every team from this reply is marked ready.
                        team.setReady(true);
                        team.setRank(input.readInt());
                        team.setName(input.readUTF());
                        team.setPoints(input.readInt());
                        team.setMoney(input.readInt());
                        team.setGems(input.readInt());
                        team.setType(input.readByte());

                        // 队员信息
                        BaseConfig[] players = new BaseConfig[input.readByte()];
                        // Each member record is a lineup length byte and that many ints, a format
                        // byte, a short, and an int that is read and dropped.
                        for (int j = 0; j < players.length; j++)
                        {
                            BaseConfig player = new BaseConfig();
                            int[] lineup = new int[input.readByte()];
                            for (int k = 0; k < lineup.length; k++)
                            {
                                lineup[k] = input.readInt();
                            }
                            player.setEqualizer(lineup);
                            player.setFormat(input.readByte());
                            player.setLineCount(input.readShort());
                            input.readInt();
                            players[j] = player;
                        }
                        // After the members come three bytes; only the middle one is kept, as the
                        // team status.
                        input.readByte();

                        team.setStatus(input.readByte());
                        input.readByte();

                        team.setUnits(players);
                        teams[i] = team;
                    }
                    // 1 appends, 2 prepends, and 0 or any other value replaces the whole list.
                    switch (action)
                    {
                        case 1:
                            teamPanel.addTeams(teams);
                            break;

                        case 2:
                            teamPanel.prependTeams(teams);
                            break;

                        default:
                            teamPanel.setTeams(teams);
                            break;
                    }
                    input.close();
                    // Set last, so a read failure above leaves the request unfinished and ready
                    // unchanged.
                    done = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Runs after the try block, so the key is freed whether or not parsing succeeded.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    private class RefreshButton extends TextButton
    {

        public RefreshButton()
        {
            super();
            setText("\u5237\u65b0\u5217\u8868");
        }


        @Override
        public void onClaim()
        {
            SoundEffects.playSound((byte) 3, 1);
            // Reloads from offset 0, discarding rows fetched by earlier pulls.
            resetState();
        }
    }

    private class JoinLeaveButton extends TextButton
    {

        public JoinLeaveButton()
        {
            super();
            if (TeamScreen.overlay != null)
            {
                // Level 3 gets the join label and anything else the leave label; onClaim uses the
                // same test, so the label always matches the dialog it opens.
                setText(TeamScreen.overlay.level == 3 ? "\u52a0\u5165\u63a0\u593a\u8d5b" : "\u9000\u51fa\u8d5b\u573a");
            }
            else
            {
                setText("\u52a0\u5165\u63a0\u593a\u8d5b");
            }
        }


        @Override
        public void onClaim()
        {
            SoundEffects.playSound((byte) 4, 1);
            // level != 3 picks the leave confirmation; level 3 opens the rules dialog whose
            // confirm sends the join.
            GameMain.pushScreen(new PlunderRulesDialog(TeamScreen.overlay.level != 3));
        }
    }
}
