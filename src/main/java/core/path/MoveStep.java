/*
 * Plain mutable holder of three ints with no behaviour; all fields default to 0.
 */
package core.path;

/**
 * One waypoint of a cross-map walk (app.move.MoveQueue): the map id, then the target passed to
 * SceneController.startMove when the player stands on that map.
 */
public class MoveStep {
    public int x;
    public int y;
    public int direction;
}
