/*
 * Implements LYSDK's user interface by forwarding each call to the CSSuperSDKSDK singleton.
 * Construction initializes that SDK with the given activity, so it must happen before any login.
 */
package com.soldetix.supersdk;

import android.app.Activity;

import com.ly.sdk.LYSDK;
import com.ly.sdk.LYUserAdapter;
import com.ly.sdk.SDKParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.utils.Arrays;

public class CSSuperSDKUser extends LYUserAdapter{
	
	private String[] supportedMethods =
		{
			"login",
			"exit",
			"submitExtraData",
			"logout",
			"switchLogin"
		};
	
	private Activity context = null;
	
	public CSSuperSDKUser(Activity activity){
		super();
		context = activity;
		SDKParams params = LYSDK.getInstance().getSDKParams();
		CSSuperSDKSDK.getInstance().initSDK(activity, params);
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		// Only these five names are reported as supported.
		return Arrays.contain(supportedMethods, methodName);
	}
	
	@Override
	public void login() {
		// The activity stored at construction is reused for login and exit.
		CSSuperSDKSDK.getInstance().login(context);
	}

	
	@Override
	public void exit() {
		CSSuperSDKSDK.getInstance().exit(context);
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		CSSuperSDKSDK.getInstance().submitExtraData(extraData);
	}
	
	@Override
	public void switchLogin() {
		CSSuperSDKSDK.getInstance().switchLogin();
	}

	@Override
	public void logout() {
		CSSuperSDKSDK.getInstance().logout();
	}

}
