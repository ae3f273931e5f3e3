package com.peldevik.sdk.login.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.entity.RealNameSwitch;
import com.peldevik.sdk.common.entity.ScreenConfig;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.login.bean.LoginResponse;
import com.peldevik.sdk.utils.ResUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Logs in on a worker thread and reports on the main thread. A success keeps what the SDK needs
 * afterwards: DeviceInfo's token, user name and VIP values, the screen flag, the real-name switch,
 * LoginSession.loginType, and, for an account login, the session and the account record; a mobile
 * login keeps the mobile number instead.
 */
public class LoginService {
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_MOBILE = 11;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The login whose answer is still wanted, and its screen (see release). */
    private static Object current;
    private static WeakReference<Activity> screen;

    public interface LoginCallback {
        /**
         * loginId is the login type used; ok tells success, else error says why; flag is 1 when
         * the login created the account.
         */
        void call(LoginResult result, int loginId, boolean ok, String error, int flag);
    }

    /** loginType 1: user and password are an account's; 11: a mobile number and its code. */
    public static void login(final Activity activity, final boolean auto, final int loginType,
                             final LoginCallback callback, final String user, final String password) {
        final Object token = start(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginResponse response = AccountService.getInstance(activity).gameLogin(user, password, loginType, auto);
                finish(token, activity, response, loginType, user, password, callback, false);
            }
        }).start();
    }

    /**
     * Registers a guest account, saves it as the last session, marks the account as one to update
     * (SDK_EXT_DANJI_ACCOUNT_UPDATE 1) and logs it in.
     */
    public static void guestLogin(final Activity activity, final LoginCallback callback) {
        final Object token = start(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountService service = AccountService.getInstance(activity);
                LoginResponse response = service.registerGuest();
                String account = null;
                String password = null;
                if (response != null && response.code == 0) {
                    account = response.account;
                    password = response.password;
                    LoginSession.save(activity, new LoginSession.SessionRecord(account, password, TYPE_ACCOUNT));
                    ChannelInfo.putInt(activity, "SDK_EXT_DANJI_ACCOUNT_UPDATE", 1);
                    response = service.gameLogin(account, password, TYPE_ACCOUNT, false);
                }
                finish(token, activity, response, TYPE_ACCOUNT, account, password, callback, true);
            }
        }).start();
    }

    /**
     * Drops the answer of a login in flight whose screen is closing or gone: its callback is not
     * called. A login of a screen still open keeps its answer (a view's finalizer calls this too).
     */
    public static synchronized void release() {
        Activity activity = screen == null ? null : screen.get();
        if (activity == null || activity.isFinishing()) {
            current = null;
        }
    }

    private static synchronized Object start(Activity activity) {
        current = new Object();
        screen = new WeakReference<Activity>(activity);
        return current;
    }

    private static synchronized boolean isCurrent(Object token) {
        return current == token;
    }

    private static void finish(final Object token, final Activity activity, final LoginResponse response,
                               final int loginType, String user, String password, final LoginCallback callback,
                               boolean guest) {
        final String error;
        final int flag;
        final LoginResult result;
        if (response == null) {
            error = ResStrings.getString(activity, ResUtil.getStringId(activity, "svc_network_error"));
            result = null;
            flag = 0;
        } else if (response.code != 0) {
            error = response.message;
            result = null;
            flag = 0;
        } else {
            error = null;
            flag = guest ? 1 : response.isNew;
            keep(activity, response, loginType, user, password);
            result = new LoginResult();
            result.userId = response.userId;
            result.userName = response.userName;
            result.timestamp = response.timestamp;
            result.sign = response.sign;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(token)) {
                    callback.call(result, loginType, result != null, error, flag);
                }
            }
        });
    }

    private static void keep(Context context, LoginResponse response, int loginType, String user, String password) {
        DeviceInfo.saveLogin(context, response.token, response.userName, response.vipLevel, response.vipValid);
        ScreenConfig.screenState.flag = response.screenFlag;
        RealNameSwitch.keep(context, response.realName != null ? response.realName : new JSONObject());
        LoginSession.loginType = loginType;
        if (loginType == TYPE_MOBILE) {
            ChannelInfo.putLastMobile(context, user);
            return;
        }
        LoginSession.save(context, new LoginSession.SessionRecord(user, password, loginType));
        AccountStore store = AccountStore.getInstance(context);
        AccountStore.AccountRecord record = new AccountStore.AccountRecord();
        record.userName = user;
        record.password = password;
        record.deviceId = DeviceInfo.getDeviceId(context);
        record.loginType = loginType;
        record.time = System.currentTimeMillis();
        if (store.contains(record)) {
            store.update(record);
        } else {
            store.insert(record);
        }
    }
}
