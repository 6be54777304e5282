/*
 * Loads a text file through GameMain.openFileStream, wrapped in ExtendedDataInput, and keeps every
 * line trimmed and in file order in a Vector that getLines hands out directly.
 */
package app.battle6;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import app.game4.GameMain;
import io.data.ExtendedDataInput;

public class LineList {

    private Vector<String> lines;

    public LineList(String pFile) {

        lines = new Vector<String>();

        try {

            InputStream is = new ExtendedDataInput(GameMain
                    .openFileStream(pFile));

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;

            while ((line = br.readLine()) != null) {

                lines.addElement(line.trim());

            }

            is.close();
            br.close();

        }
        catch (Exception e) {
            // A failure is only printed, so the list keeps the lines read before it, possibly
            // none.
            e.printStackTrace();
        }
    }

    public Vector<String> getLines() {
        return lines;
    }

}
