/*
 * Stand-in for the Snowfish (易接) channel SDK, which can't be had here. Init succeeds, login signs
 * in one plain user (id from the system property "sfonline.user", default "sdkuser") with a fresh
 * token each time, logout signs out, role data is kept, payment always answers unpaid, and exit
 * has no SDK screen, so the game shows its own.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SFOnlineHelper {
	private static final String CHANNEL_ID = "sfonline-standin";
	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, String> data = new HashMap<String, String>();

	private static boolean initialized;
	private static SFOnlineLoginListener loginListener;

	private SFOnlineHelper() {
	}

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		initialized = true;
		listener.onResponse("success", "");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	/** Answers on the UI thread, as the SDK's login screen would. */
	public static void login(final Activity activity, final Object customParams) {
		final SFOnlineLoginListener listener = loginListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!initialized) {
					listener.onLoginFailed("not initialized", customParams);
					return;
				}
				SFOnlineUser user = new SFOnlineUser(activity.getPackageName(), CHANNEL_ID,
						System.getProperty("sfonline.user", "sdkuser"), newToken());
				listener.onLoginSuccess(user, customParams);
			}
		});
	}

	public static void logout(Activity activity, Object customParams) {
		if (loginListener != null) {
			loginListener.onLogout(customParams);
		}
	}

	/** No payment can be made here: every order answers unpaid. */
	public static void pay(Activity activity, int price, String itemName, int count, String callbackInfo,
			String callbackUrl, SFOnlinePayResultListener listener) {
		listener.onFailed("unpaid");
	}

	/** Keeps the last value reported under each key (enterServer, createrole, levelup, ...). */
	public static void setData(Context context, String key, String value) {
		synchronized (data) {
			data.put(key, value);
		}
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel, String zoneId,
			String zoneName) {
		setData(activity, "roleData", roleId + "," + roleName + "," + roleLevel + "," + zoneId + "," + zoneName);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	// The stand-in has no screens or connections of its own, so the activity's lifecycle changes
	// nothing in it.
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	/** The activity is gone: its login listener is dropped. */
	public static void onDestroy(Activity activity) {
		loginListener = null;
	}

	private static String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		}
		return token.toString();
	}
}
