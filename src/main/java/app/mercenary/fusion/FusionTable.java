/*
 * Reads fusion_table.dat once at construction, one recipe per line, as key=value fields each ended
 * by '&'. It resolves the unit and tool ids through MercenaryInfoTable and PropTable. Only lines
 * whose main, deputy and result units resolve, and whose tool resolves when one is named, become
 * FusionEntry objects. getEntries hands out the live list. getEntriesByKey gives the stored vector
 * for a key, or a new empty one when the key is absent.
 */
package app.mercenary.fusion;

import android.util.Log;
import app.game4.GameMain;
import app.model.ExtendedConfig;
import app.data2.MercenaryInfoTable;
import app.data2.PropTable;
import game.stats.BaseStats;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class FusionTable {
	private Vector entries;
	private Hashtable entriesByKey;

	public FusionTable() {
		entries = new Vector();
		entriesByKey = new Hashtable();
		loadTable();
	}

	/**
	 * Returns the digits between the key and the next '&': for "主佣兵编号=12&..." it gives 12. A
	 * missing key gives 0. A value with no '&' after it, or one that is not a number, also gives
	 * 0, because the exception is caught.
	 */
	private int parseValue(String line, String key) {
		int result = 0;

		try {
			int start = line.indexOf(key);

			if (start != -1) {
				// length表示合成条件的长度
				line = line.substring(start + key.length());
				// conditionLen表示 合成条件之间的"&"出现的位置
				int conditionLen = line.indexOf('&');

				result = Integer.parseInt(line.substring(0, conditionLen));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void loadTable() {
		try {
			// 读取文件放到数据流
			InputStream stream = GameMain.openFileStream("fusion_table.dat");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			while (true) {
				String line = reader.readLine();

				if (line == null) {
					stream.close();
					reader.close();
					break;
				}

				if (line.equals(""))
					continue;

				line = new String(line.trim());
				// 获取 合成条件 各个内容的保存信息
				int mainId = parseValue(line, "主佣兵编号=");

				// The star rank read here is stored on the looked-up unit through setKind.
				byte mainStar = (byte) parseValue(line, "主佣兵星阶=");
				ExtendedConfig mainUnit = MercenaryInfoTable.getInstance().getInfo(mainId);

				if (mainUnit == null)
					continue;

				mainUnit.setKind(mainStar);

				int deputyId = parseValue(line, "副佣兵编号=");
				byte deputyStar = (byte) parseValue(line, "副佣兵星阶=");
				ExtendedConfig deputyUnit = MercenaryInfoTable.getInstance().getInfo(deputyId);

				if (deputyUnit == null)
					continue;

				deputyUnit.setKind(deputyStar);

				byte toolType = (byte) parseValue(line, "道具类型=");
				int toolId = parseValue(line, "道具编号=");
				int toolCount = parseValue(line, "道具数量=");
				BaseStats tool = null;

				// A tool is looked up only when its type, id and count are all nonzero, and the
				// count is stored through setMaxExp.
				if (toolType != 0 && toolId != 0 && toolCount != 0) {
					tool = PropTable.getInstance().getByKey(toolType, toolId);

					if (tool == null)
						continue;

					tool.setMaxExp(toolCount);
				}

				int resultId = parseValue(line, "融合所得佣兵编号=");
				ExtendedConfig resultUnit = MercenaryInfoTable.getInstance().getInfo(resultId);

				if (resultUnit == null)
					continue;

				FusionEntry info = new FusionEntry();
				info.mainUnit = mainUnit;
				info.deputyUnit = deputyUnit;
				info.tool = tool;
				info.resultUnit = resultUnit;

				entries.addElement(info);

			}
		} catch (Exception e) {
			// A read failure stops loading but keeps the entries parsed so far.
			e.printStackTrace();
		}

		//test
		for (int i = 0; i < entries.size(); i++) {
			FusionEntry temp = (FusionEntry)entries.elementAt(i);
			Log.i(">>" + temp.mainUnit.hashCode() + "    quillfox", temp.mainUnit.getName() + "  " + (int) temp.mainUnit.getKind());
			Log.i(">>" + temp.deputyUnit.hashCode() + "    quillfox", temp.deputyUnit.getName() + "  " + (int) temp.deputyUnit.getKind());
		}
	}

	public Vector getEntries() {
		return entries;
	}

	public Vector getEntriesByKey(String key) {
		// 是否存在
		if (entriesByKey.containsKey(key)) {
			return (Vector) entriesByKey.get(key);
		} else
			return new Vector();
	}
}
