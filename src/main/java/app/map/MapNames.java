/*
 * Holds the region name list, a map file entry and a color table, and resolves numeric ids to
 * display names in two ways. placeName uses a fixed switch. lookupName reads a static table keyed
 * by decimal strings, which the first MapNames constructor fills and which lookupName fills itself
 * by constructing one when needed.
 */
package app.map;

import java.util.Hashtable;

public class MapNames {
	 private String[] regionNames;
	 String[][] mapFiles;
	 public int[][] colorTable;
	 /**
	  * Static and filled by the first constructor call only; lookupName makes that call when the
	  * table is still missing.
	  */
	 private static Hashtable nameCache;
	 
	
	public MapNames() {
		this.regionNames = new String[] { "", "妖精平原", "暮光旷野", "迷雾原野", "阳光平原", "幻之森林", "巨木谷地", "远古海岸", "吸血鬼城堡", "神谕林地", "梦境之森", "利剑峡谷",
				 "幻湖森林", "草海平原", "魔术矿山", "远古海滩", "巨龙平台", "黑暗之地", "太阳海湾", "巨石旷野", "月光林地", "金银岛", "暮光山脉",
				 "翡翠之林", "血色之境", "死亡海岸", "死亡荒漠", "沙之绿地", "蓝镜海滩", "霞光魔境", "灵魂岛", "元素高原", "湖底通道", "山脉通道北", "山脉通道南",
				 "海底通道", "蓝镜隧道", "太阳城", "海湾码头", "巨木村", "沙漠要塞", "月之海港", "圣城", "众神之殿", "灵魂祭坛", "叛逃者之监", "叛逃者迷宫", "地牢" };
		this.mapFiles = new String[][] { { "/res/map/land1.map", "\u963f\u98de\u5676" } };
		this.colorTable = new int[][] { { 222, 239, 222, 194 }, { 239, 222, 194, 222 } };
		// Only the first instance fills the shared table; later instances leave it untouched.
		if (MapNames.nameCache == null) {
			MapNames.nameCache = new Hashtable();
			// Keys "1" to "36" map one-to-one onto regionNames[1..36], so the empty entry at index
			// 0 is never stored.
			for (byte id = 1; id <= 36; ++id) {
				MapNames.nameCache.put(id + "", this.regionNames[id]);
			}
			// ids 49-57 and 59-60 map onto the town and dungeon names at the end of the list
			for (int i = 49; i <= 57; ++i) {
				// For example, key "49" gets regionNames[37] and "57" gets regionNames[45].
				MapNames.nameCache.put(i + "", this.regionNames[i - 12]);
			}
			for (int j = 59; j <= 60; ++j) {
				// Key "59" gets regionNames[46] and "60" gets regionNames[47], the last entry;
				// keys 37–48 and 58 are never stored.
				MapNames.nameCache.put(j + "", this.regionNames[j - 13]);
			}
		}
	}
	
	/**
	 * Returns "" for any id without a case, such as 0, 23, 24 or anything above 26; ids 16 through
	 * 21 share one name.
	 */
	public static String placeName(final int id) {
		String s = "";
		switch (id) {
			case 1: {
				s = "太阳城";
				break;
			}
			case 2: {
				s = "神恩大陆";
				break;
			}
			case 3: {
				s = "众神之殿";
				break;
			}
			case 4: {
				s = "沙漠要塞";
				break;
			}
			case 5: {
				s = "巨木村";
				break;
			}
			case 6: {
				s = "圣城";
				break;
			}
			case 7: {
				s = "月之海港";
				break;
			}
			case 8: {
				s = "海湾码头";
				break;
			}
			case 9: {
				s = "湖底通道";
				break;
			}
			case 10: {
				s = "山脉通道-北";
				break;
			}
			case 11: {
				s = "山脉通道-南";
				break;
			}
			case 12: {
				s = "海底通道";
				break;
			}
			case 13: {
				s = "蓝镜隧道";
				break;
			}
			case 14: {
				s = "无地图";
				break;
			}
			case 15: {
				s = "异常空间";
				break;
			}
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21: {
				s = "首领房间";
				break;
			}
			case 22: {
				s = "灵魂祭坛";
				break;
			}
			case 25: {
				s = "叛逃者之监";
				break;
			}
			case 26: {
				s = "地牢";
				break;
			}
		}
		return s;
	}
	
	
	public static String lookupName(final int i) {
		if (MapNames.nameCache == null) {
			new MapNames();
		}
		// Keys are decimal strings, so the int is converted the same way the constructor built
		// them; a missing key gives "".
		return MapNames.nameCache.containsKey(String.valueOf(i)) ? ((String) MapNames.nameCache.get(String.valueOf(i))) : "";
	}
}
