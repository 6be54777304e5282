/*
 * Actor that never draws or moves and only exposes a fixed tile position, name and group: getSlot
 * returns the column, getTimer the row, getGroup the kind, and the setters do nothing.
 */
package game.npc;

import javax.graphics.Graphics;

public class StaticNpc extends Actor {
    public StaticNpc(int col, int row, String name, int kind) {
        super();
        this.col = col;
        this.row = row;
        this.name = name;
        this.kind = (byte) kind;
    }

    @Override
    public void advance() {
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public int getTimer() {
        return this.row;
    }

    @Override
    public byte getKind() {
        // Returns 0 even though the constructor stores a kind; that value is reported through
        // getGroup instead.
        return 0;
    }

    @Override
    public void draw(Graphics g) {
    }

    @Override
    public int getSlot() {
        return this.col;
    }

    @Override
    public void setSlot(int slot) {

    }

    @Override
    public void setScreenY(int alpha) {

    }

    @Override
    public byte getFlags() {
        return 0;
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
}
