/*
 * Base class for channel SDK integrations: nearly every hook is a no-op or returns a fixed
 * default, so a subclass overrides only what its channel needs. It also holds the connection
 * target, a two-row host/port table chosen by the static ADDRESSINDEX that reconnect advances. The
 * static uid and token it keeps are shared by every instance. Login data from the server can be
 * stored with setLoginStream and read back through getLoginStream.
 */
package ysj.sdk;

import android.app.Activity;
import android.content.Intent;

import app.engine.Component;
import app.game2.GameManager;
import app.game4.GameMain;
import app.net2.ServerInfo;
import app.ui.widget.button.ButtonBase;
import app.widget.Button;
import game.battle.Squad;
import io.data.ExtendedDataInput;
import ysj.main.CodeBackEvent;
import ysj.main.GameActivity;

public abstract class SdkBase {
	/** Host of the channel's game gateways: this machine unless the system property "ysj.sdk.host" names another. */
	protected static final String HOST = System.getProperty("ysj.sdk.host", "127.0.0.1");
	/** Their port: 14999 unless the system property "ysj.sdk.port" names another. */
	protected static final String PORT = System.getProperty("ysj.sdk.port", "14999");
	/**
	 * Both rows hold the same HOST and PORT, so moving ADDRESSINDEX changes the row but not the
	 * target.
	 */
	private final String[][] ADDRESS = { 
		{ HOST , PORT }, 
		{ HOST , PORT } 
	}; // 服务器地址设置

	/**
	 * Static, so every instance shares it. It starts at -1 and each reconnect raises it, -1 to 0
	 * to 1, after which it stays at 1.
	 */
	public static byte ADDRESSINDEX = -1;
	protected boolean reconnect = false;
	protected int serviceCode;

	/**
	 * Static, so the instance setters setUID and setToken change the value that every SdkBase
	 * returns.
	 */
	protected static String uid = "";
	protected static String token = "";

	protected ExtendedDataInput gdisLogin;
	/**
	 * Set only through loginAdvance and read by hasLoginAdvance; it is false until then.
	 */
	protected boolean hasLoginAdvance;

	/** 获取渠道ID */
	public abstract byte getChannelID();

	/**
	 * 是否获取广告标识
	 */
	public boolean hasAd() {
		return false;
	}

	/**
	 * 获取广告点击事件
	 */
	public void onAdTouch(Activity a) {
	}

	public boolean isAdvancedUi() {
		return false;
	}

	public boolean isTraditional() {
		return false;
	}

	/** 用于更多游戏 */
	public void onMoreGame(Activity a) {
	}

	public javax.graphics.Image getMoreWord() {
		return null;
	}

	public boolean hasMouse() {
		return false;
	}

	public String[] getTempValue() {
		return null;
	}

	public boolean speedUp() {
		return true;
	}

	public void onBBS(Activity activity) {
	}

	public boolean hasLoginAdvance() {
		return hasLoginAdvance;
	}

	/**
	 * 调用登陆前的接口
	 */
	public void onLoginAdvance(Activity a) {
	}

	public void loginAdvance(boolean hasLoginAdvance) {
		this.hasLoginAdvance = hasLoginAdvance;
	}

	/** sdk登录界面 */
	public void onWebLogin(Activity a, String name) {
	}

	public boolean isLastReconnect() {
		// With two rows, this is true once ADDRESSINDEX is 1 or more.
		return ADDRESSINDEX >= ADDRESS.length - 1;
	}

	public void onLogin(StringCallback listener, Activity a, ServerInfo server) {
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {

	}

	public void onStop(Activity activity) {

	}

	/**
	 * app销毁
	 */
	public void onDestroy(Activity a) {
	}

	/**
	 * 是否sdk自带的登陆页面
	 */
	public boolean isSDKLogin() {
		return true;
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	/**
	 * 创角时调用
	 */
	public void onCreateRole(String name, Squad squad, Activity activity) {
	}

	public void onCreateRole(GameActivity activity, Squad squad) {

	}

	/**
	 * 升级回调
	 */
	public void OnLevelUp() {

	}

	public void onFirstCreate(Activity activity) {

	}

	public void onDifferentActivity(Activity a) {
	}

	public void onSameActivity(Activity a) {
	}

	public void onCreate(Activity activity) {
	}

	public void onFinish(Activity a) {
	}

	public void onIntoGame(Activity activity, Class<?> field) {
	}

	/**
	 * 支付
	 */
	public void onPay(PayOrder order, Activity a) {
	}

	/**
	 * 用在支付接收
	 */
	public void onPayConnect(int payValue, ExtendedDataInput in) {
	}

	/**
	 * 当SDK有退出界面时
	 */
	public boolean isExitFromSDK() {
		return false;
	}

	/**
	 * 退出游戏
	 */
	public void onExitGame(Activity a) {
	}

	/**
	 * 返回主界面
	 */
	public void onBackToCoverEvent(Activity a) {
	}

	public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
	}

	public String getAddress() {
		// Reads the row chosen by ADDRESSINDEX; column 0 is the host and column 1 the port.
		return ADDRESS[ADDRESSINDEX][0];
	}

	public String getPort() {
		return ADDRESS[ADDRESSINDEX][1];
	}

	public boolean beShield() {
		return false;
	}

	public void reconnect() {
		// Math.min clamps at the last row, so calls after reaching index 1 keep it there and only
		// set the flag again.
		ADDRESSINDEX = (byte) Math.min(ADDRESS.length - 1, ADDRESSINDEX + 1);
		reconnect = true;
		System.out.println("重连" + ADDRESS[ADDRESSINDEX][0] + ":" + ADDRESS[ADDRESSINDEX][1] + "  " + ADDRESSINDEX);
	}

	public TaskCallback getRechargeConnect(Activity activity) {
		return null;
	}

	public CodeBackEvent getCodeBackEvent() {
		return null;
	}

	public boolean isPK() {
		return true;
	}

	public LogoConnect getLogoConnect() {
		return null;
	}

	/** 充值界面切换 */
	public Component getRechargeModule() {
		return null;
	}

	public Component getBackMainMenuScreen() {
		return null;
	}

	public ExtendedDataInput getLoginStream() {
		return gdisLogin;
	}

	public void setLoginStream(ExtendedDataInput gdisLogin) {
		this.gdisLogin = gdisLogin;
	}

	public Button getAccountBtn() {
		// Builds a new AccountButton on every call.
		return new app.game.widget.AccountButton();
	}

	/**
	 * Pads 0 to 999 to three digits: 7 becomes "007", 42 becomes "042" and 123 stays "123".
	 * Negatives or values above 999 give "000".
	 */
	protected final String toServiceCode(int numberInt) {
		if (numberInt > 999 || numberInt < 0)
			return "000";

		StringBuffer buffer = new StringBuffer();
		int leng = 3 - String.valueOf(numberInt).length();
		for (int i = 0; i < leng; i++) {
			buffer.append('0');
		}

		return buffer.append(numberInt).toString();
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		SdkBase.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		SdkBase.token = token;
	}

	public int getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}

	public ButtonBase[] getActiveBtns() {
		return null;
	}

	/**
	 * 回到主界面之后的跳转逻辑
	 * 
	 */
	protected final void gameReset() {
		// Resets state through app.game2.GameManager, then pushes a new app.game.GameManager
		// screen; the two share a simple name but are different classes.
		GameManager.resetGame();
		GameMain.pushScreen(new app.game.GameManager());
	}

	public int getFirm() {
		return 0;
	}
}
