/*
 * Runs a two-party trade screen: the local player offers items and gold through a footer tab bar,
 * an item picker and a keypad, and each action goes out as a command byte (100 add item, 105 take
 * back, 106 gold, 104 confirm, 102 finish, 103 close), some with a 4-byte int payload. Six message
 * handlers registered in the constructor apply the replies. Updates carrying the local player's
 * user id go to otherPane, which is headed with the player's name, and all other ids go to
 * ownPane, which is headed with roomUser's name. The keypad, the state button and the addedItems
 * list are shared between the inner classes and the handlers, and they decide what draw and press
 * show and route. The handlers stay registered until onRemoved unregisters them and sends 103.
 */
package game.ui.panel2;

import app.engine.Component;
import app.hud.HeaderPanel;
import app.map.BattleScene;
import app.audio.SoundEffects;
import app.game4.GameMain;
import app.mail.ui.MailPanel;
import app.ui.ButtonList;
import app.ui.KeypadPanel;
import app.ui.PropSelectDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.dialog.footer.Footer;
import app.ui.dialog.footer.TabBar;
import app.ui.listener.ActionListener;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import protocol.command.IntCommand5;
import game.battle.RoomUser;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import app.ui.listener3.Callback;
import app.ui.listener3.ItemListener;
import app.battle6.Fonts;
import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TradePanel extends Component {
    /**
     * Gold keypad. It is non-null only while gold entry is open, and during that time it replaces
     * otherPane in draw and in the second half of press.
     */
    private MoneyButton moneyButton;
    /**
     * Item picker created by AddButton. It is kept so that close() can remove it together with
     * this panel.
     */
    private PropSelectDialog itemSelectPanel;
    private HeaderPanel summary;
    /**
     * Headed with roomUser's name. The handlers put updates whose user id differs from the local
     * player's here, and SwitchButton checks its confirmed flag.
     */
    private MailPanel ownPane;
    /**
     * Headed with the local player's name. It receives updates that carry
     * BattleScene.player.userId.
     */
    private MailPanel otherPane;
    private ButtonList actionBar;
    private AddButton addButton;
    private Footer buttons;
    /**
     * Starts as a ConfirmButton. BagUpdateHandler replaces it with a SwitchButton or a fresh
     * ConfirmButton whenever the local player's confirm state arrives.
     */
    private ButtonBase stateButton;
    private RoomUser session;
    /**
     * Items offered through AddButton. The list is handed to each new PropSelectDialog and emptied
     * by RestoreButton.
     */
    private Vector addedItems;

    public TradePanel(RoomUser roomUser) {
        this.session = roomUser;
        this.summary = new HeaderPanel();
        this.buttons = new Footer(new ButtonBar());
        this.ownPane = new MailPanel(true);
        // The two headers are set to match the user-id routing in the handlers: a message for the
        // local player always lands in the pane that shows the player's own name.
        this.ownPane.setHeaderText(roomUser.getCharacterName());
        this.ownPane.setSelectListener(new ItemInfoListener());
        this.otherPane = new MailPanel(false);
        this.otherPane.setHeaderText(BattleScene.player.getCharacterName());
        this.otherPane.setSelectListener(new ItemInfoListener());
        this.actionBar = new ButtonList();
        // The action bar holds restore and then add. Only addButton is also kept as a field,
        // because PropAction invokes it from the footer.
        this.actionBar.add(new RestoreButton());
        this.addButton = new AddButton();
        this.actionBar.add(this.addButton);
        this.stateButton = new ConfirmButton();
        this.addedItems = new Vector();
        // handlers for the trade messages, keyed by message id
        GameMain.screenFont.registerHandler(new ItemAddHandler());
        GameMain.screenFont.registerHandler(new ItemUpdateHandler());
        GameMain.screenFont.registerHandler(new GoldUpdateHandler());
        GameMain.screenFont.registerHandler(new BagUpdateHandler());
        // Each handler's prepare() returns the message id it listens on (100, 102 to 106), and
        // onRemoved() unregisters those same ids, so adding a handler here also means adding its
        // unregister there.
        GameMain.screenFont.registerHandler(new TradeResultHandler());
        GameMain.screenFont.registerHandler(new CloseHandler());
    }

    /**
     * Removes the picker first if it was ever opened, then this panel. It is reached from the
     * cancel tab, from a successful trade result and from message 103.
     */
    private void close() {
        if (this.itemSelectPanel != null) {
            GameMain.removeScreen(this.itemSelectPanel);
        }
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        if (this.summary != null) {
            this.summary.dispose();
        }
        if (this.buttons != null) {
            this.buttons.dispose();
        }
        if (this.ownPane != null) {
            this.ownPane.dispose();
        }
        if (this.otherPane != null) {
            this.otherPane.dispose();
        }
        if (this.moneyButton != null) {
            this.moneyButton.dispose();
        }
        GameMain.screenFont.unregisterHandler(String.valueOf(100));
        GameMain.screenFont.unregisterHandler(String.valueOf(105));
        GameMain.screenFont.unregisterHandler(String.valueOf(106));
        GameMain.screenFont.unregisterHandler(String.valueOf(104));
        GameMain.screenFont.unregisterHandler(String.valueOf(102));
        GameMain.screenFont.unregisterHandler(String.valueOf(103));
        try {
            GameMain.screenFont.sendCommand((byte) 103);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void press(int i, int i2) {
        if (this.buttons.isInside(i, i2)) {
            this.buttons.press(i, i2);
        } else if (this.ownPane.isInside(i, i2)) {
            this.ownPane.press(i, i2);
        } else if (this.actionBar.isInside(i, i2)) {
            this.actionBar.press(i, i2);
        } else if (this.stateButton.isInside(i, i2)) {
            this.stateButton.setSelected(true);
        }
        if (this.moneyButton == null || !this.moneyButton.isInside(i, i2)) {
            if (this.otherPane.isInside(i, i2)) {
                this.otherPane.press(i, i2);
            }
        } else {
            this.moneyButton.press(i, i2);
        }
    }

    @Override
    public void draw(Graphics graphics) {
        // Layout is recomputed every frame from summary's bounds, so summary is drawn first and
        // every other part is positioned relative to it.
        this.summary.draw(graphics);
        this.ownPane.place(this.summary.getLeft() + 24, this.summary.getBarY() + 8, 20);
        this.ownPane.draw(graphics);
        // otherPane is placed even while hidden, because the keypad's position is taken from
        // otherPane's left edge and bottom.
        this.otherPane.place(this.summary.getRight() - 24, this.summary.getBarY() + 8, 24);
        if (this.moneyButton != null) {
            this.moneyButton.place(this.otherPane.getPosX(), this.otherPane.getBottom(), 33);
            this.moneyButton.draw(graphics);
        } else {
            this.otherPane.draw(graphics);
        }
        this.buttons.place(this.summary.getPosX(), this.summary.getBottom() - 14, 33);
        this.buttons.draw(graphics);
        this.actionBar.place(this.summary.getRight() - 16, this.summary.getBarY() - 2, 40);
        this.actionBar.draw(graphics);
        this.stateButton.place(this.summary.getPosX(), this.summary.getPosY(), 3);
        this.stateButton.draw(graphics);
    }

    @Override
    public void release(int i, int i2) {
        // Unlike press, the release goes to every part regardless of where it happened.
        this.buttons.release(i, i2);
        this.ownPane.release(i, i2);
        this.otherPane.release(i, i2);
        this.actionBar.release(i, i2);
        // The state button acts only if it reports a normal click and the release falls inside it.
        // Its selection is cleared in every case, including a release outside.
        if (this.stateButton.onNormalClick() && this.stateButton.isInside(i, i2)) {
            this.stateButton.onClaim();
        }
        this.stateButton.setSelected(false);
        if (this.moneyButton != null) {
            this.moneyButton.release(i, i2);
        }
    }

    @Override
    public void onReleased(int i, int i2) {
        this.ownPane.onReleased(i, i2);
        this.otherPane.onReleased(i, i2);
    }

    /**
     * Opens the item picker. It is reached both from the action bar and from the footer's prop tab
     * through PropAction.
     */
    private class AddButton extends TextButton {
        public AddButton() {
            super.setText("\u6dfb\u52a0");
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // addedItems is created in the constructor, so in practice the picker always receives
            // the list of items already offered.
            if (TradePanel.this.addedItems != null) {
                TradePanel.this.itemSelectPanel = new PropSelectDialog(TradePanel.this.addedItems);
            } else {
                TradePanel.this.itemSelectPanel = new PropSelectDialog();
            }
            TradePanel.this.itemSelectPanel.markClosing();
            TradePanel.this.itemSelectPanel.setListener(new ItemChosenListener());
            GameMain.pushScreen(TradePanel.this.itemSelectPanel);
        }

        private class ItemChosenListener implements ActionListener {
            @Override
            public void prepare() {
            }

            @Override
            public void onItemSelect(BaseStats baseItem) {
                if (baseItem.isLocked()) {
                    Fonts.broadcastMessage("\u4e0d\u80fd\u4ea4\u6613\u7ed1\u5b9a\u7684\u7269\u54c1", 2);
                    return;
                }
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    ExtendedDataOutput dout = new ExtendedDataOutput(bout);
                    dout.writeInt(baseItem.getMp());
                    byte[] b = bout.toByteArray();
                    bout.close();
                    dout.close();
                    GameMain.screenFont.sendCommandWithData((byte) 100, b);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                TradePanel.this.addedItems.addElement(baseItem);
            }
        }
    }

    /**
     * Takes back everything shown in otherPane, sending one command 105 per card with that card's
     * item id. With three cards, three messages go out before the list is cleared; the cards
     * themselves disappear only when ItemUpdateHandler receives the replies.
     */
    private class RestoreButton extends TextButton {
        public RestoreButton() {
            super.setText("\u8fd8\u539f");
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            Vector vector = TradePanel.this.otherPane.getMails();
            // With an empty pane nothing is sent and addedItems is left untouched.
            if (!vector.isEmpty()) {
                for (int i = 0; i < vector.size(); i++) {
                    int mp = ((LevelCard) vector.elementAt(i)).getSelectedItem().getMp();
                    try {
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        ExtendedDataOutput dout = new ExtendedDataOutput(bout);
                        dout.writeInt(mp);
                        byte[] b = bout.toByteArray();
                        bout.close();
                        dout.close();
                        GameMain.screenFont.sendCommandWithData((byte) 105, b);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                TradePanel.this.addedItems.removeAllElements();
            }
        }
    }

    /**
     * Slots 0, 1 and 4 are wired to prop, gold and cancel. Slots 2 and 3 have no image and no
     * listener.
     */
    private class ButtonBar extends TabBar {
        public ButtonBar() {
            this.items[0].setClickListener(new PropAction());
            this.items[1].setClickListener(new MoneyAction());
            this.items[4].setClickListener(new CancelAction());
        }

        @Override
        protected Image[] createItems() {
            return new Image[]{loadImage("function_icon_prop.png", 5), loadImage("function_icon_gold.png", 5), null, null, loadImage("function_icon_exit.png", 5)};
        }
    }

    private class PropAction implements Callback {
        @Override
        public void onAction() {
            SoundEffects.playSound((byte) 4, 1);
            // Disposing the keypad first makes draw and press return to otherPane before the
            // picker opens.
            if (TradePanel.this.moneyButton != null) {
                TradePanel.this.moneyButton.dispose();
                TradePanel.this.moneyButton = null;
            }
            TradePanel.this.addButton.onClaim();
        }
    }

    private class MoneyAction implements Callback {
        @Override
        public void onAction() {
            SoundEffects.playSound((byte) 4, 1);
            // Creating the keypad is all that is needed, because draw and press switch to it as
            // soon as the field is non-null.
            TradePanel.this.moneyButton = new MoneyButton();
        }
    }

    private class CancelAction implements Callback {
        @Override
        public void onAction() {
            SoundEffects.playSound((byte) 3, 1);
            TradePanel.this.close();
        }
    }

    private class MoneyButton extends KeypadPanel {
        @Override
        protected Image loadTitle() {
            return this.loadImage("icon_money.png", 6);
        }

        @Override
        protected void onConfirm() {
            // Only a positive amount is sent, as command 106 with a 4-byte int; zero sends
            // nothing. For example, 500 is sent as 500 and comes back through GoldUpdateHandler.
            // In every case the keypad is disposed and the footer returns to tab 0.
            int amount = this.getValue();
            if (amount > 0) {
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    ExtendedDataOutput dout = new ExtendedDataOutput(bout);
                    dout.writeInt(amount);
                    byte[] b = bout.toByteArray();
                    bout.close();
                    dout.close();
                    GameMain.screenFont.sendCommandWithData((byte) 106, b);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            TradePanel.this.moneyButton.dispose();
            TradePanel.this.moneyButton = null;
            TradePanel.this.buttons.tabs.select(0);
        }
    }

    /**
     * Sends command 104 with value 1 and stays in place until BagUpdateHandler replaces the state
     * button.
     */
    private class ConfirmButton extends TextButton {
        private Image confirmImage;

        public ConfirmButton() {
            this.confirmImage = super.loadImage("word_title_confirm.png", 7);
        }

        @Override
        public void draw(Graphics graphics) {
            super.draw(graphics);
            graphics.drawImageAligned(this.confirmImage, this.getPosX(), this.getPosY() + 2, 3);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            try {
                GameMain.screenFont.sendCommandWithValue((byte) 104, (byte) 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class SwitchButton extends TextButton {
        private Image completeImage;
        /**
         * Set on the first claim that passes the gate, so one SwitchButton sends 102 at most once.
         * Each SwitchButton created by BagUpdateHandler starts unsent.
         */
        private boolean sent;

        public SwitchButton() {
            this.completeImage = super.loadImage("word_switch_complete.png", 7);
        }

        @Override
        public void draw(Graphics graphics) {
            super.draw(graphics);
            graphics.drawImageAligned(this.completeImage, this.getPosX(), this.getPosY() + 2, 3);
        }

        @Override
        public void onClaim() {
            // The finish step also requires ownPane, the roomUser-headed pane, to be confirmed.
            if (TradePanel.this.ownPane.isConfirmed() && !this.sent) {
                this.sent = true;
                SoundEffects.playSound((byte) 4, 1);
                try {
                    GameMain.screenFont.sendCommand((byte) 102);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private class ItemInfoListener implements ItemListener {
        @Override
        public void onItemChosen(BaseStats baseItem) {
            // A selection in either pane opens an info screen for the item id returned by getMp(),
            // wrapped in IntCommand5.
            GameMain.pushScreen(new ItemInfoScreen(new IntCommand5(baseItem.getMp())));
        }
    }

    private class BagUpdateHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(104);
        }

        @Override
        public void handle(ByteArrayInputStream msg) {
            try {
                boolean confirmed = true;
                ExtendedDataInput input = new ExtendedDataInput(msg);
                // The payload is a status byte. Status 0 is followed by a user id int and a flag
                // byte; any other status only posts a notice.
                switch (input.readByte()) {
                    case (byte) 0:
                        int userId = input.readInt();
                        byte flag = input.readByte();
                        // For the local player the state button is rebuilt: flag 0 gives a
                        // ConfirmButton and unconfirms otherPane, and any other flag gives a
                        // SwitchButton and confirms it. For example, flag 2 yields a SwitchButton.
                        if (userId == BattleScene.player.userId) {
                            if (TradePanel.this.stateButton != null) {
                                TradePanel.this.stateButton.dispose();
                                TradePanel.this.stateButton = null;
                            }
                            if (flag == (byte) 0) {
                                TradePanel.this.stateButton = new ConfirmButton();
                                TradePanel.this.otherPane.setConfirmed(false);
                                break;
                            }
                            TradePanel.this.stateButton = new SwitchButton();
                            TradePanel.this.otherPane.setConfirmed(true);
                            break;
                        }
                        MailPanel pane = TradePanel.this.ownPane;
                        // For any other user only flag 1 marks ownPane confirmed; flag 0 or 2
                        // leaves it unconfirmed.
                        if (flag != (byte) 1) {
                            confirmed = false;
                        }
                        pane.setConfirmed(confirmed);
                        break;
                    default:
                        Fonts.broadcastMessage("\u80cc\u5305\u6ee1\u4e86", 2);
                        break;
                }
                input.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class TradeResultHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(102);
        }

        @Override
        public void handle(ByteArrayInputStream msg) {
            try {
                ExtendedDataInput input = new ExtendedDataInput(msg);
                // Status 0 plays a sound, closes the panel and posts a level-0 notice. Any other
                // status posts a level-2 notice and leaves the trade open.
                switch (input.readByte()) {
                    case (byte) 0:
                        SoundEffects.playSound((byte) 6, 1);
                        TradePanel.this.close();
                        Fonts.broadcastMessage("\u4ea4\u6613\u6210\u529f", 0);
                        break;
                    default:
                        Fonts.broadcastMessage("\u4ea4\u6613\u4fe1\u606f\u9519\u8bef", 2);
                        break;
                }
                input.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class GoldUpdateHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(106);
        }

        @Override
        public void handle(ByteArrayInputStream msg) {
            try {
                ExtendedDataInput input = new ExtendedDataInput(msg);
                // Status 0 carries a user id and an amount int. The amount replaces the count on
                // the pane for that user: the local player's goes to otherPane and anyone else's
                // to ownPane.
                switch (input.readByte()) {
                    case (byte) 0:
                        int userId = input.readInt();
                        int amount = input.readInt();
                        if (userId != BattleScene.player.userId) {
                            TradePanel.this.ownPane.setCount(amount);
                            break;
                        }
                        TradePanel.this.otherPane.setCount(amount);
                        break;
                    default:
                        Fonts.broadcastMessage("\u8f93\u5165\u91d1\u989d\u6709\u8bef", 2);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class ItemUpdateHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(105);
        }

        @Override
        public void handle(ByteArrayInputStream msg) {
            try {
                ExtendedDataInput input = new ExtendedDataInput(msg);
                // Status 0 carries a user id and an item id. The matching card is removed from the
                // pane for that user, using the same routing as the gold and add handlers.
                switch (input.readByte()) {
                    case (byte) 0:
                        int userId = input.readInt();
                        int mp = input.readInt();
                        if (userId != BattleScene.player.userId) {
                            TradePanel.this.ownPane.removeMail(mp);
                            break;
                        }
                        TradePanel.this.otherPane.removeMail(mp);
                        break;
                    default:
                        Fonts.broadcastMessage("\u51fa\u9519\u5566\uff01 >_<", 2);
                        break;
                }
                input.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class ItemAddHandler implements MessageHandler {
        /**
         * Reads the common fields in a fixed wire order: int id, UTF name, type byte, star byte,
         * int hp, sex byte, element byte, a short, rank byte, locked byte and UTF description.
         * Nothing marks field boundaries, so the order must match the sender exactly.
         */
        private BaseStats readItem(ExtendedDataInput input) throws IOException {
            int itemId = input.readInt();
            String text = input.readUTF();
            byte type = input.readByte();
            // star and rank are widened as unsigned and then cast back to byte in the setters, so
            // the stored bits do not change. A raw 0xC8 reads as 200 and is stored as (byte) 200,
            // which is -56.
            int star = input.readByte() & 255;
            int hp = input.readInt();
            byte sex = input.readByte();
            byte element = input.readByte();
            short baseAtk = input.readShort();
            int rank = input.readByte() & 255;
            byte locked = input.readByte();
            String description = input.readUTF();
            BaseStats itemStats = null;
            // Type 7 carries 31 more bytes after the description, read into a CharacterStats: two
            // bytes, fourteen shorts and a final byte. Every other type gets a plain BaseStats and
            // reads nothing more.
            if (type == (byte) 7) {
                itemStats = new CharacterStats();
                CharacterStats charStats = (CharacterStats) itemStats;
                charStats.setIceResist(input.readByte());
                charStats.setStars(input.readByte());
                charStats.setMoveSpeed(input.readShort());
                charStats.setAttackSpeed(input.readShort());
                charStats.setHitRate(input.readShort());
                charStats.setDodgeRate(input.readShort());
                charStats.setMinAttack(input.readShort());
                charStats.setMaxAttack(input.readShort());
                charStats.setDefense(input.readShort());
                charStats.setAccuracy(input.readShort());
                charStats.setEvasion(input.readShort());
                charStats.setCritRate(input.readShort());
                charStats.setCritDamage(input.readShort());
                charStats.setSpeed(input.readShort());
                charStats.setLuck(input.readShort());
                charStats.setResistance(input.readShort());
                charStats.setFireResist(input.readByte());
            }
            if (itemStats == null) {
                itemStats = new BaseStats();
            }
            // The common fields are applied after the subtype is chosen, so both kinds receive
            // them. The wire id goes through setMp, which the add, remove and info paths all read
            // back.
            itemStats.setMp(itemId);
            itemStats.setText(text);
            itemStats.setType(type);
            itemStats.setStar((byte) star);
            itemStats.setHp(hp);
            itemStats.setSex(sex);
            itemStats.setElement(element);
            itemStats.setBaseAtk(baseAtk);
            itemStats.setRank((byte) rank);
            itemStats.setLocked(locked);
            itemStats.setDescription(description);
            // Called only after all setters have run, so it sees the complete item.
            itemStats.loadFont();
            return itemStats;
        }

        @Override
        public String prepare() {
            return String.valueOf(100);
        }

        @Override
        public void handle(ByteArrayInputStream msg) {
            try {
                ExtendedDataInput input = new ExtendedDataInput(msg);
                // Status 0 reads a user id and then the item, and adds the item to the pane for
                // that user. Statuses 1 to 4 post a refusal notice, and any other status is
                // ignored without a notice.
                switch (input.readByte()) {
                    case (byte) 0:
                        int userId = input.readInt();
                        BaseStats itemStats = readItem(input);
                        if (userId != BattleScene.player.userId) {
                            TradePanel.this.ownPane.addMail(itemStats);
                            break;
                        }
                        TradePanel.this.otherPane.addMail(itemStats);
                        break;
                    case (byte) 1:
                    case (byte) 2:
                    case (byte) 3:
                    case (byte) 4:
                        Fonts.broadcastMessage("\u8be5\u7269\u54c1\u4e0d\u80fd\u4ea4\u6613", 2);
                        break;
                }
                input.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class CloseHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(103);
        }

        @Override
        public void handle(ByteArrayInputStream msg) {
            // Any 103 message closes the panel, and its payload is never read.
            SoundEffects.playSound((byte) 0, 1);
            TradePanel.this.close();
        }
    }
}
