/*
 * Drives a server-merge role screen: it asks the server for a list of names, shows them seven per
 * page, fetches the roles behind a chosen name, and lets the user page through those roles and
 * unlock one. Every request goes out through GameMain.screenFont with command byte -90, and every
 * reply comes back through one registered handler. That handler switches on a leading sub-command
 * byte and then fills the panels, pops a rename dialog, or closes the screen and opens
 * GameLoginTask. The shared loading and loadingView fields, together with ServerLink.busy, tie
 * requests to replies. While a request is pending, the role-info buttons ignore touches and a
 * loading overlay may be on screen.
 */
package app.login;

import android.content.DialogInterface;
import android.widget.EditText;

import app.game.GameManager;
import app.model2.ItemData;
import app.role.action.GameLoginTask;
import app.widget.ItemInfo;
import app.audio.SoundEffects;
import game.battle.Squad;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.engine.Component;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import app.game4.WordFilter;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.proto.RoleShadowSprite;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.effects2.TextEffect;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.MenuButton;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.data2.ClassPalette;
import app.data2.Constellation;
import app.ui.widget.button.ButtonBase;
import app.ui.frame.NinePatch;
import app.digits.NumberLabelF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Root component of the screen; input and drawing are forwarded to panel, and the shared request
 * state is kept here.
 */
public class RoleSelectScreen extends Component{
		
	private GameManager context;
	private RoleSelectPanel panel;
	private ServerLink serverLink;
	/**
	 * Non-null while a request is waiting for a reply; RoleListPanel checks it to block its
	 * buttons, and resetLoading clears it once a reply has been handled.
	 */
	private LoadingAnimation	loading;
	/**
	 * Overlay pushed by UnlockButton and RenameDialog; the reply handler removes it whenever it is
	 * non-null.
	 */
	private LoadingView loadingView;
		
	public RoleSelectScreen(GameManager context){
		this.context = context;
		// panel is built before serverLink, because the ServerLink constructor registers the
		// handler that writes into panel and also sends the first list request.
		panel = new RoleSelectPanel();
		serverLink = new ServerLink();
		// Starts in the pending state, so the role-info buttons stay inert until the first reply
		// has been handled.
		loading = new LoadingAnimation();
	}
	
	/**
	 * Builds the message as sub-command 4, then loginName, then password written twice;
	 * startRequest is called first so the role buttons are locked until the reply arrives.
	 */
	private void sendCredentials(String loginName,String password){
		try{
			startRequest();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(bo);
			
			extendedDataOutput.writeByte(4);
			extendedDataOutput.writeUTF(loginName);
			extendedDataOutput.writeUTF(password);
			extendedDataOutput.writeUTF(password);
			
			byte[] messageData = bo.toByteArray();
			// The bytes are copied out with toByteArray before either stream is closed, so closing
			// cannot affect messageData.
			bo.close();
			extendedDataOutput.close();
			GameMain.screenFont.sendCommandWithData((byte)-90, messageData);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 以新的角色名称发送请求
	 * @param name      新的角色名称
	 */
	private void sendCreateRole(String loginName,String password,String name){
		try{
			startRequest();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(bo);
			
			extendedDataOutput.writeByte(4);
			extendedDataOutput.writeUTF(loginName);
			extendedDataOutput.writeUTF(password);
			extendedDataOutput.writeUTF(name);
			
			byte[] messageData = bo.toByteArray();
			bo.close();
			extendedDataOutput.close();
			GameMain.screenFont.sendCommandWithData((byte)-90, messageData);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void closeScreen(){
		// Removes only this component from the screen stack; any pushed LoadingView or
		// RenameDialog is handled separately.
		GameMain.removeScreen(this);
	}
	
	//处理loading
	private void resetLoading(){
		if(loading!=null){
			if(serverLink!=null && serverLink.busy){
				loading = null;
				serverLink.busy = false;
			}
		}
	}
		
	/**
	 * busy must be cleared before loading is replaced; otherwise a stale true left by an earlier
	 * reply would let the next resetLoading unlock the buttons at once.
	 */
	private void startRequest(){
		//清除回应标志
		serverLink.busy = false;
		//重置loading
		loading = new LoadingAnimation();
	}

	@Override
	public void press(int x,int y){
		if(panel.isInside(x,y)){
			panel.press(x,y);
		}
	}

	@Override
	public void draw(Graphics g){
		// The panel is re-centred on every frame before drawing, so a change in screen size is
		// picked up without any extra handling.
		panel.place(GameCanvas.screenWidth>>1,GameCanvas.screenHeight>>1,3);
		panel.draw(g);
		// Runs after drawing, so the buttons unlock one frame after the reply handler sets busy.
		resetLoading();
	}

	@Override
	public void release(int x,int y){
		panel.release(x,y);
	}

	@Override
	public void onReleased(int x,int y){
		panel.onReleased(x,y);
	}
		
	/** 负责接收服务器信息 */
	private class ServerLink{
		/** 收到服务器回应后置为true */
		public boolean busy;
		
		/** 注册消息处理并发送列表请求 */	
		public ServerLink(){
			try{
				GameMain.screenFont.registerHandler(new ServerLinkHandler());
				GameMain.screenFont.sendCommandWithValue((byte)-90,(byte)2);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/** 不同频道的处理 */
		private class ServerLinkHandler implements MessageHandler{
			/** 
			 * 获取服务器返回数据的频道
			 */
			@Override
			public String prepare(){
				// This channel key is matched by the registered MessageHandler against incoming
				// data.
				return String.valueOf(166);
			}
			
			/** 
			 * 处理服务器各频道的数据接收
			 * @param data 接收的数据
			 */
			@Override
			public void handle(ByteArrayInputStream data){
				// The first byte chooses the branch. Branches 0, 1 and 4 are results of unlock or
				// rename steps, 2 carries a batch of names, and 3 carries role records. Other
				// values fall through and only mark busy.
				ExtendedDataInput extendedDataInput = new ExtendedDataInput(data);
				try{
					switch(extendedDataInput.readByte()){
						case 0:{
							switch(extendedDataInput.readByte()){
								case 0:{
									// This reply arrives after the unlock request. It re-sends the
									// selected list entry's name, with the selected role's title
									// as the second argument, through sendCredentials.
									String loginName = panel.roleArea.roleList.selectedEntry.getName();
									// Assumes a role is still selected. UnlockButton only sends
									// its request when selectedRole is non-null, so this holds
									// unless the role data is reset in between.
									String roleName = panel.roleArea.roleInfo.roleView.selectedRole.getTitle();
									//转服
									sendCredentials(loginName,roleName);
								}
								break;
								case 1:{
									if(loadingView!=null){
										// The overlay has to be taken off before the rename dialog
										// is pushed, or the dialog would sit beneath it.
										GameMain.removeScreen(loadingView);
									}
									//重新输入角色名称
									GameMain.pushScreen(new RenameDialog());
								}
								break;
								default:{
									if(loadingView!=null){
										GameMain.removeScreen(loadingView);
									}
									Fonts.broadcastMessage("未知异常，请重新登陆或联系客服",2);
								}
							}
						}
						break;
						// Branches 1 and 4 handle their inner byte the same way: 0 closes this
						// screen and starts GameLoginTask on the active screen, 1 reports that the
						// name already exists, and any other value reports an unknown error.
						case 1:{
							switch(extendedDataInput.readByte()){
								case 0:
									//解锁成功
									if(loadingView!=null){
										GameMain.removeScreen(loadingView);
									}
									
									// closeScreen runs before GameLoginTask opens, so
									// context.getActiveScreen() is taken after this screen has
									// been removed.
									closeScreen();
									new GameLoginTask(context).open(context.getActiveScreen());

									Fonts.broadcastMessage("解锁成功",2);
									break;
								case 1:
									//角色名称已存在
									if(loadingView!=null){
										GameMain.removeScreen(loadingView);
									}
									
									Fonts.broadcastMessage("角色名称已存在",2);
									break;
								case 2:
								default:
									if(loadingView!=null){
										GameMain.removeScreen(loadingView);
									}
								
									Fonts.broadcastMessage("未知异常，请重新登陆或联系客服",2);
							}
						}
						break;
						//列表项名称
						case 2:{
							// The count is an int followed by that many UTF strings. A count of
							// zero adds nothing, while a negative count makes the array allocation
							// throw, and the catch block absorbs that.
							int accountAmount = extendedDataInput.readInt();
							String[] accounts = new String[accountAmount];
							
							for(int i = 0; i < accounts.length; ++i){
								accounts[i] = extendedDataInput.readUTF();
							}
							
							// Names are appended rather than replacing earlier ones, so several
							// replies of this kind add up into one list.
							panel.roleArea.roleList.addRoles(accounts);
						}
						break;
						//角色信息
						case 3:{
							// Each record is a short-length byte array that is parsed with its own
							// stream. This keeps the outer stream aligned on the next record even
							// if fields inside one record are skipped.
							int roleAmount = extendedDataInput.readInt();
							
							Squad[] roles = new Squad[roleAmount];
							ItemInfo[] roleInfos = new ItemInfo[roles.length];
							Object[][] roleMiscInfos=new Object[roles.length][2];
							for(int i = 0; i < roles.length; ++i){
								byte[] keysEncrypted = extendedDataInput.readShortByteArray();
								ByteArrayInputStream bi = new ByteArrayInputStream(keysEncrypted);
								ExtendedDataInput extendedDataInputAttributes = new ExtendedDataInput(bi);
								
								String name = extendedDataInputAttributes.readUTF();
								// One byte here is read and thrown away only to move past it.
								extendedDataInputAttributes.readByte();
								byte level = extendedDataInputAttributes.readByte();
								byte rank = extendedDataInputAttributes.readByte();
								byte vip = extendedDataInputAttributes.readByte();
								int nextExpMin = extendedDataInputAttributes.readInt();
								int nextExpMax = extendedDataInputAttributes.readInt();
								int knighthood = extendedDataInputAttributes.readInt();
								int prestige = extendedDataInputAttributes.readInt();
								String knighthood2 = extendedDataInputAttributes.readUTF();
								int constellation = extendedDataInputAttributes.readInt();
								int xe = extendedDataInputAttributes.readInt();
								
								// A nested length-prefixed block holds energy, then a
								// count-prefixed run of skipped bytes, two more skipped bytes, and
								// a count-prefixed int array. For example, a count of 2 skips two
								// bytes before the fixed pair is skipped.
								byte[] coreAttributes = extendedDataInputAttributes.readShortByteArray(); 
								ByteArrayInputStream bi2 = new ByteArrayInputStream(coreAttributes);
								ExtendedDataInput extendedDataInputAttributes2 = new ExtendedDataInput(bi2);
								
								byte energy = extendedDataInputAttributes2.readByte();
								byte roleAttributes = extendedDataInputAttributes2.readByte();
								
								for(int k = 0; k < roleAttributes; ++k){
									extendedDataInputAttributes2.readByte();
								}
								extendedDataInputAttributes2.readByte();
								extendedDataInputAttributes2.readByte();
								// Array length comes from a signed byte, so at most 127 ints are
								// read; a negative count makes the allocation throw.
								int[] rawAttributes = new int[extendedDataInputAttributes2.readByte()];
								
								for(int k = 0; k < rawAttributes.length; ++k){
									rawAttributes[k] = extendedDataInputAttributes2.readInt();
								}
								
								// These two fields come from the outer record stream after the
								// nested block, not from the nested stream.
								boolean kissed = extendedDataInputAttributes.readBoolean();
								String note = extendedDataInputAttributes.readUTF();
								
								// rawAttributes feeds the Squad, and getStats later supplies the
								// bounds that RoleAvatar uses as its sprite arguments.
								roles[i] = new Squad(rawAttributes,(byte)5);
								roles[i].name = name;
								roles[i].rank = rank;
								roles[i].vip = vip;
								roles[i].energy = energy;
								roles[i].level = level;
								roles[i].depth = xe;
								roles[i].health = prestige;
								
								// ItemInfo serves only as a holder here: its x, y, text, width,
								// height and padding fields carry knighthood, prestige, the second
								// string, constellation and the two experience values into the
								// next loop.
								roleInfos[i] = new ItemInfo();
								roleInfos[i].x = knighthood;
								roleInfos[i].y = prestige;
								roleInfos[i].text = knighthood2;
								roleInfos[i].width = constellation;
								roleInfos[i].height = nextExpMin;
								roleInfos[i].padding = nextExpMax;
								
								// Parallel array holding the boolean and note for each role, and
								// read back by casting in the mapping loop.
								roleMiscInfos[i][0]=new Boolean(kissed);
								roleMiscInfos[i][1]=note;
								
								bi.close();
								extendedDataInputAttributes.close();
							}
							
							// All ItemData objects are created first, and the next loop fills them
							// by index.
							ItemData[] roleItems = new ItemData[roles.length];
							
							for(int i = 0; i < roleItems.length; ++i){
								roleItems[i] = new ItemData();
							}
							//角色数据
							for(int i = 0, l = roles.length; i < l; ++i){
								roleItems[i].setBounds(roles[i].getStats());
								roleItems[i].setTitle(roles[i].name);
								
								roleItems[i].setType(roles[i].rank);
								
								// Count becomes the difference of the two experience ints; for
								// example, 500 and 200 give 300, which RoleInfoScreen shows in
								// slot 2.
								roleItems[i].setCount(roleInfos[i].padding-roleInfos[i].height);
								
								roleItems[i].setMode(roles[i].level);
								
								roleItems[i].setTier(roles[i].energy);

								roleItems[i].setDescription(roleInfos[i].text);
								roleItems[i].setPadding(roleInfos[i].x);
								// Spacing carries prestige, and its sign decides which title image
								// slot 7 uses in RoleInfoScreen.setRoleInfo.
								roleItems[i].setSpacing(roleInfos[i].y);
								
								roleItems[i].setLevel(roleInfos[i].width);
								roleItems[i].setEnabled(((Boolean)roleMiscInfos[i][0]).booleanValue());
								roleItems[i].setLabel((String)roleMiscInfos[i][1]);
								
								roleItems[i].setIcon(roles[i]);
							}
							
							// setRoles switches the info panel to state 2 when at least one role
							// is given; an empty array leaves it in state 0.
							panel.roleArea.roleInfo.setRoles(roleItems);
						}
						break;
						case 4:
							switch(extendedDataInput.readByte()){
								case 0:
									//解锁成功
									if(loadingView!=null){
										GameMain.removeScreen(loadingView);
									}
									closeScreen();
									new GameLoginTask(context).open(context.getActiveScreen());
									Fonts.broadcastMessage("解锁成功",2);
									break;
								case 1:
									//角色名称已存在
									if(loadingView!=null){
										GameMain.removeScreen(loadingView);
									}
									
									Fonts.broadcastMessage("角色名称已存在",2);
									break;
								case 2:
								default:
									if(loadingView!=null){
										GameMain.removeScreen(loadingView);
									}
									Fonts.broadcastMessage("未知异常，请重新登陆或联系客服",2);
							}
							break;
						}
						// The outer stream is closed only when parsing reaches this point; if an
						// exception is thrown, the catch block skips it.
						extendedDataInput.close();
					}catch(Exception e){
						e.printStackTrace();
					}
					// Set after the try/catch so that a reply which fails to parse still releases
					// the loading lock.
					ServerLink.this.busy = true;
				}
		}
	}

	//加载提示界面
	private class LoadingView extends Component{
		/** 加载图片 */
		private ImageLayer spinner = new ImageLayer(ImageLoader.acquireImage("frame2.png",36));
		/** 文字提示 */
		private TextEffect hint = new TextEffect(Fonts.fontSize20,"转移中，请稍后...",0xFFFFFF);

		public LoadingView(){
			// The text effect is started once at construction; it is not started in draw.
			hint.start();
		}
		
		@Override
		public void draw(Graphics g){
			spinner.place(GameCanvas.screenWidth>>1,GameCanvas.screenHeight>>1,3);
			spinner.draw(g);

			// The hint uses the spinner's position, which was computed just before, so the two
			// stay together.
			hint.place(spinner.getPosX(),spinner.getPosY(),3);
			hint.draw(g);
		}
	}

	//"解锁"
	private class UnlockButton extends MenuButton{
		@Override
		public Image createIcon(){
			return loadImage("unlock.png",36);
		}		

		@Override
		public void onClaim(){
			SoundEffects.playSound((byte)4,1);
			// All three links are checked, and no overlay or request is produced when no role is
			// shown.
			if(panel.roleArea.roleInfo != null 
				&& panel.roleArea.roleInfo.roleView != null
				&& panel.roleArea.roleInfo.roleView.selectedRole != null){
				// A new overlay is created each time and stored in the shared field, so the reply
				// handler removes this newest instance.
				loadingView = new LoadingView();
				GameMain.pushScreen(loadingView);
				try{
					startRequest();
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(bo);
					
					// Sub-command 0 followed by the role's title; the reply comes back in handler
					// branch 0.
					extendedDataOutput.writeByte(0);
					extendedDataOutput.writeUTF(panel.roleArea.roleInfo.roleView.selectedRole.getTitle());
					
					byte[] messageData = bo.toByteArray();
					bo.close();
					extendedDataOutput.close();
					GameMain.screenFont.sendCommandWithData((byte)-90, messageData);
				}catch(Exception e){
					e.printStackTrace();
				}			
			}
		}
	}

	//整体版面
	private class RoleSelectPanel extends ItemPanel{

		/**
		 * Initialised as a field so it exists before the constructor hands it to setRightPanel.
		 */
		public RoleSelectContent roleArea = new RoleSelectContent();

		public RoleSelectPanel(){
			//UI版面尺寸
			super(480);
			//标题
			this.setTopPanel(new RoleSelectTitle());			
			this.setRightPanel(roleArea);
			//关闭
			this.addItem(new CloseButton());
		}

		/**
		 * Holds the name list on the left and the role info on the right, routing touches to each
		 * by hit test.
		 */
		private class RoleSelectContent extends Sprite{
			public RoleListView roleList;
			public RoleListPanel roleInfo;
			
			private Image frame;

			public RoleSelectContent(){
				// The content rectangle is the panel's size minus 48 in width and 80 in height.
				setRect(posX,posY,RoleSelectPanel.this.getWidth()-48,RoleSelectPanel.this.getHeight()-80,alignment);
				//服务器列表
				roleList = new RoleListView(200,getHeight()-24);
				//角色信息
				roleInfo = new RoleListPanel();
		
				frame = loadImage("line2.png",5);
			}

			@Override
			public void press(int x,int y){
				//服务器列表
				if(roleList.isInside(x,y)){
					roleList.press(x,y);
				}
				//角色信息
				else if(roleInfo.isInside(x,y)){
					roleInfo.press(x,y);
				}
			}

			@Override
			public void draw(Graphics g){
				roleList.place(getLeft(),getPosY(),6);
				roleList.draw(g);

				roleInfo.place(getRight(),getPosY(),10);
				roleInfo.draw(g);
				
				// The divider line is drawn 4 pixels right of the list's edge, with transform 2
				// applied.
				GameCanvas.inputState.drawTransformed(g,frame,roleList.getRight()+4,getPosY()-206,2);
			}

			@Override
			public void release(int x,int y){
				//服务器列表
				roleList.release(x,y);
				//角色信息
				roleInfo.release(x,y);
			}

			@Override
			public void onReleased(int x,int y){
				//服务器列表
				roleList.onReleased(x,y);
				//角色信息
				roleInfo.onReleased(x,y);
			}
		}

		/** 关闭 */
		private class CloseButton extends FrameButton{
			@Override
			public Image loadIcon(){
				return loadImage("word_close.png",7);
			}

			@Override
			public void onClaim(){
				SoundEffects.playSound((byte)4,1);
				// Removes only this screen; the handler stays registered with screenFont.
				closeScreen();
			}
		}

		//标题
		private class RoleSelectTitle extends Sprite{
			/**
			 * Title label whose rectangle is sized to its text in the constructor.
			 */
			private TextLabel title = new TextLabel(Fonts.fontSize24," ● 合服角色信息");
			public RoleSelectTitle(){
				title.setBaseColor(0xFFFFFF);
				setRect(posX,posY,title.getWidth(),title.getHeight(),alignment);
			}
			
			@Override
			public void draw(Graphics g){
				//标题
				title.place(getPosX(),getPosY(),3);
				title.draw(g);
			}
		}

	}

	//角色信息版面(包括翻页/解锁)
	private class RoleListPanel extends Sprite{
	
		//当前页码
		private int page;
		//状态
		private byte state;
		//角色信息
		private Vector roles;
		//单个角色详细信息
		private RoleInfoScreen roleView;
	
		//上一页
		private ButtonBase prevButton;
		//下一页
		private ButtonBase nextButton;
		//页码标签
		private NumberLabelF	pageLabel;
		//解锁
		private UnlockButton	createButton;
	
		public RoleListPanel(){
			state = 0;
			roles = new Vector();
			roleView = new RoleInfoScreen();
			//上一页按钮
			prevButton = new NextPageButton();
			//下一页按钮 
			nextButton = new PrevPageButton();
			//页码标签
			pageLabel = new NumberLabelF();
			//解锁按钮
			createButton = new UnlockButton();
	
			setRect(posX,posY,roleView.getWidth(),roleView.getHeight(),alignment);
		}

		@Override
		public void press(int x,int y){
			// While a request is pending, presses are ignored so that no button starts a
			// selection.
			if(loading == null){
				//上一页按钮
				if(prevButton.isInside(x,y)){
					prevButton.setSelected(true);
				}
				//下一页按钮
				else if(nextButton.isInside(x,y)){
					nextButton.setSelected(true);
				}
				//解锁按钮
				else if(createButton.isInside(x,y)){
					createButton.setSelected(true);
				}
			}
		}

		@Override
		public void draw(Graphics g){
			// Tip priority is checked in order: no list entry selected, then a request pending,
			// and otherwise no roles found.
			if(state != 2){
				//未显示信息的时候
				String tip;
				tip = "没有可转服的角色";
	
				if(panel.roleArea.roleList.selectedEntry == null){
					tip = "请先选择需要合入的服务器";
				}
				else if(state == 1){
					tip = "正在检索角色中...";
				}
	
				g.setRgb(16777215);
				g.setFont(Fonts.fontSize20Bold);
				g.drawText(tip,getPosX(),getPosY()-(Fonts.fontSize20Bold.getLineHeight()>>1),17);
				g.setFont(GameCanvas.defaultFont);
			}
			else{
				//显示信息的时候
	
				//单个角色详细信息 
				roleView.place(getPosX(),getPosY(),3);
				roleView.draw(g);
	
				//解锁按钮
				createButton.place(getRight(),getBottom()-8,40);
				createButton.draw(g);
	
				//上一页按钮
				prevButton.place(getLeft()+88,createButton.getPosY(),10);
				prevButton.draw(g);
	
				//下一页按钮 
				nextButton.place(getLeft()+88+104,createButton.getPosY(),6);
				nextButton.draw(g);
	
				//页码标签
				pageLabel.layout(page+1+"/"+Math.max(1,roles.size()),getLeft()+88+48,prevButton.getPosY(),3);
				pageLabel.draw(g);
			}
		}

		/**
		 * A null or empty array sets state 0 and keeps the current roles. Otherwise page is reset,
		 * the Vector is refilled, and the first role is shown.
		 */
		public void setRoles(ItemData[] newRoles){
			if(newRoles != null && newRoles.length > 0){
				page = 0;
	
				roles.removeAllElements();
				
				for(int i = 0; i < newRoles.length; ++i){
					roles.addElement(newRoles[i]);
				}
	
				roleView.setRoleInfo(newRoles[page]);
	
				state = 2;
			}
			else{
				state = 0;
			}
		}

		@Override
		public void release(int x,int y){
			// Skipped entirely while loading, so a button pressed before a request began keeps its
			// selected look until a later release.
			if(loading == null){
				//上一页按钮
				if(prevButton.onNormalClick() && prevButton.isInside(x,y)){
					prevButton.onClaim();
				}
				//下一页按钮
				else if(nextButton.onNormalClick() && nextButton.isInside(x,y)){
					nextButton.onClaim();
				}
				//解锁按钮
				else if(createButton.onNormalClick() && createButton.isInside(x,y)){
					createButton.onClaim();
				}
	
				createButton.setSelected(false);
				prevButton.setSelected(false);
				nextButton.setSelected(false);
			}
		}

		/**
		 * Called by selectRole before each role request, so old roles vanish and page and state
		 * start over.
		 */
		public void reset(){
			roles.removeAllElements();
			roleView = new RoleInfoScreen();
			page = 0;
			state = 0;
		}

		/** 上一页 */
		private class NextPageButton extends ButtonBase{
			private ImageLayer icon;

			public NextPageButton(){
				try{
					Image src = loadImage("arrowbtn.png", 5);
					Image flipped = GameMain.createImage(src.getWidth(), src.getHeight());
					GameCanvas.inputState.drawTransformed(flipped.getGraphics(),src,0,0,2);
					icon = new ImageLayer(flipped);
				}catch(Exception e){
					e.printStackTrace();
				}

				setRect(posX,posY,icon.getWidth(),icon.getHeight(),alignment);
			}

			@Override
			public void draw(Graphics g){
				if(onNormalClick()){
					// Shifted up 2 pixels while pressed, as press feedback.
					icon.place(getLeft(),getTop()-2,20);
				}
				else{
					//图标
					icon.place(getLeft(),getTop(),20);
				}

				icon.draw(g);
			}

			@Override
			public void onClaim(){
				SoundEffects.playSound((byte)4,1);
				// Does nothing on the first role, so page never goes below 0.
				if(page > 0){
					page--;
					// A fresh view is built so that a slot replaced for a negative value on one
					// role does not remain for the next.
					roleView = new RoleInfoScreen();
					roleView.setRoleInfo((ItemData)roles.elementAt(page));
				}
			}
		}

		/** 下一页 */
		private class PrevPageButton extends ButtonBase{
			private ImageLayer icon;

			public PrevPageButton(){
				try{
					Image src = loadImage("arrowbtn.png", 5);
					Image flipped = GameMain.createImage(src.getWidth(), src.getHeight());
					GameCanvas.inputState.drawTransformed(flipped.getGraphics(),src,0,0,8);
					icon = new ImageLayer(flipped);
				}catch(Exception e){
					e.printStackTrace();
				}

				setRect(posX,posY,icon.getWidth(),icon.getHeight(),alignment);
			}

			@Override
			public void draw(Graphics g){
				if(onNormalClick()){
					icon.place(getLeft(),getTop()+2,20);
				}
				else{
					icon.place(getLeft(),getTop(),20);
				}

				icon.draw(g);
			}

			@Override
			public void onClaim(){
				SoundEffects.playSound((byte)4,1);
				// Stops at the last index; with 3 roles, page goes no higher than 2.
				if(page < roles.size()-1){
					page++;
					roleView = new RoleInfoScreen();
					roleView.setRoleInfo((ItemData)roles.elementAt(page));
				}
			}
		}
	}

	/** 单个角色详细信息*/
	private class RoleInfoScreen extends Sprite{

		//选中角色的信息
		private ItemData selectedRole;
		
		//角色信息列表
		private RoleInfoRow[] slots;
		//角色形象
		private RoleAvatar roleInfoPanel;
		
		/**
		 * Offsets for each row, matched to slots by index, so both arrays must keep nine entries
		 * in the same order. Rows 0-2 sit at x 160, 34 apart, and the rest are split into two
		 * columns at x 50 and 228, starting at y 136 and 54 apart.
		 */
		private final int[][] slotPositions ={
			{160,16},
			{160,16+34},
			{160,16+34+34},
			
			{50,16+120},{50,16+120+54},{50,16+120+54+54},
			
			{228,16+120},{228,16+120+54},{228,16+120+54+54}
		};
		
		public RoleInfoScreen(){
			// Fixed card size of 415 by 369.
			setRect(posX,posY,374+41,237+132,alignment);
			roleInfoPanel = new RoleAvatar();
			
			slots = new RoleInfoRow[9];
			// Rows 0-2 use the two-image constructor, which places their text to the right of the
			// icon. The other rows place their text against the right end of the line.
			slots[0] = new RoleInfoRow(loadImage("name.png",36),loadImage("line1.png",36));
			slots[1] = new RoleInfoRow(loadImage("level.png",36),loadImage("line1.png",36));
			slots[2] = new RoleInfoRow(loadImage("next.png",36),loadImage("line1.png",36));
			
			slots[3] = new RoleInfoRow(loadImage("profess2.png",36));
			slots[4] = new RoleInfoRow(loadImage("constellation2.png",36));
			slots[5] = new RoleInfoRow(loadImage("knighthood.png",36));
			slots[6] = new RoleInfoRow(loadImage("prestige.png",36));
			slots[7] = new RoleInfoRow(loadImage("xe.png",36));
			slots[8] = new RoleInfoRow(loadImage("active.png",36));
		}
		
		@Override
		public void press(int x,int y){}
		
		/** 角色信息 */
		public void setRoleInfo(ItemData role)
		{
			selectedRole = role;
			//角色的形象和姿势
			roleInfoPanel.setPosition(role.getBoundsWidth(),role.getBoundsHeight(),0);
			
			//数值为负时换用"sl.png"标题
			if(role.getSpacing() < 0)
			{
				slots[7] = new RoleInfoRow(loadImage("sl.png",36),loadImage("line2.png",36));
			}
			
			//角色属性
			slots[0].setText(role.getTitle());
			slots[1].setText(String.valueOf(role.getType()));
			slots[2].setText(String.valueOf(role.getCount()));
			// Row 3 shows the ClassPalette name for the mode value and row 4 the Constellation
			// name for the tier value.
			slots[3].setText(ClassPalette.getNameById(role.getMode()));
			slots[4].setText(Constellation.getName(role.getTier()));
			slots[5].setText(role.getDescription());
			slots[6].setText(String.valueOf(role.getPadding()));
			
			// Math.abs is used because the sign of the value has already been shown by the choice
			// of title image above.
			slots[7].setText(String.valueOf(Math.abs(role.getSpacing())));
			slots[8].setText(String.valueOf(role.getLevel()));
		}

		@Override
		public void draw(Graphics g){
			//角色形象
			roleInfoPanel.place(getLeft()+50,getTop()+24,20);
			roleInfoPanel.draw(g);

			//角色信息
			for(int i = 0; i < slots.length; ++i){
				// Each row is placed relative to the card's top-left corner using the offset
				// table, then drawn.
				slots[i].place(getLeft()+slotPositions[i][0],getTop()+slotPositions[i][1],20);
				slots[i].draw(g);
			}
		}

		@Override
		public void release(int x, int y){}

			/** 具体角色信息 */
			private class RoleInfoRow extends Sprite{
				private	TextLabel title;
				//属性标题
				private ImageLayer icon;
				//装饰线
				private ImageLayer line;
				
				/**
				 * True only for rows built with the two-image constructor; it decides where the
				 * text is anchored.
				 */
				private boolean hasSecondary;
	
				public RoleInfoRow(Image image){
					icon = new ImageLayer(image);
					line = new ImageLayer(loadImage("line2.png", 36));
	
					// Width is icon plus line plus a 4-pixel gap, and height is fixed at 32.
					setRect(posX,posY,icon.getWidth()+line.getWidth()+4,32,alignment);
				}
	
				public RoleInfoRow(Image titleIcon,Image lineIcon){
					icon = new ImageLayer(titleIcon);
					line = new ImageLayer(lineIcon);
					hasSecondary = true;
					
					setRect(posX,posY,icon.getWidth()+lineIcon.getWidth()+4,32,alignment);
				}
	
				/**
				 * Replaces the label each time; until this is first called, title is null and draw
				 * skips the text.
				 */
				public void setText(String text){
					title = new TextLabel(Fonts.fontSize20Bold,text);
					title.setBaseColor(0xFFFFFF);
				}
	
				@Override
				public void draw(Graphics g){
					//属性标题
					icon.place(getLeft(),getBottom()-2,36);
					icon.draw(g);
	
					//装饰线
					line.place(getRight(),getBottom(),40);
					line.draw(g);
	
					// Rows that have never been given text draw only their icon and line.
					if(title != null){
						if(hasSecondary){
							//属性值
							title.place(icon.getRight()+24,icon.getPosY(),6);
						}
						else{
							//属性值
							title.place(line.getRight()-8,icon.getPosY(),10);
						}
						
						title.draw(g);
					}
				}
			}
			
			/** 角色形象 */
			private class RoleAvatar extends Sprite{
				/** 角色形象图片 */
				private ImageLayer avatar;
				/** 角色影子 */
				private ImageLayer shadow;
				/** 角色精灵 */
				private RoleShadowSprite position;

				public RoleAvatar(){
					// Frame image built as an 89 by 112 NinePatch from r.png; this rectangle sets
					// the size of the avatar.
					avatar = new ImageLayer((new NinePatch(ImageLoader.acquireImage("r.png",5),89,112)).getImage());
					shadow = new ImageLayer(loadImage("shadow.png",5));
					position = new RoleShadowSprite(0,0,0);
					setRect(posX,posY,avatar.getWidth(),avatar.getHeight(),alignment);
				}
	
				@Override
				public void draw(Graphics g){
					avatar.place(getPosX(),getPosY(),3);
					avatar.draw(g);
					position.place(avatar.getPosX(),avatar.getPosY(),3);
					// The shadow sits 2 pixels above the sprite's bottom, and it is drawn before
					// the sprite so the sprite covers it.
					shadow.place(position.getPosX(),position.getBottom()-2,3);
					shadow.draw(g);
					position.draw(g);
					// refresh runs after each draw, so the sprite changes once per frame.
					position.refresh();
				}
	
				/**
				 * Replaces the sprite outright instead of changing the existing one.
				 */
				public void setPosition(int x,int y,int state){
					position = new RoleShadowSprite(x,y,state);
				}
			}
	}

	/**
	 * 服务器列表
	 * @param width  - 列表宽度
	 * @param height - 列表高度
	 */
	private class RoleListView extends Sprite{
		
		//每页项数
		private final byte	pageSize	= 7;
		//当前页面号
		private int pageIndex;
		//名称列表
		private Vector roleNames;
		//当前页的列表项
		private Vector entries;

		//选择单项
		private RoleEntry selectedEntry;
		
		//上一页按钮
		private ButtonBase prevBtn;
		//下一页按钮
		private ButtonBase nextBtn;

		public RoleListView(int width,int height){
			setRect(posX,posY,width,height,alignment);
			roleNames = new Vector();
			entries = new Vector();

			//上一页按钮
			prevBtn = new RoleListNextButton();
			//下一页按钮
			nextBtn = new RoleListPrevButton();
		}

		/**
		 * Rebuilds the current page. For example, with 17 names on page 2, it adds indices 14 to
		 * 16; if the page starts past the end, it leaves entries empty.
		 */
		private void refreshEntries(){
			
			entries.removeAllElements();

			if(pageIndex * pageSize < roleNames.size()){
				for(int i = pageIndex * pageSize, l = i + Math.min(pageSize,roleNames.size() - pageIndex * pageSize); i < l; ++i){
					entries.addElement(new RoleEntry((String)roleNames.elementAt(i)));
				}
			}
		}

		@Override
		public void press(int x,int y){
			//上一页按钮
			if(prevBtn.isInside(x,y)){
				prevBtn.setSelected(true);
			}
			//下一页按钮
			else if(nextBtn.isInside(x,y)){
				nextBtn.setSelected(true);
			}
			//列表中的某一项
			else{
				// Only the first entry under the touch is marked pressed.
				for(int i = 0; i < entries.size(); ++i){
					RoleEntry item = (RoleEntry)entries.elementAt(i);
					if(item.isInside(x,y)){
						item.setPressed(true);
						break;
					}
				}
			}
		}

		/**
		 * 点击列表项时发送请求获取对应的角色信息
		 * @param entry - 被点击的列表项
		 */
		public void selectRole(RoleEntry entry){
			// Locks the info buttons and clears the old roles before the request is sent, so stale
			// roles are never shown for the new name.
			startRequest();
			panel.roleArea.roleInfo.reset();
			
			try{
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ExtendedDataOutput extendedDataOutputStream = new ExtendedDataOutput(byteArrayOutputStream);
	
				// Sub-command 3 followed by the chosen name; the reply fills the info panel
				// through handler branch 3.
				extendedDataOutputStream.writeByte(3);
				extendedDataOutputStream.writeUTF(entry.getName());

				byte[] data = byteArrayOutputStream.toByteArray();
				byteArrayOutputStream.close();
				extendedDataOutputStream.close();

				GameMain.screenFont.sendCommandWithData((byte)-90, data);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// State is set to 1 after sending. If branch 3 has already run by this point, this
			// would overwrite its state 2.
			panel.roleArea.roleInfo.state = 1;
		}

		@Override
		public void draw(Graphics g){
			//当前页的列表项
			for(int i = 0; i < entries.size(); ++i){
				RoleEntry entry = (RoleEntry)entries.elementAt(i);
				// Rows are stacked 44 pixels apart, matching the 44-pixel height of RoleEntry.
				entry.place(getLeft(),getTop()+i*(44),20);
				entry.draw(g);
			}

			//向上翻页
			prevBtn.place(getPosX()-16,getBottom(),40);
			prevBtn.draw(g);

			//向下翻页
			nextBtn.place(getPosX()+16,getBottom(),36);
			nextBtn.draw(g);

			//当前页未满时重新填充
			if((pageIndex + 1) * pageSize < roleNames.size() && entries.size() < pageSize){
				refreshEntries();
			}
		}

		public void addRoles(String[] names){
			
			for(int i = 0; i < names.length; ++i){
				roleNames.addElement(names[i]);
			}
			refreshEntries();
		}

		/** 点击向下翻页的按钮触发的事件 */
		public void nextPage(){
			//向下翻页
			if((pageIndex + 1) * pageSize < roleNames.size()){
				entries.removeAllElements();
				++pageIndex;
				
				// End index is the page start plus the smaller of 7 and the names that remain.
				int entryNum = pageIndex * pageSize + Math.min(pageSize,roleNames.size() - pageIndex * pageSize);
				for(int i = pageIndex * pageSize; i < entryNum; ++i){
					entries.addElement(new RoleEntry((String)roleNames.elementAt(i)));
				}
			}
		}

		@Override
		public void release(int x,int y){
			//上一页按钮
			if(prevBtn.onNormalClick() && prevBtn.isInside(x,y)){
				prevBtn.onClaim();
			}
			//下一页按钮
			else if(nextBtn.onNormalClick() && nextBtn.isInside(x,y)){
				nextBtn.onClaim();
			}
			//列表中的某一项
			else{
				TOP_LOOP: for(int i = 0; i < entries.size(); ++i){
					RoleEntry item = (RoleEntry)entries.elementAt(i);
					// Ignores disabled entries and the entry already selected, so releasing twice
					// on one entry does not send a second request.
					if(item.isEnabled() && item.isInside(x,y) && item != selectedEntry){
						//选择该项
						if(selectedEntry != null){
							selectedEntry.setPressed(false);
						}
						selectedEntry = item;
						selectedEntry.setPressed(true);
						selectRole(selectedEntry);
						break TOP_LOOP;
					}
				}
			}

			prevBtn.setSelected(false);
			nextBtn.setSelected(false);
			// The pressed look is cleared on every release, including right after a new selection.
			if(selectedEntry != null){
				//取消按压效果
				selectedEntry.setPressed(false);
			}
		}

		/** 点击向上翻页的按钮触发的事件 */
		public void prevPage(){
			//向上翻页
			if(pageIndex > 0){
				
				--pageIndex;
				entries.removeAllElements();

				int entryNum = pageIndex * pageSize + Math.min(pageSize,roleNames.size() - pageIndex * pageSize);
				for(int i = pageIndex * pageSize; i < entryNum; ++i){
					entries.addElement(new RoleEntry((String)roleNames.elementAt(i)));
				}
			}
		}

		/** 列表项 */
		private class RoleEntry extends ListItem{
			//背景
			private ImageLayer background;
			//名称
			private TextLabel nameLabel;
	
			/**
			 * The row's name is kept only in the label's text, and getName reads it back from
			 * there.
			 */
			public RoleEntry(String name){
				background = new ImageLayer(loadImage("title_bottom.png",5));	
				nameLabel = new TextLabel(Fonts.fontSize18,name);
	
				// Fixed at 200 by 44.
				setRect(posX,posY,200,(11+11)<<1,alignment);
			}

			@Override
			public void draw(Graphics g){
				//背景
				background.place(getLeft(),getBottom(),36);
				background.draw(g);
	
				// Highlighted rows get the 0xFFCC33 colour and all others white; the colour is set
				// again on every draw.
				if(isHighlighted()){
					nameLabel.setBaseColor(0xFFCC33);
				}
				else{
					nameLabel.setBaseColor(0xFFFFFF);
				}
	
				//名称
				nameLabel.place(background.getLeft()+40,background.getTop()+13-5,36);
				nameLabel.draw(g);
			}

			public String getName(){
				return nameLabel.getText();
			}
		}

		/** 向下翻页 */
		private class RoleListPrevButton extends ButtonBase{
			private ImageLayer icon;
	
			public RoleListPrevButton(){
				try{
					Image src = loadImage("arrowbtn.png", 5);
					Image flipped = GameMain.createImage(src.getWidth(), src.getHeight());
					GameCanvas.inputState.drawTransformed(flipped.getGraphics(),src,0,0,8);
					icon = new ImageLayer(flipped);
				}catch(Exception e){
					e.printStackTrace();
				}
	
				setRect(posX,posY,icon.getWidth(),icon.getHeight(),alignment);
			}
	
			@Override
			public void draw(Graphics g){
				if(onNormalClick()){
					icon.place(getLeft(),getTop()+2,20);
				}
				else{
					//图标
					icon.place(getLeft(),getTop(),20);
				}
				icon.draw(g);
			}
	
			@Override
			public void onClaim(){
				SoundEffects.playSound((byte)4,1);
				nextPage();
			}
		}
	
		/** 向上翻页 */
		private class RoleListNextButton extends ButtonBase{
			private ImageLayer icon;
	
			public RoleListNextButton(){
				try{
					Image src = loadImage("arrowbtn.png", 5);
					Image flipped = GameMain.createImage(src.getWidth(), src.getHeight());
					GameCanvas.inputState.drawTransformed(flipped.getGraphics(),src,0,0,2);
					icon = new ImageLayer(flipped);
				}catch(Exception e){
					e.printStackTrace();
				}
	
				setRect(posX,posY,icon.getWidth(),icon.getHeight(),alignment);
			}
	
			@Override
			public void draw(Graphics g){
				if(onNormalClick()){
					icon.place(getLeft(),getTop()-2,20);
				}
				else{
					//图标
					icon.place(getLeft(),getTop(),20);
				}
				icon.draw(g);
			}
	
			@Override
			public void onClaim(){
				SoundEffects.playSound((byte)4,1);
				prevPage();
			}
		}
	}

	/**重新输入 角色重命名*/
	private class RenameDialog extends Component {
		/**
		 * Set on the first draw so the dialog is built only once, not once per frame.
		 */
		private boolean nameConfirmed;
		
		@Override
		public void draw(Graphics g){
			if(!nameConfirmed){
				nameConfirmed = true;
				new InputDialog("请输入新的名称",100,new InputCallback(){
					@Override
					public void onInput(EditText edit){
						// The placeholder is removed first, so it is gone even when the input is
						// rejected below.
						GameMain.removeScreen(RenameDialog.this);
						
						String nick = edit.getText().toString().trim();
						// A name with a filtered word gets a message and sends nothing, so the
						// user has to start again from the server's reply.
						if((new WordFilter()).containsBadWord(nick)){
							Fonts.broadcastMessage("内容非法，请重新输入",2);
							return;
						}
						
						// A blank name, after trimming, just closes the dialog with no request and
						// no overlay.
						if(!nick.equals("")){
							// Uses the currently selected list entry and role, as in the first
							// step of branch 0 in the handler.
							String loginName = panel.roleArea.roleList.selectedEntry.getName();
							String password = panel.roleArea.roleInfo.roleView.selectedRole.getTitle();
							sendCreateRole(loginName,password,nick);
							if(loadingView == null){
								loadingView = new LoadingView();
							}
							else{
								// An overlay that already exists is taken off before it is pushed
								// again below.
								GameMain.removeScreen(loadingView);
							}
							GameMain.pushScreen(loadingView);
						}
					}
				},new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog){
						// Cancelling, or clicking the dialog's button, only removes the
						// placeholder; nothing is sent.
						System.out.println("onCancel");
						GameMain.removeScreen(RenameDialog.this);
					}	
				},new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						System.out.println("onCancelonClick");
						GameMain.removeScreen(RenameDialog.this);
					}
				});
			}
		}
	}
	
}
