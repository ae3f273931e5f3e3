package com.peldevik.sdk.login;

import android.os.Bundle;
import android.view.View;

import com.peldevik.sdk.common.entity.AccountInfo;
import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.util.StringUtils;
import com.peldevik.sdk.login.service.LoginService;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.login.views.BBSView;
import com.peldevik.sdk.login.views.ModifyAccountView;
import com.peldevik.sdk.login.views.ModifyPasswordView;
import com.peldevik.sdk.login.views.PayDealView;
import com.peldevik.sdk.login.views.QrCodeLoginconfirmView;

/**
 * The account center the float icon's menu opens: the account, the bills, the forum and customer
 * service; started with a QR login token, it asks to confirm that login instead.
 */
public class ManagementCenterActivity extends BaseActivity {
    /** Intent extra: the int view to show (see showView); 13 when absent. */
    public static final String EXTRA_VIEW = "view";
    /** Intent extra: a QR login token to confirm. */
    public static final String EXTRA_QR_TOKEN = "qrToken";

    public static final int VIEW_BILLS_THIS_MONTH = 1;
    public static final int VIEW_BILLS_LAST_MONTH = 2;
    public static final int VIEW_FORUM = 5;
    public static final int VIEW_SERVICE = 6;
    public static final int VIEW_ACCOUNT = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLogoBar(View.GONE);
        String token = getIntent().getStringExtra(EXTRA_QR_TOKEN);
        if (!StringUtils.isEmpty(token)) {
            pushViewToStack(new QrCodeLoginconfirmView(this, token));
        } else {
            showView(getIntent().getIntExtra(EXTRA_VIEW, VIEW_ACCOUNT));
        }
    }

    /**
     * Pushes a view: 13 the account (renaming a guest account, else changing the password), 1 and
     * 2 this and last month's bills, 5 the forum, 6 customer service.
     */
    public void showView(int view) {
        switch (view) {
            case VIEW_ACCOUNT:
                AccountInfo last = LoginSession.getLastAccount(this);
                if (ChannelInfo.getInt(this, "SDK_EXT_DANJI_ACCOUNT_UPDATE") == 1) {
                    pushViewToStack(new ModifyAccountView(this, last.userName, last.password));
                } else {
                    // The account screens save a renamed account as the last session; a mobile
                    // login saves none, so its name is the login's.
                    boolean mobile = LoginSession.loginType == LoginService.TYPE_MOBILE;
                    pushViewToStack(new ModifyPasswordView(this,
                            mobile || last == null ? DeviceInfo.getUserName(this) : last.userName, false));
                }
                break;
            case VIEW_BILLS_THIS_MONTH:
                pushViewToStack(new PayDealView(this, 0));
                break;
            case VIEW_BILLS_LAST_MONTH:
                pushViewToStack(new PayDealView(this, 1));
                break;
            case VIEW_FORUM:
                pushViewToStack(new BBSView(this, ChannelInfo.getForumUrl(this), VIEW_FORUM));
                break;
            case VIEW_SERVICE:
                pushViewToStack(new BBSView(this, ChannelInfo.getServerUrl(this), VIEW_SERVICE));
                break;
            default:
                break;
        }
    }
}
