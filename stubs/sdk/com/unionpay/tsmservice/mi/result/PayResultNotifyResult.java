/* Stand-in for a UnionPay TSM (mobile payment) service result, which can't be had here: its fields travel as a Bundle. */
package com.unionpay.tsmservice.mi.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PayResultNotifyResult implements Parcelable {
	public static final Parcelable.Creator<PayResultNotifyResult> CREATOR = new Parcelable.Creator<PayResultNotifyResult>() {
		@Override
		public PayResultNotifyResult createFromParcel(Parcel in) {
			return new PayResultNotifyResult(in.readBundle(PayResultNotifyResult.class.getClassLoader()));
		}

		@Override
		public PayResultNotifyResult[] newArray(int size) {
			return new PayResultNotifyResult[size];
		}
	};

	private final Bundle fields;

	public PayResultNotifyResult(Bundle fields) {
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
