/*
 * Receives one service reply for a pending addon request and forwards it to the callback
 * registered for that request. Each instance is tied to one call type and one request id; the
 * addon keeps, per call type, a map of callbacks keyed by the request id as a string. After
 * delivering, both onError and onResult remove that entry and set the call type's slot in c.r to 0
 * once no requests of that type remain.
 */
package com.unionpay.tsmservice.mi;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.unionpay.tsmservice.mi.result.AcquireSeAppListResult;
import com.unionpay.tsmservice.mi.result.EncryptDataResult;
import com.unionpay.tsmservice.mi.result.GetEncryptDataResult;
import com.unionpay.tsmservice.mi.result.InitResult;
import com.unionpay.tsmservice.mi.result.OnlinePaymentVerifyResult;
import com.unionpay.tsmservice.mi.result.PayResultNotifyResult;
import com.unionpay.tsmservice.mi.result.PinRequestResult;
import com.unionpay.tsmservice.mi.result.VendorPayStatusResult;

final class i_2 extends ITsmCallback.Stub{

	private UPTsmAddon c;
	/**
	 * Call type; selects the callback map and, in onResult, the result class to unpack.
	 */
	private int a;
	/**
	 * Request id; its decimal string is the key into the callback map.
	 */
	private int b;
	
	private i_2(UPTsmAddon addon, int callType, int requestId)
    {
        this.c = addon;
        this.a = callType;
        this.b = requestId;
    }

    // Package-level entry point so the addon can reach the private constructor.
    i_2(UPTsmAddon addon, int callType, int requestId, byte accessTag)
    {
        this(addon, callType, requestId);
    }

    @Override
    public final void onError(String errorCode, String errorDesc)
    {
        Bundle result = new Bundle();
        result.putString("errorCode", errorCode);
        result.putString("errorDesc", errorDesc);
        ITsmCallback callback = (ITsmCallback)UPTsmAddon.access$6400(c, a).get(String.valueOf(b));
        UPTsmAddon.access$6700(callback, result);
        UPTsmAddon.access$6400(c, a).remove(String.valueOf(b));
        if(UPTsmAddon.access$6400(c, a).isEmpty())
            c.r[a] = 0;
    }

	@Override
	public final void onResult(Bundle bundle) {
		Bundle result_bundle = new Bundle();
        Parcel parcel = Parcel.obtain();
        // Only errorCode is carried over; the service's raw result string is replaced by the
        // decoded Parcelable below.
        String strErrorCode = bundle.getString("errorCode");
        String strResult = bundle.getString("result");
        result_bundle.putString("errorCode", strErrorCode);
        if(!TextUtils.isEmpty(strResult))
        {
            // The result string is passed through UPTsmAddon.d, Base64-decoded with default flags,
            // and the bytes are loaded into the parcel and rewound to position 0 so readParcelable
            // starts at the beginning.
            byte abyte0[] = Base64.decode(UPTsmAddon.d(strResult), 0);
            if(abyte0 != null && abyte0.length != 0)
            {
                parcel.unmarshall(abyte0, 0, abyte0.length);
                parcel.setDataPosition(0);
            }
            // An empty decode leaves the parcel empty; the reply is then delivered at once with
            // the fixed error code 010035 in place of the service's.
            if(parcel.dataSize() == 0)
            {
            	result_bundle.putString("errorCode", "010035");
            	parcel.recycle();
            	ITsmCallback callback = (ITsmCallback)UPTsmAddon.access$6400(c, a).get(String.valueOf(b));
        		UPTsmAddon.access$6700(callback, result_bundle);
        		UPTsmAddon.access$6400(c, a).remove(String.valueOf(b));
        		if(UPTsmAddon.access$6400(c, a).isEmpty())
        			c.r[a] = 0;
            	return;
            }
        }
        // Each call type has its own result class, and types 8 and 9 share one. A null or empty
        // result string skips decoding, so the parcel read here is then empty.
        switch(a)
        {
        case 0:
            result_bundle.putParcelable("result", (InitResult)parcel.readParcelable(com.unionpay.tsmservice.mi.result.InitResult.class.getClassLoader()));
            break;

        case 1:
            result_bundle.putParcelable("result", (EncryptDataResult)parcel.readParcelable(com.unionpay.tsmservice.mi.result.EncryptDataResult.class.getClassLoader()));
            break;

        case 2:
            result_bundle.putParcelable("result", (GetEncryptDataResult)parcel.readParcelable(com.unionpay.tsmservice.mi.result.GetEncryptDataResult.class.getClassLoader()));
            break;

        case 6:
            result_bundle.putParcelable("result", (AcquireSeAppListResult)parcel.readParcelable(com.unionpay.tsmservice.mi.result.AcquireSeAppListResult.class.getClassLoader()));
            break;

        case 8:
        case 9:
            result_bundle.putParcelable("result", (VendorPayStatusResult)parcel.readParcelable(com.unionpay.tsmservice.mi.result.VendorPayStatusResult.class.getClassLoader()));
            break;
        case 10:
            result_bundle.putParcelable("result", (OnlinePaymentVerifyResult)parcel.readParcelable(com.unionpay.tsmservice.mi.result.OnlinePaymentVerifyResult.class.getClassLoader()));
            break;
        case 11:
            result_bundle.putParcelable("result", (PinRequestResult)parcel.readParcelable(com.unionpay.tsmservice.mi.result.PinRequestResult.class.getClassLoader()));
            break;
        case 12:
        	result_bundle.putParcelable("result", (PayResultNotifyResult)parcel.readParcelable(com.unionpay.tsmservice.mi.result.PinRequestResult.class.getClassLoader()));
        	break;
        default:
            // Unknown call types pass the service's bundle through unchanged.
            result_bundle = bundle;
            break;
        }
        // The parcel is recycled only after readParcelable has run, and before the callback is
        // invoked.
        parcel.recycle();
        ITsmCallback callback = (ITsmCallback)UPTsmAddon.access$6400(c, a).get(String.valueOf(b));
        UPTsmAddon.access$6700(callback, result_bundle);
        UPTsmAddon.access$6400(c, a).remove(String.valueOf(b));
        if(UPTsmAddon.access$6400(c, a).isEmpty())
            c.r[a] = 0;
	}

}
