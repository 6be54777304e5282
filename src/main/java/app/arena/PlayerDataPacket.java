/*
 * Decodes a configuration reply (key "152") into an ExtendedConfig and hands it to the subclass
 * through onConfigLoaded; the static onIndexChanged is the request side. handle reads a long fixed
 * sequence of scalar fields, then four channel sections whose Channel objects come from
 * EffectTable.getSkill, then trailing scalars. A local Hashtable links the sections, so the last
 * one can adjust channels read earlier. Any exception stops the parse, and onConfigLoaded is then
 * not called. This class does not unregister its handler.
 */
package app.arena;

import app.data2.ClassPalette;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.battle6.EffectTable;
import app.battle6.PacketBuilder;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import net.prinono.MessageHandler;
import io.data.ExtendedDataInput;

public abstract class PlayerDataPacket implements MessageHandler {
    public PlayerDataPacket() {
    }

    /**
     * Writes the index as a single int and sends it with packet id -104; an IOException is printed
     * and not rethrown.
     */
    public static void onIndexChanged(int index) {
        try {
            PacketBuilder builder = new PacketBuilder();
            builder.getWriter().writeInt(index);
            builder.send((byte) -104);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String prepare() {
        return String.valueOf(152);
    }

    public abstract void onConfigLoaded(ExtendedConfig config);

    @Override
    public void handle(ByteArrayInputStream bais) {
        try {
            ExtendedDataInput input = new ExtendedDataInput(bais);
            ExtendedConfig config = new ExtendedConfig();
            config.setQuality(input.readInt());
            config.setFlags(input.readInt());
            config.setName(input.readUTF());
            // The count is a signed byte, so values above 127 arrive negative; new int[count] then
            // throws, the outer catch absorbs it, and onConfigLoaded is skipped.
            int count = input.readByte();
            int[] values = new int[count];

            int i;
            for (i = 0; i < values.length; ++i) {
                values[i] = input.readInt();
            }

            config.setEqualizer(values);
            config.setContrast(input.readInt());
            config.setSaturation(input.readInt());
            config.setSharpness(input.readInt());
            config.setGamma(input.readInt());
            config.setHue(input.readInt());
            config.setVolume(input.readInt());
            config.setLanguage(input.readUTF());
            String paletteName = input.readUTF();
            // The palette arrives as a name and is stored as the id that ClassPalette.getIdByName
            // returns for it.
            config.setFormat(ClassPalette.getIdByName(paletteName));
            config.setVideoMode(input.readByte());
            config.setLineCount(input.readByte());
            config.setMaxConnections(input.readInt());
            config.setMinBufferMs(input.readInt());
            config.setCodecLevel(input.readInt());
            config.setPortNumber(input.readInt());
            config.setPollInterval(input.readInt());
            config.setRetryInterval(input.readInt());
            config.setGainLevel(input.readShort());
            config.setSliceCount(input.readShort());
            config.setSliceWidth(input.readShort());
            config.setSliceHeight(input.readShort());
            config.setTileOffset(input.readShort());
            config.setTileSpacing(input.readShort());
            config.setTileMargin(input.readShort());
            // These nine fields arrive as ints and are cast to short, which keeps only the low 16
            // bits; e.g. 70000 becomes 4464.
            config.setBrightness((short) input.readInt());
            config.setBass((short) input.readInt());
            config.setTreble((short) input.readInt());
            config.setBalance((short) input.readInt());
            config.setFade((short) input.readInt());
            config.setReverb((short) input.readInt());
            config.setEcho((short) input.readInt());
            config.setChorus((short) input.readInt());
            config.setPitch((short) input.readInt());
            // Channels already read, keyed by their id as a string.
            Hashtable channels = new Hashtable();
            count = input.readByte();

            Channel channel;
            // First section: channels are only marked enabled and recorded in the table; they are
            // not added to the config here.
            for (i = 0; i < count; ++i) {
                short channelId = input.readShort();
                channel = EffectTable.getSkill(channelId);
                channel.setEnabled(true);
                channels.put(String.valueOf(channelId), channel);
            }

            count = input.readByte();

            // Second section: each channel gets a type, size, count and depth (a byte read as
            // 0–255) and is added to the config.
            for (i = 0; i < count; ++i) {
                short channelId = input.readShort();
                channel = EffectTable.getSkill(channelId);
                channel.setType(input.readByte());
                channel.setSize(input.readInt());
                channel.setCount(input.readInt());
                channel.setDepth((short) (input.readByte() & 255));
                config.addChannel(channel);
                channels.put(String.valueOf(channelId), channel);
            }

            short shortCount = input.readShort();

            // Third section uses a short count; each channel gets type 1 and is added unless
            // getPriority() is 7, 8 or 9, but it is recorded in the table either way.
            for (i = 0; i < shortCount; ++i) {
                short channelId = input.readShort();
                channel = EffectTable.getSkill(channelId);
                channel.setType((byte) 1);
                if (channel.getPriority() != 7 && channel.getPriority() != 8 && channel.getPriority() != 9) {
                    config.addChannel(channel);
                }
                channels.put(String.valueOf(channelId), channel);
            }

            count = input.readByte();

            // Last section applies deltas: the byte is added to the channel's current type (e.g.
            // type 1 from section three plus 2 gives 3), and the depth is replaced. An unseen id
            // is fetched and recorded. The channel is added only if indexOf does not find it, so a
            // channel skipped for priority 7–9 can still be added here.
            for (i = 0; i < count; ++i) {
                short channelId = input.readShort();
                byte typeDelta = input.readByte();
                byte depth = input.readByte();
                channel = (Channel) channels.get(String.valueOf(channelId));
                if (channel == null) {
                    channel = EffectTable.getSkill(channelId);
                    channels.put(String.valueOf(channelId), channel);
                }

                channel.setType((byte) (channel.getType() + typeDelta));
                channel.setDepth((short) (depth & 255));
                int index = config.getChannels().indexOf(channel);
                if (index == -1) {
                    config.addChannel(channel);
                }
            }

            config.setOffsetX(input.readShort());
            config.setOffsetY(input.readShort());
            config.setWidth(input.readShort());
            config.setHeight(input.readShort());
            config.setMarginLeft(input.readShort());
            config.setMarginTop(input.readShort());
            config.setLevel(input.readByte());
            config.setTempo(input.readInt());
            config.setDelay(input.readInt());
            config.setBufferSize(input.readInt());
            config.setCacheSize(input.readInt());
            config.setKind(input.readByte());
            input.close();
            // Called only after the whole stream has been read without an exception.
            this.onConfigLoaded(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
