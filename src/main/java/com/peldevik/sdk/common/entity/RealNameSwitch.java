package com.peldevik.sdk.common.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the current account must verify its real name, and how: by SMS code, by name and ID
 * card, or both. The server sends it with the login answer; it is kept in the preferences and read
 * into memory, which refreshStatus renews.
 */
public class RealNameSwitch {
    public enum Requirement {
        MUST, NOT_MUST, NOT_NEED
    }

    private static final String PREFS = "sdk_realname";
    private static JSONObject status;

    private final JSONObject json;

    /** The switch kept for the current account. */
    public RealNameSwitch(Context context) {
        if (status == null) {
            load(context);
        }
        json = status;
    }

    /** Keeps the switch the server sent (keys requirement, smsClosed, needIdCard, tips). */
    public static synchronized void keep(Context context, JSONObject realName) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("status", realName.toString()).apply();
        status = realName;
    }

    /** Re-reads the kept switch. */
    public static void refreshStatus(Activity activity) {
        load(activity);
    }

    private static synchronized void load(Context context) {
        String text = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("status", "{}");
        try {
            status = new JSONObject(text);
        } catch (JSONException e) {
            status = new JSONObject();
        }
    }

    /** Absent means NOT_NEED. */
    public Requirement getRequirement() {
        return Requirement.values()[json.optInt("requirement", Requirement.NOT_NEED.ordinal())];
    }

    public boolean isSmsClosed() {
        return json.optBoolean("smsClosed", false);
    }

    public boolean needIdCard() {
        return json.optBoolean("needIdCard", false);
    }

    /** The HTML text shown above the verification form. */
    public String getTips() {
        return json.optString("tips", "");
    }
}
