/*
 * Built after a guest account is created, it fills two text views from format strings with the new
 * name and password and holds the login answer in its fields; only the confirm click hands that
 * answer to LoginActivity.handleLoginResult, which finishes the login.
 */
package com.peldevik.sdk.login.views;

import android.view.View;
import android.widget.TextView;

import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.LoginActivity;
import com.peldevik.sdk.utils.ResUtil;

/**
 * Shows the name and password of a guest account just made; its button then completes the login.
 */
public class AccountInfoView extends BaseView {
    /**
     * The login answer held back until confirm; loginId and flag are passed on unchanged.
     */
    private final LoginActivity activity;
    private final LoginResult result;
    private final int loginId;
    private final int flag;
    private final View confirmButton;

    public AccountInfoView(LoginActivity activity, String userName, String password, LoginResult result,
                           int loginId, int flag) {
        // The layout is looked up by name at run time, and it must contain the three ids found
        // below.
        super(activity, ResUtil.getLayoutId(activity, "slyx_account_info_view"));
        this.activity = activity;
        this.result = result;
        this.loginId = loginId;
        this.flag = flag;
        ((TextView) findViewById(ResUtil.getId(activity, "slyx_account_info_name"))).setText(
                activity.getString(ResUtil.getStringId(activity, "slyx_account_info_name"), userName));
        ((TextView) findViewById(ResUtil.getId(activity, "slyx_account_info_password"))).setText(
                activity.getString(ResUtil.getStringId(activity, "slyx_account_info_password"), password));
        // Kept in a field so onClick can tell its clicks apart and disable it.
        confirmButton = findViewById(ResUtil.getId(activity, "slyx_account_info_confirm"));
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        activity.showTitleBar(true);
        activity.setTitleDesc(View.VISIBLE, ResStrings.getString(getContext(),
                ResUtil.getStringId(activity, "slyx_account_info_title")));
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // The login completes once.
            confirmButton.setEnabled(false);
            LoginActivity.handleLoginResult(activity, result, loginId, flag);
        }
    }
}
