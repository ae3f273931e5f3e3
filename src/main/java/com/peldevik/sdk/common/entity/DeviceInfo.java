package com.peldevik.sdk.common.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's id and what the last login left on it: token, user name and VIP values.
 */
public class DeviceInfo {
    private static final String PREFS = "sdk_device";

    /** The Android id, else an id generated once and kept in the preferences. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.equals("")) {
            return id;
        }
        SharedPreferences prefs = prefs(context);
        id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("userName", "");
    }

    /** "vipLevel" or "vipValid"; 0 when not set. */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** Kept by a successful login. */
    public static void saveLogin(Context context, String token, String userName, int vipLevel, int vipValid) {
        prefs(context).edit().putString("token", token).putString("userName", userName)
                .putInt("vipLevel", vipLevel).putInt("vipValid", vipValid).apply();
    }

    /** Drops the token, user name and VIP values, as when the game quits. */
    public static void clear(Context context) {
        prefs(context).edit().remove("token").remove("userName").remove("vipLevel").remove("vipValid").apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
