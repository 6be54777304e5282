/*
 * Holds boss texts and titles. init reads seven ".dat" files through LineList into one shared
 * key-to-text table, and getText looks entries up by number. getTitle, getTitleColor and
 * getQualityTag map a numeric flag to a title and a colour through ordered range checks. Four
 * single flags, the ones isSpecialTitle reports, are handled apart in each. init must run before
 * getText, because the table is only created there.
 */
package app.data2;

import app.battle6.LineList;

import java.util.Hashtable;
import java.util.Vector;

public class BossData {
	private static BossData instance;
	private static Hashtable texts;
	
	public BossData(){
	}
	
	public static BossData getInstance(){
		if(instance == null){
			instance = new BossData();
		}
		return instance;
	}
	
	/**
	 * Each non-empty line is split at its first '#', so "10001#abc" stores key "10001" with value
	 * "abc". Lines without '#' are skipped. A key seen again replaces the earlier value, so files
	 * read later in init win.
	 */
	private static void loadFile(String fileName){
		LineList list = new LineList(fileName);
		Vector linesVector = list.getLines();
		String line = null;
		for(int i=0; i<linesVector.size(); i++){
			line = (String)linesVector.elementAt(i);
			if(line == null || line.equals("")){
				continue;
			}
			
			int flag = line.indexOf("#");
			if(flag != -1){
				String key = line.substring(0, flag);
				String value = line.substring(flag + 1);
				texts.put(key, value);
			}
		}
	}
	
	public static void init(){
		// The null check turns repeat calls into no-ops, so the files are read only once.
		if(texts == null){
			texts = new Hashtable();
			loadFile("Knight.dat");
			loadFile("Lord.dat");
			loadFile("God.dat");
			loadFile("Captain.dat");
			loadFile("Apostle.dat");
			loadFile("Godking.dat");
			loadFile("Fantasy.dat");
		}
	}
	
	/**
	 * Keys are stored exactly as the text before '#'. A line therefore matches only if that text
	 * equals String.valueOf(flag), with no spaces or leading zeros.
	 */
	public String getText(int flag){
		String key = String.valueOf(flag);
		if(texts.containsKey(key)){
			return (String)texts.get(key);
		}
		return null;
	}
	
	public boolean isSpecialTitle(int flag){
		switch(flag){
		case 16550:
		case 16551:
		case 16552:
		case 16553:
			return true;
		}
		return false;
	}
	
	/**
	 * A flag that matches no branch gives an empty string. The title ranges are narrower than the
	 * colour ranges, so 12000 gets no title but a green colour.
	 */
	public String getTitle(int flag) {
		String title = "";
		if( flag>= 10000 && flag< 10050 ) {
			title = "首领";
		}else if( flag> 14300 && flag< 14307 ){
			title = "魔王";
		}else if( flag>= 14000 && flag< 14100 ){
			title = "领主";
		}else if( flag>= 14500 && flag< 14550 ){
			title = "神";
		}else if( flag>= 16100 && flag< 16200 ){
			title = "崩";
		}else if( flag>= 16200 && flag< 16300 ){
			title = "统帅";
		}else if( flag>= 16300 && flag< 16400 ){
			title = "灵";
		}else if( flag>= 16400 && flag< 16500 ){
			title = "使徒";
		}else if( flag>= 16500 && flag< 16550 ){
			title = "神王";
		}else if( flag == 14498 ){
		    title = "狱";
		}else{
			switch (flag) {
			case 16550:
				title = "聖皇";
				break;
			case 16551:
				title = "大魔導";
				break;
			case 16552:
				title = "靈魂祭司";
				break;
			case 16553:
				title = "瞬神";
				break;
			}
		}
		return title;
	}
	
	/**
	 * The title colour of getTitleColor as six hex digits, for a '\u00a4' colour tag.
	 */
	public String getQualityTag(int flag) {
		// OR-ing in 0x1000000 forces seven hex digits, so leading zeros survive before the first
		// digit is cut off. For 16550, 0xd2691e becomes "1d2691e" and then "d2691e". Only the low
		// 24 bits reach the tag.
		return Integer.toHexString(0x1000000 | (getTitleColor(flag) & 0xffffff)).substring(1);
	}

	public int getTitleColor( int flag ) {
		int color = 0xff1e90ff;
		if( flag>= 10000 && flag< 14000 ) {
			color = 0xff66ff66;
		}else if( flag> 14300 && flag< 14307 ){
			color = 0xffe3170d;
		}else if( flag>= 14000 && flag< 14500 ){
			color = 0xff1e90ff;
		}else if( flag>= 14500 && flag< 14550 ){
			color = 0xffa020f0;
		}else if( flag>= 16100 && flag< 16200 ){
			color = 0xff1e90ff;
		}else if( flag>= 16200 && flag< 16300 ){
			color = 0xff33a1c9;
		}else if( flag>= 16300 && flag< 16400 ){
			color = 0xffff6103;
		}else if( flag>= 16400 && flag< 16500 ){
			color = 0xffb0171f;
		}else if( flag>= 16500 && flag< 16550 ){
			color = 0xffa39480;
		}else{
			switch (flag) {
			case 16550:
				color = 0xd2691e;
				break;
			case 16551:
				color = 0xff8000;
				break;
			case 16552:
				color = 0xdda0dd;
				break;
			case 16553:
				color = 0xb03060;
				break;
			default:
				color = 0xffffffff;
			}
		}
		return color;
	}
}
