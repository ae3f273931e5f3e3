/*
 * Shows a real-name verification form inside the SDK activity and reports the outcome to a
 * ResultListener. The RealNameSwitch passed in decides which sections are shown: the phone and
 * code section, and the name and ID-card section. It also decides which fields are checked on
 * submit and whether leaving the form counts as success. Submit runs verifyRealName, an
 * AsyncTaskCompat that calls AccountService and passes a RealNameResult back through
 * VerifyCallback. The code button starts a countdown label and hands the handler to
 * LoginType.sendVcode. All click targets share one two-second debounce timestamp.
 */
package com.peldevik.sdk.login.views;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.common.util.RealNameReporter;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.util.AsyncTaskCompat;
import com.peldevik.sdk.common.util.StringUtils;
import com.peldevik.sdk.common.util.LoginType;
import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.entity.RealNameSwitch;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.response.RealNameResponse;
import com.peldevik.sdk.login.service.AccountService;
import com.peldevik.sdk.login.request.UserRealNameDetailRequest;
import com.peldevik.sdk.utils.ResUtil;

public class RealNameView extends BaseView implements View.OnClickListener {

	/**
	 * Set only through initWithParams, and the sole constructor passes null for it.
	 */
	private LoginResult loginResult = null;

	/**
	 * May be null; every call site checks it before reporting success or failure to the host.
	 */
	private ResultListener resultCallback = null;

	private BaseActivity activity;
	private EditText usernameEdit;
	private EditText identityCardEdit;
	private Button submitButton;
	private RealNameSwitch realNameSwitch;
	private RelativeLayout vcodeLayout;
	private RelativeLayout antiAddictionLayout;
	private EditText phoneEdit;
	private EditText vcodeEdit;
	private Button vcodeButton;
	private TextView tipsText;
	private ImageView userImage;
	private ImageView identityCardImage;
	private ImageView phoneImage;
	private ImageView vcodeImage;
	private ImageView closeImage;
	/**
	 * Shared by every button in onClick, so a click on one button also blocks clicks on the others
	 * for two seconds.
	 */
	private long lastClickTime = 0;
	private LinearLayout termsLayout;
	private TextView protocolText;
	/**
	 * Holds the most recent code-sending task; a new one replaces it on each accepted click of the
	 * code button.
	 */
	private LoginType vcodeTask;

	/**
	 * Used as the Message.what code for code-sending updates; sendVcode receives it, and
	 * handleMessage routes on it.
	 */
	public static final int VCODE_REQUEST_CODE = 2753952;


	private TextView privateAgreementText;
	private TextView agreementTitleText;
	/**
	 * 验证结果回调接口
	 */
	public interface ResultListener {
		/**
		 * 回调结果
		 *
		 * @param isSuccess
		 *		  是否验证成功
		 * @param resultCode
		 */
		void onResult(boolean isSuccess, int resultCode);

	}

	/**
	 * Only SUCCESS and FAIL are produced in this class, and a cancelled request is reported as
	 * FAIL with the cancel message.
	 */
	public enum RealNameResult {
		REAL_NAME_SUCCESS, REAL_NAME_FAIL, REAL_NAME_CANCEL
	}

	/**
	 * 验证结果回调异步接口
	 */
	public interface VerifyCallback {
		/**
		 * 回调结果
		 *
		 * @param result
		 * @param msg
		 */
		void onVerify(RealNameResult result, String msg, int resultCode);
	}



	/**
	 * 实名制结果验证
	 *
	 * @param activity
	 * @param phone
	 * @param vcode
	 * @param identityName
	 * @param identityCard
	 * @param callback
	 */
	private void verifyRealName(Activity activity, final String phone,
			final String vcode, final String identityName,
			final String identityCard, final VerifyCallback callback) {
		// Cancelling the previous request goes through onCancelled, which reports FAIL with the
		// cancel text to that request's own callback.
		if (verifyTask != null) {
			verifyTask.cancel(true);
		}
		// Every outcome clears verifyTask, so a non-null value means a request is still in flight.
		verifyTask = new AsyncTaskCompat<RealNameResponse>() {

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected RealNameResponse doInBackground() {
				// Runs off the UI thread; a null return is treated as a network error in
				// handleResult.
				return requestRealName();
			}

			protected RealNameResponse requestRealName() {
				// Name, ID card and phone in the request's order; the code rides in key d.
				return AccountService.getInstance(RealNameView.this.getContext())
						.submitRealName(new UserRealNameDetailRequest(identityName, identityCard,
								phone, vcode));
			}

			protected void handleResult(RealNameResponse result) {
				String msg;
				// No response at all, for example a dropped connection, falls back to the
				// localized network-error string.
				if (result == null) {
					msg = ResStrings.getString(RealNameView.this.getContext(), ResUtil.getStringId(
							RealNameView.this.getContext(), "cmge_netwrok_error"));
				} else if (result.code == 0) {// 0代表成功
					// Only this branch forwards a server result code; the failure paths always
					// pass 0.
					callback.onVerify(RealNameResult.REAL_NAME_SUCCESS,
							null, result.info.getResultCode());
					verifyTask = null;
					return;
				} else {
					// A server error message is preferred; null or empty falls back to the
					// network-error string, so the toast never shows blank text.
					if (result.message != null && !result.message.equals("")) {// 获取错误信息
						msg = result.message;
					} else {
						msg = ResStrings.getString(RealNameView.this.getContext(), ResUtil.getStringId(
								RealNameView.this.getContext(), "cmge_netwrok_error"));
					}
				}
				// Reached for both the null-response and the error-code cases, after msg has been
				// chosen above.
				callback.onVerify(RealNameResult.REAL_NAME_FAIL, msg, 0);
				verifyTask = null;
			}

			@Override
			protected void onCancelled() {
				// Cancellation is reported through the same FAIL result, so the caller only needs
				// two cases.
				String msg = ResStrings.getString(RealNameView.this.getContext(), ResUtil.getStringId(
						RealNameView.this.getContext(), "slyx_activate_cancel"));
				callback.onVerify(RealNameResult.REAL_NAME_FAIL, msg, 0);
				verifyTask = null;
			}

			@Override
			protected void onPostExecute(RealNameResponse result) {
				handleResult(result);
			}

		};
		verifyTask.execute();

	}

	/**
	 * 验证码倒计时秒数
	 */
	private static final int VCODE_COUNTDOWN_SECONDS = 60;

	/**
	 * Stays null while no request is running, because every completion path sets it back to null.
	 */
	private AsyncTaskCompat<RealNameResponse> verifyTask;

	/**
	 * Runs on the thread that creates the view and only reacts to VCODE_REQUEST_CODE; other
	 * messages go to the default handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VCODE_REQUEST_CODE:
				// The message payload is the text to show, such as remaining seconds; "0" means
				// the countdown has ended.
				String message = msg.obj.toString();
				// "0" restores the enabled button and its normal label instead of showing "0" plus
				// the retry text.
				if ("0".equals(message)) {
					resetVcodeButton();
				} else {
					// Guards against an update that arrives when the button lookup in initViews
					// did not succeed.
					if (vcodeButton != null) {
						vcodeButton.setText(message
								+ ResStrings.getString(getContext(), ResUtil.getStringId(
								getContext(), "slyx_get_vcode_again")));
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * @param activity
	 * @param realNameSwitch
	 * @param callback
	 */
	public RealNameView(BaseActivity activity, RealNameSwitch realNameSwitch,
			ResultListener callback) {
		// The base view inflates the named layout; initViews then finds its children through
		// contentView.
		super(activity, ResUtil.getLayoutId(activity,
				"slyx_login_realnameview"));

		// No login result is passed from this constructor, so loginResult stays null.
		initWithParams(activity, realNameSwitch, null, callback);
	}



	private void initWithParams(BaseActivity activity,
			RealNameSwitch realNameSwitch, LoginResult result,
			ResultListener callback) {
		this.activity = activity;
		this.realNameSwitch = realNameSwitch;
		this.loginResult = result;
		this.resultCallback = callback;
		initViews();
		// Must run after initViews, because it changes the visibility of layouts that initViews
		// looks up.
		setViewStatus(realNameSwitch);
	}

	private void initViews() {
		// Any exception is logged and not rethrown, so construction finishes; views after the
		// failing step are never assigned.
		try {
			this.vcodeLayout = (RelativeLayout) contentView
					.findViewById(ResUtil.getId(getContext(),
							"slyx_realname_vcode_layout"));
			this.antiAddictionLayout = (RelativeLayout) contentView
					.findViewById(ResUtil.getId(getContext(),
							"slyx_realname_anti_addiction_layout"));
			userImage = (ImageView) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_realname_user_img"));
			identityCardImage = (ImageView) contentView.findViewById(ResUtil.getId(
					getContext(), "slyx_realname_identity_card_img"));
			phoneImage = (ImageView) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_realname_phone_img"));
			vcodeImage = (ImageView) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_realname_vcode_img"));
			usernameEdit = (EditText) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_realname_username"));
			identityCardEdit = (EditText) contentView.findViewById(ResUtil.getId(
					getContext(), "slyx_realname_identity_card"));
			phoneEdit = (EditText) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_realname_phonenumber_et"));
			vcodeEdit = (EditText) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_realname_vcode_et"));
			usernameEdit
					.setOnFocusChangeListener(new ImageFocusListener(userImage));
			usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // 设置不全屏
			identityCardEdit.setOnFocusChangeListener(new ImageFocusListener(
					identityCardImage));
			identityCardEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // 设置不全屏
			phoneEdit
					.setOnFocusChangeListener(new ImageFocusListener(phoneImage));
			phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // 设置不全屏
			vcodeEdit.setOnFocusChangeListener(new ImageFocusListener(
					vcodeImage));
			vcodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // 设置不全屏
			vcodeButton = (Button) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_realname_get_verfiy_code_bt"));
			vcodeButton.setOnClickListener(this);
			submitButton = (Button) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_realname_submit_bt"));
			submitButton.setOnClickListener(this);

			// These URLs decide whether the terms row and each of its two links are shown.
			String agreementUrl = ChannelInfo.getRegisterUrl(getContext());
			String privacyUrl = ChannelInfo.getPrivateUrl(getContext());
			this.termsLayout = (LinearLayout) findViewById(ResUtil.getId(
					getContext(), "slyx_reg_terms_layout"));
			agreementTitleText = (TextView) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_agreement_and_title"));
			// The row appears if at least one URL is non-empty. For example, agreement set and
			// privacy empty gives a visible row that shows only the protocol link and hides the
			// joining title.
			if ((agreementUrl != null && !"".equals(agreementUrl))
					|| (privacyUrl != null && !"".equals(privacyUrl))) {
				termsLayout.setVisibility(View.VISIBLE);
			} else {
				termsLayout.setVisibility(View.GONE);
			}
			privateAgreementText = (TextView) contentView.findViewById(ResUtil.getId(
					getContext(), "slyx_private_agreement_protocal"));
			privateAgreementText.setOnClickListener(this);
			privateAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			protocolText = (TextView) contentView.findViewById(ResUtil.getId(getContext(),
					"slyx_reg_txt_protocal"));
			protocolText.setOnClickListener(this);
			protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// The joining title is shown only when both links are shown.
			if((agreementUrl != null && !"".equals(agreementUrl)) && (privacyUrl != null && !"".equals(privacyUrl))){
				agreementTitleText.setVisibility(View.VISIBLE);
			} else {
				agreementTitleText.setVisibility(View.GONE);
			}
			if(agreementUrl != null && !"".equals(agreementUrl)){
				protocolText.setVisibility(View.VISIBLE);
			} else {
				protocolText.setVisibility(View.GONE);
			}
			if(privacyUrl != null && !"".equals(privacyUrl)){
				privateAgreementText.setVisibility(View.VISIBLE);
			} else {
				privateAgreementText.setVisibility(View.GONE);
			}
			this.tipsText = (TextView) contentView.findViewById(ResUtil.getId(
					getContext(), "slyx_realname_tips"));

			// The tips come from the switch and are rendered as HTML, so markup in them is
			// formatted rather than shown literally.
			tipsText.setText(Html.fromHtml(realNameSwitch.getTips()));

		}catch (Exception e){
			// Logging here is the only trace of a failed lookup; later code still uses the fields.
			Logger2.log("UI hava a problem");
		}

	}

	/**
	 * Undoes startVcodeCountdown. It re-enables the button, clears the selected state and restores
	 * the submit label.
	 */
	private void resetVcodeButton() {
		vcodeButton.setEnabled(true);
		vcodeButton.setSelected(false);
		vcodeButton.setText(ResStrings.getString(getContext(), ResUtil.getStringId(
				getContext(), "slyx_vcode_submit_bt")));
	}

	/**
	 * Disables the button at once, before the request starts, so repeated taps cannot send a
	 * second code. The label starts at 60 followed by the retry text.
	 */
	private void startVcodeCountdown() {
		vcodeButton.setEnabled(false);
		vcodeButton.setSelected(true);
		vcodeButton.setText(VCODE_COUNTDOWN_SECONDS
				+ ResStrings.getString(getContext(), ResUtil.getStringId(getContext(),
				"slyx_get_vcode_again")));
	}

	/**
	 * The sections are independent, so both, one or neither may be visible. Each section appears
	 * only when the switch asks for it: SMS not closed, or an ID card needed.
	 */
	private void setViewStatus(RealNameSwitch realNameSwitch) {
		//判断是否显示手机号/验证码实名/
		if (!realNameSwitch.isSmsClosed()) {
			vcodeLayout.setVisibility(View.VISIBLE);
		} else {
			vcodeLayout.setVisibility(View.GONE);
		}
		//判断是否显示身份证实名
		if (realNameSwitch.needIdCard()) {
			antiAddictionLayout.setVisibility(View.VISIBLE);
		} else {
			antiAddictionLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean handleBack() {
		// 判断是否必须实名
		if(RealNameSwitch.Requirement.NOT_MUST == realNameSwitch.getRequirement() || RealNameSwitch.Requirement.NOT_NEED == realNameSwitch.getRequirement()) {
			// Leaving is treated as success when real-name is optional or not needed.
			if (resultCallback != null) {
				resultCallback.onResult(true, 0);
			}
		} else if(RealNameSwitch.Requirement.MUST == realNameSwitch.getRequirement()) {
			if (resultCallback != null) {
				resultCallback.onResult(false, 0);
			}
		}
		// The result is reported before returning, and the return value is false for every
		// requirement.
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		// Shows the title bar, close button and title while this view is on screen;
		// onDetachedFromWindow hides them again.
		activity.showTitleBar(true);
		activity.showTitileCloseButton(true);
		String title = ResStrings.getString(getContext(), ResUtil.getStringId(
				getContext(), "slyx_realname_title"));
		activity.setTitleDesc(View.VISIBLE, title);
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		 // One timestamp is taken per click and compared with lastClickTime in each branch. For
		 // example, a tap at 10000 ms after one at 8500 ms gives 1500, which is not over 2000, so
		 // it is ignored.
		 long tm = System.currentTimeMillis();
		if (v.getId() == ResUtil.getId(getContext(), "slyx_realname_submit_bt")) {
			// Only an accepted click updates lastClickTime, so taps inside the window do not
			// extend it.
			if(tm - lastClickTime > 2 * 1000) {
				lastClickTime = tm;
				String phone = phoneEdit.getText().toString().trim();
				String vcode = vcodeEdit.getText().toString().trim();
				String name = usernameEdit.getText().toString().trim();
				String identitycard = identityCardEdit.getText().toString()
						.trim();

				// Checks run only for the sections the switch enables: phone and code when SMS is
				// not closed, and name and ID card when an ID card is needed.
				if(RealNameSwitch.Requirement.NOT_NEED != realNameSwitch.getRequirement()) {
					if (!realNameSwitch.isSmsClosed()) {
						if (StringUtils.isEmpty(phone)
								|| StringUtils.isEmpty(vcode)) {
							String msg = ResStrings.getString(getContext(), ResUtil
									.getStringId(getContext(), "slyx_realname_err1"));
							activity.showToastMsg(msg);
							return;
						}
					}

					if (realNameSwitch.needIdCard()) {
						String msg = ResStrings.getString(getContext(), ResUtil
								.getStringId(getContext(), "slyx_realname_err2"));
						if (StringUtils.isEmpty(name)
								|| StringUtils.isEmpty(identitycard)) {
							activity.showToastMsg(msg);
							return;
						}
					}
				}

				// When real-name is NOT_NEED, no request is sent, so a submit click only records
				// the click time.
				if(RealNameSwitch.Requirement.NOT_NEED != realNameSwitch.getRequirement()) {

					// 需要实名
					submitButton.setEnabled(false);
					activity.showWaitingDialog();
					// The submit button stays disabled and the waiting dialog stays up until
					// onVerify runs.
					verifyRealName(activity, phone, vcode, name, identitycard, new VerifyCallback() {

						@Override
						public void onVerify(RealNameResult result, String msg, int resultCode) {
							submitButton.setEnabled(true);
							activity.cancelWaitingDialog();
							// Refreshes the switch on every outcome, success or failure, before
							// acting on the result.
							RealNameSwitch.refreshStatus(activity);
							if (RealNameResult.REAL_NAME_SUCCESS == result) {
								// 成功
								if (resultCallback != null) {
									resultCallback.onResult(true, resultCode);
									// The form closes only when a listener is set; otherwise a
									// successful result leaves the form open.
									activity.onBackPressed();
								}
							} else {
								Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
							}
						}

					});

				}


			}




		} else if (v.getId() == ResUtil.getId(getContext(), "slyx_realname_title_close")) {
			if(tm - lastClickTime > 2 * 1000) {
				lastClickTime = tm;

				// Closing follows the same rule as handleBack, but it also calls onBackPressed to
				// leave the view.
				if(RealNameSwitch.Requirement.NOT_MUST == realNameSwitch.getRequirement() || RealNameSwitch.Requirement.NOT_NEED == realNameSwitch.getRequirement()) {
					if (resultCallback != null) {
						resultCallback.onResult(true, 0);
						activity.onBackPressed();
					}
				} else if(RealNameSwitch.Requirement.MUST == realNameSwitch.getRequirement()) {
					if (resultCallback != null) {
						resultCallback.onResult(false, 0);
						activity.onBackPressed();
					} else {
						// When real-name is required, the view is left even without a listener.
						activity.onBackPressed();
					}
				}
			}

		} else if (v.getId() == ResUtil.getId(getContext(), "slyx_reg_txt_protocal")) {
			if(tm - lastClickTime > 2 * 1000) {
				lastClickTime = tm;
				// The terms page opens with its default URL type; the privacy link below passes
				// USR_PRIVATE_URL.
				activity.pushViewToStack(new TermsView(activity));
			}
		}else if(v.getId() == ResUtil.getId(getContext(), "slyx_private_agreement_protocal")){
			if(tm - lastClickTime > 2 * 1000) {
				lastClickTime = tm;
				activity.pushViewToStack(new TermsView(activity,TermsView.UrlType.USR_PRIVATE_URL));
			}
		}else if (v.getId() == ResUtil.getId(getContext(),
				"slyx_realname_get_verfiy_code_bt")) {
			if(tm - lastClickTime > 2 * 1000) {
				lastClickTime = tm;
				// If RealNameReporter refuses, neither the countdown nor the request starts, but
				// the click time is still recorded.
				if (RealNameReporter.canSendVcode()) {
					startVcodeCountdown();
					vcodeTask = new LoginType();
					final String phone = phoneEdit.getText()
							.toString().trim();
					// The stored device user name and the phone typed in the form are sent
					// together; the phone is not checked for emptiness here.
					String username = DeviceInfo.getUserName(getContext());
					vcodeTask.sendVcode(activity, username, phone,
							LoginType.Kind.MOBILE_AUTHENTUCATION,
							handler, VCODE_REQUEST_CODE);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Reverses onAttachedToWindow so the title bar does not stay visible on the next view.
		activity.showTitileCloseButton(false);
		activity.showTitleBar(false);
		activity.setTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}
}
