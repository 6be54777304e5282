package app.math;

public class AngleMath {
    private static final short[] sinTable = {};
    private static final short[] cosTable = {};

    private static final int sin(int degrees) {
        degrees %= 360;
        return degrees < 0 ? sin(degrees + 360) : degrees <= 90 ? cosTable[degrees] : degrees <= 180 ? cosTable[180 - degrees] : degrees <= 270 ? -cosTable[degrees - 180] : -cosTable[360 - degrees];
    }

    public static final int sinScaled(int degrees, int multiplier) {
        return sin(degrees) * multiplier >> 10;
    }

    public static final int angleBetween(int xa, int ya, int xb, int yb) {
        int delta_x = xb - xa;
        int delta_y = yb - ya;
        return delta_x >= 0 && delta_y > 0 ? delta_x < delta_y ? 90 - atanIndex(delta_x, delta_y) : delta_x > delta_y ? atanIndex(delta_y, delta_x) : delta_x == delta_y ? 45 : 90 : delta_x < 0 && delta_y >= 0 ? Math.abs(delta_x) < delta_y ? 90 + atanIndex(delta_x, delta_y) : Math.abs(delta_x) > delta_y ? 180 - atanIndex(delta_y, delta_x) : Math.abs(delta_x) == delta_y ? 135 : 180 : delta_x <= 0 && delta_y < 0 ? Math.abs(delta_x) < Math.abs(delta_y) ? 270 - atanIndex(delta_x, delta_y) : Math.abs(delta_x) > Math.abs(delta_y) ? 180 + atanIndex(delta_y, delta_x) : Math.abs(delta_x) == Math.abs(delta_y) ? 225 : 270 : delta_x > 0 && delta_y < 0 ? delta_x < Math.abs(delta_y) ? 270 + atanIndex(delta_x, delta_y) : delta_x > Math.abs(delta_y) ? 360 - atanIndex(delta_y, delta_x) : 315 : 0;
    }

    public static final int cosScaled(int degrees, int multiplier) {
        return sin(90 + degrees) * multiplier >> 10;
    }

    private static final int atanIndex(int rise, int run) {
        int ratio = (Math.abs(rise) << 10) / Math.abs(run);

        for(int i = 0; i < sinTable.length; ++i) {
            if (ratio <= sinTable[i]) {
                return i;
            }
        }

        return 0;
    }
}
