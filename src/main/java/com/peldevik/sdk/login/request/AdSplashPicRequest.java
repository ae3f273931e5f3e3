/*
 * Builds the "AdSplashPic" request body from an account and a password, written under keys "a" and
 * "b".
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSplashPicRequest implements JsonEntity{

    private String account = "";
    private String password = "";
    private final String firstKey = "a";
    private final String secondKey = "b";

    public static final String SHORT_NAME = "AdSplashPic";

    public AdSplashPicRequest(String account, String password) {
        super();
        this.account = account;
        this.password = password;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
    }

    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Each credential is written only when it is non-null and non-empty. So ("user1", "")
            // yields {"a":"user1"}, and two empty values yield {}.
            if (account != null && !"".equals(account)) {
                jsonObject.put(firstKey, account);
            }
            if (password != null && !"".equals(password)) {
                jsonObject.put(secondKey, password);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null on failure means callers must check for null before using the result.
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }
}
