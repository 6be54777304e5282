/* Stand-in for a UnionPay TSM (mobile payment) service result, which can't be had here: its fields travel as a Bundle. */
package com.unionpay.tsmservice.mi.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class EncryptDataResult implements Parcelable {
	public static final Parcelable.Creator<EncryptDataResult> CREATOR = new Parcelable.Creator<EncryptDataResult>() {
		@Override
		public EncryptDataResult createFromParcel(Parcel in) {
			return new EncryptDataResult(in.readBundle(EncryptDataResult.class.getClassLoader()));
		}

		@Override
		public EncryptDataResult[] newArray(int size) {
			return new EncryptDataResult[size];
		}
	};

	private final Bundle fields;

	public EncryptDataResult(Bundle fields) {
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
