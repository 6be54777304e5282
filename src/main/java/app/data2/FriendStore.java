/*
 * Keeps friend configurations in a name-keyed Hashtable. The constructor fills the table from the
 * FRIENDS_RMS2 record, and every add or remove writes the whole table back. The record holds a
 * short count followed by entries. Each entry is a UTF name, a format byte, a line-count byte, an
 * equalizer length byte and that many ints. save and the constructor must keep this field order in
 * step.
 */
package app.data2;

import app.model.BaseConfig;
import app.stats.FileStorage;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 好友记录的读写，保存在 FRIENDS_RMS2 记录中。
 */
public class FriendStore {
    private final String recordName = "FRIENDS_RMS2";
    private Hashtable<String, BaseConfig> friends;

    public FriendStore() {
        friends = new Hashtable<String, BaseConfig>();
        if (FileStorage.exists(recordName)) {

            try {

                // Any exception while reading is printed and swallowed, so a corrupt record keeps
                // the friends already parsed and drops the rest.
                byte[] data = FileStorage.readBytes(recordName, (byte[]) null, 1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                ExtendedDataInput inputStream = new ExtendedDataInput(bais);
                int size = inputStream.readShort();
                for (int k = 0; k < size; k++) {
                    BaseConfig config = new BaseConfig();
                    config.setName(inputStream.readUTF());
                    config.setFormat(inputStream.readByte());
                    config.setLineCount(inputStream.readByte());
                    int[] equs = new int[inputStream.readByte()];
                    for (int i = 0; i < equs.length; i++) {
                        equs[i] = inputStream.readInt();
                    }
                    config.setEqualizer(equs);
                    // Entries that share a name overwrite each other, so only the last one read
                    // survives.
                    friends.put(config.getName(), config);
                }

                bais.close();
                inputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Entries are written in Hashtable enumeration order, which is not insertion order. Loading
     * does not depend on that order, since entries are keyed by name again.
     */
    private void save(Hashtable<String, BaseConfig> table) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(baos);
            int size = table.size();
            output.writeShort(size);
            Enumeration<BaseConfig> configs = table.elements();
            while (configs.hasMoreElements()) {
                BaseConfig config = configs.nextElement();

                output.writeUTF(config.getName());
                output.writeByte(config.getFormat());
                output.writeByte(config.getLineCount());
                int[] equs = config.getEqualizer();
                output.writeByte(equs.length);
                for (int i = 0; i < equs.length; i++) {
                    output.writeInt(equs[i]);
                }
            }

            FileStorage.writeBytes(recordName, baos.toByteArray(), 1);
            baos.close();
            output.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for a name that was never added or has been removed.
     */
    public BaseConfig getFriend(String name) {
        return friends.get(name);
    }

    /**
     * Replaces any friend with the same name, then rewrites the entire record at once.
     */
    public void addFriend(BaseConfig config) {
        friends.put(config.getName(), config);
        save(friends);
    }

    public void removeFriend(BaseConfig config) {
        friends.remove(config.getName());
        save(friends);
    }
}
