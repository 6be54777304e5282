/*
 * Wraps the inherited PacketBuilder send with the fixed message type byte 0x87.
 */
package common;

import app.battle6.PacketBuilder;

/**
 * Asks the server again for the unread mail count. The reply is message 135 (0x87), which
 * game.state.Cooldown's handler stores and the toolbar's mail button shows as a badge.
 */
public class NotificationRequest extends PacketBuilder {
    /**
     * The cast keeps the bits of 0x87, which is -121 as a signed byte; read unsigned, the same
     * bits are the reply id 135.
     */
    public static final byte TYPE = (byte) 0x87;

    public void send() {
        send(TYPE);
    }
}
