package com.peldevik.sdk.login.thirdparty;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sharing for the web pages' script bridge, through the WeChat OpenSDK.
 */
public class CmgeWeiXinLoginActivity {

    /**
     * Registers appId with WeChat and sends the token as a text message to the scene: 0 a chat
     * (SendMessageToWX.Req.WXSceneSession), 1 the moments timeline (WXSceneTimeline). Sharing
     * needs neither the app secret nor the client type. Returns whether WeChat took the request
     * (false when WeChat is not installed).
     */
    public static boolean share(Activity activity, String appId, String appSecret, String clientType,
                                String token, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(token));
        message.description = token;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
