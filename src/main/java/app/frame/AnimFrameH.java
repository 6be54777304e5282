/*
 * Reads six header bytes in order, sets priority to yOffset times 24 and offsetY to hitHeight
 * minus that product; hitHeight 30 with yOffset 1 gives priority 24 and offsetY 6.
 */
package app.frame;

import game.sprite.FrameHeader;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class AnimFrameH extends FrameHeader {
    public AnimFrameH(ExtendedDataInput input, int yOffset) throws IOException {
        this.anchorY = input.readByte();
        this.anchorX = input.readByte();
        this.hitWidth = input.readByte();
        this.hitHeight = input.readByte();
        this.duration = input.readByte();
        this.spacing = input.readByte();
        this.priority = (short) (yOffset * 24);
        this.offsetX = this.hitWidth;
        this.offsetY = this.hitHeight - this.priority;
    }
}
