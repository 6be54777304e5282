/* Stand-in for a UnionPay TSM (mobile payment) service result, which can't be had here: its fields travel as a Bundle. */
package com.unionpay.tsmservice.mi.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class GetEncryptDataResult implements Parcelable {
	public static final Parcelable.Creator<GetEncryptDataResult> CREATOR = new Parcelable.Creator<GetEncryptDataResult>() {
		@Override
		public GetEncryptDataResult createFromParcel(Parcel in) {
			return new GetEncryptDataResult(in.readBundle(GetEncryptDataResult.class.getClassLoader()));
		}

		@Override
		public GetEncryptDataResult[] newArray(int size) {
			return new GetEncryptDataResult[size];
		}
	};

	private final Bundle fields;

	public GetEncryptDataResult(Bundle fields) {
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
