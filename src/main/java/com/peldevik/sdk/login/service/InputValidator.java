package com.peldevik.sdk.login.service;

import android.content.Context;

import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.utils.ResUtil;

/**
 * Checks what the user typed before it is sent: each check answers OK or the message to show.
 */
public class InputValidator {
    public static final String OK = "";

    /** 4 to 20 letters, digits or underscores. */
    public static String checkAccount(String account, Context context) {
        return check(account, "[A-Za-z0-9_]{4,20}", "svc_account_empty", "svc_account_rule", context);
    }

    /** 6 to 20 printable ASCII characters, no spaces. */
    public static String checkPassword(String password, Context context) {
        return check(password, "[\\x21-\\x7E]{6,20}", "svc_password_empty", "svc_password_rule", context);
    }

    /** 11 digits starting with 1. */
    public static String checkMobile(String mobile, Context context) {
        return check(mobile, "1[0-9]{10}", "svc_mobile_empty", "svc_mobile_rule", context);
    }

    /** 4 to 6 digits. */
    public static String checkVcode(String vcode, Context context) {
        return check(vcode, "[0-9]{4,6}", "svc_vcode_empty", "svc_vcode_rule", context);
    }

    private static String check(String value, String pattern, String emptyMessage, String ruleMessage, Context context) {
        if (value == null || value.equals("")) {
            return message(context, emptyMessage);
        }
        return value.matches(pattern) ? OK : message(context, ruleMessage);
    }

    private static String message(Context context, String name) {
        return ResStrings.getString(context, ResUtil.getStringId(context, name));
    }
}
