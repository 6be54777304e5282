/*
 * Shows one bag item as a screen: an ItemPanel holds the item's name row, a detail panel with
 * action buttons, a price bar, and close, detail and (for stacks) split buttons. Input goes to a
 * confirmation dialog while one is open, otherwise to the panel. Each server action registers a
 * MessageHandler keyed by the command number that its prepare() returns, shows the wait screen and
 * sends the command through GameMain.screenFont. The handler parses the reply, hides the wait
 * screen and unregisters itself. Some uses first fetch a target list, shown through PanelHolder,
 * and picking a target sends command 56; results reach the owner through the SlotListener.
 */
package app.ui;

import app.audio.SoundEffects;
import app.ui.listener3.Callback;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import game.tutorial.FeatureGate;
import app.forge.scene.ForgeScreen2;
import app.game4.GameMain;
import app.guild.GuildCreatePanel;
import app.item.UseItemState;
import app.map.BattleScene;
import app.model.BaseConfig;
import app.model.ExtendedConfig;
import app.proto.NameplateSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.item.ItemScene;
import app.ui.listener.SlotListener;
import app.ui.widget.button.ButtonBase;
import app.data2.ClassPalette;
import app.data2.ColorUtil;
import game.battle.RoomUser;
import game.effect.ColorCycler;
import game.effect.ReincarnationLight;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import game.ui.panel2.ChatPanel;
import game.ui.panel2.EquipUpgradeDialog;
import game.ui.panel2.InlayScreen;
import game.ui.panel2.ItemUseScreen;
import game.ui.panel2.MercenaryHirePage;
import game.ui.panel2.RepairChoiceWindow;
import game.ui.panel2.RepairWindow;
import game.ui.panel2.StoneDismantlePage;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand1;
import ui.panel.AnimationList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BagWindow extends Component {
    /**
     * The item this window shows. Its getMaxExp() is the stack count that reply handlers rewrite,
     * and its getMp() is the id written into each request that carries a payload.
     */
    private BaseStats player;
    /**
     * Outer frame of the window. Its position also anchors the confirmation dialogs, the info
     * screen and the PanelHolder child, so moving it moves all of them.
     */
    private ItemPanel grid;
    private MoneyBar nameText;
    private ItemInfoRow infoRow;
    /**
     * Public so callers can reach the action bar; addWidget forwards buttons into it.
     */
    public ItemDetailPanel detail;
    /**
     * The owner's callback. It may be null, so every call on it below is guarded by a null check.
     */
    private SlotListener listener;
    /**
     * A single holder is created once and reused for every target list; each new list replaces the
     * previous child.
     */
    private PanelHolder holder;
    /**
     * The open confirmation dialog, or null. While it is set, press, release and onReleased go
     * only to it and the panel receives nothing.
     */
    private NameplateSprite dialog;
    /**
     * Controls whether the panel is drawn. BagGridPanel clears it while a target list is up; the
     * list's onClose and the sub-code 25/56 reply path set it back.
     */
    private boolean interactive;

    /**
     * Builds the panel once. The caller supplies position and height, while the width is fixed at
     * 368, and the detail panel and action bar copy that width through grid.getWidth().
     */
    public BagWindow(BaseStats player, int x, int y, int height) {
        this.interactive = true;
        this.player = player;
        this.grid = new ItemPanel(x, y, 368, height);
        this.infoRow = new ItemInfoRow(player);
        // The grid must be assigned before this line, because the detail panel and its action bar
        // read BagWindow.this.grid in their constructors.
        this.detail = new ItemDetailPanel(player);
        this.nameText = new MoneyBar(player);
        this.grid.setLeftPanel(this.infoRow);
        this.grid.setRightPanel(this.detail);
        this.grid.setTopPanel(this.nameText);
        this.grid.addItem(new CloseButton());
        // The split button is offered only for stacks of more than one. It is added only here, so
        // it is not offered later if the count grows.
        if (player.getMaxExp() > 1) {
            this.grid.addItem(new SplitButton(player));
        }

        this.grid.addItem(new DetailButton());
        // The holder starts empty; the list handlers give it a child before pushing it as a
        // screen.
        this.holder = new PanelHolder();
    }

    /**
     * Swaps in a fresh row built from the item's current state. Reply handlers call it after they
     * have written a new, still positive, stack count.
     */
    private void addInfoRow() {
        this.grid.setLeftPanel(new ItemInfoRow(this.player));
    }

    /**
     * Removes this window from GameMain. Most actions call it before pushing the screen that takes
     * over, and replies call it when a stack runs out.
     */
    private void close() {
        GameMain.removeScreen(this);
    }

    /**
     * Releases the panel and any open dialog. Both are checked for null because the dialog is
     * usually absent.
     */
    @Override
    public void onRemoved() {
        if (this.grid != null) {
            this.grid.dispose();
        }

        if (this.dialog != null) {
            this.dialog.dispose();
        }

    }

    /**
     * Presses outside an open dialog are dropped instead of falling through to the panel, so the
     * dialog stays modal while it exists.
     */
    @Override
    public void press(int x, int y) {
        if (this.dialog != null) {
            if (this.dialog.isInside(x, y)) {
                this.dialog.press(x, y);
            }
        } else if (this.grid.isInside(x, y)) {
            this.grid.press(x, y);
        }

    }

    public void setListener(SlotListener listener) {
        this.listener = listener;
    }

    public void addWidget(ButtonBase button) {
        this.detail.addWidget(button);
    }

    /**
     * The panel is skipped while a target list is up, but an open dialog is still drawn on top.
     */
    @Override
    public void draw(Graphics g) {
        if (this.interactive) {
            this.grid.draw(g);
        }

        if (this.dialog != null) {
            this.dialog.draw(g);
        }

        // Checked on every frame. Once FeatureGate reports done, gate 1 is blocked and
        // UseItemState.depth is 2, an ItemScene for this window is pushed onto UseItemState.
        if (FeatureGate.isDone() && FeatureGate.isBlocked((byte) 1)) {
            switch (UseItemState.depth) {
                case 2:
                    UseItemState.push(new ItemScene(this));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike press there is no bounds test, so a release anywhere still reaches the dialog or the
     * panel.
     */
    @Override
    public void release(int x, int y) {
        if (this.dialog != null) {
            this.dialog.release(x, y);
        } else {
            this.grid.release(x, y);
        }

    }

    /**
     * Routed the same way as release: to the dialog if one is open, otherwise to the panel, with
     * no bounds test.
     */
    @Override
    public void onReleased(int x, int y) {
        if (this.dialog != null) {
            this.dialog.onReleased(x, y);
        } else {
            this.grid.onReleased(x, y);
        }

    }

    /**
     * Reply handler for command 56 that BagGridPanel sends when a target is picked. It keeps the
     * picked entry so that the returned values can be written to the matching battle unit.
     */
    private class UseItemHandler implements MessageHandler {
        private BaseConfig target;

        public UseItemHandler(BaseConfig target) {
            this.target = target;
        }

        /**
         * Returns the command number sent, 56, which is also the key passed to unregisterHandler;
         * UseResponse returns the same key.
         */
        @Override
        public String prepare() {
            return String.valueOf(56);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            // Unregisters before parsing, so a reply that throws midway still leaves no handler
            // behind.
            GameMain.screenFont.unregisterHandler(this.prepare());

            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                // Status byte: 0 is success and is followed by a sub-code, 1, 3 and 5 show fixed
                // messages, and any other value shows the generic refusal.
                switch (in.readByte()) {
                    case 0:
                        switch (in.readByte()) {
                            // Sub-codes 1 and 2 share one layout: a skipped byte, an unsigned line
                            // count, four shorts, then the new unsigned stack count.
                            case 1:
                            case 2: {
                                in.readByte();
                                // Masking with 0xff reads the byte as unsigned, so a sent 0xFF
                                // becomes 255 rather than -1.
                                this.target.setLineCount(in.readByte() & 0xff);
                                this.target.setCodecLevel(in.readShort());
                                this.target.setPortNumber(in.readShort());
                                this.target.setPollInterval(in.readShort());
                                this.target.setRetryInterval(in.readShort());
                                int count = in.readByte() & 0xff;
                                BagWindow.this.player.setMaxExp(count);
                                // A remaining stack rebuilds the name row, and an empty stack
                                // removes the window.
                                if (count > 0) {
                                    BagWindow.this.addInfoRow();
                                } else {
                                    GameMain.removeScreen(BagWindow.this);
                                }

                                // The picked entry's getQuality() is the target id. When it equals
                                // the local player's id the values go to BattleScene.player, and
                                // the break leaves the sub-code switch, skipping the unit search.
                                if (this.target.getQuality() == BattleScene.player.getMp()) {
                                    // Narrowing casts wrap: a line count of 200 stored as a byte
                                    // becomes -56.
                                    BattleScene.player.rank = (byte) this.target.getLineCount();
                                    BattleScene.player.bodyFrame = (short) this.target.getCodecLevel();
                                    BattleScene.player.energyMax = (short) this.target.getPortNumber();
                                    BattleScene.player.actionPoints = (short) this.target.getPollInterval();
                                    BattleScene.player.speed = (short) this.target.getRetryInterval();
                                    break;
                                }

                                if (BattleScene.player.units != null) {
                                    int size = BattleScene.player.units.size();

                                    // Only the first unit whose userId matches is updated; if none
                                    // matches, nothing changes.
                                    for (int i = 0; i < size; i++) {
                                        RoomUser user = (RoomUser) BattleScene.player.units.elementAt(i);
                                        if (user.userId == this.target.getQuality()) {
                                            user.rank = (byte) this.target.getLineCount();
                                            user.bodyFrame = (short) this.target.getCodecLevel();
                                            user.energyMax = (short) this.target.getPortNumber();
                                            user.actionPoints = (short) this.target.getPollInterval();
                                            user.speed = (short) this.target.getRetryInterval();
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            // Sub-code 25 is followed by a further code, and only 56 is handled.
                            // That path lowers the stack by one and also restores the panel and
                            // closes the target list.
                            case 25:
                                switch (in.readByte()) {
                                    case 56:
                                        // Example: a stack of 3 becomes 2 and the row is rebuilt;
                                        // a stack of 1 becomes 0 and the window is removed.
                                        BagWindow.this.player.setMaxExp(BagWindow.this.player.getMaxExp() - 1);
                                        if (BagWindow.this.player.getMaxExp() > 0) {
                                            BagWindow.this.addInfoRow();
                                        } else {
                                            GameMain.removeScreen(BagWindow.this);
                                        }

                                        BagWindow.this.interactive = true;
                                        BagWindow.this.holder.clear();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }

                        // Runs after every success status, whatever the sub-code, so the owner
                        // refreshes its view.
                        if (BagWindow.this.listener != null) {
                            BagWindow.this.listener.onReset();
                        }
                        break;
                    case 1:
                        Fonts.broadcastMessage("您正忙哦，不能执行此项操作！", 2);
                        break;
                    case 3:
                        Fonts.broadcastMessage("无此道具", 2);
                        break;
                    case 5:
                        Fonts.broadcastMessage("背包空间不足哦，", 2);
                        break;
                    default:
                        Fonts.broadcastMessage("不能使用", 2);
                        break;
                }

                in.close();
            } catch (Exception e) {
                // Any parse failure is printed and swallowed. The wait screen below is hidden
                // either way, but in.close is skipped.
                e.printStackTrace();
            }

            Fonts.hideWaitScreen();
        }
    }

    /**
     * Reply handler for the target list that UseButton requests for type 25, subtype 56. It fills
     * BagGridPanel with full records that include a visibility flag and a class id.
     */
    private class ItemListHandler implements MessageHandler {
        private BaseStats player;

        public ItemListHandler(BaseStats player) {
            this.player = player;
        }

        @Override
        public String prepare() {
            return String.valueOf(151);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            // The wait screen is hidden before parsing, while the handler is unregistered only
            // after the list has been pushed.
            Fonts.hideWaitScreen();

            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                // One leading byte is skipped; the next byte gives the record count.
                in.readByte();
                ExtendedConfig[] records = new ExtendedConfig[in.readByte()];

                for (int i = 0; i < records.length; ++i) {
                    // Record layout: visible flag (1 means true), int quality, name, byte line
                    // count, a class name converted to an id by ClassPalette, a byte-counted int
                    // list, then four shorts.
                    ExtendedConfig record = new ExtendedConfig();
                    record.setVisible(in.readByte() == 1);
                    record.setQuality(in.readInt());
                    record.setName(in.readUTF());
                    record.setLineCount(in.readByte());
                    record.setFormat(ClassPalette.getIdByName(in.readUTF()));
                    int[] values = new int[in.readByte()];

                    for (int j = 0; j < values.length; ++j) {
                        values[j] = in.readInt();
                    }

                    record.setEqualizer(values);
                    record.setCodecLevel(in.readShort());
                    record.setPortNumber(in.readShort());
                    record.setPollInterval(in.readShort());
                    record.setRetryInterval(in.readShort());
                    records[i] = record;
                }

                in.close();
                // The records become the target list; picking one sends command 56 through
                // BagGridPanel, whose reply goes to UseItemHandler.
                BagWindow.this.holder.setChild(new BagGridPanel(records));
                GameMain.pushScreen(BagWindow.this.holder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            GameMain.screenFont.unregisterHandler(this.prepare());
        }
    }

    /**
     * Second step of unlocking. It shows the cost returned by the unlock query and sends the real
     * request only on confirm.
     */
    private class UnsealConfirmDialog extends NameplateSprite {
        private BaseStats seal;

        public UnsealConfirmDialog(BaseStats seal, int cost, int x, int y, int anchor) {
            // The text switches colours with ¤ followed by a hex colour: the item name in its
            // quality colour, then the cost in its own colour.
            super("¤" + ColorUtil.getColorHex(seal.getSex(), seal.getStar()) + seal.getText() + "¤ffffff解开一道封印需消耗『¤ba55d8圣光之石¤ffffff』" + "¤00ff00" + cost + "¤ffffff个，确定这么做吗？", x, y, anchor);
            this.seal = seal;
        }

        /**
         * Cancelling drops the dialog, which returns input to the panel.
         */
        @Override
        public void onCancel() {
            SoundEffects.playSound((byte) 3, 1);
            BagWindow.this.dialog.dispose();
            BagWindow.this.dialog = null;
        }

        /**
         * The bag window is removed before the request goes out. The result is reported by
         * messages and through the listener.
         */
        @Override
        public void onConfirm() {
            SoundEffects.playSound((byte) 4, 1);
            BagWindow.this.close();

            try {
                Fonts.showWaitScreen();
                GameMain.screenFont.registerHandler(new UnsealResponse());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(stream);
                // Leading byte 1 marks the confirming request, while UnlockButton's cost query
                // writes 0. Each reply handler checks its own value in the reply's first byte.
                out.writeByte(1);
                out.writeInt(this.seal.getMp());
                byte[] data = stream.toByteArray();
                stream.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte) 44, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Handles the confirm reply on key 44, the same key that UnlockResponse uses.
         */
        private class UnsealResponse implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(44);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                Fonts.hideWaitScreen();

                try {
                    ExtendedDataInput in = new ExtendedDataInput(stream);
                    // Nothing is shown unless the first byte is 1. After that, 0 is success, 1 to
                    // 3 show failure messages and other codes are silent.
                    if (in.readByte() == 1) {
                        switch (in.readByte()) {
                            case 0:
                                SoundEffects.playSound((byte) 6, 1);
                                if (BagWindow.this.listener != null) {
                                    BagWindow.this.listener.onReset();
                                }

                                Fonts.broadcastMessage("解锁成功", 0);
                                break;
                            case 1:
                                Fonts.broadcastMessage("解锁失败", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("该道具不是装备", 2);
                                break;
                            case 3:
                                Fonts.broadcastMessage("『¤ba55d8圣光之石¤ffffff』不足，无法解开封印", 2);
                                break;
                            default:
                                break;
                        }
                    }

                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GameMain.screenFont.unregisterHandler(this.prepare());
            }
        }
    }

    /**
     * Confirmation for discarding the whole stack; the message quotes getMaxExp() as the amount.
     */
    private class DiscardConfirmDialog extends NameplateSprite {
        private BaseStats player;

        public DiscardConfirmDialog(BaseStats player, int x, int y, int anchor) {
            super("丢弃物品『¤" + ColorUtil.getColorHex(player.getSex(), player.getStar()) + player.getText() + "¤ffffff』数量" + "¤00ff00" + player.getMaxExp() + "¤ffffff，确定这么做吗？", x, y, anchor);
            this.player = player;
        }

        @Override
        public void onCancel() {
            SoundEffects.playSound((byte) 3, 1);
            BagWindow.this.dialog.dispose();
            BagWindow.this.dialog = null;
        }

        /**
         * Closes the bag, then sends command 51 with only the item id and no amount.
         */
        @Override
        public void onConfirm() {
            SoundEffects.playSound((byte) 4, 1);
            BagWindow.this.close();

            try {
                Fonts.showWaitScreen();
                GameMain.screenFont.registerHandler(new DiscardResponse(this.player));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(stream);
                out.writeInt(this.player.getMp());
                byte[] data = stream.toByteArray();
                stream.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte) 51, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Reply to the discard request. On status 0 the discarded item is handed to
         * listener.onItemSet, and any other status shows a failure message.
         */
        private class DiscardResponse implements MessageHandler {
            private BaseStats item;

            public DiscardResponse(BaseStats item) {
                this.item = item;
            }

            @Override
            public String prepare() {
                return String.valueOf(51);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                Fonts.hideWaitScreen();

                try {
                    ExtendedDataInput in = new ExtendedDataInput(stream);
                    switch (in.readByte()) {
                        case 0:
                            if (BagWindow.this.listener != null) {
                                BagWindow.this.listener.onItemSet(this.item);
                            }
                            break;
                        default:
                            Fonts.broadcastMessage("丢弃物品失败", 2);
                            break;
                    }

                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GameMain.screenFont.unregisterHandler(this.prepare());
            }
        }
    }

    /**
     * Full-screen sprite that lists target records in an ItemListWindow. Creating it hides the bag
     * panel until a pick completes or the list closes.
     */
    private class BagGridPanel extends Sprite {
        private ItemListWindow grid;

        public BagGridPanel(ExtendedConfig[] configs) {
            // Covers the whole canvas, so PanelHolder's inside test passes for presses anywhere on
            // it.
            this.setRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 20);
            this.grid = new ItemListWindow(BagWindow.this.player, configs) {
                // Entries with getCodecLevel() of zero or less show a refusal message and send
                // nothing. The others send command 56 for this item and that entry.
                @Override
                public void onSelect(BaseConfig config) {
                    if (config.getCodecLevel() > 0) {
                        try {
                            Fonts.showWaitScreen();
                            GameMain.screenFont.registerHandler(new UseItemHandler(config));
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            ExtendedDataOutput out = new ExtendedDataOutput(stream);
                            // Payload: the bag item's id, then the picked entry's getQuality() as
                            // the target id, which UseItemHandler later matches against the player
                            // and unit ids.
                            out.writeInt(BagWindow.this.player.getMp());
                            out.writeInt(config.getQuality());
                            byte[] data = stream.toByteArray();
                            stream.close();
                            out.close();
                            GameMain.screenFont.sendCommandWithData((byte) 56, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Fonts.broadcastMessage("该角色已阵亡！", 2);
                    }

                }

                // Closing the list restores the bag panel and removes the holder screen.
                @Override
                public void onClose() {
                    BagWindow.this.interactive = true;
                    BagWindow.this.holder.clear();
                }
            };
            // Set after the list window exists, so the bag panel stops drawing from the next
            // frame.
            BagWindow.this.interactive = false;
        }

        @Override
        public void press(int x, int y) {
            this.grid.press(x, y);
        }

        /**
         * The list is placed again on every draw, so it follows wherever the holder puts this
         * sprite.
         */
        @Override
        public void draw(Graphics g) {
            this.grid.place(this.getPosX(), this.getPosY(), 3);
            this.grid.draw(g);
        }

        @Override
        public void release(int x, int y) {
            this.grid.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            this.grid.onReleased(x, y);
        }
    }

    /**
     * Top strip showing the stack's total price: the per-unit getMaxSp() times the count
     * getMaxExp(), so 25 × 4 shows 100. The value is fixed when the bar is built.
     */
    private class MoneyBar extends Sprite {
        private Image wordIcon = this.loadImage("word_shopprice.png", 7);
        private Image moneyIcon = this.loadImage("icon_money.png", 6);
        private NumberLabelC moneyText;

        public MoneyBar(BaseStats item) {
            this.moneyText = new NumberLabelC(String.valueOf(item.getMaxSp() * item.getMaxExp()));
            // Height follows the label image, and the width is fixed at 256.
            this.setRect(posX, posY, 256, this.wordIcon.getHeight(), alignment);
        }

        /**
         * The label goes at the left edge and the number against the right edge. The money icon
         * goes 2 pixels left of the number, so it moves with the digit count.
         */
        @Override
        public void draw(Graphics g) {
            g.drawImageAligned(this.wordIcon, this.getLeft(), this.getPosY(), 6);
            this.moneyText.place(this.getRight(), this.getPosY(), 10);
            this.moneyText.draw(g);
            g.drawImageAligned(this.moneyIcon, this.moneyText.getLeft() - 2, this.moneyText.getPosY(), 10);
        }

        @Override
        protected void onDetach() {
            if (this.moneyText != null) {
                this.moneyText.dispose();
            }

        }
    }

    public class ItemDetailPanel extends Sprite {
        private ImageLayer nameBar;
        private TextLabel infoText;
        public ItemDetailPanel.ActionBar actions;
        private Image lineIcon;
        private TextLabel levelText;

        /**
         * Width is copied from the grid, so the grid must exist when this runs. The kind and level
         * text and the description are built once from the item.
         */
        public ItemDetailPanel(BaseStats item) {
            this.setRect(posX, posY, BagWindow.this.grid.getWidth(), 216, alignment);
            this.nameBar = new ImageLayer(this.loadImage("name_strip.png", 5));
            this.infoText = new TextLabel(Font.createFont(0, 1, 24), ColorUtil.getItemKind(item.getSex()) + " · 等级." + item.getBaseDef());
            this.infoText.setBaseColor(16777215);
            this.actions = new ItemDetailPanel.ActionBar(item);
            this.lineIcon = this.loadImage("line9.png", 5);
            this.levelText = new TextLabel(Fonts.fontSize20, "" + item.getDescription(), 448, 20);
            this.levelText.setBaseColor(16777215);
        }

        /**
         * Only presses on the action bar are handled; the rest of the panel is passive.
         */
        @Override
        public void press(int x, int y) {
            if (this.actions.isInside(x, y)) {
                this.actions.press(x, y);
            }

        }

        public void addWidget(ButtonBase button) {
            this.actions.addButton(button);
        }

        /**
         * Elements are placed relative to one another, so the order matters: the strip first, then
         * the text on it, then the action bar, whose top is needed to centre the description.
         */
        @Override
        public void draw(Graphics g) {
            this.nameBar.place(this.getLeft(), this.getTop(), 20);
            this.nameBar.draw(g);
            this.infoText.place(this.nameBar.getLeft() + 40, this.nameBar.getPosY(), 6);
            this.infoText.draw(g);
            this.actions.place(this.getPosX(), this.getBottom(), 33);
            this.actions.draw(g);
            // Subtraction binds tighter than >>, so this is the midpoint of the gap. With strip
            // bottom 100 and bar top 260, y = 100 + 80 - 4 = 176.
            this.levelText.place(this.getPosX(), this.nameBar.getBottom() + (this.actions.getTop() - this.nameBar.getBottom() >> 1) - 4, 3);
            this.levelText.draw(g);

            // Two dividers 40 pixels apart, the first 22 pixels below the description's top, both
            // centred on its x.
            for (int i = 0; i < 2; ++i) {
                g.drawImageAligned(this.lineIcon, this.levelText.getPosX(), this.levelText.getTop() + 22 + i * 40, 3);
            }

        }

        /**
         * Forwarded without a bounds test so the bar can fire or release its pressed button.
         */
        @Override
        public void release(int x, int y) {
            this.actions.release(x, y);
        }

        /**
         * Row of item actions chosen from getRank() bit flags and laid out in 120-pixel slots
         * centred on the bar.
         */
        public class ActionBar extends Sprite {
            /**
             * Button under the last press; release fires it if the touch is still inside.
             */
            private ButtonBase pressed;
            private final int slotWidth = 120;
            private BaseStats item;
            private Vector buttons;
            public ActionBar.UseButton useButton;

            /**
             * Buttons are added in display order, left to right: flag 8 inlay, flag 1 on type 7
             * strengthen, 0x10 unlock, 2 use, 1 equip, then discard. Example: rank 3 on a type-7
             * item gives strengthen, use, equip, discard.
             */
            public ActionBar(BaseStats item) {
                this.setRect(posX, posY, BagWindow.this.grid.getWidth(), 64, alignment);
                this.item = item;
                this.buttons = new Vector<>();
                if ((item.getRank() & 8) == 8) {
                    this.buttons.addElement(new InsertButton());
                }

                // The cast requires type-7 items to be CharacterStats. A getFireResist() of 20 to
                // 23 suppresses strengthen.
                if ((item.getRank() & 1) == 1 && item.getSex() == 7) {
                    CharacterStats equipment = (CharacterStats) item;
                    if (equipment.getFireResist() != 20 && equipment.getFireResist() != 21 && equipment.getFireResist() != 22 && equipment.getFireResist() != 23) {
                        this.buttons.addElement(new StrengthenButton(equipment));
                    }
                }

                if ((item.getRank() & 0x10) == 16) {
                    this.buttons.addElement(new UnlockButton());
                }

                if ((item.getRank() & 2) == 2) {
                    // The use button is kept in a public field as well as in the list.
                    this.useButton = new UseButton(item);
                    this.buttons.addElement(this.useButton);
                }

                if ((item.getRank() & 1) == 1) {
                    this.buttons.addElement(new EquipButton(item));
                }

                // Discard is appended for every item, so the list is never empty and addButton can
                // insert before it.
                this.buttons.addElement(new DiscardButton());
            }

            /**
             * Selects the first button that contains the point and remembers it for release.
             */
            @Override
            public void press(int x, int y) {
                int size = this.buttons.size();

                for (int i = 0; i < size; ++i) {
                    ButtonBase button = (ButtonBase) this.buttons.elementAt(i);
                    if (button.isInside(x, y)) {
                        button.setSelected(true);
                        this.pressed = button;
                        break;
                    }
                }

            }

            // The discard button always stays in the last slot.
            public void addButton(ButtonBase button) {
                // Example: with use, equip and discard, the new button goes to index 2, giving
                // use, equip, new, discard.
                this.buttons.insertElementAt(button, Math.max(0, this.buttons.size() - 1));
            }

            /**
             * Slot centres are posX - size*60 + 60 + i*120. With three buttons at posX 200 they
             * land at 80, 200 and 320.
             */
            @Override
            public void draw(Graphics g) {
                int size = this.buttons.size();

                for (int i = 0; i < size; ++i) {
                    ButtonBase button = (ButtonBase) this.buttons.elementAt(i);
                    button.place(this.getPosX() - (size * 120 >> 1) + 60 + i * 120, this.getPosY(), 3);
                    button.draw(g);
                }

            }

            /**
             * Fires onClaim only if the pressed button reports onNormalClick() and the release is
             * still inside it. The selection highlight is cleared in every case.
             */
            @Override
            public void release(int x, int y) {
                if (this.pressed != null) {
                    if (this.pressed.onNormalClick() && this.pressed.isInside(x, y)) {
                        this.pressed.onClaim();
                    }

                    this.pressed.setSelected(false);
                }

            }

            /**
             * Starts unlocking with a cost query; the confirmation dialog appears only after the
             * reply.
             */
            private class UnlockButton extends MenuButton {
                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);
                    // Only type-7 items can be unlocked; others get a message and nothing is sent.
                    if (ActionBar.this.item.getSex() == 7) {
                        try {
                            Fonts.showWaitScreen();
                            GameMain.screenFont.registerHandler(new UnlockResponse());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            ExtendedDataOutput out = new ExtendedDataOutput(stream);
                            // Leading byte 0 marks this as the cost query on command 44.
                            out.writeByte(0);
                            out.writeInt(ActionBar.this.item.getMp());
                            byte[] data = stream.toByteArray();
                            stream.close();
                            out.close();
                            GameMain.screenFont.sendCommandWithData((byte) 44, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Fonts.broadcastMessage("该道具不是装备", 2);
                    }

                }

                @Override
                public Image createIcon() {
                    return this.loadImage("function_icon_unlock.png", 5);
                }

                private class UnlockResponse implements MessageHandler {
                    @Override
                    public String prepare() {
                        return String.valueOf(44);
                    }

                    @Override
                    public void handle(ByteArrayInputStream stream) {
                        Fonts.hideWaitScreen();

                        try {
                            ExtendedDataInput in = new ExtendedDataInput(stream);
                            // The reply must start with 0, then code 0 and the int cost. Other
                            // codes are ignored silently.
                            if (in.readByte() == 0) {
                                switch (in.readByte()) {
                                    case 0: {
                                        int cost = in.readInt();
                                        // The type is checked again, because the
                                        // item could have changed while the reply was pending.
                                        if (ActionBar.this.item.getSex() == 7) {
                                            // Once dialog is set, BagWindow routes all input to
                                            // the confirmation.
                                            BagWindow.this.dialog = new BagWindow.UnsealConfirmDialog(ActionBar.this.item, cost, BagWindow.this.grid.getPosX(), BagWindow.this.grid.getPosY(), 3);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }

                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        GameMain.screenFont.unregisterHandler(this.prepare());
                    }
                }
            }

            private class EquipButton extends MenuButton {
                private BaseStats item;

                public EquipButton(BaseStats item) {
                    this.item = item;
                }

                /**
                 * Closes the bag first. A type-7 item is then handed to the owner through
                 * onSlotSet; otherwise the window simply closes.
                 */
                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);
                    BagWindow.this.close();
                    if (BagWindow.this.listener != null && this.item.getSex() == 7) {
                        BagWindow.this.listener.onSlotSet((CharacterStats) this.item);
                    }

                }

                @Override
                public Image createIcon() {
                    return this.loadImage("function_icon_equip.png", 5);
                }
            }

            private class StrengthenButton extends MenuButton {
                private CharacterStats item;

                public StrengthenButton(CharacterStats item) {
                    this.item = item;
                }

                /**
                 * Closes the bag, pushes three null entries and then ForgeScreen2 for this
                 * equipment.
                 */
                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);
                    BagWindow.this.close();
                    GameMain.pushScreen((Component) null);
                    GameMain.pushScreen((Component) null);
                    GameMain.pushScreen((Component) null);
                    GameMain.pushScreen(new ForgeScreen2(this.item));
                }

                @Override
                public Image createIcon() {
                    return this.loadImage("function_icon_strengthen.png", 5);
                }
            }

            /**
             * Routes a use by item type and subtype. Some uses go straight to the server, some
             * open a dedicated screen, and others first fetch a target list.
             */
            public class UseButton extends MenuButton {
                private BaseStats item;

                public UseButton(BaseStats item) {
                    this.item = item;
                }

                /**
                 * Sends command 56 with the bag item's id and the local player's id as the target,
                 * and registers UseResponse for the reply. Callers catch the IOException.
                 */
                private void sendUse() throws IOException {
                    Fonts.showWaitScreen();
                    GameMain.screenFont.registerHandler(new UseResponse(BagWindow.this.player));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ExtendedDataOutput out = new ExtendedDataOutput(stream);
                    out.writeInt(BagWindow.this.player.getMp());
                    out.writeInt(BattleScene.player.getMp());
                    byte[] data = stream.toByteArray();
                    stream.close();
                    out.close();
                    GameMain.screenFont.sendCommandWithData((byte) 56, data);
                }

                /**
                 * Stacks of more than one whose type and subtype pair ColorUtil.isPairValid
                 * accepts go to ItemUseScreen, which receives the bag's listener directly.
                 */
                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);

                    try {
                        if (this.item.getMaxExp() > 1 && ColorUtil.isPairValid(this.item.getSex(), this.item.getHp())) {
                            BagWindow.this.close();
                            ItemUseScreen useScreen = new ItemUseScreen(this.item);
                            useScreen.setListener(BagWindow.this.listener);
                            GameMain.pushScreen(useScreen);
                        } else {
                            // Otherwise the switch is on getSex(), with getHp() as the subtype
                            // where a type needs one.
                            switch (this.item.getSex()) {
                                case 2:
                                case 33:
                                case 37:
                                    this.sendUse();
                                    break;
                                case 9:
                                    // Type 9 with subtypes 101 to 112 opens the upgrade dialog.
                                    // Any other subtype does nothing, and the bag stays open.
                                    switch (this.item.getHp()) {
                                        case 101:
                                        case 102:
                                        case 103:
                                        case 104:
                                        case 105:
                                        case 106:
                                        case 107:
                                        case 108:
                                        case 109:
                                        case 110:
                                        case 111:
                                        case 112: {
                                            BagWindow.this.close();
                                            EquipUpgradeDialog upgradeDialog = new EquipUpgradeDialog(this.item);
                                            // Screens opened after the bag closes report back only
                                            // through callbacks like this one, each forwarding to
                                            // listener.onReset.
                                            upgradeDialog.setListener(new Callback() {
                                                @Override
                                                public void onAction() {
                                                    if (BagWindow.this.listener != null) {
                                                        BagWindow.this.listener.onReset();
                                                    }

                                                }
                                            });
                                            GameMain.pushScreen(upgradeDialog);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                    this.sendUse();
                                    break;
                                case 25:
                                    // Type 25 branches on subtype: 2, 21 and 22 open the repair
                                    // choice, 3 and 57 to 59 fetch a target list, 56 fetches the
                                    // other list, 67, 69, 70, 72 and 104 open their own screens,
                                    // and anything else is a direct use.
                                    switch (this.item.getHp()) {
                                        case 2:
                                        case 21:
                                        case 22: {
                                            BagWindow.this.close();
                                            RepairChoiceWindow choiceWindow = new RepairChoiceWindow(this.item);
                                            choiceWindow.setCallback(new Callback() {
                                                @Override
                                                public void onAction() {
                                                    if (BagWindow.this.listener != null) {
                                                        BagWindow.this.listener.onReset();
                                                    }

                                                }
                                            });
                                            GameMain.pushScreen(choiceWindow);
                                            break;
                                        }
                                        case 3:
                                        case 57:
                                        case 58:
                                        case 59:
                                            Fonts.showWaitScreen();
                                            GameMain.screenFont.registerHandler(new ItemListResponse());
                                            // sendCommand carries no payload; ItemListResponse
                                            // builds the targets from the reply.
                                            GameMain.screenFont.sendCommand((byte) 57);
                                            break;
                                        case 56:
                                            Fonts.showWaitScreen();
                                            GameMain.screenFont.registerHandler(new BagWindow.ItemListHandler(this.item));
                                            // (byte) -105 is 151 when read unsigned, which matches
                                            // the key ItemListHandler returns.
                                            GameMain.screenFont.sendCommand((byte) -105);
                                            break;
                                        case 67:
                                            BagWindow.this.close();
                                            GameMain.pushScreen(new ChatPanel(this.item));
                                            break;
                                        case 69: {
                                            BagWindow.this.close();
                                            GuildCreatePanel guildPanel = new GuildCreatePanel(this.item);
                                            guildPanel.setListener(new Callback() {
                                                @Override
                                                public void onAction() {
                                                    if (BagWindow.this.listener != null) {
                                                        BagWindow.this.listener.onReset();
                                                    }

                                                }
                                            });
                                            GameMain.pushScreen(guildPanel);
                                            break;
                                        }
                                        case 70: {
                                            BagWindow.this.close();
                                            RepairWindow repairWindow = new RepairWindow(this.item);
                                            repairWindow.setCallback(new Callback() {
                                                @Override
                                                public void onAction() {
                                                    if (BagWindow.this.listener != null) {
                                                        BagWindow.this.listener.onReset();
                                                    }

                                                }
                                            });
                                            GameMain.pushScreen(repairWindow);
                                            break;
                                        }
                                        case 72: {
                                            BagWindow.this.close();
                                            RepairWindow repairWindow = new RepairWindow(this.item);
                                            repairWindow.setCallback(new Callback() {
                                                @Override
                                                public void onAction() {
                                                    if (BagWindow.this.listener != null) {
                                                        BagWindow.this.listener.onReset();
                                                    }

                                                }
                                            });
                                            GameMain.pushScreen(repairWindow);
                                            break;
                                        }
                                        case 104: {
                                            BagWindow.this.close();
                                            // The dismantle page receives only the item id, not
                                            // the item itself.
                                            StoneDismantlePage dismantlePage = new StoneDismantlePage(BagWindow.this.player.getMp());
                                            dismantlePage.setCallback(new Callback() {
                                                @Override
                                                public void onAction() {
                                                    if (BagWindow.this.listener != null) {
                                                        BagWindow.this.listener.onReset();
                                                    }

                                                }
                                            });
                                            GameMain.pushScreen(dismantlePage);
                                            break;
                                        }
                                        default:
                                            this.sendUse();
                                            break;
                                    }
                                    break;
                                case 32:
                                    // Type 32 closes the window and calls onClear on the owner
                                    // before the use request is sent.
                                    BagWindow.this.close();
                                    if (BagWindow.this.listener != null) {
                                        BagWindow.this.listener.onClear();
                                    }

                                    this.sendUse();
                                    break;
                                case 39: {
                                    BagWindow.this.close();
                                    MercenaryHirePage hirePage = new MercenaryHirePage(this.item);
                                    hirePage.setOnHired(new Callback() {
                                        @Override
                                        public void onAction() {
                                            if (BagWindow.this.listener != null) {
                                                BagWindow.this.listener.onReset();
                                            }

                                        }
                                    });
                                    GameMain.pushScreen(hirePage);
                                    break;
                                }
                                case 40:
                                    this.sendUse();
                                    break;
                                case 42:
                                    this.sendUse();
                                    break;
                                default:
                                    // Types not listed fetch a target list with command 57 instead
                                    // of using the item directly.
                                    Fonts.showWaitScreen();
                                    GameMain.screenFont.registerHandler(new ItemListResponse());
                                    GameMain.screenFont.sendCommand((byte) 57);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // An IOException from sendUse or the list requests lands here and is only
                        // printed.
                        e.printStackTrace();
                    }

                }

                @Override
                public Image createIcon() {
                    return this.loadImage("function_icon_use.png", 5);
                }

                /**
                 * Reply to sendUse on key 56, the same key that UseItemHandler uses.
                 */
                private class UseResponse implements MessageHandler {
                    private BaseStats item;

                    public UseResponse(BaseStats item) {
                        this.item = item;
                    }

                    /**
                     * Reads the five-value block in the same order UseItemHandler uses: the
                     * unsigned line count, then four shorts.
                     */
                    private ExtendedConfig readItem(ExtendedDataInput in) throws IOException {
                        ExtendedConfig config = new ExtendedConfig();
                        config.setLineCount(in.readByte() & 0xff);
                        config.setCodecLevel(in.readShort());
                        config.setPortNumber(in.readShort());
                        config.setPollInterval(in.readShort());
                        config.setRetryInterval(in.readShort());
                        return config;
                    }

                    @Override
                    public String prepare() {
                        return String.valueOf(56);
                    }

                    /**
                     * Writes the five values onto the local player when getQuality() equals its
                     * id, otherwise onto the first unit with that userId. No match changes
                     * nothing.
                     */
                    public void applyItem(ExtendedConfig config) {
                        if (config.getQuality() == BattleScene.player.getMp()) {
                            BattleScene.player.rank = (byte) config.getLineCount();
                            BattleScene.player.bodyFrame = (short) config.getCodecLevel();
                            BattleScene.player.energyMax = (short) config.getPortNumber();
                            BattleScene.player.actionPoints = (short) config.getPollInterval();
                            BattleScene.player.speed = (short) config.getRetryInterval();
                        } else if (BattleScene.player.units != null) {
                            int size = BattleScene.player.units.size();

                            for (int i = 0; i < size; ++i) {
                                RoomUser user = (RoomUser) BattleScene.player.units.elementAt(i);
                                if (user.userId == config.getQuality()) {
                                    user.rank = (byte) config.getLineCount();
                                    user.bodyFrame = (short) config.getCodecLevel();
                                    user.energyMax = (short) config.getPortNumber();
                                    user.actionPoints = (short) config.getPollInterval();
                                    user.speed = (short) config.getRetryInterval();
                                    return;
                                }
                            }
                            return;
                        }

                    }

                    @Override
                    public void handle(ByteArrayInputStream stream) {
                        Fonts.hideWaitScreen();

                        try {
                            ExtendedDataInput in = new ExtendedDataInput(stream);
                            // Status 0 plays a sound, applies the sub-code and then calls onReset.
                            // Statuses 1, 3, 4 and 5 show messages.
                            switch (in.readByte()) {
                                case 0:
                                    SoundEffects.playSound((byte) 10, 1);
                                    switch (in.readByte()) {
                                        // Sub-code 1: skip a byte, read the value block and the
                                        // unsigned count. A count of 0 closes the window, and a
                                        // positive count rebuilds the row.
                                        case 1: {
                                            in.readByte();
                                            ExtendedConfig config = this.readItem(in);
                                            int count = in.readByte() & 0xff;
                                            BagWindow.this.player.setMaxExp(count);
                                            if (count > 0) {
                                                BagWindow.this.addInfoRow();
                                            } else {
                                                BagWindow.this.close();
                                            }

                                            this.applyItem(config);
                                            break;
                                        }
                                        // Sub-code 2 closes first, then reads and discards the
                                        // value block only to reach the count.
                                        case 2: {
                                            BagWindow.this.close();
                                            in.readByte();
                                            this.readItem(in);
                                            int count = in.readByte() & 0xff;
                                            BagWindow.this.player.setMaxExp(count);
                                            break;
                                        }
                                        case 19:
                                        case 20:
                                        case 21:
                                        case 22:
                                        case 23:
                                        case 24:
                                            BagWindow.this.close();
                                            break;
                                        // Sub-code 25 consumes one extra byte before closing.
                                        case 25: {
                                            in.readByte();
                                            BagWindow.this.close();
                                        }
                                        case 40:
                                            BagWindow.this.close();
                                            break;
                                        case 33:
                                        case 37:
                                            BagWindow.this.close();
                                            break;
                                        // Sub-code 42 also consumes a byte, closes, and calls
                                        // GameState.sync().
                                        case 42: {
                                            in.readByte();
                                            BagWindow.this.close();
                                            GameState.sync();
                                            break;
                                        }
                                        default:
                                            break;
                                    }

                                    if (BagWindow.this.listener != null) {
                                        BagWindow.this.listener.onReset();
                                    }
                                    break;
                                case 1:
                                    Fonts.broadcastMessage("您现在正忙，不能执行此项操作！", 2);
                                    break;
                                case 3:
                                    Fonts.broadcastMessage("无此道具", 2);
                                    break;
                                // Status 4: for type 25, only subtypes 6, 54 and 55 show the
                                // capacity-limit message and other subtypes show nothing. Other
                                // types get the generic failure.
                                case 4:
                                    switch (this.item.getSex()) {
                                        case 25:
                                            switch (this.item.getHp()) {
                                                case 6:
                                                    Fonts.broadcastMessage("扩充容量已达上限", 2);
                                                    break;
                                                case 54:
                                                    Fonts.broadcastMessage("扩充容量已达上限", 2);
                                                    break;
                                                case 55:
                                                    Fonts.broadcastMessage("扩充容量已达上限", 2);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            Fonts.broadcastMessage("使用失败", 2);
                                            break;
                                    }
                                    break;
                                case 5:
                                    Fonts.broadcastMessage("背包空间不足", 2);
                                    break;
                                default:
                                    Fonts.broadcastMessage("不能使用", 2);
                                    break;
                            }

                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        GameMain.screenFont.unregisterHandler(this.prepare());
                    }
                }

                /**
                 * Reply to command 57: two counted record lists merged into one target array, with
                 * the first list's records first.
                 */
                private class ItemListResponse implements MessageHandler {
                    @Override
                    public String prepare() {
                        return String.valueOf(57);
                    }

                    @Override
                    public void handle(ByteArrayInputStream stream) {
                        try {
                            ExtendedDataInput in = new ExtendedDataInput(stream);
                            Vector vector = new Vector<>();
                            // Counts are signed bytes, so a negative count makes its loop run zero
                            // times.
                            byte firstCount = in.readByte();

                            for (int i = 0; i < firstCount; ++i) {
                                // The record layout differs from ItemListHandler's: int quality,
                                // name, byte-counted ints, four shorts, and the line count last,
                                // with no visible flag or class name.
                                ExtendedConfig config = new ExtendedConfig();
                                config.setQuality(in.readInt());
                                config.setName(in.readUTF());
                                int[] values = new int[in.readByte()];

                                for (int j = 0; j < values.length; ++j) {
                                    values[j] = in.readInt();
                                }

                                config.setEqualizer(values);
                                config.setCodecLevel(in.readShort());
                                config.setPortNumber(in.readShort());
                                config.setPollInterval(in.readShort());
                                config.setRetryInterval(in.readShort());
                                config.setLineCount(in.readByte());
                                vector.addElement(config);
                            }

                            byte secondCount = in.readByte();

                            for (int i = 0; i < secondCount; ++i) {
                                ExtendedConfig config = new ExtendedConfig();
                                config.setQuality(in.readInt());
                                config.setName(in.readUTF());
                                int[] values = new int[in.readByte()];

                                for (int j = 0; j < values.length; ++j) {
                                    values[j] = in.readInt();
                                }

                                config.setEqualizer(values);
                                config.setCodecLevel(in.readShort());
                                config.setPortNumber(in.readShort());
                                config.setPollInterval(in.readShort());
                                config.setRetryInterval(in.readShort());
                                config.setLineCount(in.readByte());
                                vector.addElement(config);
                            }

                            in.close();
                            // Copied into an array for BagGridPanel, then the vector is emptied.
                            ExtendedConfig[] configs = new ExtendedConfig[vector.size()];

                            for (int i = 0; i < configs.length; ++i) {
                                configs[i] = (ExtendedConfig) vector.elementAt(i);
                            }

                            vector.removeAllElements();
                            BagWindow.this.holder.setChild(new BagWindow.BagGridPanel(configs));
                            GameMain.pushScreen(BagWindow.this.holder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The handler unregisters and hides the wait screen after parsing, even
                        // when parsing failed.
                        GameMain.screenFont.unregisterHandler(this.prepare());
                        Fonts.hideWaitScreen();
                    }
                }
            }

            private class InsertButton extends MenuButton {
                /**
                 * Closes the bag and opens InlayScreen; when it finishes, its callback triggers
                 * onReset on the owner.
                 */
                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);
                    BagWindow.this.close();
                    InlayScreen inlayScreen = new InlayScreen(ActionBar.this.item);
                    inlayScreen.setOnDone(new Callback() {
                        @Override
                        public void onAction() {
                            if (BagWindow.this.listener != null) {
                                BagWindow.this.listener.onReset();
                            }

                        }
                    });
                    GameMain.pushScreen(inlayScreen);
                }

                @Override
                public Image createIcon() {
                    return this.loadImage("function_icon_insert.png", 5);
                }
            }

            private class DiscardButton extends MenuButton {
                /**
                 * Opens the discard confirmation over the bag, centred on the grid position. No
                 * request is sent until it is confirmed.
                 */
                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);
                    BagWindow.this.dialog = new BagWindow.DiscardConfirmDialog(ActionBar.this.item, BagWindow.this.grid.getPosX(), BagWindow.this.grid.getPosY(), 3);
                }

                @Override
                public Image createIcon() {
                    return this.loadImage("function_icon_discard.png", 5);
                }
            }
        }
    }

    private class SplitButton extends FrameButton {
        private BaseStats item;

        public SplitButton(BaseStats item) {
            this.item = item;
        }

        @Override
        public Image loadIcon() {
            return this.loadImage("word_split.png", 7);
        }

        /**
         * The count is checked again because replies may have lowered it since the button was
         * added.
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            if (this.item.getMaxExp() > 1) {
                // The dialog is placed at the button's x, 20 pixels above its bottom.
                SplitDialog splitDialog = new SplitDialog(this.item, this.getPosX(), this.getBottom() - 20, 17);
                // The wrapper forwards every callback to the bag's listener; onReset also removes
                // the bag window after forwarding.
                splitDialog.setListener(new SlotListener() {
                    @Override
                    public void onSlotSet(CharacterStats equipment) {
                        if (BagWindow.this.listener != null) {
                            BagWindow.this.listener.onSlotSet(equipment);
                        }

                    }

                    @Override
                    public void onItemSet(BaseStats item) {
                        if (BagWindow.this.listener != null) {
                            BagWindow.this.listener.onItemSet(item);
                        }

                    }

                    @Override
                    public void onReset() {
                        if (BagWindow.this.listener != null) {
                            BagWindow.this.listener.onReset();
                        }

                        GameMain.removeScreen(BagWindow.this);
                    }

                    @Override
                    public void onClear() {
                        if (BagWindow.this.listener != null) {
                            BagWindow.this.listener.onClear();
                        }

                    }
                });
                GameMain.pushScreen(splitDialog);
            }

        }
    }

    private class DetailButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return this.loadImage("word_detailed.png", 7);
        }

        /**
         * Opens ItemInfoScreen for the item id at the grid's position, with the bag still open
         * below it.
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            ItemInfoScreen infoScreen = new ItemInfoScreen(new IntCommand1(BagWindow.this.player.getMp()));
            infoScreen.setLayout(BagWindow.this.grid.getPosX(), BagWindow.this.grid.getPosY(), 3);
            GameMain.pushScreen(infoScreen);
        }
    }

    private class CloseButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return this.loadImage("word_close.png", 7);
        }

        /**
         * Plays the same sound as the dialogs' cancel and removes the window.
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            BagWindow.this.close();
        }
    }

    /**
     * Left-hand row: icon, coloured name with stack count, and an optional star rating. The text
     * is rebuilt every frame from the item.
     */
    private class ItemInfoRow extends Sprite {
        private BaseStats item;
        private AnimationList iconView;
        private TextLabel nameText;
        private StarRating subText;
        private ColorCycler effects;
        private ReincarnationLight socket;

        public ItemInfoRow(BaseStats item) {
            this.item = item;
            this.iconView = new AnimationList(item.getFont());
            this.nameText = new TextLabel(Fonts.fontSize18, " ");
            this.nameText.setBaseColor(ColorUtil.getColorValue(item.getSex(), item.getStar()));
            // Stars appear only for a positive getStar(), and ColorUtil.capAtSix caps their
            // number.
            if (item.getStar() > 0) {
                this.subText = new StarRating(ColorUtil.capAtSix(item.getStar()));
            }

            this.effects = new ColorCycler();
            // Whether the light under the icon is shown is decided once here. The colour check in
            // draw runs again on every frame.
            if (ColorUtil.isArtifactEquipped(item)) {
                this.socket = new ReincarnationLight(4);
            }

            // Width is measured while the label still holds the one-space placeholder, before draw
            // sets the real text.
            this.setRect(posX, posY, this.iconView.getWidth() + this.nameText.getWidth() + 8, this.nameText.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            this.iconView.place(this.getLeft(), this.getPosY(), 6);
            this.iconView.draw(g);
            if (this.socket != null) {
                this.socket.place(this.iconView.getPosX(), this.iconView.getBottom() + 16, 33);
                this.socket.draw(g);
            }

            if (ColorUtil.isArtifactEquipped(this.item)) {
                this.nameText.setBaseColor(this.effects.nextColor());
            }

            StringBuffer buffer = new StringBuffer();
            StringBuffer text;
            // Type-7 items show the plain name. Others show the coloured name plus the count, so a
            // stack of 5 ends in x5.
            if (this.item.getSex() != 7) {
                text = buffer.append("¤" + ColorUtil.getColorHex(this.item.getSex(), this.item.getStar()) + this.item.getText()).append("¤ffffff x" + this.item.getMaxExp());
                this.nameText.setText(text.toString());
            } else {
                text = buffer.append(this.item.getText());
                this.nameText.setText(text.toString());
            }

            this.nameText.place(this.iconView.getRight() + 8, this.getPosY(), 6);
            this.nameText.draw(g);
            if (this.subText != null) {
                // Stars sit 16 pixels right of the name, so they move as the name's width changes.
                this.subText.place(this.nameText.getRight() + 16, this.nameText.getPosY(), 6);
                this.subText.draw(g);
            }

        }
    }

    /**
     * Screen that holds one sprite and centres it on the grid's position each frame. Both
     * target-list handlers fill it with a BagGridPanel before pushing it.
     */
    private class PanelHolder extends Component {
        private Sprite child;

        /**
         * Presses outside the child are dropped, as are all presses when there is no child.
         */
        @Override
        public void press(int x, int y) {
            if (this.child != null && this.child.isInside(x, y)) {
                this.child.press(x, y);
            }

        }

        /**
         * Replaces any earlier child. The caller pushes the holder as a screen afterwards.
         */
        public void setChild(Sprite child) {
            this.child = child;
        }

        @Override
        public void draw(Graphics g) {
            if (this.child != null) {
                this.child.place(BagWindow.this.grid.getPosX(), BagWindow.this.grid.getPosY(), 3);
                this.child.draw(g);
            }
        }

        /**
         * Release and onReleased reach the child without a bounds test, as in BagWindow.
         */
        @Override
        public void release(int x, int y) {
            if (this.child != null) {
                this.child.release(x, y);
            }

        }

        @Override
        public void onReleased(int x, int y) {
            if (this.child != null) {
                this.child.onReleased(x, y);
            }

        }

        /**
         * Drops the child and removes the holder. A later list reuses this same instance through
         * setChild.
         */
        public void clear() {
            this.child = null;
            GameMain.removeScreen(this);
        }
    }
}
