package com.peldevik.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.peldevik.sdk.ILoginCallback;
import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.RealNameSwitch;
import com.peldevik.sdk.common.entity.ScreenConfig;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.login.views.LoginView;
import com.peldevik.sdk.login.views.MLoginCommonView;
import com.peldevik.sdk.login.views.MLoginSafeView;
import com.peldevik.sdk.login.views.RealNameView;

/**
 * The login screen. It reports to the ILoginCallback given to start exactly once: success when a
 * login (and the real-name check it asks for) completes, failure when the screen closes before.
 */
public class LoginActivity extends BaseActivity {
    /** Intent extra: the first view, one of VIEW_COMMON, VIEW_SAFE, VIEW_AUTO. */
    public static final String EXTRA_VIEW = "view";
    /** Account and password (MLoginCommonView). */
    public static final int VIEW_COMMON = 0;
    /** Mobile and code (MLoginSafeView). */
    public static final int VIEW_SAFE = 1;
    /** The auto-login countdown (LoginView), when a session is saved; else VIEW_COMMON. */
    public static final int VIEW_AUTO = 2;

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_CANCELLED = -1;

    /** The callback of the login screen now open; cleared once it is told. */
    private static ILoginCallback loginCallback;

    /** Opens the login screen on view; callback is told how it ends. */
    public static void start(Activity activity, ILoginCallback callback, int view) {
        loginCallback = callback;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_VIEW, view);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenConfig.ScreenState.orientation =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
        int view = getIntent().getIntExtra(EXTRA_VIEW, VIEW_COMMON);
        if (view == VIEW_SAFE) {
            pushViewToStack(new MLoginSafeView(this));
        } else if (view == VIEW_AUTO && LoginSession.getLastAccount(this) != null) {
            pushViewToStack(new LoginView(this));
        } else {
            pushViewToStack(new MLoginCommonView(this));
        }
    }

    /**
     * A login succeeded: when the account must or may verify its real name, RealNameView comes
     * first (leaving it reports failure if verifying is a must); then the game is told and the
     * screen closes.
     */
    public static void handleLoginResult(final LoginActivity activity, final LoginResult result, int loginId,
                                         int flag) {
        RealNameSwitch realNameSwitch = new RealNameSwitch(activity);
        if (realNameSwitch.getRequirement() == RealNameSwitch.Requirement.NOT_NEED) {
            complete(activity, result);
            return;
        }
        activity.pushViewToStack(new RealNameView(activity, realNameSwitch, new RealNameView.ResultListener() {
            @Override
            public void onResult(boolean isSuccess, int resultCode) {
                if (isSuccess) {
                    complete(activity, result);
                } else {
                    activity.finish();
                }
            }
        }));
    }

    private static void complete(LoginActivity activity, LoginResult result) {
        report(CODE_SUCCESS, "login success", result);
        activity.finish();
    }

    private static void report(int code, String description, LoginResult result) {
        ILoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            callback.callback(code, description, result);
        }
    }

    /** Closing without a completed login reports failure. */
    @Override
    public void finish() {
        super.finish();
        report(CODE_CANCELLED, "login cancelled", null);
    }

    /** Opens the customer-service page. */
    public static void connectServer(Activity activity) {
        Intent intent = new Intent(activity, ServerCenterActivity.class);
        intent.putExtra(ManagementCenterActivity.EXTRA_VIEW, ManagementCenterActivity.VIEW_SERVICE);
        activity.startActivity(intent);
    }
}
