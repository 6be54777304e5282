/*
 * Manages the list of allied guilds. Up to twelve names from the profile's friend list appear in a
 * two-column grid, each with a delete button, and an add button asks for a new name. Both add and
 * delete register a GuildActionHandler holding the name, then send a 0xb5 command made of mode
 * byte 0x0b, a sub-command byte and the name. The grid and the player's friend list change only
 * when the reply reports success, which keeps the two in step. The outer component just forwards
 * touches and drawing to GuildListView and disposes it on removal.
 */
package app.guild;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.PlayerProfile;
import app.game4.GameMain;
import app.game4.WordFilter;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ScaledButton;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class GuildMenu extends Component {

	private PlayerProfile player;
	
	private GuildListView listView;
	private final byte kind = 12;
	
	public GuildMenu(PlayerProfile player) {
		this.player = player;
		
		listView = new GuildListView(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		
		Vector friends = player.getFriends();
		
		// Names fill the slots in order; a name past the twelfth finds no empty slot and is not
		// shown.
		for(int i = 0; i < friends.size(); ++i){
			String name = (String) friends.elementAt(i);
			listView.entries.addEntry(name);
		}
	}

	private void closeScreen(){
		GameMain.removeScreen(this);
	}
	
	/**
	 * One-shot reply handler for add and delete requests; guildName is the name that was sent, and
	 * it is used to update the grid and profile once the server confirms.
	 */
	private class GuildActionHandler implements MessageHandler{
		private String guildName;
		
		public GuildActionHandler(String guildName){
			this.guildName = guildName;
		}
		
		@Override
		public String prepare() {
			// Key "181", the decimal form of 0xb5, used both to register and to unregister.
			return String.valueOf(0xb5);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			// Hiding the wait screen before parsing closes it even when the reply cannot be read.
			Fonts.hideWaitScreen();
			
			GameMain.screenFont.unregisterHandler(prepare());
			
			try{
				ExtendedDataInput dis = new ExtendedDataInput(in);
				
				byte mode = dis.readByte();
				byte result = dis.readByte();
				
				switch(mode){
				case 0x0b:
					// Result 0x00 carries a third byte: 0 removes the guild from the grid and
					// friend list, 1 adds it to both, and 2 only shows a message. Results 1 to 4
					// only show error messages.
					switch(result){
						case 0x00:
							byte deleteResult = dis.readByte();
							switch(deleteResult){
								case 0x00:
									listView.entries.removeEntry(guildName);
									player.removeFriend(guildName);
									Fonts.broadcastMessage("操作成功", 2);
									break;
								case 0x01:
									listView.entries.addEntry(guildName);
									player.addFriend(guildName);
									Fonts.broadcastMessage("添加同盟公会成功", 2);
									break;
								case 0X02:
									Fonts.broadcastMessage("添加敌对公会成功", 2);
									break;
							}
							break;
						case 0x02:
							Fonts.broadcastMessage("你的权限不足", 2);
							break;
						case 0x04:
						case 0x03:
							Fonts.broadcastMessage("添加同盟公会失败", 2);
							break;
						case 0x01:
							Fonts.broadcastMessage("你还没有公会", 2);
							break;
					}
					break;
					
				}
				
				dis.close();
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 对象移除
	 */
	@Override
	public void onRemoved() {
		// Disposes the list view when this component is removed.
		if(listView != null)
			listView.dispose();
	}
	
	@Override
	public void press(int relativeX, int relativeY) {
		// Presses outside the list view are ignored, while releases are forwarded without any
		// bounds check.
		if(listView.isInside(relativeX, relativeY))
			listView.press(relativeX, relativeY);
	}
	
	@Override
	public void draw(Graphics g) {
		listView.draw(g);
	}
	
	@Override
	public void release(int relativeX, int relativeY) {
		listView.release(relativeX, relativeY);
	}

	@Override
	public void onReleased(int relativeX, int relativeY) {
		listView.onReleased(relativeX, relativeY);
	}
	
	/**
	 * Item panel 360 wide that holds the back, add and header items, with the ally grid set as its
	 * right panel.
	 */
	private class GuildListView extends ItemPanel{

		private AllyList entries;
		
		public GuildListView(int posX, int posY, int alignment) {
			super(posX, posY, 360, alignment);
			
			entries = new AllyList();
			
			this.addItem(new BackButton());
			this.addItem(new AddButton());
			this.addItem(new AllyHeader());
			this.setRightPanel(entries);
		}

		// 同盟公会列表
		private class AllyList extends Sprite{
			
			/**
			 * Always holds 12 GuildEntry slots, with filled slots ahead of empty ones: addEntry
			 * fills the first empty slot, and removeEntry appends a fresh empty one.
			 */
			private Vector guilds;
			
			public AllyList(){
				// Uses the enclosing list view's position and alignment; at 560x280 the grid has
				// room for six 40 px rows.
				this.setRect(posX, posY, 560, 280, alignment);
				guilds = new Vector();
				
				for(int i = 0; i < 12; ++i)
					guilds.addElement(new GuildEntry());
			}
			
			// 同盟公会条目
			private class GuildEntry extends Sprite{
				/**
				 * Null marks an empty slot; setName fills it, and press, draw and release skip the
				 * delete button while it is null.
				 */
				private TextLabel nameLabel;	

				private RemoveButton removeButton;
				private ImageLayer background;

				public GuildEntry(){
					this.setRect(this.posX, this.posY, 248, 40, this.alignment);
					
					removeButton = new RemoveButton();
					background = new ImageLayer(this.loadImage("line6.png", 5));

				}
				
				// 按钮移除
				private class RemoveButton extends ScaledButton{

					@Override
					public Image finish() {
						return this.loadImage("word_little_delete.png", 7);
					}

					@Override
					public void onClaim() {
						SoundEffects.playSound((byte) 4, 1);
						
						// The confirmation gets the label's text, which is the same string
						// removeEntry later matches against.
						GameMain.pushScreen(new ConfirmRemoveDialog(nameLabel.getText()));
					}

					// 确认删除提示框
					private class ConfirmRemoveDialog extends BaseQuestScreen {

						private String guildName;
						
						public ConfirmRemoveDialog(String guildName){
							
							this.guildName = guildName;
							
							this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
						}
						
						@Override
						protected String getTitle() {
							return "是否解除与" + "\u00a4f2737f" + "[" + guildName + "]" +"\u00a4ffffff" + "的同盟关系？";
						}

						@Override
						protected void getRight() {
							// Closes the dialog, shows the wait screen, then sends mode 0x0b,
							// sub-command 0x00 and the name; the grid changes only when the
							// handler receives a success reply.
							GameMain.removeScreen(this);
							
							Fonts.showWaitScreen();
							
							try{
								
								GameMain.screenFont.registerHandler(new GuildActionHandler(guildName));
								
								ByteArrayOutputStream bout = new ByteArrayOutputStream();
								ExtendedDataOutput dout = new ExtendedDataOutput(bout);
								
								dout.writeByte(0x0b);
								dout.writeByte(0x00); // 解除同盟公会
								
								dout.writeUTF(guildName);
								
								byte[] bits = bout.toByteArray();
								
								bout.close();
								dout.close();
								
								GameMain.screenFont.sendCommandWithData((byte)0xb5, bits);
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}

						@Override
						protected void onDetach() {
							GameMain.removeScreen(this);
						}
						
					}

					
				}
				
				@Override
				public void press(int relativeX, int relativeY) {

					if(nameLabel != null && removeButton.isInside(relativeX, relativeY)){
						removeButton.setSelected(true);
					}
				}
				
				public void setName(String name){
					nameLabel = new TextLabel(Fonts.fontSize20, name);
					nameLabel.setBaseColor(0xffffff);
				}
				
				@Override
				public void draw(Graphics g) {
					// The divider image is anchored at the entry's bottom-left, the name sits 4 px
					// above it, and the delete button is at the entry's right edge.
					background.place(this.getLeft(), this.getBottom(), 36);
					
					background.draw(g);
					
					if(nameLabel != null){
						nameLabel.place(background.getPosX(), background.getTop() - 4, 33);
						nameLabel.draw(g);
								
						removeButton.place(this.getRight(), this.getPosY(), 10);
						removeButton.draw(g);
					}
					
				}

				@Override
				public void release(int relativeX, int relativeY) {
					if(nameLabel != null){
						if(removeButton.onNormalClick() && removeButton.isInside(relativeX, relativeY)){
							removeButton.onClaim();
						}

						removeButton.setSelected(false);
					}
				}
				
				/**
				 * 是否为空位
				 * @return true 尚未填满 false 填满
				 */
				public boolean isEmpty(){
					return nameLabel == null;
				}
			}

			@Override
			public void press(int relativeX, int relativeY) {
				for(int i = 0; i < guilds.size(); ++i){
					GuildEntry entry = (GuildEntry) guilds.elementAt(i);
					
					if(entry.isInside(relativeX, relativeY))
						entry.press(relativeX, relativeY);
				}
			}

			/**
			 * 添加条目
			 * @param name 名称
			 */
			public void addEntry(String name){
				// Fills only the first empty slot; when all 12 are taken, the name is dropped
				// without notice.
				for(int i = 0; i < guilds.size(); ++i){
					GuildEntry entry = (GuildEntry) guilds.elementAt(i);
					
					if(entry.isEmpty()){
						entry.setName(name);
						
						break;
					}
				}
			}
			
			@Override
			public void draw(Graphics g) {
				for(int i = 0; i < guilds.size(); ++i){
					GuildEntry entry = (GuildEntry) guilds.elementAt(i);
					
					// Even indices go to the left column and odd ones to the right, two per 40 px
					// row; index 5 is in the right column at top + (5/2)*40 = top + 80.
					if((i % 2) == 0)
						entry.place(getLeft(), getTop() + (i / 2) * 40, 20);
					else
						entry.place(getRight(), getTop() + (i / 2) * 40, 24);

					entry.draw(g);
				}
				
			}

			@Override
			public void release(int relativeX, int relativeY) {
				for(int i = 0; i < guilds.size(); ++i){
					((GuildEntry) guilds.elementAt(i)).release(relativeX, relativeY);
				}
				
			}

			/**
			 * 移除条目
			 * @param name 名称
			 */
			public void removeEntry(String name){
				for(int i = 0; i < guilds.size(); ++i){
					GuildEntry entry = (GuildEntry) guilds.elementAt(i);
					
					if(entry.isEmpty() == false){
						// Only the first entry with a matching name is removed. Later entries
						// shift up one slot, and a new empty entry is appended to keep the total
						// at 12.
						if(entry.nameLabel.getText().equals(name)){
							guilds.remove(entry);
							// 补回空位，保持条目总数不变
							guilds.addElement(new GuildEntry());
							
							return;
						}	
					}
			
				}
			}

			/**
			 * 选取
			 * @param relativeX 相对X坐标
			 * @param relativeY 相对Y坐标
			 */
			@Override
			public void onReleased(int relativeX, int relativeY) {

				
			}
			
			/**
			 * Counts filled slots; AddButton checks it against 12 before prompting.
			 */
			public int countMembers(){
				int count = 0;
				
				for(int i = 0; i < guilds.size(); ++i){
					GuildEntry entry = (GuildEntry) guilds.elementAt(i);
					
					if(entry.isEmpty() == false){
						++count;
					}
				}
				
				return count;
				
			}
		}
		
		// 同盟公会标题
		private class AllyHeader extends Sprite{
			private TextLabel title;
			
			public AllyHeader(){
				title = new TextLabel(Fonts.fontSize24, " ● 同盟公会列表");
				title.setBaseColor(0xffffff);
				
				this.setRect(this.posX, this.posY, 240, 32, this.alignment);
			}
			
			@Override
			public void draw(Graphics g){
				title.place(this.getLeft(), this.getPosY(), 6);
				
				title.draw(g);
			}
		}
		
		private class BackButton extends FrameButton{
			
			@Override
			public Image loadIcon() {
				return this.loadImage("word_return.png", 7);
			}

			@Override
			public void onClaim() {
				
				SoundEffects.playSound((byte) 3, 1);
				
				// Closes this menu before pushing GuildScreen3, so the two are not stacked.
				closeScreen();
				
				GameMain.pushScreen(new GuildScreen3());
			}
			
		}
		
		private class AddButton extends FrameButton{
			
			/**
			 * Shows the wait screen and registers the handler before sending mode 0x0b,
			 * sub-command 0x01 and the name. The name reaches the grid only if the reply carries
			 * 0x01.
			 */
			private void sendAddRequest(final String guildName){
				Fonts.showWaitScreen();
				
				try{
					GameMain.screenFont.registerHandler(new GuildActionHandler(guildName));
					
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					ExtendedDataOutput dout = new ExtendedDataOutput(bout);
					
					dout.writeByte(0x0b);
					dout.writeByte(0x01);
					dout.writeUTF(guildName);
					
					byte[] bits = bout.toByteArray();
					
					bout.close();
					dout.close();
					
					GameMain.screenFont.sendCommandWithData((byte)0xb5, bits);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
			@Override
			public Image loadIcon() {
				return this.loadImage("word_add.png", 7);
			}

			@Override
			public void onClaim() {
				
				SoundEffects.playSound((byte) 4, 1);
				
				// The limit of 12 matches the number of slots in AllyList.
				if(listView.entries.countMembers() < 12){
					// 弹出输入框
					new InputDialog("输入公会名称", 0x000000000A, new InputCallback(){

						@Override
						public void onInput(EditText text) {
							
							String name = text.getText().toString().trim();
							
							WordFilter filter = new WordFilter();
							
							// Names containing bad words are rejected outright, unlike the
							// description editor, which masks them.
							if(filter.containsBadWord(name))
								Fonts.broadcastMessage("输入内容不可包含非法词汇", 2);
							else{
								
								int result = 0;
								// Checked locally before contacting the server: a name already in
								// the friend list gives result 1, one in the enemy list gives
								// result 2, and only result 0 sends a request.
								if(player.getFriends().indexOf(name) != -1){
									result = 1; // 已是同盟公会
								}else if(player.getEnemies().indexOf(name) != -1){
									result = 2; // 敌对公会
								}
								
								if(result == 0)
									sendAddRequest(name);
								else if(result == 1)
									Fonts.broadcastMessage("该公会已是你的同盟公会！", 2);
								else if(result == 2)
									Fonts.broadcastMessage("不可与敌对公会同盟！", 2);
							}
						}
						
					});
					
				}else{
					Fonts.broadcastMessage("同盟公会已达上限", 2);
				}
				
				
			}
			
		}
	}
}
