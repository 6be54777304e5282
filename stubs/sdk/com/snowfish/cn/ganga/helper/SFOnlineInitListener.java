/* Stand-in for the Snowfish (易接) channel SDK, which can't be had here: the init callback. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
	void onResponse(String code, String desc);
}
