/*
 * Phone-number login screen that signs a user in with a mobile number and a verification code.
 * Clicking the code button checks the number and runs a background request through AccountService.
 * On success, a 30-second CountDownTimer feeds tick and finish messages to a Handler, which shows
 * the seconds left on the button and later restores its label and clickability. The login button
 * checks both fields and hands them to LoginService, whose callback either passes the result to
 * LoginActivity or shows the error text. Other links swap this view on LoginActivity's view stack
 * or contact support, and initViews hides any link or footer whose channel setting is empty.
 */
package com.peldevik.sdk.login.views;

import android.app.Activity;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.common.util.AsyncTaskCompat;
import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.common.util.NetworkUtil;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.util.LoginType;
import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.ScreenConfig;
import com.peldevik.sdk.common.entity.Response;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.LoginActivity;
import com.peldevik.sdk.login.bean.LoginResponse;
import com.peldevik.sdk.login.service.AccountService;
import com.peldevik.sdk.login.service.InputValidator;
import com.peldevik.sdk.login.service.LoginService;
import com.peldevik.sdk.utils.ResUtil;

public class MLoginSafeView extends BaseView
{
    public LoginActivity loginActivity = null;
    // 控件
    private Button vcodeButton = null;
    private Button loginButton = null;
    // 倒计时
    private int countdownRemaining = COUNTDOWN_SECONDS;
    /**
     * Created in initViews on the thread that builds the view; the timer callbacks post to it and
     * skip posting once finalize has set it to null.
     */
    private Handler handler = null;
    private EditText usernameInput = null;
    private EditText passwordInput = null;
    private String username = null;
    private String password = null;
    /**
     * Holds the latest verification-code request so that a new request can cancel one still
     * running.
     */
    private AsyncTaskCompat<Response> loginTask = null;
    // 登录类型
    private LoginType loginType;
    /**
     * Resource ids looked up in initViews and compared with the clicked view's id in onClick.
     */
    private int changeCommonViewId,
            vcodeButtonId, // 获取验证码
            loginButtonId, // 登录
            connectServerId, // 客服
            regProtocolId, // 协议
            privateProtocolId; // 用户协议
    private TextView connectServerView = null;
    private TextView changeCommonView = null;
    private TextView regProtocolView = null;
    private TextView privateProtocolView = null;
    private TextView hotlineView = null;
    private MLoginCommonView commonView = null;
    private View bottomView = null;
    private View termsView = null;
    private View headImageView = null;
    private TextView agreementTitleView = null;

    /**
     * Countdown length in seconds; the timer's total is this times 1000 ms, with a callback every
     * 1000 ms.
     */
    private static final int COUNTDOWN_SECONDS = 30;
    /**
     * Codes the handler switches on: a tick redraws the seconds left, a finish restores the
     * button.
     */
    private static final int MSG_COUNTDOWN_TICK = 1;
    private static final int MSG_COUNTDOWN_FINISH = 2;

    /**
     * Passing the layout name to BaseView inflates it first, so initViews can find every child
     * view by id.
     */
    public MLoginSafeView(LoginActivity activity)
    {
        super(activity, ResUtil.getLayoutId(activity, "slyx_mlogin_safe_view"));
        loginActivity = activity;
        initViews();
    }

    // 登录
    private synchronized void verifyAndLogin(String username, String password)
    {
        // Checks the number and the code again even though onClick already did, then checks the
        // network, and only then starts the login; each failed check shows its message and stops.
        String err = InputValidator.checkMobile(username, getContext());

        if (err.equals(InputValidator.OK))
        {
            err = InputValidator.checkVcode(password, getContext());

            if (err.equals(InputValidator.OK))
            {
                // Without a connection no request is made and the waiting dialog is never shown.
                if (NetworkUtil.isConnected(getContext()) == false)
                {
                    loginActivity.showToastMsg(ResStrings.getString(getContext(),
                            ResUtil.getStringId(loginActivity, "slyx_no_netwrok_connected")));
                    return;
                }

                // Whatever the outcome, the callback closes the waiting dialog first. The remember
                // flag picks the path: success goes to LoginActivity.handleLoginResult, anything else
                // only shows the description.
                LoginService.login(loginActivity, false, LoginService.TYPE_MOBILE, new LoginService.LoginCallback()
                {
                    public void call(LoginResult result, int uid, boolean remember, String description, int isFirst)
                    {
                        loginActivity.cancelWaitingDialog();
                        if (remember)
                        {
                            if (loginActivity instanceof LoginActivity)
                            {
                                LoginActivity.handleLoginResult(loginActivity, result, uid, isFirst);
                            }
                        }
                        else {
                            loginActivity.showToastMsg(description);
                        }
                    }
                }, username, password);

                // Shown once the login request has been issued; the callback above closes it.
                loginActivity.showWaitingDialog();
            }
            else
            {
                loginActivity.showToastMsg(err);
                return;
            }
        }
        else
        {
            loginActivity.showToastMsg(err);
            return;
        }
    }

    // 获取验证码
    public synchronized void requestVcode(final BaseActivity activity, final String appKey, final String account, final LoginType.Kind actionKind)
    {
        // The number and the connection are checked before any existing task is touched, so a
        // rejected click leaves a running request alone.
        String err = InputValidator.checkMobile(account, activity);
        if (!err.equals(InputValidator.OK))
        {
            activity.showToastMsg(err);
            return;
        }

        if (!NetworkUtil.isConnected(activity))
        {
            activity.showToastMsg(ResStrings.getString(activity, ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
            return;
        }

        // Only one code request runs at a time: an earlier task is cancelled and dropped before
        // the new one replaces it.
        if (loginTask != null)
        {
            loginTask.cancel(true);
            loginTask = null;
        }
        loginTask = new AsyncTaskCompat<Response>()
        {
            protected Response doRequest()
            {
                // Runs through doInBackground; appKey may be null, as onClick passes it, and
                // actionKind.id is sent as the action id.
                return AccountService.getInstance(activity).requestVcode(appKey, account, actionKind.id);
            }

            protected void handleResult(Response result)
            {
                // Closes the waiting dialog on every outcome before the result is examined.
                activity.cancelWaitingDialog();
                Logger2.log("Getting VCODE response is received");
                if (result != null)
                {
                    // The response is cast to LoginResponse; code 0 means the code request
                    // succeeded.
                    LoginResponse lresult = (LoginResponse) result;
                    if (lresult.code == 0)
                    {
                        activity.showToastMsg(ResStrings.getString(activity,
                                ResUtil.getStringId(activity, "cmge_get_vcode_succeeded")));
                        // Sends one tick at once so the button shows 30 before the timer's first
                        // onTick; the button stays unclickable until the finish message.
                        Message msg = new Message();
                        msg.what = MLoginSafeView.MSG_COUNTDOWN_TICK;
                        handler.sendMessage(msg);
                        if (countdownTimer != null)
                        {
                            countdownTimer.start();
                        }
                    }
                    else
                    {
                        // A failure re-enables the button that requestVcode disabled when the task
                        // started; a null or empty server message shows no toast.
                        vcodeButton.setClickable(true);
                        if (lresult.message != null && !"".equals(lresult.message))
                        {
                            activity.showToastMsg(lresult.message);
                        }
                    }
                }
                else
                {
                    // A null result is reported as a network error.
                    vcodeButton.setClickable(true);
                    activity.showToastMsg(ResStrings.getString(activity, ResUtil.getStringId(activity, "slyx_netwrok_error")));
                }
            }

            @Override
            protected Object doInBackground()
            {
                return doRequest();
            }

            @Override
            public Activity getOwnerActivity()
            {
                return activity;
            }

            @Override
            protected void onCancelled()
            {
                // A cancelled request also re-enables the button and closes the dialog.
                vcodeButton.setClickable(true);
                activity.cancelWaitingDialog();
            }

            @Override
            protected void onPostExecute(Response result)
            {
                handleResult(result);
            }
        };

        loginTask.execute();
        // Disabled right after the task starts so repeated clicks send no more requests; every
        // handleResult path except success, and onCancelled, turn it back on.
        vcodeButton.setClickable(false);
        activity.showWaitingDialog();
    }

    // 初始化按钮控件
    public void initViews()
    {
        // 切换到密码登陆
        changeCommonViewId = ResUtil.getId(getContext(), "slyx_mlogin_changecommon_view");
        changeCommonView = (TextView) findViewById(changeCommonViewId);
        changeCommonView.setOnClickListener(this);
        // 联系客服
        connectServerId = ResUtil.getId(getContext(), "slyx_mlogin_connect_server");
        connectServerView = (TextView) findViewById(connectServerId);
        connectServerView.setOnClickListener(this);

        // The support link appears only when the server URL has non-blank text; null, "" or only
        // spaces hide it.
        String serverUrl = ChannelInfo.getServerUrl(getContext());

        if (serverUrl != null && !serverUrl.trim().equals(""))
        {
            connectServerView.setVisibility(View.VISIBLE);
        }
        else
        {
            connectServerView.setVisibility(View.GONE);
        }
        // 验证码按钮
        vcodeButtonId = ResUtil.getId(getContext(), "slyx_mlogin_get_vercode");
        vcodeButton = (Button) findViewById(vcodeButtonId);
        vcodeButton.setOnClickListener(this);

        usernameInput = (EditText) findViewById(ResUtil.getId(getContext(), "slyx_login_username_et"));
        // Keeps the keyboard from opening its full-screen extract editor, for example in
        // landscape; the code field gets the same flag.
        usernameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Prefills the number field with the last saved mobile number, if there is one.
        String lastMobile = ChannelInfo.getLastMobile(getContext());
        if (lastMobile != null && !lastMobile.equals(""))
        {
            usernameInput.setText(lastMobile);
        }

        passwordInput = (EditText) findViewById(ResUtil.getId(getContext(), "slyx_login_password_et"));
        passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // 登录按钮
        loginButtonId = ResUtil.getId(getContext(), "slyx_mlogin_btn");
        loginButton = (Button) findViewById(loginButtonId);
        loginButton.setOnClickListener(this);

        regProtocolId = ResUtil.getId(getContext(), "slyx_reg_txt_protocal");
        regProtocolView = (TextView) findViewById(regProtocolId);
        regProtocolView.setOnClickListener(this);
        // setFlags replaces the text paint's flags with the underline flag, so the link text is
        // drawn underlined.
        regProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //用户协议
        privateProtocolId = ResUtil.getId(getContext(), "slyx_private_agreement_protocal");
        privateProtocolView = (TextView) findViewById(privateProtocolId);
        privateProtocolView.setOnClickListener(this);
        privateProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        bottomView = findViewById(ResUtil.getId(getContext(), "mlogin_bottom_view"));

        hotlineView = (TextView) findViewById(ResUtil.getId(getContext(), "slyx_mlogin_hontline"));

        // The footer and the hotline text show or hide together, depending on whether a hotline is
        // configured.
        String hotline = ChannelInfo.getHotline(loginActivity);
        if (hotline != null && !"".equals(hotline))
        {
            hotlineView.setText(hotline);
            hotlineView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
        else
        {
            bottomView.setVisibility(View.GONE);
            hotlineView.setVisibility(View.GONE);
        }

        termsView = findViewById(ResUtil.getId(getContext(), "mlogin_terms_view"));
        String regProtoUrl = ChannelInfo.getRegisterUrl(getContext());
        String privateProtocol = ChannelInfo.getPrivateUrl(getContext());

        agreementTitleView = (TextView) contentView.findViewById(ResUtil.getId(getContext(), "slyx_agreement_and_title"));

        // The terms block shows if either URL is set, the joining title only if both are, and each
        // link only for its own URL; e.g. a register URL with an empty private URL shows the block
        // and the register link but hides the title and the private link.
        if ((regProtoUrl != null && !"".equals(regProtoUrl)) || (privateProtocol != null && !"".equals(privateProtocol)))
        {
            termsView.setVisibility(View.VISIBLE);
        }
        else
        {
            termsView.setVisibility(View.GONE);
        }

        if (regProtoUrl != null && !"".equals(regProtoUrl)
                && privateProtocol != null && !"".equals(privateProtocol))
        {
            agreementTitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            agreementTitleView.setVisibility(View.GONE);
        }

        if (regProtoUrl != null && !"".equals(regProtoUrl))
        {
            regProtocolView.setVisibility(View.VISIBLE);
        }
        else
        {
            regProtocolView.setVisibility(View.GONE);
        }

        if (privateProtocol != null && !"".equals(privateProtocol))
        {
            privateProtocolView.setVisibility(View.VISIBLE);
        }
        else
        {
            privateProtocolView.setVisibility(View.GONE);
        }

        // Overrides dispatchMessage, so every message sent to this handler comes straight here on
        // the handler's thread, where the button may be updated.
        handler = new Handler()
        {
            @Override
            public void dispatchMessage(Message message)
            {
                if (message != null)
                {
                    switch (message.what)
                    {
                        case MSG_COUNTDOWN_TICK:
                        {
                            // Shows the bare number of seconds left, e.g. "29" after the first
                            // onTick.
                            vcodeButton.setText("" + countdownRemaining);
                            break;
                        }
                        case MSG_COUNTDOWN_FINISH:
                        {
                            if (MLoginSafeView.this != null)
                            {
                                // The countdown is over: the button becomes clickable again and
                                // gets back its resource label.
                                vcodeButton.setClickable(true);
                                vcodeButton.setText(ResUtil.getStringId(getContext(),
                                        "slyx_vcode_submit_bt"));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };

        headImageView = findViewById(ResUtil.getId(getContext(), "mlogin_head_img"));
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Clears the handler so that timer callbacks that still arrive post nothing.
        handler = null;
        super.finalize();
    }

    @Override
    protected void onAttachedToWindow()
    {

        if (!ChannelInfo.getSwitchFlag(getContext()).equals("1"))
        {
        }
        // Layout follows the shared ScreenConfig state: with headState 0 the head image is hidden,
        // and orientation 1 shows the title bar with the login title while orientation 0 hides
        // both logo bar and title bar; any other headState shows the head image.
        if (ScreenConfig.ScreenState.headState == 0)
        {
            headImageView.setVisibility(View.GONE);
            if (ScreenConfig.ScreenState.orientation == 1)
            {
                loginActivity.showTitleBar(true);// 显示标题栏
                loginActivity.setTitleDesc(View.VISIBLE, ResStrings.getString(getContext(),
                        ResUtil.getStringId(loginActivity, "slyx_login_title")));
            }
            else if (ScreenConfig.ScreenState.orientation == 0)
            {
                loginActivity.showLogoBar(View.GONE);
                loginActivity.showTitleBar(false);// 设置是否显示标题栏
            }
        }
        else
        {
            headImageView.setVisibility(View.VISIBLE);
        }

        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v)
    {
        int clickViewId = v.getId();
        if (clickViewId == changeCommonViewId)
        {
            // Replaces this view with the password login view: it pops first, then pushes a fresh
            // MLoginCommonView.
            loginActivity.popViewFromStack();
            commonView = new MLoginCommonView(loginActivity);
            loginActivity.pushViewToStack(commonView);
        }
        else if (clickViewId == vcodeButtonId)
        {
            String mobile = usernameInput.getText().toString().trim();
            if (mobile != null)
            {
                mobile = mobile.trim();
                String err = InputValidator.checkMobile(mobile, loginActivity);
                if (!err.equals(InputValidator.OK))
                {
                    loginActivity.showToastMsg(err);
                }
                else
                {
                    // The trimmed number goes to requestVcode with a null app key and the
                    // mobile-login action kind.
                    requestVcode(loginActivity, null, mobile, LoginType.Kind.MOBILE_LOGIN_TYPE);
                }
            }
        }
        else if (clickViewId == loginButtonId)
        {
            // The number is trimmed but the code is used as typed; the code is read and checked
            // only once the number passes.
            username = usernameInput.getText().toString();
            if (username != null)
            {
                username = username.trim();
            }
            else
            {
                return;
            }

            String err = InputValidator.checkMobile(username, getContext());

            if (err.equals(InputValidator.OK))
            {
                password = passwordInput.getText().toString();
                err = InputValidator.checkVcode(password, getContext());

                if (!err.equals(InputValidator.OK))
                {
                    loginActivity.showToastMsg(err);
                    return;
                }
            }
            else
            {
                loginActivity.showToastMsg(err);
                return;
            }

            // Reached only when both fields pass; verifyAndLogin repeats the checks and adds the
            // network check.
            verifyAndLogin(username, password);

        }
        else if (clickViewId == connectServerId)
        {
            loginActivity.connectServer(loginActivity);
        }
        else if (clickViewId == regProtocolId)
        {
            // Register terms open with TermsView's default URL, while the private agreement passes
            // USR_PRIVATE_URL.
            loginActivity.pushViewToStack(new TermsView(loginActivity));
        }
        else if (clickViewId == privateProtocolId)
        {
            loginActivity.pushViewToStack(new TermsView(loginActivity, TermsView.UrlType.USR_PRIVATE_URL));
        }
    }

    // 计时器
    public CountDownTimer countdownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            // Each tick lowers the shared count and asks the handler to redraw it; posting is
            // skipped once finalize has cleared the handler.
            countdownRemaining--;
            if (handler != null)
            {
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN_TICK;
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onFinish()
        {
            // Resets the count before the finish message so that the next countdown starts again
            // from 30.
            countdownRemaining = COUNTDOWN_SECONDS;
            if (handler != null)
            {
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN_FINISH;
                handler.sendMessage(msg);
            }
        }
    };

}
