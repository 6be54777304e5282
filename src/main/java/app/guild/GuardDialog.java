/*
 * Shows a confirmation panel for one guild guard, sends the chosen request to the server and
 * reacts to the reply. The constructor builds the prompt for one of three modes, creates three
 * buttons and registers a ResponseHandler for command 0xE8. Each frame, draw lays out the frame,
 * buttons, bar and prompt, while press and release route touches to the buttons. Detail, confirm
 * and cancel each close the dialog; detail and confirm may then show a wait screen and send a 0xE8
 * payload made of a sub-command byte, the guild id and the guard's quality value. The handler
 * hides the wait screen, then reports the result, runs the callback on success, or opens an info
 * page built from the reply.
 */
package app.guild;

import app.data2.ClassPalette;
import app.model.Channel;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.game.panel.CharacterPanel;
import app.game.panel.Countdown;
import game.ui.panel2.MercenaryInfoPage;
import app.ui.PanelFrame;
import app.ui.FrameButton;
import app.ui.widget.button.ButtonBase;
import app.audio.SoundEffects;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.engine.Component;
import app.engine.GameCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.sprite.ModeSprite;

/**
 * 雇兵对话框
 *
 */
public class GuardDialog extends Component {
    private CharacterPanel guardView;
    private PanelFrame background;
    /**
     * Fixed order: detail, confirm, cancel. The index also picks each button's horizontal slot in
     * draw, and getButtonY reads the top of index 0.
     */
    private ButtonBase[] buttons;
    /**
     * Distance in pixels between neighbouring button centres; with three buttons the row spans 3 *
     * 96 = 288.
     */
    private final int slotWidth = 96;

    /**
     * The guard the dialog acts on. Its quality value is the id written into every request, and
     * its name and format id build the prompt.
     */
    private Countdown guard;
    private TextLabel messageLabel;
    private ModeSprite nameBar;

    /**
     * Mode passed to the constructor. The detail and confirm buttons read it later to choose
     * between local display and the sub-command they send.
     */
    private int actionType;
    private int guildId;
    /**
     * Optional hook, run only after a success reply to add, withdraw or remove; a null value is
     * skipped.
     */
    private Callback callback;

    /**
     * The countdown serves both as the portrait source for guardView and as the guard whose fields
     * fill the prompt and the requests.
     */
    public GuardDialog(int guildId, Countdown countdown, int mode) {
        this.guildId = guildId;
        this.guard = countdown;
        this.actionType = mode;
        this.guardView = new CharacterPanel();
        this.guardView.setPlayer(countdown);
        this.background = new PanelFrame(168);
        this.buttons = new ButtonBase[3];
        this.buttons[0] = new DetailButton();
        this.buttons[1] = new ConfirmButton();
        this.buttons[2] = new CancelButton();
        StringBuffer m = new StringBuffer();
        // 0: dispatch as guard, 1: withdraw, 2: remove from the guard queue
        switch (mode) {
            case 0:
                m.append("派遣");
                // The marker plus the palette value for the guard's format id comes before the
                // name, and the next segment starts again with the marker and FFFFFF, so only the
                // name carries the palette value.
                m.append("¤"
                        + ClassPalette.getColorHexById(countdown.getFormat())
                        + countdown.getName());
                m.append("¤FFFFFF守卫此处，确定这样做吗？");
                break;
            case 1:
                m.append("将");
                m.append("¤"
                        + ClassPalette.getColorHexById(countdown.getFormat())
                        + countdown.getName());
                m.append("¤FFFFFF撤离此处，确定这样做吗？");
                break;
            case 2:
                m.append("将");
                m.append("¤"
                        + ClassPalette.getColorHexById(countdown.getFormat())
                        + countdown.getName());
                m.append("¤FFFFFF移出守卫队列，确定这样做吗？");
                break;

        }
        // The label is 14/16 of the frame width. Draw indents it by width >> 4, so a 320-pixel
        // frame gives a 280-pixel label with 20 pixels spare on each side.
        this.messageLabel = new TextLabel(Fonts.fontSize20, m.toString(),
                this.background.getWidth() * 14 / 16, 4);
        this.messageLabel.setBaseColor(0x00FFFFFF);
        // The bar spans the full frame width and is 24 pixels taller than the wrapped label; draw
        // puts the label 8 pixels below the bar's anchor point.
        this.nameBar = new ModeSprite(this.background.getWidth(),
                this.messageLabel.getHeight() + 24, 0xE5000000);
        // A new handler is registered on every construction. It is an inner instance, so it can
        // still reach callback after close has taken the dialog off the screen.
        GameMain.screenFont.registerHandler(new ResponseHandler());
    }

    private void close() {
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        if (this.background != null) this.background.dispose();
        if (this.nameBar != null) this.nameBar.dispose();
        if (this.buttons != null) {
            for (int index = 0; index < this.buttons.length; index++) {
                this.buttons[index].dispose();
            }
        }
    }

    @Override
    public void press(int x, int y) {
        for (int index = 0; index < this.buttons.length; index++) {
            if (this.buttons[index].isInside(x, y)) {
                this.buttons[index].setSelected(true);
                break;
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void draw(Graphics g) {
        // The frame is re-centred every frame, so a change in screen size is picked up at the next
        // draw.
        this.background.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.background.draw(g);
        for (int index = 0; index < this.buttons.length; index++) {
            // The shift binds after the multiplication, so the row's half-width is (3 * 96) >> 1 =
            // 144. Centres are posX - 144 + 48 + 96 * index, giving posX - 96, posX and posX + 96.
            this.buttons[index].place(this.background.getPosX()
                            - (this.buttons.length * this.slotWidth >> 1) + this.slotWidth / 2
                            + this.slotWidth * index, this.background.getBottom() - 8,
                    33);
            this.buttons[index].draw(g);
        }
        // getButtonY reads the top of button 0, so the buttons must be placed in the loop above
        // before the bar and label use it.
        this.nameBar.place(this.background.getPosX(), getButtonY(), 3);
        this.nameBar.draw(g);
        this.messageLabel.place(this.background.getLeft() + (this.background.getWidth() >> 4),
                getButtonY() + 8, 6);
        this.messageLabel.draw(g);
    }

    @Override
    public void release(int x, int y) {
        // There is no break, so every button containing the release point runs onClaim. All
        // buttons are then deselected, even if the finger left them.
        for (int index = 0; index < this.buttons.length; index++) {
            if (this.buttons[index].isInside(x, y)) {
                this.buttons[index].onClaim();
            }
            this.buttons[index].setSelected(false);
        }
    }

    /**
     * Returns the point halfway between the frame top and the top of the button row. Subtraction
     * binds before the shift: with a frame top of 100 and a button top of 260, the result is 100 +
     * (160 >> 1) = 180.
     */
    public int getButtonY() {
        return this.background.getTop()
                + (this.buttons[0].getTop() - this.background.getTop() >> 1);
    }


    /**
     * In mode 0 this shows the local guard's details. In modes 1 and 2 it asks the server for
     * them, and the reply is handled under command 0x04 in ResponseHandler.
     */
    private class DetailButton extends FrameButton {

        @Override
        public Image loadIcon() {
            return loadImage("word_detailed.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            close();
            switch (actionType) {
                case 0:
                    // Mode 0 opens the info page straight from the countdown given to the
                    // constructor, with no server round trip.
                    GameMain.pushScreen(new MercenaryInfoPage(guard));
                    break;
                case 1:
                case 2:
                    // The wait screen stays up until ResponseHandler.handle hides it when the
                    // reply arrives.
                    Fonts.showWaitScreen();
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        ExtendedDataOutput o = new ExtendedDataOutput(out);
                        // Payload layout: sub-command byte, guild id as int, guard quality as int,
                        // all sent under command 0xE8.
                        o.writeByte(0x04);
                        o.writeInt(guildId);
                        o.writeInt(guard.getQuality());
                        byte[] bytes = out.toByteArray();
                        out.close();
                        o.close();
                        GameMain.screenFont.sendCommandWithData((byte) 0xE8, bytes);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Sends the action for the current mode and leaves all feedback to the server's reply in
     * ResponseHandler.
     */
    private class ConfirmButton extends FrameButton {

        @Override
        public Image loadIcon() {
            return loadImage("word_confirm.png", 7);
        }

        @Override
        public void onClaim() {
            close();
            SoundEffects.playSound((byte) 4, 1);
            Fonts.showWaitScreen();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ExtendedDataOutput o = new ExtendedDataOutput(out);
                // Modes 0, 1 and 2 map to sub-commands 0x01, 0x02 and 0x05. The guild id and
                // quality follow in the same layout each time. Any other mode writes nothing, so
                // an empty payload is sent.
                switch (actionType) {
                    case 0:
                        o.writeByte(0x01);
                        o.writeInt(guildId);
                        o.writeInt(guard.getQuality());
                        break;
                    case 1:
                        o.writeByte(0x02);
                        o.writeInt(guildId);
                        o.writeInt(guard.getQuality());
                        break;
                    case 2:
                        o.writeByte(0x05);
                        o.writeInt(guildId);
                        o.writeInt(guard.getQuality());
                        break;
                }
                byte[] bytes = out.toByteArray();
                o.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte) 0xE8, bytes);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    private class CancelButton extends FrameButton {

        @Override
        public Image loadIcon() {
            return loadImage("word_cancel.png", 7);
        }

        @Override
        public void onClaim() {
            // No request is made, so the wait screen is not shown and the callback never runs.
            SoundEffects.playSound((byte) 3, 1);
            close();
        }
    }

    /**
     * Decodes replies to command 0xE8 for all four sub-commands this dialog sends.
     */
    private class ResponseHandler implements MessageHandler {

        @Override
        public String prepare() {
            // Returns the decimal text "232", which is the same 0xE8 value the buttons pass to
            // sendCommandWithData.
            return String.valueOf(0xE8);
        }

        // First byte: the request type that was sent, second byte: its result code
        @Override
        public void handle(ByteArrayInputStream in) {
            // The wait screen is hidden before parsing, so a reply with an unknown command or a
            // parse failure still clears it.
            Fonts.hideWaitScreen();
            try {
                ExtendedDataInput i = new ExtendedDataInput(in);
                int cmd = i.readByte();
                int msg = i.readByte();
                // Each known sub-command has its own table of result codes; an unlisted command is
                // ignored apart from closing the stream.
                switch (cmd) {
                    case 0x01:
                        switch (msg) {
                            case 0x00:
                                // Result 0 is the only success code. It plays a sound, shows a
                                // message and runs the callback if one is set; every other code
                                // only shows its fixed text.
                                SoundEffects.playSound((byte) 6, 1);
                                Fonts.broadcastMessage("添加成功", 2);
                                if (callback != null) {
                                    callback.onAction();
                                }
                                break;
                            case 0x01:
                                Fonts.broadcastMessage("没有公会建筑", 2);
                                break;
                            case 0x02:
                                Fonts.broadcastMessage("建筑物没有该功能", 2);
                                break;
                            case 0x03:
                                Fonts.broadcastMessage("不是自己公会的建筑", 2);
                                break;
                            case 0x04:
                                Fonts.broadcastMessage("佣兵键值错误", 2);
                                break;
                            case 0x05:
                                Fonts.broadcastMessage("公会佣兵仓库已达上限", 2);
                                break;
                            case 0x06:
                                Fonts.broadcastMessage("没有公会", 2);
                                break;
                            case 0x07:
                                Fonts.broadcastMessage("此区域没有公会领地", 2);
                                break;
                            // Any result code without a case falls back to a generic add-failed
                            // message.
                            default:
                                Fonts.broadcastMessage("添加守卫失败", 2);
                                break;
                        }
                        break;
                    case 0x02:
                        switch (msg) {
                            case 0x00:
                                SoundEffects.playSound((byte) 6, 1);
                                Fonts.broadcastMessage("撤离成功", 2);
                                if (callback != null) {
                                    callback.onAction();
                                }
                                break;
                            case 0x01:
                                Fonts.broadcastMessage("没有公会建筑", 2);
                                break;
                            case 0x02:
                                Fonts.broadcastMessage("建筑物没有该功能", 2);
                                break;
                            case 0x03:
                                Fonts.broadcastMessage("不是自己公会的建筑", 2);
                                break;
                            case 0x04:
                                Fonts.broadcastMessage("您的佣兵已经满了，请扩充您的佣兵队列！", 2);
                                break;
                            case 0x05:
                                Fonts.broadcastMessage("您还没有公会", 2);
                                break;
                            case 0x06:
                                Fonts.broadcastMessage("没有可回收的佣兵", 2);
                                break;
                            case 0x07:
                                Fonts.broadcastMessage("这个佣兵不属于你", 2);
                                break;
                            case 0x08:
                                Fonts.broadcastMessage("此区域没有公会领地", 2);
                                break;
                            case 0x09:
                                Fonts.broadcastMessage("回收佣兵失败", 2);
                                break;
                            default:
                                Fonts.broadcastMessage("回收佣兵发生未知错误", 2);
                                break;
                        }
                        break;
                    case 0x04:
                        switch (msg) {
                            case 0x00:
                                // On success the reply carries a full guard record. The reads must
                                // follow the server's write order exactly, because one wrong width
                                // shifts every later field.
                                Countdown polar = new Countdown();
                                polar.setQuality(i.readInt());
                                polar.setLabel(i.readUTF());
                                polar.setDisplayTitle(i.readUTF());
                                polar.setRemaining(i.readLong());
                                polar.setFlags(i.readInt());
                                // Locked is true only when the flags are at least 10000 and below
                                // 15000. For example, 9999 gives false, 12000 gives true, and
                                // 15000 gives false.
                                polar.setLocked((polar.getFlags() < 10000) ? false : (polar.getFlags() < 15000));
                                polar.setName(i.readUTF());

                                // The item list is prefixed by a one-byte count, and one int id
                                // follows for each item.
                                int[] itemIds = new int[i.readByte()];
                                for (int slotIndex = 0; slotIndex < itemIds.length; slotIndex++) {
                                    itemIds[slotIndex] = i.readInt();
                                }
                                polar.setEqualizer(itemIds);
                                polar.setContrast(i.readShort());
                                polar.setSaturation(i.readShort());
                                polar.setSharpness(i.readShort());
                                polar.setGamma(i.readShort());
                                polar.setHue(i.readShort());
                                polar.setVolume(i.readShort());
                                polar.setLanguage(i.readUTF());
                                // The format travels as a name and is turned back into the palette
                                // id, which is the same id the constructor uses to colour a
                                // guard's name.
                                polar.setFormat(ClassPalette.getIdByName(i.readUTF()));
                                polar.setVideoMode(i.readByte());
                                polar.setLineCount(i.readByte());
                                polar.setMaxConnections(i.readInt());

                                polar.setMinBufferMs(i.readInt());
                                polar.setCodecLevel(i.readShort());
                                polar.setPortNumber(i.readShort());
                                polar.setPollInterval(i.readShort());
                                polar.setRetryInterval(i.readShort());
                                polar.setGainLevel(i.readShort());
                                polar.setSliceCount(i.readShort());
                                polar.setSliceWidth(i.readShort());
                                polar.setSliceHeight(i.readShort());
                                polar.setTileOffset(i.readShort());
                                polar.setTileSpacing(i.readShort());
                                polar.setTileMargin(i.readShort());

                                // These values arrive as ints and are cast to short, which keeps
                                // only the low 16 bits; for example, 70000 becomes 70000 - 65536 =
                                // 4464.
                                polar.setBrightness((short) i.readInt());
                                polar.setBass((short) i.readInt());
                                polar.setTreble((short) i.readInt());
                                polar.setBalance((short) i.readInt());
                                polar.setFade((short) i.readInt());
                                polar.setReverb((short) i.readInt());
                                polar.setEcho((short) i.readInt());
                                polar.setChorus((short) i.readInt());
                                polar.setPitch((short) i.readInt());

                                // A one-byte count precedes the channel records. Each channel's
                                // height is set to 1 locally rather than read from the stream.
                                byte charge = i.readByte();
                                for (int chargeIndex = 0; chargeIndex < charge; chargeIndex++) {
                                    Channel channel = new Channel();
                                    channel.setNumber(i.readShort());
                                    channel.setName(i.readUTF());
                                    channel.setType(i.readByte());
                                    channel.setWidth(i.readShort());
                                    channel.setStatus(i.readByte());
                                    channel.setHeight((short) 1);
                                    polar.addChannel(channel);
                                }

                                polar.setOffsetX(i.readShort());
                                polar.setOffsetY(i.readShort());
                                polar.setWidth(i.readShort());
                                polar.setHeight(i.readShort());
                                polar.setMarginLeft(i.readShort());
                                polar.setMarginTop(i.readShort());
                                polar.setLevel(i.readByte());
                                polar.setTempo(i.readInt());
                                polar.setDelay(i.readInt());
                                polar.setBufferSize(i.readInt());
                                polar.setCacheSize(i.readInt());
                                // The page shows the guard parsed from the reply, not the
                                // countdown the dialog was opened with.
                                GameMain.pushScreen(new MercenaryInfoPage(polar));
                                break;
                            case 0x01:
                                Fonts.broadcastMessage("没有公会建筑", 2);
                                break;
                            case 0x02:
                                Fonts.broadcastMessage("建筑物没有该功能", 2);
                                break;
                            case 0x03:
                                Fonts.broadcastMessage("不是自己公会的建筑", 2);
                                break;
                            case 0x04:
                                Fonts.broadcastMessage("您还没有公会", 2);
                                break;
                            case 0x05:
                                Fonts.broadcastMessage("佣兵对象不存在", 2);
                                break;
                            default:
                                Fonts.broadcastMessage("查看守卫信息发生未知错误", 2);
                                break;
                        }
                        break;
                    case 0x05:
                        switch (msg) {
                            case 0x00:
                                SoundEffects.playSound((byte) 6, 1);
                                Fonts.broadcastMessage("移出守卫成功", 2);
                                if (callback != null) {
                                    callback.onAction();
                                }
                                break;
                            case 0x01:
                                Fonts.broadcastMessage("没有公会建筑", 2);
                                break;
                            case 0x02:
                                Fonts.broadcastMessage("建筑物没有该功能", 2);
                                break;
                            case 0x03:
                                Fonts.broadcastMessage("不是自己公会的建筑", 2);
                                break;
                            case 0x04:
                                Fonts.broadcastMessage("您还没有公会", 2);
                                break;
                            case 0x05:
                                Fonts.broadcastMessage("没有可回收的佣兵", 2);
                                break;
                            case 0x06:
                                Fonts.broadcastMessage("您的权限不足", 2);
                                break;
                            // Code 0x07 has no case here and falls through to the unknown-error
                            // message together with any other unlisted code.
                            case 0x08:
                                Fonts.broadcastMessage("移除守卫失败", 2);
                                break;
                            default:
                                Fonts.broadcastMessage("移除守卫发生未知错误", 2);
                                break;
                        }
                        break;
                }
                i.close();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }
}
