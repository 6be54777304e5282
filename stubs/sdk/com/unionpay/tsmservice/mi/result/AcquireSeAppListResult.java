/* Stand-in for a UnionPay TSM (mobile payment) service result, which can't be had here: its fields travel as a Bundle. */
package com.unionpay.tsmservice.mi.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AcquireSeAppListResult implements Parcelable {
	public static final Parcelable.Creator<AcquireSeAppListResult> CREATOR = new Parcelable.Creator<AcquireSeAppListResult>() {
		@Override
		public AcquireSeAppListResult createFromParcel(Parcel in) {
			return new AcquireSeAppListResult(in.readBundle(AcquireSeAppListResult.class.getClassLoader()));
		}

		@Override
		public AcquireSeAppListResult[] newArray(int size) {
			return new AcquireSeAppListResult[size];
		}
	};

	private final Bundle fields;

	public AcquireSeAppListResult(Bundle fields) {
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
