/*
 * Reads five bytes (anchor Y, anchor X, hit width, hit height, spacing), with no duration or
 * priority, and copies hit width and height straight into offsetX and offsetY.
 */
package app.frame;

import game.sprite.FrameHeader;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class AnimFrameJ extends FrameHeader {
    public AnimFrameJ(ExtendedDataInput input) throws IOException {
        this.anchorY = input.readByte();
        this.anchorX = input.readByte();
        this.hitWidth = input.readByte();
        this.hitHeight = input.readByte();
        this.spacing = input.readByte();
        this.offsetX = this.hitWidth;
        this.offsetY = this.hitHeight;
    }
}
