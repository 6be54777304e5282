/*
 * Reads mercenary_baseinfo.dat once, on the first getInstance call, into a table keyed by the
 * decimal text of each record's flags. getInfo hands out a new ExtendedConfig built from the
 * stored one. Each record is a short flags, a UTF name, a byte count followed by that many ints,
 * and a byte width.
 */
package app.data2;

import app.model.ExtendedConfig;
import app.game4.GameMain;
import io.data.ExtendedDataInput;

import java.io.InputStream;
import java.util.Hashtable;

public class MercenaryInfoTable {
	private static MercenaryInfoTable instance;
	private static Hashtable infos;
	
	private MercenaryInfoTable() {
		infos = new Hashtable();
		loadData();
	}
	
	public static MercenaryInfoTable getInstance() {
		if(instance == null) {
			instance = new MercenaryInfoTable();
		}
		return instance;
	}
	
	private void loadData(){
		try {
			InputStream in = GameMain.openFileStream("mercenary_baseinfo.dat");
			ExtendedDataInput dis = new ExtendedDataInput(in);
			// If reading fails midway, the exception is printed and the records already stored
			// stay available. A repeated flags value replaces the earlier record.
			short count = dis.readShort();
			for(int i=0; i<count; i++) {
				int flags = (int)dis.readShort();
				String name = dis.readUTF();
				int[] values = new int[dis.readByte()];
				for(int j=0; j<values.length; j++) {
					values[j] = dis.readInt();
				}
				byte width = dis.readByte();
				ExtendedConfig ec = new ExtendedConfig();
				ec.setFlags(flags);
				ec.setName(name);
				ec.setEqualizer(values);
				ec.setWidth(width);
				infos.put(String.valueOf(flags), ec);
			}
			dis.close();
			in.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public ExtendedConfig getInfo(int flags) {
		// Keys are decimal strings, so flags 5 looks up "5". A missing entry gives null.
		ExtendedConfig ec = (ExtendedConfig)infos.get(String.valueOf(flags));
		if(ec != null) {
			return new ExtendedConfig(ec);
		} else {
			return null;
		}
	}
}
