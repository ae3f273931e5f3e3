/*
 * The constructor reads the newest saved session and shows its user name. Attaching starts a
 * three-second countdown in AutoLoginDialog, driven by tick on a main-thread handler; when it runs
 * out the dialog closes and that session logs in with the auto flag. A user cancel, seen through
 * the dismiss listener, or a failed login both swap this view for MLoginCommonView.
 */
package com.peldevik.sdk.login.views;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.common.entity.AccountInfo;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.AutoLoginDialog;
import com.peldevik.sdk.login.LoginActivity;
import com.peldevik.sdk.login.service.LoginService;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.utils.ResUtil;

/**
 * The auto-login step: AutoLoginDialog counts 3, 2, 1, then the last session logs in; cancelling
 * the dialog, or a failed login, leads to the account-and-password screen instead.
 */
public class LoginView extends BaseView {
    /** Set by AutoLoginDialog when the user cancels the countdown; cleared when one starts. */
    public static boolean autoLoginCancelled = false;

    /**
     * Trace: 3 is shown on attach, and ticks after 1, 2 and 3 seconds show 2, then 1, then log in.
     */
    private static final int COUNTDOWN_SECONDS = 3;

    private final LoginActivity activity;
    private final AccountInfo account;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AutoLoginDialog dialog;
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds--;
            if (seconds > 0) {
                dialog.updateSeconds(seconds);
                handler.postDelayed(this, 1000);
            } else {
                // seconds is 0 here, so the dismiss listener does not treat this close as a
                // cancel.
                dialog.dismiss();
                login();
            }
        }
    };

    public LoginView(LoginActivity activity) {
        super(activity, ResUtil.getLayoutId(activity, "slyx_login_view"));
        this.activity = activity;
        this.account = LoginSession.getLastAccount(activity);
        ((TextView) findViewById(ResUtil.getId(activity, "slyx_login_view_account"))).setText(
                activity.getString(ResUtil.getStringId(activity, "slyx_login_view_account"), account.userName));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset so a flag left from an earlier countdown does not count as a cancel of this one.
        autoLoginCancelled = false;
        seconds = COUNTDOWN_SECONDS;
        dialog = new AutoLoginDialog(activity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A cancel before the count ran out stops the countdown.
                if (autoLoginCancelled && seconds > 0) {
                    // Removing tick keeps a pending step from logging in after the switch.
                    handler.removeCallbacks(tick);
                    showCommonView();
                }
            }
        });
        dialog.updateSeconds(seconds);
        dialog.show();
        handler.postDelayed(tick, 1000);
    }

    private void login() {
        // Type 1 is LoginService.TYPE_ACCOUNT and true marks the login automatic; the call returns
        // at once and the callback comes on the main thread.
        LoginService.login(activity, true, 1, new LoginService.LoginCallback() {
            @Override
            public void call(LoginResult result, int loginId, boolean ok, String error, int flag) {
                activity.cancelWaitingDialog();
                if (ok) {
                    LoginActivity.handleLoginResult(activity, result, loginId, flag);
                } else {
                    activity.showToastMsg(error);
                    showCommonView();
                }
            }
        }, account.userName, account.password);
        activity.showWaitingDialog();
    }

    /** Puts the account-and-password screen in this view's place. */
    private void showCommonView() {
        // Pops this view first so the common view takes its place rather than sitting above it.
        activity.popViewFromStack();
        activity.pushViewToStack(new MLoginCommonView(activity));
    }

    @Override
    public void cancelPending(boolean mayInterruptIfRunning) {
        handler.removeCallbacks(tick);
        // Dismissing fires the listener, which swaps views only when autoLoginCancelled is set.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
