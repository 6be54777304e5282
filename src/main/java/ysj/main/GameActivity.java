/*
 * Sets up the game on Android and keeps shared state for the engine. onCreate picks the SDK
 * (NFLSDK unless setSdk ran first), fixes a fullscreen landscape window, derives the game height
 * and the device-to-game scales from the display, places GameView as child 0 of the root layout
 * and starts GameLauncher. Every lifecycle callback is passed on to the SDK, so sdk must be set
 * before any of them runs. The static helpers (sendMessage, the overlay methods, showExitDialog,
 * exit, openAsset) depend on onCreate having filled instance, handler and rootLayout. Back never
 * finishes the activity directly; it goes to the SDK's event or the quit dialog.
 */
package ysj.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.dy.ysjol.yijie.NFLSDK;

import app.engine.GameCanvas;
import app.engine.GameLauncher;
import app.game4.GameMain;
import audio.MusicPlayer;
import ysj.sdk.SdkBase;

/**
 * The activity that hosts the game: it holds the SDK, the content root with the game view as child
 * 0 and the input overlays after it, shows toasts and dialogs for the other threads, and starts
 * the engine (GameLauncher) in onCreate.
 */
public class GameActivity extends Activity {
	/** Logical width of the game screen; the height follows the device's aspect. */
	private static final int GAME_WIDTH = 960;

	/** The running activity. */
	public static GameActivity instance;
	/**
	 * Set by setSdk before onCreate, or created in onCreate; every lifecycle override dereferences
	 * it, so it is never null once onCreate has run.
	 */
	private static SdkBase sdk;
	/**
	 * Created in onCreate, so sendMessage called before that throws.
	 */
	private static Handler handler;
	/**
	 * Only the most recent view passed to addView; an earlier overlay can then be removed only
	 * through removeViewAt.
	 */
	private static View overlay;

	public static FrameLayout rootLayout;
	public static GameView gameView;
	public static NoticeDialog noticeDialog;
	public static Vector errorLog = new Vector();
	public static String versionName = "";
	public static int versionCode;
	/** Height of the game screen in game pixels. */
	public static int displayHeight;
	/** 快速战斗: the server may switch it off. */
	public static boolean quickBattle = true;
	/** Told once when the map first shows without a transition. */
	public static ReadyListener readyListener;

	public interface ReadyListener {
		void onReady();
	}

	public static SdkBase getInstance() {
		return sdk;
	}

	public static void setSdk(SdkBase s) {
		sdk = s;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Bound to the main looper, so the toast is shown on the UI thread whichever thread sent
		// the message; msg.what is ignored and only the "message" key is read.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String text = msg.getData().getString("message");
				if (text != null) {
					Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// If the package lookup fails, versionName and versionCode keep their initial values and
		// startup goes on.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (sdk == null) {
			sdk = new NFLSDK();
		}
		// The SDK gets onCreate before the window is configured and before the engine starts.
		sdk.onCreate(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The longer side is taken as the width because the landscape request may not apply yet,
		// so the metrics can still be in portrait.
		int deviceWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		int deviceHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		int width = GAME_WIDTH;
		// Integer division truncates: a 2340x1080 display gives 960*1080/2340 = 443, so
		// heightScale is 1080/443 ≈ 2.438 while widthScale is 2340/960 = 2.4375; a 1920x1080
		// display gives 540 and 2.0 for both.
		int height = GAME_WIDTH * deviceHeight / deviceWidth;
		ScreenInfo.widthScale = (float) deviceWidth / width;
		ScreenInfo.heightScale = (float) deviceHeight / height;
		Scale.factor = height;
		displayHeight = height;

		rootLayout = new FrameLayout(this);
		gameView = new GameView(this);
		rootLayout.addView(gameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);
		// Focus goes to the game view so it receives key events.
		gameView.requestFocus();

		// The chat command "open test mode" leaves test.cfg behind: it turns the debug output on.
		new GameLauncher().startGame(width, height, getFileStreamPath("test.cfg").exists());
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdk.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume(this);
		MusicPlayer.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause(this);
		MusicPlayer.pause();
		// Tells the engine the game is paused; onResume restarts the music but does not clear this
		// flag.
		GameMain.isPause = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop(this);
	}

	@Override
	protected void onDestroy() {
		// The SDK is notified before super.onDestroy runs.
		sdk.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The SDK's event is used only when the SDK claims the exit and returns one; otherwise
			// the game's dialog appears. Returning true in both cases keeps the default Back from
			// finishing the activity.
			CodeBackEvent back = sdk.isExitFromSDK() ? sdk.getCodeBackEvent() : null;
			if (back != null) {
				back.event(this);
			} else {
				showExitDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Shows a toast for key "message" on the UI thread; any thread may call it. */
	public static void sendMessage(int what, String key, String value) {
		// Only key "message" becomes a toast; a message with any other key arrives with no text
		// and shows nothing.
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString(key, value);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public static void log(String text) {
		// Logging is on only while GameCanvas.debugOutput is set, which the test.cfg flag in
		// onCreate controls.
		if (GameCanvas.debugOutput) {
			Log.d("GameActivity", text);
		}
	}

	/** Adds an input overlay above the game view, at once (callers look its views up next). */
	public static void addView(View view) {
		// The view is added at once on the caller's thread and goes above every earlier child.
		rootLayout.addView(view);
		overlay = view;
	}

	/** Removes the overlay addView added, if it is still shown. */
	public static void removeView() {
		// The parent check skips views that are already gone, for example ones removeViewAt took
		// out; the reference is cleared either way.
		if (overlay != null && overlay.getParent() == rootLayout) {
			rootLayout.removeView(overlay);
		}
		overlay = null;
	}

	/** Removes an overlay by index; child 0, the game view, stays. */
	public static void removeViewAt(int index) {
		// Index 0 is the game view, and out-of-range indexes are ignored instead of throwing.
		if (index > 0 && index < rootLayout.getChildCount()) {
			rootLayout.removeViewAt(index);
		}
	}

	public static void exit() {
		// finish only schedules the close and killProcess ends the process right after, so the
		// SDK's exit hook is the last game code that is sure to run.
		sdk.onExitGame(instance);
		instance.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** The game's own "quit?" dialog. */
	public static void showExitDialog() {
		// Posted to the UI thread so engine code may call it; the negative button has no listener
		// and only dismisses the dialog.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(instance).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exit();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	public static void openUrl(String url) {
		// Throws ActivityNotFoundException when no installed app can view the URI.
		instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Opens an asset by its game path ("/res/..."); throws when it is missing. */
	public static InputStream openAsset(String path) throws IOException {
		// AssetManager paths are relative to the asset root, so "/res/a.png" is opened as
		// "res/a.png".
		return instance.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
	}
}
