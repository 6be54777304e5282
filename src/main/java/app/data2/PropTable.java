/*
 * Loads prop_baseinfo.dat once, on the first getInstance call, and indexes each BaseStats both by
 * "rank-mp" and by its text. The two tables hold the same object, and both lookups return a new
 * BaseStats built from it.
 */
package app.data2;

import game.stats.BaseStats;
import app.game4.GameMain;
import io.data.ExtendedDataInput;

import java.io.InputStream;
import java.util.Hashtable;

public class PropTable {
	private static PropTable instance;
	private static Hashtable byKey;
	private static Hashtable byName;
	
	private PropTable(){
		byKey = new Hashtable();
		byName = new Hashtable();
		loadData();
	}
	
	public static PropTable getInstance(){
		if(instance == null){
			instance = new PropTable();
		}
		return instance;
	}
	
	private void loadData(){
		try {
			InputStream is = GameMain.openFileStream("prop_baseinfo.dat");
			ExtendedDataInput dis = new ExtendedDataInput(is);
			// Each record reads rank as a byte, mp as an int, the text, an int stored as the icon
			// id, and a UTF string stored as the description. A failure prints the stack trace and
			// keeps the records read so far.
			short size = dis.readShort();
			for(int i=0; i<size; i++){
				byte rank = dis.readByte();
				int mp = dis.readInt();
				String text = dis.readUTF();
				int star = dis.readInt();
				String font = dis.readUTF();
				BaseStats prop = new BaseStats();
				prop.setRank(rank);
				prop.setMp(mp);
				prop.setText(text);
				prop.setIconId(star);
				prop.setDescription(font);
				byKey.put((rank + "-" + mp), prop);
				byName.put(text, prop);
			}
			dis.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public BaseStats getByKey(int rank, int mp){
		// Rank 2 with mp 15 forms the key "2-15", the same string loadData built. Either lookup
		// gives null when nothing matches.
		BaseStats property = (BaseStats)byKey.get(rank + "-" + mp);
		if(property != null){
			return new BaseStats(property);
		}
		return null;
	}
	
	public BaseStats getByName(String name){
		BaseStats property = (BaseStats)byName.get(name);
		if(property != null){
			return new BaseStats(property);
		}
		return null;
	}
}
