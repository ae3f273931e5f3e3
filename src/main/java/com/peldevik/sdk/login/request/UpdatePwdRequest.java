/*
 * Carries the data for the "UpdatePwd" request: account, old password, new password, an SMS code
 * and a type number, written under keys "a" to "e".
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdRequest implements JsonEntity{

    private String account = "";
    private String oldPassword = "";
    private String smsCode = "";
    private String newPassword = "";
    private int type = 1;

    public final String keyA = "a";
    public final String keyB = "b";
    public final String keyC = "c";
    public final String keyD = "d";
    public final String keyE = "e";
    public static final String SHORT_NAME = "UpdatePwd";

    /**
     * The constructor takes newPassword before smsCode, although the fields declare smsCode first.
     * The JSON follows the constructor order, with newPassword under "c" and smsCode under "d".
     */
    public UpdatePwdRequest(String account, String oldPassword, String newPassword,String smsCode, int type) {
        super();
        this.account = account;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.smsCode = smsCode;
        this.type = type;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
    }

    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Every value is written, empty ones too. Example: ("u", "old", "new", "", 2) builds
            // {"a":"u","b":"old","c":"new","d":"","e":2}.
            jsonObject.put(keyA, account);
            jsonObject.put(keyB, oldPassword);
            jsonObject.put(keyC, newPassword);
            jsonObject.put(keyD, smsCode);
            jsonObject.put(keyE, type);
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
