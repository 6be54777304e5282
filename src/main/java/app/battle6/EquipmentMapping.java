/*
 * Loads a table from the action_mapping.txt script that pairs, for each of six equipment slots,
 * one id in each of three columns, and converts ids between the normal column and the other two.
 * The constructor reads six named sections through parseSlot, which splits each section into lines
 * for parseEntry. convertId then searches one slot's rows. getInstance builds the table on its
 * first call and returns the same object afterwards.
 */
package app.battle6;

import app.game4.GameMain;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class EquipmentMapping {

	private ScriptReader mappingReader;

	private final byte typeNormal = 0;// 普通
	private final byte typeRare = 1;// 稀有
	private final byte typeSpecial = 2;// 特殊

	/**
	 * One Vector per slot; each element is an int[3] row indexed by typeNormal, typeRare and
	 * typeSpecial.
	 */
	private Vector[] slots;

	private static EquipmentMapping instance;

	public EquipmentMapping() {
		InputStream fileStream = GameMain.openFileStream("action_mapping.txt");
		try {
			mappingReader = new ScriptReader(fileStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		slots = new Vector[6];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new Vector();
		}

		slots[0] = parseSlot("身体");
		slots[1] = parseSlot("衣服");
		slots[2] = parseSlot("头发");
		slots[3] = parseSlot("武器");
		slots[4] = parseSlot("翅膀");
		slots[5] = parseSlot("头饰");
	}

	public static EquipmentMapping getInstance() {
		if (instance == null) {
			instance = new EquipmentMapping();
		}
		return instance;
	}

	private Vector parseSlot(String slotName) {
		Vector v = new Vector();
		String scriptText = mappingReader.extractBracketed(slotName);

		// A section without a trailing newline leaves its last line for after the loop, while one
		// ending in a newline returns early so no empty line is parsed; "a\nb" and "a\nb\n" both
		// give rows a and b.
		while (scriptText.indexOf('\n') != -1) {
			String text = scriptText.substring(0, scriptText.indexOf('\n'));
			scriptText = scriptText.substring(scriptText.indexOf('\n') + 1);
			if (scriptText == null || scriptText.equals("")) {
				v.addElement(parseEntry(text));
				return v;
			}
			int[] item = parseEntry(text);
			v.addElement(item);
		}
		int[] list = parseEntry(scriptText);
		v.addElement(list);
		return v;
	}

	private int[] parseEntry(String text) {
		int[] item = new int[3];
		// A line such as "n:10 f:20 b:30" gives {10, 20, 30}; the first 'f' and 'b' characters end
		// the first two numbers.
		String normal = text.substring(text.indexOf("n:") + 2, text
				.indexOf('f'));
		String female = text.substring(text.indexOf("f:") + 2, text
				.indexOf('b'));
		String male = text.substring(text.indexOf("b:") + 2);

		item[typeNormal] = Integer.parseInt(normal.trim());
		item[typeRare] = Integer.parseInt(female.trim());
		item[typeSpecial] = Integer.parseInt(male.trim());
		return item;
	}

	/**
	 * The first matching row wins: from typeNormal, 20 or 30 in row {10,20,30} maps to 10; from
	 * typeRare, 10 maps to 20. With no match, or an exception such as a bad slot index, the id
	 * comes back unchanged.
	 */
	public int convertId(int slot, int fromType, int id) {
		try {
			Vector v = slots[slot];
			for (int i = 0; i < v.size(); i++) {
				int[] item = (int[]) v.elementAt(i);

				switch (fromType) {
				case typeNormal:
					if (item[typeRare] == id || item[typeSpecial] == id) {
						id = item[typeNormal];
						return id;
					}
					break;
				case typeRare:
					if (item[typeNormal] == id) {
						id = item[typeRare];
						return id;
					}				
					break;
				case typeSpecial:
					if (item[typeNormal] == id) {
						id = item[typeSpecial];
						return id;
					}
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

}
