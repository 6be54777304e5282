/*
 * Stand-in for the UnionPay TSM (mobile payment) service client, which can't be had here: only
 * the members the callback i_2 calls. Each call type keeps its pending callbacks by request id,
 * r marks the call types that have requests pending, and results come back unencrypted.
 */
package com.unionpay.tsmservice.mi;

import android.os.Bundle;

import java.util.HashMap;

public final class UPTsmAddon {
	/** Call types 0..12, as the service numbers its requests. */
	private static final int CALL_TYPES = 13;

	final int[] r = new int[CALL_TYPES];
	private final HashMap[] pending = new HashMap[CALL_TYPES];

	public UPTsmAddon() {
		for (int i = 0; i < CALL_TYPES; i++) {
			pending[i] = new HashMap();
		}
	}

	/** The pending callbacks of one call type, by request id. */
	static HashMap access$6400(UPTsmAddon addon, int callType) {
		return addon.pending[callType];
	}

	/** Hands a result to the caller's callback, if it is still waiting. */
	static void access$6700(ITsmCallback callback, Bundle result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	/** The service's result text as Base64 parcel data; the stand-in's channel is not encrypted. */
	static String d(String result) {
		return result;
	}
}
