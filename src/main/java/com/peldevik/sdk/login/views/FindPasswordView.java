/*
 * Two actions share this screen. The code button checks the number and the network, locks itself
 * and lets LoginType send the code, which then reports a countdown through this view's handler.
 * The submit button checks number, code and new password, runs the reset on an AsyncTaskCompat
 * with the waiting dialog up, and on success leaves the screen. cancelPending stops a reset in
 * flight when the view is dropped.
 */
package com.peldevik.sdk.login.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.util.AsyncTaskCompat;
import com.peldevik.sdk.common.util.LoginType;
import com.peldevik.sdk.common.util.NetworkUtil;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.model.ModifyResponse;
import com.peldevik.sdk.login.service.AccountService;
import com.peldevik.sdk.login.service.InputValidator;
import com.peldevik.sdk.utils.ResUtil;

/**
 * Resets the password of a mobile number's account with a code sent to that number.
 */
public class FindPasswordView extends BaseView {
    /**
     * The what value LoginType is given for its countdown messages; handleMessage does not read
     * it.
     */
    private static final int VCODE_COUNTDOWN = 1;
    /** UpdatePwd type: the password is reset with a code sent to the phone. */
    private static final int UPDATE_TYPE_FIND_PASS_PHONE = 2;

    private final BaseActivity activity;
    private final EditText phoneEdit, vcodeEdit, passwordEdit;
    private final Button vcodeButton, submitButton;
    private AsyncTaskCompat<ModifyResponse> resetTask;

    /** Shows the seconds LoginType posts on the code button; "0" makes it usable again. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be set; e.g. an obj of 59 shows "59" followed by the again-text, and
            // "0" restores the button.
            String seconds = msg.obj.toString();
            if ("0".equals(seconds)) {
                // Undoes the enabled and selected changes made in sendVcode.
                vcodeButton.setEnabled(true);
                vcodeButton.setSelected(false);
                vcodeButton.setText(ResUtil.getStringId(getContext(), "slyx_vcode_submit_bt"));
            } else {
                vcodeButton.setText(seconds + ResStrings.getString(getContext(),
                        ResUtil.getStringId(getContext(), "slyx_get_vcode_again")));
            }
        }
    };

    public FindPasswordView(BaseActivity activity) {
        super(activity, ResUtil.getLayoutId(activity, "slyx_find_password_view"));
        this.activity = activity;
        phoneEdit = (EditText) findViewById(ResUtil.getId(activity, "slyx_find_phone_et"));
        vcodeEdit = (EditText) findViewById(ResUtil.getId(activity, "slyx_find_vcode_et"));
        passwordEdit = (EditText) findViewById(ResUtil.getId(activity, "slyx_find_password_et"));
        vcodeButton = (Button) findViewById(ResUtil.getId(activity, "slyx_find_vcode_bt"));
        vcodeButton.setOnClickListener(this);
        submitButton = (Button) findViewById(ResUtil.getId(activity, "slyx_find_submit_bt"));
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        activity.showTitleBar(true);
        activity.showTitileCloseButton(true);
        activity.setTitleDesc(View.VISIBLE, ResStrings.getString(getContext(),
                ResUtil.getStringId(activity, "slyx_find_password_title")));
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        if (v == vcodeButton) {
            sendVcode();
        } else if (v == submitButton) {
            resetPassword();
        }
    }

    private void sendVcode() {
        String phone = phoneEdit.getText().toString().trim();
        String err = InputValidator.checkMobile(phone, getContext());
        // An empty or malformed number shows its message as a toast and nothing is sent; e.g.
        // "21234567890" fails the leading-1 rule.
        if (!err.equals(InputValidator.OK)) {
            activity.showToastMsg(err);
            return;
        }
        if (!NetworkUtil.isConnected(getContext())) {
            activity.showToastMsg(ResStrings.getString(getContext(),
                    ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
            return;
        }
        // Locked before sending so a second tap cannot ask again; only a "0" message from the
        // countdown unlocks it.
        vcodeButton.setEnabled(false);
        vcodeButton.setSelected(true);
        // The handler and VCODE_COUNTDOWN route the countdown back to handleMessage.
        new LoginType().sendVcode(activity, phone, phone, LoginType.Kind.MOBILE_LOGIN_TYPE, handler, VCODE_COUNTDOWN);
    }

    /** Checks the number, the code and the new password, then asks the server to reset it. */
    private void resetPassword() {
        final String phone = phoneEdit.getText().toString().trim();
        final String vcode = vcodeEdit.getText().toString().trim();
        // Trimming drops outer spaces only; checkPassword still rejects a space inside.
        final String password = passwordEdit.getText().toString().trim();
        String err = InputValidator.checkMobile(phone, getContext());
        // Each check runs only while the earlier ones passed, so just the first failure is shown;
        // e.g. a bad number skips the code and password checks.
        if (err.equals(InputValidator.OK)) {
            err = InputValidator.checkVcode(vcode, getContext());
        }
        if (err.equals(InputValidator.OK)) {
            err = InputValidator.checkPassword(password, getContext());
        }
        if (!err.equals(InputValidator.OK)) {
            activity.showToastMsg(err);
            return;
        }
        if (!NetworkUtil.isConnected(getContext())) {
            activity.showToastMsg(ResStrings.getString(getContext(),
                    ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
            return;
        }
        resetTask = new AsyncTaskCompat<ModifyResponse>() {
            @Override
            protected Object doInBackground() {
                // No old password is sent, only the code, with update type 2.
                return AccountService.getInstance(activity).changePassword(phone, "", password, vcode,
                        UPDATE_TYPE_FIND_PASS_PHONE);
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected void onPostExecute(ModifyResponse response) {
                // Closes the dialog shown when the task started, in every branch.
                activity.cancelWaitingDialog();
                // null means no answer arrived; a nonzero code carries the server's own message.
                if (response == null) {
                    activity.showToastMsg(ResStrings.getString(getContext(),
                            ResUtil.getStringId(activity, "slyx_netwrok_error")));
                } else if (response.code == 0) {
                    activity.showToastMsg(ResStrings.getString(getContext(),
                            ResUtil.getStringId(activity, "slyx_modify_password_ok")));
                    // The screen is left only after a success; on failure the fields stay for
                    // another try.
                    activity.popViewFromStackWithUpdatedContent();
                } else {
                    activity.showToastMsg(response.message);
                }
            }
        };
        resetTask.execute();
        activity.showWaitingDialog();
    }

    @Override
    public void cancelPending(boolean mayInterruptIfRunning) {
        // resetTask is null until a reset has started; the waiting dialog is closed either way.
        if (resetTask != null) {
            resetTask.cancel(mayInterruptIfRunning);
        }
        activity.cancelWaitingDialog();
    }
}
