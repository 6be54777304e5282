package protocol.command;

import java.io.IOException;

/**
 * Common interface for commands that can be encoded to bytes.
 */
public interface Command {
    /**
     * Encodes the command into a byte array.
     * @return returns a byte[] which is the encoded command
     * @throws IOException if writing the command fails
     */
    byte[] encode() throws IOException;
}
