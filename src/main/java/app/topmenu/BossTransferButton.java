/*
 * Top-menu button that asks the server to send the player to the boss of the current instance. A
 * press sends command 65 with value 2 and waits for BossTransferHandler. A quote reply opens
 * BossTransferConfirm with the gem price, and confirming sends command 65 with value 3 under a
 * fresh handler. Each handler removes itself on its first reply, and that reply also hides the
 * wait screen shown before each send.
 */
package app.topmenu;

import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.quest.BaseQuestScreen;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;

import javax.graphics.Image;

import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BossTransferButton extends TopMenuButton {

	/**
	 * One-shot reply handler keyed by prepare(). It must be registered before the command is sent,
	 * and each request registers a new instance.
	 */
	private class BossTransferHandler implements MessageHandler{
		
		@Override
		public String prepare(){
			return String.valueOf(65);
		}

		@Override
		public void handle(ByteArrayInputStream bis){
			// Unregistering first means a later reply under the same key is not handled by this
			// instance.
			GameMain.screenFont.unregisterHandler(prepare());
			
			try {
				ExtendedDataInput dis = new ExtendedDataInput(bis);
				byte type = dis.readByte();
				int gemCost = -1;
				
				// Type 2 answers the price query: tip 0 carries an int price and opens the
				// confirmation, tip 3 opens recharge screen 1, and the other tips show a refusal
				// message. Type 3 answers the confirmed transfer with the same tips but has no
				// price case. Any other type reads nothing more.
				if (type == 2) {
					byte tip = dis.readByte();
					
					switch (tip) {
						case 0:
							gemCost = dis.readInt();
							GameMain.pushScreen(new BossTransferConfirm(gemCost));
							break;
						case 1:
							Fonts.broadcastMessage("您不在副本中，不可进行此操作", 2);
							break;
						case 2:
							Fonts.broadcastMessage("此次活动已经结束，敬请期待下次活动！", 2);
							break;
						case 3:
							// 提示充值
							GameMain.pushScreen(new RechargeScreen(1));
							break;
						case 4:
							Fonts.broadcastMessage("该副本已经不存在", 2);
							break;
						case 5:
							Fonts.broadcastMessage("该区域不可传送", 2);
						default:
							break;
					}
				} else if(type == 3){
					byte tip = dis.readByte();
					
					switch (tip) {
						case 1:
							Fonts.broadcastMessage("您不在副本中，不可进行此操作", 2);
							break;
						case 2:
							Fonts.broadcastMessage("此次活动已经结束，敬请期待下次活动！", 2);
							break;
						case 3:
							// 提示充值
							GameMain.pushScreen(new RechargeScreen(1));
							break;
						case 4:
							Fonts.broadcastMessage("该副本已经不存在", 2);
							break;
						case 5:
							Fonts.broadcastMessage("该区域不可传送", 2);
						default:
							break;
					}
				}
				
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This sits after the catch, so the wait screen closes even when reading the reply
			// throws.
			Fonts.hideWaitScreen();
		}
	}
	
	private class BossTransferConfirm extends BaseQuestScreen {
		private int gemCost;
		
		public BossTransferConfirm(int gemCost) {
			this.gemCost = gemCost;
			
			// Centred on the screen at half its width and height.
			place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}
		
		@Override
		protected String getTitle() {
			StringBuffer msg = new StringBuffer();
			
			msg.append("是否传送至该副本首领所在地？").append('$');
			msg.append('¤').append("ffff00").append("小提示：队伍人数越多价格越优惠哦");
			
			// A cost of 0 or less leaves the price line out.
			if(gemCost > 0){
				msg.append('$').append("价格：").append('¤').append("6666cc").append(gemCost+"宝石");
			}
			
			return msg.toString();
		}
		
		@Override
		protected void getRight() {
			// The dialog closes itself before it shows the wait screen and sends value 3.
			GameMain.removeScreen(this);
			Fonts.showWaitScreen();
			
			GameMain.screenFont.registerHandler(new BossTransferHandler());
			try {
				GameMain.screenFont.sendCommandWithValue((byte) 65, (byte) 3);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		@Override
		protected void onDetach() {
			GameMain.removeScreen(this);
		}
	}

	@Override
	public void onClaim() {
		// A player in a room group for whom hasGroupA() is false is refused locally with a
		// not-leader message. Players outside any group may send the request.
		if (BattleScene.player.roomGroup != null && !BattleScene.player.hasGroupA()) {
			Fonts.broadcastMessage("你不是队长", 2);
		} else {
			Fonts.showWaitScreen();
			
			GameMain.screenFont.registerHandler(new BossTransferHandler());
			try {
				GameMain.screenFont.sendCommandWithValue((byte) 65, (byte) 2);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public Image getIconImage() {
		return ImageLoader.acquireImage("topmenu_icon_bosstransfer.png", 53);
	}

	@Override
	public Image getWordImage() {
		return ImageLoader.acquireImage("topmenu_word_bosstransfer.png", 53);
	}
}
