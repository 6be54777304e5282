/*
 * Shows a guild invitation: a centred frame holding the inviter's text and the guild name, with
 * detail, confirm and cancel buttons along its bottom. Pressing a button only highlights it;
 * releasing over it runs its action. Confirming closes the dialog, shows a wait screen, registers
 * JoinResultHandler and sends the join request, and the handler reports the outcome and hides the
 * wait screen. The detail button opens the guild's own screen without closing the dialog.
 */
package app.guild;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.PlayerProfile;
import app.game4.GameMain;
import app.sprite.ModeSprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.PanelFrame;
import app.ui.widget.button.ButtonBase;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class GuildInviteDialog extends Component{
	/**
	 * Reply handler under key 179 that unregisters itself at once. Only source id 1 produces a
	 * message, and the wait screen is hidden after the try block, so it closes even when reading
	 * fails.
	 */
	private class JoinResultHandler implements MessageHandler{
		public String prepare(){
			return String.valueOf(179);
		}

		public void handle(ByteArrayInputStream in){
			GameMain.screenFont.unregisterHandler(this.prepare());
			try{
				ExtendedDataInput eis = new ExtendedDataInput(in);
				byte sourceId = eis.readByte();
				byte code = eis.readByte();
				switch(sourceId){
				case 1:
					switch(code){
					case 0:
						//播放音效
						SoundEffects.playSound((byte) 10, 1);
						Fonts.broadcastMessage("加入公会成功", 2);
						break;
					case 1:
						Fonts.broadcastMessage("公会不存在", 2);
						break;
					case 2:
						Fonts.broadcastMessage("公会信息错误", 2);
						break;
					case 3:
						Fonts.broadcastMessage("公会人数已达上限", 2);
						break;
					case 4:
						Fonts.broadcastMessage("对方已经有公会", 2);
						break;
					default:
						Fonts.broadcastMessage("公会受邀请求发生未知错误", 2);
						break;
					}
					break;
				}
				eis.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			Fonts.hideWaitScreen();
		}
	}
	
	private class CancelButton extends FrameButton{
		public Image loadIcon(){
			return loadImage("word_cancel.png", 7);
		}

		public void onClaim(){
			//播放音效
			SoundEffects.playSound((byte) 3, 1);
			//关闭对话
			closeDialog();
		}
	}
	
	private class ConfirmButton extends FrameButton{
		public Image loadIcon(){
			return loadImage("word_confirm.png", 7);
		}

		/**
		 * The dialog is removed before the request goes out, and the handler is registered before
		 * sending so the reply is not missed. The payload is the byte 1, the guild level and the
		 * guild name, sent under command -77.
		 */
		public void onClaim(){
			//播放音效
			SoundEffects.playSound((byte) 4, 1);
			//关闭对话
			closeDialog();
			//display the loading
			Fonts.showWaitScreen();
			//注册消息处理
			GameMain.screenFont.registerHandler(new JoinResultHandler());
			//向服务器提交请求
			try{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ExtendedDataOutput eos = new ExtendedDataOutput(out);
				//保存命令
				eos.writeByte(1);
				//写入等级
				eos.writeInt(guildInfo.getLevel());
				//写入公会名称
				eos.writeUTF(guildInfo.getName());
				byte[] data = out.toByteArray();
				eos.close(); out.close();
				GameMain.screenFont.sendCommandWithData((byte) -77, data);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private class DetailButton extends FrameButton{
		public Image loadIcon(){
			return loadImage("word_detailed.png", 7);
		}

		public void onClaim(){
			//播放音效
			SoundEffects.playSound((byte) 4, 1);
			//显示公会信息
			GameMain.pushScreen(new GuildScreen3(guildInfo));
		}
	}
	
	//按钮宽度
	private final int buttonWidth;
	private PlayerProfile guildInfo;
	
	private PanelFrame background;
	private ButtonBase[] buttons;
	private TextLabel messageText;
	//分隔条
	private ModeSprite divider;
	
	/**
	 * The message wraps at 14/16 of the frame width, and the dark band behind it is 24 px taller
	 * than the wrapped text.
	 */
	public GuildInviteDialog(String info, PlayerProfile guildInfo){
		this.buttonWidth = 96;
		this.guildInfo = guildInfo;
		//创建最外部背景
		this.background = new PanelFrame(168);
		//创建显示项
		this.buttons = new ButtonBase[3];
		this.buttons[0] = new DetailButton();
		this.buttons[1] = new ConfirmButton();
		this.buttons[2] = new CancelButton();
		//创建消息文本
		StringBuffer buffer = new StringBuffer();
		buffer.append("¤FFFF00").append(info);
		buffer.append("¤FFFFFF").append("邀请你加入");
		buffer.append("『").append("¤33A1C9");
		buffer.append(guildInfo.getName()).append("¤FFFFFF");
		buffer.append("』").append("公会，是否接受请求？");
		this.messageText = new TextLabel(Fonts.fontSize20, buffer.toString(),
				this.background.getWidth() * 14 / 16, Graphics.LEFT);
		this.messageText.setBaseColor(0xFFFFFF);
		//创建分隔
		this.divider = new ModeSprite(this.background.getWidth(),
				this.messageText.getHeight() + 24, 0xE5000000);
	}
	
	private void closeDialog(){
		GameMain.removeScreen(this);
	}

	/**
	 * Frees the frame, band and buttons when the dialog leaves the screen stack; the null checks
	 * skip anything not created.
	 */
	public void onRemoved(){
		//释放根窗口
		if(this.background != null){
			this.background.dispose();
		}
		//释放精灵
		if(this.divider != null){
			this.divider.dispose();
		}
		//释放按钮
		if(this.buttons != null){
			for(int i = 0; i < this.buttons.length; ++i){
				this.buttons[i].dispose();
			}
		}
	}

	/**
	 * Only highlights the first button under the point; the action waits for release.
	 */
	public void press(int x, int y){
		for(int i = 0; i < this.buttons.length; ++i){
			if(this.buttons[i].isInside(x, y)){
				this.buttons[i].setSelected(true);
				break;
			}
		}
	}

	public void draw(Graphics g){
		this.background.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER);
		this.background.draw(g);
		for(int i = 0; i < this.buttons.length; ++i){
			// Centres the row on the frame: for 3 buttons of width 96 the offset is -(288>>1) + 48
			// + i*96, giving -96, 0 and +96 from the frame centre.
			this.buttons[i].place(this.background.getPosX() - (this.buttons.length *
					this.buttonWidth >> 1) + (this.buttonWidth >> 1) + i * this.buttonWidth,
					this.background.getBottom() - 8, Graphics.BOTTOM|Graphics.HCENTER);
			this.buttons[i].draw(g);
		}
		this.divider.place(this.background.getPosX(), this.getContentY(), Graphics.VCENTER|Graphics.HCENTER);
		this.divider.draw(g);
		// Starting at 1/16 of the frame width leaves equal 1/16 margins around the 14/16-wide
		// text.
		this.messageText.place(this.background.getLeft() + (this.background.getWidth() >> 4),
				this.getContentY() + 8, Graphics.VCENTER|Graphics.LEFT);
		this.messageText.draw(g);
	}

	/**
	 * Runs onClaim for each button under the point, then clears every highlight, including buttons
	 * pressed elsewhere.
	 */
	public void release(int x, int y){
		for(int i = 0; i < this.buttons.length; ++i){
			if(this.buttons[i].isInside(x, y)){
				this.buttons[i].onClaim();
			}
			this.buttons[i].setSelected(false);
		}
	}
	
	/**
	 * Midpoint between the frame top and the top of the button row, so the band and text sit
	 * centred in the space above the buttons; it relies on draw placing the buttons before it is
	 * called.
	 */
	public int getContentY(){
		return this.background.getTop() + ((this.buttons[0].getTop() -
				this.background.getTop()) >> 1);
	}
}
