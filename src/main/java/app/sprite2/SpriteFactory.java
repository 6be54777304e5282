/*
 * Builds a SpriteAnimation using the base offset rows for its type; only type 0 has a row, so
 * other types fail at the table lookup.
 */
package app.sprite2;

import app.engine.Component;

public class SpriteFactory extends Component {
    private static byte[][] offsetXTable;
    private static byte[][] offsetYTable;

    public static SpriteAnimation create(int type) {
        return new SpriteAnimation((byte) type, offsetXTable[type], offsetYTable[type]);
    }

    static {
        offsetXTable = new byte[][]{{0, -6, -6, -6, 0}};
        offsetYTable = new byte[][]{{0, 0, 0, 0, 0}};
    }
}
