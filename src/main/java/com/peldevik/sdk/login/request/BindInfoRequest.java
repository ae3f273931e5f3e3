/*
 * Carries three string values and a type for the "BindInfo" request, written under keys "a" to "d"
 * in that order. The fields are public and mutable, and buildJson reads them only when called, so
 * changes made after construction appear in the built JSON.
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInfoRequest implements JsonEntity{

    public static final String SHORT_NAME = "BindInfo";
    /**
     * These are named type values; the constructor accepts any int and does not check it against
     * them.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    public String value1 = "";
    public String value2 = "";
    public String value3 = "";
    public int type = 0;
    public final String keyA = "a";
    public final String keyB = "b";
    public final String keyC = "c";
    public final String keyD = "d";

    public BindInfoRequest(String value1, String value2, String value3, int type) {
        super();
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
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
            // Values are written as given, empty strings included. A null value leaves its key
            // out, because JSONObject.put with null removes the mapping.
            jsonObject.put(keyA, value1);
            jsonObject.put(keyB, value2);
            jsonObject.put(keyC, value3);
            jsonObject.put(keyD, type);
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
