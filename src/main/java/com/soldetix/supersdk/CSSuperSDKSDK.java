/*
 * Bridges the LYSDK framework to the CmgeSdkManager channel SDK through a lazily created
 * singleton. initSDK registers lifecycle forwarding and must run first, because it sets the
 * application context that the login callbacks use for the floating controller. login,
 * switchLogin, pay, exit and logout then call the channel and report outcomes back to LYSDK as
 * numeric result codes or login JSON. Two settings read from SDKParams steer behaviour: the login
 * type and whether the floating controller is shown.
 */
package com.soldetix.supersdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.peldevik.sdk.CmgeSdkManager;
import com.peldevik.sdk.ILoginCallback;
import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.pay.CmgePayListener;
import com.peldevik.sdk.pay.common.entity.PayCallbackInfo;
import com.ly.sdk.ActivityCallbackAdapter;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.SDKParams;
import com.ly.sdk.UserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CSSuperSDKSDK {
	private static CSSuperSDKSDK instance = null;
	
	private Context context = null;
	/**
	 * 1 selects the phone-model login flow; any other value uses the login activity.
	 */
	private int loginType = 0;
	/**
	 * 0 (OPEN_FLOATDIALOG) lets the floating controller appear; any other value, such as
	 * CLOSE_FLOATDIALOG, keeps it hidden.
	 */
	private int floatDialogSetting = 0;
	
	private final int CLOSE_FLOATDIALOG = 1;
	private final int OPEN_FLOATDIALOG = 0;
	
	public CSSuperSDKSDK() {
		super();
		parseParams();
	}

	/**
	 * synchronized so that concurrent first calls create only one instance; creating it reads
	 * SDKParams right away.
	 */
	public static synchronized CSSuperSDKSDK getInstance(){
		if(instance == null){
			instance = new CSSuperSDKSDK();
		}
		return instance;
	}

	private void parseParams() {
		SDKParams params = LYSDK.getInstance().getSDKParams();
		// Only the float setting has a fallback; an exception from this read is not caught here.
		loginType = params.getInt("CHANNLE_LOGINTYPE");
		try {
			floatDialogSetting = params.getInt("CHANNLE_FLOATDIALOG_SETTING");
		} 
		catch (Exception e) {
			// A missing or unreadable setting falls back to showing the controller.
			floatDialogSetting = OPEN_FLOATDIALOG;
		}
	}
	
	public void initSDK(Activity paramActivity, SDKParams sdkParams){
		// The application context outlives the activity, so the callbacks below can keep using it.
		context = paramActivity.getApplicationContext();
		LYSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
			@Override
			public void onPause() {
				// The controller is hidden before the channel's own pause handling, and it is
				// shown again on resume when the setting allows.
				CmgeSdkManager.getInstance().hideDragonController(context);
				CmgeSdkManager.getInstance().onPause(paramActivity);
			}
			
			@Override
			public void onResume() {
				if(floatDialogSetting == OPEN_FLOATDIALOG){
					CmgeSdkManager.getInstance().showDragonController(context, 0, 300);
				}
				CmgeSdkManager.getInstance().onResume(paramActivity);
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}
			
		});
		// Initialization is reported as succeeded (code 1) right away, without waiting on the
		// channel SDK.
		LYSDK.getInstance().onResult(1, "init success");
		Log.d("LYSDK", "CMGE初始化===========");
	}
	
	public void login(final Activity activity) {
		// Re-reads SDKParams so that each login uses the current settings.
		parseParams();
		ILoginCallback callBack = new ILoginCallback(){
			@Override
			public void callback(int resultCode, String resultDescription, LoginResult loginResult) {
				// Result code 0 is success; any other code, including the user backing out,
				// reports code 5.
				if(resultCode == 0){
					Log.e("cmge_sdk_login_succeeded", resultDescription);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("userid",loginResult.userId);
                    map.put("username",loginResult.userName);
                    map.put("timestamp",loginResult.timestamp);
                    map.put("sign", loginResult.sign);
                    JSONObject jso = new JSONObject(map);
					// Login JSON goes to onLoginResult; switchLogin sends the same shape to
					// onSwitchAccount.
					LYSDK.getInstance().onLoginResult(jso.toString());
					if(floatDialogSetting == OPEN_FLOATDIALOG){
						CmgeSdkManager.getInstance().showDragonController(context, 0, 300);
					}
				}
				else{
					Log.e("cmge_sdk_login_user_quit", resultDescription);
					LYSDK.getInstance().onResult(5,"sdk login fail");
				}
			}
		};
		
		if(1 == loginType){
			CmgeSdkManager.getInstance().lauchPhoneModelLogin(activity, callBack);
		}
		else{
			CmgeSdkManager.getInstance().launchLoginActivity(activity, callBack, false);
		}
		
	}
	
	public void pay(PayParams data){
		Log.e("U8SDK", "进行支付");
		// The price is divided by 100 before it reaches the channel, so 600 becomes 6.
		CmgeSdkManager.getInstance().pay(LYSDK.getInstance().getContext(), 
				data.getServerId(),
				data.getServerName(), 
				data.getRoleId(), 
				data.getRoleName(), 
				data.getProductId(), 
				data.getPrice()/100, 
				"游戏充值", 
				data.getOrderID(), 
				1, 
				0, 
				new CmgePayListener(){
					@Override
					public void onPayFinish(PayCallbackInfo callback) {
						int statusCode = callback.statusCode;
						// statusCode 0 maps to result 10, and anything else maps to 11.
						if(statusCode == 0){
							LYSDK.getInstance().onResult(10, "sdk pay success");
						}
						else{
							LYSDK.getInstance().onResult(11, "sdk pay failed.");
						}
					}
		});
		
	}
	
	public void exit(Activity paramActivity) {
		// Dialogs must be built on the UI thread, so the confirmation is posted to the main
		// thread.
		LYSDK.getInstance().runOnMainThread(
			new Runnable() {
				@Override
		      	public void run() {
			        AlertDialog.Builder builder = new AlertDialog.Builder(LYSDK.getInstance().getContext());
			        builder.setTitle("确认退出？");
			        // The dialog is cancelable, so dismissing it with back reports neither exit
			        // code.
			        builder.setCancelable(true);
			        builder.setPositiveButton("确  定",  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Activity activity = LYSDK.getInstance().getContext();
							// Confirming notifies the channel of the quit before reporting exit
							// code 36; cancelling reports 37.
							CmgeSdkManager.getInstance().onGameQuit(activity);
							LYSDK.getInstance().onExit(36);
						}
					});
			        
			        builder.setNeutralButton("取  消",  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							LYSDK.getInstance().onExit(37);
						}
					});
			        builder.show();
			     }
			});
	}
	
	public void submitExtraData(UserExtraData extraData){
		// The server ID is converted to a string by concatenation.
		CmgeSdkManager.getInstance().recordUserRole(
				LYSDK.getInstance().getContext(), 
				""+extraData.getServerID(), 
				extraData.getServerName(), 
				extraData.getRoleID(), 
				extraData.getRoleName(), 
				extraData.getRoleLevel());
	}

	/**
	 * Uses the loginType from the last parameter read, and on success reports a switched account.
	 * As in login, the float controller is shown only when the float-dialog setting allows it.
	 */
	public void switchLogin(){
		// Uses the activity LYSDK currently holds rather than one passed in.
		final Activity activity = LYSDK.getInstance().getContext();
		ILoginCallback callBack = new ILoginCallback(){
			@Override
			public void callback(int resultCode, String resultDescription, LoginResult loginResult) {
				if(resultCode == 0){
					Log.e("cmge_sdk_login_succeeded", resultDescription);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("userid",loginResult.userId);
                    map.put("username",loginResult.userName);
                    map.put("timestamp",loginResult.timestamp);
                    map.put("sign", loginResult.sign);
                    JSONObject jso = new JSONObject(map);
					LYSDK.getInstance().onSwitchAccount(jso.toString());
					if(floatDialogSetting == OPEN_FLOATDIALOG){
						CmgeSdkManager.getInstance().showDragonController(context, 0, 300);
					}
				}
				else{
					Log.e("cmge_sdk_login_user_quit", resultDescription);
					LYSDK.getInstance().onResult(5,"sdk login fail");
				}
			}
		};
		
		// Mirrors login's choice of flow, using the switch variant of each.
		if(1 == loginType){
			CmgeSdkManager.getInstance().switchPhoneModelLogin(activity, callBack);
		}
		else{
			CmgeSdkManager.getInstance().switchLoginAccount(activity, callBack, false);
		}
	}
		
	public void logout(){
		final Activity activity = LYSDK.getInstance().getContext();
		// Logout ends the channel session the same way as confirming exit, but reports onLogout
		// instead of an exit code.
		CmgeSdkManager.getInstance().onGameQuit(activity);
		LYSDK.getInstance().onLogout();
	}
}
