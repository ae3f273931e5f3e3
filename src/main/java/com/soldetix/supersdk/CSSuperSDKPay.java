/*
 * Pay adapter that reports support for every method name and forwards pay requests to the shared
 * CSSuperSDKSDK instance.
 */
package com.soldetix.supersdk;

import android.util.Log;

import com.ly.sdk.IPay;
import com.ly.sdk.PayParams;

public class CSSuperSDKPay implements IPay{

	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}

	@Override
	public void pay(PayParams data) {
		Log.e("U8SDK", "开始支付");
		CSSuperSDKSDK.getInstance().pay(data);	
	}

}
