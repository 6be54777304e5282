/*
 * Serves as the root screen stack: it starts on LoadingScreen and installs a NoticeManager
 * overlay. Its static block sets shared GameCanvas values: a size-20 default font, the width of
 * the CJK character 一, the line height, the frame time, and a logical size from the ScreenInfo
 * scales. Static helpers open assets or private files and return null after printing any error.
 * LoadingScreen fills resourceLoader and pixelCanvas.
 */
package app.game4;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import audio.MusicPlayer;
import audio.SoundManager;
import text.convert.table.CharTableConverter;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import javax.graphics.Font;
import javax.graphics.Image;
import app.login.LoginScreen;
import net.prinono.ServerConnection;
import ysj.main.GameActivity;
import ysj.main.ScreenInfo;

/**
 * 游戏入口
 */
public class GameMain extends ScreenStack {

	public static ServerConnection screenFont;
	public static CharTableConverter resourceLoader;
	public static WordFilter pixelCanvas;
	public static LoginScreen dataCache;
	//渲染器
	public static final NoticeManager renderer = new NoticeManager();
	public static boolean isPause = false;
	/**
	 * Holds one entry, so only key 0 can read as pressed; a negative key would index out of range.
	 */
	protected static boolean[] keyCodes = { false };

	static {
		GameCanvas.defaultFont = Font.createFont(0, 0, 20);
		GameCanvas.fontCharCode = (byte) GameCanvas.defaultFont.charWidth('\u4e00');
		GameCanvas.fontHeight = (byte) GameCanvas.defaultFont.getLineHeight();
		GameCanvas.frameTime = 36;
		GameCanvas.inputState = new AlignedDrawer();
		// The scale is given in thousandths; for example, widthScale 1.5 gives 1500.
		GameCanvas.logicalWidth = (short) (ScreenInfo.widthScale * 1000);
		GameCanvas.logicalHeight = (short) (ScreenInfo.heightScale * 1000);
	}

	public GameMain() {
		super(new LoadingScreen());
		GameCanvas.setOverlay(renderer);
	}

	/**
	 * Gives null on failure, and callers such as FrameCache wrap the result directly.
	 */
	public static InputStream openAssetStream(String path) {
		InputStream is = null;
		try {
			is = GameActivity.openAsset(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	public static void skipAsset(String path) {
	}

	/**
	 * 打开文件
	 */
	public static InputStream openStream(String path) {
		InputStream is = null;
		try {
			is = GameActivity.openAsset(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Keys beyond the array return false instead of throwing.
	 */
	public static boolean isKeyPressed(int key) {
		if (key > keyCodes.length - 1) {
			return false;
		}
		return keyCodes[key];
	}

	public static InputStream openFileStream(String file) {
		FileInputStream fis = null;
		try {
			fis = GameActivity.instance.openFileInput(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fis;
	}

	public static Image createImage(int width, int height) {
		return Image.createWithConfig(width, height, Bitmap.Config.ARGB_8888);
	}

	public static void releaseKey(int keyCode) {

	}

	@Override
	public void onRender() {
		MusicPlayer.resume();
		if (!MusicPlayer.enabled) {
			SoundManager.mute();
		}
	}
}
