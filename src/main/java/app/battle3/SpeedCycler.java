/*
 * Keeps the game's speed choice as an index into two frame times and cycles it while a player
 * exists.
 */
package app.battle3;

import app.engine.GameCanvas;
import app.map.BattleScene;

public class SpeedCycler {
    private final byte defaultIndex = 1;
    public final short[] speeds = {36, 20};
    public byte speedIndex = 1;
    /**
     * Relies on speeds and speedIndex being initialised first; it starts at 20.
     */
    public short currentSpeed = speeds[speedIndex];

    public void nextSpeed() {
        if (BattleScene.player != null) {
            if (speedIndex < speeds.length - 1) {
                speedIndex++;
            } else {
                speedIndex = 0;
            }
            currentSpeed = speeds[speedIndex];
            // Only nextSpeed pushes the value to GameCanvas.frameTime.
            GameCanvas.frameTime = currentSpeed;
        }
    }

    /**
     * Restores index 1 and currentSpeed but leaves GameCanvas.frameTime unchanged.
     */
    public void reset() {
        speedIndex = defaultIndex;
        currentSpeed = speeds[speedIndex];
    }
}
