// Stand-in for the game's super-SDK host program (com.ly.sdk), which can't be had: it loads the
// plug-in, hands it its settings and the game activity's lifecycle, and receives its results.
package com.ly.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's one instance. Each result the plug-in reports is printed to System.out as
 * "LYSDK &lt;what&gt; &lt;values&gt;" and kept, in order, in {@link #getResults()}.
 */
public class LYSDK {
    private static LYSDK instance;

    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private Activity context;
    private SDKParams sdkParams;
    private ActivityCallbackAdapter activityCallback;

    public static synchronized LYSDK getInstance() {
        if (instance == null) {
            instance = new LYSDK();
        }
        return instance;
    }

    /** The game activity starts the host with its settings before it creates the plug-ins. */
    public void init(Activity activity, SDKParams params) {
        this.context = activity;
        this.sdkParams = params;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public Activity getContext() {
        return context;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onResult(int code, String msg) {
        receive("onResult " + code + " " + msg);
    }

    public void onLoginResult(String result) {
        receive("onLoginResult " + result);
    }

    public void onSwitchAccount(String result) {
        receive("onSwitchAccount " + result);
    }

    public void onLogout() {
        receive("onLogout");
    }

    public void onExit(int code) {
        receive("onExit " + code);
    }

    /** What the plug-in has reported so far, oldest first, e.g. "onResult 1 init success". */
    public List<String> getResults() {
        return results;
    }

    private void receive(String result) {
        System.out.println("LYSDK " + result);
        results.add(result);
    }
}
