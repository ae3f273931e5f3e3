/*
 * Checks the web screens of ManagementCenterActivity, where view 5 loads the forum page and view 6
 * the customer-service page. Their WebViewClient keeps links to the page's host inside the WebView
 * and hands other links to an outside activity. The bridge object registered as JsAndroid is taken
 * from the shadow WebView and called from a separate thread, as page script would call it.
 * fromPage joins that thread and then idles the main looper, so work the bridge posted has run
 * before the checks. A WeChat request shows up only as a ShadowLog line.
 */
package com.peldevik.sdk.login;

import static com.peldevik.sdk.login.ManagementCenterTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.peldevik.sdk.R;
import com.peldevik.sdk.login.views.BBSView;
import com.peldevik.sdk.login.views.ModifyPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The web pages and what their script may call through the JsAndroid bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private ManagementCenterActivity activity;

    /**
     * Casts the top view to BBSView, so only a web screen such as view 5 or 6 can be opened this
     * way.
     */
    private BBSView open(int view) {
        activity = Robolectric.buildActivity(ManagementCenterActivity.class, new Intent().putExtra("view", view))
                .setup().get();
        return (BBSView) top(activity);
    }

    /** Runs a bridge call on another thread, as page script does, then lets the main thread run. */
    private void fromPage(Runnable call) throws InterruptedException {
        // Joining before idling matters: the call must have posted its work before the looper
        // runs, or the checks would find nothing yet.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the log line written when a WeChat API object is created; the trailing comma keeps
     * "wx_a" from matching a longer id such as "wx_ab".
     */
    private boolean weChatAsked(String appId) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("createWXAPI, appId = " + appId + ",")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pagesLoadTheirUrlByTypeAndTheTitleCloseLeaves() {
        BBSView forum = open(5);
        assertEquals("http://127.0.0.1:18080/bbs", shadowOf(forum.webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.cmge_m_title_bbs),
                ((TextView) activity.findViewById(R.id.slyx_base_title_text)).getText());
        WebViewClient client = shadowOf(forum.webView).getWebViewClient();
        // true means the client handled the link itself; a same-host link is loaded into the same
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(forum.webView, "http://127.0.0.1:18080/bbs/topic/2"));
        assertEquals("http://127.0.0.1:18080/bbs/topic/2", shadowOf(forum.webView).getLastLoadedUrl());
        // a link off the trusted hosts opens in the browser, not under the page's bridge
        assertTrue(client.shouldOverrideUrlLoading(forum.webView, "https://outside.example/page"));
        assertEquals("http://127.0.0.1:18080/bbs/topic/2", shadowOf(forum.webView).getLastLoadedUrl());
        assertEquals("https://outside.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // The close button on this screen uses the real-name title's id.
        activity.findViewById(R.id.slyx_realname_title_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The service page also locks the activity to portrait.
        BBSView service = open(6);
        assertEquals("http://127.0.0.1:18080/kf", shadowOf(service.webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void pageScriptOpensTheAccountAndTapTapAndExits() throws Exception {
        WebJsInterface js = (WebJsInterface) shadowOf(open(5).webView).getJavascriptInterface("JsAndroid");
        // Page script can open the account view, build a TapTap topic link from an app id and
        // close the activity.
        fromPage(js::callOpenAccountMannageView);
        assertTrue(top(activity) instanceof ModifyPasswordView);

        fromPage(() -> js.callTapTap("1234"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.taptap.com/app/1234/topic", intent.getDataString());

        fromPage(js::callExitWeb);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageCallbackHandsAccountPasswordAndClientToTheHandler() throws Exception {
        open(6);
        Message[] got = {null};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original
                // after handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        };
        // The third argument, 7, becomes the message's what, and the bundle carries account,
        // password and clientOS.
        WebJsInterface js = new WebJsInterface(activity, handler, 7);
        fromPage(() -> js.callback("web_user", "web_pass", "android"));
        assertEquals(7, got[0].what);
        Bundle data = got[0].getData();
        assertEquals("web_user", data.getString("account"));
        assertEquals("web_pass", data.getString("password"));
        assertEquals("android", data.getString("clientOS"));
    }

    @Test
    public void weChatCallbackSharesOnlyForActionZeroOrOne() throws Exception {
        WebJsInterface js = (WebJsInterface) shadowOf(open(5).webView).getJavascriptInterface("JsAndroid");
        // Actions 0 and 1 create the WeChat API with the first argument as the app id; action 2
        // does not.
        fromPage(() -> js.callback("wx_a", "secret", "android", "token", 0));
        fromPage(() -> js.callback("wx_b", "secret", "android", "token", 1));
        fromPage(() -> js.callback("wx_c", "secret", "android", "token", 2));
        assertTrue(weChatAsked("wx_a"));
        assertTrue(weChatAsked("wx_b"));
        assertFalse(weChatAsked("wx_c"));
    }
}
