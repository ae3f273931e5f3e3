package com.peldevik.sdk.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: code 0 is success, any other code comes with a message to show. Subclasses read
 * their own fields in parseJson.
 */
public class Response implements JsonEntity {
    public int code = -1;
    public String message;

    @Override
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        return "";
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        code = jsonObject.optInt("code", -1);
        message = jsonObject.optString("message", null);
    }
}
