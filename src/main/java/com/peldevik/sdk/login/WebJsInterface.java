/*
 * Exposes methods to JavaScript running in a WebView. A page can close its activity, switch to the
 * account view, open the TapTap forum, hand back login credentials, or start a WeiXin share.
 * Bridge calls arrive off the main thread, so the methods that touch the activity post their work
 * with runOnUiThread. The credentials callback instead forwards a message to the Handler given at
 * construction.
 */
package com.peldevik.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.login.thirdparty.CmgeWeiXinLoginActivity;
import com.taptap.sdk.TapTapSdk;

public class WebJsInterface {
    private Handler handler;
    private int what;
    private Activity activity;

    /**
     * Leaves handler null, so an instance built this way must not receive the three-argument
     * callback.
     */
    public WebJsInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * The handler and message code are used only by the three-argument callback.
     */
    public WebJsInterface(Activity activity, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.activity = activity;
    }


    @JavascriptInterface
    public void callExitWeb() {
        Log.e("JS callExitWeb", "js call back executed");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void callOpenAccountMannageView() {
        Log.e("cmge_sdk", "callOpenAccountMannageView js call back executed: ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only these two activity types can switch views; for any other activity the call
                // does nothing.
                if (activity instanceof ManagementCenterActivity) {
                    ((ManagementCenterActivity) activity).showView(ManagementCenterActivity.VIEW_ACCOUNT);
                } else if (activity instanceof ServerCenterActivity) {
                    ((ServerCenterActivity) activity ).showView(ManagementCenterActivity.VIEW_ACCOUNT);
                }
            }
        });
    }

    @JavascriptInterface
    public void callTapTap(final String appId) {
        Log.e("JS callTapTap", "js call back executed: " + appId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Orientation and locale are read from the activity's configuration at call time,
                // so the forum gets the current screen orientation and language.
                int orientation = activity.getResources().getConfiguration().orientation;
                TapTapSdk.openTapTapForum(
                        activity,
                        appId,
                        orientation,
                        null,
                        activity.getResources().getConfiguration().locale
                );
            }
        });
    }

    @JavascriptInterface
    public void callback(String user, String pass, String clientOS) {
        Logger2.log("JS callback", "js call back executed");
        // The message carries the constructor's code in what, so the handler can tell this reply
        // apart from its other messages. The credentials travel in the data bundle under
        // "account", "password" and "clientOS".
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("account", user);
        bundle.putString("password", pass);
        bundle.putString("clientOS", clientOS);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void callback(String appId, String appSecret, String clientType, String token, int action) {
        Log.e("JS callback", "js call back executed");
        // Only actions 0 and 1 are forwarded, as the last share argument; any other value is
        // silently ignored.
        if (action == 0) {
            CmgeWeiXinLoginActivity.share(activity, appId, appSecret, clientType, token, 0);
        } else if (action == 1) {
            CmgeWeiXinLoginActivity.share(activity, appId, appSecret, clientType, token, 1);
        }
    }

}
