/*
 * Keeps the device's accounts as one JSON array string under a single preferences key. Every
 * operation reads the whole array into AccountRecord objects and works on that list; changes write
 * the whole array back. getInstance makes a new wrapper on each call over the same
 * application-context preferences, so no list is held in memory between calls. Records match by
 * exact user name. insert appends without checking for an existing name, while update only
 * replaces an existing record.
 */
package com.peldevik.sdk.login.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevik.sdk.common.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The accounts saved on this device, one record per user name, in the order they were first
 * saved, kept in the preferences.
 */
public class AccountStore {
    private static final String PREFS = "sdk_accounts";
    private static final String KEY = "accounts";

    public static class AccountRecord {
        public String userName;
        public String password;
        public String deviceId;
        /** 1 when the record was last saved by an account or password change, 0 by a login. */
        public int status;
        public int loginType;
        public long time;
    }

    private final SharedPreferences prefs;

    private AccountStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AccountStore getInstance(Context context) {
        return new AccountStore(context.getApplicationContext());
    }

    public ArrayList<AccountRecord> getAccounts() {
        ArrayList<AccountRecord> records = new ArrayList<AccountRecord>();
        try {
            // An absent key reads as an empty array, so a new device gets an empty list.
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AccountRecord record = new AccountRecord();
                // Reading stops at the first entry that is not an object or lacks userName; the
                // records read before it are still returned.
                record.userName = item.getString("userName");
                record.password = item.optString("password");
                record.deviceId = item.optString("deviceId");
                record.status = item.optInt("status");
                record.loginType = item.optInt("loginType");
                record.time = item.optLong("time");
                records.add(record);
            }
        } catch (JSONException e) {
            Logger2.log("AccountStore", "unreadable accounts: " + e);
        }
        return records;
    }

    /** Whether a record with record's user name is saved. */
    public boolean contains(AccountRecord record) {
        return indexOf(getAccounts(), record.userName) >= 0;
    }

    /** Replaces the saved record with record's user name. */
    public void update(AccountRecord record) {
        ArrayList<AccountRecord> records = getAccounts();
        int index = indexOf(records, record.userName);
        if (index >= 0) {
            // Replacing in place keeps the record's position in first-saved order.
            records.set(index, record);
            write(records);
        }
    }

    /**
     * With a name already saved this adds a second record, and indexOf then reaches only the
     * earlier one.
     */
    public void insert(AccountRecord record) {
        ArrayList<AccountRecord> records = getAccounts();
        records.add(record);
        write(records);
    }

    /**
     * No record with the name means nothing is written.
     */
    public void deleteAccount(String userName) {
        ArrayList<AccountRecord> records = getAccounts();
        int index = indexOf(records, userName);
        if (index >= 0) {
            records.remove(index);
            write(records);
        }
    }

    /**
     * Linear scan for the first case-sensitive exact match; -1 when none.
     */
    private static int indexOf(ArrayList<AccountRecord> records, String userName) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).userName.equals(userName)) {
                return i;
            }
        }
        return -1;
    }

    private void write(ArrayList<AccountRecord> records) {
        JSONArray array = new JSONArray();
        try {
            for (AccountRecord record : records) {
                // A null password or deviceId makes put drop that key, and getAccounts then reads
                // it back as an empty string.
                array.put(new JSONObject().put("userName", record.userName).put("password", record.password)
                        .put("deviceId", record.deviceId).put("status", record.status)
                        .put("loginType", record.loginType).put("time", record.time));
            }
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked before anything is saved, so the stored list
            // stays as it was.
            throw new IllegalStateException(e);
        }
        // apply saves in the background, but a getAccounts right after already sees the new
        // string.
        prefs.edit().putString(KEY, array.toString()).apply();
    }
}
