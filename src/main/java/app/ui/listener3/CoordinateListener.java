/*
 * Declares a callback that receives one pair of x and y coordinates.
 */
package app.ui.listener3;

/**
 * 回调一对坐标值。
 */
public interface CoordinateListener {
    void onCoordinates(int posX, int posY);
}
