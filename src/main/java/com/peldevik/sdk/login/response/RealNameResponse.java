package com.peldevik.sdk.login.response;

import com.peldevik.sdk.common.entity.Response;

import org.json.JSONObject;

/**
 * The answer to a real-name verification: info's result code, and the account's new real-name
 * switch.
 */
public class RealNameResponse extends Response {
    public Info info = new Info();
    public JSONObject realName;

    public static class Info {
        private int resultCode;

        /** 1 adult, 2 minor (from the ID number's birth date), 0 when no ID number was checked. */
        public int getResultCode() {
            return resultCode;
        }
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        JSONObject infoJson = jsonObject.optJSONObject("info");
        if (infoJson != null) {
            info.resultCode = infoJson.optInt("resultCode");
        }
        realName = jsonObject.optJSONObject("realName");
    }
}
