/*
 * Shows a confirm screen for a QR code login token passed to the constructor. Confirm checks the
 * network, then sends a QrCodeLoginRequest with the token and this device's id in a background
 * task. The task's result handler closes the waiting dialog and finishes the activity, with a
 * toast only when the login was not accepted. Cancel finishes the activity at once.
 */
package com.peldevik.sdk.login.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.peldevik.sdk.common.util.AsyncTaskCompat;
import com.peldevik.sdk.common.util.JsonUtil;
import com.peldevik.sdk.common.util.NetworkUtil;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.util.StringUtils;
import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.entity.Response;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.service.AccountService;
import com.peldevik.sdk.login.request.QrCodeLoginRequest;
import com.peldevik.sdk.utils.ResUtil;

public class QrCodeLoginconfirmView extends BaseView {

    private Button confirmButton;

    private Button cancelButton;

    BaseActivity activity;

    AsyncTaskCompat<Response> pendingTask = null;

    /**
     * When true, handleResult returns right after closing the dialog, with no toast and without
     * finishing.
     */
    private boolean dismissed = false;

    private AsyncTaskCompat<String> confirmTask = null;

    /**
     * The token is kept here until the confirm button sends it.
     */
    private String qrCode = "";

    public QrCodeLoginconfirmView(BaseActivity activity, String token) {
        super(activity, ResUtil.getLayoutId(activity, "slyx_qrcode_login_comfirm_view"));
        this.activity = activity;
        this.qrCode = token;
        bindViews();
    }


    private void confirmLogin(final String token) {

        // When offline, the request is not sent and the screen stays open.
        if (!NetworkUtil.isConnected(activity)) {
            activity.showToastMsg(ResStrings.getString(getContext(),
                    ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
            return;
        }

        confirmTask = new AsyncTaskCompat<String>() {
            protected String sendRequest() {
                return AccountService.getInstance(activity).qrCodeLogin(
                        new QrCodeLoginRequest(token, 3, String.valueOf(DeviceInfo.getDeviceId(activity))));
            }

            protected void handleResult(String json) {
                // The dialog is closed before the dismissed check, so it never stays open.
                activity.cancelWaitingDialog();
                if (dismissed) {
                    return;
                }
                // The no-network text is the default error; it is shown when the reply is empty or
                // does not parse.
                String errString = activity.getResources().getString(
                        ResUtil.getStringId(activity, "slyx_no_netwrok_connected"));
                if (!StringUtils.isEmpty(json)) {
                    Response response = JsonUtil.parse(Response.class, json);
                    // A code of 0 finishes the activity without a toast.
                    if (response != null && response.code == 0) {
                        activity.finish();
                        return;
                    } else if (response != null) {
                        // Any other code replaces the default text with the message from the
                        // reply.
                        errString = response.message;
                    }
                }
                activity.showToastMsg(errString);
                // A failed login still finishes the activity after the toast.
                activity.finish();
            }

            @Override
            protected Object doInBackground() {
                return sendRequest();
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onCancelled() {

            }

        };
        confirmTask.execute();
        // The dialog opened here is closed in handleResult.
        activity.showWaitingDialog();
    }

    private void bindViews() {
        confirmButton = (Button) findViewById(ResUtil.getId(activity, "qrcode_login_confirm"));
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(ResUtil.getId(activity, "qrcode_login_cancel"));
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // This screen hides the title bar while it is shown.
        activity.showTitleBar(false);
        super.onAttachedToWindow();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResUtil.getId(activity, "qrcode_login_confirm")) {
            confirmLogin(qrCode);
        } else if (viewId == ResUtil.getId(activity, "qrcode_login_cancel")) {
            activity.finish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
