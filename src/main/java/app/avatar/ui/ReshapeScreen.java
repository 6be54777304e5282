/*
 * Runs a mercenary reshape screen, with a scrolling mercenary list on the left and a status panel
 * and six stat rows on the right, plus a button that asks the server for a new set of stats under
 * command 68. On construction ReshapeNetwork requests the summary list with command byte -105,
 * whose reply is handled under key "151". It then asks for each mercenary's full data and fills
 * the list once every reply has arrived. Picking an entry fills the status and stat panels and
 * re-requests the button value. A reshape reply becomes a preview of arrows and new numbers, and a
 * pushed confirm screen then sends keep (1) or discard (0). All command-68 replies share the
 * handler key "68", so each of those handlers unregisters itself when its reply arrives.
 */
package app.avatar.ui;

import app.model.BaseConfig;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.data2.ClassPalette;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.ButtonList;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.widget.CheckBox2;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import app.digits.CountDigits;
import app.digits.NumberLabelBase;
import app.digits.NumberLabelC;
import app.digits.TimeDigits;
import app.ui.frame.NinePatch;
import app.ui2.ItemInfoPanel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.audio.SoundEffects;
import app.game2.TimedBar;
import app.arena.PlayerDataPacket;
import app.ui3.ListItem;
import game.effect.ScienceEffect;
import game.tutorial.ArrowSprite;
import game.lottery.InfoLine;
import game.lottery.ProgressBar;
import game.state.GameState;
import game.state.SkillTable;
import game.ui.panel2.RechargeScreen;
import ui.panel.GemLabel;
import ui.panel.HeroSlot;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ReshapeScreen extends Sprite implements ViewListener {
    /**
     * Latched to true by updateDoneFlag once the network loader reports loaded; isModal returns
     * it, and no shown code sets it back to false.
     */
    private boolean reshapeDone;
    private Refreshable host;
    private Image background;
    private MercenaryListPanel mercList;
    private StatusPanel statePanel;
    private StatAllocPanel statsPanel;
    private ButtonList confirmButton;
    /**
     * Created last in the constructor, because its constructor sends the list request at once, and
     * the loader callback later calls mercList.loadMercenaries, which must already exist.
     */
    private ReshapeNetwork netHandler;

    /**
     * The five ints go straight to setRect as this screen's rectangle; the children get their real
     * positions in draw, each frame, not here.
     */
    public ReshapeScreen(Refreshable host, int i, int i2, int i3, int i4, int i5) {
        setRect(i, i2, i3, i4, i5);
        this.host = host;
        this.background = loadImage("screen_title_reshape_larger.png", 5);
        // 296 by 328: the list view inside it gets 328 - 28 = 300 of that height, with the rest
        // left for the title art drawn below it.
        this.mercList = new MercenaryListPanel(296, 328);
        this.statePanel = new StatusPanel();
        this.statsPanel = new StatAllocPanel();
        this.confirmButton = new ButtonList();
        this.netHandler = new ReshapeNetwork();
    }

    /**
     * Runs at the end of every draw, so the screen becomes modal on the first frame after the
     * loader has filled the list, or at once when the server reported zero mercenaries.
     */
    private void updateDoneFlag() {
        if (this.netHandler != null && this.netHandler.loaded) {
            reshapeDone = true;
        }
    }



    /**
     * Registers ResetResponse and then sends command 68 with the single value 3; the reply carries
     * the count shown on the reshape button.
     */
    private void sendCancelReshape() {
        try {
            // The handler must be registered before the send so that a fast reply finds it; it is
            // keyed "68" like every other reply of this screen.
            GameMain.screenFont.registerHandler( new ResetResponse());
            GameMain.screenFont.sendCommandWithValue((byte) 68, (byte) 3);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends command 68 with a five-byte body: the sub-command byte 0x02 followed by the
     * mercenary's quality int, for example 02 00 00 00 07 for quality 7.
     */
    private void sendReshape(int quality){
        try {
            // The quality is handed to the handler because the reply does not echo it back in a
            // field this code reads; the handler stamps it onto the parsed preview.
            GameMain.screenFont.registerHandler( new ReshapeResponse(quality));
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ExtendedDataOutput outputStream = new ExtendedDataOutput(bo);
            outputStream.writeByte(0x02);
            outputStream.writeInt(quality);
            // toByteArray is taken before either stream is closed; closing a ByteArrayOutputStream
            // does not discard its buffer in any case.
            byte[] body = bo.toByteArray();
            bo.close();
            outputStream.close();
            GameMain.screenFont.sendCommandWithData((byte) 68,body);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Routes a press to the first child whose area contains the point, in the order button, list,
     * status, stats, so an overlap is won by the earlier child.
     */
    @Override
    public void press(int i, int i2) {
        if (this.confirmButton.isInside(i, i2)) {
            this.confirmButton.press(i, i2);
        } else if (this.mercList.isInside(i, i2)) {
            this.mercList.press(i, i2);
        } else if (this.statePanel.isInside(i, i2)) {
            this.statePanel.press(i, i2);
        } else if (this.statsPanel.isInside(i, i2)) {
            this.statsPanel.press(i, i2);
        }
    }

    /**
     * Every frame re-places each child before drawing it, so hit tests made by press and release
     * use the positions from the last frame drawn.
     */
    @Override
    public void draw(Graphics graphics) {
        graphics.drawImageAligned(this.background, getLeft() + 128, getTop() + 54, 3);
        this.mercList.place(getLeft() + 16, getTop() + 112, 20);
        this.mercList.draw(graphics);
        // The status panel is placed from the screen's right edge; it must be placed before the
        // stats panel, which reads its left and bottom on the next line.
        this.statePanel.place(getRight() - 16, getTop() + 112, 24);
        this.statePanel.draw(graphics);
        this.statsPanel.place(this.statePanel.getLeft(), this.statePanel.getBottom(), 20);
        this.statsPanel.draw(graphics);
        this.confirmButton.place(getRight() - 16, getTop() + 96, 40);
        this.confirmButton.draw(graphics);
        updateDoneFlag();
    }

    /**
     * Release goes to every child without a hit test, so a child whose press began inside can
     * still clear its pressed state when the finger ends elsewhere.
     */
    @Override
    public void release(int i, int i2) {
        this.confirmButton.release(i, i2);
        this.mercList.release(i, i2);
        this.statePanel.release(i, i2);
        this.statsPanel.release(i, i2);
    }

    /**
     * Only the list needs the end-of-drag event, to start its scroll hint and clear a pressed
     * entry.
     */
    @Override
    public void onReleased(int i, int i2) {
        this.mercList.onReleased(i, i2);
    }

    @Override
    public boolean isModal() {
        return this.reshapeDone;
    }

    /**
     * Intentionally left without body; this screen releases nothing itself when detached.
     */
    @Override
    public void onDetach() {
    }

    /**
     * Reply to a reshape request: builds the preview of the reshaped mercenary.
     */
    private class ReshapeResponse implements MessageHandler {
        /**
         * Quality of the mercenary that was sent in sendReshape, copied onto the preview built
         * from the reply.
         */
        private int quality;

        public ReshapeResponse(int quality) {
            this.quality = quality;
        }

        /**
         * Returns "68", the key this handler is registered and unregistered under; ResetResponse
         * and ReshapeResultResponse use the same key.
         */
        @Override
        public String prepare() {
            return String.valueOf(68);
        }

        @Override
        public void handle(ByteArrayInputStream in) {
            // Declared here and reused as the channel loop counter further down, so that loop
            // starts from 0.
            int i = 0;
            Fonts.hidePopup();
            // Removed before parsing, so by the time sendCancelReshape below registers
            // ResetResponse under the same key "68", this handler is already gone.
            GameMain.screenFont.unregisterHandler(prepare());
            try {
                ExtendedDataInput extendedDataInput = new ExtendedDataInput(in);
                // The first byte is a header that is skipped; the second is the status that
                // selects the case.
                extendedDataInput.readByte();
                switch (extendedDataInput.readByte()) {
                    // Status 0 carries a full mercenary record that must be read field by field in
                    // exactly this order and width; reading one field with the wrong size shifts
                    // every later field.
                    case 0: {
                        ExtendedConfig mercenary = new ExtendedConfig();
                        mercenary.setQuality(this.quality);
                        mercenary.setVisible(true);
                        // An int sent before the name is read and dropped; the quality comes from
                        // the request instead.
                        extendedDataInput.readInt();
                        mercenary.setName(extendedDataInput.readUTF());
                        // A signed count byte, followed by that many ints for the equalizer ids.
                        int[] ids = new int[extendedDataInput.readByte()];
                        for (int k = 0; k < ids.length; k++) {
                            ids[k] = extendedDataInput.readInt();
                        }
                        mercenary.setEqualizer(ids);
                        mercenary.setContrast((int) extendedDataInput.readShort());
                        mercenary.setSaturation((int) extendedDataInput.readShort());
                        mercenary.setSharpness((int) extendedDataInput.readShort());
                        mercenary.setGamma((int) extendedDataInput.readShort());
                        mercenary.setHue((int) extendedDataInput.readShort());
                        mercenary.setVolume((int) extendedDataInput.readShort());
                        mercenary.setLanguage(extendedDataInput.readUTF());
                        mercenary.setFormat(ClassPalette.getIdByName(extendedDataInput.readUTF()));
                        mercenary.setVideoMode(extendedDataInput.readByte());
                        mercenary.setLineCount(extendedDataInput.readByte());
                        mercenary.setMaxConnections(extendedDataInput.readInt());
                        mercenary.setMinBufferMs(extendedDataInput.readInt());
                        mercenary.setCodecLevel((int) extendedDataInput.readShort());
                        mercenary.setPortNumber((int) extendedDataInput.readShort());
                        mercenary.setPollInterval((int) extendedDataInput.readShort());
                        mercenary.setRetryInterval((int) extendedDataInput.readShort());
                        mercenary.setGainLevel(extendedDataInput.readShort());
                        mercenary.setSliceCount(extendedDataInput.readShort());
                        mercenary.setSliceWidth(extendedDataInput.readShort());
                        mercenary.setSliceHeight(extendedDataInput.readShort());
                        mercenary.setTileOffset(extendedDataInput.readShort());
                        mercenary.setTileSpacing(extendedDataInput.readShort());
                        mercenary.setTileMargin(extendedDataInput.readShort());
                        // These nine values are sent as ints but stored truncated to short.
                        mercenary.setBrightness((short) extendedDataInput.readInt());
                        mercenary.setBass((short) extendedDataInput.readInt());
                        mercenary.setTreble((short) extendedDataInput.readInt());
                        mercenary.setBalance((short) extendedDataInput.readInt());
                        mercenary.setFade((short) extendedDataInput.readInt());
                        mercenary.setReverb((short) extendedDataInput.readInt());
                        mercenary.setEcho((short) extendedDataInput.readInt());
                        mercenary.setChorus((short) extendedDataInput.readInt());
                        mercenary.setPitch((short) extendedDataInput.readInt());
                        // Each channel entry is short number, UTF name, byte type, short width and
                        // byte status; height is not sent and is fixed at 1.
                        byte channelCount = extendedDataInput.readByte();
                        for (; i < channelCount; i++) {
                            Channel channel = new Channel();
                            channel.setNumber(extendedDataInput.readShort());
                            channel.setName(extendedDataInput.readUTF());
                            channel.setType(extendedDataInput.readByte());
                            channel.setWidth(extendedDataInput.readShort());
                            channel.setStatus(extendedDataInput.readByte());
                            channel.setHeight((short) 1);
                            mercenary.addChannel(channel);
                        }
                        // These six shorts are the values the six stat rows display, and their sum
                        // is the stat total compared in previewStats.
                        mercenary.setOffsetX(extendedDataInput.readShort());
                        mercenary.setOffsetY(extendedDataInput.readShort());
                        mercenary.setWidth(extendedDataInput.readShort());
                        mercenary.setHeight(extendedDataInput.readShort());
                        mercenary.setMarginLeft(extendedDataInput.readShort());
                        mercenary.setMarginTop(extendedDataInput.readShort());
                        mercenary.setLevel(extendedDataInput.readByte());
                        mercenary.setTempo(extendedDataInput.readInt());
                        mercenary.setDelay(extendedDataInput.readInt());
                        mercenary.setBufferSize(extendedDataInput.readInt());
                        mercenary.setCacheSize(extendedDataInput.readInt());
                        // the last four bytes are not used
                        extendedDataInput.readByte();
                        extendedDataInput.readByte();
                        extendedDataInput.readByte();
                        extendedDataInput.readByte();
                        // The preview must be shown before the picker's button count is refreshed
                        // and the confirm screen pushed, so the stat rows already show arrows when
                        // the dialog appears.
                        ReshapeScreen.this.statsPanel.previewStats(mercenary);
                        ReshapeScreen.this.sendCancelReshape();
                        GameState.sync();
                        ReshapeScreen.this.statsPanel.buttonPanel.showPreview(mercenary);
                        break;
                    }
                    // Status codes 1 to 4 and any other value each only report to the player;
                    // status 3 opens the recharge screen instead of a message.
                    case 1:
                        Fonts.broadcastMessage("佣兵键值错误", 2);
                        break;
                    case 2:
                        Fonts.broadcastMessage("重塑失败", 2);
                        break;
                    case 3:
                        GameMain.pushScreen(new RechargeScreen(1));
                        break;
                    case 4:
                        Fonts.broadcastMessage("星阶佣兵不可重塑", 2);
                        break;
                    default:
                        Fonts.broadcastMessage("操作失败", 2);
                        break;
                }
                // Any read error, including a short reply, skips to the catch and only prints the
                // trace; the popup was already hidden above.
                extendedDataInput.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reply carrying the value shown on the reshape button.
     */
    private class ResetResponse implements MessageHandler {
        /**
         * Same key "68" as the reshape reply, so the two must not be registered at the same time
         * for one reply.
         */
        @Override
        public String prepare() {
            return String.valueOf(68);
        }

        @Override
        public void handle(ByteArrayInputStream in) {
            // Unregistered before parsing so that a later sendCancelReshape can register a fresh
            // instance.
            GameMain.screenFont.unregisterHandler(prepare());
            try {
                ExtendedDataInput extendedDataInput = new ExtendedDataInput(in);
                // After the skipped header byte, one int is the count that goes into the reshape
                // button's gem label.
                extendedDataInput.readByte();
                int count = extendedDataInput.readInt();
                ReshapeScreen.this.statsPanel.buttonPanel.mercPicker.setCount(count);
                extendedDataInput.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Scrolling list of mercenaries; a press marks an entry, and only a release on that same entry
     * selects it.
     */
    private class MercenaryListPanel extends Sprite {
        /**
         * Entry marked by the last press that hit an item; release compares against it by
         * reference.
         */
        private ItemInfoPanel selectedEntry;
        private ListSprite listView;
        private ImageLayer titleLabel;
        private ImageLayer subtitle;
        private TimedBar hint;
        private Image itemFont;

        public MercenaryListPanel(int w, int h) {
            // Uses the inherited posX, posY and alignment as they stand at construction, since the
            // real position is set by place in ReshapeScreen.draw.
            setRect(this.posX, this.posY, w, h, this.alignment);
            this.listView = new ListSprite(getWidth(), getHeight() - 28);
            this.titleLabel = new ImageLayer(loadImage("line7.png", 5));
            this.subtitle = new ImageLayer(loadImage("word_mercenary_list.png", 7));
            // The scroll hint is 24 pixels shorter than the list view, e.g. 300 - 24 = 276 for the
            // default size.
            this.hint = new TimedBar(this.listView.getHeight() - 24);
            // Every entry shares this one nine-patch background, 4 pixels narrower than the list
            // and 72 high, e.g. 292 by 72.
            this.itemFont = new NinePatch(loadImage("r.png", 5), this.listView.getWidth() - 4, 72).getImage();
        }

        /**
         * Fills both right-hand panels from the chosen entry and then refreshes the reshape button
         * value through sendCancelReshape; an entry without an item only plays the sound.
         */
        private void selectEntry(ItemInfoPanel itemInfoPanel) {
            SoundEffects.playSound((byte) 4, 1);
            if (itemInfoPanel.getItem() != null) {
                ReshapeScreen.this.statsPanel.setStats(itemInfoPanel.getItem());
                ReshapeScreen.this.statePanel.setMercenary(itemInfoPanel.getItem());
                sendCancelReshape();
            }
        }

        /**
         * The list's setCount(x, y) is used here as returning the entry under the point, or null
         * when there is none.
         */
        @Override
        public void press(int i, int i2) {
            if (this.listView.isInside(i, i2)) {
                this.listView.press(i, i2);
                ItemInfoPanel itemInfoPanel = (ItemInfoPanel) this.listView.setCount(i, i2);
                if (itemInfoPanel != null) {
                    this.selectedEntry = itemInfoPanel;
                    itemInfoPanel.setPressed(true);
                }
            }
        }

        /**
         * Replaces the item of the first entry whose item has the same quality as the given
         * mercenary, so after a reshape the row shows the new stats; entries with no item are
         * passed over.
         */
        public void updateMercenary(ExtendedConfig mercenary) {
            // The loop bound comes from isScrollable(), used here as the number of entries in the
            // list.
            for (int i = 0; i < this.listView.isScrollable(); i++) {
                ItemInfoPanel itemInfoPanel = (ItemInfoPanel) this.listView.getItem(i);
                if (itemInfoPanel.getItem() != null && itemInfoPanel.getItem().getQuality() == mercenary.getQuality()) {
                    itemInfoPanel.setItem(mercenary);
                    break;
                }
            }
        }

        /**
         * Adds one entry per mercenary in the vector's order; the list's draw(Object) overload is
         * used here to append an entry, not to paint.
         */
        public void loadMercenaries(Vector mercenaryList) {
            for (int i = 0; i < mercenaryList.size(); i++) {
                ExtendedConfig mercDto = (ExtendedConfig) mercenaryList.elementAt(i);
                ItemInfoPanel itemInfoPanel = new ItemInfoPanel(this.itemFont);
                itemInfoPanel.setItem(mercDto);
                this.listView.draw(itemInfoPanel);
            }
        }


        @Override
        public void draw(Graphics graphics) {
            this.listView.place(getPosX(), getTop(), 17);
            this.listView.draw(graphics);
            this.subtitle.place(getLeft() + 24, getBottom(), 36);
            this.subtitle.draw(graphics);
            this.titleLabel.place(getPosX(), this.subtitle.getTop() - 4, 33);
            this.titleLabel.draw(graphics);
            // The scroll hint is drawn only while getScrollOffset() is false, and it is sized each
            // frame from the list's current offset and content height.
            if (!this.listView.getScrollOffset()) {
                this.hint.place(this.listView.getRight() + 16, this.listView.getPosY(), 3);
                this.hint.adjust(this.listView.getTop(), this.listView.getHeadItem().getTop(), this.listView.getOffset(), this.listView.getHeight(), this.listView.getContentHeight());
                this.hint.draw(graphics);
            }
        }

        /**
         * Only selects when the pressed entry is the one under the release point and reports
         * getNormalImage(), so dragging from one entry onto another selects nothing.
         */
        @Override
        public void release(int i, int i2) {
            this.listView.release(i, i2);
            ItemInfoPanel itemInfoPanel = (ItemInfoPanel) this.listView.setCount(i, i2);
            if (itemInfoPanel != null && itemInfoPanel.getNormalImage() && itemInfoPanel == this.selectedEntry) {
                itemInfoPanel.setPressed(false);
                selectEntry(itemInfoPanel);
            }
        }

        /**
         * A release that ends a scroll starts the hint timer; setHGap on the release y decides
         * whether the pending pressed entry is cleared.
         */
        @Override
        public void onReleased(int i, int i2) {
            this.listView.onReleased(i, i2);
            if (this.listView.isScrolling()) {
                this.hint.start();
            }
            if (this.listView.setHGap(i2) && this.selectedEntry != null) {
                this.selectedEntry.setPressed(false);
            }
        }
    }

    /**
     * Shows six stats with their old values, and after a reshape reply their previewed new values,
     * with totals above; commitStats makes the preview the current values.
     */
    private class StatAllocPanel extends Sprite {
        private NumberLabelBase newStats;
        private ArrowSprite diffStats;
        /**
         * Sum of the six current stats, the base that previewStats compares its new sum against.
         */
        private int oldTotal;
        /**
         * Sum of the previewed stats; equal to oldTotal until previewStats runs.
         */
        private int newTotal;
        private ImageLayer titleImage;
        private ImageLayer lineImage;
        private StatRow[] statRows;
        /**
         * Holds the reshape button, the don't-ask-again checkbox and the preview screen; the reply
         * handlers reach it from outside through this field.
         */
        private ReshapeDetailPanel buttonPanel;
        private NumberLabelC totalLabel;

        public StatAllocPanel() {
            setRect(this.posX, this.posY, 600, 224, this.alignment);
            this.titleImage = new ImageLayer(loadImage("word_title_reshape.png", 7));
            this.lineImage = new ImageLayer(loadImage("line7.png", 5));
            this.statRows = new StatRow[6];
            this.statRows[0] = new StatRow(loadImage("icon_state_str.png", 6), loadImage("word_state_str.png", 7));
            this.statRows[1] = new StatRow(loadImage("icon_state_con.png", 6), loadImage("word_state_con.png", 7));
            this.statRows[2] = new StatRow(loadImage("icon_state_spi.png", 6), loadImage("word_state_spi.png", 7));
            this.statRows[3] = new StatRow(loadImage("icon_state_wis.png", 6), loadImage("word_state_wis.png", 7));
            this.statRows[4] = new StatRow(loadImage("icon_state_agi.png", 6), loadImage("word_state_agi.png", 7));
            this.statRows[5] = new StatRow(loadImage("icon_state_luk.png", 6), loadImage("word_state_luk.png", 7));
            this.buttonPanel = new ReshapeDetailPanel();
            // Built with oldTotal, which is still 0 here, so the label reads "0" until setStats
            // runs.
            this.totalLabel = new NumberLabelC(String.valueOf(this.oldTotal));
        }

        /**
         * Only the button panel takes presses; the stat rows are display only.
         */
        @Override
        public void press(int i, int i2) {
            if (this.buttonPanel.isInside(i, i2)) {
                this.buttonPanel.press(i, i2);
            }
        }

        /**
         * Sets each row's current value and the total from the six stored stats and drops any
         * preview, e.g. 10+12+8+9+11+7 gives a total of 57 for both old and new.
         */
        public void setStats(BaseConfig mercenaryDTO) {
            ExtendedConfig mercDto = (ExtendedConfig) mercenaryDTO;
            this.statRows[0].setValue(mercDto.getOffsetX());
            this.statRows[1].setValue(mercDto.getOffsetY());
            this.statRows[2].setValue(mercDto.getWidth());
            this.statRows[3].setValue(mercDto.getHeight());
            this.statRows[4].setValue(mercDto.getMarginLeft());
            this.statRows[5].setValue(mercDto.getMarginTop());
            int totalValue = mercDto.getOffsetX() + mercDto.getOffsetY() + mercDto.getWidth() + mercDto.getHeight() + mercDto.getMarginLeft() + mercDto.getMarginTop();
            this.oldTotal = totalValue;
            this.newTotal = totalValue;
            this.totalLabel.setText(String.valueOf(totalValue));
            this.newStats = null;
            this.diffStats = null;
        }

        @Override
        public void draw(Graphics graphics) {
            this.lineImage.place(getLeft(), getTop() + 28, 20);
            this.lineImage.draw(graphics);
            this.titleImage.place(this.lineImage.getLeft() + 40, this.lineImage.getTop() - 4, 33);
            this.titleImage.draw(graphics);
            for (int i = 0; i < this.statRows.length; i++) {
                // Rows stack 30 pixels apart under the title line, so row 5 sits 8 + 150 = 158
                // pixels below it.
                this.statRows[i].place(this.lineImage.getLeft(), this.lineImage.getBottom() + 8 + (i * 30), 20);
                this.statRows[i].draw(graphics);
            }
            if (this.totalLabel != null) {
                this.totalLabel.place(this.lineImage.getLeft() + 168, this.lineImage.getTop() - 4, 40);
                this.totalLabel.draw(graphics);
            }
            // newStats and diffStats are non-null only between previewStats and the next setStats
            // or commitStats.
            if (this.newStats != null) {
                this.newStats.place(this.totalLabel.getRight() + 96, this.totalLabel.getBottom(), 40);
                this.newStats.draw(graphics);
            }
            if (this.diffStats != null) {
                this.diffStats.place(this.totalLabel.getRight() + 32, this.totalLabel.getPosY(), 3);
                this.diffStats.draw(graphics);
            }
            this.buttonPanel.place(getRight() - 24, getBottom() - 24, 40);
            this.buttonPanel.draw(graphics);
        }

        @Override
        public void release(int i, int i2) {
            this.buttonPanel.release(i, i2);
        }

        /**
         * Loads each row's preview and picks the total's label type by comparing with the old
         * total: with an old total of 57, a new total of 60 gets a CountDigits label, 50 a
         * TimeDigits label and 57 a plain NumberLabelC.
         */
        public void previewStats(BaseConfig mercenaryDTO) {
            ExtendedConfig mercDto = (ExtendedConfig) mercenaryDTO;
            this.statRows[0].previewValue(mercDto.getOffsetX());
            this.statRows[1].previewValue(mercDto.getOffsetY());
            this.statRows[2].previewValue(mercDto.getWidth());
            this.statRows[3].previewValue(mercDto.getHeight());
            this.statRows[4].previewValue(mercDto.getMarginLeft());
            this.statRows[5].previewValue(mercDto.getMarginTop());
            int totalValue = mercDto.getOffsetX() + mercDto.getOffsetY() + mercDto.getWidth() + mercDto.getHeight() + mercDto.getMarginLeft() + mercDto.getMarginTop();
            if (totalValue > this.oldTotal) {
                this.newStats = new CountDigits(String.valueOf(totalValue));
            } else if (totalValue < this.oldTotal) {
                this.newStats = new TimeDigits(String.valueOf(totalValue));
            } else {
                this.newStats = new NumberLabelC(String.valueOf(totalValue));
            }
            this.newTotal = totalValue;
            this.diffStats = new ArrowSprite();
        }

        /**
         * Makes the previewed values current in every row and in the total, and hides the arrows
         * and new numbers; with no earlier preview newTotal still equals oldTotal, so nothing
         * visibly changes.
         */
        public void commitStats() {
            for (int i = 0; i < this.statRows.length; i++) {
                this.statRows[i].commit();
            }
            this.oldTotal = this.newTotal;
            this.totalLabel.setText(String.valueOf(this.newTotal));
            this.newStats = null;
            this.diffStats = null;
        }

        /**
         * One stat line of icon, name art and value, with an arrow and new value shown only while
         * a preview is pending.
         */
        private class StatRow extends ListItem {
            private ImageLayer icon;
            private ImageLayer word;
            private NumberLabelC valueLabel;
            private ArrowSprite arrow;
            private NumberLabelBase diffLabel;
            private int value;
            /**
             * Previewed value; equal to value whenever no preview is pending.
             */
            private int newValue;

            public StatRow(Image iconImage, Image wordImage) {
                setRect(this.posX, this.posY, 224, 24, this.alignment);
                this.icon = new ImageLayer(iconImage);
                this.word = new ImageLayer(wordImage);
                this.valueLabel = new NumberLabelC("0");
            }

            /**
             * Resets the row to a single value with no preview, so a newly selected mercenary
             * never shows an earlier mercenary's arrows.
             */
            public void setValue(int value) {
                this.value = value;
                this.newValue = value;
                this.valueLabel.setText(String.valueOf(value));
                this.arrow = null;
                this.diffLabel = null;
            }

            @Override
            public void draw(Graphics graphics) {
                this.icon.place(getLeft(), getPosY(), 6);
                this.icon.draw(graphics);
                this.word.place(this.icon.getLeft() + 40, this.icon.getPosY(), 6);
                this.word.draw(graphics);
                this.valueLabel.place(this.icon.getLeft() + 168, this.icon.getPosY(), 10);
                this.valueLabel.draw(graphics);
                if (this.arrow != null) {
                    this.arrow.place(this.valueLabel.getRight() + 32, this.valueLabel.getPosY(), 3);
                    this.arrow.draw(graphics);
                }
                if (this.diffLabel != null) {
                    this.diffLabel.place(this.valueLabel.getRight() + 96, this.valueLabel.getPosY(), 10);
                    this.diffLabel.draw(graphics);
                }
            }

            /**
             * Chooses the label type as previewStats does for the total: above the current value
             * gives CountDigits, below gives TimeDigits, equal gives NumberLabelC, e.g. 10 to 13
             * uses CountDigits.
             */
            public void previewValue(int newValue) {
                if (newValue > this.value) {
                    this.diffLabel = new CountDigits(String.valueOf(newValue));
                } else if (newValue < this.value) {
                    this.diffLabel = new TimeDigits(String.valueOf(newValue));
                } else {
                    this.diffLabel = new NumberLabelC(String.valueOf(newValue));
                }
                this.newValue = newValue;
                this.arrow = new ArrowSprite();
            }

            /**
             * Clearing the arrow and label hides the preview; the value label then shows the
             * accepted number.
             */
            public void commit() {
                this.arrow = null;
                this.diffLabel = null;
                this.value = this.newValue;
                this.valueLabel.setText(String.valueOf(this.newValue));
            }
        }

        /**
         * The reshape button with the don't-ask checkbox under it, and, while a reshape result
         * awaits a decision, the pushed preview screen.
         */
        private class ReshapeDetailPanel extends Sprite {
            private ReshapePreviewPanel detailPreview;
            /**
             * Mercenary from the latest reshape reply; non-null means a keep-or-discard decision
             * is pending, and draw hides the button and checkbox during that time.
             */
            private ExtendedConfig selected;
            private ReshapeActionButton mercPicker;
            private KeepAskPanel confirmPanel;

            public ReshapeDetailPanel() {
                setRect(this.posX, this.posY, 240, 160, this.alignment);
                this.mercPicker = new ReshapeActionButton();
                this.confirmPanel = new KeepAskPanel();
            }

            /**
             * A press on the button only marks it selected; the reshape is started in release, so
             * a press that slides off does nothing.
             */
            @Override
            public void press(int i, int i2) {
                if (this.mercPicker.isInside(i, i2)) {
                    this.mercPicker.setSelected(true);
                } else if (this.confirmPanel.isInside(i, i2)) {
                    this.confirmPanel.press(i, i2);
                }
            }

            /**
             * Records the preview and pushes a separate screen for it; clearSelection is the
             * matching call that removes that screen again.
             */
            public void showPreview(ExtendedConfig mercenary) {
                this.selected = mercenary;
                this.detailPreview = new ReshapePreviewPanel(mercenary);
                GameMain.pushScreen(this.detailPreview);
            }

            @Override
            public void draw(Graphics graphics) {
                if (this.selected == null) {
                    this.mercPicker.place(getPosX(), getPosY(), 3);
                    this.mercPicker.draw(graphics);
                    this.confirmPanel.place(this.mercPicker.getPosX(), this.mercPicker.getBottom() + 24, 17);
                    this.confirmPanel.draw(graphics);
                }
            }

            /**
             * Fires onClaim only when the release is inside the button and onNormalClick() holds,
             * then forwards to the checkbox and always clears the button's selected state.
             */
            @Override
            public void release(int i, int i2) {
                if (this.mercPicker.onNormalClick() && this.mercPicker.isInside(i, i2)) {
                    this.mercPicker.onClaim();
                }
                this.confirmPanel.release(i, i2);
                this.mercPicker.setSelected(false);
            }

            /**
             * Called after the keep-or-discard reply with status 0; it drops the pending
             * mercenary, so draw shows the button again, and removes the pushed preview screen if
             * one exists.
             */
            public void clearSelection() {
                this.selected = null;
                if (this.detailPreview != null) {
                    GameMain.removeScreen(this.detailPreview);
                    this.detailPreview = null;
                }
            }


            /**
             * Screen pushed by showPreview; it draws the confirm view at the detail panel's
             * position and passes touch events on to it.
             */
            private class ReshapePreviewPanel extends Component {
                private ExtendedConfig previewMerc;
                private ConfirmReshapePanel confirmView;

                public ReshapePreviewPanel(ExtendedConfig mercenary) {
                    this.previewMerc = mercenary;
                    this.confirmView = new ConfirmReshapePanel(mercenary);
                }

                @Override
                public void press(int i, int i2) {
                    if (this.confirmView.isInside(i, i2)) {
                        this.confirmView.press(i, i2);
                    }
                }

                @Override
                public void draw(Graphics graphics) {
                    this.confirmView.place(ReshapeDetailPanel.this.getPosX(), ReshapeDetailPanel.this.getPosY(), 3);
                    this.confirmView.draw(graphics);
                }

                @Override
                public void release(int i, int i2) {
                    this.confirmView.release(i, i2);
                }
            }

            /**
             * Asks whether to keep the reshaped stats, with keep and discard buttons; target is
             * the previewed mercenary that the reply handler applies on keep.
             */
            private class ConfirmReshapePanel extends Sprite {
                private ExtendedConfig target;
                private OkReshapeButton okButton;
                private CancelReshapeButton cancelButton;
                private TextLabel question;

                public ConfirmReshapePanel(ExtendedConfig dto) {
                    this.target = dto;
                    this.okButton = new OkReshapeButton();
                    this.cancelButton = new CancelReshapeButton();
                    this.question = new TextLabel(Fonts.fontSize14, "是否将佣兵重塑为本次的成长属性？", ReshapeDetailPanel.this.getWidth() - 64, 4);
                    this.question.setBaseColor(16777215);
                    // Height is the question height plus 24 pixels plus both button heights, so
                    // the two stacked buttons and the question fit.
                    setRect(this.posX, this.posY, ReshapeDetailPanel.this.getWidth() - 32, this.question.getHeight() + 24 + this.okButton.getHeight() + this.cancelButton.getHeight(), this.alignment);
                }

                @Override
                public void press(int i, int i2) {
                    if (this.okButton.isInside(i, i2)) {
                        this.okButton.setSelected(true);
                    } else if (this.cancelButton.isInside(i, i2)) {
                        this.cancelButton.setSelected(true);
                    }
                }

                @Override
                public void draw(Graphics graphics) {
                    this.question.place(getPosX(), getTop(), 17);
                    this.question.draw(graphics);
                    // Discard is anchored to the panel's bottom and keep sits 8 pixels above it,
                    // both centered on the same x.
                    this.cancelButton.place(getPosX(), getBottom(), 33);
                    this.cancelButton.draw(graphics);
                    this.okButton.place(this.cancelButton.getPosX(), this.cancelButton.getTop() - 8, 33);
                    this.okButton.draw(graphics);
                }

                /**
                 * At most one button fires per release, keep checked first; both lose their
                 * selected state afterwards whether or not one fired.
                 */
                @Override
                public void release(int i, int i2) {
                    if (this.okButton.onNormalClick() && this.okButton.isInside(i, i2)) {
                        this.okButton.onClaim();
                    } else if (this.cancelButton.onNormalClick() && this.cancelButton.isInside(i, i2)) {
                        this.cancelButton.onClaim();
                    }
                    this.okButton.setSelected(false);
                    this.cancelButton.setSelected(false);
                }

                private class OkReshapeButton extends TextButton {
                    public OkReshapeButton() {
                        setText("确认");
                    }

                    /**
                     * A null selection, i.e. no preview pending, only shows an error message;
                     * otherwise a second confirm dialog is pushed before anything is sent.
                     */
                    @Override
                    public void onClaim() {
                        SoundEffects.playSound((byte) 4, 1);
                        if (ReshapeDetailPanel.this.selected == null) {
                            Fonts.broadcastMessage("发生位置错误，请重新开启界面", 2);
                        } else {
                            GameMain.pushScreen(new ConfirmOkDialog());
                        }
                    }

                    private class ConfirmOkDialog extends BaseQuestScreen {
                        public ConfirmOkDialog() {
                            // Centered on the screen; >> 1 halves the size, e.g. a width of 800
                            // gives x = 400.
                            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                        }

                        @Override
                        protected String getTitle() {
                            return "您确定将佣兵重塑为本次的成长属性？";
                        }

                        /**
                         * The dialog's confirm action: closes itself, shows the wait popup and
                         * sends command 68 with body 0x04, 1 and the selected quality, which is
                         * six bytes.
                         */
                        @Override
                        protected void getRight() {
                            GameMain.removeScreen(this);
                            try {
                                Fonts.showDefaultPopup();
                                // Mode 1 tells the reply handler that the new stats were kept and
                                // must be applied locally on success.
                                GameMain.screenFont.registerHandler(new ReshapeResultResponse(1));
                                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                                ExtendedDataOutput outputStream = new ExtendedDataOutput(bo);
                                outputStream.writeByte(0x04);
                                outputStream.writeByte(1);
                                outputStream.writeInt(ReshapeDetailPanel.this.selected.getQuality());
                                byte[] body = bo.toByteArray();
                                bo.close();
                                outputStream.close();
                                GameMain.screenFont.sendCommandWithData((byte) 68,body);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onDetach() {
                            GameMain.removeScreen(this);
                        }

                    }

                }

                private class CancelReshapeButton extends TextButton {
                    public CancelReshapeButton() {
                        setText("放弃");
                    }

                    /**
                     * Discard sends at once without a second dialog: command 68 with body 0x04, 0
                     * and the selected quality, handled in mode 0.
                     */
                    @Override
                    public void onClaim() {
                        SoundEffects.playSound((byte) 3, 1);
                        if (ReshapeDetailPanel.this.selected == null) {
                            Fonts.broadcastMessage("发生位置错误，请重新开启界面", 2);
                            return;
                        }
                        try {
                            Fonts.showDefaultPopup();
                            GameMain.screenFont.registerHandler(new ReshapeResultResponse(0));
                            ByteArrayOutputStream bo = new ByteArrayOutputStream();
                            ExtendedDataOutput outputStream = new ExtendedDataOutput(bo);
                            outputStream.writeByte(0x04);
                            outputStream.writeByte(0);
                            outputStream.writeInt(ReshapeDetailPanel.this.selected.getQuality());
                            byte[] body = bo.toByteArray();
                            bo.close();
                            outputStream.close();
                            GameMain.screenFont.sendCommandWithData((byte) 68,body);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }

                /**
                 * 将佣兵是否替换为本次成长属性
                 */
                private class ReshapeResultResponse implements MessageHandler {
                    /**
                     * 1 when keep was sent and 0 when discard was sent; only mode 1 changes local
                     * data on success.
                     */
                    private int mode;

                    public ReshapeResultResponse(int mode) {
                        this.mode = mode;
                    }

                    @Override
                    public String prepare() {
                        return String.valueOf(68);
                    }

                    @Override
                    public void handle(ByteArrayInputStream in) {
                        Fonts.hidePopup();
                        // Removed before parsing, freeing the key "68" for the next reshape
                        // request.
                        GameMain.screenFont.unregisterHandler(prepare());
                        try {
                            ExtendedDataInput extendedDataInput = new ExtendedDataInput(in);
                            byte header = extendedDataInput.readByte();
                            byte result = extendedDataInput.readByte();
                            switch (result){
                                case 0:
                                    // On a successful keep, the target is written into the status
                                    // panel, the loader's stored list and the visible list, then
                                    // the stat preview becomes current.
                                    if (this.mode == 1) {
                                        if (ConfirmReshapePanel.this.target != null) {
                                            ReshapeScreen.this.statePanel.setMercenary(target);
                                            ReshapeScreen.this.netHandler.replaceMercenary(target);
                                            ReshapeScreen.this.mercList.updateMercenary(target);
                                        }
                                        ReshapeScreen.this.statsPanel.commitStats();
                                        Fonts.broadcastMessage("重塑成功！", 2);
                                    }
                                    // Runs for keep and discard alike on status 0, closing the
                                    // preview screen and showing the reshape button again.
                                    ReshapeScreen.this.statsPanel.buttonPanel.clearSelection();
                                    break;
                                // Status 1, status 2 and any other value only show a message;
                                // selected stays set, so the preview screen remains open and keep
                                // or discard can be tried again.
                                case 1:
                                    Fonts.broadcastMessage("佣兵键值错误",2);
                                    break;
                                case 2:
                                    Fonts.broadcastMessage("重塑失败！", 2);
                                    break;
                                default:
                                    Fonts.broadcastMessage("发生未知错误", 2);
                                    break;
                            }
                            extendedDataInput.close();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }

            /**
             * The button that starts a reshape; it shows a gem count set from ResetResponse and
             * hit-tests against its pressed-up image.
             */
            private class ReshapeActionButton extends ButtonBase {
                private ImageLayer onImage;
                private ImageLayer offImage;
                private ImageLayer wordImage;
                private ScienceEffect effect;
                private GemLabel gemLabel;

                public ReshapeActionButton() {
                    this.onImage = new ImageLayer(loadImage("black_button_on.png", 5));
                    this.offImage = new ImageLayer(loadImage("black_button_off.png", 5));
                    this.wordImage = new ImageLayer(loadImage("word_reshape.png", 7));
                    this.effect = new ScienceEffect();
                    this.gemLabel = new GemLabel(0);
                    setRect(this.posX, this.posY, this.onImage.getWidth(), this.onImage.getHeight(), this.alignment);
                }

                public void setCount(int count) {
                    this.gemLabel.setValue(count);
                }

                /**
                 * While onNormalClick() is true the off image is drawn 1 pixel right and down; the
                 * word art follows the chosen image, 8 pixels right and 3 down from its center.
                 */
                @Override
                public void draw(Graphics graphics) {
                    if (onNormalClick()) {
                        this.offImage.place(getPosX() + 1, getPosY() + 1, 3);
                        this.offImage.draw(graphics);
                        this.wordImage.place(this.offImage.getPosX() + 8, this.offImage.getPosY() + 3, 3);
                    } else {
                        this.onImage.place(getPosX(), getPosY(), 3);
                        this.onImage.draw(graphics);
                        this.wordImage.place(this.onImage.getPosX() + 8, this.onImage.getPosY() + 3, 3);
                    }
                    this.effect.place(this.wordImage.getLeft() - 24, this.wordImage.getPosY(), 3);
                    this.effect.draw(graphics);
                    this.wordImage.draw(graphics);
                    // The gem count sits just right of the word art, 4 pixels higher.
                    this.gemLabel.place(this.wordImage.getRight(), this.wordImage.getPosY() - 4, 6);
                    this.gemLabel.draw(graphics);
                }


                /**
                 * The mercenary comes from the status panel's portrait, filled by selectEntry;
                 * with none chosen only a message is shown.
                 */
                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);
                    BaseConfig mercenaryDTO = ReshapeScreen.this.statePanel.portrait.getData();
                    if (mercenaryDTO == null) {
                        Fonts.broadcastMessage("请先选择需要重塑的佣兵", 2);
                    } else if (ReshapeScreen.this.statsPanel.buttonPanel.confirmPanel != null && ReshapeScreen.this.statsPanel.buttonPanel.confirmPanel.isChecked()) {
                        Fonts.showDefaultPopup();
                        sendReshape(mercenaryDTO.getQuality());
                    } else {
                        GameMain.pushScreen(new ReshapeConfirmDialog(mercenaryDTO));
                    }
                }

                /**
                 * Asks for confirmation before a reshape request; its confirm action sends the
                 * same request as the checked path in onClaim.
                 */
                private class ReshapeConfirmDialog extends BaseQuestScreen {
                    private BaseConfig mercenary;

                    public ReshapeConfirmDialog(BaseConfig mercenaryDTO) {
                        this.mercenary = mercenaryDTO;
                        place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    }

                    @Override
                    protected String getTitle() {
                        // The name is wrapped in ¤ color markup, using the palette color for the
                        // mercenary's format, and the color is then set back to ffffff.
                        return "是否重塑" + "¤" + ClassPalette.getColorHexById(this.mercenary.getFormat()) + this.mercenary.getName() + "¤ffffff" + "的成长值？";
                    }

                    /**
                     * Closes the dialog before showing the wait popup and sending, so the popup is
                     * not drawn under the dialog.
                     */
                    @Override
                    protected void getRight() {
                        GameMain.removeScreen(this);
                        Fonts.showDefaultPopup();
                        sendReshape(mercenary.getQuality());
                    }

                    @Override
                    protected void onDetach() {
                        GameMain.removeScreen(this);
                    }

                }

                /**
                 * Hit tests against the on image only, so the button's own rectangle is not used
                 * for hits.
                 */
                @Override
                public boolean isInside(int x, int y) {
                    return this.onImage.isInside(x, y);
                }

                @Override
                protected void onDetach() {
                    this.onImage.dispose();
                    this.offImage.dispose();
                    this.wordImage.dispose();
                }
            }

            /**
             * A checkbox with a label; while it is checked, the reshape button skips its confirm
             * dialog.
             */
            private class KeepAskPanel extends Sprite {
                private CheckBox2 checkBox = new CheckBox2(32, 32);
                private TextLabel label = new TextLabel(Fonts.fontSize14, "不再询问");

                public KeepAskPanel() {
                    this.label.setBaseColor(16777215);
                    // Width is checkbox plus label plus a 4-pixel gap, with the height of the
                    // checkbox.
                    setRect(this.posX, this.posY, this.checkBox.getWidth() + this.label.getWidth() + 4, this.checkBox.getHeight(), this.alignment);
                }

                @Override
                public void press(int i, int i2) {
                    if (this.checkBox.isInside(i, i2)) {
                        this.checkBox.setPressed(true);
                    }
                }

                @Override
                public void draw(Graphics graphics) {
                    this.checkBox.place(getLeft(), getPosY(), 6);
                    this.checkBox.draw(graphics);
                    // The label is placed from the panel's right edge, with the checkbox at the
                    // left edge.
                    this.label.place(getRight(), getPosY(), 10);
                    this.label.draw(graphics);
                }

                /**
                 * Toggles only when the release lands on the box and getNormalImage() holds; the
                 * pressed look is always cleared.
                 */
                @Override
                public void release(int i, int i2) {
                    if (this.checkBox.getNormalImage() && this.checkBox.isInside(i, i2)) {
                        this.checkBox.setChecked(!this.checkBox.isChecked());
                    }
                    this.checkBox.setPressed(false);
                }

                public boolean isChecked() {
                    return this.checkBox.isChecked();
                }

            }
        }
    }

    /**
     * Portrait, three bars and two value lines for the chosen mercenary; the portrait's data is
     * what the reshape button sends.
     */
    private class StatusPanel extends Sprite {
        private HeroSlot portrait;
        private ProgressBar[] bars;
        private InfoLine[] expBars;

        public StatusPanel() {
            setRect(this.posX, this.posY, 600, 120, this.alignment);
            // The portrait frame is the same nine-patch art as the list entries, 89 by 112.
            Image frame = new NinePatch(loadImage("r.png", 5), 89, 112).getImage();
            this.portrait = new HeroSlot(frame);
            this.bars = new ProgressBar[3];
            this.bars[0] = new ProgressBar(loadImage("status_lv.png", 5), loadImage("status_level_strip.png", 5));
            this.bars[1] = new ProgressBar(loadImage("status_hp.png", 5), loadImage("status_hp_strip.png", 5));
            this.bars[2] = new ProgressBar(loadImage("status_mp.png", 5), loadImage("status_mp_strip.png", 5));
            this.expBars = new InfoLine[2];
            this.expBars[0] = new InfoLine(loadImage("status_exp.png", 5));
            this.expBars[1] = new InfoLine(loadImage("status_next.png", 5));
        }

        /**
         * Bar 0 is filled from lineCount; bars 1 and 2 take current and maximum pairs; the two
         * lines take maxConnections and minBufferMs. Summary records from the list reply already
         * carry the four bar values.
         */
        public void setMercenary(BaseConfig mercenaryDTO) {
            this.portrait.setData(mercenaryDTO);
            this.bars[0].setFull(mercenaryDTO.getLineCount());
            this.bars[1].setProgress(mercenaryDTO.getCodecLevel(), mercenaryDTO.getPortNumber());
            this.bars[2].setProgress(mercenaryDTO.getPollInterval(), mercenaryDTO.getRetryInterval());
            this.expBars[0].setValue(mercenaryDTO.getMaxConnections());
            this.expBars[1].setValue(mercenaryDTO.getMinBufferMs());
        }

        @Override
        public void draw(Graphics graphics) {
            this.portrait.place(getLeft(), getTop(), 20);
            this.portrait.draw(graphics);
            for (int i = 0; i < this.bars.length; i++) {
                // Bars stack 32 pixels apart to the right of the portrait; the two lines are
                // placed upward from the last bar's bottom, 40 pixels apart.
                this.bars[i].place(this.portrait.getRight() + 16, getTop() + 16 + (i * 32), 20);
                this.bars[i].draw(graphics);
            }
            for (int i2 = 0; i2 < this.expBars.length; i2++) {
                this.expBars[i2].place(this.bars[0].getRight() + 24, this.bars[this.bars.length - 1].getBottom() - (i2 * 40), 36);
                this.expBars[i2].draw(graphics);
            }
        }
    }

    /**
     * Loads the mercenary list: first the summary list, then each mercenary's full data.
     */
    private class ReshapeNetwork {
        /**
         * Set once the list holds every mercenary, or at once when the server reports none;
         * ReshapeScreen reads it each frame.
         */
        public boolean loaded;
        /**
         * Number of full records still awaited; the list reply sets it and MercenaryLoader counts
         * it down.
         */
        private int count;
        /**
         * Full records in arrival order; this is the vector handed to the list panel and later
         * patched by replaceMercenary.
         */
        private Vector mercenaries = new Vector<>();
        private SkillTable skillTable = new SkillTable();

        /**
         * The loader is registered before the list is requested, so no full-record reply can
         * arrive without a handler.
         */
        public ReshapeNetwork() {
            GameMain.screenFont.registerHandler(new MercenaryLoader());
            try {
                GameMain.screenFont.registerHandler(new MercenaryListResponse());
                // -105 as a byte has the unsigned value 256 - 105 = 151, the key
                // MercenaryListResponse answers to.
                GameMain.screenFont.sendCommand((byte) -105);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void requestMercenary(int id) {
            PlayerDataPacket.onIndexChanged(id);
        }

        /**
         * Swaps in the record with the same quality at the same index: inserting at i shifts the
         * old one to i + 1, and it is then removed. Without a match the vector is unchanged.
         */
        private void replaceMercenary(ExtendedConfig mercenary) {
            for (int i = 0; i < this.mercenaries.size(); i++) {
                ExtendedConfig current = (ExtendedConfig) this.mercenaries.elementAt(i);
                if (current.getQuality() == mercenary.getQuality()) {
                    this.mercenaries.insertElementAt(mercenary, i);
                    this.mercenaries.remove(current);
                    break;
                }
            }
        }

        private class MercenaryLoader extends PlayerDataPacket {
            /**
             * Each arriving record is stored and the counter is lowered; e.g. with 3 awaited, the
             * third call reaches 0, fills the list panel, sets loaded and unregisters.
             */
            @Override
            public void onConfigLoaded(ExtendedConfig mercenary) {
                ReshapeNetwork.this.mercenaries.addElement(mercenary);
                ReshapeNetwork.this.count--;
                if (ReshapeNetwork.this.count <= 0) {
                    ReshapeScreen.this.mercList.loadMercenaries(ReshapeNetwork.this.mercenaries);
                    ReshapeNetwork.this.loaded = true;
                    GameMain.screenFont.unregisterHandler(prepare());
                }
            }
        }

        private class MercenaryListResponse implements MessageHandler {
            @Override
            public String prepare() {
                // The unsigned value of the request byte -105.
                return String.valueOf(151);
            }

            /**
             * Reads a skipped header byte and a signed count byte, then that many summary records,
             * and requests each one's full data by quality; with a count of 0 or less, loaded is
             * set at once.
             */
            @Override
            public void handle(ByteArrayInputStream in) {
                try {
                    ExtendedDataInput extendedDataInput = new ExtendedDataInput(in);
                    Vector list = new Vector<>();
                    extendedDataInput.readByte();
                    // The count is kept in the shared field before any request is sent, so
                    // MercenaryLoader counts down from the right number.
                    ReshapeNetwork.this.count = extendedDataInput.readByte();
                    for (int i = 0; i < ReshapeNetwork.this.count; i++) {
                        ExtendedConfig mercenary = new ExtendedConfig();
                        // A visible byte equal to 1 means true; any other value means false.
                        mercenary.setVisible(extendedDataInput.readByte() == 1);
                        mercenary.setQuality(extendedDataInput.readInt());
                        mercenary.setName(extendedDataInput.readUTF());
                        mercenary.setLineCount(extendedDataInput.readByte());
                        mercenary.setFormat(ClassPalette.getIdByName(extendedDataInput.readUTF()));
                        int[] ids = new int[extendedDataInput.readByte()];
                        for (int k = 0; k < ids.length; k++) {
                            ids[k] = extendedDataInput.readInt();
                        }
                        mercenary.setEqualizer(ids);
                        mercenary.setCodecLevel((int) extendedDataInput.readShort());
                        mercenary.setPortNumber((int) extendedDataInput.readShort());
                        mercenary.setPollInterval((int) extendedDataInput.readShort());
                        mercenary.setRetryInterval((int) extendedDataInput.readShort());
                        list.addElement(mercenary);
                    }
                    extendedDataInput.close();
                    if (ReshapeNetwork.this.count > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            ExtendedConfig mercenary = (ExtendedConfig) list.elementAt(i);
                            ReshapeNetwork.this.requestMercenary(mercenary.getQuality());
                        }
                    } else {
                        ReshapeNetwork.this.loaded = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so the handler is removed even when reading the reply
                // fails.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }
}
