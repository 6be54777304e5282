/*
 * Single-method callback that returns one string; SdkBase.onLogin takes it as its listener.
 */
package ysj.sdk;

public interface StringCallback {
	public void onValue(String value);
}
