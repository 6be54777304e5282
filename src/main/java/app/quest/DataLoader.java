/*
 * Requests one record by number from the server and opens MercenaryInfoPage with the parsed
 * result. The constructor shows the wait screen, registers ResponseHandler under the key "225"
 * (0xE1 in decimal), writes sub-command 5 and the number as a short, and sends the packet as
 * command 0xE1. If building or sending throws, it unregisters the handler and hides the wait
 * screen itself. The handler unregisters first, then reads a leading byte and a status. On status
 * 0 it fills an ExtendedConfig from a long fixed sequence of fields and four channel sections
 * before pushing the page; other statuses broadcast an error message.
 */
package app.quest;

import app.game4.GameMain;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.data2.ClassPalette;
import app.battle6.EffectTable;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import game.ui.panel2.MercenaryInfoPage;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

public class DataLoader {

    /**
     * The wait indicator stays up until the reply is handled; it is also hidden if sending fails.
     */
    public DataLoader(int source) {

        Fonts.showWaitScreen();

        // The handler is registered before the packet is sent, so it is already listening when the
        // reply arrives.
        GameMain.screenFont.registerHandler(new ResponseHandler());

        try {

            PacketBuilder packet = new PacketBuilder();

            // 发送子协议号。
            ExtendedDataOutput out = packet.getWriter();
            out.writeByte(0X05);

            // 发送编号。
            out.writeShort(source);
            packet.send((byte) 0XE1);
        } catch (Exception e) {
            e.printStackTrace();
            // Undoes both the registration and the wait screen, since no reply will come for a
            // send that failed.
            GameMain.screenFont.unregisterHandler(String.valueOf(0XE1));
            Fonts.hideWaitScreen();
        }
    }

    private class ResponseHandler implements MessageHandler {

        @Override
        public String prepare() {
            return String.valueOf(0XE1);
        }

        @Override
        public void handle(ByteArrayInputStream data) {
            // Unregistering before parsing means the handler is gone even if reading the reply
            // throws.
            GameMain.screenFont.unregisterHandler(prepare());

            try {

                ExtendedDataInput in = new ExtendedDataInput(data);

                // The first byte comes before the status and is read here only to move past it.
                int batch = in.readByte();

                int status = in.readByte();
                switch (status) {
                // 编号正确。
                case 0:
                    ExtendedConfig meta = new ExtendedConfig();
                    // Every read must follow the reply's byte layout in exact order; reading one
                    // field with the wrong width shifts every field after it.
                    meta.setQuality(in.readInt());
                    meta.setFlags(in.readInt());
                    meta.setName(in.readUTF());

                    // The list arrives as a one-byte count followed by that many ints.
                    int skillLength = in.readByte();
                    int[] skills = new int[skillLength];
                    for (int i = 0; i < skills.length; i++) {
                        skills[i] = in.readInt();
                    }
                    meta.setEqualizer(skills);

                    meta.setContrast(in.readInt());
                    meta.setSaturation(in.readInt());

                    meta.setSharpness(in.readInt());
                    meta.setGamma(in.readInt());
                    meta.setHue(in.readInt());
                    meta.setVolume(in.readInt());
                    meta.setLanguage(in.readUTF());

                    meta.setFormat(ClassPalette.getIdByName(in.readUTF()));
                    meta.setVideoMode(in.readByte());
                    meta.setLineCount((int) in.readByte());
                    meta.setMaxConnections(in.readInt());
                    meta.setMinBufferMs(in.readInt());
                    meta.setCodecLevel(in.readInt());
                    meta.setPortNumber(in.readInt());
                    meta.setPollInterval(in.readInt());
                    meta.setRetryInterval(in.readInt());

                    meta.setGainLevel(in.readShort());
                    meta.setSliceCount(in.readShort());
                    meta.setSliceWidth(in.readShort());
                    meta.setSliceHeight(in.readShort());
                    meta.setTileOffset(in.readShort());
                    meta.setTileSpacing(in.readShort());
                    meta.setTileMargin(in.readShort());
                    // These nine values arrive as ints and are narrowed to short, which keeps only
                    // the low 16 bits: 70000 becomes 4464.
                    meta.setBrightness((short) in.readInt());
                    meta.setBass((short) in.readInt());
                    meta.setTreble((short) in.readInt());
                    meta.setBalance((short) in.readInt());
                    meta.setFade((short) in.readInt());
                    meta.setReverb((short) in.readInt());
                    meta.setEcho((short) in.readInt());
                    meta.setChorus((short) in.readInt());
                    meta.setPitch((short) in.readInt());

                    // The table maps each index, as a string, to its Channel, so the update
                    // section below can find entries created by the earlier sections.
                    Hashtable channels = new Hashtable();

                    // 启用的条目。
                    byte prepared = in.readByte();
                    // Channels in this first section are marked enabled and stored in the table,
                    // but they are not added to the meta channel list.
                    for (int i = 0; i < prepared; i++) {
                        short idx = in.readShort();
                        Channel trait = EffectTable.getSkill(idx);
                        trait.setEnabled(true);
                        channels.put(String.valueOf(idx), trait);
                    }

                    // 带有详细数据的条目。
                    int dataLength = in.readByte();
                    for (int i = 0; i < dataLength; i++) {
                        short index = in.readShort();

                        Channel channel = EffectTable.getSkill(index);
                        channel.setType(in.readByte());
                        channel.setSize(in.readInt());
                        channel.setCount(in.readInt());
                        // Masking reads the byte as unsigned: 0xC8 gives a depth of 200 rather
                        // than -56.
                        int tile = in.readByte() & 0xff;
                        channel.setDepth((short) tile);
                        meta.addChannel(channel);

                        channels.put(String.valueOf(index), channel);
                    }

                    // 其余的标识信息。
                    int infoLength = in.readShort();
                    // This section's count is a short, unlike the byte counts of the other
                    // sections. Each entry's type is set to 1, and entries with priority 7, 8 or 9
                    // stay in the table without joining the meta list.
                    for (int i = 0; i < infoLength; i++) {
                        short index = in.readShort();

                        Channel info = EffectTable.getSkill(index);
                        info.setType((byte) 1);
                        if (info.getPriority() != 7 && info.getPriority() != 8
                        && info.getPriority() != 9) {
                            meta.addChannel(info);
                        }
                        channels.put(String.valueOf(index), info);
                    }

                    // 对已有条目的更新。
                    int updateLength = in.readByte();
                    for (int i = 0; i < updateLength; i++) {
                        short index = in.readShort();
                        byte type = in.readByte();
                        byte tile = in.readByte();

                        // An index not seen in an earlier section is fetched from EffectTable and
                        // added to the table.
                        Channel update = (Channel) channels.get(String.valueOf(index));

                        if (update == null) {
                            update = EffectTable.getSkill(index);
                            channels.put(String.valueOf(index), update);
                        }

                        // The sent type is added to the current one and the sum is cast back to
                        // byte: 2 + 3 gives 5, while 120 + 10 wraps to -126.
                        update.setType((byte) (update.getType() + type));
                        short newTile = (short) (tile & 0xff);
                        // 按无符号字节处理，保证不会出现负数
                        update.setDepth(newTile);

                        // This lookup stops a channel that an earlier section already added from
                        // appearing twice in the meta list.
                        if (meta.getChannels().indexOf(update) == -1) {
                            // 如果原本的对象中不包含这个对象，则添加此对象
                            meta.addChannel(update);
                        }
                    }

                    meta.setOffsetX(in.readShort());
                    meta.setOffsetY(in.readShort());
                    meta.setWidth(in.readShort());
                    meta.setHeight(in.readShort());
                    meta.setMarginLeft(in.readShort());
                    meta.setMarginTop(in.readShort());

                    meta.setLevel(in.readByte());

                    meta.setTempo(in.readInt());
                    meta.setDelay(in.readInt());
                    meta.setBufferSize(in.readInt());
                    meta.setCacheSize(in.readInt());
                    meta.setKind(in.readByte());

                    // 开启雇佣兵的信息页面。
                    GameMain.pushScreen(new MercenaryInfoPage(meta));
                    break;

                // 编号错误。
                case 1:
                    Fonts.broadcastMessage("编号错误", 2);
                    break;
                // 未知异常。
                default:
                    Fonts.broadcastMessage("未知异常", 2);
                    break;
                }

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after any status and after a caught parse error, so the wait screen shown by
            // the constructor is hidden in both cases.
            Fonts.hideWaitScreen();
        }

    }
}
