/*
 * Single-method completion callback; SdkBase.getRechargeConnect returns one and returns null by
 * default.
 */
package ysj.sdk;

public interface TaskCallback {
	public void onComplete();
}
