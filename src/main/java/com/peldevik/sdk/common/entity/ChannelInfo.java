package com.peldevik.sdk.common.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel's settings, read from the app manifest's meta-data, and a few values the SDK keeps
 * in its preferences.
 */
public class ChannelInfo {
    private static final String PREFS = "sdk_channel";
    private static final String KEY_LAST_MOBILE = "lastMobile";

    /** SDK_CHANNEL_ID; 0 when absent or not a number. */
    public static int getChannelId(Context context) {
        try {
            return Integer.parseInt(meta(context, "SDK_CHANNEL_ID"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getChannelName(Context context) {
        return meta(context, "SDK_CHANNEL_NAME");
    }

    /** The base URL every service call is posted under. */
    public static String getApiUrl(Context context) {
        return meta(context, "SDK_API_URL");
    }

    /** The customer-service page. */
    public static String getServerUrl(Context context) {
        return meta(context, "SDK_SERVER_URL");
    }

    /** The forum page the float menu opens. */
    public static String getForumUrl(Context context) {
        return meta(context, "SDK_FORUM_URL");
    }

    public static String getRegisterUrl(Context context) {
        return meta(context, "SDK_REGISTER_URL");
    }

    public static String getPrivateUrl(Context context) {
        return meta(context, "SDK_PRIVATE_URL");
    }

    /** "1" offers guest login. */
    public static String getGuestLoginFlag(Context context) {
        return meta(context, "SDK_GUEST_LOGIN");
    }

    public static String getSwitchFlag(Context context) {
        return meta(context, "SDK_SWITCH_FLAG");
    }

    public static String getHotline(Context context) {
        return meta(context, "SDK_HOTLINE");
    }

    /** The hosts whose pages may use the SDK's JavaScript interface (SDK_TRUSTED_HOSTS, comma-separated). */
    public static List<String> getTrustedHosts(Context context) {
        List<String> hosts = new ArrayList<String>();
        for (String host : meta(context, "SDK_TRUSTED_HOSTS").split(",")) {
            if (!host.trim().equals("")) {
                hosts.add(host.trim());
            }
        }
        return hosts;
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** The mobile number of the last mobile login, or "". */
    public static String getLastMobile(Context context) {
        return prefs(context).getString(KEY_LAST_MOBILE, "");
    }

    public static void putLastMobile(Context context, String mobile) {
        prefs(context).edit().putString(KEY_LAST_MOBILE, mobile).apply();
    }

    /** A meta-data value as text ("" when absent); aapt stores numeric values as numbers. */
    private static String meta(Context context, String key) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
