/*
 * Loads the lines of Artifact.dat once into a lazily created shared instance and answers lookups
 * by exact match of a "type#id" string against those lines.
 */
package app.data2;

import app.battle6.LineList;
import game.stats.BaseStats;

import java.util.Vector;

/**
 * 从 Artifact.dat 读取的法宝列表。
 */
public class ArtifactCatalog {
    private Vector<String> artifacts;
    private static ArtifactCatalog instance;

    /**
     * Each loaded line is also printed to standard output when the catalog is first built.
     */
    private ArtifactCatalog() {
        artifacts = new LineList("Artifact.dat").getLines();
        int len = artifacts.size();
        for (int i = 0; i < len; i++) {
            System.out.println(artifacts.elementAt(i));
        }
    }

    public static ArtifactCatalog getInstance() {
        if (instance == null) {
            instance = new ArtifactCatalog();
        }
        return instance;
    }


    /**
     * 是否有某个法宝
     *
     * @param type 类型
     * @param id   法宝编号。
     * @return 有无该法宝
     */
    public boolean hasArtifact(int type, String id) {
        // For type 3 and id "105" the key is "3#105"; only a whole, identical line counts as a
        // match.
        if (artifacts.indexOf(type + "#" + id) != -1) {
            return true;
        }
        return false;
    }

    public boolean hasArtifactFor(BaseStats baseStats) {
        if (artifacts == null) {
            return false;
        }
        // Same lookup, using the stats' width as the type part and their text as the id part.
        String key = baseStats.getWidth() + "#" + baseStats.getText();
        int index = artifacts.indexOf(key);
        if (index != -1) {
            return true;
        }
        return false;

    }
}
