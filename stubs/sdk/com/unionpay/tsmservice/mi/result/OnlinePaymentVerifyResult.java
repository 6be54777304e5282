/* Stand-in for a UnionPay TSM (mobile payment) service result, which can't be had here: its fields travel as a Bundle. */
package com.unionpay.tsmservice.mi.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class OnlinePaymentVerifyResult implements Parcelable {
	public static final Parcelable.Creator<OnlinePaymentVerifyResult> CREATOR = new Parcelable.Creator<OnlinePaymentVerifyResult>() {
		@Override
		public OnlinePaymentVerifyResult createFromParcel(Parcel in) {
			return new OnlinePaymentVerifyResult(in.readBundle(OnlinePaymentVerifyResult.class.getClassLoader()));
		}

		@Override
		public OnlinePaymentVerifyResult[] newArray(int size) {
			return new OnlinePaymentVerifyResult[size];
		}
	};

	private final Bundle fields;

	public OnlinePaymentVerifyResult(Bundle fields) {
		this.fields = fields;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeBundle(fields);
	}
}
