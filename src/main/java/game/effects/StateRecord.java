/*
 * Reads one record from a data stream in fixed order: a byte kind, an int value, a boolean flag
 * and a byte level. If reading fails, the stack trace is printed and fields not yet read keep
 * their default values.
 */
package game.effects;

import io.data.ExtendedDataInput;
import java.io.IOException;

public class StateRecord {
    private short kind;
    private int value;
    private boolean flag;
    private byte level;

    public StateRecord(ExtendedDataInput source) {
        try {
            kind = (short) source.readByte();
            value = source.readInt();
            flag = source.readBoolean();
            level = source.readByte();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public short getKind() {
        return kind;
    }

    public int getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }

    public byte getLevel() {
        return level;
    }
}
