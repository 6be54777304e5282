/*
 * Shows a skill-learning panel for one character. On construction it asks the server (command 123)
 * for the learnable skills, and a loading overlay blocks all input until the reply has been parsed
 * into list cells. The panel pairs a scrolling list of skills, where each row draws a badge, the
 * skill name and its price, with a text pane filled from jobinfo.dat for the selected row. The
 * study button opens a confirmation dialog. Confirming sends command 122, and its reply handler
 * updates the shown gold and drops the learned row, or reports why learning failed. Both requests
 * register a MessageHandler under their command number before sending, each handler unregisters
 * itself once it handles its reply, and closing the screen disposes the panel and sends command
 * 120.
 */
package game.ui.panel2;

import android.util.Log;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.model.Channel;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.frame.NinePatch;
import app.ui.frame.ProgressBar;
import game.effect.RectFlashEffect;
import game.state.GameState;
import game.state.SkillTable;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import ui.panel.MoneyLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class SkillStudyScreen extends Component{
	/**
	 * Sent as the first int in both the list request and the study request.
	 */
	private int playerId;				//角色id
	/**
	 * Non-null means the screen is still waiting for the skill list. Every input handler checks
	 * it, and once clearOverlayIfLoaded sets it to null it is never recreated.
	 */
	private LoadingAnimation overlay;	//遮罩层
	private SkillPanel skillPanel;		//技能界面
	/**
	 * Owns the list request; its loaded flag is what lifts the overlay.
	 */
	private SkillListData skillList;	//技能数据项
	
	
	
	/**
	 * skillPanel is built before skillList because the reply handler registered by SkillListData
	 * fills skillPanel through loadSkillList.
	 */
	public SkillStudyScreen(final int playerId){
		this.playerId = playerId;
		this.overlay = new LoadingAnimation();
		this.skillPanel = new SkillPanel();
		this.skillList = new SkillListData(playerId);
		GameState.sync();	//同步
	}
	
	/*加载技能列表*/
	private void loadSkillList(SkillListData data){
		// Cells are added in the order the server sent the entries; show then selects the first
		// cell and shows the gold. With zero entries no cell is selected and the list draws its
		// empty label instead.
		for(int i = 0; i < data.entries.size(); ++i){
			this.skillPanel.selectSkill((SkillEntry)data.entries.elementAt(i));
		}
		this.skillPanel.show(data.version);
	}

	//当技能加载完毕则删除遮罩
	private void clearOverlayIfLoaded(){
		// Called after drawing, so the frame in which loading finishes still shows the overlay;
		// from the next frame it is gone and input is accepted.
		if(overlay != null && 	//遮罩存在
				skillList != null && skillList.loaded){		//且技能加载完毕
			overlay = null;		//则移除遮罩，显示技能学习，否则继续显示遮罩层
		}
	}
	
	//关闭技能学习界面
	private void openPanel(){
		// Closes the whole screen; used by the close button and when the skill list reply cannot
		// be parsed.
		GameMain.removeScreen(this);
	}
	
	@Override
	public void onRemoved(){
		if(skillPanel != null) skillPanel.dispose();
		// Command 120 is sent on every removal, whichever path closed the screen; a send failure
		// is only printed.
		try{GameMain.screenFont.sendCommand((byte)120);}catch(Exception e){e.printStackTrace();}	//告知服务器客户端退出
	}
	
	@Override
	public void press(int mx, int my) {
		// Only press checks that the point lies inside the panel; release and onReleased forward
		// without this bounds check.
		if(this.overlay == null && this.skillPanel.isInside(mx, my))	//没有遮罩表示无需等待，点击继续执行
			this.skillPanel.press(mx, my);	
	}

	@Override
	public void draw(Graphics g) {
		this.skillPanel.draw(g);		//绘制技能界面
		if(this.overlay != null)this.overlay.draw(g);	//绘制遮罩层
		clearOverlayIfLoaded();		//加载完毕则移除遮罩
	}

	@Override
	public void release(int mx, int my) {
		if(this.overlay == null)this.skillPanel.release(mx, my);
	}

	@Override
	public void onReleased(int mx, int my) {
		if(this.overlay == null)this.skillPanel.onReleased(mx, my);
	}

	/**技能界面*/
	private class SkillPanel extends ItemPanel{
		private SkillListPane skillListPane;	//技能列表界面
		
		public SkillPanel(){
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 420, 3);
			// Created after super() because the list pane sizes itself from this panel's width and
			// height.
			this.skillListPane = new SkillListPane();
			
			super.addItem(new CloseButton());	//关闭按钮
			super.addItem(new StudyButton());	//学习按钮
			super.addItem(new ImageLayer(loadImage("title_skillstudy.png", 5)));	//标题
			super.setRightPanel(this.skillListPane);
		}
		
		public void show(int version){
			// Selects the first cell, which also fills the description pane, then replaces the top
			// panel with a fresh gold label from GameState.
			this.skillListPane.refreshSelection();
			super.setTopPanel(new MoneyLabel(GameState.getGold()));
		}
		
		public void selectSkill(SkillEntry entry){
			// Only appends a cell for the entry; selection happens later in show.
			this.skillListPane.addEntry(entry);
		}
		
		/**技能界面<-列表界面：关闭按钮*/
		private class CloseButton extends FrameButton{
			@Override
			public Image loadIcon(){
				return loadImage("word_close.png", 7);
			}
			@Override
			public void onClaim() {
				SoundEffects.playSound((byte)3, 1);
				SkillStudyScreen.this.openPanel();
			}
		}
		
		/**技能界面<-列表界面<-学习按钮*/
		private class StudyButton extends FrameButton{
			@Override
			public Image loadIcon(){
				return loadImage("word_study.png", 7);
			}
			
			@Override
			public void onClaim() {
				SoundEffects.playSound((byte)4, 1);
				// getScrollOffset() is true for an empty list, so the dialog opens only when there
				// are rows. It uses the entry of the cell last chosen by selectFirst or a tap.
				if(!skillListPane.list.getScrollOffset())
					GameMain.pushScreen(new StudyDialog(skillListPane.list.getSelectedCell().finish()));
			}
		}

		/**技能界面<-列表界面*/
		private class SkillListPane extends Sprite{
			public SkillListView list;
			private DescriptionPane descriptionPane;
			private Image frameImage;
			private RectFlashEffect frameRect;
			private TextLabel emptyLabel;
			
			public SkillListPane(){
				// Leaves a 64- and 128-pixel margin inside the panel. List and description each
				// take half the width minus 4; for example, a 400-wide pane gives two 196-wide
				// columns.
				super.setRect(posX, posY, SkillPanel.this.getWidth() - 64, SkillPanel.this.getHeight() - 128, alignment);
				this.list = new SkillListView((getWidth() >> 1) - 4, getHeight());
				this.descriptionPane = new DescriptionPane((getWidth() >> 1) - 4, getHeight());
				// One frame image and one RectFlashEffect are shared by every cell; a cell draws
				// the effect only while it is selected.
				this.frameImage = new ProgressBar(loadImage("rect3.png", 5), this.list.getWidth() - 10).getImage();
				this.frameRect = new RectFlashEffect(this.frameImage.getWidth() - 2, frameImage.getHeight() + 6);
				this.emptyLabel = new TextLabel(Fonts.fontSize20, "没有可学习的技能");
				this.emptyLabel.setBaseColor(12632256);
			}
			
			@Override
			public void press(int mx, int my) {
				if(this.list.isInside(mx, my)) this.list.press(mx, my);
				else if(this.descriptionPane.isInside(mx, my)) this.descriptionPane.press(mx, my);
			}
			
			/**添加项*/
			public void addEntry(SkillEntry entry){
				// Hands the new cell to the list through its draw overload that takes a cell; each
				// cell gets the shared frame image and flash effect.
				this.list.draw(new SkillCell(entry, this.frameImage, this.frameRect));
			}
			
			public void setDescription(String text){
				this.descriptionPane.setText(text);
			}
			
			@Override
			public void draw(Graphics g){
				// Both columns are re-placed every frame from the pane's own left and right edges.
				this.list.place(getLeft(), getPosY(), 6);	//放置左边的技能框
				this.list.draw(g);	//绘制
				
				this.descriptionPane.place(getRight(), getPosY(), 10);	//放置右边的描述框
				this.descriptionPane.draw(g);
				
				if(this.list.getScrollOffset()){	//列表为空时显示“没有可学习的技能”
					this.emptyLabel.place(this.list.getPosX(), this.list.getPosY(), 3);	//绘制到列表的中心
					this.emptyLabel.draw(g);
				}
			}
			
			@Override
			public void onReleased(int mx, int my){
				this.list.onReleased(mx, my);
				this.descriptionPane.onReleased(mx, my);
			}
			
			//释放时执行的动作
			@Override
			public void release(int mx, int my){
				this.list.release(mx, my);
				this.descriptionPane.release(mx, my);
			}
			
			public void refreshSelection(){
				this.list.selectFirst();
			}
			
			/**技能列表*/
			private class SkillListView extends ListSprite{
				private SkillCell selectedCell;
				/**
				 * Scroll indicator, 32 pixels shorter than the list.
				 */
				private TimedBar scrollHandle;
				
				public SkillListView(int width, int height){
					super(width, height);
					this.scrollHandle = new TimedBar(getHeight() - 32);
				}
				
				//读取技能的描述到字符串，并返回
				private String loadDescription(Channel skill){
					String text;
					try {
						ScriptReader reader = new ScriptReader(GameMain.openFileStream("jobinfo.dat"));
						// The skill name's "[name]" block in jobinfo.dat, its line breaks turned
						// into '$'; any read error leaves the description blank instead of
						// failing the selection.
						text = reader.replaceLineBreaks(reader.extractBracketed(skill.getName()), String.valueOf('$'));
					}catch(Exception e) {
						e.printStackTrace();
						text = "";
					}
					return text;
				}
				
				//根据按压坐标选择子条目，值带入父类
				@Override
				public void press(int mx, int my){
					// Marks the cell under the finger as pressed only when the list has rows and
					// isScrolling() reports true; release or a drag clears the flag again.
					super.press(mx, my);
					if(!getScrollOffset() && isScrolling()){
						SkillCell cell = (SkillCell)setCount(mx, my);
						if(cell != null) cell.setPressed(true);
					}
				}
				
				//移除对应的cell项
				public void removeSkill(SkillEntry entry){
					// isScrollable() serves as the item count. Entries are matched by identity, so
					// only the same SkillEntry object the dialog was opened with matches; the
					// first match is passed to setTopPanel and the loop stops.
					for(int i = 0; i < isScrollable(); ++i){
						SkillCell c = (SkillCell)getItem(i);
						if(c.entry == entry){
							setTopPanel(c);
							break;
						}
					}
				}
				
				//绘制技能列表
				@Override
				public void draw(Graphics g){
					super.draw(g);	//绘制技能列表框
					// The indicator is adjusted and drawn only when there are rows, since its
					// position reads getHeadItem().
					if(!getScrollOffset()){	//调整滚动条
						this.scrollHandle.place(getLeft() - 4, getPosY(), 10);
						this.scrollHandle.adjust(getTop(), getHeadItem().getTop(), getOffset(), getHeight(), getContentHeight());
						this.scrollHandle.draw(g);
					}
				}
				
				//释放时执行的动作
				@Override
				public void release(int mx, int my){
					super.release(mx, my);
					if(!getScrollOffset()){
						// setCount returns the cell at the release point or null, so a release
						// over empty space changes nothing.
						SkillCell cell = (SkillCell)setCount(mx, my);
						if(cell != null){
							if(cell.isSelectable() && cell.isInside(mx, my)){	//当前点中的cell项可选中时，则选中
								// Clearing every row first leaves exactly one cell selected, and
								// selectedCell then points to it for the study button.
								for(int i = 0; i < isScrollable(); ++i) ((SkillCell)getItem(i)).setSelected(false);
								SoundEffects.playSound((byte)4, 1);
								cell.setSelected(true);
								SkillListPane.this.setDescription(loadDescription(cell.entry.skill));
								selectedCell = cell;
							}
							// The pressed state is always reset, even when the cell under the
							// finger is not selectable, so no cell stays highlighted.
							cell.setPressed(false);
						}
					}
				}
				
				//拖着时的动作
				@Override
				public void onReleased(int mx, int my) {
					super.onReleased(mx, my);
					if(!getScrollOffset()){
						// Pressed flags on every row are cleared once the finger has moved more
						// than setHGap's 8 pixels.
						if(setHGap(my)){	//将所有条目的点压状态修改为未点压
							for(int i = 0; i < isScrollable(); ++i){
								((SkillCell)getItem(i)).setPressed(false);
							}
						}
						// Starts the indicator's timer when the list is scrolling after a drag.
						if(isScrolling()) scrollHandle.start();
					}
				}
				
				/**
				 * Null until selectFirst or a tap has chosen a cell.
				 */
				public SkillCell getSelectedCell(){
					return this.selectedCell;
				}
				
				//选择首选项
				public void selectFirst(){
					// The first item is only taken when the list is not empty, since getHeadItem()
					// then returns the head cell that this cast relies on.
					if(!getScrollOffset()){
						SkillCell cell = (SkillCell)getHeadItem();	//获取首项
						cell.setSelected(true);
						SkillListPane.this.setDescription(loadDescription(cell.entry.skill));
						this.selectedCell = cell;
					}
				}
			}
			
			/**技能描述框*/
			private class DescriptionPane extends Sprite{
				private ImageLayer frame;	// 9图
				private ScrollPanel scrollBar;	//滚动条
				private TimedBar scrollHandle;	//滚动条的Timer
				
				public DescriptionPane(int width, int height){
					super.setRect(posX, posY, width, height, alignment);
					this.frame = new ImageLayer(new NinePatch(loadImage("rect14.png", 5), getWidth(), getHeight()).getImage());
					// The scroll area is 24 pixels narrower and 16 shorter than the frame, and the
					// indicator is drawn 2 pixels to its right.
					this.scrollBar = new ScrollPanel(this.frame.getWidth() - 24, getHeight() - 16);
					this.scrollHandle = new TimedBar(this.scrollBar.getHeight() - 32);
				}
				//根据按压坐标选择子条目，值带入父类
				@Override
				public void press(int mx, int my) { 
					if(this.scrollBar.isInside(mx, my)) this.scrollBar.press(mx, my); 
				}
				
				public void setText(String text){	//向描述框设置文本
					// Old text is disposed before the new label is added, so the pane holds one
					// label at a time, sized to the pane width minus 32.
					this.scrollBar.dispose();		//清空滚动条的条目
					TextLabel label = new TextLabel(Fonts.fontSize24, text, this.getWidth() - 32, 4);
					label.setBaseColor(16777215);
					this.scrollBar.addItem(label);
				}
				
				@Override
				public void draw(Graphics g){
					this.frame.place(getPosX(), getPosY(), 3);	//放置背景框
					this.frame.draw(g);	//绘制背景框
					
					this.scrollBar.place(this.frame.getPosX(), this.frame.getPosY(), 3);	//放置列表框
					this.scrollBar.draw(g);	//绘制列表框
					// Skipped while the pane is empty, since onNormalClick() supplies the first
					// item's top.
					if(!this.scrollBar.isEmpty()){	//调整滚动条
						this.scrollHandle.place(this.scrollBar.getRight() + 2, this.scrollBar.getPosY(), 6);
						this.scrollHandle.adjust(this.scrollBar.getTop(), this.scrollBar.onNormalClick().getTop(), this.scrollBar.getContentHeight(), this.scrollBar.getHeight(), this.scrollBar.getScrollOffset());
						this.scrollHandle.draw(g);
					}
				}
				
				@Override
				public void release(int mx, int my) { scrollBar.release(mx, my); }
				//拖着时的动作
				@Override
				public void onReleased(int mx, int my){
					this.scrollBar.onReleased(mx, my);
					if(this.scrollBar.isScrolling()) this.scrollHandle.start();
				}
			}
			
			/**技能列表项*/
			private class SkillCell extends ListItem{
				/**
				 * The same object as in SkillListData.entries; removeSkill and the study reply
				 * find cells by this reference.
				 */
				private SkillEntry entry;		//整行
				private ImageLayer icon;		//图标
				private ImageLayer badge;		//右边的职业图标
				private TextLabel nameLabel;	//中间的名称
				private MoneyLabel costLabel;	//价格
				private boolean selected;		//是否选中
				private RectFlashEffect frame;	//矩形框
				
				public SkillCell(SkillEntry entry, Image frameImage, RectFlashEffect rectFlashEffect){
					this.entry = entry;
					this.frame = rectFlashEffect;
					this.icon = new ImageLayer(frameImage);	//图标
					
					//按status选择职业图标
					if(entry.skill.getStatus() == 1) this.badge = new ImageLayer(loadImage((int)entry.skill.getNumber() + ".png", 3));
					else this.badge = new ImageLayer(loadImage((int)entry.skill.getWidth() + ".png", 3));
					
					this.nameLabel = new TextLabel(Fonts.fontSize18, entry.skill.getName());	//字段
					this.nameLabel.setBaseColor(16777215);	//白色
					this.costLabel = new MoneyLabel(entry.cost);
					
					// The cell is 10 pixels wider and 3 taller than the shared frame image.
					super.setRect(posX, posY, frameImage.getWidth() + 10, frameImage.getHeight() + 3, alignment);
				}
				
				@Override
				public void draw(Graphics g) {
					this.icon.place(this.getPosX(), this.getPosY() + 2, 3);	//放置图标
					this.icon.draw(g);
					
					if(this.selected) {
						// The flash frame sits 2 pixels up and left of the icon.
						this.frame.place(this.icon.getPosX() - 2, this.icon.getPosY() - 2, 3);	//放置选择框的位置
						this.frame.draw(g);
					}
					
					// Badge and name follow the icon in 24-pixel steps; the price is placed 120
					// pixels in from the icon's right edge.
					this.badge.place(this.icon.getLeft() + 24, this.icon.getPosY() - 2, 3);	//放置职业图标
					this.badge.draw(g);

					this.nameLabel.place(this.badge.getPosX() + 24, this.icon.getPosY() - 2, 6);	//放置名称
					this.nameLabel.draw(g);
					
					//价格
					this.costLabel.place(this.icon.getRight() - 120, this.icon.getPosY() - 2, 6);
					this.costLabel.draw(g);
				}
				
				public void setSelected(boolean selected){
					this.selected = selected;
				}
				
				//获取技能
				public SkillEntry finish(){
					return this.entry;
				}

				@Override
				protected void onDetach() {
					// The cost label is disposed whenever the list detaches the cell.
					if(this.costLabel != null) this.costLabel.dispose();
				}
			}
		}
		
		/**技能学习确认界面<-游戏首页(技能学习)<-技能学习学习按钮*/
		private class StudyDialog extends BaseQuestScreen{
			private SkillEntry skill;
			public StudyDialog(SkillEntry entry){
				this.skill = entry;
				// Centred on screen; getTitle builds the text from the entry each time it is
				// asked.
				super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}
			
			@Override
			protected String getTitle(){
				return new StringBuffer().append("学习技能『").append("\u00a433A1C9").append(skill.skill.getName()).append("\u00a4FFFFFF").append("』需要花费『")
						.append("\u00a4FFD700").append(skill.cost + "金币").append("\u00a4FFFFFF").append("』").toString();
			}

			@Override
			protected void getRight() {
				// The dialog closes before the request goes out. The handler is registered before
				// sending, so the reply has a handler waiting.
				GameMain.removeScreen(this);						//关闭确认界面
				try{
					GameMain.screenFont.registerHandler(new StudyResponse(this.skill));		//注册信息处理器：学习答复
					
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					ExtendedDataOutput stream = new ExtendedDataOutput(data);
					// The payload is 9 bytes: the character id, the skill id, then a zero byte.
					stream.writeInt(playerId);	//向服务端发送角色id
					stream.writeInt(skill.skillId);
					stream.writeByte(0);
					byte[] temp = data.toByteArray();
					data.close();
					stream.close();
					GameMain.screenFont.sendCommandWithData((byte)122, temp);	//发送学习请求
				}catch(Exception e) {e.printStackTrace();}
			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);		//关闭确认界面
			}
			
			/**学习对话框msg_handler：处理服务器的答复数据*/
			private class StudyResponse implements MessageHandler{
				private SkillEntry skill;
				
				public StudyResponse(SkillEntry skill){
					this.skill = skill;
				}

				@Override
				public String prepare() {
					// Returns "122", the key the handler is registered and unregistered under.
					return String.valueOf((byte)122);
				}

				//解析服务器返回的数据包
				@Override
				public void handle(ByteArrayInputStream input) {
					try {
						ExtendedDataInput data = new ExtendedDataInput(input);
						// The status byte selects the outcome; a value outside 0 to 4 does nothing
						// beyond closing the stream.
						switch(data.readByte()){
						case 0:	//学习技能成功
							SoundEffects.playSound((byte)6, 1);
							Fonts.broadcastMessage("学习技能成功", 2);
							// The gold shown is GameState's gold minus the cost, computed here;
							// for example, 1000 held and a 300 cost shows 700.
							SkillPanel.this.setTopPanel(new MoneyLabel(GameState.getGold() - skill.cost));
							skillListPane.list.removeSkill(skill);
							break;
						case 1:	//技能不存在
							SoundEffects.playSound((byte)0, 1);
							Fonts.broadcastMessage("这项技能不存在", 2);
							break;
						case 2:	//已经习得该技能
							SoundEffects.playSound((byte)0, 1);
							Fonts.broadcastMessage("您已经习得该技能", 2);
							break;
						case 3:
							SoundEffects.playSound((byte)0, 1);
							// Codes 3 and 4 open RechargeScreen with argument 0 or 1 respectively.
							GameMain.pushScreen(new RechargeScreen(0));
							break;
						case 4:
							SoundEffects.playSound((byte)0, 1);
							GameMain.pushScreen(new RechargeScreen(1));
						}
						data.close();
					}catch(Exception e){e.printStackTrace();}
					
					// Sits outside the try, so the handler is removed even if reading the reply
					// fails.
					GameMain.screenFont.unregisterHandler(prepare());
				}
			}
		}
	}

	/**技能数据*/
	private class SkillListData{
		/**
		 * Read from the list reply and passed to show.
		 */
		public int version;						//版本号
		/**
		 * Set only after every cell is built and the first one selected; draw polls it to lift the
		 * overlay.
		 */
		public boolean loaded;					//是否加载完毕
		public Vector entries = new Vector();	//项数据条目
		
		public SkillListData(int id){
			try {
				// Registered before the request is sent, so the reply under "123" finds it. The
				// request body is just the 4-byte character id.
				GameMain.screenFont.registerHandler(new SkillListCallback());
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				ExtendedDataOutput stream = new ExtendedDataOutput(data);
				stream.writeInt(id);	//角色ID
				byte[] temp = data.toByteArray();
				data.close();
				stream.close();
				GameMain.screenFont.sendCommandWithData((byte)123, temp);
			}catch(Exception e) {e.printStackTrace();}
		}
		
		/**技能学习：技能信息*/
		private class SkillListCallback implements MessageHandler{
			//请求代码
			@Override
			public String prepare(){
				return String.valueOf((byte)123);
			}
			
			//解析服务器端数据
			@Override
			public void handle(ByteArrayInputStream stream) {
				// Unregistered first, so the handler runs at most once even when parsing fails.
				GameMain.screenFont.unregisterHandler(this.prepare());
				try {
					SkillTable table = new SkillTable();	//技能表
					ExtendedDataInput data = new ExtendedDataInput(stream);
					
					version = data.readInt();		//版本信息
					// A UTF string after the version is read and discarded.
					data.readUTF();		//跳过该字段
					// The count is a signed byte, so at most 127 entries are read and a negative
					// count reads none.
					byte length = data.readByte();	//技能个数
					Log.i("moveber", "length:" + length);
					for(int i = 0; i < length; ++i){
						SkillEntry entry = new SkillEntry();
						entry.skillId = data.readInt();	//技能id
						// Each entry is an int id, a short index looked up in a fresh SkillTable,
						// and an int cost: 10 bytes per skill.
						entry.skill = table.getSkill(data.readShort());	//技能信息
						entry.cost = data.readInt();	//此技能消耗
						entries.addElement(entry);
					}
					data.close();
					
					// The panel is filled before loaded is set, so the overlay stays in place, and
					// input stays blocked, until every cell exists and the first one is selected.
					// If parsing throws, loaded stays false and the screen is closed instead.
					loadSkillList(SkillListData.this);
					loaded = true;
				}catch(Exception e) {e.printStackTrace(); openPanel();}
			}
		}
	}
	
	/**技能条目*/
	private class SkillEntry{
		/**
		 * Sent back to the server in the study request.
		 */
		public int skillId;		//技能id
		public Channel skill;	//技能自身 Channel
		public int cost;		//花费
	}
}
