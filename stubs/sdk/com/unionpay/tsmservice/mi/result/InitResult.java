/* Stand-in for a UnionPay TSM (mobile payment) service result, which can't be had here: its fields travel as a Bundle. */
package com.unionpay.tsmservice.mi.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class InitResult implements Parcelable {
	public static final Parcelable.Creator<InitResult> CREATOR = new Parcelable.Creator<InitResult>() {
		@Override
		public InitResult createFromParcel(Parcel in) {
			return new InitResult(in.readBundle(InitResult.class.getClassLoader()));
		}

		@Override
		public InitResult[] newArray(int size) {
			return new InitResult[size];
		}
	};

	private final Bundle fields;

	public InitResult(Bundle fields) {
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
