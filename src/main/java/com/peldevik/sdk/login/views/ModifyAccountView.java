/*
 * Form that changes an account's name and password, starting from the account and password given
 * to the constructor. Submit accepts at most one click per two seconds. It checks the new name,
 * the new password and its confirmation, then the network, and sends all of them to
 * AccountService.modifyAccount in a background task. On a code 0 reply the new credentials are
 * written to AccountStore and LoginSession and the view is popped; other replies only show a
 * message. An eye icon switches both password fields between hidden and visible text, and the
 * title bar shows only while the view is attached.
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
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.model.ModifyResponse;
import com.peldevik.sdk.login.service.AccountService;
import com.peldevik.sdk.login.service.AccountStore;
import com.peldevik.sdk.login.service.InputValidator;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.utils.ResUtil;

public class ModifyAccountView extends BaseView {

	/**
	 * The current credentials from the constructor, sent along with the new ones in each modify
	 * request.
	 */
	private String oldAccount = "";
	private String oldPassword = "";
	BaseActivity activity = null;
	/**
	 * Time of the last accepted submit click in ms; starting at 0 lets the first click through.
	 */
	private long lastClickTime = 0;
	private EditText usernameInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button submitButton;
	private Button cancelButton;
	AccountStore accountStore;

	public ModifyAccountView(BaseActivity activity, String username, String password) {
		super(activity, ResUtil.getLayoutId(activity, "slyx_modify_account_view"));
		this.activity = activity;
		oldAccount = username;
		oldPassword = password;
		accountStore = AccountStore.getInstance(getContext());
		initViews();

	}

	private void submitModify(final String encryType, int updateType) {
		// All three fields are trimmed, so "abc123 " and "abc123" count as a match.
		final String username = usernameInput.getText().toString().trim();
		final String password = newPasswordInput.getText().toString().trim();
		String confirmPassword = confirmPasswordInput.getText().toString().trim();
		String err = InputValidator.checkAccount(username, getContext());
		if (!err.equals(InputValidator.OK)) {
			activity.showToastMsg(err);
			return;
		}
		err = InputValidator.checkPassword(password, getContext());

		if (!err.equals(InputValidator.OK)) {
			activity.showToastMsg(err);
			return;
		}

		// Checked after both validators, so a mismatch message appears only for a valid name and
		// password.
		if (!password.equals(confirmPassword)) {
			activity.showToastMsg(ResStrings.getString(getContext(), ResUtil.getStringId(activity, "cmge_password_match_error")));
			return;
		}

		if (NetworkUtil.isConnected(getContext()) == false) {
			activity.showToastMsg(ResStrings.getString(getContext(), ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
			return;
		}

		// Replaces any earlier task reference, so cancelPending reaches only the latest request.
		updateTask = new AsyncTaskCompat<ModifyResponse>() {

			@Override
			protected void onPostExecute(ModifyResponse result) {
				handleResult(result);
			}

			protected ModifyResponse doRequest() {
				return AccountService.getInstance(ModifyAccountView.this.getContext()).modifyAccount(username, oldAccount, oldPassword, password);
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onCancelled() {

			}

			@Override
			protected Object doInBackground() {
				return doRequest();
			}

			protected void handleResult(ModifyResponse response) {
				// Closes the waiting dialog on every path before the reply is handled.
				ModifyAccountView.this.activity.cancelWaitingDialog();
				if (response != null) {
					if (response.code == 0) {
						// On success this stored flag is set to 0 in the app context.
						ChannelInfo.putInt(AccountService.appContext, "SDK_EXT_DANJI_ACCOUNT_UPDATE", 0);
						AccountStore.AccountRecord record = new AccountStore.AccountRecord();
						record.status = 1;
						record.userName = username;
						record.password = password;
						record.deviceId = DeviceInfo.getDeviceId(activity);
						record.loginType = LoginSession.loginType;
						record.time = System.currentTimeMillis();
						// An existing record for the account is updated; otherwise a new one is
						// inserted.
						boolean ret = accountStore.contains(record);
						if (ret) {
							accountStore.update(record);
						} else {
							accountStore.insert(record);
						}
						// The saved session takes the new name, the new password, the current
						// login type and the current time.
						LoginSession.save(activity, new LoginSession.SessionRecord(username, password, LoginSession.loginType,
								System.currentTimeMillis()));
						activity.showToastMsg(ResStrings.getString(ModifyAccountView.this.getContext(), ResUtil.getStringId(activity, "slyx_modify_password_ok")));
						// Leaves the form after success; a failure keeps it open for another try.
						activity.popViewFromStackWithUpdatedContent();
					} else {
						if (response.message != null && (!"".equals(response.message))) {
							activity.showToastMsg(response.message);
						}

					}
				} else {
					activity.showToastMsg(ResStrings.getString(ModifyAccountView.this.getContext(), ResUtil.getStringId(activity, "slyx_netwrok_error")));

				}
			}

		};

		updateTask.execute();
		activity.showWaitingDialog();
	}

	/**
	 * Update kinds with numeric codes 1 and 2; the submit click passes UPDATE_TYPE_COMMON.
	 */
	public enum UpdateType {
		UPDATE_TYPE_COMMON(1), UPDATE_TYPE_FIND_PASS_PHONE(2);
		public int type = 0;

		UpdateType(int type) {
			this.type = type;
		}
	};

	AsyncTaskCompat<ModifyResponse> updateTask;

	@Override
	public void cancelPending(boolean mayInterruptIfRunning) {
		if (updateTask != null) {
			updateTask.cancel(mayInterruptIfRunning);
		}

		// The dialog is closed here in every case, since the task's onCancelled does nothing.
		activity.cancelWaitingDialog();
	}

	private void initViews() {
		confirmPassImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_pass3_img"));
		userImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_user_img"));
		usernameInput = (EditText) findViewById(ResUtil.getId(activity, "slyx_modify_username"));
		usernameInput.setOnFocusChangeListener(new ImageFocusListener(userImage));
		usernameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		newPassImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_pass2_img"));

		newPasswordInput = (EditText) findViewById(ResUtil.getId(activity, "slyx_modify_new_password_et"));
		newPasswordInput.setOnFocusChangeListener(new ImageFocusListener(newPassImage));
		newPasswordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		confirmPasswordInput = (EditText) findViewById(ResUtil.getId(activity, "slyx_modify_confirm_password_et"));
		confirmPasswordInput.setOnFocusChangeListener(new ImageFocusListener(confirmPassImage));
		confirmPasswordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		eyeImage = (ImageView) findViewById(ResUtil.getId(activity, "slyx_modify_eye_img"));
		// Starts in the hidden mode: unselected with the eye-off image; each click flips the
		// selected state that records which mode is on.
		eyeImage.setSelected(false);
		eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "slyx_eye_off"));

		eyeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden mode uses text with the password variation, visible mode text with the
				// visible-password variation.
				if (eyeImage.isSelected()) {
					eyeImage.setSelected(false);
					eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "slyx_eye_off"));
					newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					eyeImage.setSelected(true);
					eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "slyx_eye_on"));
					newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}

			}
		});
		submitButton = (Button) findViewById(ResUtil.getId(activity, "slyx_modify_submit_bt"));
		submitButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(ResUtil.getId(activity, "slyx_modify_cancel_bt"));
		cancelButton.setOnClickListener(this);

	}

	private ImageView eyeImage;
	private ImageView userImage;
	private ImageView newPassImage;
	private ImageView confirmPassImage;

	@Override
	protected void onAttachedToWindow() {
		// The title bar and the modify title are shown while this view is attached;
		// onDetachedFromWindow hides them again.
		activity.showTitleBar(true);
		activity.setTitleDesc(View.VISIBLE,
				ResStrings.getString(getContext(), ResUtil.getStringId(activity, "slyx_modify_account_title")));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		activity.showTitleBar(false);
		activity.setTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		long currentClickTime = System.currentTimeMillis();
		// Ids are resolved through ResUtil on each click rather than kept in fields.
		if (viewId == ResUtil.getId(activity, "slyx_modify_submit_bt")) {
			// A submit goes through only if it comes more than 2000 ms after the last accepted
			// one; e.g. accepted at 10000, then ignored at 11500 and at 12000, accepted at 12001.
			if (currentClickTime - lastClickTime > 2 * 1000) {
				lastClickTime = currentClickTime;
				submitModify(null, UpdateType.UPDATE_TYPE_COMMON.type);
			}

		} else if (viewId == ResUtil.getId(activity, "slyx_modify_cancel_bt")) {
			// Cancel leaves the form without sending anything.
			activity.popViewFromStackWithUpdatedContent();
		}
	}

}
