/*
 * Stand-in for the UnionPay TSM (mobile payment) service interface, which can't be had here: the
 * binder callback through which the service answers one request.
 */
package com.unionpay.tsmservice.mi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface ITsmCallback extends IInterface {
	void onResult(Bundle result);

	void onError(String errorCode, String errorDesc);

	/**
	 * This Stub has no onTransact or asInterface, so calls arriving through the binder never reach
	 * onResult or onError. An AIDL-generated Stub, by contrast, unpacks each incoming call and
	 * passes it to the matching method.
	 */
	abstract class Stub extends Binder implements ITsmCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
