package com.peldevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.login.DragonControllerView;
import com.peldevik.sdk.login.LoginActivity;
import com.peldevik.sdk.login.service.AccountService;
import com.peldevik.sdk.pay.CmgePayListener;
import com.peldevik.sdk.pay.common.entity.PayCallbackInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry points for a game: the login screens, the float icon, pay, the role record and
 * the game's quit.
 */
public class CmgeSdkManager {
    private static CmgeSdkManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CmgeSdkManager getInstance() {
        if (instance == null) {
            instance = new CmgeSdkManager();
        }
        return instance;
    }

    /**
     * Opens the account-and-password login; with autoLogin and a saved session it first counts down
     * to logging that session in.
     */
    public void launchLoginActivity(Activity activity, ILoginCallback callback, boolean autoLogin) {
        LoginActivity.start(activity, callback, autoLogin ? LoginActivity.VIEW_AUTO : LoginActivity.VIEW_COMMON);
    }

    /** Opens the mobile-and-code login. */
    public void lauchPhoneModelLogin(Activity activity, ILoginCallback callback) {
        LoginActivity.start(activity, callback, LoginActivity.VIEW_SAFE);
    }

    /** Opens the account-and-password login to change accounts; a switch never logs in by itself. */
    public void switchLoginAccount(Activity activity, ILoginCallback callback, boolean autoLogin) {
        launchLoginActivity(activity, callback, false);
    }

    /** Opens the mobile-and-code login to change accounts. */
    public void switchPhoneModelLogin(Activity activity, ILoginCallback callback) {
        lauchPhoneModelLogin(activity, callback);
    }

    /** Shows the float icon at x, y (only once logged in). */
    public void showDragonController(Context context, int x, int y) {
        DragonControllerView.getInstance(context).attach(x, y);
    }

    public void hideDragonController(Context context) {
        DragonControllerView.getInstance(context).detach();
    }

    /**
     * Posts the order (price in yuan) to the server and tells listener, on the main thread, the
     * order's status as the server answers it: 0 paid, else not paid.
     */
    public void pay(final Activity activity, String serverId, String serverName, String roleId, String roleName,
                    String productId, int price, String description, String orderId, int count, int payType,
                    final CmgePayListener listener) {
        final JSONObject body = body("serverId", serverId, "serverName", serverName, "roleId", roleId,
                "roleName", roleName, "productId", productId, "price", price, "description", description,
                "orderId", orderId, "count", count, "payType", payType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int status = orderStatus(AccountService.getInstance(activity).post("PayOrder", body));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPayFinish(new PayCallbackInfo(status));
                    }
                });
            }
        }).start();
    }

    /** 0 when the server answers the order paid, 1 unpaid, else its error code; -1 without an answer. */
    private static int orderStatus(String answer) {
        if (answer == null) {
            return -1;
        }
        try {
            JSONObject json = new JSONObject(answer);
            int code = json.optInt("code", -1);
            if (code != 0) {
                return code;
            }
            return json.optBoolean("paid", false) ? 0 : 1;
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Posts the game role to the server in the background. */
    public void recordUserRole(final Context context, String serverId, String serverName, String roleId,
                               String roleName, String roleLevel) {
        final JSONObject body = body("serverId", serverId, "serverName", serverName, "roleId", roleId,
                "roleName", roleName, "roleLevel", roleLevel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = AccountService.getInstance(context).post("UserRole", body);
                Logger2.log("CmgeSdkManager", "UserRole answered " + answer);
            }
        }).start();
    }

    /** A request body from keys and values given in turn. */
    private static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /** The game quits or logs out: the float icon goes and the login token is dropped. */
    public void onGameQuit(Activity activity) {
        hideDragonController(activity.getApplicationContext());
        DeviceInfo.clear(activity);
    }

    /** The game paused; the host hides the float icon itself, so the SDK has nothing to pause. */
    public void onPause(Activity activity) {
    }

    /** The game resumed; the host shows the float icon itself, so the SDK has nothing to resume. */
    public void onResume(Activity activity) {
    }
}
