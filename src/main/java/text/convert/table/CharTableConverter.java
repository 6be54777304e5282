/*
 * Maps characters through a pair table read from the /cfg/ts.tab resource, where each
 * even-positioned character is paired with the one after it. The single instance is built on the
 * first getInstance call. convertString replaces each character through convertChar, which uses
 * only the reverse map from a pair's second character back to its first.
 */
package text.convert.table;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表类
 */
public class CharTableConverter {
    private static CharTableConverter instance;
    private Map<Character, Character> forward;
    private Map<Character, Character> reverse;
    
    private CharTableConverter() throws IOException 
    {
        List<Character> table = this.loadTable();
        
        this.forward = new HashMap<Character, Character>();
        this.reverse = new HashMap<Character, Character>();

        // Every character counts, line breaks included, and if a key repeats the later pair wins.
        // Example: content "ab" maps a to b forward and b to a in reverse.
        for (int i = 0; i < table.size(); i += 2) {
            this.forward.put(table.get(i), table.get(i + 1));
            this.reverse.put(table.get(i + 1), table.get(i));
        }
    }
    
    public static CharTableConverter getInstance() throws IOException 
    {
        if (instance == null) {     
            instance = new CharTableConverter();
        }
        
        return instance;
    }

    /**
     * 读字符
     */
    private List<Character> readCharacters(String name, String enc) throws IOException
    {
        List<Character> result = new ArrayList<Character>();
        BufferedReader r = new BufferedReader(
                new InputStreamReader(this.getClass().getResourceAsStream(name), enc));
        
        while (true) {
            // read() returns UTF-16 units, so a character outside the basic plane takes two table
            // positions.
            int c = r.read();
            
            if (c == -1) {
                break;
            }
            
            result.add((char)c);
        }
        
        r.close();
        return result;
    }

    private List<Character> loadTable() throws IOException 
    {
        List<Character> list = this.readCharacters("/cfg/ts.tab", "UTF-8");

        if (list.size() % 2 != 0) {
            throw new RuntimeException("The conversion table may be damaged or not exists");
        }
        
        return list;
    }
    
    public Character convertChar(char c) 
    {
        // Characters not found as a second entry come back unchanged.
        return this.reverse.get(c) == null ? c : this.reverse.get(c);
    }
    
    public String convertString(String s) 
    {
        char[] ret = new char[s.length()];
        for (int i = 0; i < s.length(); i++) {
            ret[i] = this.convertChar(s.charAt(i));
        }
        return new String(ret);
    }
}
