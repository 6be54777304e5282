/*
 * Opens the server connection and reacts to its failures. A creation error shows a message, while
 * end-of-stream and read errors play a sound and push a disconnect screen whose confirmation
 * resets the game. HealthBar.fixedMode works as a one-shot suppressor: when it is set, the next
 * end-of-stream or read error only clears it. Nothing is shown while
 * app.game.GameManager.screenChanging is true.
 */
package app.game4;

import app.audio.SoundEffects;
import app.character.dialog.TitledPanel;
import app.battle6.Fonts;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.GameManager;
import app.proto.PacketHandlers;
import javax.graphics.Graphics;
import net.prinono.ErrorListener;
import net.prinono.ServerConnection;
import ui.HealthBar;

/**
 * 网络监听器
 * 处理服务器连接、断开、错误等事件
 */
public class NetworkListener implements ErrorListener
{
	
	/**
	 * 构造网络监听器
	 * 创建服务器连接并初始化命令处理器
	 */
	public NetworkListener()
	{
		// The connection is stored in GameMain.screenFont, which is the field NoticeManager's
		// timer thread sends through, and it is given this listener for its callbacks.
		GameMain.screenFont = new ServerConnection(this);
		new PacketHandlers();
	}

	/**
	 * 错误处理
	 * @param e 错误异常
	 */
	@Override
	public void onError(Exception e)
	{
		GameManager.showMessage("创建失败!", 0, true);
	}

	/**
	 * 命令错误处理（未实现）
	 * @param e 错误异常
	 * @param cmd 命令
	 */
	@Override
	public void onCommandError(Exception e, String cmd)
	{
	}

	/**
	 * 流结束处理
	 * 处理服务器断开连接的情况
	 * @param e 错误异常
	 */
	@Override
	public void onEndOfStream(Exception e)
	{
		if (!HealthBar.fixedMode)
		{
			if (!app.game.GameManager.screenChanging)
			{
				SoundEffects.playSound((byte)0, 1);
				// currentScreen stops repeated end-of-stream reports from stacking dialogs; only
				// the dialog's finish clears it.
				if (currentScreen == null)
				{
					currentScreen = new DisconnectScreen();
					GameMain.pushScreen(currentScreen);
				}
			}
		}
		else
			HealthBar.fixedMode = false;
	}

	/**
	 * 读取错误处理
	 * @param e 错误异常
	 */
	@Override
	public void onReadError(Exception e)
	{
		if (!HealthBar.fixedMode)
		{
			if (!app.game.GameManager.screenChanging)
			{
				SoundEffects.playSound((byte)0, 1);
				// Pushed on the reader thread like end-of-stream's dialog, on every read error, and
				// does not touch currentScreen.
				GameMain.pushScreen(new DisconnectScreen());
			}
		}
		else
			HealthBar.fixedMode = false;
	}
	
	private Component currentScreen;
	
	
	
	
	
	
	
	private class DisconnectScreen extends Component
	{
		private TitledPanel disconnectDialog = new TitledPanel("与服务器断开连接！", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3)
			{
				@Override
				public void finish()
				{
					SoundEffects.playSound((byte)4, 1);
					GameManager.resetGame();
					// Clearing currentScreen lets a later disconnect show a new dialog once the
					// game has been reset.
					currentScreen = null;
					app.game.GameManager.started = false;
					GameMain.replaceAll(new app.game.GameManager());
				}

			};

		public DisconnectScreen()
		{
		}

		@Override
		public void draw(Graphics g)
		{
			GameMain.saveStacks();
			Fonts.drawBackground(g);
			disconnectDialog.draw(g);
		}

		@Override
		public void press(int x, int y)
		{
			if (disconnectDialog.isInside(x, y))
				disconnectDialog.press(x, y);
		}

		@Override
		public void release(int x, int y)
		{
			disconnectDialog.release(x, y);
		}
	}
}
