/*
 * Writes a real name, an identity number, a mobile number and a birthday under keys "a" to "d",
 * and names the request "UserRealNameDetail".
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍：防沉迷信息请求参数
 */

public class UserRealNameDetailRequest implements JsonEntity {
    private String realName = "";
    private String idNumber = "";
    private String mobile = "";
    private String birthday = "";

    private final String shortName = "UserRealNameDetail";

    private final String keyA = "a";
    private final String keyB = "b";
    private final String keyC = "c";
    private final String keyD = "d";

    /**
     * Key order follows parameter order: realName goes to "a", idNumber to "b", mobile to "c", and
     * birthday to "d".
     */
    public UserRealNameDetailRequest(String realName, String idNumber, String mobile,String birthday) {
        super();
        this.realName = realName;
        this.mobile = mobile;
        this.birthday = birthday;
        this.idNumber = idNumber;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject obj = new JSONObject();
        // If a put fails, the partly filled object is returned rather than null.
        try {
            obj.put(keyA, realName);
            obj.put(keyB, idNumber);
            obj.put(keyC, mobile);
            obj.put(keyD, birthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {

    }
}
