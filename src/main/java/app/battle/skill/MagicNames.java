/*
 * Maps a channel's number to display strings. getName returns a fixed string for numbers 18 to 27,
 * picking one of two by whether the channel mode is 0, and falls back to the channel's own name
 * for any other number. getSkillName returns one of three fixed names for each number from 18 to
 * 27, chosen by index. Index 0 always gives the same string as getName returns for mode 0.
 */
package app.battle.skill;

import app.model.Channel;

public class MagicNames {

	private Channel magic;
	
	public MagicNames(Channel magic) {
		this.magic = magic;
	}
	
	public String getName() {
		String str = "";
		byte type = magic.getMode();
		// Any mode other than 0 selects the second string, so number 20 returns the same text for
		// mode 1 and mode 2.
		switch(magic.getNumber()) {
			case 18: str = type == 0 ? "\u7206\u708e" : "\u706b\u7cfb\u9b54\u6cd5";			break;
			case 19: str = type == 0 ? "\u98ce\u5203" : "\u98ce\u7cfb\u9b54\u6cd5";			break;
			case 20: str = type == 0 ? "\u51b0\u6676" : "\u6c34\u7cfb\u9b54\u6cd5";			break;
			case 21: str = type == 0 ? "\u9668\u77f3" : "\u571f\u7cfb\u9b54\u6cd5";			break;
			case 22: str = type == 0 ? "\u6bd2\u9b54\u6cd5" : "\u6bd2\u7cfb\u9b54\u6cd5";			break;
			case 23: str = type == 0 ? "\u660f\u7761" : "\u7720\u7cfb\u9b54\u6cd5";			break;
			case 24: str = type == 0 ? "\u77f3\u5316" : "\u77f3\u7cfb\u9b54\u6cd5";			break;
			case 25: str = type == 0 ? "\u6df7\u4e71" : "\u6df7\u6c8c\u9b54\u6cd5";			break;
			case 26: str = type == 0 ? "\u6062\u590d" : "\u6cbb\u7597\u9b54\u6cd5";			break;
			case 27: str = type == 0 ? "\u7948\u7977" : "\u795e\u5723\u9b54\u6cd5";			break;

			// Numbers outside 18 to 27 return the channel's stored name unchanged.
			default: str = magic.getName();					break;
		}
		return str;
	}
	
	public String getSkillName(int index) {
		String str = "";
		// Only indexes 0 to 2 are matched. Any other index, such as 3 or -1, leaves str empty for
		// numbers 18 to 27.
		switch(magic.getNumber()) {
		case 18:
			if(index == 0)
				str = "\u7206\u708e";
			else if(index == 1)
				str = "\u70c8\u7130\u672f";
			else if(index == 2)
				str = "\u5730\u72f1\u706b";
			break;
		case 19:
			if(index == 0)
				str = "\u98ce\u5203";
			else if(index == 1)
				str = "\u72c2\u98ce\u672f";
			else if(index == 2)
				str = "\u590d\u4ec7\u98ce\u66b4";
			break;
		case 20:
			if(index == 0)
				str = "\u51b0\u6676";
			else if(index == 1)
				str = "\u51b0\u51bb\u672f";
			else if(index == 2)
				str = "\u51b0\u9e9f";
			break;
		case 21:
			if(index == 0)
				str = "\u9668\u77f3";
			else if(index == 1)
				str = "\u6d41\u661f\u96e8";
			else if(index == 2)
				str = "\u865a\u7a7a\u6d41\u661f";
			break;
		case 22:
			if(index == 0)
				str = "\u6bd2\u9b54\u6cd5";
			else if(index == 1)
				str = "\u731b\u6bd2";
			else if(index == 2)
				str = "\u6bd2\u4e91\u672f";
			break;
		case 23:
			if(index == 0)
				str = "\u660f\u7761";
			else if(index == 1)
				str = "\u7761\u7720\u672f";
			else if(index == 2)
				str = "\u6c89\u7761\u4e4b\u4e91";
			break;
		case 24:
			if(index == 0)
				str = "\u77f3\u5316";
			else if(index == 1)
				str = "\u77f3\u4e4b\u8bc5\u5492";
			else if(index == 2)
				str = "\u51dd\u89c6\u4e4b\u773c";
			break;
		case 25:
			if(index == 0)
				str = "\u6df7\u4e71";
			else if(index == 1)
				str = "\u72c2\u8e81\u672f";
			else if(index == 2)
				str = "\u795e\u7ecf\u63a7\u5236";
			break;
		case 26:
			if(index == 0)
				str = "\u6062\u590d";
			else if(index == 1)
				str = "\u6062\u590d\u4e4b\u6cc9";
			else if(index == 2)
				str = "\u5927\u5730\u590d\u82cf";
			break;
		case 27:
			if(index == 0)
				str = "\u7948\u7977";
			else if(index == 1)
				str = "\u5723\u6c34\u672f";
			else if(index == 2)
				str = "\u6d01\u51c0\u4eea\u5f0f";
			break;
		// Numbers outside 18 to 27 return one fixed string, whatever the index.
		default: str = "\u5355\u4f53";		break;
		}
		return str;
	}
	
}
