/*
 * A task detail screen that shows one quest's data in a QuestScreen menu and offers transfer and
 * give-up actions, each done by a request and reply with the server. It is built either from a
 * Guide already in hand, or from a task name, in which case TaskLoader requests the data and the
 * screen shows a loading animation until the reply fills a Guide and calls setTaskInfo. Transfer
 * runs in two steps. A probe (first byte 0) under command 88 gets a reply whose status chooses a
 * plain or a crystal-cost confirmation dialog. Each confirmation then calls sendTransfer, which
 * sends the real request (first byte 1) under the same command and closes the screen on success.
 * Touch input goes to the drop-down ItemList of transfer targets while it is open, and to the menu
 * otherwise.
 */
package app.quest.ui;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.model.Guide;
import app.model.Session;
import app.ui.listener3.Callback;
import app.cache.entry.CacheManager;
import game.tutorial.FeatureGate;
import app.proto.NameplateSprite;
import app.quest.teleport.TeleportScreen;
import app.quest.visit.VisitScreen;
import app.sprite.Sprite;
import app.task.TaskBlocker;
import app.ui.FrameButton;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.PacketBuilder;
import app.audio.SoundEffects;
import game.battle.SceneController;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A component pushed onto GameMain's screen stack; removing it through closeScreen runs onRemoved,
 * which tells the server and then runs the caller's back callback.
 */
public class TaskScreen extends Component {

    /**
     * Drop-down of transfer targets, non-null only after the transfer button is tapped; a press
     * outside it disposes it and sets it back to null.
     */
    public ItemList itemList;
    /**
     * The transfer button, kept so the drop-down can be placed under it; it stays null for tasks
     * of kind 3, and then no drop-down is drawn.
     */
    public ButtonBase transferMenu;
    //任务基本信息
    private Guide taskInfo;
    /**
     * Number before the first underscore of the task title, parsed in setTaskInfo; it stays 0 if
     * the title has no underscore or a non-numeric prefix.
     */
    private int taskId;
    /**
     * Screen centre, halved by shifting; the menu is placed here with anchor 3 on every draw.
     */
    private int originX = GameCanvas.screenWidth >> 1;
    private int originY = GameCanvas.screenHeight >> 1;
    private int anchor = 3;
    private QuestScreen menu;
    /**
     * Run from onRemoved after the screen leaves the stack; null when the screen was built from a
     * task name.
     */
    private Callback onBack;
    //加载
    private LoadingAnimation loading;
    private TaskLoader loader;

    /**
     * Builds the screen from data already held, so no loading phase is needed. setTaskInfo sets a
     * BackListener as close listener, and the callback set after it replaces it; both close the
     * screen.
     */
    public TaskScreen(Guide info, Callback listener) {
        menu = new QuestScreen();
        onBack = listener;
        setTaskInfo(info);
        menu.clearItems();
        menu.setCloseListener(new Callback() {
            @Override
            public void onAction() {
                closeScreen();
            }
        });
        menu.addItem(new TransferCommand());
    }

    /**
     * Starts with the loading animation and fires the request at once; menu data and buttons are
     * set later from TaskInfoResponse, so the menu stays empty until then.
     */
    public TaskScreen(String taskName) {
        loading = new LoadingAnimation();
        menu = new QuestScreen();
        loader = new TaskLoader(taskName);
    }

    /**
     * Shared by both construction paths: it fills the menu, sets its close action, parses taskId
     * and adds the transfer button for tasks whose kind is not 3; the give-up button is added in
     * all cases.
     */
    private void setTaskInfo(Guide info) {
        taskInfo = info;
        menu.setData(info);
        menu.setCloseListener(new BackListener());
        try {
            // For a title such as "12_3" this takes the substring before index 2 and yields 12; a
            // title without '_' gives indexOf -1, substring throws, and the exception is only
            // printed.
            taskId = Integer.parseInt(info.getTitle().substring(0, info.getTitle().indexOf('_')));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info.getKind() != 3) {
            transferMenu = new TransferStarter(info);
            menu.setBackground(transferMenu);
        }
        menu.setBackground(new GiveUpCommand(info));
    }

    /**
     * Sends the actual transfer: byte 1, the task title, then each argument byte as produced by
     * TransferStarter, under command 88. The wait screen shown here is hidden by TransferResponse.
     */
    private void sendTransfer(String name, byte[] args) {
        Fonts.showWaitScreen();
        try {
            // The handler is registered before the send so that a fast reply cannot arrive with no
            // handler in place.
            GameMain.screenFont.registerHandler(new TransferResponse(name, args));
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ExtendedDataOutput o = new ExtendedDataOutput(b);
            o.writeByte(1);
            o.writeUTF(name);
            for (int i = 0; i < args.length; i++) {
                o.writeByte(args[i]);
            }
            byte[] data = b.toByteArray();
            b.close();
            o.close();
            // Reaches here from the "1_0" row directly, or after one of the confirmation dialogs.
            GameMain.screenFont.sendCommandWithData((byte) 88, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the end of every draw, so the animation is dropped on the first frame after
     * TaskInfoResponse sets loaded; the first menu frame follows one frame later.
     */
    private void clearLoading() {
        if (loading != null && loader != null && loader.loaded) {
            loading = null;
        }
    }

    private void closeScreen() {
        GameMain.removeScreen(this);
    }

    /**
     * Runs when GameMain removes the screen, whether from closing the menu, a successful transfer
     * or a successful give-up; it disposes the menu, sends command -13 and then hands control back
     * through onBack.
     */
    @Override
    public void onRemoved() {
        if (menu != null) {
            menu.dispose();
        }
        try {
            GameMain.screenFont.sendCommand((byte) -13);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (onBack != null) {
            onBack.onAction();
        }
    }

    /**
     * While the drop-down is open it takes every press: a press inside goes to a row, and a press
     * anywhere else closes the list without reaching the menu.
     */
    @Override
    public void press(int x, int y) {
        if (loading == null) {
            if (itemList != null) {
                if (itemList.isInside(x, y)) {
                    itemList.press(x, y);
                } else {
                    itemList.dispose();
                    itemList = null;
                }
            } else if (menu.isInside(x, y)) {
                menu.press(x, y);
            }
        }
    }

    /**
     * Draws the loading animation or, once loaded, the centred menu with the drop-down hanging 8
     * pixels below the transfer button.
     */
    @Override
    public void draw(Graphics g) {
        if (loading != null) {
            loading.draw(g);
        } else {
            menu.place(originX, originY, anchor);
            menu.draw(g);
            if (transferMenu != null && itemList != null) {
                itemList.place(transferMenu.getPosX(), transferMenu.getBottom() + 8, 17);
                itemList.draw(g);
            }
            // Tutorial hook: once FeatureGate reports done and gate 0 blocked, blocker depth 4
            // pushes the teleport guide. Depth 5 pushes the visit guide only while the drop-down
            // is open on the task titled "1_0".
            if (FeatureGate.isDone() && FeatureGate.isBlocked((byte) 0)) {
                switch (TaskBlocker.depth) {
                    case 4:
                        TaskBlocker.push(new TeleportScreen(this));
                        break;
                    case 5:
                        if (itemList != null && taskInfo != null && taskInfo.getTitle().equals("1_0")) {
                            TaskBlocker.push(new VisitScreen(this));
                        }
                        break;
                }
            }
        }
        clearLoading();
    }

    /**
     * Unlike press, release goes to both the drop-down and the menu so that a row or button
     * pressed earlier can clear its selected state.
     */
    @Override
    public void release(int x, int y) {
        if (loading == null) {
            if (itemList != null) {
                itemList.release(x, y);
            }
            menu.release(x, y);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (loading == null) {
            menu.onReleased(x, y);
        }
    }

    /**
     * Transfer button added by the Guide constructor; it asks the server about the whole task
     * under command 82 rather than opening a list of targets.
     */
    private class TransferCommand extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_transfer.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            Fonts.showWaitScreen();
            try {
                GameMain.screenFont.registerHandler(new TransferRequestResponse());
                PacketBuilder packet = new PacketBuilder();
                ExtendedDataOutput o = packet.getWriter();
                // Request layout: byte 3, then the task title.
                o.writeByte(3);
                o.writeUTF(TaskScreen.this.taskInfo.getTitle());
                packet.send((byte) 82);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class TransferRequestResponse implements MessageHandler {

            @Override
            public String prepare() {
                return String.valueOf(82);
            }

            /**
             * Reply layout: a sub-command byte, then a status byte, read only when the sub-command
             * is 3. Status 0 closes the screen, 1 and 2 show error messages, and 3 opens the
             * purchase dialog for the crystal item. The wait screen is hidden in every case,
             * including a read failure.
             */
            @Override
            public void handle(ByteArrayInputStream b) {
                try {
                    ExtendedDataInput in = new ExtendedDataInput(b);
                    switch (in.readByte()) {
                        case 3:
                            switch (in.readByte()) {
                                case 0:
                                    TaskScreen.this.closeScreen();
                                    break;
                                case 1:
                                    Fonts.broadcastMessage("任务信息错误", 1);
                                    break;
                                case 2:
                                    Fonts.broadcastMessage("该任务无法传送", 2);
                                    break;
                                case 3:
                                    Fonts.showPurchaseDialog("时空水晶");
                                    break;
                            }
                            break;
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Fonts.hideWaitScreen();
            }
        }
    }

    /**
     * One row of the transfer drop-down. deliverer holds the task title and payload the argument
     * bytes that TransferStarter picked for this row.
     */
    public class TransferItem extends TextButton {
        public String deliverer;
        public byte[] payload;

        public TransferItem(String text, String n, byte[] a) {
            setText(text);
            deliverer = n;
            payload = a;
        }

        /**
         * For the task titled "1_0" the transfer is sent with no probe and no dialog. For any
         * other task a probe with first byte 0 is sent first, and TransferReply decides which
         * confirmation to show.
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            if (deliverer.equals("1_0")) {
                TaskScreen.this.sendTransfer(deliverer, payload);
            } else {
                Fonts.showWaitScreen();
                try {
                    // The row text is passed along so the confirmation dialog can name the chosen
                    // target.
                    GameMain.screenFont.registerHandler(new TransferReply(getText(), deliverer, payload));
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    ExtendedDataOutput o = new ExtendedDataOutput(b);
                    o.writeByte(0);
                    o.writeUTF(deliverer);
                    for (int i = 0; i < payload.length; i++) {
                        o.writeByte(payload[i]);
                    }
                    byte[] data = b.toByteArray();
                    b.close();
                    o.close();
                    GameMain.screenFont.sendCommandWithData((byte) 88, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Modal confirmation for a transfer that costs nothing; the row title is shown between the
         * dialog's styled markers.
         */
        private class ItemTransferConfirm extends Component {
            private String deliverer;
            private byte[] payload;
            private NameplateSprite dialog;

            public ItemTransferConfirm(String title, String n, byte[] args) {
                deliverer = n;
                payload = args;
                StringBuffer msgBuffer = new StringBuffer();
                msgBuffer.append("传送至『")
                        .append("\u00a400ffff" + title)
                        .append("\u00a4ffffff』，确定这样做吗？");
                dialog = new NameplateSprite(msgBuffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
                    @Override
                    public void onCancel() {
                        GameMain.removeScreen(ItemTransferConfirm.this);
                    }

                    @Override
                    public void onConfirm() {
                        // The dialog is removed before the request is sent, so the wait screen
                        // from sendTransfer is not drawn under a closed dialog.
                        GameMain.removeScreen(ItemTransferConfirm.this);
                        TaskScreen.this.sendTransfer(deliverer, payload);
                    }
                };
            }

            /**
             * Only presses inside the dialog reach it; release is always passed on so a pressed
             * button can reset.
             */
            @Override
            public void press(int x, int y) {
                if (dialog.isInside(x, y)) {
                    dialog.press(x, y);
                }
            }

            @Override
            public void draw(Graphics g) {
                dialog.draw(g);
            }

            @Override
            public void release(int x, int y) {
                dialog.release(x, y);
            }
        }

        /**
         * Handles the probe reply. It unregisters itself by instance before parsing, so a later
         * sendTransfer can register TransferResponse on the same key without a stale handler.
         */
        private class TransferReply implements MessageHandler {
            private String text;
            private String deliverer;
            private byte[] payload;

            public TransferReply(String text, String n, byte[] a) {
                this.text = text;
                deliverer = n;
                payload = a;
            }

            @Override
            public String prepare() {
                return String.valueOf(88);
            }

            @Override
            public void handle(ByteArrayInputStream b) {
                Fonts.hideWaitScreen();
                GameMain.screenFont.unregisterHandler((Object) this);
                try {
                    ExtendedDataInput in = new ExtendedDataInput(b);
                    // The leading byte of the reply is skipped unread; the byte after it is the
                    // status.
                    in.readByte();
                    switch (in.readByte()) {
                        case 0:
                            // Status 0 is followed by an int: 0 opens the free confirmation, and
                            // any other value opens the dialog that consumes a crystal.
                            if (in.readInt() == 0) {
                                GameMain.pushScreen(new ItemTransferConfirm(text, deliverer, payload));
                            } else {
                                GameMain.pushScreen(new ConsumeConfirm(deliverer, payload));
                            }
                            break;
                        case 1:
                            Fonts.broadcastMessage("任务信息错误", 1);
                            break;
                        case 2:
                            Fonts.broadcastMessage("该任务无法传送", 2);
                            break;
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches one task's data by name and fills taskData; loaded is read by clearLoading to end
     * the loading phase.
     */
    private class TaskLoader {
        public boolean loaded;
        /**
         * The title is set before the request, so on reply setTaskInfo can parse taskId and key
         * the give-up request by this name.
         */
        private Guide taskData = new Guide();

        public TaskLoader(String name) {
            taskData.setTitle(name);
            try {
                GameMain.screenFont.registerHandler(new TaskInfoResponse());
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                ExtendedDataOutput o = new ExtendedDataOutput(b);
                // Request: byte 2 and the task name, sent as command -119. That byte read unsigned
                // is 137, the key the handler returns from prepare.
                o.writeByte(2);
                o.writeUTF(name);
                byte[] data = b.toByteArray();
                GameMain.screenFont.sendCommandWithData((byte) -119, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class TaskInfoResponse implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(137);
            }

            /**
             * Reads a fixed field order; any short or malformed reply throws, and the catch shows
             * an error and closes the screen. Both outcomes unregister the handler at the end.
             */
            @Override
            public void handle(ByteArrayInputStream b) {
                try {
                    ExtendedDataInput in = new ExtendedDataInput(b);
                    taskData.setKind(in.readByte());
                    taskData.setFlags(in.readByte());
                    taskData.setTotal(in.readInt());
                    taskData.setSubtitle(in.readUTF());
                    taskData.setAuthor(in.readUTF());
                    taskData.setUrl(in.readUTF());
                    taskData.setIconUrl(in.readUTF());
                    taskData.setMaxItems((int) in.readByte());
                    taskData.setLocked(in.readBoolean());
                    taskData.setHidden(in.readBoolean());
                    taskData.setStartIndex(in.readInt());
                    taskData.setEndIndex(in.readInt());
                    taskData.setCurrentIndex(in.readInt());
                    taskData.setSelectedIndex(in.readInt());
                    taskData.setNote(in.readUTF());
                    // The count is a signed byte, so a value above 127 is negative, the array
                    // constructor throws and the screen closes through the catch.
                    taskData.secondaryItems = new BaseStats[in.readByte()];
                    for (int i = 0; i < taskData.secondaryItems.length; i++) {
                        BaseStats clist = new BaseStats();
                        // Reward record: item id, type, name, count, grade, icon and level.
                        clist.setMp(in.readInt());
                        clist.setSex(in.readByte());
                        clist.setText(in.readUTF());
                        clist.setMaxExp(in.readInt());
                        clist.setStar(in.readByte());
                        // Masking with 255 turns the signed byte into 0..255, so for example -1
                        // gives 255.
                        clist.setIconId(in.readByte() & 255);
                        clist.setBaseDef(in.readByte() & 255);
                        clist.loadFont();
                        taskData.secondaryItems[i] = clist;
                    }
                    // Primary rewards follow the secondary list with the same seven-field layout.
                    taskData.primaryItems = new BaseStats[in.readByte()];
                    for (int i = 0; i < taskData.primaryItems.length; i++) {
                        BaseStats base = new BaseStats();
                        base.setMp(in.readInt());
                        base.setSex(in.readByte());
                        base.setText(in.readUTF());
                        base.setMaxExp(in.readInt());
                        base.setStar(in.readByte());
                        base.setIconId(in.readByte() & 255);
                        base.setBaseDef(in.readByte() & 255);
                        base.loadFont();
                        taskData.primaryItems[i] = base;
                    }
                    // The flags byte chooses the shape of the progress records; any other value
                    // adds none, and the transfer list then holds only the deliverer row.
                    switch (taskData.getFlags()) {
                        // One goal marked active with total 1; a true completion flag sets elapsed
                        // to 1.
                        case 1:
                            Session session = new Session();
                            session.setToken(in.readUTF());
                            session.setActive(true);
                            session.setTotal(1);
                            if (in.readBoolean()) {
                                session.setElapsed(session.getTotal());
                            }
                            taskData.records.addElement(session);
                            break;
                        // Same result as case 1, with elapsed written out as 0 or 1 from the flag.
                        case 2:
                            Session session1 = new Session();
                            session1.setToken(in.readUTF());
                            session1.setTotal(1);
                            session1.setElapsed(in.readBoolean() ? session1.getTotal() : 0);
                            session1.setActive(true);
                            taskData.records.addElement(session1);
                            break;
                        // A counted list whose shown text joins two strings; total and elapsed are
                        // unsigned bytes, so for example 3 of 10 reads as total 10, elapsed 3.
                        case 3:
                            byte count = in.readByte();
                            for (int i = 0; i < count; i++) {
                                Session session2 = new Session();
                                session2.setToken(in.readUTF() + in.readUTF());
                                session2.setTotal(in.readByte() & 255);
                                session2.setElapsed(in.readByte() & 255);
                                session2.setActive(true);
                                taskData.records.addElement(session2);
                            }
                            break;
                        // The int after each token is read only to step over it. Totals and
                        // elapsed are full ints, and these records are never marked active.
                        case 4:
                            byte count1 = in.readByte();
                            for (int i = 0; i < count1; i++) {
                                Session session3 = new Session();
                                session3.setToken(in.readUTF());
                                in.readInt();
                                session3.setTotal(in.readInt());
                                session3.setElapsed(in.readInt());
                                taskData.records.addElement(session3);
                            }
                            break;
                        // Elapsed comes before total here, the reverse of case 3, and a true flag
                        // then raises elapsed to total.
                        case 5:
                            Session session4 = new Session();
                            session4.setToken(in.readUTF());
                            session4.setElapsed(in.readByte() & 255);
                            session4.setTotal(in.readByte() & 255);
                            if (in.readBoolean()) {
                                session4.setElapsed(session4.getTotal());
                            }
                            taskData.records.addElement(session4);
                            break;
                    }
                    // setTaskInfo runs before loaded is set, so the menu is filled by the time
                    // clearLoading lets draw show it.
                    TaskScreen.this.setTaskInfo(taskData);
                    loaded = true;
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Fonts.broadcastMessage("任务信息异常", 1);
                    TaskScreen.this.closeScreen();
                }
                // Unregisters by the key string rather than by instance.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * Transfer button for tasks not of kind 3; tapping it builds a fresh drop-down of targets and
     * replaces any previous one.
     */
    private class TransferStarter extends FrameButton {
        private Guide info;


        public TransferStarter(Guide task) {
            info = task;
        }

        @Override
        public Image loadIcon() {
            return loadImage("word_transfer.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            if (info != null) {
                itemList = new ItemList();
                // The first row always offers the task's deliverer, shown with the Guide's
                // icon-url field, and sends argument {0}.
                itemList.addRow(new TransferItem("交付人：" + info.getIconUrl(), info.getTitle(), new byte[]{0}));
                // For flags 4 only the deliverer row appears. Otherwise each progress record adds
                // a row in record order.
                if (info.getFlags() != 4) {
                    for (byte i = 0; i < info.records.size(); i = (byte) (i + 1)) {
                        byte[] args;
                        // For flags 3 the arguments are 1 and the record index, so two records
                        // give {1,0} and {1,1}; other flags send index+1, so a single record sends
                        // {1}.
                        if (info.getFlags() == 3) {
                            args = new byte[]{1, i};
                        } else {
                            args = new byte[]{(byte) (i + 1)};
                        }
                        Session session = (Session) info.records.elementAt(i);
                        itemList.addRow(new TransferItem(session.getToken(), info.getTitle(), args));
                    }
                }
            }
        }
    }

    /**
     * Give-up button present on every task; it asks for confirmation naming the task by its
     * subtitle.
     */
    private class GiveUpCommand extends FrameButton {
        private Guide info;

        public GiveUpCommand(Guide info) {
            this.info = info;
        }

        @Override
        public Image loadIcon() {
            return loadImage("word_giveup.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            GameMain.pushScreen(new GiveUpConfirm(info.getSubtitle()));
        }

        private class GiveUpConfirm extends Component {
            private NameplateSprite dialog;


            public GiveUpConfirm(String label) {
                StringBuffer msgBuffer = new StringBuffer();
                msgBuffer.append("放弃任务")
                        .append("\u00a400ffff" + label)
                        .append("\u00a4ffffff，确定这样做吗？");
                dialog = new NameplateSprite(msgBuffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
                    @Override
                    public void onCancel() {
                        GameMain.removeScreen(GiveUpConfirm.this);
                    }

                    @Override
                    public void onConfirm() {
                        // Removing the dialog first returns input to the task screen while the
                        // wait screen covers the request.
                        GameMain.removeScreen(GiveUpConfirm.this);
                        try {
                            Fonts.showWaitScreen();
                            GameMain.screenFont.registerHandler(new GiveUpResponse());
                            ByteArrayOutputStream b = new ByteArrayOutputStream();
                            ExtendedDataOutput o = new ExtendedDataOutput(b);
                            // The body is only the task title, sent as command -106, which read
                            // unsigned is the 150 that GiveUpResponse returns from prepare.
                            o.writeUTF(info.getTitle());
                            byte[] data = b.toByteArray();
                            b.close();
                            o.close();
                            GameMain.screenFont.sendCommandWithData((byte) -106, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            @Override
            public void press(int x, int y) {
                if (dialog.isInside(x, y)) {
                    dialog.press(x, y);
                }
            }

            @Override
            public void draw(Graphics g) {
                dialog.draw(g);
            }

            @Override
            public void release(int x, int y) {
                dialog.release(x, y);
            }
        }

        private class GiveUpResponse implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(150);
            }

            /**
             * The wait screen is hidden before parsing, so it goes away even if the read fails.
             */
            @Override
            public void handle(ByteArrayInputStream b) {
                Fonts.hideWaitScreen();
                try {
                    ExtendedDataInput in = new ExtendedDataInput(b);
                    // Status 0 closes the screen, evicts the cached task and resends the entity states;
                    // every other status shows one failure message.
                    switch (in.readByte()) {
                        case 0:
                            TaskScreen.this.closeScreen();
                            CacheManager.remove(info.getTitle());
                            SceneController.sendEntityStates();
                            break;
                        default:
                            Fonts.broadcastMessage("删除任务失败", 1);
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
     * Confirmation shown when the probe reply asks for a cost; on confirm it sends the same
     * transfer as the free dialog.
     */
    private class ConsumeConfirm extends Component {
        private String taskId;
        private byte[] payload;
        private NameplateSprite dialog;


        public ConsumeConfirm(String taskId, byte[] payload) {
            this.taskId = taskId;
            this.payload = payload;
            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append("消耗").append("\u00a4ffffff『")
                    .append("\u00a4ba55d8时空水晶")
                    .append("\u00a4ffffff』进行传送，确定这样做吗？");
            dialog = new NameplateSprite(msgBuffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
                @Override
                public void onCancel() {
                    GameMain.removeScreen(ConsumeConfirm.this);
                }

                @Override
                public void onConfirm() {
                    // Here the request is sent before the dialog is removed, the reverse of the
                    // free dialog's order; both call sendTransfer with the row's title and
                    // arguments.
                    TaskScreen.this.sendTransfer(ConsumeConfirm.this.taskId, ConsumeConfirm.this.payload);
                    GameMain.removeScreen(ConsumeConfirm.this);
                }
            };
        }

        @Override
        public void press(int x, int y) {
            if (dialog.isInside(x, y)) {
                dialog.press(x, y);
            }
        }

        @Override
        public void draw(Graphics g) {
            dialog.draw(g);
        }

        @Override
        public void release(int x, int y) {
            dialog.release(x, y);
        }
    }

    /**
     * Reply to the real transfer. The leading byte is skipped, then status 0 closes the screen, 1
     * and 2 show messages, and 3 opens the crystal purchase dialog.
     */
    private class TransferResponse implements MessageHandler {
        private String taskName;
        private byte[] args;

        public TransferResponse(String name, byte[] a) {
            taskName = name;
            args = a;
        }

        @Override
        public String prepare() {
            return String.valueOf(88);
        }

        @Override
        public void handle(ByteArrayInputStream b) {
            Fonts.hideWaitScreen();
            try {
                ExtendedDataInput in = new ExtendedDataInput(b);
                in.readByte();
                switch (in.readByte()) {
                    case 0:
                        TaskScreen.this.closeScreen();
                        break;
                    case 1:
                        Fonts.broadcastMessage("任务信息错误", 1);
                        break;
                    case 2:
                        Fonts.broadcastMessage("该任务无法传送", 2);
                        break;
                    case 3:
                        Fonts.showPurchaseDialog("时空水晶");
                        break;
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unregistered by instance after handling, even when parsing failed.
            GameMain.screenFont.unregisterHandler((Object) this);
        }
    }

    /**
     * Vertical list of TransferItem rows, 216 pixels wide, whose height grows by one row height
     * per added row.
     */
    public class ItemList extends Sprite {
        public Vector rows;
        private TransferItem selected;
        private boolean laidOut;
        /**
         * Every calculation below writes 42 as a literal instead of using this field, so changing
         * it alone does not change the layout.
         */
        private final byte rowHeight = 42;

        public ItemList() {
            setRect(posX, posY, 216, 0, alignment);
            rows = new Vector();
        }

        /**
         * Returns the top y of the given row's slot, or 0 for a sprite not in the list; for
         * example index 2 gives getTop()+84.
         */
        public int positionOf(Sprite c) {
            int i = rows.indexOf(c);
            return i == -1 ? 0 : (i * 42) + getTop();
        }

        /**
         * Marks only the first row under the point; the choice is made on press and acted on in
         * release.
         */
        @Override
        public void press(int x, int y) {
            for (int i = 0; i < rows.size(); i++) {
                TransferItem b = (TransferItem) rows.elementAt(i);
                if (b.isInside(x, y)) {
                    b.setSelected(true);
                    selected = b;
                    break;
                }
            }
        }

        public void addRow(TransferItem c) {
            rows.addElement(c);
            height += 42;
        }

        /**
         * On the first draw every row is stacked at the list's top, so the slide has a start
         * point.
         */
        @Override
        public void draw(Graphics g) {
            int i;
            if (!laidOut) {
                laidOut = true;
                if (!rows.isEmpty()) {
                    for (i = 0; i < rows.size(); i++) {
                        ((TransferItem) rows.elementAt(i)).place(getPosX(), getTop(), 17);
                    }
                }
            }
            // rows slide from the top towards their own slot
            for (i = 0; i < rows.size(); i++) {
                TransferItem b = (TransferItem) rows.elementAt(i);
                // Each frame moves the row's current top toward its slot at getTop()+i*42 through
                // Interpolator.approachShift; for i=3 the target is getTop()+126.
                b.place(getPosX(), Interpolator.approachShift(getTop() + (i * 42), b.getTop(), 1), 17);
                b.draw(g);
            }
        }

        /**
         * A row fires only if its normal-click check passes and the finger is still on it when
         * lifted. The row's selected state is cleared either way, and the selected reference is
         * kept.
         */
        @Override
        public void release(int x, int y) {
            if (selected != null) {
                if (selected.onNormalClick() && selected.isInside(x, y)) {
                    selected.onClaim();
                }
                selected.setSelected(false);
            }
        }

        /**
         * Returns null for an empty list instead of letting lastElement throw.
         */
        public TransferItem lastRow() {
            return rows.isEmpty() ? null : (TransferItem) rows.lastElement();
        }

        /**
         * Disposes each row when the list is detached, after a press outside it or when the list
         * is replaced.
         */
        @Override
        protected void onDetach() {
            for (int i = 0; i < rows.size(); i++) {
                ((TransferItem) rows.elementAt(i)).dispose();
            }
        }
    }

    /**
     * Close listener set in setTaskInfo, so closing the menu removes the whole task screen.
     */
    private class BackListener implements Callback {
        @Override
        public void onAction() {
            TaskScreen.this.closeScreen();
        }
    }
}
