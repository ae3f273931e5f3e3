/*
 * Shows the account-and-password login screen and carries out normal and guest logins through
 * LoginService. The constructor calls initViews, which binds the layout's widgets, routes their
 * clicks to onClick and sets which optional controls are visible. onAttachedToWindow then applies
 * the channel and screen settings and fills in the last saved account. The account drop-down is
 * rebuilt by refreshAccountList on each arrow tap, which also creates the popup, so
 * showAccountPopup and dismissAccountPopup depend on it having run. The outer accounts list is the
 * same list the adapter holds, so a delete in a list row changes both.
 */
package com.peldevik.sdk.login.views;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.common.util.NetworkUtil;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.entity.AccountInfo;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.ScreenConfig;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.LoginActivity;
import com.peldevik.sdk.login.service.AccountStore;
import com.peldevik.sdk.login.service.AccountStore.AccountRecord;
import com.peldevik.sdk.login.service.InputValidator;
import com.peldevik.sdk.login.service.LoginService;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.login.service.LoginSession.SessionRecord;
import com.peldevik.sdk.utils.ResUtil;

import java.util.ArrayList;

public class MLoginCommonView extends BaseView implements AdapterView.OnItemClickListener{
    /**
     * Last credentials taken from the edit boxes by onClick; the login button overwrites them
     * first raw and then trimmed.
     */
    private String username, password;

    public LoginActivity activity = null;
    private Button loginButton = null;
    private Button safeViewButton = null;
    private EditText usernameEdit = null, passwordEdit = null;
    /**
     * One timestamp shared by the login and guest buttons, so a tap on either is ignored within
     * 2000 ms of the last accepted tap on either.
     */
    private long lastClickTime = 0;
    private TextView forgetPasswordText = null, agreementTitleText = null,
            registerProtocolText = null, privateAgreementText = null, serverConnectText = null;

    /**
     * Resource ids looked up in initViews and compared against the clicked view's id in onClick.
     */
    private int forgetPasswordId,
            safeViewId, commonLoginId, serverConnectId, guestButtonId;
    private PopupWindow accountPopup = null;
    private ListView accountList = null;

    /**
     * Width of the username row, measured in refreshAccountList; it only sizes the popup when the
     * popup is first built.
     */
    private int popupWidth = 0;
    private ImageView eyeImage = null, downArrow = null, guestImage = null;
    private LayoutInflater inflater;
    /**
     * Entries shown in the drop-down; the adapter keeps a reference to this same list, and
     * refreshAccountList clears and refills it.
     */
    private ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();

    private AccountListAdapter accountAdapter = null;
    private View downContainer = null, headImage = null, termsLayout = null,
            guestLayout = null;
    /**
     * Last account from LoginSession; it decides guest visibility and the prefill in
     * onAttachedToWindow, and is reloaded after a row delete.
     */
    private AccountInfo savedAccount;

    private AccountStore accountStore;

    public MLoginCommonView(LoginActivity activity) {
        super(activity, ResUtil.getLayoutId(activity, "slyx_mlogin_commom_view"));
        this.activity = activity;
        // initViews reads the last account again from the context before it sets the guest
        // layout's visibility.
        savedAccount = LoginSession.getLastAccount(this.activity); // 获取保存的账号
        this.inflater = LayoutInflater.from(getContext());
        accountStore = AccountStore.getInstance(getContext());
        initViews();
    }

    /**
     * 登录
     * 
     * @param username
     * @param password
     */
    private void login(String username, String password) {
        // Validation runs in order: username, then password, then network, and each step stops the
        // login with a toast on failure. The validators return InputValidator.OK on success and
        // a message to show otherwise.
        String userCheckResult = InputValidator.checkAccount(username, this.getContext());
        if (userCheckResult.equals(InputValidator.OK)) {
            userCheckResult = InputValidator.checkPassword(password, this.getContext());
            // 密码合法
            if (userCheckResult.equals(InputValidator.OK)) {
                if (!NetworkUtil.isConnected(this.getContext())) {
                    activity.showToastMsg(ResStrings.getString(this.getContext(),
                            ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
                    return;
                }
                // The callback closes the waiting dialog shown just after this call. It then hands
                // the result to LoginActivity.handleLoginResult when isShowPopupView is true, and
                // otherwise only shows errorInfo.
                LoginService.login(this.activity, false, LoginService.TYPE_ACCOUNT,
                        new LoginService.LoginCallback() {
                            public void call(LoginResult obj, int loginId,
                                    boolean isShowPopupView, String errorInfo,
                                    int is_safe) {
                                activity.cancelWaitingDialog();
                                if (isShowPopupView) {
                                    if (activity instanceof LoginActivity) {
                                        LoginActivity.handleLoginResult(activity,obj,loginId,is_safe);
                                    }
                                } else {
                                    activity.showToastMsg(errorInfo);
                                }
                            }
                        }, username, password);
                // 显示等待框
                activity.showWaitingDialog();
            } else {
                // 密码非法，弹出土司
                activity.showToastMsg(userCheckResult);
            }
        } else {
            // 用户名非法，弹出土司
            activity.showToastMsg(userCheckResult);
        }
    }

    /**
     * Same network check as login, but no input is validated. On success the credentials for the
     * next view come from LoginSession's last account, not from the edit boxes.
     */
    private void guestLogin() {
        if (!NetworkUtil.isConnected(this.getContext())) {
            activity.showToastMsg(ResStrings.getString(this.getContext(),
                    ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
            return;
        }
        LoginService.guestLogin(this.activity, new LoginService.LoginCallback() {

            public void call(LoginResult result, int loginId,
                    boolean isShowPop, String addInfo, int isOffset) {
                activity.cancelWaitingDialog();
                if (isShowPop) {
                    AccountInfo info = LoginSession.getLastAccount(activity);
                    // Opens an AccountInfoView built from the stored guest username and password
                    // together with the result, loginId and offset flag from the callback.
                    AccountInfoView accountInfoView = new AccountInfoView(
                            activity, info.userName, info.password, result,
                            loginId, isOffset);
                    activity.pushViewToStack(accountInfoView);

                } else {
                    activity.showToastMsg(addInfo);
                }
            }
        });
        activity.showWaitingDialog();

    }

    /**
     * Rebuilds the drop-down contents and creates the list and popup on first use. Saved sessions
     * take priority and are added newest-first by walking backwards. For example, sessions [a, b,
     * c] appear as c, b, a. Only when there are no sessions does it fall back to AccountStore
     * records, in stored order. The arrow container is clickable only when some source had
     * entries.
     */
    private void refreshAccountList() {
        // 获取账号列表
        popupWidth = findViewById(
                ResUtil.getId(activity, "slyx_login_user_layout")).getWidth();
        accounts.clear();
        ArrayList<SessionRecord> records = LoginSession.getSessions(this.activity, true);
        if (records.size() > 0) {
            // 可以点击
            downContainer.setClickable(true);
            for (int index = records.size() - 1; index >= 0; index--) {
                SessionRecord cur_record = records.get(index);
                accounts.add(new AccountInfo(cur_record.userName,cur_record.password, 1));
            }
        } else { // 如果没有保存session
            ArrayList<AccountRecord> accountRecords = accountStore.getAccounts();
            if (accountRecords != null && accountRecords.size() > 0) {
                // 可以点击
                downContainer.setClickable(true);
                for (int index = 0; index < accountRecords.size(); index++) {
                    AccountRecord account = accountRecords.get(index);
                    accounts.add(new AccountInfo(account.userName,account.password, 1));
                }
            } else {
                downContainer.setClickable(false);
            }
        }
        // The adapter already holds the accounts list, so setAccounts passes the same reference
        // again; the list contents were refilled above.
        if (accountAdapter == null) {
            accountAdapter = new AccountListAdapter(accounts);
        } else {
            accountAdapter.setAccounts(accounts);
        }
        if (accountList == null) {
            accountList = new ListView(activity);
        }
        accountList.setCacheColorHint(0xED6E3B);
        accountList.setOnItemClickListener(this);
        accountList.setDivider(new ColorDrawable(0xED6E3B));
        accountList.setDividerHeight(2);
        accountList.setPadding(2, 2, 2, 2);
        accountList.setAdapter(accountAdapter);
        // The popup is built once with the width measured on that first call; later calls keep the
        // first width and only reapply its settings and listener.
        if (accountPopup == null) {
            accountPopup = new PopupWindow(accountList, popupWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        accountPopup.setFocusable(true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setBackgroundDrawable(getResources().getDrawable(
                    ResUtil.getDrawableId(activity, "slyx_mlogin_poplist_shape")));
        // Restores the arrow's closed icon on every dismissal, including outside touches and item
        // picks, because showAccountPopup swapped it to the open icon.
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                if (downArrow != null) {
                    downArrow.setBackgroundResource(ResUtil.getDrawableId(
                            activity, "slyx_account_pop"));
                }
            }
        });
    }

    /**
     * Releases LoginService whenever the view's visibility changes; the isNeedFade flag is not
     * used.
     */
    @Override
    public void onVisibilityChanged(boolean isNeedFade) {
        LoginService.release();
    }


    /**
     * Binds each control by resource name through ResUtil and registers this view as the click
     * listener for the buttons and texts that onClick dispatches.
     */
    public void initViews() {
        // 安全登录
        safeViewId = ResUtil.getId(this.getContext(), "slyx_mlogin_to_safeview");
        safeViewButton = ((Button) this.findViewById(safeViewId));
        safeViewButton.setOnClickListener(this);
        // 登录
        commonLoginId = ResUtil.getId(this.getContext(), "slyx_mlogin_common_lbt");
        loginButton = ((Button) this.findViewById(commonLoginId));
        loginButton.setOnClickListener(this);

        // 连接服务器
        serverConnectId = ResUtil.getId(this.getContext(), "slyx_mlogin_connect_server");
        serverConnectText = (TextView) this.findViewById(serverConnectId);
        serverConnectText.setOnClickListener(this);
        // The server-connect entry is shown only when the channel's server URL is non-null and not
        // blank after trimming.
        String serUrl = ChannelInfo.getServerUrl(this.getContext());
        if (serUrl != null && !serUrl.trim().equals("")) {
            serverConnectText.setVisibility(View.VISIBLE);
        } else {
            serverConnectText.setVisibility(View.GONE);
        }
        // 忘记密码
        forgetPasswordId = ResUtil.getId(this.getContext(), "slyx_mlogin_foget_password");
        forgetPasswordText = (TextView) this.findViewById(forgetPasswordId);
        forgetPasswordText.setOnClickListener(this);
        // 游客登录
        guestLayout = this.findViewById(ResUtil.getId(this.getContext(), "mlogin_gust_view"));
        // Guest login is offered only when no complete saved account exists, meaning null or an
        // empty name or password. onAttachedToWindow can still hide it through the channel flag.
        savedAccount = LoginSession.getLastAccount(this.getContext());
        if (savedAccount == null
                || savedAccount.userName.equals("")
                || savedAccount.password.equals("")) {
            guestLayout.setVisibility(View.VISIBLE);
        } else {
            guestLayout.setVisibility(View.GONE);
        }
        // 游客登录
        guestButtonId = ResUtil.getId(this.getContext(), "mlogin_gust_imgbutton");
        guestImage = (ImageView) this.findViewById(guestButtonId);
        guestImage.setOnClickListener(this);
        // 注册协议
        termsLayout = this.findViewById(ResUtil.getId(this.getContext(), "slyx_reg_terms_layout"));
        registerProtocolText = (TextView)this.findViewById(ResUtil.getId(this.getContext(), "slyx_reg_txt_protocal"));
        registerProtocolText.setOnClickListener(this);
        registerProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        // 隐私协议
        privateAgreementText = (TextView)contentView.findViewById(ResUtil.getId(this.getContext(), "slyx_private_agreement_protocal"));
        privateAgreementText.setOnClickListener(this);
        privateAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The two URLs drive four visibilities. The terms row shows if either URL is non-empty,
        // the joining title only if both are, and each link only if its own URL is. For example, a
        // register URL set with an empty private URL gives the row plus the register link, with no
        // title.
        String registUrl = ChannelInfo.getRegisterUrl(this.getContext());
        String privateUrl = ChannelInfo.getPrivateUrl(this.getContext());
        agreementTitleText = (TextView)contentView.findViewById(ResUtil.getId(this.getContext(), "slyx_agreement_and_title"));
        if((registUrl != null && !"".equals(registUrl))
                || (privateUrl != null && !"".equals(privateUrl))){
            // 显示
            termsLayout.setVisibility(View.VISIBLE);
        }else{
            // 隐藏
            termsLayout.setVisibility(View.GONE);
        }
        
        // 是否显示 “和”
        if(registUrl != null && !"".equals(registUrl) && privateUrl != null && !"".equals(privateUrl)){
            agreementTitleText.setVisibility(View.VISIBLE);
        }else{
            agreementTitleText.setVisibility(View.GONE);
        }
        
        // 注册协议
        if(registUrl != null && !"".equals(registUrl)){
            registerProtocolText.setVisibility(View.VISIBLE);
        }else{
            registerProtocolText.setVisibility(View.GONE);
        }
        
        // 隐私协议 
        if(privateUrl != null && !"".equals(privateUrl)){
            privateAgreementText.setVisibility(View.VISIBLE);
        }else{
            privateAgreementText.setVisibility(View.GONE);
        }
        
        // 用户名密码框
        usernameEdit = ((EditText) this.findViewById(ResUtil.getId(this.getContext(), "slyx_login_username_et")));
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing the screen with a full-screen
        // edit box in landscape.
        usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordEdit = ((EditText) this.findViewById(ResUtil.getId(this.getContext(), "slyx_login_password_et")));
        passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // 账号选择条
        downContainer = this.findViewById(ResUtil.getId(this.getContext(), "slyx_login_down_container"));
        downArrow = (ImageView)this.findViewById(ResUtil.getId(this.getContext(), "slyx_login_down"));
        // Rebuilds the list on every tap so deletions and new sessions show up. The refresh must
        // come first because it creates accountPopup, which both branches use. An empty list
        // dismisses instead of showing an empty popup.
        downArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshAccountList();
                if (!accountPopup.isShowing()) {
                    if (accounts.size() == 0) {
                        dismissAccountPopup();
                    } else {
                        showAccountPopup();
                    }
                } else {
                    dismissAccountPopup();
                }
            }
        });

        //密码明文暗文图片
        eyeImage = (ImageView) this.findViewById(ResUtil.getId(this.getContext(), "slyx_login_eye_img"));
        eyeImage.setSelected(false);
        eyeImage.setBackgroundResource(ResUtil.getDrawableId(this.getContext(), "slyx_passwod_hide"));
        // The selected state tracks whether the password is visible. Hiding restores the text
        // class with the password variation, and showing sets only the visible-password variation.
        eyeImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (eyeImage.isSelected()) {
                    eyeImage.setSelected(false);
                    eyeImage.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_passwod_hide"));
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    eyeImage.setSelected(true);
                    eyeImage.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_passwod_show"));
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        headImage = this.findViewById(ResUtil.getId(this.getContext(), "mlogin_head_img"));
    }

    /**
     * Anchors the popup under the username row, shifted up 2 pixels, and switches the arrow to its
     * open icon, which the dismiss listener reverts. It needs accountPopup to have been built by
     * refreshAccountList.
     */
    public void showAccountPopup() {
        RelativeLayout userRelative = (RelativeLayout) findViewById(ResUtil.getId(activity, "slyx_login_user_layout"));
        if (downArrow != null) {
            downArrow.setBackgroundResource(ResUtil.getDrawableId(activity,
                    "slyx_mlogin_down"));
        }
        accountPopup.showAsDropDown(userRelative, 0, -2);
    }

    /**
     * accountPopup is null until refreshAccountList has run, so this must be called after it.
     */
    public void dismissAccountPopup() {
        accountPopup.dismiss();
    }

    /**
     * Releases LoginService again when the garbage collector finalizes this view, before the
     * superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        LoginService.release();
        super.finalize();
    }

    /**
     * Runs on attach, after the constructor's initViews, so all the widgets used here are already
     * bound.
     */
    protected void onAttachedToWindow() {
        // 判断游客登录按钮是否显示
        if (!(ChannelInfo.getGuestLoginFlag(this.getContext()).equals("1"))) {
            guestLayout.setVisibility(View.GONE);
        }

        // Prefills both boxes only for a complete saved account, the reverse of the test that
        // shows the guest entry.
        if (savedAccount != null && !savedAccount.userName.equals("")
                && !savedAccount.password.equals("")) {
            usernameEdit.setText(savedAccount.userName);
            passwordEdit.setText(savedAccount.password);
        }

        // Layout mode 0 hides the head image. Device type 1 then shows the title bar with the
        // login title, while type 0 hides both the logo and title bars. Other device types leave
        // the bars unchanged.
        if(ScreenConfig.ScreenState.headState == 0){
            headImage.setVisibility(View.GONE);
            if(ScreenConfig.ScreenState.orientation == 1){
                activity.showTitleBar(true);
                activity.setTitleDesc(View.VISIBLE, ResStrings.getString(this.getContext(),
                        ResUtil.getStringId(activity, "slyx_login_title")));
            }else if(ScreenConfig.ScreenState.orientation == 0){
                activity.showLogoBar(View.GONE);
                activity.showTitleBar(false);
            }
        }else{
            headImage.setVisibility(View.VISIBLE);
        }
        
        super.onAttachedToWindow();
    }

    public void onClick(View v) {
        int id = v.getId();
        long currentTime = System.currentTimeMillis();
        // The safe-login view replaces this one on the stack instead of going on top of it.
        if (id == safeViewId) {
            activity.popViewFromStack();
            activity.pushViewToStack(new MLoginSafeView(activity));
        } else if (id == commonLoginId) {
            username = usernameEdit.getText().toString();
            password = passwordEdit.getText().toString();

            // Double-tap guard: with lastClickTime at 10000 ms, a tap at 11500 is ignored (1500 ≤
            // 2000) and one at 12001 goes through. The timestamp is only updated when a tap is
            // accepted.
            if ((currentTime - lastClickTime) > 2000) {
                lastClickTime = currentTime;
                username = usernameEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                login(username, password);
            }
        } else if (id == forgetPasswordId) {// 找回密码
            activity.pushViewToStack(new FindPasswordView(activity));
        } else if (id == serverConnectId) {// 连接服务器
            activity.connectServer(activity);
        }else if(id == ResUtil.getId(activity, "slyx_reg_txt_protocal")){// 注册协议
            activity.pushViewToStack(new TermsView(activity));
        }else if(id == ResUtil.getId(this.getContext(), "slyx_private_agreement_protocal")){// 隐私协议
            activity.pushViewToStack(new TermsView(activity,TermsView.UrlType.USR_PRIVATE_URL));
        }else if (id == guestButtonId) {// 游客登录
            if ((currentTime - lastClickTime) > 2000) {
                lastClickTime = currentTime;
                guestLogin();
            }
        }
    }

    // listview 的 item 点击事件
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position indexes the shared accounts list, which matches the adapter because both hold
        // the same list. Dismissing here also triggers the listener that resets the arrow icon.
        AccountInfo accountInfo = accounts.get(position);
        String username = accountInfo.userName;
        String password = accountInfo.password;
        usernameEdit.setText(username);
        passwordEdit.setText(password);
        dismissAccountPopup();
    }

    /*
     * 自作账号列表适配器
     */
    public class AccountListAdapter extends BaseAdapter {
        /**
         * Same list object as the outer accounts field, so removals made in getView also change
         * the outer list.
         */
        ArrayList<AccountInfo> accounts;

        public AccountListAdapter(ArrayList<AccountInfo> accounts) {
            this.accounts = accounts;
        }

        public void setAccounts(ArrayList<AccountInfo> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return this.accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return this.accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id changes when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows reuse recycled views through the AccountItemHolder stored as the tag, so the
            // inflate and lookups happen only for new rows.
            Log.e("position",""+position);
            final String username = accounts.get(position).userName;
            final String password = accounts.get(position).password;

            AccountItemHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(ResUtil.getLayoutId(activity,"slyx_mlogin_account_list_item"),null);
                holder = new AccountItemHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(ResUtil.getId(activity, "slyx_account_name"));
                holder.deleteLayout = (RelativeLayout) convertView
                        .findViewById(ResUtil.getId(activity, "slyx_account_dele"));
                convertView.setTag(holder);
                Logger2.debug("==========convertView为空==========");
            } else {
                holder = (AccountItemHolder) convertView.getTag();
                Logger2.debug("==========convertView不为空==========");
            }

            holder.nameText.setText(username);
            // The listener captures this row's name, password and position when the row is bound,
            // and a fresh listener replaces the old one each time the row is rebound.
            holder.deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session record is built only to carry the name and password for matching
                    // in removeSession and for the comparison below.
                    SessionRecord record = new SessionRecord(
                            username, password,0);
                    // Removing by position edits the outer accounts list too. The popup stays
                    // open, and notifyDataSetChanged below redraws it without the row.
                    accounts.remove(position);
                    // The boxes are cleared only if the trimmed name typed in matches the deleted
                    // account, so a user never logs in with credentials just removed.
                    if(usernameEdit.getText().toString().trim().equals(
                            record.userName)){
                        usernameEdit.setText("");
                        passwordEdit.setText("");
                    }
                    // The account is removed from both sources that refreshAccountList reads, and
                    // savedAccount is reloaded so the next attach prefills with whatever remains.
                    accountStore.deleteAccount(username); 
                    LoginSession.removeSession(activity, record); // 删除 session对应记录
                    savedAccount = LoginSession.getLastAccount(activity);
                    accountAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /*
     * 账号列表项中控件
     */
    class AccountItemHolder {
        TextView nameText;
        RelativeLayout deleteLayout;
    }
}
