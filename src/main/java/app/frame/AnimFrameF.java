/*
 * Reads five bytes (anchor Y, anchor X, hit width, hit height, spacing; no duration), keeps
 * yOffset as priority, and sets offsetX to hitWidth and offsetY to hitHeight minus yOffset.
 */
package app.frame;

import game.sprite.FrameHeader;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class AnimFrameF extends FrameHeader {
    public AnimFrameF(ExtendedDataInput input, int yOffset) throws IOException {
        this.anchorY = input.readByte();
        this.anchorX = input.readByte();
        this.hitWidth = input.readByte();
        this.hitHeight = input.readByte();
        this.spacing = input.readByte();
        this.priority = (short) yOffset;
        this.offsetX = this.hitWidth;
        this.offsetY = this.hitHeight - yOffset;
    }
}
