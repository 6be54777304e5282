/*
 * Provides the base renderable actor for one map cell. It keeps the cell (col, row), a depth
 * derived from the sprite, and the screen position that setSlot and setScreenY push in before
 * draw. Drawing paints the sprite and, when the seven-argument constructor supplied text, a
 * blinking name tag. openPortal and clearPortal bracket a one-time command sent through
 * GameMain.screenFont, and the portal tag marks that the command was sent.
 */
package game.npc;

import game.battle.NameTag;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import app.game4.GameMain;
import game.sprite.PositionedSprite;
import game.sprite.Renderable;

/**
 * Base map actor tied to a map cell; screen position is pushed in each frame through setSlot and
 * setScreenY.
 */
public class Actor implements Renderable {

    /**
     * Non-null between openPortal and clearPortal; while it is set, openPortal does not send its
     * command again.
     */
    private NameTag portal;
    public int screenX;
    public int screenY;
    // Actor对象自身items data
    public Vector items;
    protected boolean hovered;
    protected boolean selected;
    public PositionedSprite map;
    public int col;
    public int row;
    public String name;
    /**
     * Depth used for draw ordering: row plus the sprite's spacing, or 0 when the actor was built
     * without a sprite.
     */
    public int pixelY;
    private byte originX;
    private byte originY;
    protected byte kind;
    /**
     * Created only by the seven-argument constructor; when it is null, draw paints just the
     * sprite.
     */
    private NameTag label;

    public Actor() {
    }

    public Actor(final PositionedSprite map, final int x, final int y, final String name, final int kind) {
        this.map = map;
        this.col = x;
        this.row = y;
        this.name = name;
        if (map != null) {
            this.pixelY = this.row + map.spacing;
            this.originX = this.map.anchorX;
            this.originY = this.map.anchorY;
        }
        this.kind = (byte) kind;
    }

    public Actor(final PositionedSprite map, final int x, final int y, final String s, final int kind, final String s2, final int n) {
        this.map = map;
        this.col = x;
        this.row = y;
        this.name = s;
        if (map != null) {
            this.pixelY = this.row + map.spacing;
            this.originX = this.map.anchorX;
            this.originY = this.map.anchorY;
        }
        this.kind = (byte) kind;
        if (this.label == null) {
            this.label = new NameTag(s2);
            this.label.setColor(n);
        }
    }

    /**
     * Writes one int through ExtendedDataOutput.writeInt and returns the written bytes, which
     * openPortal sends as its payload.
     */
    private byte[] toBytes(final int i) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        try {
            extendedDataOutput.writeInt(i);
        }
        catch (Exception ex) {}
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public void advance() {
    }

    @Override
    public int getDepth() {
        return this.pixelY;
    }

    @Override
    public int getTimer() {
        return this.row;
    }

    @Override
    public byte getKind() {
        return this.kind;
    }

    // 调用map.draw()，绘制label
    @Override
    public void draw(final Graphics graphics) {
        // The sprite is drawn at the pushed screen position, but the tag is placed from the
        // sprite's own getCenterX and getScreenY, 53 right and 60 down, and its selection and
        // blink are reapplied every frame.
        this.map.draw(graphics, this.screenX, this.screenY);
        if (this.portal != null) {
        }
        if (this.label != null) {
            this.label.setSelected(true);
            this.label.blink(384 << 20, 6);
            this.label.place(this.map.getCenterX() + 53, this.map.getScreenY() + 60, 33);
            this.label.draw(graphics);
        }
    }

    public void openPortal(final int n) {
        if (this.portal == null) {
            try {
                // The command goes out before the tag is created; an IOException is only printed,
                // so the tag is still created and no resend happens until clearPortal.
                GameMain.screenFont.sendCommandWithData((byte) 92, this.toBytes(n));
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            this.portal = new NameTag("传送门", null);
        }
    }

    public void setHovered(final boolean hovered) {
        this.hovered = hovered;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getSlot() {
        // getSlot reports the map column, while setSlot stores a screen x, so the two values
        // differ.
        return this.col;
    }

    @Override
    public void setSlot(final int screenX) {
        this.screenX = screenX;
    }

    @Override
    public void setScreenY(final int screenY) {
        this.screenY = screenY;
    }

    @Override
    public byte getFlags() {
        return this.originY;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public short getEndCol() {
        return 0;
    }

    @Override
    public short getEndRow() {
        return 0;
    }

    @Override
    public byte getGroup() {
        return this.kind;
    }

    public void clearPortal() {
        // Disposing and nulling the tag lets the next openPortal send its command again.
        if (this.portal != null) {
            this.portal.dispose();
            this.portal = null;
        }
    }
}
