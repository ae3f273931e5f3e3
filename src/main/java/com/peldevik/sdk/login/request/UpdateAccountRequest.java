/*
 * Holds the current account and password together with their replacements, and writes them under
 * keys "a" to "d" for the "UpdateAccount" request.
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍:修改账号的请求参数类
 */

public class UpdateAccountRequest implements JsonEntity {
    private String account = "";
    private String password = "";
    private String newAccount = "";
    private String newPassword = "";
    public final String keyA = "a";
    public final String keyB = "b";
    public final String keyC = "c";
    public final String keyD = "d";

    public static final String SHORT_NAME = "UpdateAccount";

    /**
     * Argument order matches key order: account goes to "a", password to "b", newAccount to "c",
     * and newPassword to "d".
     */
    public UpdateAccountRequest(String account, String password, String newAccount, String newPassword) {
        super();
        this.account = account;
        this.password = password;
        this.newAccount = newAccount;
        this.newPassword = newPassword;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
    }

    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // All four values are written even when empty, so the JSON holds four keys unless a
            // value is null, which JSONObject.put drops.
            jsonObject.put(keyA, account);
            jsonObject.put(keyB, password);
            jsonObject.put(keyC, newAccount);
            jsonObject.put(keyD, newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }
}
