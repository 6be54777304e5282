/*
 * Shows a guild depot: a left panel listing the depot's transaction log under a running total, a
 * right keypad panel for entering an amount, and two toggle buttons between them that choose
 * deposit or withdrawal. Constructing DepotData registers a reply handler and sends a request at
 * once. The handler fills in the level and log entries and sets loaded, and draw later calls
 * refreshIfReady to copy them into the left panel once. Confirming an amount pushes a dialog that
 * sends the transfer; on success its reply handler clears the keypad and resetDepot starts a fresh
 * load, repeating that cycle.
 */
package app.guild;

import app.audio.SoundEffects;
import app.digits.NumberLabelF;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import game.state.GameState;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.KeypadPanel;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.widget.button.ButtonBase;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class GuildDepotScreen2 extends Sprite implements ViewListener{
	/**
	 * One depot log record as decoded from the server reply; time is read as a millisecond
	 * timestamp and handed to Date.
	 */
	private class LogEntry{
		private long time;
		private String memberName;
		private byte type;
		private int amount;
		
		public LogEntry(long time, String memberName, byte type, int amount){
			this.time = time;
			this.memberName = memberName;
			this.type = type;
			this.amount = amount;
		}
		
		/**
		 * Builds an HH:MM:SS string in the default time zone, padding each field under 10 with a
		 * leading zero, so 9 h 5 min 30 s gives "09:05:30".
		 */
		private String formatTime(long time){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(time));
			//小时、分钟和秒数
			int[] values = new int[3];
			String[] result = new String[values.length];
			values[0] = calendar.get(Calendar.HOUR_OF_DAY);
			values[1] = calendar.get(Calendar.MINUTE);
			values[2] = calendar.get(Calendar.SECOND);
			for(int i = 0; i < values.length; ++i){
				if(values[i] < 10){
					result[i] = "0" + values[i];
				}
				else{
					result[i] = String.valueOf(values[i]);
				}
			}
			
			return result[0] + ":" + result[1] + ":" + result[2];
		}
		
		/**
		 * Renders the entry as coloured text for the log panel: the bracketed time, then by type 0
		 * the member and a deposit word, by type 1 the member and a withdrawal word, by type 2 a
		 * fixed healing label with a spending word, and last the amount after its own colour
		 * marker. Any other type skips the middle part, leaving just time and amount.
		 */
		public String describe(){
			StringBuffer buffer = new StringBuffer();
			buffer.append("[" + formatTime(this.time) + "]  ");
			switch(this.type){
			case 0:
				buffer.append("¤40E0D0");
				buffer.append(this.memberName);
				buffer.append("¤FFFFFF");
				buffer.append(" 存入 ");
				break;
			case 1:
				buffer.append("¤40E0D0");
				buffer.append(this.memberName);
				buffer.append("¤FFFFFF");
				buffer.append(" 取出 ");
				break;
			case 2:
				buffer.append("¤BDFCC9");
				buffer.append("治疗伤员");
				buffer.append("¤FFFFFF");
				buffer.append(" 花费 ");
				break;
			}
			
			return buffer.append("¤FFD700").append(this.amount + "金币").toString();
		}
	}
	
	/**
	 * Holds one load of depot data; the request goes out as soon as an instance is constructed, so
	 * each new instance starts a new round trip, and loaded turns true only after the reply has
	 * been read.
	 */
	private class DepotData{
		public boolean loaded;
		public int level;
		public Vector logs = new Vector();
		
		public DepotData(){
			try{
				GameMain.screenFont.registerHandler(new DepotInfoHandler());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ExtendedDataOutput eos = new ExtendedDataOutput(out);
				// Request payload is the byte 16 followed by the host's count, sent under command
				// -75; the handler is registered before sending so the reply is caught.
				eos.writeByte(16);
				eos.writeInt(host.getCount());
				byte[] data = out.toByteArray();
				out.close();
				eos.close();
				GameMain.screenFont.sendCommandWithData((byte) -75, data);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Reply handler registered under key 181; it unregisters itself first, so it runs once per
		 * request.
		 */
		private class DepotInfoHandler implements MessageHandler{
			public String prepare(){
				return String.valueOf(181);
			}

			public void handle(ByteArrayInputStream in){
				GameMain.screenFont.unregisterHandler(this.prepare());
				try{
					ExtendedDataInput eis = new ExtendedDataInput(in);
					eis.readByte();
					// The first byte is skipped and the second is a status. Only status 0 carries
					// data: the level, an entry count read as a signed byte (so at most 127
					// entries), then per entry its type, name, amount and time in that order.
					// Other statuses only broadcast a message, yet loaded is still set afterwards,
					// so the panel is refreshed with level 0 and an empty log.
					switch(eis.readByte()){
					case 0:
						level = eis.readInt();
						int count = eis.readByte();
						for(int i = 0; i < count; ++i){
							byte type = eis.readByte();
							String memberName = eis.readUTF();
							int amount = eis.readInt();
							long time = eis.readLong();
							logs.addElement(new LogEntry(time, memberName, type, amount));
						}
						break;
					case 1:
						Fonts.broadcastMessage("没有公会建筑", 2);
						break;
					case 2:
						Fonts.broadcastMessage("建筑物没有该功能", 2);
						break;
					case 3:
						Fonts.broadcastMessage("不是自己公会的建筑", 2);
						break;
					case 4:
						Fonts.broadcastMessage("您还没有公会", 2);
						break;
					default:
						Fonts.broadcastMessage("查看公会仓库发生未知错误", 2);
						break;
					}
					eis.close();
					loaded = true;
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Selecting deposit deselects the withdrawal button; the pair works as a two-way toggle that
	 * FundOperationButton reads when an amount is confirmed.
	 */
	private class DepositButton extends FrameButton{
		public Image loadIcon(){
			return loadImage("word_w_deposit.png", 7);
		}

		public void onClaim(){
			SoundEffects.playSound((byte) 4, 1);
			setSelected(true);
			extractButton.setSelected(false);
		}
	}
	
	private class ExtractButton extends FrameButton{
		public Image loadIcon(){
			return loadImage("word_extract.png", 7);
		}

		public void onClaim(){
			SoundEffects.playSound((byte) 4, 1);
			setSelected(true);
			depositButton.setSelected(false);
		}
	}
	
	/**
	 * Left panel: a total shown beside a money icon, above a scrolling list of log lines with a
	 * scroll indicator drawn beside it.
	 */
	private class DepositPanel extends Sprite{
		private int total;
		private ImageLayer moneyIcon;
		private NumberLabelF amountText;
		private ImageLayer divider;
		private ScrollPanel input;
		
		private ImageLayer depositLabel;
		private TimedBar cursor;
		
		public DepositPanel(int width, int height){
			this.setRect(posX, posY, width, height, alignment);
			this.moneyIcon = new ImageLayer(loadImage("icon_money.png", 6));
			this.amountText = new NumberLabelF("0");
			this.divider = new ImageLayer(loadImage("line7.png", 5));
			// The list is 40 px narrower and 56 px shorter than the panel, and the indicator is
			// 6/7 of the list height: the 400x320 panel gives a 360x264 list and a 226 px
			// indicator.
			this.input = new ScrollPanel(this.getWidth() - 40, this.getHeight() - 56);
			this.input.setVGap(4);
			this.depositLabel = new ImageLayer(loadImage("word_deposit.png", 7));
			this.cursor = new TimedBar(this.input.getHeight() * 6 / 7);
		}
		
		/**
		 * Adds delta to the running total and shows it; refreshDepot calls finish first, so
		 * passing the level leaves the total equal to the level.
		 */
		public void onIndexChanged(int delta){
			this.total += delta;
			this.amountText.setText(String.valueOf(this.total));
		}

		public void press(int x, int y){
			if(this.input.isInside(x, y)){
				this.input.press(x, y);
			}
		}
		
		/**
		 * Appends one log line as a white text label wrapped to the list width.
		 */
		public void showMessage(String message){
			TextLabel tip = new TextLabel(Fonts.fontSize20, message, this.input.getWidth(), 4);
			tip.setBaseColor(0xFFFFFF);
			this.input.drawAlpha(tip, 0);
		}

		/**
		 * Layout is chained off the divider: it sits 32 px below the panel top, the icon and total
		 * sit above its left and right ends, the label left of the icon, and the list 16 px below
		 * it. The indicator is updated and drawn only while the list has content.
		 */
		public void draw(Graphics g){
			divider.place(this.getPosX(), getTop() + 32, Graphics.BOTTOM|Graphics.HCENTER);
			divider.draw(g);
			moneyIcon.place(divider.getLeft() + 8, divider.getTop() - 4, Graphics.BOTTOM|Graphics.LEFT);
			moneyIcon.draw(g);
			amountText.place(divider.getRight() - 9, divider.getTop() - 4, Graphics.BOTTOM|Graphics.RIGHT);
			amountText.draw(g);
			depositLabel.place(moneyIcon.getLeft() - 8, moneyIcon.getPosY(), Graphics.VCENTER|Graphics.RIGHT);
			depositLabel.draw(g);
			input.place(this.getPosX(), divider.getBottom() + 16, Graphics.HCENTER|Graphics.TOP);
			input.draw(g);
			if(!input.isEmpty()){
				cursor.adjust(input.getTop(), input.onNormalClick().getTop(),
						input.getContentHeight(), input.getHeight(), input.getScrollOffset());
				cursor.place(input.getRight() + 8, input.getPosY(), Graphics.VCENTER|Graphics.HCENTER);
				cursor.draw(g);
			}
		}

		public void release(int x, int y){
			input.release(x, y);
		}

		/**
		 * Starts the indicator only when the release leaves the list scrolling.
		 */
		public void onReleased(int x, int y){
			input.onReleased(x, y);
			if(!input.isEmpty()){
				if(input.isScrolling()){
					cursor.start();
				}
			}
		}
		
		/**
		 * Clears the total and every list line so a refresh can rebuild them from scratch.
		 */
		public void finish(){
			this.total = 0;
			this.amountText.setText("0");
			this.input.clear();
		}
	}
	
	/**
	 * Right panel wrapping a keypad; confirming a value opens a confirmation dialog, and that
	 * dialog's reply handler reports the result.
	 */
	private class FundPanel extends Sprite{
		private class FundOperationButton extends KeypadPanel{
			protected Image loadTitle(){
				return loadImage("icon_money.png", 6);
			}

			/**
			 * A positive value becomes a signed amount: positive when the deposit button reports
			 * true, negative when the withdrawal one does. Zero or below does nothing, and if
			 * neither reports true no dialog opens.
			 */
			protected void onConfirm(){
				final int amount = this.getValue();
				if(amount > 0){
					//执行提交操作
					if(depositButton.onNormalClick()){
						GameMain.pushScreen(new FundConfirmDialog(amount));
					}
					else if(extractButton.onNormalClick()){
						GameMain.pushScreen(new FundConfirmDialog(-amount));
					}
				}
			}
		}
		
		private class FundConfirmDialog extends BaseQuestScreen{
			private int amount;
			
			public FundConfirmDialog(int amount){
				this.amount = amount;
				//设置位置
				this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER);
			}

			/**
			 * Picks the deposit or withdrawal wording from the sign and shows the absolute value,
			 * so -500 reads as withdrawing 500 coins.
			 */
			protected String getTitle(){
				StringBuffer buffer = new StringBuffer();
				if(this.amount > 0){
					buffer.append("存入");
				}
				else{
					buffer.append("取出");
				}
				
				return buffer.append("¤FFD700").append(Math.abs(this.amount))
						.append("金币").append("¤FFFFFF").append("，确定吗？").toString();
			}

			/**
			 * Confirming closes the dialog, registers the result handler with the signed amount,
			 * then sends byte 13, the host's count and the amount under command -75.
			 */
			protected void getRight(){
				GameMain.removeScreen(this);
				//发送消息
				try{
					//注册处理
					GameMain.screenFont.registerHandler(new FundResultHandler(this.amount));
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ExtendedDataOutput eos = new ExtendedDataOutput(out);
					//指令类型
					eos.writeByte(13);
					//目标建筑
					eos.writeInt(host.getCount());
					//金额数目
					eos.writeInt(this.amount);
					byte[] data = out.toByteArray();
					out.close(); eos.close();
					GameMain.screenFont.sendCommandWithData((byte) -75, data);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}

			protected void onDetach(){
				GameMain.removeScreen(this);
			}
		}
		
		
		/**
		 * Reply handler for a transfer, registered under key 181, the same key as the depot load
		 * handler; it unregisters itself on arrival.
		 */
		private class FundResultHandler implements MessageHandler{
			private int amount;
			
			public FundResultHandler(int amount){
				this.amount = amount;
			}

			public String prepare(){
				return String.valueOf(181);
			}

			public void handle(ByteArrayInputStream in){
				GameMain.screenFont.unregisterHandler(this.prepare());
				try{
					ExtendedDataInput eis = new ExtendedDataInput(in);
					//读取命令号
					eis.readByte();
					// Status 0 clears the keypad, refreshes the host and starts a new depot load,
					// then syncs the game state. Status 5 goes by the sign of the amount: a
					// deposit opens the recharge screen, a withdrawal reports too little in
					// savings.
					switch(eis.readByte()){
					case 0:
						//重置输入
						fundPanel.reset();
						//重置仓库信息
						resetDepot();
						//同步
						GameState.sync();
						Fonts.broadcastMessage("操作成功", 2);
						break;
					case 1:
						Fonts.broadcastMessage("没有公会建筑", 2);
						break;
					case 2:
						Fonts.broadcastMessage("建筑物没有该功能", 2);
						break;
					case 3:
						Fonts.broadcastMessage("不是自己公会的建筑", 2);
						break;
					case 4:
						Fonts.broadcastMessage("您还没有公会", 2);
						break;
					case 5:
						if(this.amount > 0){
							GameMain.pushScreen(new RechargeScreen(0));
						}
						else{
							Fonts.broadcastMessage("储蓄金不足", 2);
						}
						break;
					case 6:
						Fonts.broadcastMessage("您的权限不足", 2);
						break;
					default:
						Fonts.broadcastMessage("发生未知错误", 2);
						break;
					}
					eis.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
		
		private FundOperationButton operationButton;
		
		public FundPanel(int width, int height){
			this.setRect(this.posX, this.posY, width, height, this.alignment);
			this.operationButton = new FundOperationButton();
		}

		public void press(int x, int y){
			if(this.operationButton.isInside(x, y)){
				this.operationButton.press(x, y);
			}
		}

		public void draw(Graphics g){
			this.operationButton.place(this.getPosX(), this.getPosY(), Graphics.VCENTER|Graphics.HCENTER);
			this.operationButton.draw(g);
		}

		public void release(int x, int y){
			this.operationButton.release(x, y);
		}

		public void onReleased(int x, int y){
			this.operationButton.onReleased(x, y);
		}
		
		public void reset(){
			this.operationButton.reset();
		}
	}
	
	/**
	 * Set once loaded data has been copied into the left panel; resetDepot clears it so the next
	 * load is applied, and isModal reports it.
	 */
	private boolean requested;
	private Refreshable host;
	
	//区域图片
	private Image titleImage;
	private DepositPanel depositPanel;
	private FundPanel fundPanel;
	private ButtonBase depositButton;
	private ButtonBase extractButton;
	private DepotData depotData;
	
	public GuildDepotScreen2(Refreshable host, int posX, int posY, int width, int height, int alignment){
		this.setRect(posX, posY, width, height, alignment);
		this.host = host;
		this.titleImage = this.loadImage("screen_title_depot_larger.png", 5);
		this.depositPanel = new DepositPanel(400, 320);
		this.fundPanel = new FundPanel(400, 320);
		this.depositButton = new DepositButton();
		this.depositButton.setSelected(true);
		this.extractButton = new ExtractButton();
		this.depotData = new DepotData();
	}
	
	/**
	 * Rebuilds the left panel from one load: clear it, show the level as the total, then append
	 * each log entry in received order.
	 */
	private void refreshDepot(DepotData depotData){
		this.depositPanel.finish();
		//设置等级
		this.depositPanel.onIndexChanged(depotData.level);
		for(int i = 0; i < depotData.logs.size(); ++i){
			LogEntry entry = (LogEntry)depotData.logs.elementAt(i);
			this.depositPanel.showMessage(entry.describe());
		}
	}
	
	/**
	 * Polled from draw; applies the data once, and only after its reply has arrived.
	 */
	private void refreshIfReady(){
		if(!this.requested && this.depotData != null
				&& this.depotData.loaded){
			this.requested = true;
			this.refreshDepot(this.depotData);
		}
	}
	
	/**
	 * Clearing the flag and replacing depotData makes refreshIfReady wait for the new request's
	 * reply before rebuilding the log.
	 */
	private void resetDepot(){
		//刷新当前建筑信息
		this.host.refresh();
		//重置变量
		this.requested = false;
		this.depotData = new DepotData();
	}

	/**
	 * Routes a press to the first area containing the point; the toggle buttons switch on press
	 * rather than on release.
	 */
	public void press(int x, int y){
		if(this.depositPanel.isInside(x, y)){
			this.depositPanel.press(x, y);
		}
		else if(this.fundPanel.isInside(x, y)){
			this.fundPanel.press(x, y);
		}
		else if(this.depositButton.isInside(x, y)){
			this.depositButton.onClaim();
		}
		else if(this.extractButton.isInside(x, y)){
			this.extractButton.onClaim();
		}
	}

	protected void onDetach(){}

	/**
	 * Places both panels against the left and right edges at mid-height and stacks the toggles at
	 * the centre, then polls for loaded data.
	 */
	public void draw(Graphics g){
		g.drawImageAligned(this.titleImage, this.getLeft() + 128, this.getTop() + 54, Graphics.VCENTER|Graphics.HCENTER);
		this.depositPanel.place(this.getLeft() + 16, this.getPosY(), Graphics.VCENTER|Graphics.LEFT);
		this.depositPanel.draw(g);
		this.fundPanel.place(this.getRight() - 16, this.getPosY(), Graphics.VCENTER|Graphics.RIGHT);
		this.fundPanel.draw(g);
		this.depositButton.place(this.getPosX(), this.getPosY() - 48, Graphics.BOTTOM|Graphics.HCENTER);
		this.depositButton.draw(g);
		this.extractButton.place(this.getPosX(), this.getPosY(), Graphics.TOP|Graphics.HCENTER);
		this.extractButton.draw(g);
		this.refreshIfReady();
	}

	public void release(int x, int y){
		this.depositPanel.release(x, y);
		this.fundPanel.release(x, y);
	}

	public void onReleased(int x, int y){
		this.depositPanel.onReleased(x, y);
		this.fundPanel.onReleased(x, y);
	}

	public boolean isModal(){
		return this.requested;
	}
}
