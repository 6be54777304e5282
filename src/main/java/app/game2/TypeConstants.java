/*
 * Four public byte codes, left non-final, so any code can reassign them.
 */
package app.game2;

public class TypeConstants {
    public static byte TYPE_ONE = 1;
    public static byte TYPE_TWO = 2;
    public static byte TYPE_THREE = 3;
    public static byte TYPE_THIRTY = 30;
}
