/* Stand-in for a UnionPay TSM (mobile payment) service result, which can't be had here: its fields travel as a Bundle. */
package com.unionpay.tsmservice.mi.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PinRequestResult implements Parcelable {
	public static final Parcelable.Creator<PinRequestResult> CREATOR = new Parcelable.Creator<PinRequestResult>() {
		@Override
		public PinRequestResult createFromParcel(Parcel in) {
			return new PinRequestResult(in.readBundle(PinRequestResult.class.getClassLoader()));
		}

		@Override
		public PinRequestResult[] newArray(int size) {
			return new PinRequestResult[size];
		}
	};

	private final Bundle fields;

	public PinRequestResult(Bundle fields) {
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
