/* Stand-in for the Snowfish (易接) channel SDK, which can't be had here: the payment callbacks. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String result);

	void onOderNo(String orderNo);

	void onFailed(String reason);
}
