/*
 * Plain static holder with no logic, so any code may assign the ids at any time.
 */
package common;

/**
 * Map ids the field scene compares the player's map id (BattleScene.player.originX) with.
 * weatherMapA and weatherMapB are the two maps where the rain weather runs
 * (BattleScene.updateWeather). The map-entry message (op 27) carries no weather data and no
 * weather map id is named anywhere else, so both start at -1, which matches no map, and are set
 * by whoever learns the rain maps' ids.
 */
public class MapIds {
    /**
     * Readers must compare against the current field values, since they can change after startup.
     */
    public static int weatherMapA = -1;
    public static int weatherMapB = -1;
}
