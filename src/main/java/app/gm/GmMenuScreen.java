/*
 * Shows a black panel with a scrolling list of help text for admin commands and two buttons along
 * its bottom edge. The command button opens a text input dialog, and the entered text goes to
 * runCommand. runCommand splits the text at its first space into a command name and an argument
 * string. It maps the name to a numeric id through CommandTable.findCommandId, then uses that id's
 * decimal string to pick a MessageCodec from commandTable, whose send gets the argument text.
 * Touches are routed to the first widget hit, and a button acts on release only if it is still
 * reporting a click and the touch ends inside it.
 */
package app.gm;

import android.widget.EditText;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.gm.command.ByteArrayPacket;
import app.gm.command.ByteCodec14;
import app.gm.command.AnnounceCodec22;
import app.gm.command.EmptyCodec27;
import app.gm.command.GmPanel;
import app.gm.command.IntCodec18;
import app.gm.command.IntGroupsPacket;
import app.gm.command.IntShortsPacket;
import app.gm.command.MessageCodec;
import app.gm.command.MultiFieldCodec24;
import app.gm.command.NameOnlyPacket;
import app.gm.command.NameValuePacket;
import app.gm.command.SixShortPacket;
import app.gm.command.StringIntPacket;
import app.gm.command.StringPairPacket;
import app.gm.command.StringTwoIntPacket;
import app.gm.command.TagOnlyPacket;
import app.gm.command.TextByteCodec1;
import app.gm.command.TextByteIntCodec12;
import app.gm.command.TextByteIntCodec30;
import app.gm.command.TextBytePairCodec16;
import app.gm.command.TextCodec15;
import app.gm.command.TextCodec25;
import app.gm.command.TextCodec31;
import app.gm.command.TextCodec32;
import app.gm.command.TextIntBytePairCodec21;
import app.gm.command.TextIntCodec10;
import app.gm.command.TextIntCodec13;
import app.gm.command.TextIntCodec19;
import app.gm.command.TextIntCodec2;
import app.gm.command.TextIntCodec23;
import app.gm.command.TextIntCodec28;
import app.gm.command.TextIntCodec29;
import app.gm.command.TextIntCodec3;
import app.gm.command.TextIntCodec9;
import app.gm.command.TextShortIntCodec11;
import app.gm.command.TextShortTextCodec26;
import app.gm.command.TitleOnlyPacket;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;

import input.dialog.InputCallback;
import input.dialog.InputDialog;

import app.battle6.TextLabel;

import com.dy.ysjol.yijie.R;

import java.util.Hashtable;

import javax.graphics.Graphics;

import ysj.main.GameActivity;

/**
 * gm面板
 * 
 */
public class GmMenuScreen extends Component
{
	/**
	 * Built first in the constructor because the buttons and the list take their positions and
	 * sizes from its edges.
	 */
	private Background background;

	private ScrollPanel menuList;

	private ButtonBase commandButton;

	private ButtonBase exitButton;

	/**
	 * Keys are decimal id strings; ids 7, 17 and 20 have no entry, so those lookups return null
	 * and nothing is sent.
	 */
	private Hashtable commandTable;

	public GmMenuScreen()
	{
		// Centered on the screen at 480x320, so the list and buttons below are laid out against
		// these fixed dimensions whatever the screen size.
		background = new Background(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 480, 320, 3);
		// Each button gets half the background width, 240 for a 480-wide panel, and a height of
		// 32, both placed at the background's bottom edge.
		commandButton = new CommandButton(background.getLeft(), background.getBottom(), background.getWidth() >> 1, 32, 36);
		exitButton = new ExitButton(background.getRight(), background.getBottom(), background.getWidth() >> 1, 32, 40);

		// The list is 48 smaller in each direction than the background, 432x272 here, and starts 8
		// below the background's top.
		menuList = new ScrollPanel(background.getPosX(), background.getTop() + 8, background.getWidth() - 48, background.getHeight() - 48, 17);

		// helpLines is an instance field initializer, so it is already filled when the constructor
		// body runs even though it is declared further down.
		for (int i = 0; i < helpLines.length; i++)
		{
			// One white label per help entry, sized to the list's width; the " " entries become
			// blank separator rows.
			TextLabel label = new TextLabel(GameCanvas.defaultFont, helpLines[i], menuList.getWidth());
			label.setBaseColor(0xffffff);
			menuList.addItem(label);
		}

		// Built once per screen instance; every runCommand call reuses the same codec objects.
		commandTable = new Hashtable();

		commandTable.put("1", new TextByteCodec1());

		commandTable.put("2", new TextIntCodec2());

		commandTable.put("3", new TextIntCodec3());

		commandTable.put("4", new NameValuePacket());

		commandTable.put("5", new IntShortsPacket());

		commandTable.put("6", new TagOnlyPacket());

		commandTable.put("8", new ByteArrayPacket());

		commandTable.put("9", new TextIntCodec9());

		commandTable.put("10", new TextIntCodec10());

		commandTable.put("11", new TextShortIntCodec11());

		commandTable.put("12", new TextByteIntCodec12());

		commandTable.put("13", new TextIntCodec13());

		commandTable.put("14", new ByteCodec14());

		commandTable.put("15", new TextCodec15());

		commandTable.put("16", new TextBytePairCodec16());

		commandTable.put("18", new IntCodec18());

		commandTable.put("19", new TextIntCodec19());

		commandTable.put("21", new TextIntBytePairCodec21());

		commandTable.put("22", new AnnounceCodec22());

		commandTable.put("23", new TextIntCodec23());

		commandTable.put("24", new MultiFieldCodec24());

		commandTable.put("25", new TextCodec25());

		commandTable.put("26", new TextShortTextCodec26());

		commandTable.put("27", new EmptyCodec27());

		commandTable.put("28", new TextIntCodec28());

		commandTable.put("29", new TextIntCodec29());

		commandTable.put("30", new TextByteIntCodec30());

		commandTable.put("31", new TextCodec31());

		commandTable.put("32", new TextCodec32());

		commandTable.put("33", new StringIntPacket());

		commandTable.put("34", new StringPairPacket());

		commandTable.put("35", new IntGroupsPacket());

		commandTable.put("36", new SixShortPacket());

		commandTable.put("37", new NameOnlyPacket());

		commandTable.put("38", new TitleOnlyPacket());

		commandTable.put("39", new StringTwoIntPacket());
	}

	public void runCommand(String command)
	{
		// Null or empty input is ignored before any parsing.
		if (command == null || command.equals(""))
			return;
		// This exact text opens a GmPanel instead of going through commandTable, so it needs no id
		// and takes no arguments.
		if (command.equals("国庆礼包"))
		{
			new GmPanel();
		}
		else
		{
			// 第一个空格前为命令名称，其后为命令参数
			String s = command.indexOf(' ') < 0 ? command : command.substring(0, command.indexOf(' '));
			// Only the first space splits: "增加金钱 玩家A 100" gives name "增加金钱" and arguments "玩家A
			// 100". Input with no space gives empty arguments, and a leading space gives an empty
			// name.
			String t = command.indexOf(' ') < 0 ? "" : command.substring(command.indexOf(' ') + 1);
			int i = CommandTable.findCommandId(s);
			// String.valueOf turns an id such as 12 into "12", matching the table's string keys.
			// If the id has no entry, c is null and the command is dropped without any message.
			MessageCodec c = (MessageCodec) commandTable.get(String.valueOf(i));
			if (c != null)
			{
				c.send(t);
			}
		}
	}


	@Override
	public void press(int x, int y)
	{
		if (menuList.isInside(x, y))
		{
			menuList.press(x, y);
		}
		else if (commandButton.isInside(x, y))
		{
			commandButton.setSelected(true);
		}
		else if (exitButton.isInside(x, y))
		{
			exitButton.setSelected(true);
		}
	}

	@Override
	public void draw(Graphics g)
	{
		background.draw(g);
		menuList.draw(g);
		commandButton.draw(g);
		exitButton.draw(g);
	}

	@Override
	public void release(int x, int y)
	{
		if (commandButton.onNormalClick() && commandButton.isInside(x, y))
		{
			commandButton.onClaim();
		}
		else if (exitButton.onNormalClick() && exitButton.isInside(x, y))
		{
			exitButton.onClaim();
		}
		// Both buttons are deselected after every release, so a press that ended outside cannot
		// fire on a later touch.
		commandButton.setSelected(false);
		exitButton.setSelected(false);
		// The list gets every release, whether or not a button handled it.
		menuList.release(x, y);
	}

	@Override
	public void onReleased(int x, int y)
	{
		menuList.onReleased(x, y);
	}

	private class ExitButton extends ButtonBase
	{
		public ExitButton(int x, int y, int width, int height, int style)
		{
			setRect(x, y, width, height, style);
		}

		@Override
		public void draw(Graphics g)
		{
			// The fill is grey while onNormalClick() is true and white otherwise, which gives
			// visible pressed feedback.
			if (onNormalClick())
			{
				g.setRgb(0xc0c0c0);
			}
			else
			{
				g.setRgb(0xffffff);
			}
			g.fillRect(getLeft(), getTop(), getWidth(), getHeight());
			g.setRgb(0xff0000);
			g.strokeRect(getLeft(), getTop(), getWidth(), getHeight());
			g.setRgb(0xff);
			// The label is drawn at the button's center x, raised by half the font height.
			g.drawText("退出", getPosX(), getPosY() - (GameCanvas.fontHeight >> 1), 17);

		}

		@Override
		public void onClaim()
		{
			// Hands null to GameMain.pushScreen; no other work is done here.
			GameMain.pushScreen(null);
		}
	}

	private class CommandButton extends ButtonBase
	{
		public CommandButton(int x, int y, int width, int height, int style)
		{
			setRect(x, y, width, height, style);
		}

		@Override
		public void draw(Graphics g)
		{
			if (onNormalClick())
			{
				g.setRgb(0xc0c0c0);
			}
			else
			{
				g.setRgb(0xffffff);
			}
			g.fillRect(getLeft(), getTop(), getWidth(), getHeight());
			g.setRgb(0xff0000);
			g.strokeRect(getLeft(), getTop(), getWidth(), getHeight());
			g.setRgb(0xff);
			// Same drawing as the exit button; only the label text differs.
			g.drawText("指令", getPosX(), getPosY() - (GameCanvas.fontHeight >> 1), 17);

		}

		@Override
		public void onClaim()
		{
			// The dialog shows the prompt, inflates the chat input layout and reads the EditText
			// with the given id. The callback runs once the user confirms the input.
			new InputDialog("输入指令内容", R.layout.chatinput, R.id.chatEditText, 35, new InputCallback()
			{
				@Override
				public void onInput(EditText editText)
				{
					// 获取输入的文本内容
					String msg = editText.getText().toString();

					// Empty input is skipped, but the dialog's view is still removed below.
					if (msg != null && !msg.equals(""))
					{
						runCommand(msg);
					}
					// Removes the root layout's last child, so the dialog's view must still be the
					// topmost child when this callback runs.
					GameActivity.removeViewAt(GameActivity.rootLayout.getChildCount() - 1);
				}
			});
		}
	}

	private class Background extends Sprite
	{
		public Background(int x, int y, int width, int height, int style)
		{
			setRect(x, y, width, height, style);
		}

		@Override
		public void draw(Graphics g)
		{
			// A plain black fill over the panel's rectangle, drawn first in draw() so the list and
			// buttons appear on top.
			g.setRgb(0);
			g.fillRect(getLeft(), getTop(), getWidth(), getHeight());
		}
	}

	/**
	 * Display text only; runCommand never reads it. Each string is one list row, and the " "
	 * entries separate commands. The numbers in the entries are for reading only and do not affect
	 * which codec a name reaches.
	 */
	public String helpLines[] = { "** 注意：[ ]内为输入的内容，正常输入命令时不需输入[ ]", " ",
			/* 1 */
			"1、提升权限", "权限等级：大于20", "说明：设置一名玩家的权限等级", "格式：提升权限 [玩家名称] [权限等级]", " ",
			/* 2 */
			"2、增加金钱", "权限等级：大于10", "说明：增加一名玩家的金币", "格式：增加金钱 [玩家名称] [金钱]", " ",
			/* 3 */
			"3、增加人物经验", "权限等级：大于10", "说明：增加一名玩家的经验", "格式：增加人物经验 [玩家名称] [经验]", " ",
			/* 4 */
			"4、增加宝石", "权限等级：大于10", "说明：增加一名玩家的经验", "格式：增加宝石 [玩家名称] [宝石]", " ",
			/* 5 */
			"5、地图移动", "权限等级：大于10", "说明：移动到指定地图的指定地点", "格式：地图移动 [地图编号,行坐标,列坐标]", " ",
			/* 6 */
			"6、召唤玩家", "权限等级：大于10", "说明：将一名玩家召唤到你身边", "格式：召唤玩家 [玩家名称]", " ",
			/* 8 */
			"8、制造物品", "权限等级：大于10", "说明：制造一件物品交予某玩家", "格式：制造物品 [玩家名称] [类型,编号,数量,参数,绑定]", " ",
			/* 9 */
			"9、增加职业经验", "权限等级：大于10", "说明：增加一名玩家当前职业的经验", "格式：增加职业经验 [玩家名称] [经验]", " ",
			/* 10 */
			"10、增加声望", "权限等级：大于10", "说明：增加一名玩家的声望", "格式：增加声望 [玩家名称] [声望]", " ",
			/* 11 */
			"11、制造符文", "权限等级：大于10", "说明：制造一个符文交予玩家", "格式：制造符文 [玩家名称] [符文编号] [数量]", " ",
			/* 12 */
			"12、增加技能经验", "权限等级：大于10", "说明：增加一名玩家当前职业的指定技能经验", "格式：增加技能经验 [玩家名称] [技能编号] [经验]",
			"07凝神一击　　08剑刃之舞　　09风之幻影", "10蓄势待发　　11鲜血壁垒　　12狂暴", "13移位　　　　14护卫　　　　15防御",
			"16破幻　　　　17破魔　　　　18爆炎", "19风刃　　　　20冰晶　　　　21陨石", "22毒魔法　　　23昏睡　　　　24石化",
			"25混乱　　　　26恢复　　　　27祈祷", "28能量吸收　　29结界　　　　30窃魔", "31攻击　　　　32多重箭　　　33力斩",
			"34爆裂斩　　　36魔力吸收　　37镜", "44复活　　　　45全军突击　　46乱箭齐射", " ",
			/* 13 */
			"13、制造特殊装备", "权限等级：大于10", "说明：制造一件特殊装备交予玩家", "格式：制造特殊装备 [玩家名称] [特殊装备编号]", " ",
			/* 14 */
			"14、清空活动列表", "权限等级：大于10", "说明：清空活动列表内容", "格式：清空活动列表 [数字]", " ",
			/* 15 */
			"15、强制下线", "权限等级：大于10", "说明：将一名玩家踢下线", "格式：强制下线 [玩家名称]", " ",
			/* 16 */
			"16、发送礼包", "权限等级：大于10", "说明：发送礼包", "格式：发送礼包 [玩家名称] [类型(1登录礼包2新手礼包3公会礼包4五一充值礼包),五一充值礼包类型(1-7档)]", " ",
			/* 17 */
			"17、佣兵属性最大化", "权限等级：大于10", "说明：佣兵属性最大化", "格式：暂无", " ",
			/* 18 */
			"18、移动到NPC", "权限等级：大于10", "说明：移动到指定NPC所在位置", "格式：移动到NPC [NPC编号]", " ",
			/* 19 */
			"19、增加荣誉", "权限等级：大于10", "说明：增加一名玩家的荣誉点", "格式：增加荣誉 [玩家名称] [荣誉]", " ",
			/* 21 */
			"21、增加佣兵", "权限等级：大于10", "说明：制造一个佣兵交予指定的玩家", "格式：增加佣兵 [编号,等级]", " ",
			/* 22 */
			"22、查询逃跑佣兵", "权限等级：大于10", "说明：查询指定玩家已经逃跑的佣兵", "格式：查询逃跑佣兵 [玩家名称]", " ",
			/* 23 */
			"23、增加角斗点数", "权限等级：大于10", "说明：增加一名玩家的角斗场点数", "格式：增加角斗点数 [玩家名称] [角斗场点数]", " ",
			/* 24 */
			"24、离线充值奖励", "权限等级：大于10", "说明：给予一位玩家离线充值奖励",
			"格式：离线充值奖励 [玩家名称] [充值类型(1 游戏币 2 点数),点数,渠道名称,渠道号,奖励类型(1 外部渠道1号奖励(声望)、2 外部渠道2号奖励(荣誉)、3 自己渠道1号奖励(声望)、4 自己渠道2号奖励(荣誉)),充值金额]",
			" ",
			/* 25 */
			"25、重置角色职业", "权限等级：大于10", "说明：重置一名角色的所有职业，包括职业点数，只保留当前职业", "格式：重置角色职业 [玩家名称]", " ",
			/* 26 */
			"26、制造魂石", "权限等级：大于10", "说明：制造魂石", "格式：制造魂石 [玩家名称] [数量,BOSS名称,BOSS编号]", " ",
			/* 27 */
			"27、BOSS传送", "权限等级：大于10", "说明：BOSS传送", "格式：BOSS传送 [任意内容]", " ",
			/* 28 */
			"28、角色转生", "权限等级：大于10", "说明：角色转生",
			"格式：角色转生 [玩家名称] [需要提升的元素编号1土2风3火4水]", " ",
			/* 29 */
			"29、解锁强魂", "权限等级：大于10", "说明：解锁强魂", "格式：解锁强魂 [玩家名称] [强魂编号]", " ",
			/* 30 */
			"30、白名单", "权限等级：大于10", "说明：游戏白名单", "格式：白名单 [玩家名称] [0从白名单中删除此玩家",
			"输入负数则为取消相应功能",
			"1、遇敌数量最大  2、100%捕获  3、快速战斗  4、步步遇敌", " ",
			/* 31 */
			"31、转生修正", "权限等级：大于10", "说明：修正转生之后的基础属性点", "格式：转生修正 [玩家名称]", " ",
			/* 32 */
			"32、查看背包信息", "权限等级：大于10", "说明：查看指定玩家的背包信息", "格式：查看背包信息 [玩家名称]", " ",
			/* 33 */
			"33、查看玩家物品详细信息", "权限等级：大于10", "说明：查看指定玩家的背包中的物品详细信息", "注意：本条无效，已在界面中实现", " ",
			/* 34 */
			"34、制造转生神器", "权限等级：大于10", "说明：制造转生神器", "格式：制造转生神器 [玩家名称] [神器名称]", " ",
			/* 36 */
			"36、修改人物属性", "权限等级：大于10", "说明：修改人物属性", "格式：修改人物属性 [玩家名称] [力量,体质,精神,睿智,敏捷,幸运]", " ",
			/* 37 */
			"37、重置充值奖励", "权限等级：大于10", "说明：重置充值奖励轮回发放的奖品", "格式：重置充值奖励 [玩家名称]", " ",
			/* 38 */
			"38、清空远征队伍", "权限等级：大于10", "说明：重置远征队伍，用于合服远征出错", "格式：清空远征队伍 [玩家名称]", " ",
			/* 39 */
			"39、更改形象", "权限等级：大于10", "说明：更改人物形象", "格式：更改形象 [玩家名称] [衣服,头发]" };

}
