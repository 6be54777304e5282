/*
 * Base class for the command codecs. Subclasses supply a type id and turn argument text into
 * payload bytes. send writes the type id and then the payload, and hands the result to
 * GameMain.screenFont. A null payload from encode means nothing is sent.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import app.game4.GameMain;
import java.io.ByteArrayOutputStream;

public abstract class MessageCodec {

    public abstract byte typeId();

    public abstract byte[] encode(String message);

    // Splits the text on spaces into an array of num parts.
    protected String[] split(String handle, int num) {
        // Piece j goes to slot j. 'a b c' with num 2 throws ArrayIndexOutOfBoundsException, while
        // fewer pieces, as with 'a ' or an empty string, leave null slots.
        String[] handles = new String[num];
        char[] array = handle.toCharArray();
        StringBuffer buffer = new StringBuffer();
        byte index = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == ' ') {
                handles[index] = buffer.toString();
                buffer = new StringBuffer();
                index++;
            } else {
                buffer.append(array[i]);
                if (i == array.length - 1) {
                    handles[index] = buffer.toString();
                }
            }
        }
        return handles;
    }

    /**
     * Exceptions from encoding or writing are printed and dropped, so callers get no sign of
     * failure.
     */
    public void send(String handle) {
        try {
            byte[] data = encode(handle);
            if (data != null) {
                ByteArrayOutputStream binary0 = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(binary0);
                output.writeByte(typeId());
                output.writeShortByteArray(data);
                byte[] bytes = binary0.toByteArray();
                binary0.close();
                output.close();
                GameMain.screenFont.sendCommandWithData((byte) -2, bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
