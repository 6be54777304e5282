/*
 * Handles state replies (key "250"). The first byte picks a type. Type 1 always carries four ints;
 * type 2 carries them only when the status byte after it is 0. In either case the ints are stored
 * before the subclass hook onClaim runs. The handler unregisters itself before reading and sets
 * loaded afterwards on every path, including errors.
 */
package app.arena;

import app.game4.GameMain;
import java.io.ByteArrayInputStream;
import net.prinono.MessageHandler;
import io.data.ExtendedDataInput;

public abstract class StatePacket implements MessageHandler {
    private int type;
    private int valueA;
    private int valueB;
    private int valueC;
    private int valueD;
    private boolean loaded;

    public StatePacket() {
    }

    @Override
    public final String prepare() {
        return String.valueOf(250);
    }

    @Override
    public final void handle(ByteArrayInputStream input) {
        GameMain.screenFont.unregisterHandler(this.prepare());

        try {
            ExtendedDataInput data = new ExtendedDataInput(input);
            // This is a signed byte; any type other than 1 or 2 stores no values and skips
            // onClaim, but the type is still kept for getType().
            this.type = data.readByte();
            switch (this.type) {
                case 1:
                    this.valueA = data.readInt();
                    this.valueB = data.readInt();
                    this.valueC = data.readInt();
                    this.valueD = data.readInt();
                    this.onClaim();
                    break;

                case 2:
                    // Type 2 carries values only when its status byte is 0.
                    switch (data.readByte()) {
                        case 0:
                            this.valueA = data.readInt();
                            this.valueB = data.readInt();
                            this.valueC = data.readInt();
                            this.valueD = data.readInt();
                            this.onClaim();
                    }
            }

            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when parsing threw, so it signals that a reply arrived, not that the values are
        // valid.
        this.loaded = true;
    }

    protected abstract void onClaim();

    public int getType() {
        return this.type;
    }

    public int getValueA() {
        return this.valueA;
    }

    /**
     * Returns valueC, the third int of the payload.
     */
    public int getRight() {
        return this.valueC;
    }
}
