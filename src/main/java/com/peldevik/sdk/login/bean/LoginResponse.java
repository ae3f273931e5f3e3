package com.peldevik.sdk.login.bean;

import com.peldevik.sdk.common.entity.Response;

import org.json.JSONObject;

/**
 * The answer to a login, a registration or a code request. A login fills the user's fields,
 * token, VIP values, screen flag and real-name switch; isNew is 1 when the login created the
 * account. A registration fills account and password.
 */
public class LoginResponse extends Response {
    public String userId;
    public String userName;
    public String timestamp;
    public String sign;
    public String token;
    public int vipLevel;
    public int vipValid;
    public int screenFlag;
    public int isNew;
    public JSONObject realName;
    public String account;
    public String password;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        userId = jsonObject.optString("userId");
        userName = jsonObject.optString("userName");
        timestamp = jsonObject.optString("timestamp");
        sign = jsonObject.optString("sign");
        token = jsonObject.optString("token");
        vipLevel = jsonObject.optInt("vipLevel");
        vipValid = jsonObject.optInt("vipValid");
        screenFlag = jsonObject.optInt("flag");
        isNew = jsonObject.optInt("isNew");
        realName = jsonObject.optJSONObject("realName");
        account = jsonObject.optString("account");
        password = jsonObject.optString("password");
    }
}
