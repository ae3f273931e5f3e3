/*
 * Keeps the sessions as one JSON array string under one key of a private preferences file, each
 * entry holding userName, password, type and time. Every change reads the whole list back, edits
 * it in memory and writes the whole list again, so the list's order is the order of saves, newest
 * last. loginType lives only in memory and is never written with the sessions.
 */
package com.peldevik.sdk.login.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevik.sdk.common.entity.AccountInfo;
import com.peldevik.sdk.common.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The accounts logged in on this device, oldest first, one session per user name, kept in the
 * preferences; the last one is the account the login screen offers.
 */
public class LoginSession {
    /**
     * The whole list is one string value under KEY; getSessions reads "[]" when nothing was saved
     * yet.
     */
    private static final String PREFS = "sdk_sessions";
    private static final String KEY = "sessions";

    /** The login type of the current session (1 account, 11 mobile). */
    public static int loginType = 1;

    public static class SessionRecord {
        public String userName;
        public String password;
        public int type;
        public long time;

        public SessionRecord(String userName, String password, int type) {
            this(userName, password, type, System.currentTimeMillis());
        }

        public SessionRecord(String userName, String password, int type, long time) {
            this.userName = userName;
            this.password = password;
            this.type = type;
            this.time = time;
        }
    }

    /** The newest session's account, or null when there is none. */
    public static AccountInfo getLastAccount(Context context) {
        ArrayList<SessionRecord> sessions = getSessions(context, false);
        if (sessions.isEmpty()) {
            return null;
        }
        // The newest is last because save appends; e.g. saving a, b, c and then b again leaves [a,
        // c, b], and b is returned.
        SessionRecord last = sessions.get(sessions.size() - 1);
        return new AccountInfo(last.userName, last.password, last.type);
    }

    /** The sessions, oldest first; withPassword leaves out those without a saved password. */
    public static ArrayList<SessionRecord> getSessions(Context context, boolean withPassword) {
        ArrayList<SessionRecord> sessions = new ArrayList<SessionRecord>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getString throws on an entry without userName, which ends the read there and
                // keeps only the entries read before it; a missing password, type or time reads as
                // "", 0 and 0.
                SessionRecord record = new SessionRecord(item.getString("userName"), item.optString("password"),
                        item.optInt("type"), item.optLong("time"));
                // A password written as null is dropped by JSONObject.put, so it also reads back
                // as "" and is left out here.
                if (!withPassword || !record.password.equals("")) {
                    sessions.add(record);
                }
            }
        } catch (JSONException e) {
            Logger2.log("LoginSession", "unreadable sessions: " + e);
        }
        return sessions;
    }

    /** Saves record as the newest session, replacing that user's older one. */
    public static void save(Context context, SessionRecord record) {
        // Removing first keeps one session per user name, and appending moves that user to the
        // end.
        ArrayList<SessionRecord> sessions = without(context, record.userName);
        sessions.add(record);
        write(context, sessions);
    }

    /** Removes the session of record's user. */
    public static void removeSession(Context context, SessionRecord record) {
        write(context, without(context, record.userName));
    }

    private static ArrayList<SessionRecord> without(Context context, String userName) {
        ArrayList<SessionRecord> sessions = getSessions(context, false);
        // Walking backward keeps remove(i) from shifting the entries still to be visited.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).userName.equals(userName)) {
                sessions.remove(i);
            }
        }
        return sessions;
    }

    private static void write(Context context, ArrayList<SessionRecord> sessions) {
        JSONArray array = new JSONArray();
        try {
            for (SessionRecord record : sessions) {
                array.put(new JSONObject().put("userName", record.userName).put("password", record.password)
                        .put("type", record.type).put("time", record.time));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getSessions right after already sees the new list.
        prefs(context).edit().putString(KEY, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
