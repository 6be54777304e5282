/*
 * Shows a guild's detail window with its name, eight info cells and the current player's note. The
 * no-argument constructor sends command 0xB4 and shows a loading overlay. GuildInfoHandler reads
 * the reply into a PlayerProfile, orders members by level and sets guildLoaded, after which draw
 * fills the window, or switches to GuildScreen if no guild was read. The profile constructor shows
 * a given guild read-only, with no request, no overlay, no action bar and no announcement button.
 * Most buttons close this screen and push another guild screen.
 */
package app.guild;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.MemberInfo;
import app.game.panel.PlayerProfile;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.map.BattleScene;
import app.data2.ClassPalette;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.MenuButton;
import app.ui.frame.NinePatch;
import app.ui.widget.button.ButtonBase;
import game.guild.AllianceWarPanel;
import game.guild.GuildScreen;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

/**Displays information about a guild.*/
public class GuildScreen3 extends Component {
	/**
	 * Static, so it lasts across instances. The announcement popup opens by itself on the first
	 * successful load only, and CloseButton sets the flag back to true.
	 */
	public static boolean showAnnouncement = true;
	private boolean guildLoaded;
	private GuildDetailWindow window;
	private LoadingAnimation overlay;
	private PlayerProfile guild;
	private boolean viewOnly;

	public GuildScreen3(){
		window = new GuildDetailWindow(344);
		window.addItem(new CloseButton());
		window.addItem(new IntroductionButton());
		window.addItem(new AnnouncementButton());
		overlay = new LoadingAnimation();
		try{
			GameMain.screenFont.registerHandler(new GuildInfoHandler());
			GameMain.screenFont.sendCommand((byte)0xB4);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public GuildScreen3(PlayerProfile profile){
		guild = profile;
		// Must be set before the window is built, because the GuildDetailWindow constructor reads
		// it to leave out the action bar.
		viewOnly = true;
		window = new GuildDetailWindow(344);
		window.addItem(new CloseButton());
		window.addItem(new IntroductionButton());
		window.showGuild(profile);
	}

	/**
	 * Runs at the start of each draw, and setting the overlay to null makes the body run once. A
	 * null guild means the reply's first byte was not 0, so this screen is replaced by
	 * GuildScreen.
	 */
	private void onLoaded(){
		if(overlay != null && guildLoaded){
			overlay = null;
			if(guild == null){
				GameMain.removeScreen(this);
				GameMain.pushScreen(new GuildScreen());
			} else { //guild panel loaded successfully
				window.showGuild(guild);
				// The popup needs non-blank getGuild() text, and text made only of whitespace
				// counts as empty after trim.
				if(showAnnouncement && guild.getGuild() != null && !guild.getGuild().trim().equals("")){
					showAnnouncement = false;
					GameMain.pushScreen(new GuildInfoPanel(guild));
				}
			}
		}
	}

	private void closeScreen(){
		GameMain.removeScreen(this);
	}

	public void press(int x, int y){
		if(overlay == null && window.isInside(x, y)){
			window.press(x, y);
		}
	}

	public void draw(Graphics g){
		onLoaded();
		// Until a guild is read, only the overlay is drawn.
		if(guild != null) window.draw(g);
		if(overlay != null) overlay.draw(g);
	}

	public void release(int x, int y){
		if(overlay == null) window.release(x, y);
	}

	public void onReleased(int x, int y){
		if(overlay == null) window.onReleased(x, y);
	}

	private class GuildInfoHandler implements MessageHandler {
		/**
		 * Binary insertion sort by ascending getLevel(). A member whose level equals an existing
		 * one goes after it, so equal levels keep packet order. Example: ranking levels [3, 7],
		 * new level 5. At mid 0, 5 is not below 3, so lo = 1. At mid 1, 5 < 7, so hi = 0 and lower
		 * is set. Now lo > hi, so the member is inserted at mid 1, giving [3, 5, 7].
		 */
		private Vector sortByRank(Vector members){
			Vector ranking = new Vector();
			if(!members.isEmpty()){
				ranking.addElement(members.firstElement());
			}
			MemberInfo member;
			for(int k=1; k<members.size(); k++){
				member = (MemberInfo) members.elementAt(k);
				int lo = 0;
				int hi = ranking.size()-1;
				boolean lower;
				MemberInfo other;
				int mid = 0;
				while(lo<=hi){
					mid = (lo + hi) >> 1;
					other = (MemberInfo) ranking.elementAt(mid);
					lower = false;
					if(member.getLevel() < other.getLevel()){
						hi = mid - 1;
						lower = true;
					} else {
						lo = mid + 1;
						lower = false;
					}
					// The insert happens on the pass where lo passes hi, so the while loop ends
					// right after it. lower decides whether the slot is before or after the last
					// probed element.
					if(lo>hi){
						if(lower){
							ranking.insertElementAt(members.elementAt(k), mid);
						} else {
							ranking.insertElementAt(members.elementAt(k), mid+1);
						}
					}
				}
			}
			return ranking;
		}

		public String prepare(){
			// "180", the decimal form of 0xB4, keys this handler.
			return String.valueOf(0xb4);
		}

		public void handle(ByteArrayInputStream resource){
			GameMain.screenFont.unregisterHandler(prepare());
			try{
				ExtendedDataInput input = new ExtendedDataInput(resource);
				// Only result 0 builds a profile. Any other value leaves guild null, which
				// onLoaded turns into a switch to GuildScreen.
				switch(input.readByte()){
					case 0: {
						guild = new PlayerProfile();
						guild.setName(input.readUTF());
						guild.setCoins(input.readInt());
						guild.setRegion(input.readInt()); //现有人数
						guild.setPrestige(input.readInt()); //活动积分
						guild.setPower(input.readInt()); //最大人数
						guild.setTitle(input.readUTF()); //所在城镇
						guild.setGuild(input.readUTF()); //公会介绍
						guild.setMotto(input.readUTF()); //会长名字
						guild.setStatus(input.readByte()); //公会战斗力
						// The ally and enemy lists are each preceded by an int count, and the
						// reads must follow the packet's field order exactly.
						int count = input.readInt();
						for(int k=0; k<count; k++){
							guild.addFriend(input.readUTF()); //同盟公会
						}
						count = input.readInt();
						for(int k=0; k<count; k++){
							guild.addEnemy(input.readUTF()); //敌对公会
						}
						Vector members = new Vector();
						MemberInfo member;
						int size = input.readInt();
						for(int j=0; j<size; j++){
							member = new MemberInfo();
							member.setName(input.readUTF()); //会员名
							member.setAge(input.readInt()); //总声望
							// Offline entries end after the name, one int and the flag. Level, the
							// two byte fields, title, power and note are read only for online
							// members.
							boolean online = input.readBoolean();
							member.setOnline(online); //是否在线
							if(online){
								member.setLevel(input.readShort()); //成员等级
								member.setRank(input.readByte() & 0xFF);
								member.setScore(input.readByte() & 0xFF);
								member.setTitle(ClassPalette.getNameById(input.readByte() & 0xFF));
								member.setPower(input.readInt()); //个人战斗力
								member.setNote(input.readUTF()); //会员留言
								// For the current player's own entry, bit 0 of the power value
								// adds the apply button: 5 & 1 = 1 adds it, while 4 & 1 = 0 does
								// not. The button sends its own request as soon as it is built.
								if(member.getName().equals(BattleScene.player.getCharacterName())){
									int privilege = member.getPower();
									if((privilege & 0x1) == 0x1){
										window.addItem(new ApplyButton());
									}
								}
							}
							members.addElement(member);
						}
						// Members are added to the profile in ascending level order.
						Vector ranking = sortByRank(members);
						for(int i=0; i<ranking.size(); i++){
							member = (MemberInfo)ranking.elementAt(i);
							guild.addMember(member);
						}
						break;
					}
				}
				// Set inside the try, so a read failure leaves guildLoaded false and the overlay
				// in place.
				guildLoaded = true;
				input.close();
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	private class AnnouncementButton extends FrameButton {
		public Image loadIcon(){
			return loadImage("word_announcement.png", 7); 
		}

		public void onClaim(){
			SoundEffects.playSound((byte)4, 1);
			GameMain.pushScreen(new GuildInfoPanel(guild));
		}
	}


	private class CloseButton extends FrameButton {
		public Image loadIcon(){
			return loadImage("word_close.png", 7); 
		}

		public void onClaim(){
			SoundEffects.playSound((byte)3, 1);
			closeScreen();
			// Resetting the flag lets the announcement open by itself again the next time this
			// screen loads.
			GuildScreen3.showAnnouncement = true;
		}
	}

	
	private class IntroductionButton extends FrameButton {
		public Image loadIcon(){
			return loadImage("word_introduction.png", 7); 
		}

		public void onClaim(){
			SoundEffects.playSound((byte)4, 1);
			closeScreen();
			GameMain.pushScreen(new GuildIntroScreen(guild, viewOnly));
		}
	}


	//a cell with an optional title image, an underline and a text
	private class AnnouncementPanel extends ListItem {
		private ImageLayer icon;
		private ImageLayer line;
		private TextLabel text;

		public AnnouncementPanel(Image image){
			if(image != null){
				icon = new ImageLayer(image);
			}
			line = new ImageLayer(loadImage("line4.png", 5));
			text = new TextLabel(Fonts.fontSize20, "");
			text.setBaseColor(0xFFFFFF);
			setRect(posX, posY, 256, 28, alignment);
		}

		public void setText(String string){
			text.setText(string);
		}

		public void draw(Graphics g){
			if(icon != null){
				icon.place(getLeft(), getPosY(), 6);
				icon.draw(g);
			}
			line.place(getRight(), getBottom(), 40);
			line.draw(g);
			if(text != null){
				text.place(line.getLeft()+24, line.getTop()-2, 36);
				text.draw(g);
			}
		}
	}


	private class GuildDetailWindow extends ItemPanel {
		private GuildNameLabel title; //top
		private MemberTable memberTable; //middle
		private PostField postField; //the strip
		private ActionBar actionBar; //bottom

		/**
		 * The 232x30 strip image is drawn once here and given to the top panel along with the post
		 * field.
		 */
		public GuildDetailWindow(int width){
			super(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, width, 3);
			Image strip = GameMain.createImage(232, 30);
			Graphics g = strip.getGraphics();
			g.drawImageAligned(loadImage("strip7.png", 5), 0, 0, 20);
			title = new GuildNameLabel();
			memberTable = new MemberTable();
			postField = new PostField();
			actionBar = new ActionBar();
			addItem(title);
			setRightPanel(memberTable);
			setTopPanelWithStrip(postField, strip);
			// In read-only mode there is no bottom bar, so the member, station and function
			// buttons cannot be reached.
			if(!viewOnly) setBottomPanel(actionBar);
		}

		public void showGuild(PlayerProfile guild){
			title.setText(guild.getName());
			memberTable.fillCells(guild);
			// Looks up the current player's own member entry by character name and shows its note.
			postField.setText(guild.getMember(BattleScene.player.getCharacterName()).getNote());
		}

		private class ActionBar extends Sprite {
			/**
			 * Each button gets 128 pixels, so three buttons give 384, and button i is placed at
			 * left + 128 * i.
			 */
			private final int buttonWidth = 128;
			private Vector buttons;

			public ActionBar(){
				buttons = new Vector();
				buttons.addElement(new MemberButton());
				buttons.addElement(new StationButton());
				buttons.addElement(new FunctionButton());
				setRect(posX, posY, buttonWidth * buttons.size(), 64, alignment);
			}

			/**
			 * Only the first button under the point is selected.
			 */
			public void press(int x, int y){
				ButtonBase button;
				for(int c=0; c<buttons.size(); c++){
					button = (ButtonBase) buttons.elementAt(c);
					if(button.isInside(x, y)){
						button.setSelected(true);
						break;
					}
				}
			}

			public void draw(Graphics g){
				ButtonBase button;
				for(int i=0; i<buttons.size(); i++){
					button = (ButtonBase) buttons.elementAt(i);
					button.place(getLeft()+buttonWidth*i, getPosY(), 6);
					button.draw(g);
				}
			}

			/**
			 * A button fires only if onNormalClick() is true and the release lands inside it.
			 * Every button is deselected afterwards.
			 */
			public void release(int x, int y){
				ButtonBase button;
				for(int i=0; i<buttons.size(); i++){
					button = (ButtonBase) buttons.elementAt(i);
					if(button.onNormalClick() && button.isInside(x, y)) button.onClaim();	
					button.setSelected(false);
				}
			}


			private class MemberButton extends MenuButton {
				public Image createIcon(){
					return loadImage("function_icon_member.png", 5); 
				}

				public void onClaim(){
					SoundEffects.playSound((byte)4, 1);
					closeScreen();
					GameMain.pushScreen(new GuildPanel2(guild));
				}
			}


			private class StationButton extends MenuButton {
				public Image createIcon(){
					return loadImage("function_icon_station.png", 5);
				}

				public void onClaim(){
					SoundEffects.playSound((byte)4, 1);
					closeScreen();
					GameMain.pushScreen(new GuildListScreen());
				}
			}


			private class FunctionButton extends MenuButton {
				public Image createIcon(){
					return loadImage("function_icon_function.png", 5);
				}

				public void onClaim(){
					SoundEffects.playSound((byte)4, 1);
					// The menu opens only when the current player is listed as a member of this
					// guild.
					MemberInfo player = guild.getMember(BattleScene.player.getCharacterName());
					if(player != null){
						closeScreen();
						GameMain.pushScreen(new GuildMenuScreen(guild));
					}
				}
			}
		}


		private class MemberTable extends Sprite {
			private PlayerProfile guild;
			private final int rowHeight = 40;
			private final int columnWidth = 280;

			private AnnouncementPanel cells[]; //length 8

			/**
			 * Cells 0-3 fill the left column and cells 4-7 the right. Cells 5 and 7 have no title
			 * image and hold the second ally and the second enemy.
			 */
			public MemberTable(){
				setRect(posX, posY, columnWidth*2, 184, alignment);
				cells = new AnnouncementPanel[8];
				cells[0] = new AnnouncementPanel(loadImage("word_title_guildmember.png", 7));
				cells[1] = new AnnouncementPanel(loadImage("word_title_guildlevel.png", 7));
				cells[2] = new AnnouncementPanel(loadImage("word_title_guildleader.png", 7));
				cells[3] = new AnnouncementPanel(loadImage("word_title_guildterritory.png", 7));
				cells[4] = new AnnouncementPanel(loadImage("word_title_guildalliance.png", 7));
				cells[5] = new AnnouncementPanel(null);
				cells[6] = new AnnouncementPanel(loadImage("word_title_guildhostility.png", 7));
				cells[7] = new AnnouncementPanel(null);
			}

			/**
			 * Only the two enemy cells respond to a press.
			 */
			public void press(int x, int y){
				if(cells[6].isInside(x, y)) cells[6].setPressed(true);
				else if(cells[7].isInside(x, y)) cells[7].setPressed(true);
			}

			public void fillCells(PlayerProfile guild){
				this.guild = guild;
				cells[0].setText(guild.getRegion() + "/" + guild.getPower());
				cells[1].setText(String.valueOf(guild.getCoins()));
				cells[2].setText(guild.getMotto());
				cells[3].setText(String.valueOf(guild.getStatus()));
				// Only the first and last ally or enemy are shown. For example, allies [A, B, C]
				// put A in cell 4 and C in cell 5, and a single ally leaves cell 5 empty.
				cells[4].setText(guild.getFriends().isEmpty() ? "" : (String) guild.getFriends().firstElement());
				cells[5].setText(guild.getFriends().size()>1 ? (String) guild.getFriends().lastElement() : "");
				cells[6].setText(guild.getEnemies().isEmpty() ? "" : (String) guild.getEnemies().firstElement());
				cells[7].setText(guild.getEnemies().size()>1 ? (String) guild.getEnemies().lastElement() : "");
			}

			public void draw(Graphics g){
				for(int i=0; i<cells.length; i++){
					// i / 4 picks the column and i % 4 the row, e.g. cell 5 is placed at left +
					// 280, top + 40.
					cells[i].place(getLeft()+i/4*columnWidth, getTop()+i%4*rowHeight, 20);
					cells[i].draw(g);
				}
			}

			public void release(int x, int y){
				// Either enemy cell, when getNormalImage() is true and the release is inside it,
				// opens the complete enemy list anchored at cell 6's position. The pressed state
				// of both cells is cleared afterwards.
				if(cells[6].getNormalImage() && cells[6].isInside(x, y)){
					if(guild != null) GameMain.pushScreen(new MemberPopup(guild.getEnemies(), cells[6].getPosX(), cells[6].getPosY()));
				} else if(cells[7].getNormalImage() && cells[7].isInside(x, y)){
					if(guild != null) GameMain.pushScreen(new MemberPopup(guild.getEnemies(), cells[6].getPosX(), cells[6].getPosY()));
				}
				cells[6].setPressed(false);
				cells[7].setPressed(false);
			}

			/**
			 * A popup screen that lists names in a scroll list over a 160x240 frame. A press
			 * outside the frame closes it on the following release.
			 */
			private class MemberPopup extends Component {
				private boolean clickedOutside;
				private int posX, posY;
				private ImageLayer background;
				private ScrollPanel list;
				private TimedBar scrollbar;

				public MemberPopup(Vector enemies, int x, int y){
					this.posX = x;
					this.posY = y;
					Image frame = new NinePatch(MemberTable.this.loadImage("rect5.png", 5), 160, 240).getImage();
					background = new ImageLayer(frame);
					// The list is inset from the frame, so 160x240 gives 120x176, and the
					// scrollbar is 5/7 of that height, 880 / 7 = 125.
					list = new ScrollPanel(background.getWidth()-40, background.getHeight()-64);
					list.setVGap(8);
					scrollbar = new TimedBar(list.getHeight()*5/7);

					// One label is built per enemy name and added to the list.
					for(int i=0; i<enemies.size(); i++){
						String text = (String) enemies.elementAt(i);
						TextLabel member = new TextLabel(Fonts.fontSize20, text);
						member.setBaseColor(0xFFFFFF);
						list.addItem(member);
					}
				}

				public void press(int x, int y){
					if(list.isInside(x, y)) list.press(x, y);
					// Only records the outside press. The popup is removed on the next release,
					// not on the press itself.
					if(!background.isInside(x, y)) clickedOutside = true;
				}

				public void draw(Graphics g){
					background.place(posX, posY, 20);
					background.draw(g);
					list.place(background.getPosX(), background.getPosY(), 3);
					list.draw(g);
					if(!list.isEmpty()){
						scrollbar.place(list.getRight()+16, list.getPosY(), 3);
						scrollbar.adjust(list.getTop(), list.onNormalClick().getTop(), list.getContentHeight(), list.getHeight(), list.getScrollOffset());
						scrollbar.draw(g);
					}
				}

				public void release(int x, int y){
					list.release(x, y);
					if(clickedOutside){
						clickedOutside = false;
						GameMain.removeScreen(this);
					}
				}

				public void onReleased(int x, int y){
					list.onReleased(x, y);
					if(list.isScrolling()){
						scrollbar.start();
					}
				}
			}
		}

		/**
		 * The text label is created on the first setText, and until then only the post icon is
		 * drawn.
		 */
		private class PostField extends Sprite {
			private ImageLayer icon;
			private TextLabel text;

			public PostField(){
				icon = new ImageLayer(loadImage("word_post.png", 7));
				setRect(posX, posY, 160, 24, alignment);
			}

			public void setText(String string){
				text = new TextLabel(Fonts.fontSize20, string);
				text.setBaseColor(0xFFFFFF);
			}

			public void draw(Graphics g){
				icon.place(getLeft(), getPosY(), 6);
				icon.draw(g);
				if(text != null){
					text.place(icon.getRight()+8, icon.getPosY(), 6);
					text.draw(g);
				}
			}
		}


		private class GuildNameLabel extends Sprite {
			private TextLabel text;

			public GuildNameLabel(){
				text = new TextLabel(Fonts.fontSize24, "");
				text.setBaseColor(0xFFFFFF);
				setRect(posX, posY, 240, 32, alignment);
			}

			private void setText(String name){
				text.setText(name);
			}

			public void draw(Graphics g){
				text.place(getLeft(), getPosY(), 6);
				text.draw(g);
			}
		}
	}


	/**
	 * Added only for a member with bit 0 of the privilege value set. On construction it sends 0xB3
	 * with sub-command 5 and shows a badge when the reply reports pending requests.
	 */
	private class ApplyButton extends FrameButton {
		private ImageLayer badge;

		public ApplyButton(){
			try{
				GameMain.screenFont.registerHandler(new ApplyPacketHandler());
				GameMain.screenFont.sendCommandWithValue((byte)0xB3, (byte)5);
			} catch(IOException ex){
				ex.printStackTrace();
			}
		}

		public void draw(Graphics g){
			super.draw(g);
			if(badge != null){
				badge.place(frame.getRight()-20, frame.getTop()+20, 3);
				badge.draw(g);
			}
		}

		public Image loadIcon(){
			return loadImage("word_apply.png", 7);
		}

		public void onClaim(){
			SoundEffects.playSound((byte)4, 1);
			closeScreen();
			GameMain.pushScreen(new AllianceWarPanel());
		}

		public void initBadge(){
			badge = new ImageLayer(loadImage("roundtips.png", 5));
		}

		private class ApplyPacketHandler implements MessageHandler {
			public String prepare(){
				// Returns "179", the decimal form of 0xB3.
				return String.valueOf(0xB3);
			}

			public void handle(ByteArrayInputStream resource){
				GameMain.screenFont.unregisterHandler(prepare());
				try{
					ExtendedDataInput input = new ExtendedDataInput(resource);
					switch(input.readByte()){
						case 5: {
							switch(input.readByte()){
								case 0: {
									int requestSize = input.readInt();
									// Any positive count shows the badge, while zero or a negative
									// count leaves the icon plain.
									if(requestSize > 0) initBadge();
									break;
								}
							}
							break;
						}
					}
					input.close();
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
}
