/*
 * Builds the "VerifyCode" request from a phone number, a code and a type number, written under
 * keys "a", "b" and "c".
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeRequest  implements JsonEntity {

    private String phone = "";
    private String code = "";
    private int type = 1;
    /**
     * The keys are public constants, so they can be read without an instance.
     */
    public static final String KEY_A = "a";
    public static final String KEY_B = "b";
    public static final String KEY_C = "c";

    public static final String SHORT_NAME = "VerifyCode";

    public VerifyCodeRequest(String phone, String code, int type){
        super();
        this.phone = phone;
        this.code = code;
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
            // All three values are written as given, with no emptiness check, so ("", "", 1) still
            // yields three keys. On a JSONException, null is returned.
            jsonObject.put(KEY_A, phone);
            jsonObject.put(KEY_B, code);
            jsonObject.put(KEY_C, type);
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
