/*
 * Loads a sectioned text resource once into a static table that maps section names to text, and
 * serves lookups by numeric id. loadAbilities must run before getAbilityText, and clearAbilities
 * drops the table so the next load rereads the file.
 */
package app.battle6;

import app.game4.GameMain;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class AssetPreloader {

    /**
     * Keys are the header text between the brackets, and values are the last body line read under
     * that header; the table is null until loaded.
     */
    private static Hashtable abilityTable;

    public AssetPreloader() {
    }

    /**
     * Converts id to its decimal string to match header keys, so header "[12]" answers id 12; an
     * unknown id gives "".
     */
    public static String getAbilityText(int id) {
        String s = (String)abilityTable.get(String.valueOf(id));
        return s == null ? "" : s;
    }

    public static void loadAbilities() {
        if(abilityTable == null) {
            abilityTable = new Hashtable();

            try {
                String section = "";
                InputStream in = GameMain.openFileStream("expedition_ability.dat");

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line;
                // Reading ends at the end of the stream or at the first empty line; later lines in
                // one section overwrite earlier ones, so only the last survives.
                while((line = bufferedReader.readLine()) != null && !line.equals("")) {
                    line = line.trim();
                    // 91 is '[' and 93 is ']', so a line "[7]" sets the section to "7" for the
                    // lines after it.
                    if(line.charAt(0) == 91) {
                        section = line.substring(1, line.indexOf(93));
                    } else {
                        abilityTable.put(section, line);
                    }
                }
            } catch (Exception e) {
                // A failure stops reading but keeps the entries already stored; the table stays
                // non-null, so later calls do not reload.
                e.printStackTrace();
            }

        }
    }

    public static void clearAbilities() {
        abilityTable = null;
    }
}
