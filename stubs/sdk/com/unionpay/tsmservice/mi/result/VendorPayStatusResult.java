/* Stand-in for a UnionPay TSM (mobile payment) service result, which can't be had here: its fields travel as a Bundle. */
package com.unionpay.tsmservice.mi.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VendorPayStatusResult implements Parcelable {
	public static final Parcelable.Creator<VendorPayStatusResult> CREATOR = new Parcelable.Creator<VendorPayStatusResult>() {
		@Override
		public VendorPayStatusResult createFromParcel(Parcel in) {
			return new VendorPayStatusResult(in.readBundle(VendorPayStatusResult.class.getClassLoader()));
		}

		@Override
		public VendorPayStatusResult[] newArray(int size) {
			return new VendorPayStatusResult[size];
		}
	};

	private final Bundle fields;

	public VendorPayStatusResult(Bundle fields) {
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
