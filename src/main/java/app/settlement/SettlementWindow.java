/*
 * Settlement dialog built on an ItemPanel with a title, a money row and a settlement panel, plus
 * cancel and confirm buttons. The caller feeds server data in through onReadResult, onReadBonus,
 * onReadMoney and setSettlementValue. Confirm registers LifeRestoreHandler, sends the player's
 * user id and closes the screen; cancel sends a command and closes. The handler reads the reply,
 * shows hp and mp effects and chat lines, then unregisters itself.
 */
package app.settlement;

import app.chat.ChatMessage;
import app.dialog.TimedDialog;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.audio.SoundEffects;
import app.map.BattleScene;
import app.splash.Effect;
import app.splash.FlagBadge;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.team.TeamScreen;
import game.battle.RoomUser;
import game.battle.SceneController;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import app.battle6.Fonts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SettlementWindow extends Sprite
{
	/**
	 * Set by onReadMoney and compared against the settlement total on confirm; it stays 0 until
	 * set.
	 */
	private int minMoney;
	//面板
	private ItemPanel panelBackground = new ItemPanel(loadImage("rect13.png", 5),360);
	private ImageLayer titleBar = new ImageLayer(
			loadImage("word_askrestore.png", 7));
	private SettlementPanel settlementPanel;
	private MoneyPanel bonusPanel;
	private RoomUser player;		//玩家	
	private SceneController listener;
	public SettlementWindow(SceneController scene,RoomUser player) 
	{
		panelBackground.setLeftPanel(titleBar);
		panelBackground.addItem(new CancelButton());
		panelBackground.addItem(new ConfirmButton());
		settlementPanel = new SettlementPanel();
		panelBackground.setRightPanel(settlementPanel);
		bonusPanel = new MoneyPanel();
		panelBackground.setTopPanel(bonusPanel);
		this.player = player;
		this.listener = scene;
	}

	@Override
	public void press(int x, int y) 
	{
		panelBackground.press(x, y);
	}

	public void onReadResult(ExtendedDataInput in)
	{
		settlementPanel.readResult(in);
	}
	@Override
	public void draw(Graphics g) 
	{
		// Half the screen width and height put the panel's anchor at screen center, recomputed
		// every frame.
		panelBackground.place(GameCanvas.screenWidth>> 1, GameCanvas.screenHeight >> 1, 3);
		panelBackground.draw(g);
	}

	@Override
	public void release(int x, int y) 
	{
		panelBackground.release(x, y);
	}

	public void onReadBonus(ExtendedDataInput in)
	{
		settlementPanel.readBonusResult(in);
	}

	public void onReadMoney(ExtendedDataInput in)
	{
		try
		{
			minMoney = in.readInt();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public class CancelButton extends FrameButton 
	{
		@Override
		public Image loadIcon()
		{
			return loadImage("word_cancel.png", 7);
		}

		@Override
		public void onClaim()
		{
			try {
				SoundEffects.playSound((byte) 3, 1);
				// Cancel sends its command and closes without registering any reply handler.
				GameMain.screenFont.sendCommand((byte) -83);
				GameMain.pushScreen(null);	
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	public class ConfirmButton extends FrameButton 
	{
		@Override
		public Image loadIcon()
		{
			return loadImage("word_confirm.png", 7);
		}

		@Override
		public void onClaim() 
		{
			SoundEffects.playSound((byte) 4, 1);
			// The screen is popped before the request is sent; the wait screen shown next is
			// hidden only when LifeRestoreHandler gets its reply.
			GameMain.pushScreen(null);	
			
			try 
			{
				Fonts.showWaitScreen();
				// Registered before the request goes out, so the handler is in place for the
				// reply.
				GameMain.screenFont.registerHandler(new LifeRestoreHandler());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExtendedDataOutput os = new ExtendedDataOutput(baos);
				// The payload is just the player's user id as a four-byte int.
				os.writeInt(player.userId);
				
				byte[] data = baos.toByteArray();
				baos.close();
				os.close();

				GameMain.screenFont.sendCommandWithData((byte) -91, data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs after the send, whatever its outcome: a total above minMoney puts a warning in
			// the player's speech, the scene chat and the team toolbar. Example: total 120 with
			// minMoney 100 warns, while 100 does not.
			if(settlementPanel.getTotal() > minMoney)
			{
				TimedDialog dialog = new TimedDialog("您身上带的金钱有点不够！",player);
				listener.addChatMessage(dialog);
				player.setSpeech(dialog);
				ChatMessage msg = new ChatMessage(128,player.name,"¤ffffff您的金钱不足！");
				msg.addPartTag(player.userId);
				TeamScreen.toolbarButton.addMessage(msg);
			}
		}
	}

	//请求恢复生命
	public class LifeRestoreHandler implements MessageHandler
	{
		@Override
		public String prepare()
		{
			// Key under which this handler is registered and later unregistered.
			return String.valueOf(165);
		}
		@Override
		public void handle(ByteArrayInputStream bis)
		{	
			try
			{
				// The wait screen is hidden before parsing, so a failed read does not leave it
				// showing.
				Fonts.hideWaitScreen();
				ExtendedDataInput dis = new ExtendedDataInput(bis);

				String name = dis.readUTF();	//角色名称
				
				// The reply holds the name, hp, mp and then a trailing string, in that order.
				short hp = dis.readShort();	//生命值
				short mp = dis.readShort();	//精神值
				StringBuffer sb = new StringBuffer();
				sb.append(name + " ");
				
				FlagBadge textlabel = null;
				FlagBadge life = null;
				// Negative hp skips all hp feedback; zero still logs a chat line and refreshes hp,
				// but shows no floating effect.
				if(hp>=0)
				{
					if(hp>0)
					{
						life = new FlagBadge(BattleScene.player, "4.png", 2, hp+"", BattleScene.player.drawX, BattleScene.player.drawY,0);
						life.setOffset(-55);		//设置高度偏移
						listener.addEffect((Effect) life);		//显示生命恢复后动画
					}
					String info = "¤ffffff生命恢复 ¤009900"+BattleScene.player.name+""+ hp;
					ChatMessage msg = new ChatMessage(64,"",info);
					TeamScreen.toolbarButton.addLocalMessage(msg);		//显示在聊天界面
					BattleScene.player.refreshHp();
				}
				
				if(mp>=0)
				{
					if(mp>0)
					{
						textlabel = new FlagBadge(BattleScene.player, "8.png", 2, mp+"", BattleScene.player.drawX, BattleScene.player.drawY,0);
						textlabel.setOffset(-55);		//设置高度偏移
						// Links the mp effect to the hp effect, which is null when hp was not
						// positive.
						textlabel.setLinked(life);
						listener.addEffect((Effect) textlabel);		//显示恢复后动画
					}
					String info = "" +
							""+BattleScene.player.name+""+ mp;
					ChatMessage msg = new ChatMessage(64,"",info);
					TeamScreen.toolbarButton.addLocalMessage(msg);		//显示在聊天界面
					BattleScene.player.refreshMp();
				}
				sb.append(dis.readUTF());	
				// After the reply is read, the same command the cancel button sends is sent here.
				GameMain.screenFont.sendCommand((byte) -83);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Unregisters in every case, even after an exception, so the handler serves one reply
			// per confirm.
			GameMain.screenFont.unregisterHandler(prepare());
		}
	}

	public void setSettlementValue(int value) 
	{
		// Shown in the top money row through MoneyPanel.setValue.
		bonusPanel.setValue(value);
	}
	
	@Override
	protected void onDetach()
	{
		panelBackground.dispose();
	}

	public int getTotal() 
	{
		return settlementPanel.getTotal();
	}

}
