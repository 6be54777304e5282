/*
 * Two switch lookups keyed on an id: one gives a slot count that defaults to 5, and the other
 * gives a tier that defaults to 0.
 */
package app.battle6;

public class SkillSlotTable {

    public SkillSlotTable() {
    }

    /**
     * Ids 49 to 56 and 60 to 71 give 4, 57 to 59 give 8, 72 and 73 give 7, and every other id,
     * such as 48 or 74, keeps 5.
     */
    public static int getSkillSlotCount(int mapId) {
        int count = 5;
        switch (mapId) {
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                count = 4;
                break;
            case 55:
                count = 4;
                break;
            case 56:
                count = 4;
                break;
            case 57:
            case 58:
                count = 8;
                break;
            case 59:
                count = 8;
                break;
            case 60:
                count = 4;
                break;
            case 61:
                count = 4;
                break;
            case 62:
                count = 4;
                break;
            case 63:
                count = 4;
                break;
            case 64:
                count = 4;
                break;
            case 65:
                count = 4;
                break;
            case 66:
                count = 4;
                break;
            case 67:
                count = 4;
                break;
            case 68:
                count = 4;
                break;
            case 69:
                count = 4;
                break;
            case 70:
                count = 4;
                break;
            case 71:
                count = 4;
                break;
            case 72:
                count = 7;
                break;
            case 73:
                count = 7;
        }

        return count;
    }

    /**
     * Tier 2 covers the three-id groups that start at 4 and then at every sixth id up to 52 (4 to
     * 6, 10 to 12, and so on to 52 to 54), plus 56 and 73. Tier 3 covers 60 to 71, and any other
     * id gives 0, for example 55, 57 or 72.
     */
    public static byte getSkillTier(int mapId) {
        byte rank = 0;
        switch (mapId) {
            case 4:
            case 5:
            case 6:
                rank = 2;
                break;
            case 10:
            case 11:
            case 12:
                rank = 2;
                break;
            case 16:
            case 17:
            case 18:
                rank = 2;
                break;
            case 22:
            case 23:
            case 24:
                rank = 2;
                break;
            case 28:
            case 29:
            case 30:
                rank = 2;
                break;
            case 34:
            case 35:
            case 36:
                rank = 2;
                break;
            case 40:
            case 41:
            case 42:
                rank = 2;
                break;
            case 46:
            case 47:
            case 48:
                rank = 2;
                break;
            case 52:
            case 53:
            case 54:
                rank = 2;
                break;
            case 56:
                rank = 2;
                break;
            case 60:
            case 61:
            case 62:
                rank = 3;
                break;
            case 63:
            case 64:
            case 65:
                rank = 3;
                break;
            case 66:
            case 67:
            case 68:
                rank = 3;
                break;
            case 69:
            case 70:
            case 71:
                rank = 3;
                break;
            default:
                rank = 0;
                break;
            // The default label sits before case 73, but Java switch matching ignores label order,
            // so 73 still gives 2.
            case 73:
                rank = 2;
        }

        return rank;
    }
}
