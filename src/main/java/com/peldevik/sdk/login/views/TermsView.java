package com.peldevik.sdk.login.views;

import android.view.View;

import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.utils.ResUtil;

/**
 * The registration terms or the privacy policy as a web page, with its title and a close button.
 */
public class TermsView extends BBSView {
    /** Which page: the registration terms or the privacy policy. */
    public enum UrlType {
        USR_REGISTER_URL, USR_PRIVATE_URL
    }

    /** The page type BBSView shows with a title and a close button. */
    private static final int TERMS_PAGE_TYPE = 14;

    private final UrlType urlType;

    public TermsView(BaseActivity activity) {
        this(activity, UrlType.USR_REGISTER_URL);
    }

    public TermsView(BaseActivity activity, UrlType urlType) {
        super(activity, urlType == UrlType.USR_PRIVATE_URL ? ChannelInfo.getPrivateUrl(activity)
                : ChannelInfo.getRegisterUrl(activity), TERMS_PAGE_TYPE);
        this.urlType = urlType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity.setTitleDesc(View.VISIBLE, ResStrings.getString(getContext(), ResUtil.getStringId(getContext(),
                urlType == UrlType.USR_PRIVATE_URL ? "slyx_terms_private_title" : "slyx_terms_register_title")));
    }
}
