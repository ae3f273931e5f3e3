/*
 * Request body for activating with a code: buildJson puts the code under key "a", and getShortName
 * names the request "Activate".
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateRequest implements JsonEntity{

    private String activationCode = null;

    private final String shortName = "Activate";

    private final String keyA = "a";

    public ActivateRequest(String activationCode) {
        super();
        this.activationCode = activationCode;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject obj = new JSONObject();
        // On a JSONException the object is still returned, possibly empty, rather than null.
        try {
            obj.put(keyA, activationCode);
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
