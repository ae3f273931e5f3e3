/*
 * Shows a change-password form and submits it. The constructor inflates the layout and calls
 * bindViews, which fills and wires the username, old, new and confirm fields. A submit click
 * passes the two-second guard in onClick and reaches submit. submit checks the input, then runs a
 * background task that calls AccountService.changePassword. On success the result handler writes
 * the new credentials to AccountStore and LoginSession and pops the view. The title bar is shown
 * while the view is attached and hidden again on detach.
 */
package com.peldevik.sdk.login.views;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.peldevik.sdk.common.util.AsyncTaskCompat;
import com.peldevik.sdk.common.util.NetworkUtil;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.model.ModifyResponse;
import com.peldevik.sdk.login.service.AccountService;
import com.peldevik.sdk.login.service.AccountStore;
import com.peldevik.sdk.login.service.InputValidator;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.utils.ResUtil;

public class ModifyPasswordView extends BaseView {

    /**
     * Each image sits beside one input and is handed to that field's ImageFocusListener; userImage
     * is also forced selected when the username is locked.
     */
    private ImageView userImage;
    private ImageView oldPasswordImage;
    private ImageView newPasswordImage;
    private ImageView confirmPasswordImage;
    private ImageView eyeImage;
    private EditText usernameEdit;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Prefilled into usernameEdit by bindViews.
     */
    private String initialUsername = "";

    BaseActivity activity = null;

    /**
     * Replaced on every accepted submit, so cancelPending only reaches the most recent request.
     */
    AsyncTaskCompat<ModifyResponse> submitTask;
    /**
     * When false, bindViews disables the username field, so the prefilled name is the one
     * submitted.
     */
    boolean usernameEditable = false;

    AccountStore recordStore;

    /**
     * The int type is forwarded as updateType to changePassword; this view's own submit path sends
     * UPDATE_TYPE_COMMON, whose value is 1.
     */
    public enum UpdateType {
        UPDATE_TYPE_COMMON(1), UPDATE_TYPE_FIND_PASS_PHONE(2);

        public int type;

        UpdateType(int t) {
            type = t;
        }
    }

    /**
     * The fields must be assigned before bindViews, because bindViews reads initialUsername and
     * usernameEditable.
     */
    public ModifyPasswordView(BaseActivity activity, String initialName, boolean editable) {
        super(activity, ResUtil.getLayoutId(activity, "slyx_modify_password_view"));
        this.activity = activity;
        this.initialUsername = initialName;
        this.usernameEditable = editable;
        recordStore = AccountStore.getInstance(getContext());
        bindViews();
    }

    /**
     * Starts at 0, so the first submit click always clears the two-second gap check.
     */
    private long lastClickTime = 0;

    /**
     * authid and updateType are passed unchanged to the service; onClick supplies null and 1.
     * Checks run in a fixed order and stop at the first failure, which is shown as a toast.
     */
    private void submit(final String authid, final int updateType) {

        // Inputs are trimmed, so leading and trailing spaces are neither validated, compared nor
        // sent.
        final String username = usernameEdit.getText().toString().trim();
        final String oldPassword = oldPasswordEdit.getText().toString().trim();
        final String newPassword = newPasswordEdit.getText().toString().trim();
        final String confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // Each validator returns InputValidator.OK or a message ready to show to the user.
        String val = InputValidator.checkAccount(username, getContext());

        if (!val.equals(InputValidator.OK)) {
            activity.showToastMsg(val);
            return;
        }

        val = InputValidator.checkPassword(oldPassword, getContext());

        if (!val.equals(InputValidator.OK)) {
            activity.showToastMsg(val);
            return;
        }

        val = InputValidator.checkPassword(newPassword, getContext());

        if (!val.equals(InputValidator.OK)) {
            activity.showToastMsg(val);
            return;
        }

        // This runs only after both passwords pass the format check, so a mismatch message never
        // hides a format error.
        if (!newPassword.equals(confirmPassword)) {
            activity.showToastMsg(ResStrings.getString(getContext(),
                    ResUtil.getStringId(activity, "cmge_password_match_error")));
            return;
        }

        // The network check comes last, so input errors are still reported while offline.
        if (!NetworkUtil.isConnected(getContext())) {
            activity.showToastMsg(ResStrings.getString(getContext(),
                    ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
            return;
        }



        // The final locals are captured here; doInBackground sends the request and onPostExecute
        // routes the result to handleResponse.
        submitTask = new AsyncTaskCompat<ModifyResponse>() {

            protected ModifyResponse sendRequest() {
                return AccountService.getInstance(getContext()).changePassword(username,
                        oldPassword, newPassword, authid, updateType);
            }

            protected void handleResponse(ModifyResponse response) {
                // The waiting dialog is closed first, so it goes away whether the request
                // succeeds, fails or returns null.
                activity.cancelWaitingDialog();
                if (response != null) {
                    // A code of 0 means success; any other code keeps the form open.
                    if (response.code == 0) {
                        // save record
                        AccountStore.AccountRecord accountRecord = new AccountStore.AccountRecord();
                        // The record carries the new password, this device's id, the current login
                        // type and the current time.
                        accountRecord.status = 1;
                        accountRecord.userName = username;
                        accountRecord.password = newPassword;
                        accountRecord.deviceId = DeviceInfo.getDeviceId(activity);
                        accountRecord.loginType = LoginSession.loginType;
                        accountRecord.time = System.currentTimeMillis();
                        // A matching record is updated in place; otherwise a new one is inserted.
                        if (recordStore.contains(accountRecord))
                            recordStore.update(accountRecord);
                        else recordStore.insert(accountRecord);

                        // The session is saved with the same new password, keeping it in step with
                        // the stored record.
                        LoginSession.SessionRecord session = new LoginSession.SessionRecord(username, newPassword,
                                LoginSession.loginType, System.currentTimeMillis());
                        LoginSession.save(activity, session);
                        activity.showToastMsg(ResStrings.getString(getContext(),
                                ResUtil.getStringId(activity, "slyx_modify_password_ok")));
                        // The form is left only on success.
                        activity.popViewFromStackWithUpdatedContent();
                    } else if (response.message != null && !"".equals(response.message)) {
                        activity.showToastMsg(response.message);
                    }
                } else {
                    // A null response is reported as a network error.
                    activity.showToastMsg(ResStrings.getString(getContext(),
                            ResUtil.getStringId(activity, "slyx_netwrok_error")));
                }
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
            protected void onPostExecute(ModifyResponse result) {
                handleResponse(result);
            }

            @Override
            protected void onCancelled() {

            }

        };
        // The dialog opened here is closed by handleResponse or by cancelPending.
        submitTask.execute();
        activity.showWaitingDialog();
    }

    private void bindViews() {

        confirmPasswordImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_pass3_img"));

        userImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_user_img"));

        usernameEdit = (EditText) findViewById(ResUtil.getId(activity, "slyx_modify_username"));
        usernameEdit.setText(initialUsername);
        usernameEdit.setOnFocusChangeListener(new ImageFocusListener(userImage));
        // Stops the keyboard from opening its full-screen extract editor, for example in
        // landscape.
        usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (!usernameEditable) {
            usernameEdit.setEnabled(false);
            userImage.setSelected(true);
        }

        oldPasswordImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_pass1_img"));
        oldPasswordEdit = (EditText) findViewById(ResUtil.getId(activity, "slyx_modify_old_password_et"));
        oldPasswordEdit.setOnFocusChangeListener(new ImageFocusListener(oldPasswordImage));
        oldPasswordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        newPasswordImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_pass2_img"));
        newPasswordEdit = (EditText) findViewById(ResUtil.getId(activity, "slyx_modify_new_password_et"));
        newPasswordEdit.setOnFocusChangeListener(new ImageFocusListener(newPasswordImage));
        newPasswordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        confirmPasswordEdit = (EditText) findViewById(ResUtil.getId(activity, "slyx_modify_confirm_password_et"));
        confirmPasswordEdit.setOnFocusChangeListener(new ImageFocusListener(confirmPasswordImage));
        confirmPasswordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        eyeImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_eye_img"));
        // The eye starts unselected; selected means the password fields show plain text.
        eyeImage.setSelected(false);
        eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "slyx_eye_off"));

        // toggles whether the password fields show their text
        eyeImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each click flips the selected state and sets all three password fields to the
                // matching input type together.
                if (eyeImage.isSelected()) {
                    eyeImage.setSelected(false);
                    eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "slyx_eye_off"));
                    oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    eyeImage.setSelected(true);
                    eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "slyx_eye_on"));
                    oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        submitButton = (Button) findViewById(ResUtil.getId(activity, "slyx_modify_submit_bt"));
        // Both buttons route to this view's onClick, which tells them apart by resource id.
        submitButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(ResUtil.getId(activity, "slyx_modify_cancel_bt"));
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void cancelPending(boolean mayInterruputIfRunning) {
        // Also closes the waiting dialog, even when no task was ever started.
        if (null != submitTask) submitTask.cancel(mayInterruputIfRunning);
        activity.cancelWaitingDialog();
    }


    @Override
    protected void onAttachedToWindow() {
        // The title is set on attach and cleared in onDetachedFromWindow.
        activity.showTitleBar(true);
        activity.setTitleDesc(View.VISIBLE, ResStrings.getString(getContext(),
                ResUtil.getStringId(activity, "slyx_modify_password_title")));
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        long currentClickTime = System.currentTimeMillis();

        if (viewId == ResUtil.getId(activity, "slyx_modify_submit_bt")) {
            // ignore repeated submits within two seconds
            if (currentClickTime - lastClickTime > 2000) {
                lastClickTime = currentClickTime;
                submit(null, UpdateType.UPDATE_TYPE_COMMON.type);
            }

        } else if (viewId == ResUtil.getId(activity, "slyx_modify_cancel_bt")) {
            // Cancel leaves the form without sending anything.
            activity.popViewFromStackWithUpdatedContent();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.showTitleBar(false);
        activity.setTitleDesc(View.GONE, "");
        super.onDetachedFromWindow();
    }

}
