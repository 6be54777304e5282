/*
 * Translates between the fifteen class names and their ids 1 to 15, and gives each id a display
 * colour both as an int and as a six-digit hex string. The two colour tables hold the same values:
 * id 1 is 2988920 in one and "2D9B78" in the other, and 2988920 is 0x2D9B78. Ids outside 1 to 15
 * fall back to an empty name and to white, 16777215 or "ffffff".
 */
package app.data2;

public class ClassPalette {
	/**
	 * The chain tries each name in turn and yields 0 for any name not listed. A null name throws
	 * NullPointerException, since equals is called on it. The result fits a byte because the
	 * largest id is 15.
	 */
	public static byte getIdByName(String name) {
		return (byte)(name.equals("旅行者") ? 1 : 
					name.equals("战士") ? 2 : 
					name.equals("圣骑士") ? 3 : 
					name.equals("游侠") ? 4 : 
					name.equals("魔法师") ? 5 : 
					name.equals("牧师") ? 6 : 
					name.equals("术士") ? 7 : 
					name.equals("财宝猎人") ? 8 : 
					name.equals("战术家") ? 9 : 
					name.equals("游荡者") ? 10 : 
					name.equals("药剂师") ? 11 : 
					name.equals("武器工匠") ? 12 : 
					name.equals("防具工匠") ? 13 : 
					name.equals("首饰匠") ? 14 : 
					name.equals("厨师") ? 15 : 0);
	} 
	
	/**
	 * Inverse of getIdByName for ids 1 to 15, so getNameById(getIdByName(n)) returns n for each
	 * listed name. Id 0, and any other unlisted id, gives "".
	 */
	public static String getNameById(int id) {
		String name = "";
		switch(id) {
		case 1://旅行者
            name = "旅行者";
            break;
        case 2://战士
        	name = "战士";
            break;
        case 3://圣骑士
        	name = "圣骑士";
            break;
        case 4://游侠
        	name = "游侠";
            break;
        case 5://魔法师
        	name = "魔法师";
            break;
        case 6://牧师
        	name = "牧师";
            break;
        case 7://术士
        	name = "术士";
            break;
        case 8://财宝猎人
        	name = "财宝猎人";
            break;
        case 9://战术家
        	name = "战术家";
            break;
        case 10://游荡者
        	name = "游荡者";
            break;
        case 11://药剂师
        	name = "药剂师";
            break;
        case 12://武器工匠
        	name = "武器工匠";
            break;
        case 13://防具工匠
        	name = "防具工匠";
            break;
        case 14://首饰匠
        	name = "首饰匠";
            break;
        case 15://厨师
        	name = "厨师";
            break;
		}
		return name;
	}
	
	public static int getColorById(int id) {
		// 16777215 is 0xffffff, matching the "ffffff" default of getColorHexById. Ids 11 to 15 all
		// share 2382335, which is 0x2459ff.
		int color = 16777215;
		switch(id) {
		case 1://旅行者
            color = 2988920;
            break;
        case 2://战士
        	color = 13081710;
            break;
        case 3://圣骑士
        	color = 16092346;
            break;
        case 4://游侠
        	color = 11261043;
            break;
        case 5://魔法师
        	color = 6933744;
            break;
        case 6://牧师
        	color = 16449520;
            break;
        case 7://术士
        	color = 9732810;
            break;
        case 8://财宝猎人
        	color = 12853051;
            break;
        case 9://战术家
        	color = 16743690;
            break;
        case 10://游荡者
        	color = 16774505;
            break;
        case 11://药剂师
        	color = 2382335;
            break;
        case 12://武器工匠
        	color = 2382335;
            break;
        case 13://防具工匠
        	color = 2382335;
            break;
        case 14://首饰匠
        	color = 2382335;
            break;
        case 15://厨师
        	color = 2382335;
            break;
		}
		return color;
	}
	//转hashhex颜色值
	public static String getColorHexById(int id) {
		// Letter case is mixed: ids 1 and 6 use upper case and the rest lower case. Equal colours
		// can therefore differ as text.
		String color = "ffffff";
		switch(id) {
		case 1://旅行者
            color = "2D9B78";
            break;
        case 2://战士
        	color = "c79c6e";
            break;
        case 3://圣骑士
        	color = "f58cba";
            break;
        case 4://游侠
        	color = "abd473";
            break;
        case 5://魔法师
        	color = "69ccf0";
            break;
        case 6://牧师
        	color = "FAFFF0";
            break;
        case 7://术士
        	color = "9482ca";
            break;
        case 8://财宝猎人
        	color = "c41f3b";
            break;
        case 9://战术家
        	color = "ff7d0a";
            break;
        case 10://游荡者
        	color = "fff569";
            break;
        case 11://药剂师
        	color = "2459ff";
            break;
        case 12://武器工匠
        	color = "2459ff";
            break;
        case 13://防具工匠
        	color = "2459ff";
            break;
        case 14://首饰匠
        	color = "2459ff";
            break;
        case 15://厨师
        	color = "2459ff";
            break;
		}
		return color;
	}
	
}
